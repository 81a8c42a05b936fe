package com.dorrovo.v3x.messaging.GCM;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.messaging.NotificationAPI;

import java.util.Map;

public class GcmListenerServiceImpl extends FirebaseMessagingService
{
	public static final String TAG = "NotificationAPI";

	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		String from = message.getFrom();
		Map<String, String> data = message.getData();
		Logger.v(TAG, "Message Received: " + data.toString());
		// Passes this service as the context, together with the sender and the data map, to
		// NotificationAPI.
		NotificationAPI.onMessageReceived(this, from, data);
	}
}
