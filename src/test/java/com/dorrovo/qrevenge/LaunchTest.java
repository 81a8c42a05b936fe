/*
 * Launches the game as the launcher would and checks the screen it builds before and after one
 * drawn frame.
 */
package com.dorrovo.qrevenge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import view.GameSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchPassesStartAppAndRunsTheFrameLoop() throws Exception {
        QRevengeActivity activity = GameHost.launch();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof GameSurfaceView);
        // The latest dialog after launch must be the progress spinner; any other dialog fails this
        // cast.
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());

        // Frame 0 reaches AppActivity.onDrawFrame, which hides the start-up spinner.
        GameHost.drawFrames(1);
        assertFalse(spinner.isShowing());
    }
}
