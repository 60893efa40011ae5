package ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.models;

/**
 * One row of ati_attendance_enzebat: its id, its kind as the school names it (comment_result),
 * the Jalali date, the note (comment), the value and the bell name.
 */
public class DisciplineModel {

    private String mId;
    private String mType;
    private String mDate;
    private String mDescription;
    protected String mValue;
    private String mZang;

    public DisciplineModel(String id, String type, String date, String description, String value, String zang) {
        mId = id;
        mType = type;
        mDate = date;
        mDescription = description;
        mValue = value;
        mZang = zang;
    }

    public String getType() {
        return mType;
    }

    public String getDate() {
        return mDate;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getZang() {
        return mZang;
    }

    /**
     * Which rows a screen lists. toString gives the value of the `type` column that the sync stores
     * in ati_attendance_enzebat for that kind.
     */
    public enum Type {
        TYPE_DISCIPLINE("enzebat"),
        TYPE_ATTENDANCE("attendance");

        private final String mStoredType;

        Type(String storedType) {
            mStoredType = storedType;
        }

        @Override
        public String toString() {
            return mStoredType;
        }
    }
}
