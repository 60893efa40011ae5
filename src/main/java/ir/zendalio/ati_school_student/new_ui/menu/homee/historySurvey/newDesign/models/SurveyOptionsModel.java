/*
 * One survey option as read from JSON: a sequence, a note, the option's server id and its name,
 * plus a check flag for selection in the UI. SurveyDetailDialog reads a list of these from
 * arr_option and joins their names. Equality and hash code use the id and the name together.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.models;

import com.google.gson.annotations.SerializedName;

public class SurveyOptionsModel {

    private String sequence;
    @SerializedName("comment")
    private String notes;
    @SerializedName("survey_option__id")
    private String surveyOptionsId;
    @SerializedName("option_name")
    private String optionsName;
    /**
     * Because the field is transient, Gson neither reads nor writes it, and it is false until
     * setChecked is called.
     */
    private transient boolean check;

    public SurveyOptionsModel(String sequence, String notes, String surveyOptionsId, String optionsName) {
        this.sequence = sequence;
        this.notes = notes;
        this.surveyOptionsId = surveyOptionsId;
        this.optionsName = optionsName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SurveyOptionsModel that = (SurveyOptionsModel) o;
        // The ids are compared first, then the names, and either may be null. hashCode combines
        // the same two fields, so equal options always hash alike.
        if (surveyOptionsId != null ? !surveyOptionsId.equals(that.surveyOptionsId) : that.surveyOptionsId != null)
            return false;
        return optionsName != null ? optionsName.equals(that.optionsName) : that.optionsName == null;
    }

    @Override
    public int hashCode() {
        int result = surveyOptionsId != null ? surveyOptionsId.hashCode() : 0;
        result = 31 * result + (optionsName != null ? optionsName.hashCode() : 0);
        return result;
    }

    /**
     * A no-argument constructor that leaves every field null. Gson can build instances through it.
     */
    public SurveyOptionsModel() {

    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }


    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getSurveyOptionsId() {
        return surveyOptionsId;
    }

    public void setSurveyOptionsId(String surveyOptionsId) {
        this.surveyOptionsId = surveyOptionsId;
    }

    public String getOptionsName() {
        return optionsName;
    }

    public void setOptionsName(String optionsName) {
        this.optionsName = optionsName;
    }

    public Boolean isChecked() {
        return check;
    }

    /**
     * The Boolean is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setChecked(Boolean checked) {
        this.check = checked;
    }
}
