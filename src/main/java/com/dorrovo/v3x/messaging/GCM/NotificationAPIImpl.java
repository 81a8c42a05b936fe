/*
 * Obtains a Firebase messaging token and hands it to NotificationAPI. askForPushAuthorization
 * starts an asynchronous token request. When that request succeeds, the token is cached in a field
 * and passed to NotificationAPI.setPushToken. getPushAuthorizationToken returns the cached value.
 */
package com.dorrovo.v3x.messaging.GCM;

import android.content.Context;

import tasks.OnCompleteListener;
import tasks.Task;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.messaging.NotificationAPI;

public class NotificationAPIImpl extends NotificationAPI
{
	public static final String TAG = "NotificationAPI";
	private String refreshedToken;

	private void refreshToken(final Context context)
	{
		try
		{
			FirebaseApp.initializeApp(context);
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
			{
				@Override
				public void onComplete(Task<String> task)
				{
					if (task.isSuccessful())
					{
						refreshedToken = task.getResult();
						Logger.v(TAG, "getPushAuthorizationToken: " + refreshedToken);
						NotificationAPI.setPushToken(context, refreshedToken);
					}
				}
			});
		}
		catch (Exception e)
		{
			Logger.e(TAG, e.getMessage());
		}
	}

	@Override
	public void askForPushAuthorization(Context context)
	{
		refreshToken(context);
	}

	@Override
	public String getPushAuthorizationToken(Context context)
	{
		// Returns null until a token request has completed successfully, because the field is set
		// only inside the completion callback; a failed task leaves any earlier token in place.
		return refreshedToken;
	}
}
