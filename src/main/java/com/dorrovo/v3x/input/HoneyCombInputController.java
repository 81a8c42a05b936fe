/*
 * Turns Android key and motion events from gamepads, joysticks and D-pad remotes into button and
 * axis callbacks on a GameControllerListener, tagging each with a player index taken from the
 * device's position in a polled device list. The static isSupported fills a shared key-code table,
 * either the standard one or raw DualShock codes, and onKeyDown and onKeyUp look codes up in it,
 * so init must run before key events arrive. onUpdate is polled to rebuild the device list, send
 * connect and disconnect callbacks and show toasts. onGenericMotionEvent reads hat, stick and
 * trigger axes, including batched history samples, and scales them to integers. onActivityPaused
 * sends neutral axes and released buttons.
 */
package com.dorrovo.v3x.input;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@TargetApi( Build.VERSION_CODES.HONEYCOMB_MR1 )
public
class HoneyCombInputController extends  GameControllerAPI {

    private static final String LOG_TAG  = "HoneyCombInputController";

    /**
     * Static, so every instance shares it; whichever binding method ran last decides the table,
     * and it stays null until one of them runs.
     */
    private static SparseIntArray mButtonMapping = null;

    /**
     * Matched against the full device name with List.contains, so only an exact, case-sensitive
     * name counts; a partial name does not match.
     */
    private static final List<String> mWhiteListControllers = Arrays.asList("NVIDIA Corporation NVIDIA Controller","Broadcom Bluetooth HID","WikiPad Controller","Sony PLAYSTATION(R)3 Controller.","EI-GP20","Amazon Fire TV Remote","Gamepad");
    private static final List<String> mBlackListControllers = Arrays.asList("HDMI CEC User or Deck Control source","Virtual");

    public  GameControllerListener mListener  ;
    private Context                mContext   ;


    private String mDeviceName ;

    // 0: unknown, 1: connected, -1: disconnected
    private int mJoystickConnected = 0 ;

    /**
     * Device ids in the order found by the last onUpdate; a device's position in this list is the
     * slot index used for connect callbacks and player numbers.
     */
    private ArrayList<Integer> mDeviceList =  new ArrayList<Integer> ();

    /**
     * Latched true once a hat axis reports a nonzero value, so that the following centred event
     * still sends releases for all four directions.
     */
    private boolean             mUseHat = false ;
    private boolean             mIsTV   = false;

    public
    AppActivity getAppActivity(){
        return (AppActivity)mContext;
    }

    @Override
    public
    boolean onKeyDown ( int iKeyCode , KeyEvent iEvent )
    {
        // A key counts when its source includes every DPAD bit or every GAMEPAD bit; any other
        // source is rejected and left for the caller to handle.
        boolean accept  = false ;

        if ((iEvent.getSource() & InputDevice.SOURCE_DPAD)   == InputDevice.SOURCE_DPAD  )
        {
            accept = true ;
        }

        if ((iEvent.getSource() & InputDevice.SOURCE_GAMEPAD)   == InputDevice.SOURCE_GAMEPAD  )
        {
            accept = true ;
        }

        Logger.v(LOG_TAG, "onKeyDown : " + iKeyCode + " " + ( accept ? "ACCEPTED" : "DENIED" ) );


        if ( accept )
        {
            int idx = getPlayerIndex(iEvent.getDeviceId());


            int button = mButtonMapping.get(iKeyCode, -1);
            if (button != -1)
            {
                Logger.v(LOG_TAG, "Button "+ button +" Controller " + idx);

                // The low six bits carry the button and the bits above them carry the player
                // index; for example, button 5 for player 2 gives 5 | 128 = 133. The value 128
                // means pressed and 0 means released.
                mListener.onJoystickButton( button | ( idx << 6 ) , 128 );

                return true;
            } else {
                Logger.w(LOG_TAG, "Don't understand " + iKeyCode);
            }
        } else {
            Logger.w(LOG_TAG, "Invalid source flags" );
        }

        // Returning false for unmapped or rejected keys lets the event continue to other handlers.
        return false;

    }

