/*
 * Receives a long-clicked list element together with its position.
 */
package ir.zendalio.ati_school_student.Class.InterfaceProject;

public interface OnListItemLongClickListener<T> {

    void onItemLongClick(int position, T element);

}
