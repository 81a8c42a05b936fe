package com.dorrovo.v3x.input;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorrovo.googleplay.R;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;

@SuppressLint("DefaultLocale")
public class GametelInputController extends GameControllerAPI
{
	private static String TAG = "GametelInputController";
	
	public GameControllerListener mListener;
	public BroadcastReceiver mReceiver;
	public Context mContext;
	public boolean mConnected;
	
	public int lX;
	public int lY;
	private boolean isAvailable;
	
	private boolean isXperiaPlay;
	private static final char DEFAULT_O_BUTTON_LABEL = 0x25CB; // Gametel "O" sign
	
	private boolean isRegistered;
	
	// Gametel helper functions
	private static final String GAMETEL_NAME = "gametel";
	private static final String GAMETEL_PACKAGE = "com.fructel.gametel";
	
	// Converts keycode to gameController constant code
	private static SparseIntArray mButtonMapping;
	/**
	 * The map is static and shared by all instances. It is rebuilt on every init from the devices
	 * present at that moment, so a device attached later changes the A/B swap only after the next
	 * init.
	 */
	private static void InitBindings()
	{
		// This is only an initial size. The map holds 19 entries and SparseIntArray grows as
		// needed.
		mButtonMapping = new SparseIntArray(j_ButCount); // capacity

		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_Y,      j_ButY);
		// The swapped layout maps C and BACK to A and maps center and Z to B. BACK only reaches
		// this map when ALT is held.
		if (isXperiaPlay() && isXOkeysSwapped()) 
		{
			/*  j_ButA and j_ButB keys were swapped in older Xperia Play consoles
			 *  therefore we are using O key as A button instead of X
			 */
			mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_C,      j_ButA);
			mButtonMapping.put(KeyEvent.KEYCODE_BACK,   j_ButA);
	
