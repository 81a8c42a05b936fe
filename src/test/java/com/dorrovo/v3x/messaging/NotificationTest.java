/*
 * Checks push tokens, remote messages and local notifications on a launched game. Remote messages
 * are fed by starting GcmListenerServiceImpl with a messaging intent. Local ones are scheduled as
 * JSON through the native entry point and fired from the shadow alarm. Either way the notification
 * is posted from a worker thread, so tests poll the NotificationManager shadow under the id that
 * NotificationAPI.hashString gives the category. Stored payloads and the push token share one
 * SharedPreferences file, which the boot and clear tests inspect directly.
 */
package com.dorrovo.v3x.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.messaging.GCM.GcmListenerServiceImpl;

import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** Push token, remote messages and local notifications, from the engine's and the system's side. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /** Notifications are posted from a worker thread: waits for the one of a category to match. */
    private static Notification awaitNotification(Context context, String category, Predicate<Notification> done) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds. A category maps to one id, so a
        // later notification of that category takes the earlier one's place, and done picks the
        // state wanted.
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        for (int i = 0; i < 100; i++) {
            Notification n = shadowOf(manager).getNotification(NotificationAPI.hashString(category));
            if (n != null && done.test(n)) {
                return n;
            }
            Thread.sleep(50);
        }
        // Fails rather than returning null, so callers can use the result directly.
        throw new AssertionError("no notification for " + category);
    }

    private static String schedule(long time, String body) {
        // The body is placed between quotes as it is, so test bodies avoid quotes and backslashes.
        return "{\"time\":" + time + ",\"title\":\"Daily chest\",\"body\":\"" + body
                + "\",\"category\":\"daily\",\"action\":\"qrevenge://chest\"}";
    }

    @Test
    public void pushPermissionFetchesTheTokenForTheEngine() throws Exception {
        QRevengeActivity activity = GameHost.launch();

        AppActivity.SetUserPermission(AppActivity.PermissionPushNotifications);
        // Idling runs any main-thread work the permission change posted before the token is read.
        ShadowLooper.idleMainLooper();

        // 1 means a token is waiting to be read.
        assertEquals(1, NotificationAPI.nativeHasDeviceTokenForNotifications());
        String token = NotificationAPI.nativeGetAuthorizationToken();
        assertFalse(token.isEmpty());
        // The same token is also stored under push_token_value.
        assertEquals(token, NotificationAPI.SharedGetSettings(activity).getString("push_token_value", null));
        // Reading the token clears the flag.
        assertEquals(0, NotificationAPI.nativeHasDeviceTokenForNotifications());
    }

    @Test
    public void remoteMessageIsPostedAndKeptForTheEngine() throws Exception {
        QRevengeActivity activity = GameHost.launch();

        // No title extra is given; the title checked below is the app name.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "1234567")
                .putExtra("message", "Your energy is full")
                .putExtra("category", "energy");
        // startCommand hands the intent to the newly created service.
        Robolectric.buildService(GcmListenerServiceImpl.class, push).create().startCommand(0, 1);

        Notification n = awaitNotification(activity, "energy", x -> true);
        assertEquals(activity.getString(com.dorrovo.v3x.R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", n.extras.getString(Notification.EXTRA_TEXT));

        // The payload kept for the engine is JSON carrying the message's body and category.
        JSONObject payload = new JSONObject(NotificationAPI.nativeGetLastNotificationPayload());
        assertEquals("Your energy is full", payload.getString("body"));
        assertEquals("energy", payload.getString("category"));
        // It can be read once; a second read gives an empty string.
        assertEquals("", NotificationAPI.nativeGetLastNotificationPayload());
    }

    @Test
    public void pushesWithOneActionEachOpenWithTheirOwnPayload() throws Exception {
        QRevengeActivity activity = GameHost.launch();

        Robolectric.buildService(GcmListenerServiceImpl.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", "The shop has new swords").putExtra("category", "shop")
                .putExtra("action", "qrevenge://shop")).create().startCommand(0, 1);
        awaitNotification(activity, "shop", x -> true);
        // The second push shares the first one's action but has another category, so it is posted
        // under its own id.
        Robolectric.buildService(GcmListenerServiceImpl.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", "Sale ends tonight").putExtra("category", "sale")
                .putExtra("action", "qrevenge://shop")).create().startCommand(0, 1);
        Notification sale = awaitNotification(activity, "sale", x -> true);

        // The sale notification's tap carries its own body, not the shop one, even though both
        // share the action.
        Intent tap = shadowOf(sale.contentIntent).getSavedIntent();
        assertEquals("qrevenge://shop", tap.getDataString());
        assertEquals("Sale ends tonight", new JSONObject(tap.getStringExtra("GCM")).getString("body"));
    }

    @Test
    public void localNotificationFiresGroupsAndItsTapReachesTheGame() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // One minute ahead, so the alarm is not already due when it is scheduled.
        long at = System.currentTimeMillis() + 60_000;

        NotificationAPI.nativeScheduleLocalNotification(schedule(at, "Your chest is ready"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is set for the exact time given in the JSON.
        assertEquals(at, alarm.triggerAtTime);
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();

        Notification n = awaitNotification(activity, "daily", x -> true);
        assertEquals("Daily chest", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chest is ready", n.extras.getString(Notification.EXTRA_TEXT));
        // The category also serves as the channel id.
        assertEquals("daily", n.getChannelId());
        assertEquals(activity.getResources().getIdentifier("ic_notification", "mipmap", activity.getPackageName()),
                n.getSmallIcon().getResId());
        // Fired once: the stored payload is gone.
        assertTrue(NotificationAPI.SharedGetSettings(activity).getAll().isEmpty());

        // Its tap opens the running game with the action and the payload (onNewIntent ->
        // native_applicationDidFinishLaunching).
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("qrevenge://chest", tap.getDataString());
        assertEquals("Your chest is ready", new JSONObject(tap.getStringExtra("GCM")).getString("body"));
        // Handed to onNewIntent directly, as for the running activity.
        activity.onNewIntent(tap);

        // A second one of the category makes the inbox summary.
        NotificationAPI.nativeScheduleLocalNotification(schedule(at + 1000, "The castle is under attack"));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        // The summary lives under the category's id, so the predicate waits for the group-summary
        // flag instead of taking the single notification.
        Notification summary = awaitNotification(activity, "daily", x -> (x.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        // Two notifications of the category give the count 2 and two inbox lines.
        assertEquals("2 new notifications", summary.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
    }

    @Test
    public void bootReArmsEveryStoredNotificationBesideThePushToken() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        // The token's date, a long, lives in the same preferences as the payloads.
        NotificationAPI.setPushToken(activity, "token-before-reboot");
        // Fixed times (2100): the ids then come out of the preferences with one after the long.
        long at = 4102444800000L;
        for (int i = 0; i < 4; i++) {
            NotificationPayload p = NotificationPayload.deserialize(schedule(at + i, "Chest " + i), false);
            // Each payload is stored with its own id as key, in the preferences the boot receiver
            // reads.
            NotificationAPI.SharedGetSettings(activity).edit().putString(p.getId(), p.serialize()).commit();
        }

        // The boot-completed broadcast makes the receiver re-arm alarms from the stored entries.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        // Four alarms, one per stored payload; the token's entries add none.
        assertEquals(4, shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void clearRemovesShownAndPendingNotifications() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        NotificationAPI.nativeScheduleLocalNotification(schedule(System.currentTimeMillis() + 60_000, "Later"));
        Robolectric.buildService(GcmListenerServiceImpl.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", "Now")).create().startCommand(0, 1);
        // A push with no category extra is found under "event".
        awaitNotification(activity, "event", x -> true);

        // Clearing has to drop both the shown push and the stored payload of the pending local
        // one.
        NotificationAPI.nativeClearNotifications();

        // No notification is left showing.
        assertEquals(0, shadowOf(activity.getSystemService(NotificationManager.class)).size());
        assertTrue(NotificationAPI.SharedGetSettings(activity).getAll().isEmpty());
    }
}
