/*
 * Describes one receiver of an event: name, user type, class, student number, and when the event
 * was received and seen. Gson fills the fields from the server keys in the annotations. The user
 * type is kept as the server's string and mapped to and from the int codes in Type. The seen state
 * and the display dates come from the date and time strings, and receivers are equal when their
 * personnelId matches. isExpanded holds only the row's expanded or collapsed state in a list.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class ReceiversDetailModel {
    public final static String KEY_RECEIVERS_LIST = "rows_receiver_event";

    //related to user info
    public final static String KEY_FIRST_NAME = "f_name";
    public final static String KEY_LAST_NAME = "l_name";
    public final static String KEY_USER_TYPE = "type_user";
    public final static String KEY_STUDENT_NUMBER = "user_code";
    public final static String KEY_CLASS_NAME = "name_class";

    //ID
    public final static String KEY_PERSONNEL_ID = "personel__id";
    public final static String KEY_EVENT_PERSONNEL_ID = "event_personel__id";
    public final static String KEY_EVENT_ID = "event__id";

    //related to status
    public final static String KEY_STATUS_SEEN = "status_seen";
    public final static String KEY_REQUEST_STATUS = "status";
    public final static String VALUE_REQUEST_STATUS = "list_receiver_event";

    //related to time and date
    public final static String KEY_SEEN_DATE = "seen_date";
    public final static String KEY_SEEN_TIME = "seen_time";
    public final static String KEY_RECEIVE_DATE = "receive_date";
    public final static String KEY_RECEIVE_TIME = "receive_time";

    @SerializedName(KEY_FIRST_NAME)
    private String name;

    @SerializedName(KEY_LAST_NAME)
    private String lastName;

    @SerializedName(KEY_USER_TYPE)
    private String userType;

    @SerializedName(KEY_PERSONNEL_ID)
    private String personnelId;

    @SerializedName(KEY_EVENT_PERSONNEL_ID)
    private String eventPersonnelId;

    @SerializedName(KEY_SEEN_DATE)
    private String seenDate;

    @SerializedName(KEY_SEEN_TIME)
    private String seenTime;

    @SerializedName(KEY_RECEIVE_DATE)
    private String receiveDate;

    @SerializedName(KEY_RECEIVE_TIME)
    private String receiveTime;

    @SerializedName(KEY_CLASS_NAME)
    private String className;

    @SerializedName(KEY_STUDENT_NUMBER)
    private String studentNumber;

    /**
     * Has no server key annotation; it only records whether the row is expanded in the list.
     */
    private boolean isExpanded;

    @SerializedName(KEY_STATUS_SEEN)
    private int seenStatus;

    public ReceiversDetailModel(String name, String lastName, int seenStatus, String userType) {
        this.name = name;
        this.lastName = lastName;
        this.seenStatus = seenStatus;
        this.userType = userType;
    }

    public ReceiversDetailModel() {
    }

    /**
     * Maps the server string to a Type code. Any string not listed, for example "admin", is
     * reported as TYPE_PERSONNEL.
     */
    public int getUserType() {
        switch (userType) {
            case "personel": {
                return Type.TYPE_PERSONNEL;
            }
            case "student": {
                return Type.TYPE_STUDENT;
            }
            case "teacher": {
                return Type.TYPE_TEACHER;
            }
            default: {
                return Type.TYPE_PERSONNEL;
            }
        }
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * A code outside the three Type constants leaves the current string unchanged.
     */
    public void setUserType(int userType) {
        switch (userType) {
            case Type.TYPE_PERSONNEL: {
                this.userType = "personel";
                break;
            }
            case Type.TYPE_STUDENT: {
                this.userType = "student";
                break;
            }
            case Type.TYPE_TEACHER: {
                this.userType = "teacher";
                break;
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPersonnelId() {
        return personnelId;
    }

    public void setPersonnelId(String personnelId) {
        this.personnelId = personnelId;
    }

    public String getEventPersonnelId() {
        return eventPersonnelId;
    }

    public void setEventPersonnelId(String eventPersonnelId) {
        this.eventPersonnelId = eventPersonnelId;
    }

    /**
     * The result comes only from the receive and seen date strings, and the seenStatus field that
     * the constructor, setter or JSON sets is not read here. Empty and null count the same. Having
     * a seen date always gives SEEN, even with no receive date; a receive date alone gives
     * NOT_SEEN; neither gives NOT_RECEIVE.
     */
    public int getSeenStatus() {
        if (TextUtils.isEmpty(receiveDate) && TextUtils.isEmpty(seenDate)) {
            //if we cant get receive date and seen date at the same time means that the user has not received the event yet.
            return SeenStatus.NOT_RECEIVE;
        } else if (TextUtils.isEmpty(seenDate) && !TextUtils.isEmpty(receiveDate)) {
            //if we get receive date but cant get seen date it means that the user received the event but has not seen it.
            return SeenStatus.NOT_SEEN;
        } else {
            //if we get both receive date and seen date means the user has seen the event.
            return SeenStatus.SEEN;
        }
    }

    public void setSeenStatus(int seenStatus) {
        this.seenStatus = seenStatus;
    }

    /**
     * Java string concatenation turns a null part into the text "null", so a missing last name
     * gives "Ali null".
     */
    public String getFullName() {
        return name + " " + lastName;
    }

    public String getSeenDate() {
        return seenDate;
    }

    public void setSeenDate(String seenDate) {
        this.seenDate = seenDate;
    }

    public String getSeenTime() {
        return seenTime;
    }

    public void setSeenTime(String seenTime) {
        this.seenTime = seenTime;
    }

    public String getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(String receiveDate) {
        this.receiveDate = receiveDate;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    /**
     * The "--:--" placeholder appears only when both parts are empty. If only one part is missing,
     * the other prints next to an empty string or "null".
     */
    public String getFullSeenDate() {
        if (TextUtils.isEmpty(seenDate) && TextUtils.isEmpty(seenTime)) return "--:--";
        return String.format(new Locale("fa"), "%s %s", seenDate, seenTime);
    }

    public String getFullReceiveDate() {
        if (TextUtils.isEmpty(receiveDate) && TextUtils.isEmpty(receiveTime)) return "--:--";
        return String.format(new Locale("fa"), "%s %s", receiveDate, receiveTime);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ReceiversDetailModel that = (ReceiversDetailModel) obj;
        // Only personnelId is compared; two receivers whose ids are both null are equal, and
        // hashCode follows the same rule.
        return personnelId != null ? personnelId.equals(that.personnelId) : that.personnelId == null;
    }


    @Override
    public int hashCode() {
        return personnelId != null ? personnelId.hashCode() : 0;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(String studentNumber) {
        this.studentNumber = studentNumber;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * Int codes returned by getUserType and accepted by setUserType(int).
     */
    public static class Type {
        public final static int TYPE_PERSONNEL = 1;
        public final static int TYPE_STUDENT = 2;
        public final static int TYPE_TEACHER = 3;
    }

    /**
     * Values returned by getSeenStatus, derived from which of the receive and seen dates are
     * present.
     */
    public static class SeenStatus {
        public final static int NOT_RECEIVE = 0;
        public final static int NOT_SEEN = 1;
        public final static int SEEN = 2;
    }
}
