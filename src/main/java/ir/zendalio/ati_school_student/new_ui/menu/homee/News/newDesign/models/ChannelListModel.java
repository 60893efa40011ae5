/*
 * One row of the channel list, parsed by Gson from keys like "channel__id". It holds the name,
 * description, image id, last message, new-message count, admins and a comment setting, plus a
 * local image File. Equality and hashing use the channel id alone. The comment setting is stored
 * as an int and read as a boolean.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class ChannelListModel {
    @SerializedName("channel__id")
    private String mChannelId;
    @SerializedName("image_channel")
    private String mChannelImageId;
    @SerializedName("channel_name")
    private String mChannelName;
    @SerializedName("description")
    private String mChannelDescription;
    @SerializedName("last_news")
    private String mLastMessage;
    @SerializedName("count_news_new")
    private int mMessageCount;
    @SerializedName("list_admin")
    private List<ChannelAdminModel> mAdminsIdList;
    /**
     * Neither constructor sets this; only setChannelImageFile fills it.
     */
    private File mChannelImageFile;
    @SerializedName("allow_comment")
    private int mCommentEnabled = 1;

    public ChannelListModel() {
    }

    /**
     * Stores the admin list as passed, so later changes to that list show through getAdminsIdList.
     */
    public ChannelListModel(String channelId, String channelImageId, String channelName, String channelDescription, String lastMessage, int messageCount, List<ChannelAdminModel> adminsIdList, int commentEnabled) {
        mChannelId = channelId;
        mChannelImageId = channelImageId;
        mChannelName = channelName;
        mChannelDescription = channelDescription;
        mLastMessage = lastMessage;
        mMessageCount = messageCount;
        mAdminsIdList = adminsIdList;
        mCommentEnabled = commentEnabled;
    }

    public String getChannelImageId() {
        return mChannelImageId;
    }

    public void setChannelImageId(String channelImageId) {
        mChannelImageId = channelImageId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        mChannelName = channelName;
    }

    public String getLastMessage() {
        return mLastMessage;
    }

    public void setLastMessage(String lastMessage) {
        mLastMessage = lastMessage;
    }

    public int getMessageCount() {
        return mMessageCount;
    }

    public void setMessageCount(int messageCount) {
        mMessageCount = messageCount;
    }

    public List<ChannelAdminModel> getAdminsIdList() {
        return mAdminsIdList;
    }

    public void setAdminsIdList(List<ChannelAdminModel> adminsIdList) {
        mAdminsIdList = adminsIdList;
    }

    public File getChannelImageFile() {
        return mChannelImageFile;
    }

    public void setChannelImageFile(File channelImageFile) {
        mChannelImageFile = channelImageFile;
    }

    public String getChannelDescription() {
        return mChannelDescription;
    }

    public void setChannelDescription(String channelDescription) {
        mChannelDescription = channelDescription;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ChannelListModel that = (ChannelListModel) obj;
        // Only the channel id counts: two rows with the same id but different names or counts are
        // equal, and so are two rows without ids.
        return Objects.equals(mChannelId, that.mChannelId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mChannelId);
    }

    public boolean isCommentEnabled() {
        // Only exactly 1 means enabled; 0, 2 and -1 all read as disabled.
        return mCommentEnabled == 1 ? true : false;
    }

    public void setCommentEnabled(boolean commentEnabled) {
        // Maps true to 1 and false to 0, the two values isCommentEnabled tells apart.
        mCommentEnabled = commentEnabled ? 1 : 0;
    }

    public void setCommentEnabled(int commentEnabled) {
        // Stores the raw value without a range check, so passing 2 reads back as disabled.
        mCommentEnabled = commentEnabled;
    }
}
