/*
 * Holds the text for a single exam-table content cell, which the adapter reads through getName.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barname_emtehanat.newDisign.models;

public class ExamProgramTableContentModel {
    private String name;

    public ExamProgramTableContentModel(String name){
        this.name = name;
    }

    public ExamProgramTableContentModel(){}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
