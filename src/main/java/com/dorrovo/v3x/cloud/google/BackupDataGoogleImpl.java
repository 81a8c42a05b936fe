/*
 * Keeps a game save both as a private local file and as a Google Play Games snapshot, both named
 * by mCurrentSaveName. write stores the local file under sDataLock and tells BackupManager, so
 * AppBackupAgentHelper can back it up. Then, when active and signed in, write opens, fills and
 * commits the snapshot asynchronously. read prefers the local file; if the file is missing, it
 * starts an asynchronous snapshot load whose result lands in mCloudContent and returns what
 * mCloudContent already held, so cloud data reaches callers only on a later read. showUI launches
 * the snapshot picker, and onActivityResult either loads the chosen snapshot or switches to a
 * fresh random save name.
 */
package com.dorrovo.v3x.cloud.google;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import games.Games;
import games.SnapshotsClient;

import tasks.Continuation;
import tasks.OnCompleteListener;
import tasks.OnFailureListener;
import tasks.OnSuccessListener;
import tasks.Task;
import tasks.TaskCompletionSource;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.CloudBackupAPI;
import com.dorrovo.v3x.Logger;

import snapshot.SnapshotMetadataChange;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Random;

import common.GoogleApiAvailability;

public class BackupDataGoogleImpl extends CloudBackupAPI
{
	private static final String 		LOG_TAG = "BackupDataGoogleImpl";
	public static final String 			BACKUP_KEY = "GAMESAVE";
	public static final String 			FILE_NAME = "GAME.SAV";

	public BackupManager 				mBackupManager;
	private Context 					mContext;
	/**
	 * True after a zero availability status at construction or after onActivityStarted, and false
	 * after onActivityStopped; write uploads a snapshot only while it is true.
	 */
	public boolean 						mActive;
	/**
	 * Last bytes taken from or sent to the cloud: set by snapshot loads and by write before
	 * uploading, and returned by read when no local file opens.
	 */
	private byte[]						mCloudContent;
	
	/**
	 * Affects only readLocally and saveLocally, choosing between the internal file and external
	 * storage.
	 */
	public boolean 						useSingleSave = true;
	/**
	 * Starts as FILE_NAME and is replaced when the picker asks for a new save; the local file and
	 * the snapshot always use the same name.
	 */
	private String 						mCurrentSaveName = FILE_NAME;

	public static final Object[] sDataLock = new Object[0]; 	// Define a lock that the backup manager will need to hold when doing backups/restores.
	/**
	 * Limit on nested conflict resolutions in processSnapshotOpenResult before it fails; see the
	 * trace there.
	 */
	public static int MAX_SNAPSHOT_RESOLVE_RETRIES = 0x04;

