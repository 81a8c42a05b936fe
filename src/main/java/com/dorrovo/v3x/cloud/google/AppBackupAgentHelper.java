/*
 * Registers the game save file with Android's key/value backup so the system copies it to and from
 * backup storage. Each backup and restore pass runs while holding BackupDataGoogleImpl.sDataLock,
 * so a concurrent save cannot rewrite the file while the helper reads or replaces it.
 */
package com.dorrovo.v3x.cloud.google;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class AppBackupAgentHelper extends BackupAgentHelper
{
    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
    		ParcelFileDescriptor newState) throws IOException
    {
        synchronized (BackupDataGoogleImpl.sDataLock)
        {
           super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onCreate()
    {
        // Only the file named by FILE_NAME is covered, and it is stored under the BACKUP_KEY
        // entity prefix.
        FileBackupHelper helper = new FileBackupHelper(this, BackupDataGoogleImpl.FILE_NAME);
        addHelper(BackupDataGoogleImpl.BACKUP_KEY, helper);
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
            ParcelFileDescriptor newState) throws IOException
    {
        synchronized (BackupDataGoogleImpl.sDataLock)
        {
           super.onRestore(data, appVersionCode, newState);
        }
    }
}
