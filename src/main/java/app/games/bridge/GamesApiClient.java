package app.games.bridge;

import android.app.Activity;

import calls.RemoteCall;
import calls.TaskApiCall;
import client.GamesClient;
import games.GamesApi;
import tasks.Task;
import tasks.TaskCompletionSource;

public class GamesApiClient extends com.google.android.gms.common.api.c_2<GamesApi.Options> {
    public GamesApiClient(Activity activity, GamesApi.Options options) {
        super(activity, GamesApi.API, options, com.google.android.gms.common.api.c_2.a_2.c);
    }

    /**
     * Wraps the call so that a RemoteException or SecurityException fails the returned task
     * instead of escaping.
     */
    public static <ResultT> TaskApiCall<GamesClient, ResultT> wrapInTask(RemoteCall<GamesClient, TaskCompletionSource<ResultT>> call) {
        return TaskApiCall.builder().run(new RemoteGuardedCall(call)).build();
    }

    /**
     * Hands the wrapped call to r. doWrite below hands it to t.
     */
    public final <ResultT> Task<ResultT> doRead(RemoteCall<GamesClient, TaskCompletionSource<ResultT>> call) {
        return r(wrapInTask(call));
    }

    public final <ResultT> Task<ResultT> doWrite(RemoteCall<GamesClient, TaskCompletionSource<ResultT>> call) {
        return t(wrapInTask(call));
    }

    @Override
    public com.google.android.gms.common.internal.d_2.a_2 p() {
        // The options' account is passed to b only when w() and its account are both non-null.
        // Otherwise the builder is returned unchanged.
        com.google.android.gms.common.internal.d_2.a_2 builder = super.p();
        return (w() == null || ((GamesApi.Options) w()).account == null) ? builder : builder.b(((GamesApi.Options) w()).account);
    }
}
