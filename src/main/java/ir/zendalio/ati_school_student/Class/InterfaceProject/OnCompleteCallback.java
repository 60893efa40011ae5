/*
 * Lets a caller receive either a result through onSuccess or an error text through onError.
 */
package ir.zendalio.ati_school_student.Class.InterfaceProject;

public interface OnCompleteCallback<T> {
    void onSuccess(T value);
    void onError(String message);
}
