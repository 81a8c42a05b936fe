/*
 * Registered through Task.addOnSuccessListener to receive a task's result.
 */
package tasks;

public interface SuccessListener<TResult> {
    void onSuccess(TResult result);
}
