/*
 * Gson-mapped record of one recorded virtual-class session: each field is filled from the JSON key
 * named in its annotation and exposed through plain getters and setters. Identity rests on the
 * record id, URL and meeting id alone.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.models;

import com.google.gson.annotations.SerializedName;

public class VirtualClassVideosModel {

    @SerializedName("recordID")
    private String mRecordId;

    @SerializedName("startdate_record")
    private String mRecordStartTime;

    @SerializedName("endtdate_record")
    private String mRecordEndTime;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("meetingID")
    private String mMeetingId;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("duration")
    private String mDuration;

    public VirtualClassVideosModel() {
    }

    /**
     * Sets only the URL and duration; every other field stays null, so two such objects with the
     * same URL compare equal whatever their durations.
     */
    public VirtualClassVideosModel(String url, String duration) {
        this.mUrl = url;
        this.mDuration = duration;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getMeetingId() {
        return mMeetingId;
    }

    public void setMeetingId(String meetingId) {
        this.mMeetingId = meetingId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        this.mDuration = duration;
    }

    public String getRecordId() {
        return mRecordId;
    }

    public void setRecordId(String recordId) {
        this.mRecordId = recordId;
    }

    public String getRecordStartTime() {
        return mRecordStartTime;
    }

    public void setRecordStartTime(String recordStartTime) {
        this.mRecordStartTime = recordStartTime;
    }

    public String getRecordEndTime() {
        return mRecordEndTime;
    }

    public void setRecordEndTime(String recordEndTime) {
        this.mRecordEndTime = recordEndTime;
    }

    /**
     * Compares only record id, URL and meeting id, treating two nulls as a match; status, duration
     * and the start and end times are ignored, so objects differing only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VirtualClassVideosModel that = (VirtualClassVideosModel) o;

        if (mRecordId != null ? !mRecordId.equals(that.mRecordId) : that.mRecordId != null)
            return false;
        if (mUrl != null ? !mUrl.equals(that.mUrl) : that.mUrl != null) return false;
        return mMeetingId != null ? mMeetingId.equals(that.mMeetingId) : that.mMeetingId == null;
    }

    @Override
    public int hashCode() {
        int result = mRecordId != null ? mRecordId.hashCode() : 0;
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        result = 31 * result + (mMeetingId != null ? mMeetingId.hashCode() : 0);
        return result;
    }
}
