/*
 * Launches the game for each test, then calls AnalyticsAPI's native entry points directly and
 * checks what they return or what reaches the log under AnalyticsAPI.LOG_TAG.
 */
package com.dorrovo.v3x;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAPITest {

    private static String logged(String prefix) {
        // Gives the first logged message starting with the prefix, or null, so each assertion
        // picks out one kind of event line.
        return ShadowLog.getLogsForTag(AnalyticsAPI.LOG_TAG).stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith(prefix)).findFirst().orElse(null);
    }

    @Test
    public void staticsDescribeTheDevice() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        assertEquals("US", AnalyticsAPI.nativeGetCountry());
        assertEquals("en", AnalyticsAPI.nativeGetLanguage());
        assertEquals("Android " + Build.VERSION.RELEASE, AnalyticsAPI.nativeGetOperatingSystem());
        assertEquals("", AnalyticsAPI.nativeGetRemoteConfig("difficulty"));
        // With no active network the connection type is "Unknown".
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("Unknown", AnalyticsAPI.nativeGetConnectionType());
    }

    @Test
    public void trackedEventsAreLoggedAndTimed() throws Exception {
        GameHost.launch();
        Logger.setLogLevel(Logger.LEVEL_INFO);
        long start = SystemClock.elapsedRealtime();
        AnalyticsAPI.nativeTrackEvent("level", "{\"id\":\"3\"}", 1);
        // Idling the main looper for two seconds moves the test clock forward, so the logged
        // duration matches the one measured here.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        long duration = SystemClock.elapsedRealtime() - start;
        // Mode 1 starts, 2 ends and 0 logs a plain event, as the three expected lines show.
        AnalyticsAPI.nativeTrackEvent("level", "", 2);
        AnalyticsAPI.nativeTrackEvent("shop", "{\"item\":\"remove_ads\"}", 0);

        // JSON parameters are logged as a map, so {"id":"3"} prints as {id=3} and an empty string
        // as {}.
        assertEquals("Event started: level {id=3}", logged("Event started"));
        assertEquals("Event ended: level {} duration " + duration + " ms", logged("Event ended"));
        assertEquals("Event: shop {item=remove_ads}", logged("Event:"));
    }
}
