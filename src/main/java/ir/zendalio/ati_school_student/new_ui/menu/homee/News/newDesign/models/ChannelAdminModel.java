/*
 * One channel admin id parsed from JSON, with a check of whether the signed-in user is among a
 * channel's admins; equality uses the admin id.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import ir.zendalio.ati_school_student.Class.MCS;

import java.util.List;
import java.util.Objects;

public class ChannelAdminModel {
    @SerializedName("admin__id")
    public String adminId;

    /**
     * A null list returns false. Objects.equals makes an entry with a null admin id match when the
     * user id is also null.
     */
    public static boolean isCurrentUserAdmin(Context context, List<ChannelAdminModel> adminList) {
        if (adminList == null) return false;
        String userId = MCS.getMYActiveUser__Id(context);
        for (ChannelAdminModel model : adminList) {
            if (Objects.equals(model.adminId, userId)) return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ChannelAdminModel that = (ChannelAdminModel) obj;
        return Objects.equals(adminId, that.adminId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(adminId);
    }
}
