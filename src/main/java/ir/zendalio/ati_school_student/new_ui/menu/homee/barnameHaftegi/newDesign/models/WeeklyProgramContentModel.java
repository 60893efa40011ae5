/*
 * Serializable model of one weekly program entry: an id and the lessons in it. Lesson binds its
 * fields to JSON keys through Gson annotations whose names are public constants. Because both
 * classes are Serializable, a list of lessons can be put in a Bundle, as the lesson selection
 * sheet does. isActiveVirtualClass is the only method with logic. It reports whether any lesson
 * has its virtual class flagged active.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WeeklyProgramContentModel implements Serializable {

    private String id;
    private List<Lesson> mLessons;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Lesson> getLessons() {
        return mLessons;
    }

    public void setLessons(List<Lesson> lessons) {
        mLessons = lessons;
    }

    /**
     * Returns true on the first lesson whose status is exactly the string "1". Writing
     * "1".equals(...) keeps a null status from throwing. A null or empty list gives false.
     * Example: statuses ["0", null, "1"] return true at the third lesson, and ["0", "2"] return
     * false.
     */
    public boolean isActiveVirtualClass(){
        if (mLessons == null) return false;

        for (Lesson lesson : mLessons){
            if ("1".equals(lesson.getVirtualClassStatus())){
                return true;
            }
        }

        return false;
    }

    /**
     * A single lesson slot in the program. Its fields are all strings, including ids and the
     * status, so comparisons must use string values such as "1".
     */
    public static class Lesson implements Serializable {

        public static final String KEY_LESSON_DAY_ID = "darsdays__id";
        public static final String KEY_DAY_OF_WEEK_ID = "dayofweek__id";
        public static final String KEY_TEACHER_ID = "teacher__id";
        public static final String KEY_LESSON_NAME = "name_dars";
        public static final String KEY_TEACHER_NAME = "name_teacher";
        public static final String KEY_WEEKLY_PROGRAM_ID = "weeklyprogram__id";
        public static final String KEY_ZANG_ID = "zang__id";
        public static final String KEY_VIRTUAL_CLASS_STATUS = "virtual_class_status";

        @SerializedName(KEY_TEACHER_NAME)
        private String teacherName;

        @SerializedName(KEY_LESSON_NAME)
        private String lessonName;

        @SerializedName(KEY_TEACHER_ID)
        private String teacherId;

        @SerializedName(KEY_WEEKLY_PROGRAM_ID)
        private String weeklyProgramId;

        @SerializedName(KEY_ZANG_ID)
        private String zangId;

        @SerializedName(KEY_DAY_OF_WEEK_ID)
        private String dayOfWeekId;

        @SerializedName(KEY_LESSON_DAY_ID)
        private String lessonDayId;

        /**
         * The value "1" marks an active virtual class for isActiveVirtualClass. Any other value,
         * or null, counts as inactive.
         */
        @SerializedName(KEY_VIRTUAL_CLASS_STATUS)
        private String virtualClassStatus;

        /**
         * This key is written as a literal, unlike the others, so it has no matching KEY_
         * constant.
         */
        @SerializedName("name_class")
        private String className;

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public String getLessonName() {
            return lessonName;
        }

        public void setLessonName(String lessonName) {
            this.lessonName = lessonName;
        }

        public String getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(String teacherId) {
            this.teacherId = teacherId;
        }

        public String getWeeklyProgramId() {
            return weeklyProgramId;
        }

        public void setWeeklyProgramId(String weeklyProgramId) {
            this.weeklyProgramId = weeklyProgramId;
        }

        public String getZangId() {
            return zangId;
        }

        public void setZangId(String zangId) {
            this.zangId = zangId;
        }

        public String getDayOfWeekId() {
            return dayOfWeekId;
        }

        public void setDayOfWeekId(String dayOfWeekId) {
            this.dayOfWeekId = dayOfWeekId;
        }

        public String getLessonDayId() {
            return lessonDayId;
        }

        public void setLessonDayId(String lessonDayId) {
            this.lessonDayId = lessonDayId;
        }

        public String getVirtualClassStatus() {
            return virtualClassStatus;
        }

        public void setVirtualClassStatus(String virtualClassStatus) {
            this.virtualClassStatus = virtualClassStatus;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }
    }


}
