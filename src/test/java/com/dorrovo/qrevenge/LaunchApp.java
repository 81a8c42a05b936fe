package com.dorrovo.qrevenge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrovo.v3x.GLESSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game in Robolectric, its host, drives the GL thread for a number of frames and
 * prints what the screen shows; the engine stand-in prints each call that reaches it:
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.frames=N]
 * Not named *Test, so a plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Activity activity = GameHost.launch();
        System.out.println("Launched " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        int frames = Integer.getInteger("launch.frames", 120);
        // Without the engine or OpenGL ES 3 there is no surface: the start ends at its error dialog.
        if (GLESSurfaceView.mSingleton != null) {
            GameHost.drawFrames(frames);
        }
        System.out.println("Drew " + frames + " frames; the screen shows:");
        dump(activity.getWindow().getDecorView(), "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                System.out.println("Dialog: \"" + ((ShadowAlertDialog) shadowOf(dialog)).getMessage() + "\"");
            }
        }
    }

    private static void dump(View v, String indent) {
        String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