    @Override
    public
    boolean onKeyUp(int iKeyCode, KeyEvent iEvent)
    {
        Logger.v(LOG_TAG, "onKeyUp");

        boolean accept  = false ;

        if ((iEvent.getSource() & InputDevice.SOURCE_DPAD)   == InputDevice.SOURCE_DPAD  )
        {
            accept = true ;
        }

        if ((iEvent.getSource() & InputDevice.SOURCE_GAMEPAD)   == InputDevice.SOURCE_GAMEPAD  )
        {
            accept = true ;
        }

        Logger.v( LOG_TAG, "onKeyUp : " + iKeyCode + " " + ( accept ? "ACCEPTED" : "DENIED" ) );

        if ( accept )
        {

            // Uses the same source test and mapping as onKeyDown, so every press it forwards gets
            // a matching release with value 0.
            int idx = getPlayerIndex(iEvent.getDeviceId());


            int button = mButtonMapping.get(iKeyCode, -1);
            if (button != -1)
            {
                Logger.v(LOG_TAG, "Button "+ button +" Controller " + idx);

                mListener.onJoystickButton( button | ( idx << 6 )  , 0);

                return true;
            }
        } else {
            Logger.w(LOG_TAG, "Invalid source flags" );
        }

        return false;
    }

    /**
     * Returns 0 when the device is null, when it has no range for the axis on this source, or when
     * the value lies within the flat dead zone. For example, with flat 0.1 an input of 0.05 gives
     * 0 and -0.3 gives -0.3. A negative historyPos reads the current sample instead of a history
     * entry.
     */
    private static float getCenteredAxis(MotionEvent event,
                                           InputDevice device, int axis, int historyPos) {
        if ( device == null ) return 0.0f ;

        final InputDevice.MotionRange range =
                device.getMotionRange(axis, event.getSource());
        if (range != null) {
            final float flat = range.getFlat();
            final float value =
                    historyPos < 0 ? event.getAxisValue(axis) :
                            event.getHistoricalAxisValue(axis, historyPos);

            if (Math.abs(value) > flat) {

                return value;
            }
        }
        return 0;
    }

    private static
    void initBindings() {

        // Creates a new table each time, dropping any earlier mapping. MENU and SELECT both map to
        // the same select button.
        mButtonMapping = new SparseIntArray ( j_ButCount );

        mButtonMapping.put( KeyEvent.KEYCODE_DPAD_UP                , j_ButU  );
        mButtonMapping.put( KeyEvent.KEYCODE_DPAD_DOWN              , j_ButD  );
        mButtonMapping.put( KeyEvent.KEYCODE_DPAD_LEFT              , j_ButL  );
        mButtonMapping.put( KeyEvent.KEYCODE_DPAD_RIGHT             , j_ButR  );
        mButtonMapping.put( KeyEvent.KEYCODE_BUTTON_Y               , j_ButY  );
        mButtonMapping.put( KeyEvent.KEYCODE_BUTTON_B               , j_ButB  );
        mButtonMapping.put( KeyEvent.KEYCODE_BUTTON_A               , j_ButA  );
        mButtonMapping.put( KeyEvent.KEYCODE_BUTTON_X               , j_ButX  );
        mButtonMapping.put( KeyEvent.KEYCODE_BUTTON_L1              , j_ButL1 );
        mButtonMapping.put( KeyEvent.KEYCODE_BUTTON_L2              , j_ButL2 );
        mButtonMapping.put( KeyEvent.KEYCODE_BUTTON_R1              , j_ButR1 );
        mButtonMapping.put( KeyEvent.KEYCODE_BUTTON_R2              , j_ButR2 );
        mButtonMapping.put( KeyEvent.KEYCODE_BUTTON_THUMBR          , j_ButRStick );
        mButtonMapping.put( KeyEvent.KEYCODE_BUTTON_THUMBL          , j_ButLStick );
        mButtonMapping.put( KeyEvent.KEYCODE_BUTTON_START           , j_ButStart  );
        mButtonMapping.put( KeyEvent.KEYCODE_BUTTON_SELECT          , j_ButSelect  );
        mButtonMapping.put( KeyEvent.KEYCODE_MENU                   , j_ButSelect  );
        mButtonMapping.put( KeyEvent.KEYCODE_DPAD_CENTER            , j_ButMode );
        mButtonMapping.put( KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE       , j_ButPlay );



    }

