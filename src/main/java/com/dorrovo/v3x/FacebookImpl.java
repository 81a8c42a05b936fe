/*
 * Connects the app's social interface to the Facebook Android SDK for sign-in, permission requests
 * and photo or link share dialogs. Calls start work and return at once. Results arrive later in
 * loginStatus, dialogStatus, dialogResult and accessToken, which SDK callbacks update and callers
 * poll through getSignInStatus, getDialogStatus and getDialogResult. Those callbacks fire only
 * after the host forwards activity results to onActivityResult, which feeds the shared
 * mCallbackManager. Share parameters arrive as JSON text that serializeJson flattens into a
 * Bundle, and the context passed in must be an Activity because every UI call goes through
 * getAppActivity's cast.
 */
package com.dorrovo.v3x;

import com.facebook.FacebookDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookImpl extends SocialAPI {

    public final String LOG_TAG = "FacebookAPI";

	// Properties for app invites

	public final String FB_APP_INVITE_CONTENT_APP_LINK_URL_KEY = "appLinkURL";
	public final String FB_APP_INVITE_CONTENT_PREVIEW_IMAGE_KEY = "appInvitePreviewImageURL";

	public final String FB_APP_INVITE_CONTENT_PROMO_CODE_KEY = "promoCode";
	public final String FB_APP_INVITE_CONTENT_PROMO_TEXT_KEY = "promoText";
	public final String FB_APP_INVITE_CONTENT_DESTINATION_KEY = "destination";
	public final String FB_APP_INVITE_CONTENT_URL = "contentURL";

	// Properties for photos

	public final String FB_SHARE_PHOTO_IMAGE_KEY = "image";
	/**
	 * Keys read by presentShareDialogWithPhotoParams; imageURL wins over image when both are
	 * present.
	 */
	public final String FB_SHARE_PHOTO_IMAGE_URL_KEY = "imageURL";
	public final String FB_SHARE_PHOTO_USER_GENERATED_KEY = "userGenerated";
	public final String FB_SHARE_PHOTO_CAPTION_KEY = "caption";

	// Properties for share link

	public final String FB_APP_SHARE_LINK_URL_KEY = "link";
	/**
	 * Keys read inside the UI-thread task of presentShareLinkWithParams.
	 */
	public final String FB_APP_SHARE_LINK_QUOTE_KEY = "quote";

	private final String PUBLIC_PROFILE = "public_profile";
	private final String USER_FRIENDS = "user_friends";
	private final String EMAIL = "email";
	private final String PUBLISH_ACTIONS = "publish_actions";

    private Context mContext;
    /**
     * Shared by the login callback and every share dialog callback; SDK results reach them only
     * through its onActivityResult.
     */
    public CallbackManager mCallbackManager;
    /**
     * Set only by the photo dialog's error callback, to the SDK's localized message; it stays null
     * until then and is never cleared.
     */
    private String dialogResult;
    /**
     * Share progress code polled by getDialogStatus: 0 while a dialog is pending, 200 on success,
     * 400 on cancel, error or an invite request, 500 when the photo cannot be loaded or the photo
     * dialog cannot be shown.
     */
    private int dialogStatus;
    /**
     * Last token seen by the tracker or by the silent login; hasPermission, getAccessToken and
     * getExpirationDate read it.
     */
    private AccessToken accessToken;
    public AccessTokenTracker accessTokenTracker;

    /**
     * Moves to OK on login success or a valid token, and to ERROR on cancel, login error, failed
     * silent login, logOut or handleAuthError.
     */
    private int loginStatus = SocialAPI.SIGNIN_STATUS_ERROR; // Default not login

	public FacebookImpl( Context context, Bundle savedInstanceState )
	{
		mContext = context;

		// Reported as PENDING until a callback or the token tracker settles it; getAccessToken and
		// getExpirationDate return empty values meanwhile.
		loginStatus = SocialAPI.SIGNIN_STATUS_PENDING;

		mCallbackManager = CallbackManager.Factory.create();

		// Login results from every LoginManager call in this class come back through this callback
		// once onActivityResult feeds mCallbackManager.
		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						loginStatus = SIGNIN_STATUS_OK;
                        Logger.i(LOG_TAG, "openSession: onSuccess");
					}

					@Override
					public void onCancel() {
                        loginStatus = SIGNIN_STATUS_ERROR;
                        Logger.i(LOG_TAG, "openSession: onCancel");
                    }

					@Override
					public void onError(FacebookException exception) {
						loginStatus = SIGNIN_STATUS_ERROR;
                        Logger.i(LOG_TAG, "openSession: onError");
                    }
				});

		// The tracker only ever raises the status to OK; a token that becomes null or expired
		// leaves loginStatus unchanged, while accessToken still follows it.
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken,
					AccessToken currentAccessToken) {
				accessToken = currentAccessToken;
				if (accessToken != null && !accessToken.isExpired()) {
                    Logger.i(LOG_TAG, "onCurrentAccessTokenChanged");
					loginStatus = SIGNIN_STATUS_OK;
				}
			}
		};
		accessTokenTracker.startTracking();
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (accessTokenTracker != null) {
			accessTokenTracker.startTracking();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (accessTokenTracker != null) {
			accessTokenTracker.stopTracking();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without this forwarding, none of the login or share callbacks registered on
		// mCallbackManager would run.
		if (mCallbackManager != null)
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public Activity getAppActivity()
	{
		// Throws ClassCastException if the constructor was given a context that is not an
		// Activity.
		return (Activity)mContext;
	}

	/**
	 * Returns null when the content resolver cannot open the URI (the IOException is printed) or
	 * when the stream does not decode to an image.
	 */
	private Bitmap loadImageFromLocalStore(Uri localImage) {

		Bitmap bitmap = null;
		try (InputStream in = getAppActivity().getContentResolver()
				.openInputStream(localImage)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private void openSession(boolean isPublishRequestPermission,
			String permission) {
		Logger.i(LOG_TAG, "openSession " + isPublishRequestPermission);

		// Publish branch: the list is split on commas with any surrounding whitespace, so "email ,
		// user_friends" becomes [email, user_friends], and an interactive login requesting those
		// permissions is started.
		if (isPublishRequestPermission) {
			LoginManager.getInstance().logInWithReadPermissions(
					getAppActivity(),
					Arrays.asList(permission.split("\\s*,\\s*")));
		} else // is read
		{
			if (loginStatus == SIGNIN_STATUS_OK) {
				Logger.i(LOG_TAG, "Already logged in");
			} else {
				Logger.i(LOG_TAG, "Not previously logged in");
				// Tries a silent login. Error and failure end the sign-in in ERROR.
				LoginManager.getInstance().retrieveLoginStatus(
						mContext,
						new LoginStatusCallback() {

							@Override
							public void onCompleted(AccessToken token) {
								// Reads the SDK's current token instead of the argument; when it
								// is null or expired no branch sets a status, so loginStatus stays
								// PENDING.
								accessToken = AccessToken.getCurrentAccessToken();
								boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
								if (isLoggedIn)
									loginStatus = SIGNIN_STATUS_OK;
							}

							@Override
							public void onError(Exception e) {
								logError("Express login error :"
										+ (e != null ? e.getMessage() : "?"));
								loginStatus = SIGNIN_STATUS_ERROR;
							}

							@Override
							public void onFailure() {
								logError("Express login failed");
								loginStatus = SIGNIN_STATUS_ERROR;
							}
						});
			}
		}
	}

	private Bundle serializeJson(String jsString) {
		Bundle params = new Bundle();
		// Shorter text such as "{}" yields an empty bundle without parsing; malformed JSON also
		// yields an empty bundle because the constructor throws before any key is copied.
		if (jsString.length() > 3) // minumum json is "{}"
		{

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsString);
				Iterator<?> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = keys.next().toString();
					// Values are stored as strings, so {"userGenerated":true} becomes the string
					// "true".
					params.putString(key, jsonObject.getString(key));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return params;
	}

	private void showToast(String toastMessage) {
		Toast.makeText(getAppActivity().getApplicationContext(),
				toastMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public int presentShareDialogWithPhotoParams(String params) {
		// Returns 0 once the dialog is scheduled on the UI thread and -1 on any early failure; the
		// real outcome is read later from dialogStatus.
		Bundle bundle = serializeJson(params);

		String imageLocation = bundle.getString(FB_SHARE_PHOTO_IMAGE_URL_KEY);
		String imageNameBeforeLookup = bundle.getString(FB_SHARE_PHOTO_IMAGE_KEY);
		bundle.getString(FB_SHARE_PHOTO_CAPTION_KEY);

		if ( imageLocation == null )
			imageLocation = imageNameBeforeLookup;

		if (imageLocation == null && imageNameBeforeLookup == null)
		{
			logError("FB_SHARE_PHOTO_IMAGE_URL_KEY is null");
			
			return -1;
		}

		dialogStatus = 0;
		
		Uri photoUri = null;
		// Names starting with "~" are resolved through AppActivity.mSingleton.resolveFilename; any
		// other value is parsed directly as a URI.
		if ( imageLocation.startsWith("~") )
		{
			photoUri = AppActivity.mSingleton.resolveFilename(imageLocation);
		} 
		else
		{
			photoUri = Uri.parse(imageLocation);
		}
		
		// Decoded on the calling thread before the dialog is scheduled, so a missing image fails
		// synchronously with status 500.
		Bitmap bitmap = loadImageFromLocalStore(photoUri);
		if (bitmap == null) 
		{
			dialogStatus = 500;
			logError(photoUri.toString() + " not found");
			return -1;
		}

		// canShow reports whether the SDK can present photo content on this device; if it cannot,
		// the status becomes 500 and no dialog is shown.
		if(ShareDialog.canShow(SharePhotoContent.class)) {
			getAppActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Each share builds a new dialog and callback, both registered on the shared
					// mCallbackManager.
					FacebookDialog<ShareContent, Sharer.Result> shareDialog = new ShareDialog(getAppActivity());
					shareDialog.registerCallback(mCallbackManager,
							new FacebookCallback<Sharer.Result>() {
								@Override
								public void onSuccess(
										Sharer.Result result) {
									dialogStatus = 200;
								}

								@Override
								public void onCancel() {
									dialogStatus = 400;
								}

								@Override
								public void onError(FacebookException error) {
									error.printStackTrace();
									showToast(error
											.getLocalizedMessage());
									dialogResult = error
											.getLocalizedMessage();
									dialogStatus = 400;
								}
							});

					SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
					shareDialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());
				}
			});
		} 
		else
		{
			dialogStatus = 500;
			return -1;
		}
		return 0;
	}

	@Override
	public int presentAppInvite(String params) {
		logVerbose("presentAppInvite is deprecated");
		logVerbose(params);

		// Invites only log and report 400, so a caller polling getDialogStatus sees the same
		// result as for a cancelled dialog.
		dialogStatus = 400;

		return 0;
	}

	@Override
	public int presentShareLinkWithParams(String params) {
		final Bundle bundle = serializeJson(params);

		// Reset before the UI task runs; missing fields are detected only inside that task, so
		// this method returns 0 even for invalid input.
		dialogStatus = 0;

		getAppActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String contentURL = bundle.getString(FB_APP_SHARE_LINK_URL_KEY);
				// Without a link or a quote, no dialog is shown and dialogStatus becomes 400.
				if(contentURL == null){
					logError("FB_APP_INVITE_CONTENT_URL is null");
					dialogStatus = 400;
					return;
				}
				
				String quote = bundle.getString(FB_APP_SHARE_LINK_QUOTE_KEY);
				if(quote == null){
					logError("FB_APP_SHARE_LINK_QUOTE_KEY is null");
					dialogStatus = 400;
					return;
				}
				
				logVerbose("presentShareLinkWithParams");
				logVerbose("contentUrl : " + contentURL);
				logVerbose("quote : " + quote);
				
				ShareLinkContent content = new ShareLinkContent.Builder()
			                .setContentUrl(Uri.parse(contentURL))
			                .setQuote(quote)
			                .build();
				
				
				ShareDialog dialog = new ShareDialog(getAppActivity());
				// AUTOMATIC leaves the choice between native and web presentation to the SDK.
				dialog.show(content, ShareDialog.Mode.AUTOMATIC);
				dialog.registerCallback(mCallbackManager,
						new FacebookCallback<Sharer.Result>() {
							@Override
							public void onSuccess(Sharer.Result result) {
								logVerbose("onSuccess");
								
								dialogStatus = 200;
							}

							@Override
							public void onCancel() {
								logVerbose("onCancel");
		
								dialogStatus = 400;
							}

							@Override
							public void onError( FacebookException error ) 
							{
								logError("onError " + error);
		
								dialogStatus = 400;
							}
						} );
			}
		});

		return 0;
	}

	@Override
	public boolean hasPermission(String permission){
		// Checks the last seen token regardless of loginStatus, so it can return true while a
		// sign-in is still PENDING.
		return accessToken != null && accessToken.getPermissions().contains(permission);
	}

	@Override
	public String getAccessToken() {
		// Returns an empty string while PENDING or when no token is held; an ERROR status still
		// returns any held token.
		return accessToken != null && loginStatus != SocialAPI.SIGNIN_STATUS_PENDING ? accessToken.getToken() : "";
	}

	@Override
	public long getExpirationDate() {
		// Milliseconds since the epoch from Date.getTime, or 0 under the same conditions as
		// getAccessToken.
		return accessToken != null && loginStatus != SocialAPI.SIGNIN_STATUS_PENDING ? accessToken.getExpires().getTime() : 0;
	}

	@Override
	public boolean logOut() {
		LoginManager.getInstance().logOut();
		loginStatus = SIGNIN_STATUS_ERROR;
		return false;
	}

	@Override
	public boolean signIn(final boolean isPublishRequestPermission, final String permission) {
		// Set before posting, so a poll right after signIn returns PENDING rather than a stale OK
		// or ERROR; the method always returns true, and success shows only through
		// getSignInStatus.
		loginStatus = SocialAPI.SIGNIN_STATUS_PENDING;
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				logVerbose("openSession : " + permission );

				openSession(isPublishRequestPermission,
						permission);
			}
		};
		
		getAppActivity().runOnUiThread(r);

		return true;
	}
	
	@Override
	public boolean requestNewPublishPermissions(String permission) 
	{
		// The whole string is passed as one permission, unlike openSession, which splits on
		// commas; the outcome reaches the registered login callback.
		LoginManager.getInstance().logInWithPublishPermissions(
				getAppActivity(),
				Arrays.asList(permission));

		return true;
	}
	
	@Override
	public boolean requestNewReadPermissions(String permission) 
	{
		LoginManager.getInstance().logInWithReadPermissions(
				getAppActivity(),
				Arrays.asList(permission));

		return true;
	}

	@Override
	public int getSignInStatus() {
		return loginStatus;
	}

	@Override
	public int getDialogStatus() {
		return dialogStatus;
	}

	@Override
	public String getDialogResult() {
		return dialogResult;
	}

	private void logError(String message) {
		Logger.e(LOG_TAG, message);
	}
	
	private void logVerbose( String message )
	{
		Logger.v(LOG_TAG , message );
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	public void handleAuthError(FacebookRequestError error) {
		// Forces ERROR so the next getSignInStatus poll reports a failed sign-in.
		loginStatus = SIGNIN_STATUS_ERROR;
	}

}
