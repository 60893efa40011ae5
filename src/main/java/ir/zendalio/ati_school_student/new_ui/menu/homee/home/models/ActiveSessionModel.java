package ir.zendalio.ati_school_student.new_ui.menu.homee.home.models;

import com.google.gson.annotations.SerializedName;

/**
 * One login session of the account, a row of get_active_users data.rows. The row whose type is
 * "self" is the session of this device; the session value is what kick_active_user ends.
 */
public class ActiveSessionModel {
    @SerializedName("type")
    private String type;

    @SerializedName("session")
    private String session;

    @SerializedName("last_activity")
    private String lastActivity;

    @SerializedName("device_type")
    private String deviceType;

    @SerializedName("device_serial")
    private String deviceSerial;

    @SerializedName("device_ip")
    private String deviceIp;

    public String getType() {
        return type;
    }

    public String getSession() {
        return session;
    }

    public String getLastActivity() {
        return lastActivity;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceIp() {
        return deviceIp;
    }
}
