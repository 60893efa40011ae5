/*
 * Serializable holder for one attached file, made of its file id, its extension and an integer
 * type code. The fixed serialVersionUID keeps previously serialized instances readable as long as
 * the fields stay compatible.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models;

import java.io.Serializable;

public class HorizontalAttachmentModel implements Serializable {
    private String mFileId;
    private String mExtension;
    private static final long serialVersionUID = 562815666;
    private int type;

    public HorizontalAttachmentModel(String fileId, String extension, int type) {
        this.mFileId = fileId;
        this.mExtension = extension;
        this.type = type;
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String mFileId) {
        this.mFileId = mFileId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtension() {
        return mExtension;
    }

    public void setExtension(String mExtension) {
        this.mExtension = mExtension;
    }
}
