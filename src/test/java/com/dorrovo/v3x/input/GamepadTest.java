/*
 * Tests the platform gamepad backend on a launched game with one frame drawn, with InputHost
 * standing in as the listener so every call is noted as text. Connections are seen only when a
 * frame polls the devices, so plugging is followed by host.frame(). Keys and stick moves go
 * straight through the activity's dispatch methods. take() returns and clears the noted calls, so
 * each assertion sees only what happened since the one before.
 */
package com.dorrovo.v3x.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The platform gamepad backend (HoneyCombInputController), as QRevengeActivity registers it. */
@RunWith(RobolectricTestRunner.class)
public class GamepadTest {
    /**
     * Device id of the pad; the second pad in everyPadPlaysAsPlayerOne uses the next id.
     */
    private static final int PAD = 5;
    private QRevengeActivity activity;
    private InputHost host;

    @Before
    public void launch() throws Exception {
        activity = GameHost.launch();
        // One frame is drawn first so that InputHost.frame can call the renderer.
        GameHost.drawFrames(1);
        host = new InputHost(activity);
    }

    /** A pad attached and seen by one frame's poll. */
    private void padAttached(InputDevice pad) throws Exception {
        InputHost.plug(pad);
        host.frame();
        // The connection calls are thrown away so the tests below see only their own input.
        host.take();
    }

