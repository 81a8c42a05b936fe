/*
 * Checks the task and completion-source machinery under Robolectric: a source settles its task
 * once, with a result or an exception, and listeners and continuations then run on the main
 * looper. Each test settles a source, drains the main looper with ShadowLooper.idleMainLooper, and
 * then inspects the told list, which records listener calls in the order they happen.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Collects what each listener receives; JUnit makes a new instance for each test, so tests
     * never see each other's entries.
     */
    private final List<Object> told = new ArrayList<>();

    @Test
    public void resultReachesCompleteAndSuccessListenersOnTheMainLooper() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.getTask().addOnCompleteListener(task -> told.add("complete " + task.getResult()))
                .addOnSuccessListener(told::add)
                .addOnFailureListener(told::add);

        source.setResult("done");
        assertTrue(source.getTask().isSuccessful());
        assertEquals("done", source.getTask().getResult());
        // Settling updates the task state at once, but no listener has run yet: callbacks wait
        // until the main looper is drained.
        assertTrue(told.isEmpty());
        ShadowLooper.idleMainLooper();

        // The complete listener runs before the success listener, matching the order they were
        // added, and the failure listener is not called.
        assertEquals(List.of("complete done", "done"), told);
    }

    @Test
    public void failureReachesOnlyFailureListenersAndGetResultRethrows() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        Exception error = new IllegalStateException("lost");
        source.getTask().addOnSuccessListener(told::add).addOnFailureListener(new FailureListener() {
            @Override
            public void onFailure(Exception e) {
                told.add(e);
            }
        });

        source.setException(error);
        ShadowLooper.idleMainLooper();

        assertTrue(source.getTask().isFailed());
        assertSame(error, source.getTask().getException());
        assertEquals(List.of(error), told);
        // On a failed task, getResult wraps the stored exception in RuntimeExecutionException
        // instead of throwing it directly.
        try {
            source.getTask().getResult();
            fail();
        } catch (RuntimeExecutionException e) {
            assertSame(error, e.getCause());
        }
    }

    @Test
    public void listenersAddedAfterCompletionAreToldToo() {
        TaskCompletionSource<Integer> source = new TaskCompletionSource<>();
        source.setResult(7);

        // Listeners added to an already completed task are still called once the main looper runs.
        source.getTask().addOnSuccessListener(told::add).addOnCompleteListener(task -> told.add(task.isComplete()));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(7, true), told);
    }

    @Test
    public void continueWithFailsWhenTheContinuationThrows() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        Task<Integer> length = source.getTask().continueWith(task -> task.getResult().length());
        // A continuation that throws a checked exception fails its own derived task with that
        // exception, while the sibling continuation on the same source still succeeds.
        Task<Integer> broken = source.getTask().continueWith(task -> {
            throw new java.io.IOException("unreadable");
        });

        source.setResult("four");
        ShadowLooper.idleMainLooper();

        assertEquals(Integer.valueOf(4), length.getResult());
        assertTrue(broken.isFailed());
        assertEquals("unreadable", broken.getException().getMessage());
    }

    @Test
    public void continueWithOnAFailedTaskFailsWithItsError() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        Task<Integer> length = source.getTask().continueWith(task -> task.getResult().length());

        source.setException(new IllegalArgumentException("no save"));
        ShadowLooper.idleMainLooper();

        assertTrue(length.isFailed());
        // The message is found on the cause: the continuation's getResult on the failed source
        // throws RuntimeExecutionException, and that wrapper becomes the derived task's exception.
        assertEquals("no save", length.getException().getCause().getMessage());
    }

    @Test
    public void clearedListenerIsNotTold() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult("done");
        // Registers a main-thread callback entry directly; clearListener before the looper is
        // drained drops the call even though the task had already completed.
        CallbackTask<String> entry = new CallbackTask<>(Task.MAIN_THREAD, task -> told.add(task));

        entry.addOnCompleteListener(source.getTask());
        entry.clearListener();
        ShadowLooper.idleMainLooper();

        assertTrue(told.isEmpty());
    }

    @Test
    public void aTaskCompletesOnce() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult("first");
        try {
            // A second settlement throws IllegalStateException and leaves the first result in
            // place.
            source.setException(new Exception("second"));
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("first", source.getTask().getResult());
        }
    }

    @Test
    public void getResultBeforeCompletionThrows() {
        Task<String> task = new TaskCompletionSource<String>().getTask();
        assertFalse(task.isComplete());
        // A pending task reports no exception, and getResult throws IllegalStateException instead
        // of returning null.
        assertNull(task.getException());
        try {
            task.getResult();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
