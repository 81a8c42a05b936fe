package com.dorrovo.v3x.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorrovo.v3x.InviteAPI;
import com.dorrovo.v3x.Logger;

/**
 * The app's invite adapter: an invitation goes out through the platform's send intent, started for
 * result with RC_APP_INVITE. The activity hands results to it under two names, so one result is
 * reported once.
 */
public class InviteAPIImpl extends InviteAPI
{
	private volatile boolean mPending = false;

	@Override
	public void onInviteClicked(final Activity context, String message, String title, String deepLink,
			String picture, String actionText)
	{
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TITLE, title);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, message + "\n" + deepLink);
		send.putExtra(Intent.EXTRA_STREAM, Uri.parse(picture));

		final Intent chooser = Intent.createChooser(send, actionText);

		mPending = true;
		// Native calls come from the GL thread; the screen starts on the UI thread.
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				context.startActivityForResult(chooser, ResultCodes.RC_APP_INVITE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != ResultCodes.RC_APP_INVITE || !mPending)
			return;
		mPending = false;

		Logger.v(TAG, "onActivityResult " + resultCode);
		onCompletedInvitation(resultCode == Activity.RESULT_OK ? "sent" : "cancelled");
	}
}