			mButtonMapping.put(KeyEvent.KEYCODE_DPAD_CENTER,  j_ButB);
			mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_Z, j_ButB);	
		}
		else
		{
			mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_C,      j_ButB);
			mButtonMapping.put(KeyEvent.KEYCODE_BACK,   j_ButB);
	
			mButtonMapping.put(KeyEvent.KEYCODE_DPAD_CENTER,  j_ButA);
			mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_Z, j_ButA);
		}
			
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_X,      j_ButX);
		mButtonMapping.put(KeyEvent.KEYCODE_DPAD_UP,      j_ButU);
		mButtonMapping.put(KeyEvent.KEYCODE_DPAD_DOWN,    j_ButD);
		mButtonMapping.put(KeyEvent.KEYCODE_DPAD_LEFT,    j_ButL);
		mButtonMapping.put(KeyEvent.KEYCODE_DPAD_RIGHT,   j_ButR);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_START,            j_ButStart);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_SELECT,  j_ButSelect);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_MODE,  j_ButMode);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_L1,      j_ButL1);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_L2,      j_ButL2);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_R1,      j_ButR1);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_R2,      j_ButR2);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_THUMBR,      j_ButRStick);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_THUMBL,      j_ButLStick);
	}
	
	private boolean isGametelIMEActive()
	{
		String defaultIme = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		// This is a prefix match, so any input method inside the Gametel package counts.
		return defaultIme.startsWith(GAMETEL_PACKAGE);
	}
	
	private boolean isHIDGametelConnected() 
	{
		int []deviceIds = InputDevice.getDeviceIds();
		for (int i=0; i<deviceIds.length; i++) 
		{
			InputDevice device = InputDevice.getDevice(deviceIds[i]);

			// This is a case-insensitive substring match on the device name.
			if (device.getName().toLowerCase().contains(GAMETEL_NAME)) 
			{
				return true;
			}

		}
		return false;
	}
	
	// The keys count as swapped when a device labels the center key with the "O" sign.
	private static boolean isXOkeysSwapped()
	{
		boolean xokeySwapped = false;
		int []deviceIds = InputDevice.getDeviceIds();
		
		// A null id array counts as no devices, which means not swapped. The scan stops at the
		// first device whose center key shows the sign.
		for (int i=0; deviceIds!= null && i<deviceIds.length; i++)
		{
			KeyCharacterMap keymap = KeyCharacterMap.load(deviceIds[i]);
			if (keymap != null)
			{
					char displayLabel = keymap.getDisplayLabel(KeyEvent.KEYCODE_DPAD_CENTER);
					if (DEFAULT_O_BUTTON_LABEL == displayLabel) 
					{
						xokeySwapped = true;
						break;
					}
			}
		}
		return xokeySwapped;
	}
	
	public static boolean isXperiaPlay()
	{
		return Build.MODEL.contains("R800i");
	}
	
	
	public AppActivity getAppActivity()
	{
		// mContext must be an AppActivity, otherwise the cast throws ClassCastException.
		return (AppActivity)mContext;
	}

	@Override
	public void init(Context context, GameControllerListener listener)
	{
		Logger.v(TAG, "init");
		mListener = listener;
		mContext = context;
		mConnected = false;
		isRegistered = false;
		isXperiaPlay = isXperiaPlay();
		InitBindings();
		mReceiver = new BroadcastReceiver() 
		{
			@Override
		    public void onReceive(Context context, Intent intent) 
	        {
				updateGametelStatus();

		    }
		};
	}
	
	@Override
	public boolean setup(int playerNumber) 
	{
		return false;
	}
	
	@Override
	public boolean isConnected()
	{
		return mConnected;
	}  

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		// Presses are ignored unless a Gametel has been detected or this is an Xperia Play.
		// Releases in onKeyUp have no such gate, so a held button still gets its release.
		if (!isAvailable && !isXperiaPlay) return false;
		// if ALT is not pressed we don't want to stop BACK buttons from functioning
		if (!event.isAltPressed() && keyCode == KeyEvent.KEYCODE_BACK) return false;

		// -1 marks keys without a binding. Those return false and stay with the system.
		int buttonID = mButtonMapping.get(keyCode, -1);
		if (buttonID != -1)
		{
			// A press sends 0x0080, and onKeyUp sends 0x0000 for the release.
			mListener.onJoystickButton(buttonID, 0x0080);
			// Every mapped press reports slot 0 as connected again.
			mListener.onJoystickConnected(0, 0, SYS_INPUTJOYSTICK_CAPS_POV4DIR, 0, Connected);
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (!event.isAltPressed() && keyCode == KeyEvent.KEYCODE_BACK) return false;

		int buttonID = mButtonMapping.get(keyCode, -1);
		if (buttonID != -1)
		{
			mListener.onJoystickButton(buttonID, 0x0000);
			return true;
		}
		return false;
	}
	
	/**
	 * An active Gametel input method counts as connected even without a HID device. The toast and
	 * the state callback fire only when the state flips, but isAvailable is refreshed on every
	 * call.
	 */
	public void updateGametelStatus() 
	{
		boolean isHIDGametelConnected = isHIDGametelConnected();
		boolean isGametelInputMethodActive = isGametelIMEActive();
		
		if (isGametelInputMethodActive) 
		{
			isHIDGametelConnected = true;
		}
	
		
		if (isHIDGametelConnected != mConnected) 
		{
			mConnected = isHIDGametelConnected;
			
			if (mConnected) 
			{
				String gamePad = "Gametel ";
				gamePad += getAppActivity().getResources().getText(R.string.text_connected).toString();
				mListener.showToast(gamePad);
			} 
			else 
			{
				String gamePad = "Gametel ";
				gamePad += getAppActivity().getResources().getText(R.string.text_disconnected).toString();
				mListener.showToast(gamePad);
			}
			mListener.onJoystickConnected(0, 0, 0, 0, mConnected ? Connected : Disconnected);
		}
		isAvailable = isHIDGametelConnected; 
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return false;		
	}	


	@Override
	public void onUpdate() 
	{
	}
	
	public void onDestroy()
	{
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) 
	{ 
		
	}

	@Override
	public void onActivityDestroyed(Activity activity) 
	{ 
		
	}

	@Override
	public void onActivityPaused(Activity activity) 
	{
			// On an Xperia Play no receiver is ever registered. The field that lets onKeyDown
			// accept keys is set in init and again here.
			if (!isXperiaPlay()) {
				if (isRegistered) 
				{
					// Exceptions are ignored so the flag is still cleared and the next resume
					// registers again.
					try {
						getAppActivity().unregisterReceiver(mReceiver);
					} catch (Exception e) {
						// Eat any exception
					}
					isRegistered = false;
				}
			} else {
				isXperiaPlay = true;
			}
	}

	@Override
	public void onActivityResumed(Activity activity) 
	{
		// The receiver is registered once per resume. Status is refreshed at once because
		// broadcasts sent while paused were not received.
		if (!isXperiaPlay()) {
			if (!isRegistered) 
			{
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.INPUT_METHOD_CHANGED");
				filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
				getAppActivity().registerReceiver(mReceiver, filter);
				isRegistered = true;
			}
			updateGametelStatus();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

	@Override
	public void onActivityStarted(Activity activity) { }

	@Override
	public void onActivityStopped(Activity activity) { }
	
	
}
