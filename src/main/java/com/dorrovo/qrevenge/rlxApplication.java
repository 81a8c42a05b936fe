/*
 * Loads the native library and records success in a static flag that callers check before any
 * native call such as setSKU.
 */
package com.dorrovo.qrevenge;

import android.app.Application;

public class rlxApplication extends Application
{
    private static boolean _isValid = false;

    public static void LoadModule()
    {
        try
        {
            System.loadLibrary("native-lib");

            _isValid = true;
        }
        catch( Throwable e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isLoaded()
    {
        return _isValid;
    }
    public static native void setSKU(int sku);
}
