package com.dorrovo.v3x.messaging;

import com.dorrovo.v3x.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification in the JSON form stored in preferences and passed in intents. The keys "icon" and
 * "imageurl" match the fields iconResName and bigPicture.
 */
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
            JSONObject obj = new JSONObject(jsonString);
            // "time" is required: if it is missing, the exception path returns null. Absent
            // optional keys become "" rather than null.
            payload.time = obj.getLong("time");
            payload.category = obj.optString("category");
            payload.iconResName = obj.optString("icon");
            payload.Id = obj.optInt("id");
            payload.bigPicture = obj.optString("imageurl");
            payload.action = obj.optString("action");
            if (unescape)
            {
                payload.title = Utils.unescapeJava(obj.optString("title"));
                payload.body = Utils.unescapeJava(obj.optString("body"));
            }
            else
            {
                payload.title = obj.optString("title");
                payload.body = obj.optString("body");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            payload = null;
        }
        return payload;
    }

    /**
     * The time followed by the title; for example, time 1000 and title "Hi" give "1000Hi". It is
     * used as the preference key and as the alarm URI path.
     */
    public String getId()
    {
        return Long.toString(this.time) + this.title;
    }

    /**
     * Null fields are left out of the JSON. The method returns null only when building the JSON
     * fails.
     */
    public String serialize()
    {
        JSONObject obj = null;

        try
        {
            obj = new JSONObject();
            obj.put("time", time);
            obj.put("id", Id);
            if (title != null)
                obj.put("title", title);
            if (body != null)
                obj.put("body", body);
            if (iconResName != null)
                obj.put("icon", iconResName);
            if(category != null)
                obj.put("category", category);
            if(bigPicture != null)
                obj.put("imageurl", bigPicture);
            if(action != null)
                obj.put("action", action);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            obj = null;
        }

        if (obj != null)
        {
            return obj.toString();
        }

        return null;
    }
}
