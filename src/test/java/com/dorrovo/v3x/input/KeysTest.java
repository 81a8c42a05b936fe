package com.dorrovo.v3x.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Keys that no controller takes go on to the engine (native_onKeyEvent); back asks it first. */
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
        assertFalse(host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, -1, InputDevice.SOURCE_KEYBOARD));
        assertFalse(host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, -1, InputDevice.SOURCE_KEYBOARD));
        assertEquals(List.of(), host.take());
    }

    @Test
    public void backGoesToTheEngineWhichLetsTheActivityGo() {
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertTrue(host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, -1, InputDevice.SOURCE_KEYBOARD));
        host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, -1, InputDevice.SOURCE_KEYBOARD);
        // native_onQuitRequested answers 0, so back keeps its code and the system handles it; no quit dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(activity.isFinishing());
    }
}
