/*
 * Another name for SuccessListener; it adds no methods of its own.
 */
package tasks;

public interface ResultListener<TResult> extends SuccessListener<TResult> {
}
