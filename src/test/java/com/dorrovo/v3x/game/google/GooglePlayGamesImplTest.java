/*
 * Drives GameAPI's static calls against the process-wide GameService, answering the sign-in screen
 * (request 9003) and the dashboard screens (request 9005) through Robolectric. The tests cover
 * interactive and silent sign-in, the connection dropped and regained around the background,
 * achievements, leaderboard scores ranked per player, dashboard status codes, player name and
 * photo download, and the outdated-services dialog. Score work runs on GooglePlayGamesImpl's
 * worker pool, and its results reach the main looper afterwards, so tests drain the pool and then
 * idle the looper. signIn is public because the backup tests sign in the same way.
 */
package com.dorrovo.v3x.game.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorrovo.googleplay.R;
import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;
import com.dorrovo.v3x.URLRequest;
import com.dorrovo.v3x.game.GameAPI;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import client.GameService;
import common.GoogleApiAvailability;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesImplTest {

    @Before
    public void signedOut() {
        // The game service keeps one state for the process: start each test signed out.
        GameService.get().signOut();
        // GameAPI.mWasSigned is static as well and is cleared together with the service.
        GameAPI.mWasSigned = false;
    }

    /** The engine asks for the sign-in screen (9003); the run plays the user picking the account. */
    public static void signIn(Activity activity, String account) {
        // nativeConnect returns 0 and starts the 9003 screen rather than signing in straight away.
        assertEquals(0, GameAPI.nativeConnect(1));
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9003, screen.requestCode);
        // The chosen account is named under KEY_ACCOUNT_NAME, and the sign-in completes from the
        // main looper.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the work queued on the game API's worker thread. */
    private static void drainWorker() throws Exception {
        // This waits on a no-op task submitted last. It covers the earlier tasks only if the pool
        // runs tasks one at a time in order.
        GooglePlayGamesImpl.mDecodeThreadPool.submit(() -> { }).get();
    }

    @Test
    public void interactiveSignInThroughRequest9003() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        assertEquals(0, GameAPI.nativeIsSignedIn());

        signIn(activity, "ada@example.com");

        assertEquals(1, GameAPI.nativeIsSignedIn());
        // The player ID is the service's player for the last signed-in account.
        assertEquals(GameService.get().getPlayer(GoogleSignIn.getLastSignedInAccount(activity)).getPlayerId(), GameAPI.nativeGetPlayerID());
    }

    @Test
    public void canceledSignInShowsTheFailureDialog() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        GameAPI.nativeConnect(1);
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();

        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);

        // A cancelled sign-in screen shows an alert with the sign-in-failed text and leaves the
        // game signed out.
        assertEquals(activity.getString(R.string.gamehelper_sign_in_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(0, GameAPI.nativeIsSignedIn());
    }

    @Test
    public void silentSignInOnStart() throws Exception {
        signIn(GameHost.launch(), "bo@example.com");

        // The game starts again while the player is still signed in to the game service.
        GameHost.launch();
        // The second launch starts no screen. Idling the looper lets the silent sign-in find the
        // account that is still signed in.
        ShadowLooper.idleMainLooper();

        assertEquals(1, GameAPI.nativeIsSignedIn());
    }

    @Test
    public void backgroundKeepsTheAccountAndBringsTheSamePlayerBack() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        signIn(activity, "cy@example.com");
        String player = GameAPI.nativeGetPlayerID();

        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(activity);
        host.callActivityOnStop(activity);
        ShadowLooper.idleMainLooper();
        // The game drops its connection; the player's account stays signed in.
        assertEquals("cy@example.com", GoogleSignIn.getLastSignedInAccount(activity).getEmail());
        // After pause and stop the player ID is the empty string, while the account stays with
        // GoogleSignIn.
        assertEquals("", GameAPI.nativeGetPlayerID());

        // Back from the background, the silent sign-in signs the account in again.
        host.callActivityOnStart(activity);
        host.callActivityOnResume(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(1, GameAPI.nativeIsSignedIn());
        assertEquals(player, GameAPI.nativeGetPlayerID());
        // Reporting works again after resume, so the connection itself is back, not just the flag.
        assertEquals(0, GameAPI.nativeReportAchievement("ach_first_win", true));
    }

    @Test
    public void achievementsUnlockAndReveal() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        // Reporting while signed out fails with -1.
        assertEquals(-1, GameAPI.nativeReportAchievement("ach_first_win", true));
        signIn(activity, "di@example.com");

        assertEquals(0, GameAPI.nativeReportAchievement("ach_first_win", true));
        // True unlocks an achievement and false only reveals it, as the two lists checked below
        // show.
        assertEquals(0, GameAPI.nativeReportAchievement("ach_secret_room", false));

        // The achievements screen shows what the service holds for the player.
        assertEquals(0, GameAPI.nativeShowDashboard(GameAPI.V3X_GAME_STATE_ACHIEVEMENTS));
        ShadowLooper.idleMainLooper();
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9005, screen.requestCode);
        // The screen intent lists unlocked and revealed achievement IDs separately.
        assertEquals(Collections.singletonList("ach_first_win"), screen.intent.getStringArrayListExtra("unlocked"));
        assertEquals(Collections.singletonList("ach_secret_room"), screen.intent.getStringArrayListExtra("revealed"));
    }

    @Test
    public void leaderboardSubmitChallengeAndLoad() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        signIn(activity, "rival@example.com");
        String rival = GameAPI.nativeGetPlayerID();
        GameAPI.nativeReportScore("lb_best_time", 500, 7);
        drainWorker();
        // Signing in a second account switches the player, so the scores below belong to two
        // players.
        signIn(activity, "ed@example.com");
        String ed = GameAPI.nativeGetPlayerID();
        GameAPI.nativeReportScore("lb_best_time", 300, 1);
        // The rows below show ed's score as 300, so the 100 submitted here replaces neither ed's
        // row nor its third field.
        GameAPI.nativeChallengeScore("lb_best_time", 100, 2);
        drainWorker();

        int top = GameAPI.nativeRetrievesScores("lb_best_time", 0, 2, 10, 0);
        int centred = GameAPI.nativeRetrievesScores("lb_best_time", 0, 2, 1, 2);
        drainWorker();
        // Polled before the results reach the main thread: still running.
        assertEquals(-1, GameAPI.nativeGetResultScoreResults(top));
        ShadowLooper.idleMainLooper();

        // Best score per player, ranked.
        assertEquals(2, GameAPI.nativeGetResultScoreResults(top));
        // Rows read "rank;score;third value;player;…". 500 ranks above 300, so higher scores rank
        // first.
        assertTrue(GameAPI.nativeGetResultScoresRow(top, 0).startsWith("1;500;7;" + rival + ";"));
        assertTrue(GameAPI.nativeGetResultScoresRow(top, 1).startsWith("2;300;1;" + ed + ";"));
        assertEquals(1, GameAPI.nativeGetResultScoreResults(centred));
        // This query returns one row, ed's at rank 2.
        assertTrue(GameAPI.nativeGetResultScoresRow(centred, 0).startsWith("2;300;1;" + ed + ";"));
    }

    @Test
    public void dashboardResultCodeBecomesTheStatus() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        signIn(activity, "fay@example.com");

        assertEquals(0, GameAPI.nativeShowDashboard(GameAPI.V3X_GAME_STATE_LEADERBOARDS));
        ShadowLooper.idleMainLooper();
        // The status is 1 while the screen is open.
        assertEquals(1, GameAPI.nativeGetDashboardStatus());
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9005, screen.requestCode);

        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        // Afterwards the status is the screen's result code.
        assertEquals(Activity.RESULT_CANCELED, GameAPI.nativeGetDashboardStatus());
    }

    @Test
    public void dashboardWhenSignedOutAsksToSignIn() throws Exception {
        QRevengeActivity activity = GameHost.launch();

        // While signed out the call fails, sets the status to -1 and starts the 9003 sign-in
        // screen.
        assertEquals(-1, GameAPI.nativeShowDashboard(GameAPI.V3X_GAME_STATE_LEADERBOARDS));

        assertEquals(-1, GameAPI.nativeGetDashboardStatus());
        assertEquals(9003, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Signed in, but the game service has ended the session: the screen's request fails.
        signIn(activity, "hal@example.com");
        // Ending the session only in the service leaves GameAPI thinking it is signed in, so the
        // call returns 0. The failure shows up after the looper runs.
        GameService.get().signOut();
        assertEquals(0, GameAPI.nativeShowDashboard(GameAPI.V3X_GAME_STATE_LEADERBOARDS));
        ShadowLooper.idleMainLooper();
        assertEquals(-1, GameAPI.nativeGetDashboardStatus());
        assertEquals(9003, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void playerNameAndPhotoDownload() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        signIn(activity, "gus@example.com");
        String id = GameAPI.nativeGetPlayerID();

        // The display name matches the account name up to the at sign.
        assertEquals("gus", GameAPI.nativeGetDisplayName(id, 0));
        int download = URLRequest.nativeDownloadFile(GameAPI.nativeGetPhotoURL(id, 1), "");
        ShadowLooper.idleMainLooper();

        // The photo is saved in the cache directory as icon.png and is not empty.
        assertEquals(200, URLRequest.nativeDownloadGetStatus(download));
        File png = new File(URLRequest.nativeDownloadGetPath(download));
        assertEquals(new File(activity.getCacheDir(), "icon.png"), png);
        assertTrue(png.length() > 0);
    }

    @Test
    public void outdatedPlayServicesDialogOpensTheStore() throws Exception {
        // The availability status is static. It is changed for this launch and restored in the
        // finally block so that later tests see 0 again.
        GoogleApiAvailability.sStatus = 2;
        try {
            QRevengeActivity activity = GameHost.launch();
            AlertDialog dialog = null;
            // Scans all shown dialogs for the one with the outdated-services title and keeps the
            // last match. If none is found, the click below throws a NullPointerException.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog && activity.getString(R.string.gamehelper_outdated_gms_title).equals(shadowOf((AlertDialog) shown).getTitle())) {
                    dialog = (AlertDialog) shown;
                }
            }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            Intent store = shadowOf(activity).getNextStartedActivity();
            // The positive button opens the store page of the services package.
            assertEquals("market://details?id=com.google.android.gms", store.getDataString());
        } finally {
            GoogleApiAvailability.sStatus = 0;
        }
    }
}
