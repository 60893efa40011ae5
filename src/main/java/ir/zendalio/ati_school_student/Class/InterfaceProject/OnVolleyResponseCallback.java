/*
 * Receives either typed data on success or an ErrorHelper holding code and messages on failure.
 */
package ir.zendalio.ati_school_student.Class.InterfaceProject;

public interface OnVolleyResponseCallback<T> {

    void onSuccess(T data);

    void onError(ErrorHelper error);
}
