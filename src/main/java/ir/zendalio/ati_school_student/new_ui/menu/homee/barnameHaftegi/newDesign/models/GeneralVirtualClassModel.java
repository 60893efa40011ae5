/*
 * Gson-mapped holder for a general virtual class, with plain getters and setters and no other
 * logic. The JSON key "title" fills lessonName, so a renamed field still binds as long as its
 * annotation stays. Any key missing from the JSON leaves its field null.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models;

import com.google.gson.annotations.SerializedName;

public class GeneralVirtualClassModel {

    @SerializedName("virtualclassgeneral__id")
    private String generalVirtualClassId;

    @SerializedName("virtual_class_status")
    private String status;

    @SerializedName("title")
    private String lessonName;

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getGeneralVirtualClassId() {
        return generalVirtualClassId;
    }

    public void setGeneralVirtualClassId(String generalVirtualClassId) {
        this.generalVirtualClassId = generalVirtualClassId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
