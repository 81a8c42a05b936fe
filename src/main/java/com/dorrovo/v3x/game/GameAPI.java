/*
 * Bridges native calls to whichever game-service backend is installed in
 * AppActivity.mSingleton.mGameAPI. Each static native* method checks that a backend exists, then
 * forwards to the matching abstract method and passes its int or string result back unchanged. If
 * no backend exists, it returns a fallback instead. A static, ID-keyed player cache is filled
 * through addPlayer and read by the name, photo and alias lookups. Backends extend this class and
 * so also receive activity lifecycle and content-download callbacks through the two interfaces.
 */
package com.dorrovo.v3x.game;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dorrovo.v3x.AppActivity;

import java.util.Enumeration;
import java.util.Hashtable;

import net.jalvovia.ContentDownloadListener;
import net.jalvovia.FileDownload;

public abstract class GameAPI implements Application.ActivityLifecycleCallbacks, ContentDownloadListener
{
	/**
	 * Backend identifiers; AppActivityGooglePlay passes V3X_GAME_API_GOOGLE_PLAY to
	 * native_onInitGameAPI.
	 */
	public static final int V3X_GAME_API_NONE = 0;
	public static final int V3X_GAME_API_GAME_CENTER = 1;
	public static final int V3X_GAME_API_GOOGLE_PLAY = 2;
    public static final int V3X_GAME_API_AMAZON_GAMECIRCLE = 3;
	public static final int V3X_GAME_API_PARSE = 4;
	public static final int V3X_GAME_API_XBLIVE = 5;
	public static final int V3X_GAME_API_PSN = 6;
	
	public static final int V3X_GAME_STATE_DEFAULT = -1;
	public static final int V3X_GAME_STATE_LEADERBOARDS = 0;
	public static final int V3X_GAME_STATE_ACHIEVEMENTS = 1;	
	public static final int V3X_GAME_STATE_CHALLENGES = 2;

	private static final String LOG_TAG = "GameAPI";
	
	/**
	 * A non-static inner class, so creating a Player needs an enclosing GameAPI instance.
	 * nativeGetPhotoURL chooses between the two URIs, and reverseLookupFromAlias matches on the
	 * display name.
	 */
	public class Player
	{
        public String holderIconImageUri;
        public String holderHiResImageUri;
		public String holderDisplayName;
	};
	
    public static boolean mWasSigned = false; 
	/**
	 * nativeGetPlayerID reports this only while the backend says the player is signed in.
	 */
	public static String mPlayerID = null;
	/**
	 * Shared by every lookup below. Hashtable synchronizes each call and holds at most one Player
	 * per ID.
	 */
	public static Hashtable<String, Player> mPlayerList = new Hashtable<String, Player>();

    /**
     * Hashtable throws on a null key or value, so these early returns turn null input into a
     * no-op. Adding a second Player under an existing ID replaces the first.
     */
    public static void addPlayer(String id, Player player)
    {
        if (player == null)
            return;
        if (id == null)
            return;
        if (mPlayerList != null)
        {
            mPlayerList.put(id, player);
        }
    }

    /**
     * The id must not be null, because Hashtable.containsKey throws on a null key. An unknown ID
     * yields null.
     */
    public static Player getPlayer(String id)
    {
        if (mPlayerList.containsKey(id))
            return mPlayerList.get(id);
        return null;
    }