	public BackupDataGoogleImpl(Context context) 
	{
		mContext = context;
		mTitle = "";
		mBackupManager = new BackupManager(context);
	 	if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) mActive = true; // 0: Play Services available
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)	{}

	@Override
	public void onActivityDestroyed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity)
	{
		// Marks the data as changed on every pause, so the system schedules a backup pass through
		// AppBackupAgentHelper.
		mBackupManager.dataChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 9009 matches the request code showUI uses when it launches the snapshot picker.
		if(requestCode == 9009 && data != null) // request code of the saved games UI
		{
			if (data.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA"))
			{
				// Load a snapshot.
		        SnapshotMetadata snapshotMetadata = data.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");
		        // The chosen snapshot's bytes replace mCloudContent once the load finishes, which
		        // is after this method returns; unlike onReceivedFromCloud, this path sets no flag
		        // on the singleton.
		        loadFromSnapshot(snapshotMetadata.getUniqueName()).addOnSuccessListener(new OnSuccessListener<byte[]>() { @Override public void onSuccess( byte[] result) { mCloudContent = result; } } );
			}
			else if ( data.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW"))
			{
				// Create a new snapshot named with a unique string
				String uniqueName = "SAVE-" + new BigInteger(281, new Random()).toString(13) + ".SAV";
				// The name holds a random non-negative 281-bit integer in base 13, at most 76
				// digits long; from here on, read, write and the snapshot calls all use it instead
				// of the previous name.
				this.mCurrentSaveName = uniqueName;
			}
		}
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		this.mActive = true;
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		this.mActive = false;
	}

	/**
	 * Conflict resolution for when Snapshots are opened.
	 *
	 * @param result     The open snapshot result to resolve on open.
	 * @param retryCount The number of resolve attempts already tried.
	 * @return The opened Snapshot on success; otherwise, an exception.
	 */
	public Task<Snapshot> processSnapshotOpenResult(SnapshotsClient.DataOrConflict<Snapshot> result, final int retryCount)
	{
		if (!result.isConflict())
		{
			// No conflict - return the snapshot.
			TaskCompletionSource<Snapshot> taskSource = new TaskCompletionSource<>();
			// Wraps the data in an already completed task so both branches return the same type.
			taskSource.setResult(result.getData());
			return taskSource.getTask();
		}

		// There was a conflict. Resolve it.
		SnapshotsClient.SnapshotConflict conflict = result.getConflict();
		Snapshot snapshot = conflict.getSnapshot();
		Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

		// Resolve between conflicts by selecting the newest of the conflicting snapshots.
		Snapshot resolvedSnapshot = snapshot;

		// The later last-modified time wins; on a tie, the snapshot from conflict.getSnapshot() is
		// kept.
		if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp())
		{
			resolvedSnapshot = conflictSnapshot;
		}

		// Trace with MAX_SNAPSHOT_RESOLVE_RETRIES = 4 and a first call at retryCount 0: repeated
		// conflicts lead to resolve calls at retryCount 0, 1, 2, 3 and 4, each result fed back in.
		// The continuation after the fifth call throws without looking at its result, which fails
		// the returned task.
		return Games.getSnapshotsClient(getActivity(), getGSI()).resolveConflict(conflict.getConflictId(), resolvedSnapshot)
				// Resolve the conflict; recursively process if there are any further conflicts.
				.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>()
				{
					@Override
					public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception
					{

						if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES)
						{
							// Recursively attempt again
							return processSnapshotOpenResult(task.getResult(), retryCount + 1);
						}
						else
						{
							// Give up
							throw new Exception("Could not resolve snapshot conflicts");
						}
					}
				});
	}

	@Override
	public byte[] read()
	{
		synchronized(sDataLock)
		{
			// Local file?

			FileInputStream f = null;
			try
			{
				// A missing file throws FileNotFoundException, caught below as an IOException;
				// this is the usual route to the cloud fallback.
				f = mContext.openFileInput(mCurrentSaveName);

				if (f != null)
				{
					// The whole file is read into one buffer sized from the channel, e.g. a
					// 4096-byte save gives a 4096-byte array.
					int size = (int) f.getChannel().size();
					Logger.i(LOG_TAG, "Found local save " + size + " bytes " + mCurrentSaveName);
					byte[] data = new byte[size];
					f.read(data);
					f.close();
					return data;
				}

				if (getGSI() != null) try {loadFromSnapshot(mCurrentSaveName).addOnSuccessListener(new OnSuccessListener<byte[]>() { @Override public void onSuccess( byte[] result) { Logger.v(LOG_TAG, "loadFromSnapshot: complete"); onReceivedFromCloud(result); } } ); } catch (Throwable t) { t.printStackTrace(); }

				return null;
			}
			catch (IOException e)
			{
				Logger.i(LOG_TAG, "No local save. Trying snapshot...");

				// Starts an asynchronous load whose callback stores the bytes through
				// onReceivedFromCloud after this method has already returned; if starting the load
				// fails, the error is only printed.
				if (getGSI() != null) try {loadFromSnapshot(mCurrentSaveName).addOnSuccessListener(new OnSuccessListener<byte[]>() { @Override public void onSuccess( byte[] result) { Logger.v(LOG_TAG, "loadFromSnapshot: complete"); onReceivedFromCloud(result); } } ); } catch (Throwable t) { t.printStackTrace(); }

				// Returns bytes from an earlier load or the last upload, or null if neither has
				// happened yet.
				return mCloudContent;
			}
			catch (Throwable t) {  t.printStackTrace(); }

			// Reached after any non-IO error, again falling back to the cached cloud bytes.
			return mCloudContent;
		}
	}

	/*
	 * Show SNAPSHOT MANAGER UI
	 */
	@Override
	public int showUI( String gameTitle, boolean allowAddButton, boolean allowDelete, int maxSavedGames)
	{
		Logger.e(LOG_TAG, "showUI " + gameTitle);

		// Without a signed-in account no picker can be built, so 0 is returned; the 1 returned
		// below means only that the request was issued, not that the picker opened.
		if (getGSI() == null)
		{
			Logger.e(LOG_TAG, "Not logged");
			return 0;
		}

		Task<Intent> intentTask = Games.getSnapshotsClient(getActivity(), getGSI()).getSelectSnapshotIntent(gameTitle, allowAddButton, allowDelete, maxSavedGames );
		intentTask.addOnFailureListener(new OnFailureListener() { @Override public void onFailure(Exception e) { Logger.e(LOG_TAG, "getSelectSnapshotIntent: " + e.toString()); } });
		intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
			// The picker is started only when the intent task succeeds, and its result comes back
			// through onActivityResult.
			@Override
			public void onSuccess(Intent result) { Logger.v(LOG_TAG, "getSelectSnapshotIntent: complete"); getActivity().startActivityForResult(result, 9009); }
		});

		return 1;
	}

	@Override
	public void write(byte[] data) throws IOException
	{
		// Empty saves are rejected before the file is opened, because opening it would truncate
		// the existing save to zero bytes.
		if(data.length <= 0)
		{
			Logger.e(LOG_TAG, "No content specified. Save failed");
			return;
		}

		synchronized (sDataLock)
		{
			/*
			 * Storing local copy of save
			 */
			FileOutputStream f = mContext.openFileOutput(mCurrentSaveName, Context.MODE_PRIVATE);
			if (f != null)
			{
				Logger.v(LOG_TAG, "Write local save " + mCurrentSaveName);
				try
				{
					f.write(data);
				}
				finally
				{
					f.close();
				}
				// Runs only after the bytes were written and the stream closed, asking the system
				// to schedule a backup that AppBackupAgentHelper performs under this same lock.
				mBackupManager.dataChanged(); // Tell the manager that data has changed
			}
			else
			{
				// The local copy failing to open does not stop the snapshot upload that follows.
				Logger.e(LOG_TAG, "Can't write to " + mCurrentSaveName);
			}

			/*
			 *  Storing snapshot
			 */
			if (mActive && getGSI() != null)
			{
				// The snapshot continuation writes data itself, so a cloud load that replaces
				// mCloudContent meanwhile does not change what is uploaded. Played time goes from
				// seconds to milliseconds, so 90 s becomes 90000.
				try {this.mCloudContent = data; writeSnapshot(mCurrentSaveName, mTitle, mPlayedTimeSecs * 1000L, data).addOnSuccessListener(new OnSuccessListener<byte[]>() { @Override public void onSuccess( byte[] result) { Logger.v(LOG_TAG, "writeSnapShot: complete"); } } ); } catch (Throwable t) { t.printStackTrace(); }
			}
		}
	}

	private FragmentActivity getActivity()
	{
		// The Context given to the constructor must be a FragmentActivity, or this cast throws
		// ClassCastException.
		return (FragmentActivity) mContext;
	}
	private GoogleSignInAccount getGSI()
	{
		GoogleSignInAccount gsi = null;
	    // Any error during lookup is swallowed, so null means either no signed-in account or a
	    // failed lookup; callers treat both as signed out.
	    try {	gsi = GoogleSignIn.getLastSignedInAccount(getActivity()); } catch (Throwable t) {}
	    return gsi;
	}

	/*
		Gets content from cloud
	 */
	private Task<byte[]> loadFromSnapshot(final String saveGameName)
	{
		// Open the saved game using its name.
		return Games.getSnapshotsClient(getActivity(), getGSI())
				.open(saveGameName, true, 3).addOnFailureListener(new OnFailureListener() { @Override public void onFailure(Exception e) { Logger.e(LOG_TAG, "Error while opening Snapshot." + e.toString()); } })

				// Read the data from the saved game.
				.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>()
				{
					@Override public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
					{

						// The snapshot is opened by name with creation allowed, and a failed open
						// is only logged. The task's value is then the snapshot's full contents,
						// or null when reading them throws IOException.
						Snapshot snapshot = task.getResult().getData();
						try { return snapshot.getSnapshotContents().readFully(); } catch (IOException e) { Logger.e(LOG_TAG, "Error while reading Snapshot." + e.toString() ); }
						return null;
					}
				}).addOnCompleteListener(new OnCompleteListener<byte[]>() { @Override public void onComplete(Task<byte[]> task) { }} );
	}

	/**
	 * Absolute path of the current local save in the internal files directory, e.g.
	 * <filesDir>/GAME.SAV before any name change.
	 */
	private String getSaveGamePathInternal() { return mContext.getFilesDir() + File.separator + mCurrentSaveName; }

	/**
	 * Overload for a snapshot that is already open: stages the data, sets the cover image and
	 * description, and returns the commit task.
	 */
	private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, byte[] data, Bitmap coverImage, String description)
	{
		// Set the data payload for the snapshot, then commit it with its metadata.
		snapshot.getSnapshotContents().writeBytes(data);
		SnapshotMetadataChange change = new SnapshotMetadataChange.Builder().setCoverImage(coverImage).setDescription(description).build();
		return Games.getSnapshotsClient(getActivity(), getGSI()).commitAndClose(snapshot, change);
	}

	private Task<byte[]> writeSnapshot(final String saveGameName, String description, long playedTime, final byte[] data)
	{
		// The metadata change is built before opening so the continuation can use it; playedTime
		// is in milliseconds.
		SnapshotMetadataChange change = new SnapshotMetadataChange.Builder().setDescription(description).setPlayedTimeMillis(playedTime).build();
		// Opens the snapshot named by mCurrentSaveName, not saveGameName, and true lets a missing
		// snapshot be created.
		return Games.getSnapshotsClient(getActivity(), getGSI())
				// Open the saved game using its name.
				.open(mCurrentSaveName, true, 3).addOnFailureListener(new OnFailureListener() { @Override public void onFailure(Exception e) { Logger.e(LOG_TAG, "Error while opening Snapshot." + e.toString()); } })

				// Write the data to the saved game.
				.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>()
				{
					@Override public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
					{
						Snapshot snapshot = task.getResult().getData();
						snapshot.getSnapshotContents().writeBytes(data); // Set the data payload for the snapshot.

						// Commit changes. Have the snapshot and the change to write it.
						Games.getSnapshotsClient(getActivity(), getGSI()).commitAndClose(snapshot, change).addOnSuccessListener(new OnSuccessListener<SnapshotMetadata>() { @Override public void onSuccess( SnapshotMetadata result) { } });
						// The commit runs on its own task, so the returned task completes with
						// data once the bytes are staged, before the commit is known to succeed.
						return data;
					}
				}).addOnCompleteListener(new OnCompleteListener<byte[]>() { @Override public void onComplete(Task<byte[]> task) {} });
	}

	/*
		Keeps content received from cloud
	 */
	private void onReceivedFromCloud(byte[] result)
	{
		Logger.i(LOG_TAG, "onReceivedFromCloud");

		// Sets a flag on the app-wide singleton's backup object, so code holding that object can
		// tell that cloud data has arrived.
		AppActivity.mSingleton.mBackupAPI.mDidReceivedFromCloud = true;
		mCloudContent = result;
	}

	/**
	 * With useSingleSave, saveFile is ignored and the internal file mCurrentSaveName is read;
	 * otherwise saveFile is read from getSafeExternalFilePath's directory, and a null directory
	 * gives null. Unlike read, this method does not take sDataLock.
	 */
	private byte[] readLocally(String saveFile) throws IOException
	{
		FileInputStream f;
		if(useSingleSave)
		{
			f = mContext.openFileInput(mCurrentSaveName);
		}
		else
		{
			String path = AppActivity.mSingleton.getSafeExternalFilePath(null, false);
			if(path != null)
			{
				File file = new File(path, saveFile);
				f = new FileInputStream(file.getAbsolutePath());
			}
			else
			{
				f = null;
			}
		}

		if(f != null)
		{
			int size = (int)f.getChannel().size();
			byte[] data = new byte[size];
			f.read(data);
			f.close();

			return data;
		}

		return null;
	}

	/**
	 * Chooses the location the same way readLocally does; when there is no external directory,
	 * nothing is written and no error is raised.
	 */
	private void saveLocally(byte[] data, String saveFile) throws IOException
	{
		FileOutputStream f;
		if(useSingleSave)
		{
			f = mContext.openFileOutput(mCurrentSaveName, Context.MODE_PRIVATE);
		}
		else
		{
			String path = AppActivity.mSingleton.getSafeExternalFilePath(null, false);
			if(path != null)
			{
				File file = new File(path, saveFile);
				f = new FileOutputStream(file.getAbsolutePath());
			}
			else
			{
				f = null;
			}
		}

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

	@Override
	public void onActivityResumed(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{

	}
}
