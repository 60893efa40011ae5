package ir.zendalio.ati_school_student.Class;

import android.content.Context;
import android.content.SharedPreferences;

import ir.zendalio.ati_school_student.Class.InterfaceProject.InterFace;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored student account: the ids of the general list (arr_info_students) and, for each, the
 * values that the login wrote into that student's preferences file student_&lt;id&gt;.
 */
public class Student {
    private String mId;
    private String mFullName;
    private String mSchoolName;
    private String mSchoolCode;
    private String mSchoolId;
    private String mUserName;
    private String mPassword;
    private String mActiveSession;
    private String mSettingServerAddress;

    public Student() {
    }

    /**
     * Every stored student, in the order of the general list. The list is a new one each call, so
     * callers may add to it.
     */
    public static List<Student> getAllStudent(Context context) {
        List<Student> students = new ArrayList<>();
        InterFace.arr_info_students list = new SHP_General(context).List_students();
        for (InterFace.info_student info : list.arr_stu) {
            students.add(getStudentFromSharedPreferencesById(context, info.Active_User__Id));
        }
        return students;
    }

    /**
     * The stored student whose current session is the given one, or null when none is.
     */
    public static Student getStudentBySession(Context context, String session) {
        for (Student student : getAllStudent(context)) {
            if (student.getActiveSession().equals(session)) {
                return student;
            }
        }
        return null;
    }

    public static Student getStudentFromSharedPreferencesById(Context context, String id) {
        SharedPreferences preferences = MCS.SharedPreferences(context, id);
        Student student = new Student();
        student.mId = id;
        student.mFullName = preferences.getString("active_user_namefam", "");
        student.mSchoolName = preferences.getString("school_name", "");
        // school_code2 is the code the user typed at login; school_code is the school's main code
        // that the directory server answered with.
        student.mSchoolCode = preferences.getString("school_code2", "");
        student.mSchoolId = preferences.getString("school_code", "");
        student.mUserName = preferences.getString("login_username", "");
        student.mPassword = preferences.getString("login_password", "");
        student.mActiveSession = preferences.getString("active_user_session", "");
        student.mSettingServerAddress = preferences.getString("setting_server_address", "");
        return student;
    }

    public String getId() {
        return mId;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    public String getSchoolName() {
        return mSchoolName;
    }

    public void setSchoolName(String schoolName) {
        mSchoolName = schoolName;
    }

    public String getSchoolCode() {
        return mSchoolCode;
    }

    public String getSchoolId() {
        return mSchoolId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getActiveSession() {
        return mActiveSession;
    }

    public String getSettingServerAddress() {
        return mSettingServerAddress;
    }
}
