/*
 * Posts Android notifications for push messages and for scheduled local notifications, and groups
 * them by category under an inbox-style summary. Push data goes through onMessageReceived into a
 * NotificationPayload, which is posted on a background thread and also stored as JSON so
 * GetLastNotificationPayload can hand it out once. Local notifications are stored as JSON in the
 * "GCM" preferences under their id and scheduled with an alarm, which BroadcastReceiverImpl turns
 * into a post. The static native* entry points delegate to the subclass instance that setAPI keeps
 * in AppActivity.mSingleton.mNotificationsAPI. Static fields cache the push token and the
 * per-category message lists saved in notifications.db.
 */
package com.dorrovo.v3x.messaging;

import androidx.core.app.NotificationCompat;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class NotificationAPI
{
    /**
     * Resource names are resolved at runtime with getIdentifier; a missing resource gives id 0.
     */
    private static final String RES_ICON_NOTIF = "ic_notification";
    private static final String RES_SOUND_NOTIF = "notification";
    public static final String mipmap = "mipmap";
    private static final String TAG = "NotificationAPI";
    /**
     * Keys read from incoming push data; "default" is only read when "message" is absent.
     */
    private static final String MESSAGE_ID = "message";
    private static final String MESSAGE_ALT_ID = "default";
    private static final String ICON_ID = "icon";
    private static final String SUBJECT_ID = "subject";
    private static final String BIGPICTURE_ID = "imageurl";
    private static final String ACTION_ID = "action";
    private static final String USERINFO_ID = "userInfo";
    private static final String CATEGORY_ID = "category";
    /**
     * This one private preferences file holds the push token, its date, and the JSON of each
     * scheduled local notification keyed by payload id; the boot handler walks all of it.
     */
    private static final String ID_PREFERENCES = "GCM";
    private static final String ID_TOKEN = "push_token_value";
    private static final String ID_DATE = "push_token_date";
    /**
     * Created in the app's files directory; holds mMapGroup written with Java serialization.
     */
    private static final String FILE_NOTIF = "notifications.db";
    /**
     * Cached token: null until it is first fetched or set, and "" after unsetPushToken.
     */
    private static String mAuthorizationToken;
    /**
     * Set to 1 when a new token is seen, and reset to 0 when GetAuthorizationToken hands the token
     * out.
     */
    private static int mAuthorizationTokenChanged;
    /**
     * Maps each category to the distinct message texts shown in it; null until addAutoGroup first
     * runs, then loaded from FILE_NOTIF.
     */
    private static HashMap<String,ArrayList<String>> mMapGroup;


    /**
     * The subclass supplies the token lookup used by HasDeviceTokenForNotifications.
     */
    public abstract String getPushAuthorizationToken(Context context);
    public abstract void askForPushAuthorization(Context context);

    private void ClearNotifications()
    {
        // Removes everything this app has posted, then clears the "GCM" preferences. mMapGroup and
        // notifications.db are left untouched, so later summaries still count earlier messages.
        clearNotifications(AppActivity.mSingleton);
        cancelNotifications(AppActivity.mSingleton);
    }

    private String GetAuthorizationToken()
    {
        // Reading the token acknowledges the change, so HasDeviceTokenForNotifications reports 0
        // afterwards until a new token arrives.
        mAuthorizationTokenChanged = 0;
        return mAuthorizationToken;
    }

    private String GetLastNotificationPayload(Context activity)
    {
        // The last push payload lives in the default preferences, not in the "GCM" file.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String data   = sharedPreferences.getString(USERINFO_ID, null);
        // Read once: the entry is removed, so a second call returns "" until another push arrives.
        if(data != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(USERINFO_ID);
            editor.apply();
        }

        return (data == null) ? "" : data;
    }

    private int HasDeviceTokenForNotifications()
    {
        // Once a token is cached the subclass is not asked again; later changes come from
        // setPushToken or unsetPushToken. For example, the first call fetches "abc" and returns 1;
        // after GetAuthorizationToken, the next call returns 0 without fetching.
        if (mAuthorizationToken != null)
        {
            return mAuthorizationTokenChanged;
        }

        AppActivity activity = AppActivity.mSingleton;
        String newAuthorizationToken = activity.mNotificationsAPI.getPushAuthorizationToken(activity);
        // A null result leaves the flag as it was, which is 0 unless it was set earlier.
        if (newAuthorizationToken != null)
        {
            if ((mAuthorizationToken == null) || !newAuthorizationToken.equals(mAuthorizationToken))
            {
                mAuthorizationToken = newAuthorizationToken;
                Logger.v(TAG, "Token changed!");
                mAuthorizationTokenChanged = 1;
            }
        }
        return mAuthorizationTokenChanged;

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void SharedFireNotification(final Context context, final NotificationPayload payload)
    {
        // Posting runs on a new thread because the sync path may download a picture over the
        // network. The caller returns at once, and any exception is printed.
        new Thread(new Runnable() {
            @Override
            public void run() {

                    try {
                        SharedFireNotificationSync(context,payload);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
            }
        }).start();
    }

    public static void SharedFireNotificationSync(Context context,NotificationPayload payload)
    {
        Intent actionIntent;
        PendingIntent contentIntent;
        String packageName = context.getPackageName();
        NotificationManager notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId;
        // Sound is raw/notification and the small icon is mipmap/ic_notification. The large icon
        // comes from the payload's icon name and is 0 when that name is null or not found.
        int resId = context.getResources().getIdentifier("raw/" + RES_SOUND_NOTIF, null, packageName);
        int icon        = context.getResources().getIdentifier(RES_ICON_NOTIF, mipmap, packageName);
        int largeicon   = (payload.iconResName != null) ? context.getResources().getIdentifier(payload.iconResName, mipmap, packageName) : 0;
        Uri sound       = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
        actionIntent    = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The default tap action opens the app's launch activity; it is replaced below when
        // payload.action is set.
        contentIntent   = PendingIntent.getActivity(context, 0, actionIntent, 0);


        // The category serves as channel id, group key and notification category, and through
        // hashString as the notification id.
        channelId = payload.category;

        // From API 26, sound, lights and vibration come from the channel. Android keeps a
        // channel's settings once it is created, so later calls for the same category only refresh
        // its name and description, here the latest title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel = new NotificationChannel(payload.category, payload.title, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(payload.title);
            mChannel.enableLights(true);

            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setShowBadge(true);
            mChannel.canShowBadge();
            mChannel.setLightColor(ContextCompat.getColor(context, R.color.ic_color));
            // Vibration pattern: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            mChannel.setSound(sound, audioAttributes);
            notificationManager.createNotificationChannel(mChannel);
        }



        // The channel id is ignored below API 26.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId);

        // The small icon falls back to the large icon when ic_notification is missing. The
        // notification joins its category's group as a child, not as the summary.
        builder.setContentIntent(contentIntent)
                .setSmallIcon((icon != 0) ? icon : largeicon)
                .setTicker(payload.title)
                .setWhen(payload.time)
                .setNumber(1)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.ic_color))
                .setGroup(payload.category)
                .setGroupSummary(false)
                .setCategory(payload.category)
                .setContentTitle(payload.title)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setContentText(payload.body);

        // Before channels existed, the sound has to be set on the notification itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            builder.setSound(sound);

        if(payload.action != null)
        {
            Logger.v(TAG, "Set Action "+payload.action);
            try {
                // A tap opens the launch activity's class with the action string as data and the
                // payload JSON in the extra "GCM"; CLEAR_TOP and SINGLE_TOP reuse a running
                // instance. If the launch intent or the class is missing, the exception is printed
                // and the default tap action stays.
                String className = actionIntent.getComponent().getClassName();
                Intent actionIntentActivity = new Intent(context, Class.forName(className));
                actionIntentActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                actionIntentActivity.setData(Uri.parse(payload.action));
                actionIntentActivity.putExtra("GCM", payload.serialize());
                actionIntentActivity.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                actionIntentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 1 keeps this PendingIntent apart from the plain launch intent
                // created with 0. FLAG_UPDATE_CURRENT puts this payload on a PendingIntent kept
                // for the same action.
                PendingIntent contentIntentActivity = PendingIntent.getActivity(context, 1, actionIntentActivity, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(contentIntentActivity);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }


        // The image is fetched synchronously. On an IOException or content that does not decode,
        // the picture style is skipped and the notification is still posted.
        if((payload.bigPicture != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
        {
            NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
            Bitmap bigPicture = null;

            try
            {
                URL inputUrl = new URL(payload.bigPicture);
                try (InputStream in = (InputStream) inputUrl.getContent())
                {
                    bigPicture = BitmapFactory.decodeStream(in);
                }
                if (bigPicture != null)
                    bigPicture.setPremultiplied(true);
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            pictureStyle.setSummaryText(payload.body);
            pictureStyle.setBigContentTitle(payload.title);
            if(bigPicture != null)
            {
                pictureStyle.bigPicture(bigPicture);
                builder.setStyle(pictureStyle);
            }
        }
        else if(largeicon > 0)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeicon);
                builder.setLargeIcon(bitmap);
            }
        }
        Notification notification;
        // builder.build() is used from API 16, getNotification() before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            notification = builder.build();
        else
            notification = builder.getNotification();
        // The id is hashString(category), so a new message in a category takes the place of the
        // previous one instead of stacking.
        notificationManager.notify(hashString(payload.category), notification);

        Notification grp;
        // The summary only appears from the second distinct text in a category. For example, "A"
        // first gives null, then "B" gives a two-line style, and "a" again gives null because
        // duplicates are matched ignoring case.
        NotificationCompat.InboxStyle style = addAutoGroup(context, payload.category, payload.body);
        if(style != null)
        {
            // The badge number and the summary text both use the category's stored text count.
            NotificationCompat.Builder groupBuilder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(payload.title)
                    .setSmallIcon((icon == 0) ? largeicon : icon)
                    .setStyle(style)
                    .setNumber(getBadgeCount(payload.category))
                    .setGroup(payload.category)
                    .setColor(ContextCompat.getColor(context, R.color.ic_color))
                    .setContentText(getStringGroup(context,payload.category))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setGroupSummary(true);


            // Tapping the summary opens the launch activity without action data or the payload
            // extra.
            if(payload.action != null)
            {
                Logger.v(TAG, "Set Action "+payload.action);
                try {
                    String className = actionIntent.getComponent().getClassName();
                    Intent actionIntentActivity = new Intent(context, Class.forName(className));
                    actionIntentActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    actionIntentActivity.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    actionIntentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent contentIntentActivity = PendingIntent.getActivity(context, 1, actionIntentActivity, 0);
                    groupBuilder.setContentIntent(contentIntentActivity);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                grp = groupBuilder.build();
            else
                grp = groupBuilder.getNotification();
            notificationManager.notify(hashString(payload.category), grp);
        }

    }

    /**
     * Private "GCM" preferences, shared by token storage and scheduled notifications.
     */
    public static SharedPreferences SharedGetSettings(Context context)
    {
        return context.getSharedPreferences(ID_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void SharedSetupAlarm(Context context, NotificationPayload payload)
    {
        // The data URI, whose path is the payload id, is part of the intent's identity, so each id
        // gets its own PendingIntent despite request code 0. FLAG_CANCEL_CURRENT replaces an
        // earlier one for the same id, so scheduling again at boot replaces rather than adds.
        Intent intent = new Intent(context, BroadcastReceiverImpl.class);
        Uri data = new Uri.Builder().path(payload.getId()).scheme("notif").build();
        intent.setAction(BroadcastReceiverImpl.ALARM_ACTION);
        intent.setData(data);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC takes wall-clock milliseconds and does not wake a sleeping device; a time already
        // past fires immediately.
        am.set(AlarmManager.RTC, payload.time, pi);
    }

    // add and return a style
    private static synchronized NotificationCompat.InboxStyle addAutoGroup(Context context, String name, String txt)
    {

        // Runs under the class lock, as getBadgeCount and getStringGroup do, because posts come
        // from separate threads. On first use the map is created, then replaced by the contents of
        // notifications.db if that file exists; a failed load is ignored and the empty map is
        // kept.
        if(mMapGroup == null)
        {
            mMapGroup = new HashMap<String,ArrayList<String>>();
            try {
                deserialize(context);
            }
            catch (Throwable e)
            {
            }
        }

        ArrayList<String> list;
        NotificationCompat.InboxStyle style = null;

        // A new category starts a one-item list, which produces no summary below.
        if(!mMapGroup.containsKey(name))
        {
            list = new ArrayList<String>();
            list.add(txt);

            mMapGroup.put(name, list);
        }
        else
        {
            list = mMapGroup.get(name);
            // notification already exists
            for (String s : list)
            {
                // For a case-insensitive duplicate, nothing changes and nothing is saved.
                if(s.equalsIgnoreCase(txt))
                {
                    return null;
                }
            }
            list.add(txt);
        }

        style = new NotificationCompat.InboxStyle();
        for (String s : list)
        {
            style.addLine(s);
        }

        // The title counts the texts: with 3 lines, it is the resource text with "%d" replaced by
        // 3.
        style.setBigContentTitle(getStringNotificationsCount(context, list.size()));

        try {
            // The file is rewritten after each new text. A write error is printed, and the
            // in-memory map still holds the change.
            serialize(context);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        if(list.size() > 1)
            return style;
        else
            return null;
    }

    private static String getStringNotificationsCount(Context context, int number)
    {
        // Replaces the literal "%d" rather than formatting, so a resource "%d new" with 4 gives "4
        // new".
        return context.getString(R.string.text_notifications).replace("%d",""+number);

    }


    private static synchronized int getBadgeCount(String name)
    {
        // An unknown category counts as 1; after addAutoGroup has run, the category is always
        // present.
        if(!mMapGroup.containsKey(name))
        {
            return 1;
        }
        else
        {
            return mMapGroup.get(name).size();
        }
    }

    private static synchronized String getStringGroup(Context context, String name)
    {
        // Expects the category to be in mMapGroup, as it is once addAutoGroup has run for it.
        ArrayList<String> list = mMapGroup.get(name);
        int number = list.size();
        return (context.getString(R.string.text_notifications).replace("%d",""+number));
    }

    private void cancelNotifications(Context context)
    {
        SharedPreferences sharedPref = NotificationAPI.SharedGetSettings(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Clears the whole "GCM" file, including the token and its date. Alarms still pending then
        // find no JSON in BroadcastReceiverImpl and post nothing.
        editor.clear();
        editor.apply();
        AlarmManager alarmMgr =  (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, BroadcastReceiverImpl.class), 0);
        try {
            // A failed cancel is only logged.
            alarmMgr.cancel(pendingIntent);
        }
        catch(Exception e)
        {
            Logger.e(TAG, "AlarmManager update was not canceled. " + e.toString());
        }
    }

    private void clearNotifications(Context context)
    {
        Logger.v(TAG,"-> clearNotifications()");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, summaries included.
        notificationManager.cancelAll();
    }

    private static void deserialize(Context context) throws IOException, ClassNotFoundException
    {
        File file = new File(context.getFilesDir(), FILE_NOTIF);
        // A missing file leaves the current map; otherwise readObject replaces it entirely.
        if (file.exists())
        {
            try (FileInputStream fileIn = new FileInputStream(file); ObjectInputStream in = new ObjectInputStream(fileIn))
            {
                mMapGroup = (HashMap<String,ArrayList<String>>) in.readObject();
            }
        }
    }

    private static void didReceiveRemoteNotification(Context context, String payload)
    {
        Logger.v(TAG,"-> didReceiveRemoteNotification()");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Store the data
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Overwrites any unread payload, so only the latest push is kept for
        // GetLastNotificationPayload.
        editor.putString(USERINFO_ID, payload);
        editor.apply();
    }

    public static int hashString(String token)
    {
        // Polynomial hash with base 31, starting at 7 and wrapping on int overflow. For "ab":
        // 7*31+97 = 314, then 314*31+98 = 9832. Equal strings always map to the same id.
        int hash = 7;
        for (int i = 0; i < token.length(); i++)
        {
            hash = hash*31 + token.charAt(i);
        }
        return hash;
    }

    private static void serialize(Context context) throws IOException
    {
        File file = new File(context.getFilesDir(), FILE_NOTIF);
        // Overwrites the file with the whole map each time; the caller holds the class lock
        // through addAutoGroup.
        try (FileOutputStream fileOut = new FileOutputStream(file); ObjectOutputStream out = new ObjectOutputStream(fileOut))
        {
            out.writeObject(mMapGroup);
        }
    }

    private void scheduleLocalNotification(Context context, String notifJson)
    {
        // Null JSON is ignored.
        if (notifJson == null)
            return;

        // Schedule the notification
        try
        {
            // true runs title and body through Utils.unescapeJava. A notification whose time, in
            // epoch milliseconds, is already before now is dropped, as is one that fails to parse.
            NotificationPayload notif = NotificationPayload.deserialize(notifJson, true);
            if ((notif == null) || (notif.time < System.currentTimeMillis()))
                return;

            this.setupLocalNotification(context, notif);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Setup local notification
     * @param context
     * @param notification
     */
    private void setupLocalNotification(Context context, NotificationPayload notification)
    {
        // The JSON is stored under getId() before the alarm is set, because the receiver looks it
        // up by that key when the alarm fires and the boot handler schedules from it. A payload
        // with the same time and title overwrites the earlier entry and its alarm.
        String notifJson = notification.serialize();
        Logger.v(TAG, notifJson);

        if (notifJson != null)
        {
            // Save it first
            SharedPreferences sharedPref = NotificationAPI.SharedGetSettings(context);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(notification.getId(), notifJson);
            editor.apply();

            NotificationAPI.SharedSetupAlarm(context, notification);
        }
    }

    /**
     * Native APIs
     */

    public static String nativeGetAuthorizationToken()
    {
        // These entry points need AppActivity.mSingleton set, and they return "", 0 or nothing
        // until setAPI has provided an instance.
        NotificationAPI notificationsAPI = AppActivity.mSingleton.mNotificationsAPI;
        if (notificationsAPI == null)
            return "";
        return notificationsAPI.GetAuthorizationToken();
    }

    public static String nativeGetLastNotificationPayload()
    {
        AppActivity activity = AppActivity.mSingleton;
        NotificationAPI notificationsAPI = activity.mNotificationsAPI;
        if (notificationsAPI == null)
            return "";
        // The activity is the context used to read the default preferences.
        return notificationsAPI.GetLastNotificationPayload(activity);
    }

    public static int nativeHasDeviceTokenForNotifications()
    {
        NotificationAPI notificationsAPI = AppActivity.mSingleton.mNotificationsAPI;
        if (notificationsAPI == null)
            return 0;
        return notificationsAPI.HasDeviceTokenForNotifications();
    }

    public static void nativeClearNotifications()
    {
        NotificationAPI notificationsAPI = AppActivity.mSingleton.mNotificationsAPI;
        if (notificationsAPI == null)
            return;
        notificationsAPI.ClearNotifications();
    }

    public static void onMessageReceived(Context context, String from, Bundle data)
    {
        String message;
        Logger.v(TAG, "onMessageReceived");
        try
        {
            // The text comes from "message", or else from "default"; without either, nothing is
            // posted or stored.
            message = data.getString(MESSAGE_ID);
            if (message == null)
                message = data.getString(MESSAGE_ALT_ID);
            String icon = data.getString(ICON_ID);
            String subject = data.getString(SUBJECT_ID);
            // Defaults are the app name for the title and "event" for the category, which also
            // selects the channel and the group.
            if (subject == null)
                subject = context.getString(R.string.app_name);
            String action = data.getString(ACTION_ID);
            String category  = data.getString(CATEGORY_ID);
            if(category == null)
                category = "event";
            String bigPicture = data.getString(BIGPICTURE_ID);

            if (message != null)
            {
                NotificationPayload notif = new NotificationPayload();
                notif.time = 0;
                notif.title = subject;
                notif.body = message;
                notif.bigPicture = bigPicture;
                notif.action = action;
                notif.iconResName = icon;
                notif.category = category;
                // SharedFireNotification returns before the notification is posted, and the JSON
                // is stored for GetLastNotificationPayload right after.
                SharedFireNotification(context, notif);

                didReceiveRemoteNotification(context, notif.serialize());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void onMessageReceived(Context context, String from, Map data)
    {
        String message;
        Logger.v(TAG, "onMessageReceived");
        try
        {
            // Same mapping as the Bundle version. A non-String value fails the cast, and the catch
            // below drops the whole message.
            message = (String) data.get(MESSAGE_ID);
            if (message == null)
                message = (String) data.get(MESSAGE_ALT_ID);
            String icon = (String) data.get(ICON_ID);
            String subject = (String) data.get(SUBJECT_ID);
            if (subject == null)
                subject = context.getString(R.string.app_name);
            String action = (String) data.get(ACTION_ID);
            String category = (String) data.get(CATEGORY_ID);
            if(category == null)
                category = "event";
            String bigPicture = (String) data.get(BIGPICTURE_ID);

            if (message != null)
            {
                NotificationPayload notif = new NotificationPayload();
                notif.time = 0;
                notif.title = subject;
                notif.body = message;
                notif.bigPicture = bigPicture;
                notif.action = action;
                notif.iconResName = icon;
                notif.category = category;
                SharedFireNotification(context, notif);

                didReceiveRemoteNotification(context, notif.serialize());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void nativeScheduleLocalNotification(String notifJson)
    {
        AppActivity activity = AppActivity.mSingleton;
        NotificationAPI notificationsAPI = activity.mNotificationsAPI;
        if (notificationsAPI == null)
            return;
        // Without a registered instance, the JSON is dropped.
        notificationsAPI.scheduleLocalNotification(activity, notifJson);
    }

    public static void setAPI(NotificationAPI api)
    {
        // Must run before the native* entry points do anything.
        AppActivity.mSingleton.mNotificationsAPI = api;
    }

    public static void setPushToken(Context context, String token)
    {
        Logger.v(TAG, "setPushToken");
        // The token and its save time in epoch milliseconds go in two separate edits. The flag
        // then reports 1 until GetAuthorizationToken reads it.
        SharedGetSettings(context).edit().putString(ID_TOKEN, token).apply();
        Date date = new Date();
        SharedGetSettings(context).edit().putLong(ID_DATE, date.getTime()).apply();
        mAuthorizationToken = token;
        mAuthorizationTokenChanged = 1;
    }

    public static void unsetPushToken(Context context)
    {
        Logger.v(TAG, "unsetPushToken");
        SharedGetSettings(context).edit().remove(ID_TOKEN).apply();
        SharedGetSettings(context).edit().remove(ID_DATE).apply();
        // The cache becomes "", not null, so HasDeviceTokenForNotifications returns 0 without
        // asking the subclass again.
        mAuthorizationToken = "";
        mAuthorizationTokenChanged = 0;
    }
}
