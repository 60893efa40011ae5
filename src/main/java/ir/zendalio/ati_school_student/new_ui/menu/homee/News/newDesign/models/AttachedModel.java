/*
 * Base for attachments that are either on the server, known by file id and extension, or local,
 * known by a File. Constructors fill the extension, display name and a MODEL_TYPE value, usually
 * by mapping the extension to a MIME type through Android's MimeTypeMap. The File-with-type
 * constructor takes the type as given instead. The deleted, id and from-server flags are plain
 * state that callers set. Equality depends on which of file or file id is present.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models;

import android.webkit.MimeTypeMap;

import ir.zendalio.ati_school_student.Util.FileUtil;

import java.io.File;
import java.util.Objects;

public abstract class AttachedModel {
    public static final int MODEL_TYPE_IMAGE = 1;
    public static final int MODEL_TYPE_AUDIO = 2;
    public static final int MODEL_TYPE_VIDEO = 3;
    public static final int MODEL_TYPE_PDF = 4;
    public static final int MODEL_TYPE_VOICE = 5;
    public static final int MODEL_TYPE_FILE = 6;
    private String mExtension;
    private File mFile;
    private String mFileId;
    private boolean mFromServer;
    private boolean deleted;
    private String mName;
    private int mModelType;

    private int mId;

    /**
     * A server attachment's display name starts as its file id until setName replaces it.
     */
    public AttachedModel(String fileId, String extension) {
        mFileId = fileId;
        mFromServer = true;
        mExtension = extension;
        mName = fileId;
        guestModelType(mExtension);
    }

    /**
     * The file must not be null, since setFile reads its path straight away.
     */
    public AttachedModel(File file) {
        setFile(file);
    }

    public boolean isFromServer() {
        return mFromServer;
    }

    public void setFromServer(boolean fromServer) {
        mFromServer = fromServer;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public File getFile() {
        return mFile;
    }

    public String getFileId() {
        return mFileId;
    }

    private void setFile(File file) {
        mFile = file;
        mFromServer = false;
        mExtension = FileUtil.getFileExtension(file.getPath());
        guestModelType(mExtension);
        mName = FileUtil.getFileName(mFile.getPath());

    }

    /**
     * A null MIME type leaves mModelType as it was, which is 0 right after construction. Checks
     * run in order, and any recognised type without image, video, pdf or audio in it, such as
     * text, becomes FILE.
     */
    private void guestModelType(String extension) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) return;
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
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        AttachedModel model = (AttachedModel) obj;
        // Two server models match on file id and two local models match on file. A server model
        // never equals a local one, while two models with neither set are equal.
        if (mFile == null && model.mFile == null) {
            return Objects.equals(mFileId, model.mFileId);
        } else if (mFileId == null && model.mFileId == null) {
            return Objects.equals(mFile, model.mFile);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mFile, mFileId);
    }

    /**
     * Skips the MIME lookup and accepts a null file, giving an empty extension and name; the file
     * id stays null.
     */
    public AttachedModel(File file, int modelType) {
        mFile = file;
        mFromServer = false;
        if (file != null) {
            mExtension = FileUtil.getFileExtension(file.getPath());
            mName = FileUtil.getFileName(file.getPath());

        } else {
            mExtension = "";
            mName = "";
        }
        mModelType = modelType;
    }

    public String getExtension() {
        return mExtension;
    }

    public String getName() {
        return mName;
    }

    public int getModelType() {
        return mModelType;
    }

    public void setModelType(int modelType) {
        mModelType = modelType;
    }

}
