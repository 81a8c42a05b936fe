/*
 * Callback given the completed Task, to read its outcome itself.
 */
package tasks;

public interface CompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
