/*
 * Launches the game below API 18 with listed pads plugged in and checks which key codes from such
 * a pad reach the listener as buttons.
 */
package com.dorrovo.v3x.input;

import static org.junit.Assert.assertEquals;

import android.view.InputDevice;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Below API 18 a listed pad picks the platform backend; a PLAYSTATION(R)3 pad brings its raw key codes. */
@RunWith(RobolectricTestRunner.class)
public class DualShockTest {
    @Test
    public void playStation3PadRawCodesBecomeButtons() throws Exception {
        // The pad is plugged before launch, because the backend is chosen during it.
        InputHost.plug(InputHost.pad(3, "Sony PLAYSTATION(R)3 Controller."));
        InputHost host = new InputHost(InputHost.launchBelowApi18());
        // 303 is the pad's cross (A, 2), 292 its d-pad up (4).
        host.key(KeyEvent.ACTION_DOWN, 303, 3, InputDevice.SOURCE_GAMEPAD);
        host.key(KeyEvent.ACTION_DOWN, 292, 3, InputDevice.SOURCE_GAMEPAD);
        // A standard BUTTON_A from this pad adds nothing: the expected list holds only the two
        // raw-code presses.
        host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 3, InputDevice.SOURCE_GAMEPAD);
        assertEquals(List.of("button(2, 128)", "button(4, 128)"), host.take());
    }

    @Test
    public void listedPadAfterABuiltInKeyboardIsFound() throws Exception {
        // With a keyboard plugged first, the device search still has to reach the pad with id 3
        // for the platform backend to be chosen.
        InputHost.plug(InputHost.device(1, "Built-in keyboard", InputDevice.SOURCE_KEYBOARD).build());
        InputHost.plug(InputHost.pad(3, "Gamepad"));
        InputHost host = new InputHost(InputHost.launchBelowApi18());
        host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 3, InputDevice.SOURCE_GAMEPAD);
        assertEquals(List.of("button(2, 128)"), host.take());
    }
}
