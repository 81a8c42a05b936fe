/*
 * Hosts a native game engine inside an Android activity. Lifecycle callbacks, key, touch and
 * controller input and per-frame ticks are forwarded to JNI methods, and static methods such as
 * nativeVibrate or nativeShareContent reach the live instance through mSingleton. onCreate hashes
 * the signing certificate and calls native_onCreate, then onActivityCreated configures the window
 * and calls the subclass hook onAppCreated before registered controllers are initialized. Native
 * calls are gated on isAppLoaded, isAppRunning (mValid) and mCanALC, which turns true only after
 * the first rendered frame, while mPaused keeps renderer pause and resume from running twice.
 * Shared preferences, manifest meta-data, permissions, FileProvider sharing, cloud backup and
 * progress or error dialogs are wrapped in small helpers.
 */
package com.dorrovo.v3x;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.dralero.http.URLRequest;
import com.dorrovo.v3x.game.GameAPI;
import com.dorrovo.v3x.iab.IabListener;
import com.dorrovo.v3x.iab.PurchaseAPI;
import com.dorrovo.v3x.input.GameControllerAPI;
import com.dorrovo.v3x.input.GameControllerListener;
import com.dorrovo.v3x.messaging.NotificationAPI;

import net.jalvovia.HttpRequest;
import net.jalvovia.HttpResponseMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Subclasses supply isAppLoaded, startApp, onAppCreated, getStoreId and onRequestPermission. The
 * activity itself serves as the billing, game controller and touch listener, so those callbacks
 * are forwarded to native code from here.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class AppActivity extends FragmentActivity implements IabListener, GameControllerListener, View.OnTouchListener {

    private static final String LOG_TAG = "AppActivity";

    /**
     * Subfolder created under getFilesDir by initNativeShare, and under the external files dir as
     * well when external sharing is on; copyFileToShareFolder places files here before building
     * FileProvider URIs for them.
     */
    public static final String SHARE_FOLDER_NAME = "share";

    /**
     * Request codes for activity results; RC_OPEN_SETTINGS is passed by nativeOpenURL, and its
     * result reaches onActivityResult, which hands it to every non-null API object.
     */
    public static class ResultCodes {
        public static final int RC_PERMISSION_REQUEST = 9007;
        public static final int RC_PERMISSION_OTHER = 9008;
        public static final int RC_OPEN_SETTINGS = 9010;
    }

    /**
     * Assigned at the start of onCreate; every static entry point and getContext dereference it,
     * so none of them may run before the activity is created.
     */
    public static AppActivity mSingleton;

    public static int mSurfaceCreationCount = 0;

    /**
     * Stays -1 until OnSurfaceRotated stores a rotation.
     */
    public int mSurfaceRotation = -1;

    public String mAppName;
    public String mAppVersion;
    /**
     * False until the first onRendererDraw; until then renderer pause and resume, onStart and
     * onStop skip their native calls.
     */
    public boolean mCanALC = false;
    /**
     * Base64 SHA-1 of the last certificate returned by the package lookup in onCreate, passed to
     * native_onCreate.
     */
    public String mApplicationSignature;

    public GLESSurfaceView mSurfaceView;
    /**
     * Backs isAppRunning and is changed only through setAppRunning.
     */
    public boolean mValid;

    /**
     * Path of the installed package file (applicationInfo.sourceDir), returned by
     * getAppPackagePath.
     */
    public String mArchiveFilename;
    public String mExternalFilePath;

    /**
     * Starts true so the first onRendererResume gets past its guard; onRendererPause and
     * onRendererResume flip it so each native call is made once per transition.
     */
    public boolean mPaused = true;
    public boolean mIsStarted = false;

    /**
     * Read each time a visibility listener is installed or flags are applied, so changing it later
     * affects the following calls only.
     */
    public boolean useImmersiveMode = true;
    private ProgressDialog m_toastDialog;
    /**
     * Kind of progress dialog now requested: 0 for none, 2 for the installing text, any other
     * positive value for the please-wait text.
     */
    private int m_notification;
    private int m_notificationParameter;

    /**
     * Last value polled from native_shouldAutoRotate; starts false, so orientation is left alone
     * until native first returns non-zero.
     */
    private boolean mShouldAutoRotate;
    /**
     * View the hide and show flags act on; starts as the window decor view and is replaced by each
     * hideButtons or showButtons call.
     */
    private View mDecorView;

    public InviteAPI mAppInviteAPI;
    public SocialAPI mFacebookAPI;
    public GameAPI mGameAPI;
    public CloudBackupAPI mBackupAPI;
    public PurchaseAPI mInAppAPI;
    public NotificationAPI mNotificationsAPI;
    public AnalyticsAPI mAnalyticsAPI;
    public URLRequest mHttpPool;

    public String mLanguageCode;
    public String mCountryCode;
    /**
     * Returned by nativeLoadContent when no backup API is set.
     */
    public byte[] mSaveContent;

    public boolean mIsExternalShareDir = false;

    /**
     * Dispatch follows registration order; each key, motion and frame event goes to every entry.
     */
    private ArrayList<GameControllerAPI> mGameControllersAPI = new ArrayList<GameControllerAPI>();

    /**
     * Receives the package name, versionName and the base64 signature hash built in onCreate.
     */
    public static native void native_onCreate(String package_name, String version, String signature_key);

    public abstract void onAppCreated();

    /**
     * Returns an empty string for every entry here; subclasses can map entries to remote config
     * keys.
     */
    public String getRemoteConfigKey(String entry) {
        return "";
    }

    public static native void native_onSupportStereo(int supported);

    public static native int native_onInitGameAPI(int store_type);

    public abstract int getStoreId();

    public static native void native_onInitFS(String resource_path, String base_path, int api_level);

    public static native void native_onInitModel(String phone_make);

    public static native void native_onInitOS(String platform, int api_level);

    public static native void native_onInitUserName(String username);

    public static native void native_onInitUUID(String uuid);

    public static native void native_onInitLanguage(String language, String country);

    public static native void native_onInitBillingAPI(int store_id);

    public static native int native_isCompatible();

    public static native void native_onDestroy();

    public static native void native_applicationDidFinishLaunching(String main_file, String main_path);

    public static native void native_onDisplayGeometryChanged(int width, int height, int density, int size);

    public static native void native_onSurfaceCreated(int count);

    /**
     * Action is a masked MotionEvent action, the pointer id stays stable for one finger across
     * events, and ts is the event's uptime in milliseconds.
     */
    public static native void native_onTouchEvent(int pointer_id, float x, float y, int action, long ts);

    /**
     * A return of 0 makes onRendererDraw finish the activity.
     */
    public static native int native_onDrawFrame();

    public static native void native_onPause();

    public static native void native_onResume(Context context, Activity activity);

    public static native void native_onStart();

    public static native void native_onStop();

    /**
     * Gets the Android key code (or KEYCODE_UNKNOWN when a quit was refused) and the KeyEvent
     * action; the return value is ignored by the callers here.
     */
    public static native int native_onKeyEvent(int key_id, int key_action);

    public static native int native_onTrimMemory(int level);

    /**
     * Non-zero means native code declines the quit, and onKeyDown then masks HOME or BACK as
     * KEYCODE_UNKNOWN.
     */
    public static native int native_onQuitRequested();

    public static native int native_onLicenseExpired(); //license checker

    public static native int native_onEnterFullscreen();

    public static native int native_onLowStorageSpace(); //storage

    public static native int native_onJoystickSetup();

    public static native void native_onIabQueueCallback(int task_id, int task_status, String task_userData);

    public static native void native_onJoystickBatteryStatus(int percentage);

    public static native void native_onJoystickAxisMoved(int controller_index, int axis_index, int axis_value);

    public static native void native_onJoystickButton(int controller_index, int button_index);

    public static native void native_onJoystickConnected(int controller_index, int num_axis, int num_buttons, int num_pov, int num_sliders);

    public static native void native_onAccelerometerValues(int sensor_id, float x, float y, float z);

    public static native void native_onGyroscopeValues(int sensor_id, float x, float y, float z, float ts);

    public static native void native_onAttitudeValues(int sensor_id, float yaw, float pitch, float roll);

    /**
     * Non-zero selects sensor orientation, zero locks portrait; polled every 60 frames.
     */
    public static native int native_shouldAutoRotate();

    public static native int native_hasAppNotifications();

    /**
     * result is 1 for granted and 0 for denied.
     */
    public static native void native_onPermissionGranted(String permission, int result);

    public abstract void startApp();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.v(LOG_TAG, "onCreate");
        // Assigned before super.onCreate so anything reached from there or from the lookups below
        // already finds this instance through getContext.
        mSingleton = this;
        mDecorView = getWindow().getDecorView();
        super.onCreate(savedInstanceState);
        try {
            // Each signing certificate is hashed in the loop, so with several certificates the
            // stored value is the hash of the last one.
            PackageInfo pkg_info = mSingleton.getPackageManager().getPackageInfo(mSingleton.getPackageName(), PackageManager.GET_SIGNATURES);
            mAppName = pkg_info.packageName;
            mAppVersion = pkg_info.versionName;
            for (Signature sig : pkg_info.signatures) {
                // The "SHA" name resolves to SHA-1 in the standard Java providers.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());

                // Base64.DEFAULT ends the output with a newline, which trim removes; a 20-byte
                // SHA-1 digest becomes 28 characters.
                mApplicationSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
                Logger.v(LOG_TAG, "| SHA-1 (base64): " + mApplicationSignature);

                //Signature Debug
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                sha1.update(sig.toByteArray());
                Logger.v(LOG_TAG, "| SHA-1 Signature: " + toHexString(sha1.digest()));

                //Signature Debug
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(sig.toByteArray());
                Logger.v(LOG_TAG, "| MD5 Signature: " + toHexString(md5.digest()));

                // The hex SHA-1, MD5 and SHA-256 forms are only logged; only the base64 SHA-1 is
                // kept.
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                sha256.update(sig.toByteArray());
                Logger.v(LOG_TAG, "| SHA-256 Signature: " + toHexString(sha256.digest()));
            }

            // Reached only when the package lookup and every digest succeeded; either exception
            // skips native_onCreate entirely, and so does a library that failed to load.
            if (isAppLoaded()) {
                native_onCreate(mAppName, mAppVersion, mApplicationSignature);
            }

        } catch (PackageManager.NameNotFoundException e) { // NameNotFound
            Logger.e(LOG_TAG, e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Logger.e(LOG_TAG, e.getMessage());  // NoSuchAlgorithm
        }

        // Second lookup without flags; if it fails, onActivityCreated still runs and the method
        // returns, skipping the paths, the UI listener, the volume stream and controller setup.
        PackageInfo pi = null;
        try {
            pi = mSingleton.getBaseContext().getPackageManager().getPackageInfo(mSingleton.getBaseContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            onActivityCreated();
        }
        if (pi == null) {
            return;
        }
        mArchiveFilename = pi.applicationInfo.sourceDir;
        mExternalFilePath = getFilesDir().getAbsolutePath();
        setupUiVisibilityListener(mDecorView);
        // Hardware volume keys then adjust the music stream even when no sound is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // onAppCreated runs inside this call, so controllers registered there are initialized by
        // the loop below; any registered after onCreate are never given init or lifecycle
        // registration.
        onActivityCreated();

        for (GameControllerAPI controller : mGameControllersAPI) {
            // Registration is on the Application, so the controller receives lifecycle callbacks
            // for every activity of the process, not only this one.
            controller.init(this, this);
            getApplication().registerActivityLifecycleCallbacks(controller);
        }
    }

    /**
     * The game API gets a null saved state; the window gets fullscreen and keep-screen-on flags
     * and low-profile bars before onAppCreated runs, so the subclass hook sees a configured
     * window.
     */
    public void onActivityCreated() {
        Logger.v(LOG_TAG, "onActivityCreated");
        if (mGameAPI != null) {
            mGameAPI.onActivityCreated(this, null);
        }
        Window window = getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        onAppCreated();
    }

    /**
     * Any system UI visibility change, such as the user swiping the bars in, schedules a re-hide:
     * after 2000 ms with full immersive flags on KitKat and later when useImmersiveMode is on,
     * after 3000 ms with low profile on Honeycomb and later otherwise. Older versions install no
     * listener.
     */
    private void setupUiVisibilityListener(View windowContainer) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && useImmersiveMode) {
            windowContainer.setOnSystemUiVisibilityChangeListener(visibility -> {
                // The Handler binds to the thread delivering the callback, and mDecorView is read
                // when the delay ends, not when it is scheduled.
                new Handler().postDelayed(() -> setUiVisibility(false, mDecorView), 2000);
            });
        } else if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            windowContainer.setOnSystemUiVisibilityChangeListener(visibility -> {
                new Handler().postDelayed(() -> mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE), 3000);
            });
        }
    }

    /**
     * Does nothing for a null view or when asked to show the bars. When hiding, the view's flags
     * are replaced: zero first, then exactly the hide set, with the immersive set on KitKat and
     * later when useImmersiveMode is on and low profile alone on earlier versions or with
     * immersive off.
     */
    private void setUiVisibility(boolean showSystemUi, View view) {
        if (view == null) {
            return;
        }
        if (showSystemUi) {
            return;
        } else {
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion >= Build.VERSION_CODES.KITKAT && useImmersiveMode) {
                int hide = 0;
                hide |=
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                view.setSystemUiVisibility(0);
                view.setSystemUiVisibility(hide);
            } else if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                int hide = 0;
                hide |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                view.setSystemUiVisibility(0);
                view.setSystemUiVisibility(hide);
            }
        }
    }

    /**
     * No duplicate check: an API added twice receives every event twice. It must be added before
     * the controller loop at the end of onCreate to be initialized.
     */
    public void registerGameControllerAPI(GameControllerAPI api) {
        mGameControllersAPI.add(api);
    }

    /**
     * Creates the HTTP pool that queryCountryCode uses, reads the language from resources and
     * settles the country code before native code gets both.
     */
    public void onBeforeAppStarted() {
        mHttpPool = new URLRequest();
        mLanguageCode = getLanguageCode();
        Logger.v(LOG_TAG, "Language " + mLanguageCode);

        String country = getEnvVar("CountryCode");
        // A stored country of 2 or 3 characters is trusted with no network query, e.g. "FR". An
        // empty value (getEnvVar's default) or one of 4 or more characters falls back to the
        // locale and asks the server.
        if (country != null && country.length() >= 2 && country.length() < 4) {
            native_onInitLanguage(mLanguageCode, country);
            mCountryCode = country;
        } else {
            mCountryCode = Locale.getDefault().getCountry();
            native_onInitLanguage(mLanguageCode, mCountryCode);
            // Native code has already received the locale country, so it may get
            // native_onInitLanguage a second time when the answer arrives.
            queryCountryCode();
        }
    }

    private void queryCountryCode() {
        try {
            // The system property v3x.config.url points the query at another host (runs, tests).
            new HttpRequest(mHttpPool, new URL(System.getProperty("v3x.config.url", "https://config.example"))) {
                @Override
                public void onResponse(HttpResponseMessage response) {
                    // The body is decoded with the platform default charset and passed and stored
                    // untrimmed; e.g. "DE" is stored and skips the query next launch, while a body
                    // of four or more characters is stored but rejected on the next launch. A
                    // failure sends "US" without storing it, so the next launch queries again.
                    if (response.isSuccess() && response.getData().length > 0) {
                        String country = new String(response.getData());
                        if (country.length() == 0) {
                            country = Locale.getDefault().getCountry();
                        }
                        native_onInitLanguage(AppActivity.this.mLanguageCode, country);
                        AppActivity.this.setEnvVar("CountryCode", country);
                    } else {
                        native_onInitLanguage(AppActivity.this.mLanguageCode, "US");
                    }
                }
            }.sendGet("/gamecfg?method=country");
        } catch (Throwable ee) {
            // Any failure, a malformed URL included, is only printed; native code keeps the locale
            // country sent earlier.
            ee.printStackTrace();
        }
    }

    @Override
    public void showToast(String message) {
        // The lambda below shows the method argument; the field only records the last message.
        mToastMessage = message;
        // Posted to the UI thread so callers on any thread can use it; the toast sits at the top
        // of the screen, 40 px down.
        mSingleton.runOnUiThread(() -> {
            Toast toast = Toast.makeText(AppActivity.this, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 40);
            toast.show();
        });

    }

    private String mToastMessage;

    /**
     * Inserts one slash when the suffix lacks it: ("a", "b") and ("a", "/b") both give "a/b", a
     * null suffix returns src unchanged, and ("a/", "b") gives "a//b" since src is not checked.
     */
    public String stringByAppendingPathComponent(String src, String suffix) {
        if (suffix == null) {
            return src;
        }

        if (suffix.startsWith("/")) {
            return src + suffix;
        } else {
            return src + "/" + suffix;
        }
    }

    /**
     * Manifest integer meta-data: 0 when the key is absent, -1 when the lookup fails.
     */
    public int getObbVersion() {
        return getMetaValue("v3x::obb");
    }

    /**
     * Only records the pending request; no system dialog is started here. onPermissionsGranted or
     * onPermissionsDenied clear both fields.
     */
    public void startPermissionsGrant(String permission) {
        mAskedPermissions = permission;
        mAskingForPermissions = true;
    }

    /**
     * mPaused flips before the readiness checks, so a resume arriving before the first frame marks
     * the renderer resumed without telling native code, and the next pause then passes its own
     * guard.
     */
    public void onRendererResume() {
        if (!this.mPaused)
            return;
        this.mPaused = false;
        if (!this.mCanALC) {
            Logger.e(LOG_TAG, "Resume failed: native app is not ready");
            return;
        }
        Logger.v(LOG_TAG, "onRendererResume");
        if (isAppRunning()) {
            if (isAppLoaded()) {
                native_onResume(this.getApplicationContext(), this);
            } else {
                Logger.e(LOG_TAG, "App is not valid");
            }
        } else {
            Logger.e(LOG_TAG, "App is not running");
        }
    }

    /**
     * Mirror of onRendererResume: a repeated pause returns early, and the native pause needs
     * mCanALC, a running app and a loaded library.
     */
    public void onRendererPause() {
        if (this.mPaused) {
            Logger.w(LOG_TAG, "Already paused.");
            return;
        }
        this.mPaused = true;
        if (!this.mCanALC) {
            Logger.e(LOG_TAG, "Resume failed: native app is not ready");
            return;
        }
        Logger.v(LOG_TAG, "onRendererPause");
        if (isAppRunning()) {
            if (isAppLoaded()) {
                native_onPause();
            } else {
                Logger.e(LOG_TAG, "App is not valid");
            }
        } else {
            Logger.e(LOG_TAG, "App is not running");
        }
    }

    /**
     * Tells native code that licence checking failed, only when the library is loaded.
     */
    public void onLicenseCheckFailed() {
        if (isAppLoaded()) {
            native_onLicenseExpired();
        }
    }

    /**
     * Runs every frame; a 0 from native calls finish, but mCanALC is still set, so it becomes true
     * after the first native frame either way.
     */
    public void onRendererDraw() {
        int alive = native_onDrawFrame();
        if (alive == 0) {
            finish();
        }
        if (!mCanALC) {
            mCanALC = true;
        }
    }

    /**
     * The surface pauses first, any progress dialog is closed, then native code pauses, and super
     * runs last.
     */
    @Override
    public void onPause() {
        Logger.v(LOG_TAG, "onPause");
        if (GLESSurfaceView.mSingleton != null) {
            GLESSurfaceView.mSingleton.onPause();
        }
        showProgressHUD(0);
        onRendererPause();
        super.onPause();
    }

    /**
     * Reverse order of onPause: super first, then the surface, then native resume, which
     * onRendererResume skips unless a pause came before.
     */
    @Override
    public void onResume() {
        Logger.v(LOG_TAG, "onResume");
        super.onResume();
        if (GLESSurfaceView.mSingleton != null) {
            GLESSurfaceView.mSingleton.onResume();
        }
        onRendererResume();
    }

    /**
     * Controllers update and a frame is drawn on every call; the block below runs when
     * frames_count is a multiple of 60, e.g. 0, 60, 120.
     */
    public void onDrawFrame(int frames_count) {
        for (GameControllerAPI controller : mGameControllersAPI) {
            controller.onUpdate();
        }

        onRendererDraw();

        if ((frames_count % 60) == 0) {
            // Orientation is requested only when the polled answer differs from the last one, so
            // repeated equal answers cost no orientation request.
            boolean canRotate = AppActivity.native_shouldAutoRotate() != 0;
            if (canRotate != mShouldAutoRotate) {
                mShouldAutoRotate = canRotate;
                if (mShouldAutoRotate) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            // mSurfaceView must be set by the first polled frame; showProgressHUD acts only when
            // the surface view's notification value changes.
            showProgressHUD(mSurfaceView.getAppNotification());
            if (native_onEnterFullscreen() != 0) {
                hideButtons();
            }
            // The same joystick mode is pushed to every controller at each poll, changed or not.
            int joystickMode = native_onJoystickSetup();
            for (GameControllerAPI controller : mGameControllersAPI) {
                controller.setup(joystickMode);
            }
            if (mGameAPI != null) {
                mGameAPI.update();
            }
        }
    }

    /**
     * Native teardown runs only when the app is marked running; System.exit(0) then ends the whole
     * process after finish, so static state such as mSingleton starts fresh on the next launch.
     */
    @Override
    public void onDestroy() {
        Logger.v(LOG_TAG, "onDestroy");
        super.onDestroy();
        if (this.isAppRunning()) {
            native_onDestroy();
        }

        showProgressHUD(0);

        super.finish();
        System.exit(0);
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.v(LOG_TAG, "onTrimMemory " + level);
        super.onTrimMemory(level);
    }

    /**
     * Returns false here, so BACK never opens askQuitApp unless a subclass overrides this.
     */
    public boolean isAppShouldAskExit() {
        return false;
    }

    /**
     * Controllers see every key while the library is loaded, and their results are ignored.
     * Without a running app the key goes to super unchanged; otherwise HOME and BACK may be masked
     * by native_onQuitRequested, and other keys go to native code as they are.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.v(LOG_TAG, "onKeyDown");
        if (this.isAppLoaded() && mGameControllersAPI.size() > 0) {
            for (GameControllerAPI controller : mGameControllersAPI) {
                controller.onKeyDown(keyCode, event);
            }
        } else {
            Logger.w(LOG_TAG, "App is not loaded, ignoring");
        }

        if (!isAppRunning()) {
            return super.onKeyDown(keyCode, event);
        }

        int keyCodeToSend = keyCode;

        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                keyCodeToSend = keyCode;
                if (this.isAppLoaded()) {
                    // A non-zero native_onQuitRequested turns the key into KEYCODE_UNKNOWN for
                    // both native code and super. The default handling that would otherwise close
                    // the activity then does not act on it.
                    keyCodeToSend = native_onQuitRequested() != 0 ? KeyEvent.KEYCODE_UNKNOWN : keyCode;
                    native_onKeyEvent(keyCodeToSend, event.getAction());
                }
                return super.onKeyDown(keyCodeToSend, event);
            // Alt+BACK returns false without reaching native code or super.
            case KeyEvent.KEYCODE_BACK:
                keyCodeToSend = keyCode;
                if (!event.isAltPressed()) {
                    if (this.isAppLoaded()) {
                        keyCodeToSend = native_onQuitRequested() != 0 ? KeyEvent.KEYCODE_UNKNOWN : keyCode;
                        // When native code allows the quit and asking is on, the dialog consumes
                        // the key and native code never sees it.
                        if (keyCodeToSend != KeyEvent.KEYCODE_UNKNOWN && !event.isAltPressed() && isAppShouldAskExit()) {
                            return askQuitApp();
                        }
                        native_onKeyEvent(keyCodeToSend, event.getAction());
                    }
                    return super.onKeyDown(keyCodeToSend, event);
                }
                return false;
            // Other keys go to native code only when loaded, and always to super.
            default:
                if (this.isAppLoaded()) {
                    native_onKeyEvent(keyCodeToSend, event.getAction());
                }
                return super.onKeyDown(keyCodeToSend, event);
        }
    }

    /**
     * Any controller returning true consumes the key before native code or super see it. Otherwise
     * the key goes to native code only when running and loaded, and to super in either case.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.v(LOG_TAG, "onKeyUp");
        boolean result = false;

        if (isAppLoaded() && mGameControllersAPI.size() > 0) {
            for (GameControllerAPI controller : mGameControllersAPI) {
                result |= controller.onKeyUp(keyCode, event);
            }
        } else {
            Logger.w(LOG_TAG, "App is not loaded, ignoring");
        }

        if (result) {
            return true;
        }

        if (isAppRunning()) {
            if (isAppLoaded()) {
                native_onKeyEvent(keyCode, event.getAction());
            }
            return super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    // -- Permission result
    public void onPermissionsGranted(String perm) {
        // Clears the pending request first, so a result that comes while the library is not loaded
        // is dropped but still ends the request.
        mAskingForPermissions = false;
        mAskedPermissions = null;
        if (isAppLoaded()) {
            native_onPermissionGranted(perm, 1);
        }
    }

    /**
     * Same as onPermissionsGranted but reports 0 to native code.
     */
    public void onPermissionsDenied(String perm) {
        mAskingForPermissions = false;
        mAskedPermissions = null;
        if (isAppLoaded()) {
            native_onPermissionGranted(perm, 0);
        }
    }

    /**
     * Set by startPermissionsGrant and cleared when a result arrives.
     */
    public boolean mAskingForPermissions;
    public String mAskedPermissions;

    /**
     * Base folder resolved by the first successful getSafeExternalFilePath call; later calls reuse
     * it.
     */
    private String mCachedFilesDirPath;

    /**
     * Returns base + "/" + childPath, e.g. "/x/files" and "share" give "/x/files/share". Once a
     * base is cached, later calls skip the storage checks and never show an error.
     */
    public String getSafeExternalFilePath(String childPath, boolean showError) {
        String basePath;

        if (mCachedFilesDirPath != null) {
            basePath = mCachedFilesDirPath;
            return stringByAppendingPathComponent(basePath, childPath);
        }
        File externalFilesDir = null;

        // With storage mounted the app's external files dir is used; a null result may show the
        // error dialog and then returns null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            externalFilesDir = getExternalFilesDir(null);
            if (externalFilesDir == null && showError) {
                showSystemError(R.string.text_permission_ask_read_storage, R.string.text_quit);
            }
        } else {
            // Storage not mounted: the error dialog may show (its button finishes the activity),
            // yet the internal files dir is used and cached.
            if (showError) {
                showSystemError(R.string.text_permission_ask_read_storage, R.string.text_quit);
            }
            externalFilesDir = getFilesDir();
        }
        // Nothing is cached on this path, so the next call tries the storage again.
        if (externalFilesDir == null) {
            return null;
        }
        basePath = externalFilesDir.getAbsolutePath();
        mCachedFilesDirPath = basePath;

        return stringByAppendingPathComponent(basePath, childPath);
    }

    /**
     * Reads from the private "App" preferences; a missing key yields "" rather than null.
     */
    public String getEnvVar(String var) {
        return getSharedPreferences("App", MODE_PRIVATE).getString(var, "");
    }

    public void setEnvVar(String var, String value) {
        SharedPreferences sPrefs = getSharedPreferences("App", MODE_PRIVATE);
        SharedPreferences.Editor edit = sPrefs.edit();
        edit.putString(var, value);
        // apply writes to disk in the background; an immediate getEnvVar already sees the new
        // value in memory.
        edit.apply();
    }

    /**
     * Taken from the string resource, so the value follows the resource locale chosen by the
     * system.
     */
    public String getLanguageCode() {
        return getResources().getText(R.string.language).toString();
    }

    /**
     * Returns null before onCreate has run.
     */
    public static Context getContext() {
        return mSingleton;
    }

    public boolean usingAABFolder() {
        return getAppPackageSource() == APK_ASSET_LOCATION_AAB;
    }

    public boolean usingAssetFolder() {
        return getAppPackageSource() == APK_ASSET_LOCATION_ASSET;
    }

    /**
     * Reads the integer meta-data "v3x::assets" and compares it with the APK_ASSET_LOCATION
     * constants; 0 (key absent) and -1 (lookup failed) match none of them.
     */
    public int getAppPackageSource() {
        int src = getMetaValue("v3x::assets");
        Logger.v(LOG_TAG, "getAppPackageSource() = " + src);
        return src;
    }

    public static final int APK_ASSET_LOCATION_ASSET = 1;
    public static final int APK_ASSET_LOCATION_OBB = 2;
    public static final int APK_ASSET_LOCATION_AAB = 3;

    public String getAppPackagePath() {
        return mArchiveFilename;
    }

    /**
     * A missing metaData bundle raises the caught NullPointerException, so both failures return
     * -1; a missing key returns the Bundle default 0.
     */
    public Integer getMetaValue(String key) {
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo =
                    pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            return bundle.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(LOG_TAG, "Failed to load meta-data " + key + ", NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Logger.e(LOG_TAG, "Failed to load meta-data " + key + ", NullPointer: " + e.getMessage());
        }
        return -1;
    }

    public String getMetaString(String key) {
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo =
                    pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            // A missing key returns null here, while a failed lookup returns "".
            return bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(LOG_TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Logger.e(LOG_TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return "";
    }

    /**
     * Acts only when the kind changes: 0 to 1 opens a spinner, 1 to 2 closes it and opens one with
     * the installing text, 2 to 0 closes it, and repeating the current value does nothing.
     */
    public void showProgressHUD(int which) {

        if (which != m_notification) {
            if (which > 0) {
                if (m_notification > 0) {
                    stopToastNotification();
                }
                startToastNotification(which);
            } else {
                stopToastNotification();
            }
            m_notification = which;
        }
    }

    private void startToastNotification(int which) {

        // Stored in a field the posted task reads when it runs on the main thread, so this can be
        // called from the render thread.
        m_notificationParameter = which;

        Handler progressDialogHandler = new Handler(mSingleton.getMainLooper());
        progressDialogHandler.post(() -> {
            // Devices at or above Ice Cream Sandwich get the device default dark theme, older ones
            // the Holo dark theme.
            m_toastDialog = new ProgressDialog(mSingleton, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ? ProgressDialog.THEME_DEVICE_DEFAULT_DARK : ProgressDialog.THEME_HOLO_DARK);
            m_toastDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            m_toastDialog.setMessage(m_notificationParameter == 2 ? mSingleton.getResources().getText(R.string.text_installing) : mSingleton.getResources().getText(R.string.text_please_wait));
            m_toastDialog.show();
        });
    }

    private void stopToastNotification() {

        // Posted to the main looper like startToastNotification, so dismissals run in the same
        // order as the opens they follow.
        Handler progressDialogHandler = new Handler(mSingleton.getMainLooper());
        progressDialogHandler.post(() -> {
            m_toastDialog.dismiss();
            // To restore system UI visibility
            setUiVisibility(false, GLESSurfaceView.mSingleton);
        });
    }

    /**
     * Returns true so onKeyDown reports BACK as handled; "Yes" finishes the activity and "No" only
     * closes the dialog.
     */
    public boolean askQuitApp() {
        int themeResId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_HOLO_DARK);
        new AlertDialog.Builder(mSingleton, themeResId).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.text_quit).setMessage(R.string.text_really_quit).setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finish the activity
                mSingleton.finish();
            }
        }).setNegativeButton(R.string.text_no, null).show();

        return true;
    }

    public void askForReview(int reviewQuestion) {
        AskForReview.showAskForeReview(mSingleton, reviewQuestion);
    }

    public abstract boolean isAppLoaded();

    public static void nativeAskForReview(int reviewQuestion) {
        // Posted to the UI thread because the review prompt builds UI.
        mSingleton.runOnUiThread(() -> mSingleton.askForReview(reviewQuestion));
    }

    /**
     * Only the value 1 counts as true for allow_overwrite and allow_copy; returns 0 without a
     * backup API.
     */
    public static int nativeShowSavedContent(String title, int allow_overwrite, int allow_copy, int accountSelectionPromt) {
        if (mSingleton.mBackupAPI != null) {
            return mSingleton.mBackupAPI.showUI(title, allow_overwrite == 1, allow_copy == 1, accountSelectionPromt);
        }
        return 0;
    }

    /**
     * Reads and clears the flag, so one cloud update is reported once: true gives 1 and resets it,
     * and the next call gives 0.
     */
    public static int nativeDidContentUpdated() {
        if (mSingleton.mBackupAPI != null) {
            boolean didUpdated = mSingleton.mBackupAPI.mDidReceivedFromCloud;
            if (didUpdated) {
                Logger.v(LOG_TAG, "DidReceivedFromCloud");
            }
            mSingleton.mBackupAPI.mDidReceivedFromCloud = false;
            return didUpdated ? 1 : 0;
        }
        return 0;
    }

    /**
     * Title and played time are kept on the backup API for its next write; without one they are
     * discarded.
     */
    public static void nativeSetContentMetaData(String title, int playedTimeSec) {
        if (mSingleton.mBackupAPI != null) {
            mSingleton.mBackupAPI.mTitle = title;
            mSingleton.mBackupAPI.mPlayedTimeSecs = playedTimeSec;
        }
    }

    /**
     * With no backup API the content is not kept anywhere; write errors are only printed.
     */
    public static void nativeSaveContent(byte[] content) {
        Logger.v(LOG_TAG, "nativeSaveContent " + content.length);
        if (mSingleton.mBackupAPI != null) {
            try {
                mSingleton.mBackupAPI.write(content);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            Logger.w(LOG_TAG, "No backup API. Nothing will be saved");
        }
    }

    /**
     * Falls back to mSaveContent when no backup API is set.
     */
    public static byte[] nativeLoadContent() {
        Logger.v(LOG_TAG, "nativeLoadContent");
        if (mSingleton.mBackupAPI != null) {
            return mSingleton.mBackupAPI.read();
        } else {
            Logger.w(LOG_TAG, "No backup API. Nothing will be saved");
            return mSingleton.mSaveContent;
        }
    }

    public static void nativeShowMoreApps() {
        // AskForReview builds UI, so the call is posted to the UI thread.
        mSingleton.runOnUiThread(() -> AskForReview.showMoreApps(mSingleton));
    }

    public static void nativeShowUI() {
        // Passes the current mDecorView back in, so the target view stays the same.
        mSingleton.showButtons(mSingleton.mDecorView);
    }

    public static void nativeHideUI() {
        mSingleton.hideButtons(mSingleton.mDecorView);
    }

    /**
     * True from Android 5.1 (API 22), the level at which SetUserPermission asks for permissions at
     * all.
     */
    public static boolean isUsingPolicy() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    private static DevicePolicyManager getPolicyManager() {
        return (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Always returns 0; the base setLocationUpdate below does nothing, so subclasses decide what
     * the value means.
     */
    public static int SetLocationUpdate(int locationUpdate) {
        mSingleton.setLocationUpdate(locationUpdate);
        return 0;
    }

    /**
     * Per the mapping in SetUserPermission, 0 means granted and any other value restricted.
     */
    public abstract int onRequestPermission(String perm);

    public void setLocationUpdate(int locationUpdate) {
    }

    /**
     * Below API 22 every kind returns Authorized without asking. Location, camera, microphone,
     * vibration and storage become Restricted when onRequestPermission returns non-zero; AR and ad
     * tracking return 0 (Unknown), and notifications (1) falls through to Authorized.
     */
    public static int SetUserPermission(int which) {
        if (isUsingPolicy()) {
            Logger.v(LOG_TAG, "SetUserPermission " + which);
            switch (which) {
                case PermissionLocation: {
                    int result = mSingleton.onRequestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    return result != 0 ? AuthorizationStatusRestricted : AuthorizationStatusAuthorized;
                }
                case PermissionAR:
                case PermissionAdTracking:
                    return 0;
                case PermissionCamera: {
                    int result = mSingleton.onRequestPermission(Manifest.permission.CAMERA);
                    return result != 0 ? AuthorizationStatusRestricted : AuthorizationStatusAuthorized;
                }
                case PermissionMicrophone: {
                    int result = mSingleton.onRequestPermission(Manifest.permission.RECORD_AUDIO);
                    return result != 0 ? AuthorizationStatusRestricted : AuthorizationStatusAuthorized;
                }
                case PermissionVibration: {
                    int result = mSingleton.onRequestPermission(Manifest.permission.VIBRATE);
                    return result != 0 ? AuthorizationStatusRestricted : AuthorizationStatusAuthorized;
                }
                case PermissionPushNotifications: {
                    // Authorization is asked without waiting, and Authorized is returned whatever
                    // the user picks.
                    if (mSingleton.mNotificationsAPI != null) {
                        mSingleton.mNotificationsAPI.askForPushAuthorization(mSingleton);
                    }
                    return AuthorizationStatusAuthorized;
                }
                case PermissionReadExternal: {
                    int result = mSingleton.onRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    return result != 0 ? AuthorizationStatusRestricted : AuthorizationStatusAuthorized;
                }
                case PermissionWriteExternal: {
                    int result = mSingleton.onRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return result != 0 ? AuthorizationStatusRestricted : AuthorizationStatusAuthorized;
                }
            }
        }
        return AuthorizationStatusAuthorized;
    }

    /**
     * Ids for the kinds SetUserPermission and GetUserPermissionStatus accept.
     */
    public static final int PermissionLocation = 0;
    public static final int PermissionNotifications = 1;
    public static final int PermissionCamera = 2;
    public static final int PermissionMicrophone = 3;
    public static final int PermissionVibration = 4;
    public static final int PermissionPushNotifications = 5;
    public static final int PermissionWriteExternal = 6;
    public static final int PermissionReadExternal = 7;
    public static final int PermissionAR = 8;
    public static final int PermissionAdTracking = 9;

    /**
     * Status codes those two methods return.
     */
    public static final int AuthorizationStatusUnknown = 0;
    public static final int AuthorizationStatusDenied = 1;
    public static final int AuthorizationStatusAuthorized = 2;
    public static final int AuthorizationStatusRestricted = 3;
    public static final int AuthorizationStatusNotDetermined = 4;

    /**
     * Store ids; getStoreId in subclasses may return one of them.
     */
    public static final int STORE_ID_GOOGLEPLAY = 1;

    public final static int STORE_ID_AMAZON = 2;

    public static final int STORE_ID_SAMSUNGAPPS = 5;

    /**
     * Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for the calling
     * process or this app.
     */
    public static int CheckPermission(String perm) {
        return getContext().checkCallingOrSelfPermission(perm);
    }

    /**
     * Reports without asking. Location counts as authorized when either fine or coarse access is
     * granted. AR, push notifications and unknown ids end as NotDetermined, while notifications
     * and ad tracking always report Authorized.
     */
    public static int GetUserPermissionStatus(int which) {

        switch (which) {
            case PermissionLocation: {
                if (CheckPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || CheckPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    return AuthorizationStatusAuthorized;
                }
                return AuthorizationStatusRestricted;
            }
            case PermissionNotifications:
                return AuthorizationStatusAuthorized;
            case PermissionCamera: {
                return CheckPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ? AuthorizationStatusAuthorized : AuthorizationStatusRestricted;
            }
            case PermissionMicrophone: {
                return CheckPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED ? AuthorizationStatusAuthorized : AuthorizationStatusRestricted;
            }
            case PermissionVibration: {
                return CheckPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED ? AuthorizationStatusAuthorized : AuthorizationStatusRestricted;
            }
            case PermissionWriteExternal: {
                return CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? AuthorizationStatusAuthorized : AuthorizationStatusRestricted;
            }
            case PermissionReadExternal: {
                return CheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? AuthorizationStatusAuthorized : AuthorizationStatusRestricted;
            }
            case PermissionAR:
                break;
            case PermissionAdTracking:
                return AuthorizationStatusAuthorized;
        }
        return AuthorizationStatusNotDetermined;
    }

    /**
     * Replaces mDecorView with the given view, so later focus changes and delayed re-hides also
     * act on it.
     */
    public void hideButtons(View decorView) {
        mDecorView = decorView;
        mSingleton.runOnUiThread(() -> setUiVisibility(false, mDecorView));
    }

    /**
     * Only records the view: setUiVisibility leaves flags untouched when asked to show.
     */
    public void showButtons(View decorView) {
        mDecorView = decorView;
        mSingleton.runOnUiThread(() -> setUiVisibility(true, mDecorView));
    }

    /**
     * Makes the surface view the target of all later hide calls, replacing the decor view.
     */
    public void hideButtons() {
        if (isAppLoaded()) {
            hideButtons(GLESSurfaceView.mSingleton);
        }
    }

    public static int nativeShareGetStatus() {
        return 0;
    }

    /**
     * A zero duration returns at once; a SecurityException, thrown without the vibrate permission,
     * gives -1, and a missing vibrator service still gives 0.
     */
    public static int nativeVibrate(int duration) {
        if (duration == 0) return 0;
        try {
            Vibrator vibrator = (Vibrator) mSingleton.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(duration);
            }
            return 0;
        } catch (SecurityException se) {
            se.printStackTrace();
            return -1;
        }
    }

    /**
     * 1 when the device reports a vibrator; a SecurityException gives 0.
     */
    public static int nativeHasVibrator() {
        try {
            Vibrator vibrator = (Vibrator) mSingleton.getSystemService(Context.VIBRATOR_SERVICE);
            return vibrator.hasVibrator() ? 1 : 0;
        } catch (SecurityException se) {
            se.printStackTrace();
            return 0;
        }
    }

    /**
     * Screen size values are SMALL 1, NORMAL 2, LARGE 3, XLARGE 4, and only XLARGE has bit 4 set:
     * LARGE gives 3 & 4 = 0, false; XLARGE gives 4, true.
     */
    public boolean isTablet() {
        int screenLayout = mSingleton.getResources().getConfiguration().screenLayout;
        return ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) & Configuration.SCREENLAYOUT_SIZE_XLARGE) != 0;
    }

    /**
     * Controller events reach native code only while the library is loaded; the same holds for the
     * two callbacks below.
     */
    @Override
    public void onJoystickAxisMoved(int gamepadIndex, int axisIndex, int axisValue) {
        if (this.isAppLoaded()) {
            native_onJoystickAxisMoved(gamepadIndex, axisIndex, axisValue);
        }
    }

    @Override
    public void onJoystickConnected(int gamepadIndex, int axisCount, int buttonCount, int povCount, int sliderCount) {
        if (this.isAppLoaded()) {
            native_onJoystickConnected(gamepadIndex, axisCount, buttonCount, povCount, sliderCount);
        }
    }

    @Override
    public void onJoystickButton(int gamepadIndex, int buttonIndex) {
        if (this.isAppLoaded()) {
            native_onJoystickButton(gamepadIndex, buttonIndex);
        }
    }

    /**
     * The flag is set on the calling thread and cleared on the UI thread after the dialog or
     * settings screen starts, so a second call made before the first is handled is dropped.
     */
    public static void nativeOpenURL(String initialURL) {
        if (isNativeOpenedURL)
            return;
        isNativeOpenedURL = true;

        mSingleton.runOnUiThread(() -> {
            // The case-insensitive "$ApplicationOpenSettings" opens the location settings screen;
            // any other value is shown in a WebDialog.
            if (initialURL.compareToIgnoreCase("$ApplicationOpenSettings") == 0) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mSingleton.startActivityForResult(intent, ResultCodes.RC_OPEN_SETTINGS);
            } else {
                new WebDialog(getContext(), initialURL).show();
            }
            isNativeOpenedURL = false;
        });
    }

    public static boolean isNativeOpenedURL = false;

    /**
     * Built as package;versionName + versionCode);android;release;model), e.g. "a.b", "1.2", 7,
     * "9", "M" give "a.b;1.27);android;9;M)". If the lookup fails the fields stay "?", "?" and 1.
     */
    public static String nativeGetUserAgent() {
        PackageInfo pInfo;
        String v3xPackageName = "?";
        int versionCode = 1;
        String fixedVersionName = "?";
        try {
            pInfo = mSingleton.getPackageManager().getPackageInfo(mSingleton.getPackageName(), 0);
            v3xPackageName = pInfo.packageName;
            fixedVersionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (Throwable ee) {
            ee.printStackTrace();
        }

        String releaseVersion = android.os.Build.VERSION.RELEASE;

        String v3xAgent = v3xPackageName + ";";
        v3xAgent += fixedVersionName;
        v3xAgent += versionCode;
        v3xAgent += ")";
        v3xAgent += ";android;";
        v3xAgent += releaseVersion;

        String model = android.os.Build.MODEL; // e.g. model := "Nexus One"
        v3xAgent += ";" + model;
        v3xAgent += ")";

        return v3xAgent;
    }

    @Override
    public boolean isIabSubscription(String productId) {
        return false;
    }

    /**
     * Creates parent folders and the target file, then copies in 1 KB chunks until read returns no
     * bytes; an existing target is overwritten, and both streams are closed even when copying
     * fails.
     */
    public static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        to.createNewFile();
        try (InputStream fis = new FileInputStream(from);
             OutputStream fos = new FileOutputStream(to)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
        }
    }

    /**
     * "a/b/c.png" gives "c.png"; a path without "/" comes back whole, since lastIndexOf gives -1
     * and the substring starts at 0.
     */
    public static String getLastPathComponent(String filePath) {
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    /**
     * Copies the file into files/share under its own file name and returns a FileProvider URI for
     * the copy; files with the same name from different folders replace each other.
     */
    public static Uri copyFileToShareFolder(Activity context, String inputPath) {
        File appFiles = new File("" + context.getFilesDir());
        File appShare = new File(appFiles + "/" + SHARE_FOLDER_NAME);
        File share = new File(appShare, getLastPathComponent(inputPath));
        File source = new File(inputPath);

        // The URI is built before copying and returned even when the copy fails, whose error is
        // only printed.
        Uri uriForFile =
                FileProvider.getUriForFile(
                        getContext(), context.getString(R.string.v3x_content_provider), share);

        try {
            copy(source, share);
        } catch (Throwable ee) {
            ee.printStackTrace();
        }

        return uriForFile;
    }


    /**
     * Returns null when the extension is unknown to MimeTypeMap.
     */
    public static String getMimeType(String fileUrl) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Shares text with either a link or a file. A null or empty path shares the store link
     * instead.
     */
    public static void nativeShareContent(String title, String text, String path) {
        Logger.v(LOG_TAG, "nativeShareContent");
        Logger.v(LOG_TAG, "title " + title);
        Logger.v(LOG_TAG, "text " + text);
        Logger.v(LOG_TAG, "path " + path);

        String shareTitle = Utils.unescapeJava(title);
        // Replaces the two-character sequence backslash-n with a real newline.
        String shareText = Utils.unescapeJava(text).replace("\\n", "\n");

        String shareLinkPath = path != null && path.length() != 0 ? path : AskForReview.getStoreLink(mSingleton);

        Logger.v(LOG_TAG, "| Title => " + shareTitle);
        Logger.v(LOG_TAG, "| Text =>" + shareText);
        Logger.v(LOG_TAG, "| Path =>" + path);

        // onPause clears the spinner with showProgressHUD(0); a failure below clears it at once.
        mSingleton.showProgressHUD(1);
        mSingleton.runOnUiThread(() -> {
            try {
                Activity context = AppActivity.mSingleton;

                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(context);
                builder.setType("text/plain");
                builder.setText(shareText);

                // Store links and values starting with "http" are appended to the text as " =>
                // link", with no attachment.
                if (AskForReview.isStoreLink(shareLinkPath) || shareLinkPath.startsWith("http")) {
                    Logger.v(LOG_TAG, "| Link to share: " + shareLinkPath);
                    builder.setText(shareText + " => " + shareLinkPath);
                } else {

                    File result;
                    if (shareLinkPath.startsWith("http")) {
                        result = new File(shareLinkPath);
                    } else {
                        // Any other value is a path whose first character is dropped and which is
                        // resolved under the files dir, e.g. "/share/a.png" becomes filesDir +
                        // "/share/a.png".
                        String relativePath = shareLinkPath.substring(1);
                        result = new File(context.getFilesDir() + "/" + relativePath);
                    }
                    Logger.v(LOG_TAG, "| uriPath: " + shareLinkPath);
                    Logger.v(LOG_TAG, "| absolutePath: " + result.getAbsolutePath());
                    if (result.exists()) {
                        Uri uriForFile = FileProvider.getUriForFile(
                                getContext(), context.getString(R.string.v3x_content_provider), result);
                        Logger.v(LOG_TAG, "| Url to share: " + uriForFile.toString());
                        // The MIME type comes from the path's extension.
                        builder.setStream(uriForFile).setType(getMimeType(shareLinkPath));
                    } else if (mSingleton.mIsExternalShareDir) {

                        // When the file is not in internal storage and external sharing is on, it
                        // is copied from the external files dir into the internal share folder;
                        // otherwise only the text is shared.
                        String originPath = mSingleton.getSafeExternalFilePath(shareLinkPath.substring(1), true);
                        Uri uriForFile = copyFileToShareFolder(context, originPath);

                        Logger.v(LOG_TAG, "| Url to share: " + uriForFile.toString());
                        builder.setStream(uriForFile).setType(getMimeType(shareLinkPath));
                    }
                }
                // The chooser gets the unescaped title; any error clears the progress dialog
                // opened above.
                builder.setChooserTitle(shareTitle);
                builder.startChooser();
            } catch (Throwable ee) {
                ee.printStackTrace();
                mSingleton.showProgressHUD(0);
            }
        });
    }

    /**
     * Billing queue results reach native code only when the library is loaded.
     */
    @Override
    public void onIabQueueCallback(int task_id, int task_status, String task_userData) {
        if (this.isAppLoaded()) {
            native_onIabQueueCallback(task_id, task_status, task_userData);
        }
    }

    /**
     * Reported through the billing queue callback, with the success value as task id and the
     * reward id as user data.
     */
    public void rewardBasedVideoAd(String rewardId, int success) {
        Logger.v(LOG_TAG, "rewardBasedVideoAd");
        if (this.isAppLoaded()) {
            onIabQueueCallback(success, 7, rewardId);
        }
    }

    /**
     * Reports completion through the queue callback, then resumes native code directly, without
     * checking or changing mPaused.
     */
    public void userActionDidFinish() {
        Logger.v(LOG_TAG, "userActionDidFinish");
        if (this.isAppLoaded()) {
            onIabQueueCallback(0, 9, "");
            native_onResume(this.getApplicationContext(), this);
        }
    }

    /**
     * Pauses native code without touching mPaused, so a later onRendererPause or onRendererResume
     * still follows its own state; always returns false.
     */
    public boolean userActionWillBegin(boolean needInternetConnection) {
        if (this.isAppLoaded()) {
            native_onPause();
        }
        return false;
    }

    @Override
    public int transformPlayerIndex(int index) {
        // Player indexes pass through unchanged.
        return index;
    }

    /**
     * Only stores the rotation in mSurfaceRotation.
     */
    public void OnSurfaceRotated(int surfaceRotation) {
        Logger.v(LOG_TAG, "Surface Rotated");
        mSurfaceRotation = surfaceRotation;
    }

    /**
     * Any controller returning true consumes the event; otherwise, or while the library is not
     * loaded, super handles it.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean handled = false;

        if (this.isAppLoaded()) {
            for (GameControllerAPI controller : mGameControllersAPI) {
                handled |= controller.onGenericMotionEvent(event);
            }
        }

        if (handled) {
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Logger.v(LOG_TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(configuration);
    }

    /**
     * Loads over the network on the calling thread; on the main thread Android throws
     * NetworkOnMainThreadException, which the catch turns into null like any other failure.
     */
    public static Drawable getBitmapFromURL(String urlAddress, String fileName) {
        try {
            URL url = new URL(urlAddress);
            InputStream inStream = (InputStream) url.getContent();

            Drawable drawable = Drawable.createFromStream(inStream, fileName);
            inStream.close();
            return drawable;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only index 1 is known and maps to mFacebookAPI at array slot 0; every other value returns
     * null.
     */
    public SocialAPI getSocialNetwork(int socialNetwork) {
        SocialAPI networks[] = {mFacebookAPI};
        if (socialNetwork == 1) {
            return networks[socialNetwork - 1];
        } else {
            return null;
        }
    }

    /**
     * The internal share folder is always created. With external sharing on, the external one is
     * created as well, which also fills the cached base path used by getSafeExternalFilePath.
     */
    public void initNativeShare(boolean useExternalDirectory) {
        mIsExternalShareDir = useExternalDirectory;
        File dir = new File(getFilesDir(), SHARE_FOLDER_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Logger.v(LOG_TAG, "initNativeShare (" + useExternalDirectory + ")  = " + dir.getAbsolutePath());

        /* provide facility to send and share external file */
        if (mIsExternalShareDir) {
            // showError is false, so a missing external storage shows no dialog here.
            String externalFolder = getSafeExternalFilePath(SHARE_FOLDER_NAME, false);
            if (externalFolder != null) {
                File destinationDir = new File(externalFolder);
                if (!destinationDir.exists()) {
                    Logger.v(LOG_TAG, "Create share folder " + destinationDir.getAbsolutePath());
                    destinationDir.mkdirs();
                } else {
                    Logger.v(LOG_TAG, "External folder is created" + destinationDir.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Drops the first character of share and resolves the rest. With external sharing on, the file
     * is copied from the external files dir into the internal share folder; otherwise the URI
     * points straight at the file under the files dir.
     */
    public Uri resolveFilename(String share) {
        Uri uriForFile;
        if (mIsExternalShareDir) {
            String originPath = getSafeExternalFilePath(share.substring(1), true);
            uriForFile = copyFileToShareFolder(this, originPath);
        } else {
            File result = new File(this.getFilesDir(), share.substring(1));
            Logger.v(LOG_TAG, "resolveFilename (" + share + ")  = " + result.getAbsolutePath());
            uriForFile =
                    FileProvider.getUriForFile(
                            getContext(), getString(R.string.v3x_content_provider), result);
        }
        return uriForFile;
    }

    /**
     * Closes any progress dialog first; the alert cannot be cancelled and OK only closes it.
     */
    public void showErrorResult(int message) {
        showProgressHUD(0);
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(this);
        } else {
            int themeResId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_HOLO_DARK);
            builder = new AlertDialog.Builder(this, themeResId);
        }
        builder.setMessage(getString(message)).setCancelable(false).setPositiveButton("OK", (dialog2, id) -> {
            //do nothing
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Like showErrorResult, but the single button, labelled with the status string, finishes the
     * activity.
     */
    public void showSystemError(int message, int status) {
        showProgressHUD(0);
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(this);
        } else {
            int themeResId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_HOLO_DARK);
            builder = new AlertDialog.Builder(this, themeResId);
        }
        builder.setMessage(getString(message)).setCancelable(false).setPositiveButton(getString(status), (dialog2, id) -> {
            mSingleton.finish();
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public boolean isAppRunning() {
        return this.mValid;
    }

    /**
     * The log line prints the value held before the assignment.
     */
    public void setAppRunning(boolean running) {
        Logger.v(LOG_TAG, "setAppRunning " + mValid);
        this.mValid = running;
    }

    /**
     * There is one native call per pointer. For POINTER_DOWN or POINTER_UP only the pointer that
     * changed gets that action. The event is always consumed, including on views other than the
     * surface.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == GLESSurfaceView.mSingleton) {
            // For example, ACTION_POINTER_DOWN with two pointers and action index 1 sends MOVE for
            // pointer 0 and POINTER_DOWN for pointer 1.
            for (int i = 0; i < event.getPointerCount(); i++) {
                int id = event.getPointerId(i);
                int action = event.getActionMasked();
                // Only the pointer that went down or up gets that action; the others moved.
                if ((action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) && i != event.getActionIndex()) {
                    action = MotionEvent.ACTION_MOVE;
                }
                // Coordinates are relative to the surface view.
                float x = event.getX(i);
                float y = event.getY(i);
                native_onTouchEvent(id, x, y, action, event.getEventTime());
            }
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied on both focus gain and loss, so the bars are hidden again after dialogs or other
        // windows close.
        if (mDecorView != null) {
            setUiVisibility(false, mDecorView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Needs the library loaded, the app running and a first frame drawn; before that, start
        // and stop are not forwarded.
        if (this.isAppLoaded() && this.isAppRunning() && mCanALC) {
            native_onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.isAppLoaded() && this.isAppRunning() && mCanALC) {
            native_onStop();
        }
    }

    /**
     * Uppercase hex pairs joined by ":", e.g. bytes 0x0A and 0xFF give "0A:FF".
     */
    public String toHexString(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(":");
            }
            // Masking with 0xFF treats the byte as unsigned, so -1 becomes "ff" rather than
            // "ffffffff".
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1) {
                // could use a for loop, but we're only dealing with a single byte
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Every non-null API sees every result in this fixed order, so each must ignore request codes
     * that are not its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mBackupAPI != null) {
            mBackupAPI.onActivityResult(requestCode, resultCode, intent);
        }
        if (mGameAPI != null) {
            mGameAPI.onActivityResult(requestCode, resultCode, intent);
        }
        if (mInAppAPI != null) {
            mInAppAPI.onActivityResult(requestCode, resultCode, intent);
        }
        if (mFacebookAPI != null) {
            mFacebookAPI.onActivityResult(requestCode, resultCode, intent);
        }
        if (mAppInviteAPI != null) {
            mAppInviteAPI.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.v(LOG_TAG, "onRequestPermissionsResult " + requestCode);
        // Only the first permission and its result are examined, and an empty grant array counts
        // as denied.
        if (permissions.length > 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionsGranted(permissions[0]);
            } else {
                onPermissionsDenied(permissions[0]);
            }
        }
    }


}
