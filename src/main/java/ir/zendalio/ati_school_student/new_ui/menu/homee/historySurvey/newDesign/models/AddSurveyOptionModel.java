/*
 * One row in an editable option list, holding a numeric id, the option text and an add flag.
 * equals and hashCode use only the id, so rows with the same id match in lists and sets whatever
 * their text or flag; the hash is the id itself.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.models;

public class AddSurveyOptionModel {

    private int id;
    private String optionName;
    private boolean isAdd;

    public AddSurveyOptionModel(int id, boolean isAdd) {
        this.id = id;
        this.isAdd = isAdd;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AddSurveyOptionModel that = (AddSurveyOptionModel) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