    @Test
    public void padComingAndGoingIsReportedWithToasts() throws Exception {
        InputHost.plug(InputHost.pad(PAD, "Pad"));
        host.frame();
        // The first connection after start shows no toast.
        assertEquals(List.of("connected(0, 0, 17, 0, 255)"), host.take());
        InputHost.unplug(PAD);
        host.frame();
        // Unplugging sends an all-zero connected call on both sides of the disconnect toast.
        assertEquals(List.of("connected(0, 0, 0, 0, 0)", "toast(Pad Controller disconnected)",
                "connected(0, 0, 0, 0, 0)"), host.take());
        InputHost.plug(InputHost.pad(PAD, "Pad"));
        host.frame();
        // On reconnecting the toast comes before the connected call, the reverse of the disconnect
        // order.
        assertEquals(List.of("toast(Pad Controller connected)", "connected(0, 0, 17, 0, 255)"), host.take());
        assertEquals("Pad Controller connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void padButtonsGoDownAt128AndUpAt0AndKeyboardKeysAreRefused() throws Exception {
        padAttached(InputHost.pad(PAD, "Pad"));
        host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, PAD, InputDevice.SOURCE_GAMEPAD);
        // The release from the pad is consumed, so dispatchKeyEvent returns true.
        assertTrue(host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, PAD, InputDevice.SOURCE_GAMEPAD));
        // The same key code from a keyboard source with no device produces no call at all.
        host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, -1, InputDevice.SOURCE_KEYBOARD);
        host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, -1, InputDevice.SOURCE_KEYBOARD);
        assertEquals(List.of("button(2, 128)", "button(2, 0)"), host.take());
    }

    @Test
    public void sticksAndTriggersMoveTheAxesAndTriggersPressL2AndR2() throws Exception {
        padAttached(InputHost.pad(PAD, "Pad"));
        // Traced: X at 1 and Y at -1 give axis 0 the values 65534 and 0; Z at 1 and RZ at -1 give
        // axis 1 the same. The left trigger at 1 gives 65534 and presses button 12, while the
        // unset right trigger stays at 32767 and button 14 at 0.
        assertTrue(host.move(PAD, MotionEvent.AXIS_X, 1f, MotionEvent.AXIS_Y, -1f, MotionEvent.AXIS_Z, 1f,
                MotionEvent.AXIS_RZ, -1f, MotionEvent.AXIS_LTRIGGER, 1f));
        // Pairs: 0 first stick, 1 second stick (Z/RZ), 2 triggers; -1..1 becomes 0..65534.
        assertEquals(List.of("axis(0, 65534, 0)", "axis(1, 65534, 0)", "axis(2, 65534, 32767)",
                "button(12, 128)", "button(14, 0)"), host.take());
    }

    @Test
    public void triggersOnZAndRzAreRemappedAndTheSecondStickMovesToRxRy() throws Exception {
        // This pad has only X, Y, Z and RZ ranges and no trigger ranges.
        InputDevice.Builder pad = InputHost.device(PAD, "Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        for (int axis : new int[]{MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ}) {
            pad.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f);
        }
        padAttached(pad.build());
        host.move(PAD, MotionEvent.AXIS_Z, 1f, MotionEvent.AXIS_RZ, -1f, MotionEvent.AXIS_RX, 1f);
        // Here Z at 1 reads as the left trigger (65534, button 12 pressed) and RZ at -1 leaves the
        // right trigger at 32767 with button 14 up. RX at 1 drives axis 1, while the first stick
        // stays centred.
        assertEquals(List.of("axis(0, 32767, 32767)", "axis(1, 65534, 32767)", "axis(2, 65534, 32767)",
                "button(12, 128)", "button(14, 0)"), host.take());
        // Z and RZ at rest (0) leave both triggers released.
        host.move(PAD, MotionEvent.AXIS_X, 1f);
        // Every value missing from this event reads as centred, so axis 1 and the triggers go back
        // to 32767.
        assertEquals(List.of("axis(0, 65534, 32767)", "axis(1, 32767, 32767)", "axis(2, 32767, 32767)",
                "button(12, 0)", "button(14, 0)"), host.take());
    }

    @Test
    public void dpadKeysAndTheHatBecomeDirectionButtons() throws Exception {
        padAttached(InputHost.pad(PAD, "Pad"));
        host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, PAD, InputDevice.SOURCE_DPAD);
        host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, PAD, InputDevice.SOURCE_DPAD);
        // A d-pad key maps straight to button 4, down at 128 and up at 0.
        assertEquals(List.of("button(4, 128)", "button(4, 0)"), host.take());
        // Hat right, then back to centre: right (7), left (6), down (5), up (4), before the axes.
        host.move(PAD, MotionEvent.AXIS_HAT_X, 1f);
        assertEquals(List.of("button(7, 128)", "button(6, 0)", "button(5, 0)", "button(4, 0)"),
                host.take().subList(0, 4));
        host.move(PAD, MotionEvent.AXIS_HAT_X, 0f);
        // Centring the hat releases all four directions.
        assertEquals(List.of("button(7, 0)", "button(6, 0)", "button(5, 0)", "button(4, 0)"),
                host.take().subList(0, 4));
    }

    @Test
    public void everyPadPlaysAsPlayerOne() throws Exception {
        InputHost.plug(InputHost.pad(PAD, "Pad"));
        InputHost.plug(InputHost.pad(PAD + 1, "Second pad"));
        host.frame();
        // Each pad gets its own connected call; the two differ only in the fourth value, 0 then 1.
        assertEquals(List.of("connected(0, 0, 17, 0, 255)", "connected(0, 0, 17, 1, 255)"), host.take());
        host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, PAD + 1, InputDevice.SOURCE_GAMEPAD);
        // Slot 1 goes through QRevengeActivity.transformPlayerIndex, which gives player 0: no player bits.
        assertEquals(List.of("1->0"), host.players);
        assertEquals(List.of("button(3, 128)"), host.take());
    }

    @Test
    public void pauseReleasesEveryButtonAndCentresTheAxes() {
        // onPause is called directly, without any frame.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        List<String> expected = new ArrayList<>();
        // Expected order: axes 0 to 2 centred first, then buttons 0 to 17 released.
        for (int i = 0; i < 3; i++) {
            expected.add("axis(" + i + ", 32767, 32767)");
        }
        for (int i = 0; i < 18; i++) {
            expected.add("button(" + i + ", 0)");
        }
        assertEquals(expected, host.take());
    }
}
