/*
 * Callback for a preview: cancelled, or an image chosen (path, id).
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign;

public interface OnPreviewResultListener {
    void onCancel();
    void onImageChoosed(String imagePath, String imageId);
}
