/*
 * Holds an exclusive lock on a named file in the app's files directory, so separate processes can
 * serialize their work. acquire opens the file read-write, blocks in lock() until the lock is
 * granted, and wraps the channel and lock together. If anything fails it logs the error, releases
 * whatever it had obtained and returns null. The caller must call release to unlock and close the
 * channel.
 */
package crossprocess;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

public class CrossProcessLock {

  private static final String TAG = "CrossProcessLock";
  public final FileLock lock;
  public final FileChannel channel;

  public CrossProcessLock(FileChannel channel, FileLock lock) {
    this.channel = channel;
    this.lock = lock;
  }

  public static CrossProcessLock acquire(Context context, String lockFile) {
    FileChannel channel = null;
    FileLock lock = null;

    try {

      File file = new File(context.getFilesDir(), lockFile);
      channel = new RandomAccessFile(file, "rw").getChannel();
      // Blocks until no other process holds the lock; it throws OverlappingFileLockException if
      // this process already holds an overlapping lock on the file.
      lock = channel.lock();

      return new CrossProcessLock(channel, lock);
    } catch (IOException | Error | OverlappingFileLockException e) {
      Log.e(TAG, "encountered error while creating and acquiring the lock, ignoring", e);
    }
    // Reached only on the failure path; it undoes a partial acquire so the file is not left locked
    // or open.
    if (lock != null) {
      try {
        lock.release();
      } catch (IOException ignored) {

      }
    }
    if (channel != null) {
      try {
        channel.close();
      } catch (IOException ignored) {

      }
    }
    return null;
  }

  public void release() {
    try {
      // The lock is released before the channel is closed; if release throws, the close is skipped
      // and the error is only logged.
      lock.release();
      channel.close();
    } catch (IOException e) {
      Log.e(TAG, "encountered error while releasing, ignoring", e);
    }
  }
}
