/*
 * Receives a clicked list element together with its position.
 */
package ir.zendalio.ati_school_student.Class.InterfaceProject;

public interface OnListItemClickListener<T> {
    void onItemClicked(int position, T element);
}
