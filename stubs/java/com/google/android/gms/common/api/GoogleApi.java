// Stand-in for the game-service library's API base (GoogleApi): runs a task call on a client of
// the in-process game service that acts for the account in the client settings
// (createClientSettingsBuilder). doRead reads, doWrite writes; both run the call at once and hand
// back its task. getApiOptions is the options.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.common.internal.ClientSettings;

import calls.TaskApiCall;
import client.GamesClient;
import tasks.Task;
import tasks.TaskCompletionSource;

public class GoogleApi<O> {

    private final O mOptions;

    public GoogleApi(Activity activity, Api<O> api, O options, Settings settings) {
        mOptions = options;
    }

    /**
     * Call settings; DEFAULT_SETTINGS is the default.
     */
    public static final class Settings {
        public static final Settings DEFAULT_SETTINGS = new Settings();
    }

    public <A, R> Task<R> doRead(TaskApiCall<A, R> call) {
        return run(call);
    }

    public <A, R> Task<R> doWrite(TaskApiCall<A, R> call) {
        return run(call);
    }

    public ClientSettings.Builder createClientSettingsBuilder() {
        return new ClientSettings.Builder();
    }

    public O getApiOptions() {
        return mOptions;
    }

    @SuppressWarnings("unchecked")
    private <A, R> Task<R> run(TaskApiCall<A, R> call) {
        TaskCompletionSource<R> source = new TaskCompletionSource<>();
        try {
            call.run((A) new GamesClient(createClientSettingsBuilder().account), source);
        } catch (RemoteException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
