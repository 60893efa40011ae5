/*
 * Holds a filter's id and display text; the ID_ constants name the filter kinds, and equality and
 * hashing use only the id.
 */
package ir.zendalio.ati_school_student.Class.customClasses;

public class FilterModel {

    public static final String ID_LESSON_NAME = "id_lesson_name";
    public static final String ID_TEACHER_NAME = "id_teacher_name";
    public static final String ID_FROM_DATE = "id_from_date";
    public static final String ID_TO_DATE = "id_to_date";
    public static final String ID_CLASS_NAME = "id_class_name";

    private String id;
    private String text;

    public FilterModel(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public FilterModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Text is ignored, so two models with ID_LESSON_NAME but different text are equal and a
     * HashSet keeps one per id; two null ids also count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        FilterModel that = (FilterModel) obj;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, consistent with equals treating two null ids as equal.
        return id != null ? id.hashCode() : 0;
    }
}
