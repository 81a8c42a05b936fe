/*
 * Same contract as CompleteListener; it adds no methods of its own.
 */
package tasks;

public interface OnCompleteListener<TResult> extends CompleteListener<TResult> {
}
