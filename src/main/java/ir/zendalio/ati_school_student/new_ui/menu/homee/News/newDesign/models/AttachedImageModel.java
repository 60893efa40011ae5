/*
 * Image attachment; besides the shared server-id and file constructors, it can take a local file
 * with an explicit type that skips the MIME lookup.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models;

import java.io.File;

public class AttachedImageModel extends AttachedModel{
    public AttachedImageModel(String fileId, String extension) {
        super(fileId, extension);
    }

    public AttachedImageModel(File file) {
        super(file);
    }

    public AttachedImageModel(File file, int modelType) {
        super(file, modelType);
    }

}
