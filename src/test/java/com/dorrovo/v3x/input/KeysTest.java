/*
 * Launches the game, wraps its controller with InputHost, and checks that a plain keyboard key is
 * not taken by the controller. Dispatch returns false and no listener call is noted.
 */
package com.dorrovo.v3x.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keys that no controller takes go on to the engine (native_onKeyEvent). */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {
    private QRevengeActivity activity;
    private InputHost host;

    @Before
    public void launch() throws Exception {
        activity = GameHost.launch();
        host = new InputHost(activity);
    }

    @Test
    public void keyboardKeysPassTheControllersToTheEngine() {
        // Device -1 with the keyboard source: neither the press nor the release is consumed.
        assertFalse(host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, -1, InputDevice.SOURCE_KEYBOARD));
        assertFalse(host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, -1, InputDevice.SOURCE_KEYBOARD));
        // An empty list shows that no controller passed anything to the listener.
        assertEquals(List.of(), host.take());
    }
}
