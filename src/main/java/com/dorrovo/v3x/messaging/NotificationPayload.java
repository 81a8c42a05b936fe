/*
 * Holds one notification's fields and converts them to and from a JSON object with the keys time,
 * id, title, body, icon, category, imageurl and action. NotificationAPI stores this JSON in
 * preferences, puts it in the tap intent, and reads it back from scheduling requests. getId gives
 * the key those stored entries live under.
 */
package com.dorrovo.v3x.messaging;

import com.dorrovo.v3x.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPayload
{
    public long time;
    public String body;
    public String title;
    public String category;
    public String iconResName;
    public String action;
    public String bigPicture;
    public int Id;

    public static final String TAG = "NotificationAPI";

    public static NotificationPayload deserialize(String jsonString, boolean unescape)
    {
        NotificationPayload payload = null;
        try {
            payload = new NotificationPayload();
            JSONObject json = new JSONObject(jsonString);
            // time is required: a missing or non-numeric value throws and the method returns null.
            // The other keys use opt*, so an absent one becomes "" or 0, not null.
            payload.time = json.getLong("time");
            payload.category = json.optString("category");
            payload.iconResName = json.optString("icon");
            payload.Id = json.optInt("id");
            payload.bigPicture = json.optString("imageurl");
            payload.action = json.optString("action");
            // When unescape is true, title and body go through Utils.unescapeJava;
            // BroadcastReceiverImpl passes false because it reads JSON this class wrote.
            if (unescape)
            {
                payload.title = Utils.unescapeJava(json.optString("title"));
                payload.body = Utils.unescapeJava(json.optString("body"));
            }
            else
            {
                payload.title = json.optString("title");
                payload.body = json.optString("body");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            payload = null;
        }
        return payload;
    }

    public String getId()
    {
        // The time followed by the title: time 1500 and title "Hi" give "1500Hi". Two payloads
        // with equal time and title share a key.
        return Long.toString(this.time) + this.title;
    }

    public String serialize()
    {
        JSONObject json = null;

        try
        {
            json = new JSONObject();
            // time and id are always written; null string fields are left out.
            json.put("time", time);
            json.put("id", Id);
            if (title != null)
                json.put("title", title);
            if (body != null)
                json.put("body", body);
            if (iconResName != null)
                json.put("icon", iconResName);
            if(category != null)
                json.put("category", category);
            if(bigPicture != null)
                json.put("imageurl", bigPicture);
            if(action != null)
                json.put("action", action);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            json = null;
        }

        // Returns null if building the JSON failed.
        if (json != null)
        {
            return json.toString();
        }

        return null;
    }
}
