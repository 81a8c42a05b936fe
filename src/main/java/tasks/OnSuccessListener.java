/*
 * A SuccessListener under another name; it declares nothing further.
 */
package tasks;

public interface OnSuccessListener<TResult> extends SuccessListener<TResult> {
}
