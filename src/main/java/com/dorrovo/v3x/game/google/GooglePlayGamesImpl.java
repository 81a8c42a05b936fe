/*
 * Signs a player in to Google Play Games through Google sign-in and exposes leaderboards,
 * achievements, dashboards and player images to the GameAPI base through integer-returning calls
 * that callers poll. connect starts either the interactive sign-in screen, whose result comes back
 * through onActivityResult, or a silent sign-in; onConnected then fetches the player id and player
 * record before isSignedIn reports 1. The hosting activity's lifecycle callbacks repeat a silent
 * sign-in on start and drop the connection on stop. Score submissions and score queries run on one
 * shared background thread, and query results land in two tables keyed by a query id that the
 * caller then polls with getResultScoresResults and getResultScoresRow. The constructor's context
 * must be a FragmentActivity, because getActivity casts it to one.
 */
package com.dorrovo.v3x.game.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import games.AnnotatedData;
import games.GamesClients;
import games.LeaderboardScores;

import tasks.CompleteListener;
import tasks.FailureListener;
import tasks.ResultListener;
import tasks.Task;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.images.ImageManager;
import com.dorrovo.googleplay.R;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.game.GameAPI;

import leaderboard.LeaderboardScore;

import auth.SignInIntents;

import signin.GoogleSignInClient;
import signin.GoogleSignInResult;

import common.GoogleApiAvailability;

import api.ApiException;

import net.jalvovia.FileDownload;

import drive.Drive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Connection state lives in instance fields, but the signed-in flag, the current player id and the
 * cached players are written to static members of GameAPI.
 */
public class GooglePlayGamesImpl extends GameAPI {

    public static final String TAG = "GooglePlayGames";

    /**
     * Bit flags ORed into the constructor's clients argument, each selecting OAuth scopes to
     * request; for example 5 asks for the app folder scope and the lite games scope.
     */
    public static final int CLIENT_GAMES_LITE = 1;
    public static final int CLIENT_GAMES = 2;
    public static final int CLIENT_APPFOLDER = 4;
    public static final int CLIENT_APPINVITE = 8;

    /**
     * Set the first time the outdated-services dialog is shown, so checkAvailability offers the
     * upgrade at most once per instance.
     */
    private boolean mAskServiceUpgrade;
    private ImageManager mImageManager = null;
    private Context mContext;
    private boolean mConnected;
    /**
     * True from connect until the runnable that connect posts has started the sign-in request;
     * isSignedIn reports 0 while it is set.
     */
    public boolean mConnecting;

    private boolean mDebugLog;
    private int mScopes;
    /**
     * Last id handed out by retrievesScores; it only increases, and reportScore returns its
     * current value.
     */
    private int mQueryID;
    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * Successful leaderboard loads keyed by query id, written from task callbacks and read by the
     * polling getters, and emptied when the activity pauses or stops. Hashtable's synchronized
     * methods keep each single put and get consistent across those threads.
     */
    private Hashtable<Integer, AnnotatedData<LeaderboardScores.LoadScoresResult>> mPendingResults;
    /**
     * Query ids whose load failed, mapped to the exception message or an empty string; a key here
     * makes getResultScoresResults report 0.
     */
    private Hashtable<Integer, String> mFailedResults;
    /**
     * 1 while a dashboard launch is in progress and -1 after a failure; otherwise it holds the
     * dashboard activity's result code as delivered to onActivityResult.
     */
    private int mDashboardStatus;

    // Sets the amount of time an idle thread waits before terminating
    private static final int KEEP_ALIVE_TIME = 30;
    // Sets the time unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    // Sets the initial threadpool size to 1
    private static final int NUMBER_OF_CORES = 1;
    // A queue of Runnables
    private static final BlockingQueue<Runnable> mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>();
    // A managed pool of background threads
    public static ThreadPoolExecutor mDecodeThreadPool = new ThreadPoolExecutor(
            NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT,
            mDecodeWorkQueue);

    /**
     * The pool has one core thread and one maximum thread over an unbounded queue, so queued
     * runnables run one at a time in submission order and the pool never grows past one thread.
     */
    private static void QueueRunnable(Runnable runnable) {
        mDecodeThreadPool.execute(runnable);
    }

