/*
 * Plain holder of a channel's name, description, id and image id in public fields, with no checks
 * and no equality of its own.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models;

public class ChannelInfoModel {
    public String mChannelName;
    public String mChannelDescription;
    public String mChannelId;
    public String mChannelImageId;

    public ChannelInfoModel(String channelName, String channelDescription, String channelId, String channelImageId) {
        mChannelName = channelName;
        mChannelDescription = channelDescription;
        mChannelId = channelId;
        mChannelImageId = channelImageId;
    }
}
