/*
 * Runs the game below API 18 with no controller attached and a plain keyboard input method, so the
 * Gametel backend is registered. The tests then drive it through the broadcasts it listens to. A
 * Gametel shows up either as the current input method or as an attached device named as one. Each
 * change is reported with a toast and a connected call.
 */
package com.dorrovo.v3x.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The Gametel backend, which QRevengeActivity registers where HoneyCombInputController.isSupported()
 * refuses: below API 18 with no known controller attached.
 */
@RunWith(RobolectricTestRunner.class)
public class GametelTest {
    /**
     * A non-Gametel input method, set before launch so the backend does not start with a Gametel
     * already in use.
     */
    private static final String KEYBOARD_IME = "com.android.inputmethod.latin/.LatinIME";
    private QRevengeActivity activity;
    private InputHost host;

    @Before
    public void launch() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, KEYBOARD_IME);
        // No controller attached: isSupported() refuses and QRevengeActivity registers the Gametel backend.
        activity = InputHost.launchBelowApi18();
        host = new InputHost(activity);
    }

    private void inputMethodChangesTo(String ime) {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime);
        // The backend looks at the setting again on this broadcast; idling runs its receiver.
        activity.sendBroadcast(new Intent("android.intent.action.INPUT_METHOD_CHANGED"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gametelInputMethodComingAndGoingReportsConnectedThenDisconnected() {
        // The Gametel input method becoming current counts as a connection.
        inputMethodChangesTo("com.fructel.gametel/.GametelIME");
        inputMethodChangesTo(KEYBOARD_IME);
        // Connected reports 255 in the last value and disconnected reports all zeroes, each after
        // its toast.
        assertEquals(List.of("toast(Gametel Controller connected)", "connected(0, 0, 0, 0, 255)",
                "toast(Gametel Controller disconnected)", "connected(0, 0, 0, 0, 0)"), host.take());
        assertEquals("Gametel Controller disconnected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gametelKeysBecomeButtonsOnceAGametelIsAttached() {
        // Before any Gametel is known the key is not taken, so dispatch returns false.
        assertFalse(host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Z, 9, InputDevice.SOURCE_KEYBOARD));
        InputHost.plug(InputHost.device(9, "Gametel GT-004", InputDevice.SOURCE_KEYBOARD).build());
        // The configuration-changed broadcast makes the backend look at the devices again and find
        // the plugged one.
        activity.sendBroadcast(new Intent("android.intent.action.CONFIGURATION_CHANGED"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("toast(Gametel Controller connected)", "connected(0, 0, 0, 0, 255)"), host.take());
        host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Z, 9, InputDevice.SOURCE_KEYBOARD);
        host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_Z, 9, InputDevice.SOURCE_KEYBOARD);
        // Z is the A button (2); a press also reports slot 0 connected with a four-way POV.
        assertEquals(List.of("button(2, 128)", "connected(0, 0, 32, 0, 255)", "button(2, 0)"), host.take());
    }

    @Test
    public void xperiaPlayKeysBecomeButtonsBeforeAnyPause() throws Exception {
        // The model is set before the new launch, which reads it.
        ShadowBuild.setModel("R800i");
        // Started again, now on an Xperia Play: no Gametel attached and not yet paused.
        host = new InputHost(InputHost.launchBelowApi18());
        // BUTTON_X gives button 3, followed by the same connected call that a Gametel press makes.
        host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 9, InputDevice.SOURCE_KEYBOARD);
        assertEquals(List.of("button(3, 128)", "connected(0, 0, 32, 0, 255)"), host.take());
    }
}
