/*
 * Builds a TaskApiCall whose run step is the given call wrapped in GuardedCall, so remote and
 * security errors fail the task.
 */
package app.games.bridge;

import calls.RemoteCall;
import calls.TaskApiCall;
import client.GamesClient;
import tasks.TaskCompletionSource;

public final class TaskFactory {
    public static <ResultT> TaskApiCall<GamesClient, ResultT> toTask(RemoteCall<GamesClient, TaskCompletionSource<ResultT>> call) {
        return TaskApiCall.builder().run(new GuardedCall(call)).build();
    }
}
