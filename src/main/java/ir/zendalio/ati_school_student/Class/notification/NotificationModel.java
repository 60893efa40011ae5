/*
 * Holds a single stored notification record: its id, group key, group number and creation time.
 * Static strings name the table and columns these records map to.
 */
package ir.zendalio.ati_school_student.Class.notification;

import android.os.SystemClock;

public class NotificationModel {

    public static String TABLE_NAME = "notification_table_name";
    public static String KEY_ID = "_id";
    public static String KEY_GROUP_KEY = "group_key";
    public static String KEY_GROUP_NUMBER = "group_number";
    public static String KEY_DATE = "date";

    private int id;
    private String groupKey;
    private int groupNumber;
    private long dateCreated;

    /**
     * Only the id is required, and the creation time is stamped in epoch milliseconds. groupKey
     * stays null and groupNumber stays 0 until they are set.
     */
    public NotificationModel(int id) {
        this.id = id;
        dateCreated = System.currentTimeMillis();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(int groupNumber) {
        this.groupNumber = groupNumber;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }
}
