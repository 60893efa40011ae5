/*
 * Models one post in a channel conversation: its text, sender, comment count, which side of the
 * screen it sits on, its sending state and whether it was deleted. The nested Builder is filled by
 * Gson from the server's keys, and build(context) turns it into a ChannelPostModel. build places
 * the post on the right when the poster is the active user and on the left otherwise, then moves
 * the parsed attachments across. Two posts count as equal when their post ids match, so a list or
 * set treats a re-sent or refreshed copy as the same post.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import ir.zendalio.ati_school_student.Class.InterfaceProject.HasAttachment;
import ir.zendalio.ati_school_student.Class.MCS;

import java.util.Objects;

public class ChannelPostModel extends HasAttachment {
    /**
     * Layout side for a post; Builder.build sets it by comparing the poster with the active user,
     * so own posts get SIDE_RIGHT.
     */
    public static final int SIDE_LEFT = 1;
    public static final int SIDE_RIGHT = 2;

    /**
     * 0 is also the int field default, so a model from either constructor reads as sent until
     * setSendStatus changes it.
     */
    public static final int SEND_STATUS_SENT = 0;
    public static final int SEND_STATUS_SENDING = 3;
    public static final int SEND_STATUS_SENDING_FAILED = 4;

    /**
     * Builder.status defaults to 0 when the JSON has no status key, which matches
     * POST_STATUS_DELETED.
     */
    public static final int POST_STATUS_DELETED = 0;
    public static final int POST_STATUS_NORMAL = 1;


    private String mPostId;
    private String mPostText;
    private String mDate;
    private String mUserId;
    private String mUserFullName;
    private int mCommentCount;
    private int mSide;
    private String mProfileImageId;
    private String mSendingId;
    private int mSendStatus;
    private String mErrorMessage;
    private int mStatus;
    /**
     * Kept as an int flag: isCommentEnabled is true only for exactly 1, so any other number, such
     * as 2, reads as disabled.
     */
    private int mCommentEnabled;

    public ChannelPostModel() {

    }

    public ChannelPostModel(String postId, String postText, String date, String userId, String userFullName, int commentCount, int side, String profileImageId, int status, int commentEnabled) {
        mPostId = postId;
        mPostText = postText;
        mDate = date;
        mUserId = userId;
        mUserFullName = userFullName;
        mCommentCount = commentCount;
        mSide = side;
        mProfileImageId = profileImageId;
        mStatus = status;
        mCommentEnabled = commentEnabled;
    }

    public String getPostId() {
        return mPostId;
    }

    public void setPostId(String postId) {
        mPostId = postId;
    }

    public String getPostText() {
        return mPostText;
    }

    public void setPostText(String postText) {
        mPostText = postText;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getUserFullName() {
        return mUserFullName;
    }

    public void setUserFullName(String userName) {
        mUserFullName = userName;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public void setCommentCount(int commentCount) {
        mCommentCount = commentCount;
    }

    public int getSide() {
        return mSide;
    }

    public void setSide(int side) {
        mSide = side;
    }

    public String getProfileImageId() {
        return mProfileImageId;
    }

    public void setProfileImageId(String profileImageId) {
        mProfileImageId = profileImageId;
    }

    public String getSendingId() {
        return mSendingId;
    }

    public void setSendingId(String sendingId) {
        mSendingId = sendingId;
    }

    public int getSendStatus() {
        return mSendStatus;
    }

    public void setSendStatus(int sendStatus) {
        mSendStatus = sendStatus;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * Only mPostId is compared, so posts with different text but the same id are equal, and two
     * posts whose ids are both null are equal too; hashCode hashes the same single field to stay
     * consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ChannelPostModel that = (ChannelPostModel) obj;
        return Objects.equals(mPostId, that.mPostId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPostId);
    }

    public boolean isCommentEnabled() {
        return mCommentEnabled == 1;
    }

    public void setCommentEnabled(boolean commentEnabled) {
        mCommentEnabled = commentEnabled ? 1 : 0;
    }


    /**
     * Gson fills these fields from the server keys in the annotations, and the HasAttachment
     * parent carries the attachments; call build(context) to get the model.
     */
    public static class Builder extends HasAttachment {
        @SerializedName("news__id")
        private String postId;

        @SerializedName("description")
        private String postText;

        @SerializedName("datetime")
        private String date;

        @SerializedName("user__id")
        private String userId;

        @SerializedName("name_family")
        private String userFullName;

        @SerializedName("count_comment")
        private int commentCount;

        /**
         * Has no server key, and build overwrites it every time, so any earlier value is ignored.
         */
        private int side;

        @SerializedName("profile_image_id")
        private String profileImageId;

        @SerializedName("status")
        private int status;

        /**
         * Gson runs the no-arg constructor, so this initializer keeps comments enabled when the
         * response has no allow_comment key.
         */
        @SerializedName("allow_comment")
        private int commentEnabled = 1;

        public ChannelPostModel build(Context context) {
            // Objects.equals treats two nulls as equal, so if both the active user id and userId
            // are null the post goes on the right.
            if (Objects.equals(MCS.getMYActiveUser__Id(context), userId)) {
                side = SIDE_RIGHT;
            } else {
                side = SIDE_LEFT;
            }

            ChannelPostModel model = new ChannelPostModel(postId, postText, date, userId, userFullName
                    , commentCount, side, profileImageId, status, commentEnabled);
            // The constructor has no attachment parameter, so this step is the only thing that
            // carries the builder's attachments into the model.
            model.setAttachments(getAttachments());

            return model;
        }
    }
}
