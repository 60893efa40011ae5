/*
 * Groups plain data classes whose fields mirror JSON keys for Gson: a field is matched by its own
 * Java name, case included, unless @SerializedName gives another key, as in retLogin_Sync and
 * StartVirtualClassNotification. Classes nested in an interface are implicitly public and static,
 * so each is created without any InterFace instance. Eight classes pair id-only delete lists with
 * update lists of fuller records, and Big_Data gathers one of each of those eight together with
 * max_message__id.
 */
package ir.zendalio.ati_school_student.Class.InterfaceProject;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public interface InterFace {
    class New_taklif {
        public String name_taklif;
        public String name_dars;
        /**
         * Held as a String like every field here, so callers must parse it before using it as a
         * number.
         */
        public String count_question;
    }

    class New_taklifList {
        /**
         * Starts empty rather than null, so a new instance can be iterated or appended to at once.
         */
        public ArrayList<New_taklif> taklif = new ArrayList<>();

        public New_taklifList() {
        }
    }

    class Survey_option {
        public String survey_option__id;
        public String option_name;
        public String sequence;
        public String comment;
    }

    class update_survey {
        public String survey__id;
        public String question;
        public String comment;

        /**
         * An array rather than a list, so its length is fixed once filled; a missing key leaves it
         * null.
         */
        public Survey_option[] survey_option;
    }

    class info_student {
        public String Active_User__Id;
    }

    class arr_info_students {
        /**
         * Also starts empty rather than null.
         */
        public ArrayList<info_student> arr_stu = new ArrayList<>();
    }

    /**
     * Mixes two key styles: School_Name through Server_Address, Login_UserName and Login_Password
     * have no annotation, so their JSON keys must match these exact capitalized names, while the
     * annotated fields read lowercase keys.
     */
    class retLogin_Sync {
        public String School_Name;
        public String School_Code;
        public String School_Code2;
        public String Server_Address;

        /**
         * For annotated fields the Java name can be renamed without changing the expected JSON
         * key; editing the annotation string changes the key instead.
         */
        @SerializedName("user_type")
        public String User_Type;

        @SerializedName("active_user__id")
        public String Active_User__Id;

        @SerializedName("active_user_name")
        public String Active_User_Name;

        @SerializedName("active_user_family")
        public String Active_User_Family;

        @SerializedName("active_user_namefam")
        public String Active_User_NameFam;

        @SerializedName("active_user_mobile")
        public String Active_User_mobile;

        /**
         * Read from active_session_id, a key that does not follow the field name.
         */
        @SerializedName("active_session_id")
        public String Active_User_Session;

        public String Login_UserName;
        public String Login_Password;

        @SerializedName("name_branch")
        public String branchName;

        @SerializedName("name_class")
        public String className;

        /**
         * Key father fills fatherName and, below, key mellicode fills nationalCode.
         */
        @SerializedName("father")
        public String fatherName;

        @SerializedName("mellicode")
        public String nationalCode;

        @SerializedName("active_user_address")
        public String Active_User_address;

        @SerializedName("profile_image_id")
        public String profileImageId;


        /**
         * The capitalized field Pattern reads the lowercase key pattern.
         */
        @SerializedName("pattern")
        public String Pattern;

    }

    /**
     * Same four unannotated fields as the start of retLogin_Sync, so the same JSON keys fill both.
     */
    class retServerName {
        public String School_Name;
        public String School_Code;
        public String School_Code2;
        public String Server_Address;
    }

    /**
     * One attached item of an event; event__id links it to an update_event, and file__id with
     * file_type identify its file.
     */
    class event_archive {
        public String event_archive__id;
        public String event__id;
        public String description;
        public String file__id;
        public String file_type;
    }

    /**
     * Keeps several forms of the start and end (start, start_time, start_datefa and their end
     * counterparts) plus reminder_date and reminder_date_en as separate strings; nothing here
     * keeps them consistent with each other.
     */
    class update_event {
        public String event__id;
        public String title;
        public String color;
        public String description;
        public String start_time;
        public String end_time;
        public String start;
        public String end;
        public String start_datefa;
        public String end_datefa;
        public String event_type;
        public String count_receiver;
        public String receive_date;
        public String receive_time;
        public String seen_date;
        public String seen_time;
        public String reminder_date;
        public String reminder_date_en;
        public String reminder_time;

        /**
         * Nested JSON array of event_archive objects; stays null when the key is absent.
         */
        public List<event_archive> event_archive;

    }

    /**
     * Like the other delete_ classes, carries only the id of the record to remove.
     */
    class delete_event {
        public String event__id;
    }

    class update_goal_dars {
        public String goal_dars__id;
        public String dars__id;
        public String name;
        public String name_dars;

    }

    class delete_goal_dars {
        public String goal_dars__id;
    }

    class update_zang {
        public String zang__id;
        public String name;
        public String totime;
        public String fromtime;
    }

    class delete_zang {
        public String zang__id;
    }

    class update_examtype {
        public String examtype__id;
        public String name;
        public String repetitive;
    }

    class delete_examtype {
        public String examtype__id;
    }

    /**
     * Each of datee, timee, todate and nomreh_date has a separate counterpart ending in 2; the two
     * sets are independent strings.
     */
    class update_examtime {
        public String examtime__id;
        public String examtype__id;
        public String weeklyprogram__id;
        public String datee;
        public String timee;
        public String question;
        public String todate;
        public String nomreh_date;
        public String timee2;
        public String datee2;
        public String todate2;
        public String nomreh_date2;

    }

    class delete_examtime {
        public String examtime__id;
    }

    class update_weeklyprogram_new {
        public String weeklyprogram__id;
        public String zang__id;
        public String fromtime;
        public String dayofweek__id;
        public String darsdays__id;
        public String term_name;
        public String class_name;
        public String dars_name;
        public String teacher_name;
        public String dars__id;
        public String start_date;
        public String end_date;
        public String dayname;
        public String fromtime2;
        public String start_date2;
        public String end_date2;

    }

    class delete_weeklyprogram_new {
        public String weeklyprogram__id;
    }

    /**
     * Same fifteen fields as nomreh.Inner_thing_update, but public, so code in other packages can
     * read and write them directly.
     */
    class nomreh_update {
        public String nomreh__id;

        public String user__id;
        public String student__id;
        public String weeklyprogram__id;
        public String examtime__id;
        public String status;
        public String date_fa;
        public String valuee;
        public String timee;
        public String sequence;
        public String comment;
        public String goal_dars__id;
        public String examtype__id;
        public String timee2;
        public String date_fa2;

    }

    class nomreh_delete {
        public String nomreh__id;
    }

    /**
     * Matches nomreh_comment.Inner_thing_update field for field.
     */
    class nomreh_comment_update {
        public String nomrehcomment__id;

        public String valuee;
        public String comment;
        public String is_enzebat;

    }

    /**
     * Keeps valuee and efective_value, and comment and comment_result, as separate strings.
     */
    class Upadte_Atendance_Enzebat {
       public String attendance_enzebat__id;
       public String user__id;
       public String student__id;
       public String zang__id;
       public String date_fa;
       public String timee;
       public String valuee;
       public String type;
       public String name_zang;
       public String comment;
       public String comment_result;
       public String efective_value;

    }

    class nomreh_comment_delete {
        public String nomrehcomment__id;
    }

    /**
     * Carries the student's weekly program entries inline through wp_stu, each a full
     * update_weeklyprogram_new record.
     */
    class student_update {
        public String student__id;
        public String student_number;
        public String name;
        public String family;
        public String father;
        public List<update_weeklyprogram_new> wp_stu;
    }

    class student_delete {
        public String student__id;
    }


    /**
     * Fields of these nested classes have package-private access and no accessors, so outside this
     * package only reflection, as Gson uses, can set or read them.
     */
    class examtime {

        public static class Inner_thinge_delete {
            String examtime__id;
        }

        public static class Inner_thing_update {
            String examtime__id;
            String examtype__id;
            String weeklyprogram__id;
            String datee;
            String timee;
            String question;
            String todate;
            String nomreh_date;
            String timee2;
            String datee2;
            String todate2;
            String nomreh_date2;
        }

        /**
         * Neither list is initialized, so each is null when its key is missing from the JSON and
         * callers must check before iterating; the same holds for every delete and update list
         * below.
         */
        public ArrayList<Inner_thinge_delete> delete;
        public ArrayList<Inner_thing_update> update;
    }

    class examtype {

        public static class Inner_thinge_delete {
            String examtype__id;
        }

        public static class Inner_thing_update {
            String repetitive;
            String examtype__id;
            String name;
        }

        public ArrayList<Inner_thinge_delete> delete;
        public ArrayList<Inner_thing_update> update;
    }

    /**
     * Holds two delete and update pairs: one for students and one for links between a student and
     * a weekly program, keyed by studentprogram__id.
     */
    class student {
        public static class Inner_thinge_delete {
            String student__id;
        }

        public static class Inner_thing_update {
            String student__id;
            String name;
            String family;
            String father;
        }

        public static class Inner_wp_student_delete {
            String studentprogram__id;
        }

        public static class Inner_wp_student_update {
            String studentprogram__id;
            String student__id;
            String weeklyprogram__id;

        }

        public ArrayList<Inner_thinge_delete> delete_student;
        public ArrayList<Inner_thing_update> update_student;
        public ArrayList<Inner_wp_student_delete> delete_wp_student;
        public ArrayList<Inner_wp_student_update> update_wp_student;
    }

    class weeklyprogram {
        public static class Inner_thinge_delete {
            String weeklyprogram__id;
        }

        /**
         * Has totime, pointer and totime2, which update_weeklyprogram_new lacks, and lacks
         * teacher_name, which that class has.
         */
        public static class Inner_thing_update {
            String weeklyprogram__id;
            String zang__id;
            String fromtime;
            String totime;
            String pointer;
            String dayofweek__id;
            String darsdays__id;
            String term_name;
            String class_name;
            String dars_name;
            String dars__id;
            String start_date;
            String end_date;
            String dayname;
            String fromtime2;
            String totime2;
            String start_date2;
            String end_date2;

        }

        public ArrayList<Inner_thinge_delete> delete;
        public ArrayList<Inner_thing_update> update;
    }

    class nomreh {

        public static class Inner_thinge_delete {
            String nomreh__id;
        }

        public static class Inner_thing_update {
            String nomreh__id;
            String user__id;
            String student__id;
            String weeklyprogram__id;
            String examtime__id;
            String status;
            String date_fa;
            String valuee;
            String timee;
            String sequence;
            String comment;
            String goal_dars__id;
            String examtype__id;
            String timee2;
            String date_fa2;
        }

        public ArrayList<Inner_thinge_delete> delete;
        public ArrayList<Inner_thing_update> update;
    }

    class nomreh_comment {
        public static class Inner_thinge_delete {
            String nomrehcomment__id;
        }

        public static class Inner_thing_update {
            String nomrehcomment__id;
            String comment;
            String is_enzebat;
            String valuee;
        }

        public ArrayList<Inner_thinge_delete> delete;
        public ArrayList<Inner_thing_update> update;
    }

    class goal_dars {
        public static class Inner_thinge_delete {
            String goal_dars__id;
        }

        /**
         * Unlike update_goal_dars, carries no name_dars.
         */
        public static class Inner_thing_update {
            String goal_dars__id;
            String dars__id;
            String name;
        }

        public ArrayList<Inner_thinge_delete> delete;
        public ArrayList<Inner_thing_update> update;
    }

    class zang {

        public static class Inner_thinge_delete {
            String zang__id;
        }

        public static class Inner_thing_update {
            String zang__id;
            String name;
            String totime;
            String fromtime;
        }

        public ArrayList<Inner_thinge_delete> delete;
        public ArrayList<Inner_thing_update> update;
    }


    class StartVirtualClassNotification {
        public String title;
        public String content;
        /**
         * lessonName is read from key name_dars, while the other three fields use their own names
         * as keys.
         */
        @SerializedName("name_dars")
        public String lessonName;
        public String wp_id;
    }


    /**
     * Field names equal their type names, which Java allows because types and variables live in
     * separate namespaces, so Gson expects keys goal_dars, zang and so on. Every field except
     * max_message__id is package-private, and any section absent from the JSON stays null.
     */
    class Big_Data {
        goal_dars goal_dars;
        public String max_message__id;
        zang zang;
        nomreh_comment nomreh_comment;
        nomreh nomreh;
        examtype examtype;
        examtime examtime;
        student student;
        weeklyprogram weeklyprogram;
    }
}
