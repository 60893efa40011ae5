/*
 * Gson target for one comment record. Each @SerializedName binds a JSON key to the public field
 * under it. ChatItemModel.generateChatItems reads these fields to build its view models.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models;

import com.google.gson.annotations.SerializedName;

import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;

import java.util.List;

public class ChatItemJsonHelper {
    @SerializedName("name_family")
    public String fullName;
    @SerializedName("text")
    public String commentText;
    @SerializedName("datetime")
    public String dateTime;
    @SerializedName("comment_reply__id")
    public String commentId;
    @SerializedName("extra__id")
    public String extraID;



    @SerializedName("seen_date")
    public String seenDate;
    @SerializedName("receive_date")
    public String receiveDate;
    @SerializedName("user__id")
    public String userId;
    @SerializedName("profile_image_id")
    public String userProfileImageId;

    @SerializedName("reply_to")
    public String replyToId;
    /**
     * Compared directly with ChatItemModel's COMMENT_STATUS_ values. When the key is absent, Gson
     * leaves the int at 0, which equals COMMENT_STATUS_DELETED.
     */
    @SerializedName("status")
    public int commentStatus;
    /**
     * Stays null when the key is absent.
     */
    @SerializedName("list_archive")
    public List<AttachmentModel> mAttachmentModelList;

}
