/*
 * Declares the abstract contract for a game controller back end and the integer constants shared
 * with it. A subclass is given a Context and a GameControllerListener in init, receives key,
 * generic motion and per-frame update calls, and answers isConnected. Because it implements
 * Application.ActivityLifecycleCallbacks, a subclass also receives activity lifecycle events once
 * it is registered for them. The constants are capability bit flags, connection state values, two
 * button index tables that end in count entries, controller source identifiers, masks and USB
 * identifiers.
 */
package com.dorrovo.v3x.input;

import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class GameControllerAPI implements Application.ActivityLifecycleCallbacks
{
	public abstract void init(Context context, GameControllerListener listener);

	public abstract boolean setup(int playerNumber);

	/**
	 * The key and motion handlers return a boolean in the Android manner, where true means the
	 * event was consumed.
	 */
	public abstract boolean onKeyDown(int keyCode, KeyEvent event);
	
	public abstract boolean onKeyUp(int keyCode, KeyEvent event);
	
	public abstract boolean onGenericMotionEvent(MotionEvent event);
	
	public abstract void onUpdate();

	public abstract boolean isConnected();
	
	// Constants.

	public static final int SYS_INPUTJOYSTICK_CAPS_HASZ   = 0x01; // Joystick has a Z-axis. 
	/**
	 * Each capability is a distinct bit, from 0x01 to 0x40, so several combine with bitwise OR; a
	 * Z-axis plus a POV control gives 0x01 | 0x10 = 0x11.
	 */
	public static final int SYS_INPUTJOYSTICK_CAPS_HASR   = 0x02; // Joystick has an r-axis.
	public static final int SYS_INPUTJOYSTICK_CAPS_HASU   = 0x04; // Joystick has a u-axis.
	public static final int SYS_INPUTJOYSTICK_CAPS_HASV   = 0x08; // Joystick has a v-axis.
	public static final int SYS_INPUTJOYSTICK_CAPS_HASPOV = 0x10; // Joystick has a Point of View control.
	public static final int SYS_INPUTJOYSTICK_CAPS_POV4DIR= 0x20; // Joystick has a four direction Point of View control.
	public static final int SYS_INPUTJOYSTICK_CAPS_POVCTS = 0x40; // Joystick has a 4-direction continuous Point of View control.
	
	/**
	 * The connection state uses the whole byte, 0xFF or 0x00, rather than a single flag bit.
	 */
	public static final int Disconnected = 0x00;	// Joystick is not connected.
	public static final int Connected = 0xFF;	// Joystick is connected.
	
	/**
	 * Button indices run densely from 0 to 17, so j_ButCount (18), one past the last index, sizes
	 * an array indexed by them.
	 */
	public static final int j_ButY = 0;
	public static final int j_ButB = 1;
	public static final int j_ButA = 2;
	public static final int j_ButX = 3;
	public static final int j_ButU = 4;
	public static final int j_ButD = 5;
	public static final int j_ButL = 6;
	public static final int j_ButR = 7;
	public static final int j_ButStart = 8;
	public static final int j_ButSelect = 9;
	public static final int j_ButMode = 10;
	public static final int j_ButL1 = 11;
	public static final int j_ButL2 = 12;
	public static final int j_ButR1 = 13;
	public static final int j_ButR2 = 14;
	public static final int j_ButRStick = 15;
	public static final int j_ButLStick = 16;
	public static final int j_ButPlay = 17;
	public static final int j_ButCount = 18;
	
	/**
	 * This second index table also starts at 0, so its values collide with the j_But values and
	 * the two must not share one array; j_XbCount (16) sizes it.
	 */
	public static final int j_XbUp = 0;
	public static final int j_XbDown = 1;
	public static final int j_XbLeft = 2;
	public static final int j_XbRight = 3;
	public static final int j_XbStart = 4;
	public static final int j_XbBack = 5;
	public static final int j_XbLThumb = 6;
	public static final int j_XbRThumb = 7;
	public static final int j_XbLTrigger = 8;
	public static final int j_XbRTrigger = 9;
	public static final int j_XbA = 10;
	public static final int j_XbB = 11;
	public static final int j_XbX = 12;
	public static final int j_XbY = 13;
	public static final int j_XbLShoulder = 14;
	public static final int j_XbRShoulder = 15;
	public static final int j_XbCount = 16;
	
	/**
	 * Source identifiers run from 0 to 9, and V3X_INPUT_JOY_ID_COUNT (10) is one past the last.
	 */
	public static final int V3X_INPUT_JOY_ID_NONE           = 0x0000;
	public static final int V3X_INPUT_JOY_ID_ICADE          = 0x0001;
	public static final int V3X_INPUT_JOY_ID_OUYA           = 0x0002;
	public static final int V3X_INPUT_JOY_ID_AIRPLAY        = 0x0003;
	public static final int V3X_INPUT_JOY_ID_MFI            = 0x0004;
	public static final int V3X_INPUT_JOY_ID_ANDROID        = 0x0005;
	public static final int V3X_INPUT_JOY_ID_HID            = 0x0006;
	public static final int V3X_INPUT_JOY_ID_XINPUT         = 0x0007;
	public static final int V3X_INPUT_JOY_ID_RAWINPUT       = 0x0008;
	public static final int V3X_INPUT_JOY_ID_DINPUT         = 0x0009;
	public static final int V3X_INPUT_JOY_ID_COUNT          = 10;

	/**
	 * EXTENDED_MASK keeps bits 0 and 1, and PLAYER_MASK keeps bits 1 and 2.
	 */
	public static final int V3X_INPUT_JOYSTICK_EXTENDED_MASK = 0x0003;
	public static final int V3X_INPUT_JOYSTICK_PLAYER_MASK = 0x0006;
	
	public static final int USB_VENDOR_GOOGLE = 0x0000;
	public static final int USB_VENDOR_AMAZON = 0x1949;
	
	public static final int USB_PRODUCT_ANDROID = 0x0000;
	public static final int USB_PRODUCT_FIRETV = 0x0402;
}
