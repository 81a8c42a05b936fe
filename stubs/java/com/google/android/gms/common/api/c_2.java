// Stand-in for the game-service library's API base (GoogleApi): runs a task call on a client of
// the in-process game service that acts for the account in the settings (p). r reads, t writes;
// both run the call at once and hand back its task. w is the options.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.common.internal.d_2;

import calls.TaskApiCall;
import client.GamesClient;
import tasks.Task;
import tasks.TaskCompletionSource;

public class c_2<O> {

    private final O mOptions;

    public c_2(Activity activity, Api<O> api, O options, a_2 settings) {
        mOptions = options;
    }

    /**
     * Call settings; c is the default.
     */
    public static final class a_2 {
        public static final a_2 c = new a_2();
    }

    public <A, R> Task<R> r(TaskApiCall<A, R> call) {
        return run(call);
    }

    public <A, R> Task<R> t(TaskApiCall<A, R> call) {
        return run(call);
    }

    public d_2.a_2 p() {
        return new d_2.a_2();
    }

    public O w() {
        return mOptions;
    }

    @SuppressWarnings("unchecked")
    private <A, R> Task<R> run(TaskApiCall<A, R> call) {
        TaskCompletionSource<R> source = new TaskCompletionSource<>();
        try {
            call.run((A) new GamesClient(p().account), source);
        } catch (RemoteException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
