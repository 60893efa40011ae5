package ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.models;

/**
 * One row of the change-school list: the shown name, the id of the stored student it stands for,
 * and whether it is the active one.
 */
public class SchoolModel {
    private String mId;
    private String mName;
    private boolean mSelected;

    public SchoolModel(String name) {
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
