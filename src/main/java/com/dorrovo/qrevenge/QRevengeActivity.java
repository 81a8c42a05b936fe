/*
 * Game activity that wires Google Play-backed services into the base activity and starts the
 * native game. onCreate publishes the activity as the shared singleton, loads the native library,
 * builds the game, backup, billing, sensor, social, invite, notification, analytics and controller
 * adapters, then hands over to the base class. startApp refuses devices without the library,
 * native compatibility or OpenGL ES 3.0, and otherwise creates the game surface and initializes
 * native, license and billing state. onDrawFrame polls sensors before each frame's base work.
 */
package com.dorrovo.qrevenge;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.dorrovo.v3x.AnalyticsAPI;
import com.dorrovo.v3x.AnalyticsAPIImpl;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.FacebookImpl;
import com.dorrovo.v3x.GLESSurfaceView;
import com.dorrovo.v3x.InviteAPI;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.SensorEventAPI;
import com.dorrovo.v3x.cloud.google.BackupDataGoogleImpl;
import com.dorrovo.v3x.game.google.GooglePlayGamesImpl;
import com.dorrovo.v3x.google.AppActivityGooglePlay;
import com.dorrovo.v3x.google.InviteAPIImpl;
import com.dorrovo.v3x.google.LicenseCheck;
import com.dorrovo.v3x.iab.PurchaseAPI;
import com.dorrovo.v3x.iab.google.BillingV2ImplGoogle;
import com.dorrovo.v3x.input.GametelInputController;
import com.dorrovo.v3x.input.HoneyCombInputController;
import com.dorrovo.v3x.messaging.GCM.NotificationAPIImpl;
import com.dorrovo.v3x.messaging.NotificationAPI;

import view.GameSurfaceView;

public class QRevengeActivity extends AppActivityGooglePlay implements GLESSurfaceView.Callback
{
    /* Tag for logging */
    public final static String TAG = "Quantum Revenge";
    /**
     * Request code passed with every permission request this activity makes.
     */
    private final static int PERMISSION_REQUEST = 1;


    private LicenseCheck mLicenseCheck;
    private SensorEventAPI mSensorAPI;

    private boolean detectOpenGLES30()
    {
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower,
        // so 0x30000 is 3.0 and a 3.1 device (0x30001) also passes.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return (info.reqGlEsVersion >= 0x30000);
    }

    @Override
    public boolean isAppLoaded()
    {
        // True only when System.loadLibrary succeeded in rlxApplication.LoadModule.
        return rlxApplication.isLoaded();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set first, because static helpers such as AnalyticsAPI and AskForReview reach the
        // activity through mSingleton.
        mSingleton = this;

        Logger.setLogLevel(Logger.LEVEL_ERROR);

        // A load failure is recorded rather than thrown, and is checked after super.onCreate.
        rlxApplication.LoadModule();

        Logger.v(TAG, "onCreate");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The splash stays up until startApp replaces it with the game surface or an error.
            setContentView(R.layout.splashscreen);
        }

        mLicenseCheck = new LicenseCheck();
        mGameAPI = new GooglePlayGamesImpl(this, false,5);
        mSensorAPI = new SensorEventAPI(this);
        mBackupAPI = new BackupDataGoogleImpl(this);
        mInAppAPI = new BillingV2ImplGoogle(this);
        mFacebookAPI = new FacebookImpl(this, savedInstanceState);
        // One invite adapter under both names; it reports each result once.
        mInviteAPI = InviteAPI.addAdapter(this, new InviteAPIImpl());
        mAppInviteAPI = mInviteAPI;
        NotificationAPI.setAPI(new NotificationAPIImpl());
        mAnalyticsAPI = new AnalyticsAPIImpl();

        // Exactly one controller adapter is registered: HoneyComb where supported, Gametel
        // otherwise.
        if (HoneyCombInputController.isSupported())
        {
            registerGameControllerAPI( new HoneyCombInputController());
        }
        else
        {
            registerGameControllerAPI( new GametelInputController());
        }

        // All services are registered before super.onCreate, so they also receive this
        // activity's own lifecycle events.
        getApplication().registerActivityLifecycleCallbacks(mBackupAPI);
        getApplication().registerActivityLifecycleCallbacks(mGameAPI);
        getApplication().registerActivityLifecycleCallbacks(mInAppAPI);
        getApplication().registerActivityLifecycleCallbacks(mSensorAPI);
        getApplication().registerActivityLifecycleCallbacks(mFacebookAPI);

        super.onCreate(savedInstanceState);
        // Without the native library startApp has shown the not-compatible error; nothing below
        // may call native code.
        if (!isAppLoaded())
        {
            return;
        }
        // The SKU handed to native code is chosen by the build flavor.
        rlxApplication.setSKU(BuildConfig.FLAVOR == "lite" ? 43 : 0);

        Intent intent = getIntent();

        // A launch intent carrying a data URI sets push impact 1 and passes the URI and the "GCM"
        // extra, null when absent, to native launch handling; any other launch sets 0.
        if (intent.getData() != null)
        {
            AnalyticsAPI.nativeSetPushImpact(1);
            native_applicationDidFinishLaunching(intent.getData().toString(), intent.getStringExtra("GCM"));
        }
        else
        {
            AnalyticsAPI.nativeSetPushImpact(0);
        }
    }

    /**
     * Call this method one time per frame, perform all per-frame related operations here.
     */
    @Override
    public void onDrawFrame(int frames_count)
    {
        // Sensors are updated before the base frame work so this frame uses fresh readings.
        mSensorAPI.onUpdate();
        super.onDrawFrame(frames_count);
    }

    @Override
    public String getRemoteConfigKey(String key)
    {
        // No remote config here; AnalyticsAPI.nativeGetRemoteConfig turns this null into an empty
        // string.
        return null;
    }

    @Override
    public int onRequestPermission(String permission)
    {
        Logger.v(TAG, "onRequestPermission: " + permission);
        // The grant arrives asynchronously, so the 0 returned here says nothing about whether the
        // permission was given.
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST);

        return 0;
    }

    @Override
    public int transformPlayerIndex(int index)
    {
        // Every player index maps to 0.
        return 0;
    }

    @Override
    public void startApp()
    {
        // isLoaded is tested first so native_isCompatible is never called without the library.
        if (!isAppLoaded() || native_isCompatible() == 0)
        {
            setContentView(R.layout.splashscreen);
            showSystemError(R.string.text_device_not_compatible, R.string.text_quit);
            return;
        }

        if (!detectOpenGLES30())
        {
            setContentView(R.layout.splashscreen);
            showSystemError(R.string.text_device_not_compatible_es3, R.string.text_quit);
            return;
        }


        mSurfaceView = new GameSurfaceView(getApplication());

        // Native state is set up in order: game API, the advertising ID as UUID, then the package
        // and external file paths.
        native_onInitGameAPI(2);
        native_onInitUUID(AnalyticsAPI.AdvertisingID);
        native_onInitFS(getAppPackagePath(), getSafeExternalFilePath(null, true), 2);

        mLicenseCheck.onCreate(this, AnalyticsAPI.AdvertisingID, getString(R.string.gp_key));
        // Both license check and billing use the gp_key string; billing also gets the features
        // parsed from AppFeatures.json.
        mInAppAPI.onCreate(this, PurchaseAPI.parseJson(this, "AppFeatures.json"), getString(R.string.gp_key));
        initNativeShare(true);

        // The surface is shown and resumed before backup data is read.
        setContentView(mSurfaceView);
        mSurfaceView.onResume();
        mBackupAPI.read();
    }
}
