/*
 * Generic attachment created from a server file id with extension, or from a local file.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models;

import java.io.File;

public class AttachedFileModel extends AttachedModel{
    public AttachedFileModel(String fileId, String extension) {
        super(fileId, extension);
    }

    public AttachedFileModel(File file) {
        super(file);
    }


}
