/*
 * Base for cloud-save adapters that also get activity lifecycle callbacks: subclasses show a
 * saved-games UI, read and write raw bytes and handle activity results.
 */
package com.dorrovo.v3x;

import android.app.Application;
import android.content.Intent;

import java.io.IOException;

abstract public class CloudBackupAPI implements Application.ActivityLifecycleCallbacks
{
    public String mTitle;
    public boolean mDidReceivedFromCloud;
    public long mPlayedTimeSecs;

    abstract public int showUI(String title, boolean allowAddNewGame, boolean allowDeleteSavedGames, int maxNumberOfSavedGamesToShow);
    abstract public byte[] read();
    abstract public void onActivityResult(int requestCode, int resultCode, Intent data);
    abstract public void write(byte[] bytes) throws IOException;
}
