package ir.zendalio.ati_school_student.Class.InterfaceProject;

/**
 * Callback interface for dialog selection events
 * @param <T> Type of the selected data
 */
public interface DialogSelectCallback<T> {
    /**
     * Called when an item is selected
     * @param item The selected item
     */
    void onSelect(T item);
}
