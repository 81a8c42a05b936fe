/*
 * Bridges native code and a Java invite adapter through two shared statics, the Activity and the
 * adapter singleton, which addAdapter must set before invites can start. Native code calls
 * nativeAppInviteStart with a JSON string; its fields are unpacked and passed to the singleton's
 * onInviteClicked. The adapter reports outcomes through onCompletedInvitation and
 * onReceivedInvitation, which forward to the native callbacks.
 */
package com.dorrovo.v3x;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public abstract class InviteAPI
{
	public final static String TAG = "InviteAPI";
	
	/*
	 * JNI methods
	 */

	public static native void nativeAppInviteSent(String event);

	public static native void nativeAppInviteReceived(String event, String data);

	/*
	 * Sets an adapter to redirect app invites
	 */
	public static InviteAPI addAdapter(Activity context, InviteAPI singleton)
	{
		// Set the context
		mContext = context;
		// Set the singleton
		mSingleton = singleton;

		// Return the bridge
		return mSingleton;
	}

	public static void nativeAppInviteStart(String data)
	{
		if (null == mSingleton)
		{
			Logger.e(TAG, "nativeAppInviteInvitation: FAILED");
			return;
		}

		// Logger.d has an empty body, so these lines write nothing.
		Logger.d(TAG, "nativeAppInviteInvitation");
		Logger.d(TAG, data);
		try
		{
			// getString throws if any of the five keys is missing; the catch below then prints the
			// trace and onInviteClicked is not called. Only the link is passed through without
			// unescaping.
			JSONObject json = new JSONObject(data);
			String title = Utils.unescapeJava(json.getString("title"));
			String message = Utils.unescapeJava(json.getString("body"));
			String deepLink = json.getString("link");
			String picture = Utils.unescapeJava(json.getString("image"));
			String actionText = Utils.unescapeJava(json.getString("action"));

			mSingleton.onInviteClicked(mContext, message, title, deepLink,
					picture, actionText);
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/*
	 * Default callbacks
	 */
	public static void onCompletedInvitation(String event)
	{
		Logger.d(TAG, "onCompletedInvitation");
		Logger.d(TAG, "| " + event);

		// Native event
		nativeAppInviteSent(event);
	}

	public static void onReceivedInvitation(String event, String payload)
	{
		Logger.d(TAG, "onReceivedInvitation");
		Logger.d(TAG, "| " + event);
		Logger.d(TAG, "| " + payload);

		// Native event
		nativeAppInviteReceived(event, payload);
	}

	/*
	 * Abstract methods
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Takes the body before the title, the reverse of the JSON key order read above.
	 */
	public abstract void onInviteClicked(Activity context, String message,
			String title, String deepLink, String picture, String actionText);

	/*
	 * Static variables
	 */
	public static Activity mContext;
	public static InviteAPI mSingleton;
}