    // Raw key codes reported by the DualShock 3 on older Android versions
    private static
    void initBindingsDualShock() {

        // Sets the buttons up from a fixed list of numeric codes instead of KeyEvent constants;
        // codes outside this list find no mapping in the key handlers.
        mButtonMapping = new SparseIntArray ( j_ButCount );

        mButtonMapping.put( 292                                     , j_ButU  );
        mButtonMapping.put( 294                                     , j_ButD  );
        mButtonMapping.put( 295                                     , j_ButL  );
        mButtonMapping.put( 293                                     , j_ButR  );

        mButtonMapping.put( 301                                     , j_ButY  );
        mButtonMapping.put( 302                                     , j_ButX  );
        mButtonMapping.put( 300                                     , j_ButB  );
        mButtonMapping.put( 303                                     , j_ButA  );

        mButtonMapping.put( 298                                     , j_ButL1 );
        mButtonMapping.put( 299                                     , j_ButR1 );
        mButtonMapping.put( 296                                     , j_ButL2 );
        mButtonMapping.put( 297                                     , j_ButR2 );

        mButtonMapping.put( 288                                     , j_ButSelect  );
        mButtonMapping.put( 290                                     , j_ButStart  );
        mButtonMapping.put( 720                                     , j_ButMode );

    }

    public static
    boolean  isSupported ()
    {

        Logger.v(LOG_TAG, "Iterate controllers");

        // This first pass only logs the names of the attached devices; the device test comes after
        // it.
        int [] deviceIds = InputDevice.getDeviceIds();

        for(int i = 0 ; i < deviceIds.length ; i++ )
        {
            InputDevice iInputDevice = InputDevice.getDevice(deviceIds[i]);
            if ( iInputDevice == null ) continue ;

            Logger.v(LOG_TAG, ".. "  + iInputDevice.getName() );
        }

        // From API 18 on the standard table is installed and true is returned, whatever devices
        // are attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
        {

            // Skip the check and assume it works

            initBindings();
            return true;

        } else
        {
            for(int i = 0 ; i < deviceIds.length ; i++ )
            {
                InputDevice iInputDevice = InputDevice.getDevice(deviceIds[i]);
                if ( iInputDevice == null ) continue ;

                Logger.v(LOG_TAG, ".. " + iInputDevice.getName() );

                // The first whitelisted device decides the result. Other devices are skipped.
                if (mWhiteListControllers.contains(iInputDevice.getName()))
                {
                    Logger.v(LOG_TAG, iInputDevice.getName() + " : Valid game controller (pre-4.3)");

                    // A whitelisted name that contains the PlayStation 3 marker selects the
                    // raw-code table; any other whitelisted name selects the standard table.
                    if ( iInputDevice.getName().contains("PLAYSTATION(R)3"))
                    {
                        initBindingsDualShock();

                    } else {

                        initBindings();
                    }

                    return true;

                } else {
                    Logger.v(LOG_TAG, iInputDevice.getName() + " : Rejected");

                    continue;

                }

            }

            Logger.v(LOG_TAG, "Found no compatible controller according the scan" );

        }

        // Reached only below API 18 when no attached device has a whitelisted name; in that case
        // no table is built.
        return false ;
    }

