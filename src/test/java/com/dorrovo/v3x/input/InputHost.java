/*
 * Sits between the controller that the activity registered and the activity itself. The
 * constructor swaps this in as the controller's listener. Every listener call is then recorded as
 * a line of text and passed on unchanged: in calls, or in players for player-index lookups. Static
 * helpers build input devices, register them with the shadow InputManager, and launch the game
 * with SDK_INT briefly set to 17. Instance helpers dispatch key and joystick events through the
 * activity and run one GL frame. Tests read and clear the recorded lines with take().
 */
package com.dorrovo.v3x.input;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;
import com.dorrovo.v3x.AppActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The user's hands and the devices for the input tests: plugs input devices in and out, presses
 * keys, moves sticks, and stands between the registered controller and the activity (its listener)
 * to note every call as text before handing it on.
 */
final class InputHost implements GameControllerListener {
    /**
     * Every listener call is forwarded here, so the game reacts as it would without the recording.
     */
    final AppActivity activity;
    /**
     * One line per connected, button, axis or toast call, in call order, until take clears it.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * Player-index lookups, kept apart so take never returns them.
     */
    final List<String> players = new ArrayList<>();

    /** The controller QRevengeActivity registered; AppActivity.onCreate made the activity its listener. */
    InputHost(AppActivity activity) {
        this.activity = activity;
        // Read by reflection; only the first registered controller is wrapped.
        List<GameControllerAPI> controllers = ReflectionHelpers.getField(activity, "mGameControllersAPI");
        GameControllerAPI controller = controllers.get(0);
        // Any controller that is not a HoneyCombInputController is cast to GametelInputController,
        // so a third type fails with ClassCastException.
        if (controller instanceof HoneyCombInputController) {
            // Asserting that the listener was the activity before the swap catches a controller
            // wired to something else.
            assertSame(activity, ((HoneyCombInputController) controller).mListener);
            ((HoneyCombInputController) controller).mListener = this;
        } else {
            assertSame(activity, ((GametelInputController) controller).mListener);
            ((GametelInputController) controller).mListener = this;
        }
    }

    /** GameHost.launch on a device below API 18, where HoneyCombInputController.isSupported() looks at the devices. */
    static QRevengeActivity launchBelowApi18() throws ClassNotFoundException {
        int sdk = Build.VERSION.SDK_INT;
        // Only the launch sees 17; the finally puts the real value back even when launch throws,
        // so later code and tests see the normal level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        try {
            return GameHost.launch();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** The calls noted since the last take. */
    List<String> take() {
        // Copied before clearing so the returned list is not emptied with it.
        List<String> taken = new ArrayList<>(calls);
        calls.clear();
        return taken;
    }

    static InputDevice.Builder device(int id, String name, int sources) {
        // The name plus the id as descriptor keeps two devices with the same name distinct.
        return new InputDevice.Builder().setId(id).setName(name).setDescriptor(name + id).setSources(sources);
    }

    /** A gamepad with two sticks, analogue triggers and a hat. */
    static InputDevice pad(int id, String name) {
        InputDevice.Builder b = device(id, name, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        for (int axis : new int[]{MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
                MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y}) {
            // The sticks and the hat read -1 to 1 with a flat of 0.1.
            b.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f);
        }
        // The triggers read 0 to 1 only.
        b.addMotionRange(MotionEvent.AXIS_LTRIGGER, InputDevice.SOURCE_JOYSTICK, 0f, 1f, 0.1f, 0f, 0f);
        b.addMotionRange(MotionEvent.AXIS_RTRIGGER, InputDevice.SOURCE_JOYSTICK, 0f, 1f, 0.1f, 0f, 0f);
        return b.build();
    }

    static void plug(InputDevice device) {
        // Registered with the shadow InputManager, the device becomes visible to
        // InputDevice.getDevice and to device listings.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(device);
    }

    static void unplug(int id) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).removeInputDevice(id);
    }

    /** One frame of the GL thread (after GameHost.drawFrames made the surface). */
    void frame() throws ReflectiveOperationException {
        // Runs the renderer directly on the test thread, where the per-frame device poll happens,
        // then idles the main looper for any toasts it posted.
        GameHost.renderer().onDrawFrame(GameHost.GL);
        ShadowLooper.idleMainLooper();
    }

    boolean key(int action, int keyCode, int deviceId, int source) {
        long now = SystemClock.uptimeMillis();
        // Repeat count, meta state, scan code and flags are 0; the tests pass -1 as deviceId for
        // keys from no device.
        return activity.dispatchKeyEvent(new KeyEvent(now, now, action, keyCode, 0, 0, deviceId, 0, 0, source));
    }

    /** A stick move from a joystick source; axisValues holds axis, value pairs. */
    boolean move(int deviceId, float... axisValues) {
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // Pairs are read two at a time, so an odd-length array throws
        // ArrayIndexOutOfBoundsException; the axis id travels as a float and is cast back.
        for (int i = 0; i < axisValues.length; i += 2) {
            coords.setAxisValue((int) axisValues[i], axisValues[i + 1]);
        }
        long now = SystemClock.uptimeMillis();
        // A single pointer with precision 1 and the joystick source, so the activity receives it
        // as a generic motion event.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{props}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
        // Robolectric's events answer getDevice() only with what is set on their shadow.
        shadowOf(event).setDevice(InputDevice.getDevice(deviceId));
        return activity.dispatchGenericMotionEvent(event);
    }

    @Override
    public void onJoystickConnected(int joystickId, int userIndex, int userType, int axisCaps, int buttonCount) {
        // Each listener method here notes its arguments in call order and then forwards them
        // unchanged to the activity.
        calls.add("connected(" + joystickId + ", " + userIndex + ", " + userType + ", " + axisCaps + ", " + buttonCount + ")");
        activity.onJoystickConnected(joystickId, userIndex, userType, axisCaps, buttonCount);
    }

    @Override
    public void onJoystickButton(int buttonId, int buttonValue) {
        calls.add("button(" + buttonId + ", " + buttonValue + ")");
        activity.onJoystickButton(buttonId, buttonValue);
    }

    @Override
    public void onJoystickAxisMoved(int axisId, int axisValue, int axisState) {
        calls.add("axis(" + axisId + ", " + axisValue + ", " + axisState + ")");
        activity.onJoystickAxisMoved(axisId, axisValue, axisState);
    }

    @Override
    public int transformPlayerIndex(int controllerIndex) {
        int player = activity.transformPlayerIndex(controllerIndex);
        // Noted after the activity answers, so the line shows both the slot and the player it
        // gave.
        players.add(controllerIndex + "->" + player);
        return player;
    }

    @Override
    public void showToast(String message) {
        calls.add("toast(" + message + ")");
        activity.showToast(message);
    }
}
