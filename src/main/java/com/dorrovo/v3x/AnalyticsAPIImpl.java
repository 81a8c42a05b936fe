package com.dorrovo.v3x;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.HashMap;

/**
 * The app's analytics: records each event with its parameters through Logger. A Start event is
 * held until its End, which is logged with the time since the start.
 */
public class AnalyticsAPIImpl extends AnalyticsAPI
{
    private final HashMap<String, Long> mTimedEvents = new HashMap<>();

    @Override
    public synchronized void logEventWithParameters(String name, HashMap<String, String> parameters, Mode mode)
    {
        switch (mode)
        {
            case Start:
                mTimedEvents.put(name, SystemClock.elapsedRealtime());
                Logger.i(LOG_TAG, "Event started: " + name + " " + parameters);
                break;
            case End:
                Long start = mTimedEvents.remove(name);
                // An End without its Start has no duration.
                String duration = start == null ? "" : " duration " + (SystemClock.elapsedRealtime() - start) + " ms";
                Logger.i(LOG_TAG, "Event ended: " + name + " " + parameters + duration);
                break;
            default:
                Logger.i(LOG_TAG, "Event: " + name + " " + parameters);
                break;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }
}
