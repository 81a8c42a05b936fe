package app.games.bridge;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.internal.ClientSettings;

import calls.RemoteCall;
import calls.TaskApiCall;
import client.GamesClient;
import games.GamesApi;
import tasks.Task;
import tasks.TaskCompletionSource;

public class GamesApiClient extends GoogleApi<GamesApi.Options> {
    public GamesApiClient(Activity activity, GamesApi.Options options) {
        super(activity, GamesApi.API, options, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    /**
     * Wraps the call so that a RemoteException or SecurityException fails the returned task
     * instead of escaping.
     */
    public static <ResultT> TaskApiCall<GamesClient, ResultT> wrapInTask(RemoteCall<GamesClient, TaskCompletionSource<ResultT>> call) {
        return TaskApiCall.builder().run(new RemoteGuardedCall(call)).build();
    }

    /**
     * Hands the wrapped call to GoogleApi.doRead. doWrite below hands it to GoogleApi.doWrite.
     */
    public final <ResultT> Task<ResultT> doRead(RemoteCall<GamesClient, TaskCompletionSource<ResultT>> call) {
        return doRead(wrapInTask(call));
    }

    public final <ResultT> Task<ResultT> doWrite(RemoteCall<GamesClient, TaskCompletionSource<ResultT>> call) {
        return doWrite(wrapInTask(call));
    }

    @Override
    public ClientSettings.Builder createClientSettingsBuilder() {
        // The options' account is passed to setAccount only when the options and their account
        // are both non-null. Otherwise the builder is returned unchanged.
        ClientSettings.Builder builder = super.createClientSettingsBuilder();
        return (getApiOptions() == null || getApiOptions().account == null) ? builder : builder.setAccount(getApiOptions().account);
    }
}