    /**
     * Scans every entry linearly and returns the first ID whose display name equals the alias, or
     * null if none matches. Hashtable enumeration order is unspecified, so when two players share
     * a name, either ID may come back.
     */
    public static String reverseLookupFromAlias(String alias)
    {
        Enumeration<String> keys = mPlayerList.keys();

        while(keys.hasMoreElements())
        {
            String element = keys.nextElement();
            Player player = mPlayerList.get(element);
            if (player.holderDisplayName.equals(alias))
                return element;
        }
        return null;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    // Native calls
    ////////////////////////////////////////////////////////////////////////////////

    public static int nativeConnect(int state)
    {
        // Every forwarder returns -1 when no backend is installed, so native code can tell
        // "unavailable" apart from the backend's own codes.
        if (AppActivity.mSingleton.mGameAPI == null)
            return(-1);
        // Recreates the cache if it was cleared, before the backend starts filling it during
        // connect.
        if (mPlayerList == null)
            mPlayerList = new Hashtable<String, Player>();
        return(AppActivity.mSingleton.mGameAPI.connect(state));
    }
    
    public static int nativeIsSignedIn()
    {
        // Reports 0 (not signed in) rather than -1 when there is no backend.
        if (AppActivity.mSingleton.mGameAPI == null)
            return(0);
        return(AppActivity.mSingleton.mGameAPI.isSignedIn());
    }
    
    public static int nativeShowDashboard(int vstate)
    {
        if (AppActivity.mSingleton.mGameAPI == null)
            return(-1);
        return(AppActivity.mSingleton.mGameAPI.showDashboard(vstate));
    }

    public static int nativeGetDashboardStatus()
    {
        if (AppActivity.mSingleton.mGameAPI == null)
            return(-1);
        return(AppActivity.mSingleton.mGameAPI.getDashboardStatus());
    }

    public static int nativeReportScore(String identifier, long score, long points)
    {
        if (AppActivity.mSingleton.mGameAPI == null)
            return(-1);
        return(AppActivity.mSingleton.mGameAPI.reportScore(identifier, score, points));
    }
    
    public static int nativeChallengeScore(String identifier, long score, long points)
    {
        if (AppActivity.mSingleton.mGameAPI == null)
            return(-1);
        return(AppActivity.mSingleton.mGameAPI.challengeScore(identifier, score, points));
    }
    
    public static int nativeReportAchievement(String identifier, boolean completed)
    { 
        if (AppActivity.mSingleton.mGameAPI == null)
            return(-1);
        return(AppActivity.mSingleton.mGameAPI.reportAchievement(identifier, completed));
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    // results
    ////////////////////////////////////////////////////////////////////////////////
    
    public static int nativeRetrievesScores(String identifier, int iscate, int inum, int medal, int subfilter)
    { 
        if (AppActivity.mSingleton.mGameAPI == null)
            return(-1);
        return(AppActivity.mSingleton.mGameAPI.retrievesScores(identifier, iscate, inum, medal, subfilter));
    }
    
	public static int nativeRetrievesPlayerScore(String identifier, int iscate, int inum, int medal)
	{
		return(-1);
    }
    
    public static int nativeGetResultScoreResults(int inum)
    {
        if (AppActivity.mSingleton.mGameAPI == null)
            return(-1);
        return(AppActivity.mSingleton.mGameAPI.getResultScoresResults(inum));
    }
    
    public static String nativeGetResultScoresRow(int irow, int irank)
    {
        // With no backend, a row of empty semicolon-separated fields stands in for a result row.
        if (AppActivity.mSingleton.mGameAPI == null)
	       	return(";;;;");
        return(AppActivity.mSingleton.mGameAPI.getResultScoresRow(irow, irank));
    }
        
    ////////////////////////////////////////////////////////////////////////////////
    // playerId
    ////////////////////////////////////////////////////////////////////////////////
    
    public static String nativeGetDisplayName(String id, int lru)
    {
        // An unknown ID yields an empty string rather than null.
        String name = "";
        Player player = getPlayer(id);
        if (player != null)
        {
            name = player.holderDisplayName;
        }
        return name;
    }
    
    public static String nativeGetPhotoURL(String id, int vsize)
    {
        String url = "";
        Player player = getPlayer(id);
        if (player == null)
        {
            return url;
        }
        // A nonzero vsize selects the icon URI and zero selects the hi-res URI. For example, vsize
        // 1 returns holderIconImageUri, or "" if that is null.
        if (vsize != 0)
        {
            if (player.holderIconImageUri != null)
            {
                url = player.holderIconImageUri;
            }
        }
        else
        {
            if (player.holderHiResImageUri != null)
            {
                url = player.holderHiResImageUri;
            }
        }
        return url;
    }
    
    public static String nativeGetPlayerID()
    {
        // Three outcomes: no cached ID gives "", no backend gives the cached ID, and a backend
        // reporting 0 from isSignedIn gives "" even though an ID is cached.
        if (mPlayerID == null)
            return "";
        if (AppActivity.mSingleton.mGameAPI == null)
            return mPlayerID;
        if (AppActivity.mSingleton.mGameAPI.isSignedIn() == 0)
            return "";
        return(mPlayerID);
    }

    /**
     * Implemented by each backend; the native* wrappers above return these values as they are.
     */
    public abstract int update();
    public abstract int connect(int state);
    public abstract int isSignedIn();
    public abstract int showDashboard(int vstate);
    public abstract int getDashboardStatus();
    public abstract int reportScore(String identifier, long score, long points); 
    public abstract int challengeScore(String identifier, long score, long points); 
    public abstract int reportAchievement(String identifier, boolean completed);
    public abstract int retrievesScores(String identifier, int iscate, int inum, int medal, int subfilter);
    public abstract int getResultScoresResults(int inum);
    public abstract String getResultScoresRow(int irow, int irank);
    
    public abstract void onActivityResult(int requestCode, int resultCode, Intent intent);
    
    /**
     * Redeclared abstract so each backend must handle downloads itself.
     */
    @Override
    public abstract void downloadContentFile(FileDownload download, int downloadId, Uri uri);
};
