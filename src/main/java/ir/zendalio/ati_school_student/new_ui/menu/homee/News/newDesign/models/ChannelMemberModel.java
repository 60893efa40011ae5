/*
 * A channel member with id, display name, admin flag and person type. Only the id and admin flag
 * carry @Expose, so a Gson that excludes unexposed fields writes just "member__id" and "is_admin".
 * The nested Builder receives a differently keyed JSON shape and converts its string user type and
 * int admin flag into a member. Members are equal when both id and person type match.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ChannelMemberModel {
    public static final int PERSON_TYPE_TEACHER = 1;
    public static final int PERSON_TYPE_PERSONNEL = 2;
    public static final int PERSON_TYPE_STUDENT = 3;
    @Expose
    @SerializedName("member__id")
    private String id;
    @Expose
    @SerializedName("is_admin")
    private int isAdmin;
    private String fullName;
    private int personType;

    public ChannelMemberModel(String id, String fullName, boolean isAdmin, int personType) {
        this.id = id;
        this.fullName = fullName;
        // The admin flag is kept as 1 or 0 to match the "is_admin" JSON value.
        this.isAdmin = isAdmin ? 1 : 0;
        this.personType = personType;
    }

    public ChannelMemberModel() {
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public boolean isAdmin() {
        return isAdmin == 1 ? true : false;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin ? 1 : 0;
    }

    public int getPersonType() {
        return personType;
    }

    public void setPersonType(int personType) {
        this.personType = personType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ChannelMemberModel model = (ChannelMemberModel) obj;
        // The same id under two person types, e.g. teacher and student, gives two distinct
        // members.
        return Objects.equals(id, model.id) && personType == model.personType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, personType);
    }

    public static class Builder {
        @SerializedName("user__id")
        public String userId;

        @SerializedName("is_admin")
        public int isAdmin;

        @SerializedName("name_family")
        public String fullName;

        @SerializedName("user_type")
        public String personType;
        /**
         * Parsed from JSON but not carried into the built member.
         */
        @SerializedName("profile_image_id")
        public String profileImageId;

        public ChannelMemberModel build() {
            int type;
            // Matching is case-sensitive, and a null personType throws NullPointerException.
            // "Teacher", "personel", "personnel" and any unknown string all become PERSONNEL.
            switch (personType) {
                case "teacher":
                    type = PERSON_TYPE_TEACHER;
                    break;
                case "student":
                    type = PERSON_TYPE_STUDENT;
                    break;
                case "personel":
                case "personnel":
                default:
                    type = PERSON_TYPE_PERSONNEL;
            }
            // Only an isAdmin of exactly 1 makes the member an admin.
            return new ChannelMemberModel(userId, fullName, isAdmin == 1 ? true : false, type);
        }


    }
}
