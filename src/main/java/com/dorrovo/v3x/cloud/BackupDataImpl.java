/*
 * Stores an app save as one private file, APP.SAV, in the app's internal storage, meeting the
 * CloudBackupAPI contract without any cloud service. read and write pass straight to readOffline
 * and writeOffline, which both hold sDataLock so that reads and writes made through this class
 * never overlap. showUI returns 0 and the activity lifecycle callbacks do nothing.
 */
package com.dorrovo.v3x.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrovo.v3x.CloudBackupAPI;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackupDataImpl extends CloudBackupAPI
{
	private static final String LOG_TAG = "BackupDataImpl";
	public static final int		CLOUD_KEY = 0x00;
	public static final String 	BACKUP_KEY = "APPSAVE";
	public static final String 	FILE_NAME = "APP.SAV";
	
	private Context 			mContext;
	
    /**
     * Zero-length array used only as a monitor; being static, it is shared by every instance, so
     * calls on different instances still take turns.
     */
    public static final Object[] sDataLock = new Object[0];
    
    public BackupDataImpl(Context context)
    {
    	mContext = context;
    }
    
    @Override
    public byte[] read()
    {
    	return readOffline();
    }
    
    public byte[] readOffline()
    {
    	byte[] data = null;

    	synchronized(sDataLock)
        {
        	try 
    		{
        		// A missing file makes openFileInput throw FileNotFoundException, an IOException,
        		// so the catch below turns that case into a null result.
        		FileInputStream f = mContext.openFileInput(FILE_NAME);
    			if(f == null)
				{
    				return data;
				}

				// The channel size sets the buffer to the whole file, e.g. a 2048-byte save gives
				// a 2048-byte array; the int cast assumes the file fits in an int.
				int size = (int)f.getChannel().size();
    			
				data = new byte[size];
		        f.read(data);
		        f.close();
			} 
    		catch (IOException e) 
			{
				data = null;
			}
        }
        
        return data;
    }
    
    @Override
    public void write(byte[] data) throws IOException
    {
    	// Null input is ignored, leaving any existing save untouched.
    	if(data == null) return;
    	
    	writeOffline(data);
    }
    
    public void writeOffline(byte[] data) throws IOException
    {
       	// Opening with MODE_PRIVATE replaces the previous save rather than appending to it, and
       	// this happens inside the lock.
       	synchronized(sDataLock)
        {
            // Store the data to disk.
            FileOutputStream f = mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            if(f != null)
            {
                try
                {
                    f.write(data);
                }
                finally
                {
                    f.close();
                }
            }
        }
    }
 
	@Override
	public int showUI(String title, boolean alwaysShowUI, boolean allowDelete, int maxSavedGames)
	{
		// Returns 0, the same value the Google implementation returns when it cannot show its
		// picker.
		return 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivityResumed(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
	
	@Override
	public void onActivityStarted(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}
}
