/*
 * Drives a launched activity under Robolectric and checks what AppActivity's static entry points
 * and callbacks do: the compatibility error, touch and key input, the quit alert, permissions,
 * sharing, URL opening, vibration, the user agent, system bars, error alerts and the launch-time
 * country query. Shared helpers find the showing alert, read its message, unwrap a share chooser
 * and search a view tree for a WebView. Tests that click a dialog button idle the main looper
 * before checking, because AlertDialog delivers button clicks as a message on that looper. The two
 * country tests point the v3x.config.url system property at a local HTTP server for one launch,
 * then put the old value back.
 */
package com.dorrovo.v3x;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * AppActivity's jobs, started where the program starts them: input, the static entry points the
 * engine calls, the system's answers, and the country query at launch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** The showing alert, the start-up spinner aside. */
    static AlertDialog shownAlert() {
        // Keeps the last match in Robolectric's list of shown dialogs, so if several alerts show,
        // the latest one wins; it stays null when none shows.
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so the instanceof check alone would also accept
            // the spinner; it is excluded by name.
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    static String message(AlertDialog dialog) {
        // Robolectric's shadow keeps the message the dialog was built with; toString turns the
        // CharSequence into a String for assertEquals.
        return ((ShadowAlertDialog) shadowOf(dialog)).getMessage().toString();
    }

    private static Intent shared(QRevengeActivity activity) {
        // Shares are started wrapped in an ACTION_CHOOSER intent, with the real send intent in its
        // EXTRA_INTENT extra; getNextStartedActivity also removes the entry, so a second call sees
        // the following start.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void es2DeviceGetsTheSystemErrorWhoseButtonQuits() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // With this launch value the activity builds no surface view and shows the compatibility
        // error instead, as the next assertions confirm.
        QRevengeActivity activity = GameHost.launch(QRevengeActivity.class, launcher, 0x20000);
        assertNull(activity.mSurfaceView);
        AlertDialog dialog = shownAlert();
        assertEquals(activity.getString(R.string.text_device_not_compatible_es3), message(dialog));
        // The positive button is the alert's way out, and it finishes the activity rather than
        // only closing the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchOnTheSurfaceIsTakenForTheGame() throws Exception {
        GameHost.launch();
        long now = SystemClock.uptimeMillis();
        // A down event at (10, 20) with no meta state, with its down and event times both set to
        // now.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0);
        // dispatchTouchEvent returns true only when the view consumed the event, which is how the
        // surface shows it took the touch.
        assertTrue(GLESSurfaceView.mSingleton.dispatchTouchEvent(down));
    }

    @Test
    public void backKeyGoesToTheGameThenClosesTheActivity() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        // A down and then an up of the back key, the pair a real press delivers; after both, the
        // activity is finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitDialogYesFinishes() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        // askQuitApp answers true here, and the really-quit alert is showing after it.
        assertTrue(activity.askQuitApp());
        AlertDialog dialog = shownAlert();
        assertEquals(activity.getString(R.string.text_really_quit), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setUserPermissionAsksAndTheGrantIsSeen() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        // With nothing granted yet, the camera status reads as restricted.
        assertEquals(AppActivity.AuthorizationStatusRestricted, AppActivity.GetUserPermissionStatus(AppActivity.PermissionCamera));
        // SetUserPermission answers authorized at once; its effect on the system is the permission
        // request checked next.
        assertEquals(AppActivity.AuthorizationStatusAuthorized, AppActivity.SetUserPermission(AppActivity.PermissionCamera));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 is the code fed back to onRequestPermissionsResult below.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The user allows it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The callback gets the same code and permission array the request carried, as the system
        // would send them; the status read after it sees the grant made on the application shadow.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(AppActivity.AuthorizationStatusAuthorized, AppActivity.GetUserPermissionStatus(AppActivity.PermissionCamera));
        // The microphone is the record-audio permission.
        AppActivity.SetUserPermission(AppActivity.PermissionMicrophone);
        // The microphone is granted with no result callback, yet its status reads authorized, so
        // the status follows the granted permission itself.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(AppActivity.AuthorizationStatusAuthorized, AppActivity.GetUserPermissionStatus(AppActivity.PermissionMicrophone));
    }

    @Test
    public void shareWithoutPathSendsTheTextWithTheStoreLink() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        // The text holds a backslash followed by n, and the sent text has a real line break there,
        // so the share turns that two-character pair into a newline; the empty path attaches no
        // file.
        AppActivity.nativeShareContent("Score", "I scored\\n100", "");
        Intent send = shared(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The expected text is the message, then " => ", then the app's store page link.
        assertEquals("I scored\n100 => https://play.google.com/store/apps/details?id=com.dorrovo.qrevenge",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareOfAFileInTheFilesFolderSendsThatFile() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        // Four bytes are enough, since only the file's place decides the URI.
        Files.write(new File(activity.getFilesDir(), "shot.png").toPath(), new byte[]{1, 2, 3, 4});
        // The path is taken relative to the files folder, with a leading slash.
        AppActivity.nativeShareContent("Score", "look", "/shot.png");
        // The file travels as the EXTRA_STREAM of the send intent inside the chooser.
        Uri stream = shared(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        // The "files" root is the files folder itself (res/xml/file_paths.xml).
        assertEquals("content://" + activity.getString(R.string.v3x_content_provider) + "/files/shot.png", stream.toString());
    }

    @Test
    public void resolveFilenameCopiesAnExternalFileToTheShareFolder() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        byte[] pic = {9, 8, 7};
        // This file lies only in the external files folder, not in the internal one the files root
        // serves.
        Files.write(new File(activity.getExternalFilesDir(null), "pic.png").toPath(), pic);
        Uri uri = activity.resolveFilename("/pic.png");
        // The URI names the share root rather than the files root, because what is served is the
        // copy.
        assertEquals("content://" + activity.getString(R.string.v3x_content_provider) + "/share/pic.png", uri.toString());
        // The copy under files/share holds the same bytes as the external original.
        assertArrayEquals(pic, Files.readAllBytes(new File(activity.getFilesDir(), "share/pic.png").toPath()));
    }

    /**
     * Depth-first search that returns the first WebView, the root included, or null when the tree
     * holds none; the loop checks for ViewGroup before casting, so a leaf view runs no iterations.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void openUrlShowsThePageInADialog() throws Exception {
        GameHost.launch();
        // A web address is shown in a WebDialog whose WebView loads exactly that address.
        AppActivity.nativeOpenURL("https://config.example/news");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog && dialog.isShowing());
        assertEquals("https://config.example/news", shadowOf(webView(dialog.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void openUrlSettingsTokenOpensLocationSettings() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        // This token is no URL: it starts the location source settings screen for a result, with
        // RC_OPEN_SETTINGS as the request code.
        AppActivity.nativeOpenURL("$applicationOpenSettings");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        assertEquals(AppActivity.ResultCodes.RC_OPEN_SETTINGS, started.requestCode);
    }

    @Test
    public void vibrateRunsTheVibrator() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        // nativeHasVibrator answers 1, and nativeVibrate returns 0 for the vibration it starts.
        assertEquals(1, AppActivity.nativeHasVibrator());
        assertEquals(0, AppActivity.nativeVibrate(40));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The vibrator's shadow records 40 ms, the exact length passed in.
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void userAgentNamesPackageVersionAndPlatform() throws Exception {
        GameHost.launch();
        String agent = AppActivity.nativeGetUserAgent();
        // The agent is passed as the assertion message, so a failure prints the whole string; only
        // its semicolon-separated start is fixed.
        assertTrue(agent, agent.startsWith("com.dorrovo.qrevenge;2.1.2102);android;"));
    }

    @Test
    public void hideUiHidesTheSystemBarsAgain() throws Exception {
        GameHost.launch();
        // The launch hid the bars through the game surface; the user brings them back.
        GLESSurfaceView.mSingleton.setSystemUiVisibility(0);
        // nativeHideUI sets the hiding flags again on the surface view that the user cleared.
        AppActivity.nativeHideUI();
        // Only the two hiding bits are masked, so other flags may be set as well without failing
        // the check.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(hidden, GLESSurfaceView.mSingleton.getSystemUiVisibility() & hidden);
    }

    @Test
    public void errorResultOkOnlyCloses() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        // showErrorResult takes a string resource id and shows its text as the alert's message.
        activity.showErrorResult(R.string.text_iab_purchase_failed);
        AlertDialog dialog = shownAlert();
        assertEquals(activity.getString(R.string.text_iab_purchase_failed), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Unlike the quit and compatibility alerts, OK here only dismisses the dialog, and the
        // activity keeps running.
        assertFalse(activity.isFinishing());
    }

    /** Launches with the config host on this machine answering the country query with status. */
    private static QRevengeActivity launchWithConfigHost(int status, AtomicInteger queries) throws Exception {
        // Port 0 lets the system pick a free port on localhost; every /gamecfg request is counted
        // in queries and answered with the body BR under the given status.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/gamecfg", exchange -> {
            queries.incrementAndGet();
            byte[] body = "BR".getBytes();
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The old property value is saved so that the finally block can put it back after the
        // launch.
        String host = System.getProperty("v3x.config.url");
        // The port the server actually got is read back to build the host address the launch sees.
        System.setProperty("v3x.config.url", "http://localhost:" + server.getAddress().getPort());
        try {
            QRevengeActivity activity = GameHost.launch();
            // The query runs on the HTTP pool's one thread: wait for it there.
            CountDownLatch done = new CountDownLatch(1);
            // The latch task queues behind the country query on the pool; the 20-second cap turns
            // a hang into a failed assertion instead of a stuck test.
            activity.mHttpPool.QueueRunnable(done::countDown);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return activity;
        } finally {
            System.setProperty("v3x.config.url", host);
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void countryReplyIsStoredForLaterLaunches() throws Exception {
        QRevengeActivity activity = launchWithConfigHost(200, new AtomicInteger());
        // After a 200 reply, the body BR is stored as the CountryCode variable.
        assertEquals("BR", activity.getEnvVar("CountryCode"));
    }

    @Test
    public void failedCountryReplyStoresNothing() throws Exception {
        AtomicInteger queries = new AtomicInteger();
        QRevengeActivity activity = launchWithConfigHost(500, queries);
        // Exactly one query reached the server by the time the pool was idle, and after the 500
        // the variable reads as empty.
        assertEquals(1, queries.get());
        assertEquals("", activity.getEnvVar("CountryCode"));
    }
}
