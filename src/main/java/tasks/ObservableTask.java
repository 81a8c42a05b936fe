package tasks;

/**
 * One listener entry of a Task: told once the task completes, until clearListener empties it.
 */
public interface ObservableTask<TResult> {
    void addOnCompleteListener(Task<TResult> task);

    void clearListener();
}
