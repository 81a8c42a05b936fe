/*
 * Checks two static entry points by what they leave behind: nativeAskForReview's remembered flag
 * in shared preferences, and the store search started by nativeShowMoreApps. Each call is followed
 * by idling the main looper before the check.
 */
package com.dorrovo.v3x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AskForReviewTest {

    @Test
    public void askForReviewIsRememberedOnceTriggered() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        SharedPreferences prefs = activity.getSharedPreferences(AskForReview.PREFS_NAME, 0);
        // An argument of 0 leaves the remembered flag unset, while 1 sets it to true.
        AppActivity.nativeAskForReview(0);
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean(AskForReview.PREFS_KEY, false));
        AppActivity.nativeAskForReview(1);
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean(AskForReview.PREFS_KEY, false));
    }

    @Test
    public void moreAppsSearchesThePublisher() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        // Starts queued by the launch are dropped, so the next started activity is the one
        // nativeShowMoreApps opens.
        shadowOf(activity).clearNextStartedActivities();
        AppActivity.nativeShowMoreApps();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The query is a publisher search, with the colon URL-encoded as %3A.
        assertEquals("market://search?q=pub%3ADorrovo", intent.getDataString());
    }
}
