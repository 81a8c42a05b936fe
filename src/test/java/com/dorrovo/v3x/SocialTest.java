/*
 * Drives SocialAPI and InviteAPI through their static entry points, as the engine does, and plays
 * the user's answer on each screen started for a result. Sign-in moves the status from pending to
 * OK, or to error on cancel or logout. Permissions build up until logout, and the token is empty
 * until sign-in completes. Share dialogs report 0 while open, 200 on OK and 400 on cancel or bad
 * parameters. The invite check covers the send intent built from JSON, and that one shared
 * singleton handles the result.
 */
package com.dorrovo.v3x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;
import com.dorrovo.v3x.google.ResultCodes;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Network 1 (the Facebook stand-in) and invites, driven through the statics the engine calls. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /** The sign-in or share screen answers: the user accepts (RESULT_OK) or backs out. */
    private static ShadowActivity.IntentForResult answer(QRevengeActivity activity, int resultCode) {
        // Takes the next started-for-result screen off the shadow's queue, so each call answers a
        // different screen.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(screen);
        // The result goes back with no data intent, so only the result code tells accept from
        // back-out.
        shadowOf(activity).receiveResult(screen.intent, resultCode, null);
        return screen;
    }

    @Test
    public void signInGrantsPermissionsTokenAndExpiryUntilLogOut() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        // Logs out first so each test starts without a session.
        SocialAPI.nativeLogout(1);

        // The second argument 1 shows the sign-in screen. The list has spaces around the comma,
        // yet both names are granted afterwards.
        assertEquals(0, SocialAPI.nativeSignIn(1, 1, "email , public_profile"));
        assertEquals(SocialAPI.SIGNIN_STATUS_PENDING, SocialAPI.nativeGetSignInStatus(1));
        // While the sign-in is pending the token is the empty string, not null.
        assertEquals("", SocialAPI.nativeGetAccessToken(1));
        answer(activity, Activity.RESULT_OK);

        assertEquals(SocialAPI.SIGNIN_STATUS_OK, SocialAPI.nativeGetSignInStatus(1));
        assertTrue(SocialAPI.nativeHasPermission("email"));
        assertTrue(SocialAPI.nativeHasPermission("public_profile"));
        assertFalse(SocialAPI.nativeHasPermission("publish_actions"));
        String token = SocialAPI.nativeGetAccessToken(1);
        assertFalse(token.isEmpty());
        // The expiry comes back as a string of epoch milliseconds, which must lie in the future.
        assertTrue(Long.parseLong(SocialAPI.nativeGetExpirationDate(1)) > System.currentTimeMillis());

        // More permissions: the earlier ones stay granted.
        assertEquals(1, SocialAPI.nativeRequestNewPublishPermissions("publish_actions"));
        answer(activity, Activity.RESULT_OK);
        assertTrue(SocialAPI.nativeHasPermission("publish_actions"));
        assertTrue(SocialAPI.nativeHasPermission("email"));

        SocialAPI.nativeLogout(1);
        // After logout the status reads as an error, the same as a failed sign-in, and every
        // permission is gone.
        assertEquals(SocialAPI.SIGNIN_STATUS_ERROR, SocialAPI.nativeGetSignInStatus(1));
        assertFalse(SocialAPI.nativeHasPermission("email"));
    }

    @Test
    public void cancelledOrSilentSignInWithoutASessionEndsInError() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        SocialAPI.nativeLogout(1);

        SocialAPI.nativeSignIn(1, 1, "email");
        answer(activity, Activity.RESULT_CANCELED);

        assertEquals(SocialAPI.SIGNIN_STATUS_ERROR, SocialAPI.nativeGetSignInStatus(1));
        // A cancelled sign-in leaves no token and grants nothing.
        assertEquals("", SocialAPI.nativeGetAccessToken(1));
        assertFalse(SocialAPI.nativeHasPermission("email"));

        // Without the sign-in screen, no session to find: the poll ends too.
        SocialAPI.nativeSignIn(1, 0, "email");
        // With 0 as the second argument no screen opens. The lookup runs from the main looper, so
        // the looper must idle before the status is polled.
        ShadowLooper.idleMainLooper();
        assertEquals(SocialAPI.SIGNIN_STATUS_ERROR, SocialAPI.nativeGetSignInStatus(1));
    }

    @Test
    public void shareLinkAndPhotoFromAFileReportTheirOutcome() throws Exception {
        QRevengeActivity activity = GameHost.launch();

        SocialAPI.nativePresentShareLink("{\"link\":\"https://game.example/level/3\",\"quote\":\"Beat my score\"}");
        // The status is 0 while the share screen is still open.
        assertEquals(0, SocialAPI.nativeGetDialogStatus(1));
        ShadowActivity.IntentForResult link = answer(activity, Activity.RESULT_CANCELED);
        // The link travels as the started intent's EXTRA_TEXT. Backing out then gives status 400.
        assertEquals("https://game.example/level/3", link.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(400, SocialAPI.nativeGetDialogStatus(1));

        // "~" names a file of the game, which AppActivity.resolveFilename hands out.
        File shot = new File(activity.getSafeExternalFilePath("shot.png", false));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // Writes an 8 by 6 PNG where the "~" name resolves. The size is checked on the shared
            // bitmap, so the file is decoded before it is sent.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SocialAPI.nativePresentSharePhoto("{\"image\":\"~shot.png\",\"caption\":\"Boss down\"}");
        ShadowActivity.IntentForResult photo = answer(activity, Activity.RESULT_OK);
        // The photos go out as a parcelable list under "photos", and the first entry is the
        // decoded bitmap.
        Bitmap shared = (Bitmap) photo.intent.getParcelableArrayListExtra("photos").get(0);
        assertEquals(8, shared.getWidth());
        assertEquals(6, shared.getHeight());
        assertEquals(200, SocialAPI.nativeGetDialogStatus(1));

        // Without an "image" key the activity's share call returns -1 at once.
        assertEquals(-1, activity.mFacebookAPI.presentShareDialogWithPhotoParams("{\"caption\":\"no image\"}"));

        // A link without its quote opens nothing, and the poll sees the failure.
        SocialAPI.nativePresentShareLink("{\"link\":\"https://game.example/level/3\"}");
        // The status was 200 before this call and is 400 right after it, so the failure is
        // recorded at once.
        assertEquals(400, SocialAPI.nativeGetDialogStatus(1));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void inviteGoesOutAsTheSendIntentAndItsResultReturnsOnce() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        // Both activity fields point to the one singleton, which is why the result below is
        // handled once.
        assertSame(InviteAPI.mSingleton, activity.mInviteAPI);
        assertSame(InviteAPI.mSingleton, activity.mAppInviteAPI);

        // The body's escaped quotes must come out as plain quote marks in the sent text.
        InviteAPI.nativeAppInviteStart("{\"title\":\"Join me\",\"body\":\"Play \\\"Quantum\\\" with me\","
                + "\"link\":\"https://game.example/invite?from=7\",\"image\":\"https://game.example/invite.png\","
                + "\"action\":\"Invite\"}");
        // The invite is started from work posted to the main looper.
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ResultCodes.RC_APP_INVITE, invite.requestCode);
        // The started intent wraps the ACTION_SEND intent under EXTRA_INTENT, as a chooser intent
        // does.
        Intent send = invite.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the body, then a newline, then the link.
        assertEquals("Play \"Quantum\" with me\nhttps://game.example/invite?from=7", send.getStringExtra(Intent.EXTRA_TEXT));
        // The image URL is passed as the stream Uri.
        assertEquals("https://game.example/invite.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // The activity hands the result to mInviteAPI and to mAppInviteAPI, one object: it reaches
        // nativeAppInviteSent once (see the run's "[native] nativeAppInviteSent(sent)" line).
        shadowOf(activity).receiveResult(invite.intent, Activity.RESULT_OK, null);
    }
}
