/*
 * Base class for analytics adapters, plus static helpers that native code calls to read network
 * type, locale, OS and remote config and to log events. nativeTrackEvent turns a JSON parameter
 * string into a string map and passes it with a mode to the adapter held by the activity
 * singleton, so AppActivity.mSingleton must be set before any helper that reads it runs.
 */
package com.dorrovo.v3x;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class AnalyticsAPI implements Application.ActivityLifecycleCallbacks
{
    /**
     * Starts as the device serial; startApp passes this value to native code and to the license
     * check.
     */
    public static String AdvertisingID = android.os.Build.SERIAL;
    public static boolean isLimitAdTrackingEnabled = false;

    public enum Mode
    {
        Immediate,
        Start,
        End
    }

    public static String LOG_TAG = "AnalyticsAPI";

    public abstract void logEventWithParameters(String name, HashMap<String, String> parameters, Mode mode);

    public static String nativeGetConnectionType()
    {
        ConnectivityManager connManager = (ConnectivityManager) AppActivity.mSingleton.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network the type is "Unknown"; otherwise it is the active network's type
        // name.
        if (connManager.getActiveNetworkInfo() == null)
        {
            return "Unknown";
        }
        return connManager.getActiveNetworkInfo().getTypeName();
    }

    public static String nativeGetCountry()
    {
        return  Locale.getDefault().getCountry();
    }

    public static String nativeGetLanguage()
    {
        return  Locale.getDefault().getLanguage();
    }

    public static String nativeGetOperatingSystem()
    {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    public static String nativeGetRemoteConfig(String key)
    {
        String ret = AppActivity.mSingleton.getRemoteConfigKey(key);

        if (ret == null)
        {
            ret = "";
        }
        return ret;
    }

    public static void nativeTrackEvent(String name, String parameters, int mode)
    {
        if (name != null)
        {
            Logger.v(LOG_TAG, name);
        }

        if ( parameters != null)
        {
            Logger.v(LOG_TAG, parameters);
        }

        // Name and parameters are logged before this check, so they reach the log even without an
        // adapter.
        if (AppActivity.mSingleton.mAnalyticsAPI == null)
        {
            return;
        }

        HashMap<String,String> hash = new HashMap<>();
        // Null or empty parameters give an empty map; malformed JSON is logged and the event is
        // still sent.
        if (parameters != null && parameters.length() > 0)
        {
            try
            {
                JSONObject json = new JSONObject(parameters);

                Iterator<?> keys = json.keys();

                while( keys.hasNext() )
                {
                    String key = keys.next().toString();
                    hash.put(key, json.getString(key));
                }
            }
            catch (JSONException e)
            {
                Logger.logException(e);
            }
        }

        // Mode 1 maps to Start, 2 to End and any other value to Immediate, e.g. 0 or 7 gives
        // Immediate.
        AppActivity.mSingleton.mAnalyticsAPI.logEventWithParameters(name, hash, mode == 1 ? Mode.Start : (mode == 2 ? Mode.End : Mode.Immediate));
    }
    public static native void nativeSetPushImpact(int value);
}