    /**
     * The app folder scope is added on its own, while the lite games scope wins over the full
     * games scope when both bits are set; for example clients 3 requests only the lite scope, and
     * clients 6 requests the app folder scope and the full games scope.
     */
    public GooglePlayGamesImpl(Context context, boolean debugLog, int clients) {

        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        if ((clients & CLIENT_APPFOLDER) != 0) {
            builder.requestScopes(Drive.SCOPE_APPFOLDER);
        }

        if ((clients & CLIENT_GAMES_LITE) != 0) {
            builder.requestScopes(GamesClients.SCOPE_GAMES_LITE);
        } else if ((clients & CLIENT_GAMES) != 0) {
            builder.requestScopes(GamesClients.SCOPE_GAMES);
        }

        mGoogleSignInClient = GoogleSignIn.getClient(context, builder.build());
        mConnected = false;
        mContext = context;
        mDebugLog = debugLog;
        mScopes = clients;
        // This must come after mContext is assigned, because checkAvailability reads it.
        // checkAvailability returns -1, 9 or -2, none of them zero, so this branch runs on every
        // path and the tables used by the lifecycle callbacks and the query getters are always
        // created.
        if (checkAvailability() != 0) {
            queryAdvertisingId();
            mImageManager = ImageManager.create(context);
            mPendingResults = new Hashtable<Integer, AnnotatedData<LeaderboardScores.LoadScoresResult>>();
            mFailedResults = new Hashtable<Integer, String>();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    /**
     * Request code 9003 is the value onActivityResult matches to read the signed-in account; the
     * cast requires mContext to be an Activity.
     */
    private void beginUserInitiatedSignIn() {
        ((Activity)mContext).startActivityForResult(mGoogleSignInClient.getSignInIntent(), 9003);
    }

    /**
     * Maps the Play services availability code to a return value: codes 1 and 2 give -2, codes 3
     * and 9 give -1, and any other code gives 9. Code 2 also shows, at most once per instance, a
     * dialog offering to open the store page for Google Play services.
     */
    private int checkAvailability() {
        switch (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext)) {
            case 1:
                break;

            case 2:
                // Ask only once to update Google Play services
                if (mAskServiceUpgrade) break;

                // The AlertDialog.Builder constructor that takes a theme exists only from API
                // level 11, so older devices skip the dialog and mAskServiceUpgrade stays false.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
                    mAskServiceUpgrade = true;
                    Logger.w(TAG, "isGooglePlayServicesAvailable failed");
                    if (AppActivity.mSingleton != null)
                        AppActivity.mSingleton.showProgressHUD(0);
                    final AlertDialog.Builder confirm = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                    confirm.setMessage(mContext.getString(R.string.gamehelper_outdated_gms_body)).setTitle(mContext.getString(R.string.gamehelper_outdated_gms_title));
                    confirm.setPositiveButton(mContext.getString(R.string.gamehelper_outdated_update), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A failure to start the store activity is swallowed so that the
                            // dialog still closes.
                            try {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                            } catch (Throwable t) { }
                            dialog.dismiss();
                        }
                    });
                    confirm.show();
                }
                break;

            case 3:
            case 9:
                Logger.e(TAG, "isGooglePlayServicesAvailable failed");
                return -1;

