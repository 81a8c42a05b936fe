/*
 * Runs the Google Play build of the app activity. Startup runs once behind mStarted: it
 * initialises the native game API and filesystem, then starts the app once behind mIsStarted, a
 * flag shared with onResume. Activity results go to the Google social and invite APIs before the
 * base class. Storage permission is requested with code 9007 through an indefinite snackbar. A
 * grant re-enters startup, and a denial shows an insisting snackbar whose retry loops back through
 * the same code. While a snackbar is up, gamepad A accepts it and Back dismisses it. A blocking
 * error dialog can send the user to the Play Store listing and close the activity.
 */
package com.dorrovo.v3x.google;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dorrovo.googleplay.R;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.InviteAPI;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.SocialAPI;
import com.dorrovo.v3x.game.GameAPI;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class AppActivityGooglePlay extends AppActivity
{
	public static final byte[] SALT = new byte[]
	{
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	public final String LOG_TAG = "AppActivity";

    /**
     * Guards onBeforeAppStarted, which is reached from onAppCreated and from a permission grant.
     * Once set, later calls return immediately.
     */
    public boolean mStarted = false;
    public SocialAPI mGoogleAPI = null;
    public InviteAPI mInviteAPI = null;

    /**
     * Non-null while a snackbar is showing; onKeyDown intercepts keys only in that state.
     */
    public Snackbar mSnackbar;

    public void dismissSnackbar()
    {
        if (mSnackbar != null)
        {
            mSnackbar.dismiss();
            // Clearing the field makes onKeyDown stop intercepting A and Back.
            mSnackbar = null;
        }
    }

    @Override
    public SocialAPI getSocialNetwork(int networkId)
    {
        // Id 1 maps to Facebook and 2 to Google; any other id gives null.
        if (networkId == 1)
            return(mFacebookAPI);
        else if (networkId == 2)
            return(mGoogleAPI);
        return(null);
    }

    @Override
    public int getStoreId()
    {
        return(STORE_ID_GOOGLEPLAY);
    }

    public boolean isConnected()
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Connected when Wi-Fi is up or, failing that, mobile data is up. For example, Wi-Fi
            // null with mobile connected returns true, and both missing returns false. Any
            // exception counts as offline.
            if ((network == null) || !network.isConnected())
            {
                if (gprs == null)
                    return(false);
                else if (!gprs.isConnected())
                    return(false);
            }
            return(true);
        }
        catch (Throwable e)
        {
        }
        return(false);
    }

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        // Both APIs see every result, and only then does the base class.
        if (mGoogleAPI != null)
            mGoogleAPI.onActivityResult(requestCode, responseCode, intent);
        if (mInviteAPI != null)
            mInviteAPI.onActivityResult(requestCode, responseCode, intent);
        super.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onAppCreated()
    {
        onBeforeAppStarted();
    }

    @Override
    public void onBeforeAppStarted()
    {
        Logger.v(LOG_TAG, "onBeforeAppStarted");
        if (mStarted)
            return;
        mStarted = true;

        showProgressHUD(1);

        setAppRunning(true);

        // Without the native library only startApp runs, and it shows the not-compatible error.
        if (isAppLoaded())
            super.onBeforeAppStarted();

        //games init
        if (mGameAPI != null && isAppLoaded())
            native_onInitGameAPI(GameAPI.V3X_GAME_API_GOOGLE_PLAY);
        
        // Filesystem init and app start need mValid, which the base class provides.
        if (mValid)
        {
            //filesystem init
            if (isAppLoaded())
                native_onInitFS(getAppPackagePath(), getFilesDir().getAbsolutePath(), 1);

            // start
            if (!mIsStarted)
            {
                mIsStarted = true;
                startApp();
            }

            hideButtons();
        }
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
 		Logger.v(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
        // Native OS init runs only after the base onCreate, and only when the library is loaded.
        if (isAppLoaded())
            native_onInitOS("GOOGLEPLAY", Build.VERSION.SDK_INT);
	}
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Gamepad A accepts the snackbar by requesting storage permission with 9007, the code
	    // onRequestPermissionsResult handles. Back only dismisses it, and any other key goes to
	    // the base class.
	    if ((mSnackbar != null) && (keyCode == KeyEvent.KEYCODE_BUTTON_A))
	    {
            dismissSnackbar();

            ActivityCompat.requestPermissions(AppActivity.mSingleton, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 9007);
			return(true);
	    }
        else if ((mSnackbar != null) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            dismissSnackbar();
            return(true);
        }
	    else
            return(super.onKeyDown(keyCode, event));
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Only intents carrying a data URI reach native code, through processIntent.
        processIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 9007 is the storage request: a grant re-enters startup, while a denial shows the
        // insisting snackbar. Code 9008 is only logged, and other codes are left to the base
        // class.
        switch (requestCode)
        {
            case 9007:
            {
                Logger.v(LOG_TAG, "RC_PERMISSION_REQUEST");
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    onBeforeAppStarted();
                    dismissSnackbar();
				}
                else
                {
                    Logger.v(LOG_TAG, "askAgainForDangerousPermission");
                    askAgainForDangerousPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
            break;
            
            case 9008:
            {
                Logger.v(LOG_TAG, "RC_PERMISSION_OTHER");
            }
            break;
        }
    }

	@Override
    public void onResume()
    {
		Logger.v(LOG_TAG, "onResume");
		// On return, for example from system settings, a permission asked for earlier that is now
		// granted is passed to the base class.
		if (mAskingForPermissions &&
            (ContextCompat.checkSelfPermission(AppActivity.mSingleton, mAskedPermissions) == PackageManager.PERMISSION_GRANTED))
        {
            onPermissionsGranted(mAskedPermissions);
        }
        // The running flag is set first, so startApp can fire here if startup has not yet started
        // the app.
        setAppRunning(true);

        if (isAppRunning() && !mIsStarted)
        {
            mIsStarted = true;
            startApp();
        }

        super.onResume();
    }

    public void openPlayStore()
    {
        final String appPackageName = getPackageName();
        try
        {
            // The market URI opens the Play Store app. If no activity handles it, the web listing
            // URL is tried instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
        catch (ActivityNotFoundException anfe)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void showSnackbar(Snackbar snackbar)
    {
        // Stores the argument even when it is null; any previous snackbar is not dismissed here.
        mSnackbar = snackbar;
        if (snackbar != null)
        {
            View sbview = mSnackbar.getView();
            TextView textView = (TextView)sbview.findViewById(R.id.snackbar_text);
            // Lets long permission messages wrap to five lines.
            textView.setMaxLines(5);
            mSnackbar.show();
        }
    }

    public void showSystemErrorAndOpenStoreLink(int message_id, int store_id)
    {
        showProgressHUD(0);

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            builder = new AlertDialog.Builder(this);
        }
        else
        {
            // Picks the dark theme by API level. The dialog cannot be cancelled, and its only
            // button opens the store and then finishes the activity.
            int style = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_HOLO_DARK;
            builder = new AlertDialog.Builder(this, style);
        }
        builder.setMessage(getString(message_id))
            .setCancelable(false)
            .setPositiveButton(getString(store_id), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int id)
                {
                    ((AppActivityGooglePlay)mSingleton).openPlayStore();
                    mSingleton.finish();
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void askAgainForDangerousPermission(final String permission)
    {
        View rootView = AppActivity.mSingleton.getWindow().getDecorView().getRootView();
        // Shown after a denial. Retry requests again with 9007, so the outcome loops back through
        // onRequestPermissionsResult.
        Snackbar snackbar = Snackbar.make(rootView, getString(R.string.text_permission_insist_read_storage), Snackbar.LENGTH_INDEFINITE)
            .setAction(getString(R.string.text_retry), new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    dismissSnackbar();

                    ActivityCompat.requestPermissions(AppActivity.mSingleton, new String[]{permission}, 9007);
                }
            })
            .setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
        showSnackbar(snackbar);
    }

    private boolean askForDangerousPermission(final String permission)
	{
	    // Returns true only when the permission is already granted. Otherwise it returns false,
	    // showing the prompt unless a request is already in progress.
	    boolean status = (ContextCompat.checkSelfPermission(AppActivity.mSingleton, permission) == PackageManager.PERMISSION_GRANTED);
        if (!status)
        {
            if (mAskingForPermissions)
	        {
	            return(false);
	        }

            showProgressHUD(0);

            startPermissionsGrant(permission);

            View rootView = AppActivity.mSingleton.getWindow().getDecorView().getRootView();
            Snackbar snackbar = Snackbar.make(rootView, getString(R.string.text_permission_ask_read_storage), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.text_allow), new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            dismissSnackbar();

                            ActivityCompat.requestPermissions(AppActivity.mSingleton, new String[]{permission}, 9007);
                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                showSnackbar(snackbar);
	    	return(false);
	    }
		return(status);
    }

	private void processIntent(Intent intent)
    {
		Uri uri = intent.getData();
		if (uri != null)
		{
			// The "GCM" extra may be absent, in which case null is passed.
			native_applicationDidFinishLaunching(uri.toString(), intent.getStringExtra("GCM"));
		}  
    } 
}
