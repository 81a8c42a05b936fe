// Stand-in for the game-service library's task call: a RemoteCall that an API base runs on its
// client with the completion source of the task it returns.
package calls;

import android.os.RemoteException;

import tasks.TaskCompletionSource;

public final class TaskApiCall<A, R> {

    private final RemoteCall<A, TaskCompletionSource<R>> mCall;

    private TaskApiCall(RemoteCall<A, TaskCompletionSource<R>> call) {
        mCall = call;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void run(A client, TaskCompletionSource<R> source) throws RemoteException {
        mCall.accept(client, source);
    }

    public static final class Builder {
        private RemoteCall mCall;

        public Builder run(RemoteCall call) {
            mCall = call;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <A, R> TaskApiCall<A, R> build() {
            return new TaskApiCall<A, R>(mCall);
        }
    }
}
