/*
 * Holds an exam type's id and display name, both set once in the constructor and only read
 * afterward.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barname_emtehanat.newDisign.models;

/**
 * One exam type of ati_examtype (examtype__id and name).
 */
public class ExamTypeModel {

    private String id;
    private String name;

    public ExamTypeModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
