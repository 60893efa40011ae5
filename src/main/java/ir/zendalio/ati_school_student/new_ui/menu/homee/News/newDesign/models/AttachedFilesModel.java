/*
 * Describes one attached item by its path, a display name and a numeric type from the MODEL_TYPE
 * constants. Building from a path looks up the MIME type through FileUtil and derives both the
 * type and the name from it. The other constructor takes the type and name directly. Equality and
 * hashing rest on the path alone, so two models for the same path count as one in sets and list
 * lookups.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models;

import ir.zendalio.ati_school_student.Util.FileUtil;

import java.util.Objects;

public class AttachedFilesModel {
    public static final int MODEL_TYPE_IMAGE = 1;
    public static final int MODEL_TYPE_AUDIO = 2;
    public static final int MODEL_TYPE_VIDEO = 3;
    public static final int MODEL_TYPE_PDF = 4;
    public static final int MODEL_TYPE_VOICE = 5;
    public static final int MODEL_TYPE_FILE = 6;
    private int mModelType;
    private String mName;
    private String mFilePath;

    public AttachedFilesModel(int modelType, String name) {
        mModelType = modelType;
        mName = name;
        // Every model from this constructor gets the same path, so equals treats any two of them
        // as the same item whatever their type or name.
        mFilePath = "voice";
    }

    public AttachedFilesModel(String path) {
        setFilePath(path);
    }

    private void setFilePath(String path) {
        mFilePath = path;
        String mimeType = FileUtil.getMimeType(path);
        // With no MIME type, both type and name stay unset, leaving type 0 and a null name.
        if (mimeType == null) return;
        // Checks run in order: "video/mp4" gives VIDEO, "audio/mpeg" falls through to AUDIO, and
        // "text/plain" ends as FILE. VOICE is never chosen here.
        if (mimeType.toLowerCase().contains("image")) {
            mModelType = MODEL_TYPE_IMAGE;
        } else if (mimeType.toLowerCase().contains("video")) {
            mModelType = MODEL_TYPE_VIDEO;

        } else if (mimeType.toLowerCase().contains("pdf")) {
            mModelType = MODEL_TYPE_PDF;

        } else if (mimeType.toLowerCase().contains("audio")) {
            mModelType = MODEL_TYPE_AUDIO;

        } else {
            mModelType = MODEL_TYPE_FILE;

        }
        mName = FileUtil.getFileName(mFilePath);
    }

    public String getFilePath() {
        return mFilePath;
    }

    public int getModelType() {
        return mModelType;
    }

    public String getName() {
        return mName;
    }

    public void setModelType(int modelType) {
        mModelType = modelType;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        AttachedFilesModel model = (AttachedFilesModel) obj;
        return Objects.equals(mFilePath, model.mFilePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mFilePath);
    }
}
