/*
 * Handles two broadcasts. On boot it re-creates the alarm for each local notification stored as
 * JSON in NotificationAPI's "GCM" preferences. On ALARM_ACTION it looks up the stored JSON by the
 * id in the intent's data path, deletes it, and posts it through NotificationAPI. Each branch
 * catches and prints any exception.
 */
package com.dorrovo.v3x.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrovo.v3x.Logger;

public class BroadcastReceiverImpl extends BroadcastReceiver
{
    public static final String ALARM_ACTION = "com.dorrovo.v3x.messaging.ALARM";        
    public static final String TAG = "NotificationAPI";

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        Logger.v(TAG, "onReceive");
        String action = intent.getAction();
        // AlarmManager alarms are cleared when the device restarts, so the stored payloads are
        // scheduled again here.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED))
        {
            try
            {
                SharedPreferences sharedPref = NotificationAPI.SharedGetSettings(context);
                for(Object value : sharedPref.getAll().values())
                {
                    // setPushToken keeps a long date here too: only String values are payloads.
                    if(value instanceof String)
                    {
                        // false because the stored JSON came from an already unescaped payload, so
                        // it is not unescaped twice. A String that fails to parse gives null and
                        // is skipped. A time already past fires as soon as it is set.
                        NotificationPayload payload = NotificationPayload.deserialize((String)value, false);
                        if(payload != null)
                        {
                            NotificationAPI.SharedSetupAlarm(context, payload);                        
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(action.equals(ALARM_ACTION) )
        {
            try
            {
                // The only path segment is the key that setupLocalNotification stored the JSON
                // under, payload.getId().
                String notifId = intent.getData().getPathSegments().get(0);
                SharedPreferences sharedPref = NotificationAPI.SharedGetSettings(context);
                String notifJson = sharedPref.getString(notifId, null);
                // Removed before posting, so a later boot does not schedule a notification that
                // was already shown.
                sharedPref.edit().remove(notifId).apply();
                Logger.v(TAG, "notifId : "+notifId);
                Logger.v(TAG, "notifJson : "+notifJson);
                // The entry is null when the preferences were cleared, for example by
                // cancelNotifications; then nothing is posted.
                if(notifJson != null)
                {
                    NotificationAPI.SharedFireNotification(context,NotificationPayload.deserialize(notifJson, false));                    
                }               
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        } 
    }    
}
