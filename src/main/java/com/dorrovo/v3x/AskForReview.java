/*
 * Store helpers that choose amzn: links when the activity reports store id 2 and Google Play links
 * otherwise, plus a review flag kept in private shared preferences.
 */
package com.dorrovo.v3x;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AskForReview
{
    public static final String PREFS_NAME = "AskForReview";
    public static final String PREFS_KEY = "wasReviewed";

    static public String getStoreLink(Context context)
    {
        String packageName = context.getPackageName();
        if (AppActivity.mSingleton.getStoreId() == 2)
        {
            return "amzn://apps/android?p=" + packageName;
        }
        else
        {
            return "https://play.google.com/store/apps/details?id=" + packageName;
        }
    }

    static public boolean isStoreLink(String url)
    {
        if (AppActivity.mSingleton.getStoreId() == 2)
        {
            return url.startsWith("amzn:");
        }
        else
        {
            // A substring match: any URL containing play.google.com counts.
            return url.contains("play.google.com");
        }
    }

    static public void showAskForeReview(Context context, int triggerAskReview)
    {
        // Returns at once for 0; otherwise the first call stores wasReviewed as true and later
        // calls find it set and write nothing.
        if (triggerAskReview == 0)
        {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // check wether we already reviewd
        boolean wasReviewed = settings.getBoolean(PREFS_KEY, false) || triggerAskReview == 0;

        // we did not review yet
        if (!wasReviewed)
        {
            // store the state
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(PREFS_KEY, true);

            // commit writes to disk synchronously.
            editor.commit();
        }
    }


    static public void showMoreApps(Context context)
    {
        try
        {
            if (AppActivity.mSingleton.getStoreId() == 2)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?s=" + context.getString(R.string.publisher_name)));
                // Only the store-2 branch adds NEW_TASK, which lets the intent start from a
                // non-activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else
            {
                // %3A is an encoded colon, giving a pub: publisher search; if no app handles
                // either link, the catch below does nothing.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub%3A" + context.getString(R.string.publisher_name))));
            }
        }
        catch (ActivityNotFoundException e)
        {
        }
    }
}
