/*
 * Delivers a single int size from a search to the listener.
 */
package ir.zendalio.ati_school_student.Class.InterfaceProject;

public interface OnSearchListener {
    void onSearch(int size);
}
