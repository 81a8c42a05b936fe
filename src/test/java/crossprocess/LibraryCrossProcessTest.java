/*
 * Checks two pieces of the installation path under Robolectric: a file-backed lock and a handler
 * that settles a task from installation entries. The lock test acquires the lock, shows that a
 * second acquire in the same process returns null while the first is held, then releases and
 * reacquires it. The handler test feeds unsettled inputs before a settled one.
 */
package crossprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import entries.InstallationEntry;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.TaskCompletionSource;

@RunWith(RobolectricTestRunner.class)
public class LibraryCrossProcessTest {
    @Test
    public void lockIsTakenRefusedWhileHeldAndReleased() {
        Context context = RuntimeEnvironment.getApplication();
        CrossProcessLock lock = CrossProcessLock.acquire(context, "install.lock");
        assertNotNull(lock);
        assertTrue(new File(context.getFilesDir(), "install.lock").exists());
        assertTrue(lock.lock.isValid());
        // A second holder in this process overlaps the first: acquire gives null.
        assertNull(CrossProcessLock.acquire(context, "install.lock"));

        // Release must both invalidate the lock and close its channel; only after that can the
        // same file be acquired again.
        lock.release();
        assertFalse(lock.lock.isValid());
        assertFalse(lock.channel.isOpen());
        CrossProcessLock again = CrossProcessLock.acquire(context, "install.lock");
        assertNotNull(again);
        again.release();
    }

    @Test
    public void tokenResultHandlerSettlesItsTaskOnlyForSettledStates() {
        TaskCompletionSource<String> completer = new TaskCompletionSource<>();
        TokenResultHandler handler = new TokenResultHandler(completer);

        // A NOT_GENERATED entry and an exception both return false and leave the task pending, so
        // the later REGISTERED entry can still settle it with its id.
        assertFalse(handler.handleResult(new InstallationEntry(null, InstallationEntry.Status.NOT_GENERATED)));
        assertFalse(handler.handleException(new Exception("file")));
        assertFalse(completer.getTask().isComplete());

        assertTrue(handler.handleResult(new InstallationEntry("fid-1", InstallationEntry.Status.REGISTERED)));
        assertTrue(completer.getTask().isSuccessful());
        assertEquals("fid-1", completer.getTask().getResult());
    }
}
