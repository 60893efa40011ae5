/*
 * Holds the title of a single exam-table column header, which the adapter reads through getName.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barname_emtehanat.newDisign.models;

public class ExamProgramTableHeaderModel {
    private String name;

    public ExamProgramTableHeaderModel(String name){
        this.name = name;
    }

    public ExamProgramTableHeaderModel(){}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
