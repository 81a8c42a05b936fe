/*
 * Turns a completed Task into the next result; throwing fails it.
 */
package tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
