/*
 * Checks three paths of the game activity. A refused licence check reaches onLicenseCheckFailed
 * once, which a subclass counts. A denied storage permission shows a snackbar whose action asks
 * again under the same request code. A system error dialog opens the game's store page and
 * finishes the activity.
 */
package com.dorrovo.v3x.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;
import com.dorrovo.qrevenge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityGooglePlayTest {

    /**
     * The game as launched, counting the licence refusals that reach it (what follows,
     * native_onLicenseExpired, leaves no trace on the Java side).
     */
    public static class LicenceWatch extends QRevengeActivity {
        /**
         * Counts calls to onLicenseCheckFailed, one per refusal that reaches the activity.
         */
        int licenceFailures;

        @Override
        public void onLicenseCheckFailed() {
            // The counter goes up before the super call, so a call is counted even if super
            // throws.
            licenceFailures++;
            super.onLicenseCheckFailed();
        }
    }

    @Test
    public void licenceCheckIsRefusedAndReachesOnLicenseCheckFailed() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LicenceWatch activity = GameHost.launch(LicenceWatch.class, launcher, 0x30002);
        // The licence answer arrives through the main looper, so it must idle before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.licenceFailures);
    }

    @Test
    public void refusedStoragePermissionInsistsAndRetries() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Delivers a denial directly, as the system would after the request under code 9007.
        activity.onRequestPermissionsResult(9007, storage, new int[]{PackageManager.PERMISSION_DENIED});
        View bar = activity.mSnackbar.getView();
        assertEquals(activity.getString(R.string.text_permission_insist_read_storage),
                ((TextView) bar.findViewById(R.id.snackbar_text)).getText().toString());
        // Retry asks again under the same request code.
        bar.findViewById(R.id.snackbar_action).performClick();
        // Clicking retry dismisses the snackbar and clears the field to null.
        assertNull(activity.mSnackbar);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(9007, request.requestCode);
        // The new request uses the same code and the same permission array.
        assertArrayEquals(storage, request.requestedPermissions);
    }

    @Test
    public void systemErrorWithStoreLinkOpensTheStoreAndQuits() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        activity.showSystemErrorAndOpenStoreLink(R.string.gamehelper_outdated_gms_body, R.string.gamehelper_outdated_update);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button opens the store, which happens once the looper idles.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.dorrovo.qrevenge"), shadowOf(activity).getNextStartedActivity().getData());
        // The link points at the game's own package, and the activity also finishes.
        assertTrue(activity.isFinishing());
    }
}