            default:
                return 9;
        }
        return -2;
    }

    /**
     * Every caller depends on mContext being a FragmentActivity; any other context makes this cast
     * throw ClassCastException.
     */
    private FragmentActivity getActivity() {
        return (FragmentActivity) mContext;
    }

    /**
     * Returns null instead of throwing when the last account cannot be read, so the Games client
     * calls that use it then receive a null account.
     */
    private GoogleSignInAccount getGSI() {
        try { return GoogleSignIn.getLastSignedInAccount(getActivity());
        } catch (Throwable t) { }
        return null;
    }

    /**
     * Appends the API status code when there is one; for example, an ApiException with code 7 logs
     * "signOut() failed! status 7". Other exceptions log the details unchanged.
     */
    private void handleException(Exception e, String details) {
        if (e instanceof ApiException) {
            details += " status " + ((ApiException) e).getStatusCode();
        }
        Logger.e(TAG, details);
    }

    /**
     * Unlike onDisconnected, this also clears the static mWasSigned flag, so later activity starts
     * no longer attempt a silent sign-in.
     */
    private void onFailedToSignIn() {
        GameAPI.mWasSigned = false;
        mConnected = false;
        mConnecting = false;
    }

    /**
     * getIdThread runs on the shared background thread so the caller is never blocked, and
     * anything it throws is printed instead of ending the pool thread.
     */
    private void queryAdvertisingId() {
        QueueRunnable(new Runnable() {
            @Override
            public void run() {
                Logger.v(TAG, "queryAdvertisingId");
                try { getIdThread(); }
                catch (Throwable t) { t.printStackTrace(); }
            }
        });
    }

    /**
     * A successful task goes to onConnected and any other outcome goes to onDisconnected, which
     * keeps mWasSigned set, so the next start tries again. The failure listener only logs, and
     * only with debug logging on.
     */
    private void signInSilently() {
        if (mDebugLog) Logger.v(TAG, "signInSilently()");

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(getActivity(), new CompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    if (mDebugLog) Logger.v(TAG, "signInSilently(): success");
                    onConnected(task.getResult());
                } else {
                    if (mDebugLog) Logger.d(TAG, "signInSilently(): failure : " + task.getException());
                    onDisconnected();
                }
            }
        }).addOnFailureListener(new FailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (mDebugLog) {
                    e.printStackTrace();
                    Logger.e(TAG, "signInSilently(): failed " + e.getMessage());
                }
            }
        });
    }

    /**
     * onDisconnected runs whether or not the sign-out succeeded, so local state is cleared even
     * when the request fails; mWasSigned is left as it is.
     */
    private void signOut() {
        if (mDebugLog) Logger.d(TAG, "signOut()");
        mGoogleSignInClient.signOut().addOnCompleteListener(getActivity(), new CompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    if (mDebugLog) Logger.d(TAG, "signOut(): success");
                } else {
                    handleException(task.getException(), "signOut() failed!");
                }
                onDisconnected();
            }
        });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Lifecycle callbacks can arrive for other activities; only events for the activity given
        // as the context are handled.
        if (activity != mContext) return;
        Logger.v(TAG, "onActivityStarted");
        // A silent sign-in is tried again only while mWasSigned is still set from an earlier
        // connect.
        if (mWasSigned) {
            signInSilently();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity != mContext) return;
        Logger.v(TAG, "onActivityStopped");
        // Dropping the tables means that a caller polling an earlier query id then gets -1 from
        // getResultScoresResults.
        mPendingResults.clear();
        mFailedResults.clear();
        // Only the connection is dropped: the account stays signed in and mWasSigned stays set, so
        // the next onActivityStarted signs in silently again.
        if (mWasSigned) {
            onDisconnected();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity != mContext) return;
        // Same clearing as on stop: an id issued before the pause reads as unknown unless its
        // callback stores a result after this point.
        mPendingResults.clear();
        mFailedResults.clear();
    }

    @Override
    // Handle the result of the sign-in and dashboard intents
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 9003 carries the interactive sign-in started by beginUserInitiatedSignIn, and
        // 9005 carries the dashboard activity launched by showDashboard; other codes are ignored.
        Logger.v(TAG, "onActivityResult " + requestCode + ", response: " + resultCode);
        switch (requestCode) {
            case 9003:
                GoogleSignInResult result = SignInIntents.API.getResult(data);
                try {
                    if (result.isSuccess()) {
                        onConnected(result.getSignInAccount());
                    } else {
                        // The result's status message is shown when present, falling back to the
                        // localized sign-in-failed string when it is null or empty.
                        onFailedToSignIn();
                        String message = result.getStatus().getStatusMessage();
                        if (message == null || message.isEmpty()) {
                            message = getActivity().getString(R.string.gamehelper_sign_in_failed);
                        }
                        new AlertDialog.Builder(getActivity()).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
                    }
                } catch (Throwable t) {
                    // Any throwable while reading the result, such as a null result from
                    // getResult, shows the generic sign-in-failed message instead.
                    String message = getActivity().getString(R.string.gamehelper_sign_in_failed);
                    new AlertDialog.Builder(getActivity()).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
                }
                break;
            case 9005:
                // Replaces the 1 that showDashboard set with the dashboard activity's result code,
                // which getDashboardStatus then reports.
                mDashboardStatus = resultCode;
                break;
        }
    }

    /**
     * Two chained requests: first the player id, then the full player record. mConnected becomes
     * true only when the id arrives, so isSignedIn stays 0 until then; a failed id request has no
     * listener here, so the state stays disconnected.
     */
    public void onConnected(final GoogleSignInAccount account) {
        Logger.v(TAG, "onConnected");

        GamesClients.playersClient(getActivity(), account).getCurrentPlayerId().addOnSuccessListener(new ResultListener<String>() {
            @Override
            public void onSuccess(String playerId) {
                GameAPI.mPlayerID = playerId;
                mConnected = true;
                mConnecting = false;
                // The player record is requested only after the connection is already reported, so
                // a caller can see isSignedIn return 1 before the player's name and images are
                // cached.
                GamesClients.playersClient(getActivity(), account).getCurrentPlayer().addOnSuccessListener(new ResultListener<com.google.android.gms.games.Player>() {
                    @Override
                    public void onSuccess(final com.google.android.gms.games.Player currentPlayer) {
                        if (mDebugLog) Logger.v(TAG, "Player " + currentPlayer.toString());
                        cachePlayer(currentPlayer);
                    }
                });
            }
        });
    }

    /**
     * Clears the player id and the connection but keeps mWasSigned, so the next onActivityStarted
     * tries a silent sign-in again.
     */
    public void onDisconnected() {
        if (mDebugLog) Logger.d(TAG, "onDisconnected()");
        GameAPI.mPlayerID = null;
        mConnected = false;
    }

    /**
     * Stores the display name and image URIs under the player's id in GameAPI; a missing image is
     * stored as an empty string rather than null.
     */
    private void cachePlayer(com.google.android.gms.games.Player gamesPlayer) {
        GameAPI.Player player = new GameAPI.Player();
        player.holderDisplayName = gamesPlayer.getDisplayName();

        if (gamesPlayer.hasHiResImage()) {
            player.holderHiResImageUri = gamesPlayer.getHiResImageUri().toString();
        } else player.holderHiResImageUri = "";

        if (gamesPlayer.hasIconImage()) {
            player.holderIconImageUri = gamesPlayer.getIconImageUri().toString();
        } else player.holderIconImageUri = "";

        GameAPI.addPlayer(gamesPlayer.getPlayerId(), player);

        if (mDebugLog) {
            Logger.v(TAG, "[ " + gamesPlayer.getPlayerId());
            Logger.v(TAG, "holderDisplayName: " + player.holderDisplayName);
            Logger.v(TAG, "holderHiResImageUri: " + player.holderHiResImageUri);
            Logger.v(TAG, "holderIconImageUri: " + player.holderIconImageUri + "]");
        }
    }

    /**
     * Score result processing
     */
    private void cachePlayer(LeaderboardScore score) {
        // Same as the other overload, but built from a leaderboard row with the URIs tested for
        // null; the key is the score holder's player id, so each row read through
        // getResultScoresRow refreshes that holder's cached entry.
        Player player = new Player();
        player.holderDisplayName = score.getDisplayName();

        if (score.getHiResImageUri() != null) {
            player.holderHiResImageUri = score.getHiResImageUri().toString();
        } else player.holderHiResImageUri = "";

        if (score.getIconImageUri() != null) {
            player.holderIconImageUri = score.getIconImageUri().toString();
        } else player.holderIconImageUri = "";

        GameAPI.addPlayer(score.getScoreHolder().getPlayerId(), player);
    }

    // For advertising IDs
    private void getIdThread() {
    }

    @Override
    public void downloadContentFile(final FileDownload file, final int downloadId, final Uri cachedFileUri) {
        // Without an image manager the record is marked 500 at once. Otherwise the load is posted
        // to the UI thread and the outcome appears only later in file.status, set by the load
        // callback: 200 once the PNG is written, 400 on any failure.
        if (mImageManager != null) {
            final Runnable loadImage = new Runnable() {
                @Override
                public void run() {
                    Logger.v(TAG, "loadImage " + cachedFileUri);
                    try {
                    mImageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(final Uri uri, final Drawable drawable, boolean isRequestedDrawable) {

                            // The callback finds its download record again by uri through the HTTP
                            // pool instead of using the method's file parameter, which this local
                            // shadows; for an unknown uri it logs and leaves every status
                            // unchanged.
                            FileDownload file = AppActivity.mSingleton.mHttpPool.reverseHttpWebDownload(uri);
                            if (file == null) {
                                Logger.e(TAG, "Not found uri " + uri);
                                return;
                            }

                            OutputStream outputStream = null;
                            try {
                                if (drawable != null) {
                                    // Only a BitmapDrawable can be saved; any other drawable type
                                    // throws ClassCastException here, which the outer handler
                                    // turns into 400.
                                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                    try {
                                        // The cached file is named from the last segment of the
                                        // uri path plus .png; for example, a path /images/icon123
                                        // is written to icon123.png in the cache directory, so two
                                        // uris ending in the same segment write the same file.
                                        file.file = new File(getActivity().getCacheDir(), new File(uri.getPath()).getName() + ".png");
                                        outputStream = new FileOutputStream(file.file.getPath());
                                        // PNG is lossless, so the quality argument of 100 does not
                                        // change the output.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                        file.status = HttpURLConnection.HTTP_OK;
                                        Logger.v(TAG, "Image downloaded");
                                    } catch (FileNotFoundException e) {
                                        Logger.e(TAG, e.getMessage());
                                        e.printStackTrace();
                                        file.status = HttpURLConnection.HTTP_BAD_REQUEST;
                                    } catch (Throwable t) {
                                        Logger.e(TAG, t.getMessage());
                                        t.printStackTrace();
                                        file.status = HttpURLConnection.HTTP_BAD_REQUEST;
                                    } finally {
                                        // The stream is closed in finally so that a failed
                                        // compress does not keep the file open; an error on close
                                        // is only logged and leaves the status as it was set.
                                        if (outputStream != null) {
                                            try { outputStream.close(); }
                                            catch (IOException e) { Logger.e(TAG, e.getMessage()); }
                                        }
                                    }
                                } else {
                                    Logger.e(TAG, "Bad request. Not drawable");
                                    file.status = HttpURLConnection.HTTP_BAD_REQUEST;
                                }
                            } catch (Throwable t) {
                                Logger.e(TAG, t.getMessage());
                                t.printStackTrace();
                                file.status = HttpURLConnection.HTTP_BAD_REQUEST;
                            }
                        }
                    }, cachedFileUri);
                    } catch (Throwable t) { t.printStackTrace(); }
                }
            };

            // Load image on UI thread
            getActivity().runOnUiThread(loadImage);
        } else {
            Logger.e(TAG, "downloadContentFile: FAILED");
            file.status = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    @Override
    public int getDashboardStatus() {
        return mDashboardStatus;
    }

    /**
     * Polled with an id from retrievesScores. It returns 0 when the load failed, the row count
     * once the load succeeded (0 if the result holds no data), and -1 while the id is unknown:
     * still loading, never issued, or cleared by a pause or stop. Failure is checked first, so an
     * id found in both tables reads as failed.
     */
    @Override
    public int getResultScoresResults(int id) {
        if (mFailedResults.containsKey(id)) {
            return 0;
        }
        if (mPendingResults.containsKey(id)) {
            Logger.v(TAG, "getResultScoresResults");
            AnnotatedData<LeaderboardScores.LoadScoresResult> results = mPendingResults.get(id);
            if (results.get() != null) {
                int count = results.get().getScores().getCount();
                Logger.v(TAG, "| LoadScoresResult: " + count + " score(s)");
                return count;
            }
            else Logger.e(TAG, "| LoadScoresResult: null");
            return 0;
        }
        return -1;
    }

    @Override
    public String getResultScoresRow(int id, int index) {
        // The default is returned unchanged when the id has no stored result, when the result is
        // null, or when reading the row throws, for example for an index past the row count.
        String score = ";;;;;";
        if (mPendingResults.containsKey(id)) {
            try {
                AnnotatedData<LeaderboardScores.LoadScoresResult> results = mPendingResults.get(id);
                if (results.get() != null) {
                    LeaderboardScore row = results.get().getScores().get(index);
                    // Integer division cuts milliseconds to whole seconds; for example, 12999 ms
                    // gives 12.
                    long timestamp = row.getTimestampMillis() / 1000;
                    // The row format is rank;score;tag;playerId;seconds, with a null score tag
                    // written as 0; for example, "3;1,200;0;p1;12".
                    score = row.getDisplayRank() + ";" + row.getDisplayScore() + ";" + (row.getScoreTag() != null ? row.getScoreTag() : "0") + ";" + row.getScoreHolder().getPlayerId() + ";" + timestamp;
                    Logger.v(TAG, score);
                    cachePlayer(row);
                }
                else Logger.e(TAG, "| Not found");
            } catch (Throwable t) { t.printStackTrace(); }
        }
        return score;
    }

    /**
     * Returns 1 only when mWasSigned is set, no connect runnable is pending, and onConnected has
     * received the player id; every other combination gives 0.
     */
    @Override
    public int isSignedIn() {
        if (mWasSigned) {
            if (mConnecting) {
                if (mDebugLog) Logger.w(TAG, "Still connecting");
                return 0;
            }
            return mConnected ? 1 : 0;
        }
        return 0;
    }

    @Override
    public int update() {
        return 0;
    }

    @Override
    public int challengeScore(final String leaderboardId, final long score, final long points) {
        // Submits through the same path as reportScore, with points sent as the score tag string,
        // and returns 0 whether or not anything was queued.
        if (isSignedIn() > 0) {
            QueueRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        GamesClients.leaderboardsClient(getActivity(), getGSI()).submitScore(leaderboardId, score, Long.toString(points));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return 0;
    }

    @Override
    public int connect(final int mode) {
        // mWasSigned is set before sign-in starts, so a failed silent attempt leaves it set and
        // each later activity start retries; only a failed interactive sign-in in onActivityResult
        // clears it. Any nonzero mode shows the sign-in screen, and 0 tries a silent sign-in.
        Logger.i(TAG, "connect : " + mode);
        GameAPI.mWasSigned = true;
        mConnecting = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mode != 0) {
                    beginUserInitiatedSignIn();
                } else {
                    signInSilently();
                }
                // mConnecting is cleared as soon as the request has been started, not when it
                // completes; the connected state arrives later through onConnected, so callers
                // poll isSignedIn.
                mConnecting = false;
            }
        });
        return 0;
    }

    /**
     * completed true unlocks the achievement and false only reveals it. Returns -1 when not signed
     * in or when the call throws, 0 otherwise.
     */
    @Override
    public int reportAchievement(final String achievementId, final boolean completed) {
        // Runs on the calling thread, unlike score submission; the unlock or reveal request is not
        // awaited, so 0 only means that the request was issued.
        if (isSignedIn() > 0) {
            try {
                Logger.i(TAG, "Unlock " + achievementId);
                if (completed) {
                    GamesClients.achievementsClient(getActivity(), getGSI()).unlock(achievementId);
                } else {
                    GamesClients.achievementsClient(getActivity(), getGSI()).reveal(achievementId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            Logger.w(TAG, "Not signed in !");
            return -1;
        }
        return 0;
    }

    @Override
    public int reportScore(final String leaderboardId, final long score, final long points) {
        // The submit is queued on the background thread with points sent as the score tag string.
        // When signed in, the return value is mQueryID unchanged, which is the id of the last
        // retrievesScores query or 0 if there was none; when not signed in, it is 0.
        if (isSignedIn() > 0) {
            QueueRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        GamesClients.leaderboardsClient(getActivity(), getGSI()).submitScore(leaderboardId, score, Long.toString(points));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            return 0;
        }
        return mQueryID;
    }

    @Override
    public int retrievesScores(final String leaderboardId, final int collection, final int timespan, final int maxResults, int flag) {

        Logger.v(TAG, "queryScores " + leaderboardId + ", " + maxResults);

        // The id is reserved on the calling thread before the work is queued, so the callbacks
        // store results under the same key the caller receives; the final return reads mQueryID,
        // which equals queryId unless another query starts in between.
        if (isSignedIn() > 0) {
            final int queryId = ++mQueryID;
            // Bit 2 of flag selects player-centered scores; for example, flag 2 or 3 loads scores
            // around the player, while 0 or 1 loads the top scores.
            final boolean centered = (flag & 2) != 0;
            QueueRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        // maxResults is clamped to the range 1 to 25; for example, 40 becomes 25
                        // and 0 becomes 1.
                        int maxres = maxResults;
                        if (maxres > 25) maxres = 25;
                        else if (maxres < 1) maxres = 1;
                        if (centered) {
                            // Any nonzero collection value is passed on as 1, zero as 0.
                            GamesClients.leaderboardsClient(getActivity(), getGSI()).loadPlayerCenteredScores(leaderboardId, timespan, (collection != 0 ? 1 : 0), maxres)
                                .addOnSuccessListener(new ResultListener<AnnotatedData<LeaderboardScores.LoadScoresResult>>() {
                                    @Override
                                    public void onSuccess(AnnotatedData<LeaderboardScores.LoadScoresResult> result) {
                                        Logger.v(TAG, "loadPlayerCenteredScores: has completed");
                                        Logger.v(TAG, result.toString());
                                        mPendingResults.put(queryId, result);
                                    }
                                })
                                .addOnFailureListener(new FailureListener() {
                                    @Override
                                    public void onFailure(Exception exception) {
                                        mFailedResults.put(queryId, exception.getMessage());
                                    }
                                });
                        } else {
                            GamesClients.leaderboardsClient(getActivity(), getGSI()).loadTopScores(leaderboardId, timespan, (collection != 0 ? 1 : 0), maxres)
                                .addOnSuccessListener(new ResultListener<AnnotatedData<LeaderboardScores.LoadScoresResult>>() {
                                    @Override
                                    public void onSuccess(AnnotatedData<LeaderboardScores.LoadScoresResult> result) {
                                        Logger.v(TAG, "loadTopScores: has completed");
                                        Logger.v(TAG, result.toString());
                                        mPendingResults.put(queryId, result);
                                    }
                                })
                                .addOnFailureListener(new FailureListener() {
                                    @Override
                                    public void onFailure(Exception exception) {
                                        mFailedResults.put(queryId, exception.getMessage());
                                    }
                                });
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "retrievesScores failed");
                        e.printStackTrace();
                        // An exception while starting the load is recorded as a failure with an
                        // empty message, so the poller sees 0 rather than -1.
                        mFailedResults.put(queryId, "");
                    }
                }
            });
            Logger.v(TAG, "=>" + mQueryID);
        } else {
            Logger.w(TAG, "Not logged in !");
            return 0;
        }
        return mQueryID;
    }

    /**
     * Page 0 and any unlisted page open leaderboards, 1 opens achievements, 2 does nothing. Status
     * is 1 while launching, and -1 when not signed in or when the launch throws or fails. In each of
     * those cases the user is signed out and asked to sign in again.
     */
    @Override
    public int showDashboard(final int page) {
        if (isSignedIn() > 0) {
            // The status is replaced by onActivityResult with request code 9005 when the dashboard
            // activity returns. Page 2 launches nothing, so the status stays 1.
            mDashboardStatus = 1;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shared by both intent requests: a failed intent fetch signs out, restarts
                    // the interactive sign-in and sets the status to -1.
                    FailureListener failed = new FailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            signOut();
                            beginUserInitiatedSignIn();
                            mDashboardStatus = -1;
                        }
                    };
                    try {
                        switch (page) {
                            case 0:
                                GamesClients.leaderboardsClient(getActivity(), getGSI()).getAllLeaderboardsIntent().addOnSuccessListener(new ResultListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        getActivity().startActivityForResult(intent, 9005);
                                    }
                                }).addOnFailureListener(failed);
                                break;
                            case 1:
                                GamesClients.achievementsClient(getActivity(), getGSI()).getAchievementsIntent().addOnSuccessListener(new ResultListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        getActivity().startActivityForResult(intent, 9005);
                                    }
                                }).addOnFailureListener(failed);
                                break;
                            case 2:
                                break;
                            default:
                                GamesClients.leaderboardsClient(getActivity(), getGSI()).getAllLeaderboardsIntent().addOnSuccessListener(new ResultListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        getActivity().startActivityForResult(intent, 9005);
                                    }
                                }).addOnFailureListener(failed);
                        }

                    } catch (Throwable t) {
                        signOut();
                        beginUserInitiatedSignIn();
                        mDashboardStatus = -1;
                    }
                }
            });
            return 0;
        }
        // When not signed in, the sign-out and the interactive sign-in start here on the calling
        // thread rather than through runOnUiThread.
        signOut();
        beginUserInitiatedSignIn();
        mDashboardStatus = -1;
        return -1;
    }

}
