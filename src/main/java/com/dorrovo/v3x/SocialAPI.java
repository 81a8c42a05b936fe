/*
 * Defines the contract every social-network backend fulfils, plus static entry points for native
 * code. Each static method looks up a backend by numeric id through
 * AppActivity.mSingleton.getSocialNetwork and forwards the call. When no backend is registered
 * under that id, it returns a neutral default instead: 0, false, an empty string or the pending
 * status. Sign-in, logout and the status, token and expiry getters take the id from the caller,
 * while the permission, invite and share calls always target id 1.
 */
package com.dorrovo.v3x;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/**
 * Declared abstract, so subclasses must also implement the ActivityLifecycleCallbacks methods this
 * class leaves open.
 */
public abstract class SocialAPI implements Application.ActivityLifecycleCallbacks
{
    private static final String TAG = "SocialAPI";

    /**
     * Sign-in status codes. nativeGetSignInStatus falls back to SIGNIN_STATUS_PENDING (0) when no
     * backend exists.
     */
    public static int SIGNIN_STATUS_PENDING = 0;
    public static int SIGNIN_STATUS_OK = 200;
    public static int SIGNIN_STATUS_ERROR = 400;

    /**
     * These two are not part of ActivityLifecycleCallbacks, so a backend sees activity results and
     * saved state only when a caller passes them in directly.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract boolean signIn(boolean show, String permissions);
    public abstract boolean logOut();
    public abstract boolean hasPermission(String permission);
    public abstract boolean requestNewReadPermissions(String permissions);
    public abstract boolean requestNewPublishPermissions(String permissions);
    public abstract int presentAppInvite(String url);

    public abstract int getSignInStatus();
    public abstract int getDialogStatus();
    public abstract String getAccessToken();
    public abstract long getExpirationDate();
    public abstract String getDialogResult();

    public abstract int presentShareDialogWithPhotoParams(String photo);
    public abstract int presentShareLinkWithParams(String link);


    /**
     * Any nonzero signinUI becomes show = true. The result of signIn is dropped and 0 is always
     * returned, so native code learns the outcome only from the status getters.
     */
    public static int nativeSignIn(int id, int signinUI, String permissions)
    {
        SocialAPI socialNetwork = AppActivity.mSingleton.getSocialNetwork(id);
        if (socialNetwork != null)
        {
            socialNetwork.signIn(signinUI != 0, permissions);
        }
        else
        {
            Logger.v(TAG, "No Social API enabled");
        }

        return 0;
    }

    public static void nativeLogout(int id)
    {
        SocialAPI socialNetwork = AppActivity.mSingleton.getSocialNetwork(id);
        if (socialNetwork != null)
        {
            socialNetwork.logOut();
        }
    }

    public static int nativeGetSignInStatus(int id)
    {
        SocialAPI socialNetwork = AppActivity.mSingleton.getSocialNetwork(id);
        if (socialNetwork != null)
        {
            return socialNetwork.getSignInStatus();
        }
        else
        {
            // A missing backend reads as a pending sign-in.
            return SIGNIN_STATUS_PENDING;
        }
    }
    
    public static String nativeGetDialogResult(int id)
    {
        SocialAPI socialNetwork = AppActivity.mSingleton.getSocialNetwork(id);
        if (socialNetwork != null)
        {
            return socialNetwork.getDialogResult();
        }
        else
        {
            return "";
        }
    }
    
    public static int nativeGetDialogStatus(int id)
    {
        SocialAPI socialNetwork = AppActivity.mSingleton.getSocialNetwork(id);
        if (socialNetwork != null)
        {
            return socialNetwork.getDialogStatus();
        }
        else
        {
            // A missing backend gives 0 here too, the same value as SIGNIN_STATUS_PENDING.
            return 0;
        }
    }

    public static String nativeGetAccessToken(int id)
    {
        SocialAPI socialNetwork = AppActivity.mSingleton.getSocialNetwork(id);
        if (socialNetwork != null)
        {
            return socialNetwork.getAccessToken();
        }
        else
        {
            return "";
        }
    }

    public static String nativeGetExpirationDate(int id)
    {
        SocialAPI socialNetwork = AppActivity.mSingleton.getSocialNetwork(id);
        if (socialNetwork != null)
        {
            // Appending to an empty string turns the long into its decimal text, e.g. 86400
            // becomes "86400". A missing backend returns "" rather than "0", so the two cases stay
            // distinguishable.
            return (socialNetwork.getExpirationDate() + "");
        }
        else
        {
            return "";
        }
    }

    /**
     * The permission, invite and share calls have no id parameter and always use backend 1.
     */
    public static boolean nativeHasPermission(String permission)
    {
        SocialAPI socialNetwork = AppActivity.mSingleton.getSocialNetwork(1);
        if (socialNetwork != null)
        {
            return socialNetwork.hasPermission(permission);
        }
        else
        {
            return false;
        }
    }

    public static int nativeRequestNewReadPermissions(String permissions)
    {
        SocialAPI socialNetwork = AppActivity.mSingleton.getSocialNetwork(1);
        if (socialNetwork != null)
        {
            // The boolean result is mapped to 1 or 0 for native callers. A missing backend also
            // reads as 0, the same as a refused request.
            return socialNetwork.requestNewReadPermissions(permissions) ? 1 : 0;
        }
        else
        {
            return 0;
        }
    }

    public static int nativeRequestNewPublishPermissions(String permissions)
    {
        SocialAPI socialNetwork = AppActivity.mSingleton.getSocialNetwork(1);
        if (socialNetwork != null)
        {
            return socialNetwork.requestNewPublishPermissions(permissions) ? 1 : 0;
        }
        else
        {
            return 0;
        }
    }

    public static void nativePresentAppInvite(String appLinkUrl)
    {
        SocialAPI socialNetwork = AppActivity.mSingleton.getSocialNetwork(1);
        if (socialNetwork != null)
        {
            // The int returned by the backend is discarded, so native code gets no feedback from
            // this call.
            socialNetwork.presentAppInvite(appLinkUrl);
        }
    }
    
    public static void nativePresentSharePhoto(String photo)
    {
        SocialAPI socialNetwork = AppActivity.mSingleton.getSocialNetwork(1);
        if (socialNetwork != null)
        {
            socialNetwork.presentShareDialogWithPhotoParams(photo);
        }
    }

    public static void nativePresentShareLink(String link)
    {
        SocialAPI socialNetwork = AppActivity.mSingleton.getSocialNetwork(1);
        if (socialNetwork != null)
        {
            socialNetwork.presentShareLinkWithParams(link);
        }
    }
}