    private
    int getPlayerIndex ( int iDeviceId )
    {
        // indexOf gives -1 for a device missing from the last polled list; whatever the listener
        // maps that to, a negative result falls back to player 0.
        int idx = mListener.transformPlayerIndex(mDeviceList.indexOf(iDeviceId));
        if ( idx < 0 ) return 0 ;
        else return idx ;
    }

    private
    boolean isDpadDevice ( MotionEvent iMotionEvent )
    {
        // Returns true when the event's source lacks at least one of the DPAD bits.
        return ((iMotionEvent.getSource() & InputDevice.SOURCE_DPAD) != InputDevice.SOURCE_DPAD);
    }

    private
    void processJoystickInput( int iIdx , MotionEvent event, int historyPos)
    {

        InputDevice inputDevice = event.getDevice();
        float axis_x ;
        float axis_y ;

        // The left stick X and Y always go through the dead-zone filter.
        axis_x = getCenteredAxis(event, inputDevice,
                MotionEvent.AXIS_X, historyPos);
        axis_y = getCenteredAxis(event, inputDevice,
                MotionEvent.AXIS_Y, historyPos);

        float axis_z1 ;
        float axis_z2 ;

        float axis_l ;
        float axis_r ;

        final InputDevice.MotionRange ltrigger = inputDevice
                .getMotionRange(MotionEvent.AXIS_LTRIGGER);
        final InputDevice.MotionRange rtrigger = inputDevice
                .getMotionRange(MotionEvent.AXIS_RTRIGGER);


        // Axis sources are tried in order: LTRIGGER/RTRIGGER if the device has both, then
        // BRAKE/GAS if it has both, otherwise Z/RZ as triggers. In the first two cases Z/RZ feed
        // the second stick raw, with no dead-zone filter.
        if (ltrigger != null && rtrigger != null) {

            axis_z1 = getCenteredAxis(event, inputDevice,
                    MotionEvent.AXIS_LTRIGGER, historyPos);
            axis_z2 = getCenteredAxis(event, inputDevice,
                    MotionEvent.AXIS_RTRIGGER, historyPos);
            axis_l = historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_Z) :
                    event.getHistoricalAxisValue(MotionEvent.AXIS_Z, historyPos);
            axis_r = historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_RZ) :
                    event.getHistoricalAxisValue(MotionEvent.AXIS_RZ, historyPos);

        } else {
            final InputDevice.MotionRange brake = inputDevice
                    .getMotionRange(MotionEvent.AXIS_BRAKE);
            final InputDevice.MotionRange gas = inputDevice
                    .getMotionRange(MotionEvent.AXIS_GAS);

            if (brake != null && gas != null) {


                axis_z1 = getCenteredAxis(event, inputDevice,
                        MotionEvent.AXIS_BRAKE, historyPos);
                axis_z2 = getCenteredAxis(event, inputDevice,
                        MotionEvent.AXIS_GAS, historyPos);
                axis_l = historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_Z) :
                        event.getHistoricalAxisValue(MotionEvent.AXIS_Z, historyPos);
                axis_r = historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_RZ) :
                        event.getHistoricalAxisValue(MotionEvent.AXIS_RZ, historyPos);


            } else {
                // Triggers reported on Z / RZ in -1..1 are remapped to 0..1
                float lt  = getCenteredAxis(event, inputDevice,
                        MotionEvent.AXIS_Z, historyPos);
                float rt  = getCenteredAxis(event, inputDevice,
                        MotionEvent.AXIS_RZ, historyPos);

                // For example, -1 gives 0, 0.5 gives 0.75 and 1 gives 1. A missing axis, or one in
                // its dead zone, stays 0 (released).
                axis_z1 = lt != 0 ? (lt + 1.0f) / 2.0f : 0 ;
                axis_z2 = rt != 0 ? (rt + 1.0f) / 2.0f : 0 ;

                // In the fallback case the second stick is read from RX/RY, because Z/RZ are
                // already taken by the triggers.
                axis_l = historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_RX) :
                        event.getHistoricalAxisValue(MotionEvent.AXIS_RX, historyPos);
                axis_r = historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_RY) :
                        event.getHistoricalAxisValue(MotionEvent.AXIS_RY, historyPos);


            }

        }

        // Sends three axis pairs per sample: pair 0 is the left stick, pair 1 the second stick and
        // pair 2 the triggers. Each pair index carries the player index in its upper bits, packed
        // the same way as button codes.
        mListener.onJoystickAxisMoved(0 | (iIdx  << 6 ), ConvertValue(axis_x), ConvertValue(axis_y));
        mListener.onJoystickAxisMoved(1 | (iIdx << 6 ), ConvertValue(axis_l), ConvertValue(axis_r));
        mListener.onJoystickAxisMoved(2 | (iIdx << 6 ), ConvertValue(axis_z1), ConvertValue(axis_z2));

        // Any trigger value past its dead zone also sends the L2 or R2 button as pressed (128), so
        // games that read digital triggers see them.
        mListener.onJoystickButton(j_ButL2 | (iIdx<< 6 ),  Math.abs(axis_z1) > 0 ? 128 : 0);
        mListener.onJoystickButton(j_ButR2 | (iIdx << 6 ), Math.abs(axis_z2) > 0 ? 128 : 0);

    }

    @Override
    public
    void init(Context iContext, GameControllerListener iGameControllerListener) {

        // isSupported is static and runs before the listener and context are stored; its side
        // effect is filling the shared key table.
        mSupported = isSupported() ;
        mListener =  iGameControllerListener ;
        mContext = iContext ;

        // The result is logged here and stored in mIsTV.
        mIsTV   = isDirectToTV ( iContext ) ;

        Logger.v(LOG_TAG, "init : isTV: " + (mIsTV ? "true" : "false") );


    }

    @Override
    public boolean isConnected() {
        // True while the last onUpdate poll found at least one qualifying device.
        return mDeviceList.size() > 0;
    }

    private boolean mSupported = false ;

    @Override
    public boolean setup(int iSetupFlags) {

        // Reports false for every flag value and changes no state.
        return false;
    }

    public boolean isDirectToTV(Context iContext )
    {

        // Below API 21 this always reports false, without querying the package manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) return false ;

        return  iContext.getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_TELEVISION)
                || iContext.getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    @Override
    public
    void onUpdate() {

        try {

            // The new list is built in full and assigned to mDeviceList only at the end, so an
            // exception while polling leaves the previous list in place.
            ArrayList<Integer> tempGameControllerList = new ArrayList();

            int deviceIds[] = InputDevice.getDeviceIds();

            for(int i = 0 ; i < deviceIds.length ; i++ )
            {
                InputDevice iInputDevice = InputDevice.getDevice(deviceIds[i]);
                if ( iInputDevice == null ) continue ;
                // First pass: devices whose sources include every GAMEPAD bit and every JOYSTICK
                // bit. These get the lowest slot indices.
                if ( ( iInputDevice.getSources() & ( InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)) != (InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK) ){
                    continue ;
                }

                if ( !tempGameControllerList.contains(deviceIds[i]) )
                {
                    tempGameControllerList.add(deviceIds[i]);
                    // mDeviceName ends up holding the name of the last device added, which is the
                    // name used in the toasts below.
                    mDeviceName =  iInputDevice.getName();
                }
            }

            for(int i = 0 ; i < deviceIds.length ; i++ )
            {
                InputDevice iInputDevice = InputDevice.getDevice(deviceIds[i]);
                if ( iInputDevice == null ) continue ;
                // Second pass: D-pad devices with a non-alphabetic keyboard, such as remotes, that
                // were not already added.
                if ( ( iInputDevice.getSources() & InputDevice.SOURCE_DPAD ) != InputDevice.SOURCE_DPAD ) continue ;
                if ( iInputDevice.getKeyboardType() != InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC ) continue ;

                if ( !tempGameControllerList.contains(deviceIds[i]) )
                {
                    tempGameControllerList.add(deviceIds[i]);
                    mDeviceName =  iInputDevice.getName();
                }
            }

            for(int i = 0 ; i < deviceIds.length ; i++ )
            {
                InputDevice iInputDevice = InputDevice.getDevice(deviceIds[i]);
                if ( iInputDevice == null ) continue ;
                // Third pass: devices whose sources include every MOUSE bit and every TOUCHPAD
                // bit.
                if ( ( iInputDevice.getSources() & (InputDevice.SOURCE_MOUSE | InputDevice.SOURCE_TOUCHPAD)) != (InputDevice.SOURCE_MOUSE | InputDevice.SOURCE_TOUCHPAD) ) continue ;

                if ( !tempGameControllerList.contains(deviceIds[i]) )
                {
                    tempGameControllerList.add(deviceIds[i]);
                    mDeviceName =  iInputDevice.getName();
                }
            }

            // Changes are detected by count alone. When the count changes, every old slot index is
            // first sent Disconnected, and the slots that remain are reconnected further down.
            if ( tempGameControllerList.size() != mDeviceList.size( ) )
            {
                Logger.v(LOG_TAG, "Device list has changed. Disconnecting all");

                //Disconnect all
                for( int i = 0 ; i < mDeviceList.size() ;  i++ )
                {
                    mListener.onJoystickConnected(0 , 0 , 0, i , Disconnected);
                }

                for(int i = 0 ; i < tempGameControllerList .size() ; i++ )
                {
                    Logger.v(LOG_TAG, "# INPUT " + i + " = " + InputDevice.getDevice(tempGameControllerList.get(i)).getName() );
                }
            }

            if ( tempGameControllerList.size() < mDeviceList.size() ) {
                // mJoystickConnected starts at 0, so the first device seen after launch shows no
                // toast. Trace: a controller appears (state 0 becomes 1, no toast), it is removed
                // (disconnected toast, state -1), and it returns (connected toast, state 1).
                if (mJoystickConnected == 1) {


                    Logger.v(LOG_TAG, "ACTION_DISCONNECTED");
                    mJoystickConnected = -1;

                    mListener.showToast( mDeviceName + " " + getAppActivity().getResources().getText(R.string.text_disconnected).toString());

                }

                // Sends Disconnected again for each slot whose device is no longer present; the
                // slot index is its position in the old list.
                for( int i = 0 ;i < mDeviceList.size() ; i++ )
                {
                    // Disconnect the devices that are gone
                    if ( !tempGameControllerList.contains ( mDeviceList.get(i) ) )
                    {
                        mListener.onJoystickConnected(0 , 0 , 0, i , Disconnected);
                    }
                }


            } else if ( tempGameControllerList.size() > 0 )
            {
                if ( tempGameControllerList.size() > mDeviceList.size() )
                {
                    if ( mJoystickConnected == -1 )
                    {
                        Logger.v(LOG_TAG, "ACTION_CONNECTED");
                        mListener.showToast( mDeviceName + " " + getAppActivity().getResources().getText(R.string.text_connected).toString() );
                    }

                }

                // Every poll with devices present sends Connected for each slot, even when nothing
                // changed.
                for(int i = 0 ; i < tempGameControllerList .size() ; i++ )
                {
                    InputDevice iInputDevice = InputDevice.getDevice(tempGameControllerList.get(i));

                    int sources = iInputDevice.getSources() ;
                    int flags = 0 ;
                    // GAMEPAD bits add 16 and JOYSTICK bits add 1, so a gamepad that is also a
                    // joystick gets 17. A D-pad device with a non-alphabetic keyboard is
                    // overwritten to 48.
                    if ( ( sources & InputDevice.SOURCE_GAMEPAD  ) != 0 ) flags |= 16;
                    if ( ( sources & InputDevice.SOURCE_JOYSTICK ) != 0 ) flags |= 1;
                    if ( ( sources & InputDevice.SOURCE_DPAD ) == InputDevice.SOURCE_DPAD && iInputDevice.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC ) flags = 48;

                    mListener.onJoystickConnected(0 , 0 , flags, i , Connected);

                }
                mJoystickConnected = 1;
            }

            mDeviceList = tempGameControllerList ;
        } catch( Throwable t )
        {
            // Any failure is only printed; the poll result is dropped and the next call tries
            // again.
            t.printStackTrace();
        }

    }

    private
    int  ConvertValue ( double iDoubleValue)
    {
        // Maps a value in -1..1 onto 0..65534, with the (int) cast truncating: -1 gives 0, 0 gives
        // 32767 and 1 gives 65534.
        double newValue =  ( iDoubleValue +  1 ) ;

        return (int)(newValue * 0x7FFF);
    }

    @Override
    public
    void onActivityPaused(Activity activity)
    {
        // Reset axes and buttons on pause

        for(int i = 0 ; i < 3 ; i++ )
        {
            mListener.onJoystickAxisMoved(i, ConvertValue( 0.0 ), ConvertValue( 0.0 ));
        }

        // Sends a release for every button code below j_ButCount, also without player bits.
        for(int i = 0 ; i < j_ButCount ; i++ )
        {
            mListener.onJoystickButton( i ,0 );
        }
    }

    @Override
    public boolean onGenericMotionEvent( MotionEvent event ) {

        if ( isDpadDevice ( event ) )
        {



            float hatX = event.getAxisValue( MotionEvent.AXIS_HAT_X);
            float hatY = event.getAxisValue( MotionEvent.AXIS_HAT_Y);

            int idx = getPlayerIndex(event.getDeviceId());

            // Hat X and Y above 0.5 or below -0.5 press the matching direction; for example, hatX
            // = 1 presses right and releases left. On the centred event that follows, mUseHat is
            // still true, so all four directions are released before the latch clears.
            if ( hatX != 0 || hatY != 0 || mUseHat )
            {
                mUseHat = true ;
                mListener.onJoystickButton(j_ButR | (idx << 6), hatX > 0.5 ? 128 : 0);
                mListener.onJoystickButton(j_ButL | (idx << 6), hatX < -0.5 ? 128 : 0);
                mListener.onJoystickButton(j_ButD | (idx << 6), hatY > 0.5 ? 128 : 0);
                mListener.onJoystickButton(j_ButU | (idx << 6), hatY < -0.5 ? 128 : 0);
            }

            if (  hatX == 0 && hatY == 0 ){
                mUseHat = false ;
            }

        }

        // The hat branch does not return, so the same event can also reach this joystick branch.
        if ( (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK &&
                (event.getAction() == MotionEvent.ACTION_MOVE))
        {
            // Process all historical movement samples in the batch
            final int historySize = event.getHistorySize();

            int idx = getPlayerIndex(event.getDeviceId());

            // History entries run from index 0, the oldest, so the listener receives the samples
            // in time order before the current one.
            for (int j = 0; j < historySize; j++) {
                processJoystickInput(idx, event, j);
            }

            // Process the current movement sample in the batch (position -1)
            processJoystickInput(idx, event, -1);
            // Only joystick move events are reported as consumed; every other event is logged and
            // returns false.
            return true;
        }



        InputDevice iInputDevice = InputDevice.getDevice(event.getDeviceId());
        Logger.v(LOG_TAG, "Unsupported device " + (iInputDevice == null ? "null" : iInputDevice.getName() ) );

        return false;

    }

    @Override
    public void onActivityStopped(Activity activity) {


    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }


}
