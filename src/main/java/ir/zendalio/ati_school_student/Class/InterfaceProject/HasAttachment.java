/*
 * Keeps a serializable list of AttachmentModel entries under the JSON key list_archive, with count
 * and presence helpers that treat a null list as zero attachments.
 */
package ir.zendalio.ati_school_student.Class.InterfaceProject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * this class is for handling multiple attachments
 */
public class HasAttachment implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    static final long serialVersionUID = 89L;
    public static final String KEY_ARCHIVE_LIST = "list_archive";

    @Expose
    @SerializedName(KEY_ARCHIVE_LIST)
    private ArrayList<AttachmentModel> mAttachmentModels;

    /**
     * Returns the stored list itself, not a copy, and returns null when nothing was set or
     * deserialized.
     */
    public List<AttachmentModel> getAttachments(){
        return mAttachmentModels;
    }

    public void setAttachments(List<AttachmentModel> attachmentModels){
        // Copies the argument, so later changes to the caller's list do not reach this object; a
        // null argument throws NullPointerException.
        mAttachmentModels = new ArrayList<>(attachmentModels);
    }

    public String getAttachmentCountToString() {
        if (mAttachmentModels == null) return "0";
        return String.valueOf(mAttachmentModels.size());
    }

    /**
     *
     * @return the number of attachments, or 0 if there are none
     */
    public int getAttachmentsCount() {
        if (mAttachmentModels == null) return 0;
        return mAttachmentModels.size();
    }

    /**
     * False for both a null list and an empty one.
     */
    public boolean hasAttachment() {
        return mAttachmentModels != null && mAttachmentModels.size() > 0;
    }

}
