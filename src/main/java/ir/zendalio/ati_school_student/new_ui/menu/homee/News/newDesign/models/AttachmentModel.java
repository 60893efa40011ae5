/*
 * Holds one news attachment: server metadata mapped to and from JSON by Gson, plus local state for
 * download, progress, the downloaded File and audio playback through a PlayerHelper. The two
 * static helpers serialize only fields marked @Expose, so the upload date, progress, download
 * state, file and player never reach that JSON. setFile keeps the download state in step with
 * whether a local file exists. getPersianUploadDate turns the server timestamp into a
 * Persian-calendar label. Equality and hashing use the file id alone.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.PlayerHelper;
import ir.belmevik.smartcalendar.persiandatepicker.util.PersianCalendar;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class AttachmentModel implements Serializable {
    public static final int DOWNLOAD_STATE_DOWNLOADED = 1;
    public static final int DOWNLOAD_STATE_NOT_DOWNLOADED = 2;
    public static final int DOWNLOAD_STATE_DOWNLOADING = 3;
    /**
     * Explicit version id, so Java serialization keeps accepting stored instances across class
     * changes as long as this number stays the same.
     */
    static final long serialVersionUID = 88L;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("file_type")
    private String mExtension;
    @Expose
    @SerializedName("extera__id")
    private String extraId;
    @Expose
    @SerializedName("thumbnail")
    private Drawable mThumbnail;
    @Expose
    @SerializedName("file__id")
    private String mFileId;
    @Expose
    @SerializedName("file_name")
    private String originalFileName;
    @Expose
    @SerializedName("file_size")
    private long fileSize;
    private int progress;
    @Expose
    @SerializedName("archive__id")
    private String mAttachmentId;
    /**
     * A Gson built without excludeFieldsWithoutExposeAnnotation still fills this from "datetime";
     * otherwise only setUploadDate sets it.
     */
    @SerializedName("datetime")
    private String mUploadDate;
    private PlayerHelper mPlayerHelper;
    /**
     * Stays 0 until setFile or setDownloadState runs, and 0 matches none of the DOWNLOAD_STATE
     * constants.
     */
    private int mDownloadState;
    private File mFile;

    /**
     * Leaves mPlayerHelper and mAttachmentId null, unlike the other constructors.
     */
    public AttachmentModel(String description, String extension, String extraId, String fileId, String originalFileName, long fileSize) {
        this.description = description;
        mExtension = extension;
        this.extraId = extraId;
        mFileId = fileId;
        this.originalFileName = originalFileName;
        this.fileSize = fileSize;
    }

    /**
     * Argument order differs from the six-argument constructor: the file id comes second here and
     * the extension third.
     */
    public AttachmentModel(String description, String fileId, String extension, String extraId) {
        this.description = description;
        mExtension = extension;
        this.extraId = extraId;
        mFileId = fileId;
        mAttachmentId = "";
        mPlayerHelper = new PlayerHelper();
    }

    /**
     * Builds a fresh Gson on every call; an empty list gives "[]".
     */
    public static String getAttachmentsListJson(List<AttachmentModel> list) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(list);
    }

    public static String getAttachmentsJson(AttachmentModel attachmentModel) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(attachmentModel);
    }

    /**
     * Gives an empty model with a fresh player helper; Gson uses a no-arg constructor when one
     * exists, so parsed models get a helper too.
     */
    public AttachmentModel() {
        mPlayerHelper = new PlayerHelper();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtension() {
        return mExtension;
    }

    public void setExtension(String extension) {
        mExtension = extension;
    }


    public String getExtraId() {
        return extraId;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public Drawable getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(Drawable thumbnail) {
        mThumbnail = thumbnail;
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        AttachmentModel model = (AttachmentModel) obj;
        // Attachments with the same file id are equal even if their descriptions or files differ,
        // and two with null file ids are equal as well.
        return Objects.equals(mFileId, model.mFileId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mFileId);
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState(int downloadState) {
        mDownloadState = downloadState;
    }

    public File getFile() {
        return mFile;
    }

    /**
     * Never sets DOWNLOADING; an in-progress download has to be marked through setDownloadState.
     */
    public void setFile(File file) {
        if (file != null) {
            mDownloadState = DOWNLOAD_STATE_DOWNLOADED;
        } else {
            mDownloadState = DOWNLOAD_STATE_NOT_DOWNLOADED;
        }
        mFile = file;
    }

    public PlayerHelper getPlayerHelper() {
        return mPlayerHelper;
    }

    public void setPlayerHelper(PlayerHelper playerHelper) {
        mPlayerHelper = playerHelper;
    }

    public String getUploadDate() {
        return mUploadDate;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" in the device time zone. The date is parsed with an English
     * locale so the result does not depend on the device's digits. Empty or unparsable input gives
     * "". Hour and minute are zero-padded to two places, so 9 becomes "09".
     */
    public String getPersianUploadDate() {
        if (TextUtils.isEmpty(mUploadDate)) return "";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
        try {
            // parse reads from the start and ignores trailing text, so extra characters after the
            // seconds still yield a date. An unreadable start throws ParseException.
            Date date = df.parse(mUploadDate);
            PersianCalendar calendar = new PersianCalendar(date.getTime());
            // Output is the short Persian date, then the word for hour, then hour and minute from
            // the same calendar.
            return String.format(new Locale("fa"), "%s ساعت %02d:%02d", calendar.getPersianShortDate(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setUploadDate(String uploadDate) {

        mUploadDate = uploadDate;
    }
}
