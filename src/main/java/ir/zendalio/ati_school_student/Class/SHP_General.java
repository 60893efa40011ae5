/*
 * Keeps the list of students and a few app-wide values in the general shared preferences. The list
 * is an arr_info_students serialized with Gson under "arr_info_students", and the chosen student's
 * id is stored under "active_user__id". add_Student appends a student unless its id is already
 * listed, makes it active and writes its details. delete_student removes a student, moves the
 * active id to another listed student, and clears that student's own preferences and file. Each
 * read-modify-write parses the stored JSON again and writes the whole list back.
 */
package ir.zendalio.ati_school_student.Class;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import ir.zendalio.ati_school_student.Class.InterfaceProject.InterFace;

import java.io.File;
import java.util.ArrayList;

public class SHP_General {
    /**
     * Used for every preference and file access in this class.
     */
    Context context;

    public SHP_General(Context aContext)
    {
        this.context=aContext;
    }

    /**
     * Gson returns null for a missing or empty string, so an empty list parsed from a literal is
     * returned instead and callers never receive null.
     */
    public InterFace.arr_info_students List_students() {
        SharedPreferences preferences = MCS.GeneralSharedPreferences(context);
        String storedJson=preferences.getString("arr_info_students","");
        InterFace.arr_info_students Result = new Gson().fromJson(storedJson,InterFace.arr_info_students.class);
        if(Result==null) Result=new Gson().fromJson("{\"arr_stu\":[]}",InterFace.arr_info_students.class);
        return Result;
    }

    /**
     * Returns true in every case. When nothing is stored it does nothing. Any exception inside the
     * try is printed and swallowed, so the steps after the failing one are skipped.
     */
    public boolean delete_student(String student_id) {
        InterFace.arr_info_students students;
        SharedPreferences preferences = MCS.GeneralSharedPreferences(context);
        String storedJson=preferences.getString("arr_info_students","");
        students= new Gson().fromJson(storedJson,InterFace.arr_info_students.class);
        if(students!=null) {
            try {
                ArrayList<String> NLis_=new ArrayList<String>();
                // Example: with students [A, B, C] and A active, deleting A first makes B active,
                // then A is removed. If A is the only student, no other id is found, and the
                // active id is cleared by the empty-list step below.
                if(student_id.equals(MCS.GeneralSharedPreferences(context).getString("active_user__id", ""))){
                    for(int i=0;i<students.arr_stu.size();i++){
                        if(!student_id.equals(students.arr_stu.get(i).Active_User__Id)){
                            MCS.GeneralSharedPreferences(context).edit().putString("active_user__id",students.arr_stu.get(i).Active_User__Id).apply();
                            break;
                        }
                    }
                }
                ArrayList<InterFace.info_student> newlist=removeFromJsonArray(students.arr_stu,student_id);
                // After the last student is deleted, both the active id and the saved pattern are
                // set to "".
                if(newlist.size()==0){
                    MCS.GeneralSharedPreferences(context).edit().putString("active_user__id","").apply();
                    setPattern("");
                }
                InterFace.arr_info_students updatedStudents= new InterFace.arr_info_students();

                updatedStudents.arr_stu=newlist;

                String updatedJson=new Gson().toJson(updatedStudents,InterFace.arr_info_students.class);
                MCS.GeneralSharedPreferences(context).edit().putString("arr_info_students",updatedJson).apply();

                // The student's own preferences are cleared first. Then the file whose base name
                // is "student_" plus the id is removed from shared_prefs.
                MCS.SharedPreferences(context, student_id).edit().clear().apply();
                deleteSharedPreferenceFile("student_"+student_id);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Deletes each file in the app's shared_prefs directory whose name, cut at its last dot,
     * equals the argument; for example "student_7.xml" matches "student_7". The argument is a full
     * base name, not a bare id.
     */
    private void deleteSharedPreferenceFile(String student_id) {
        File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                String fileName = child.getName();
                if(child.isFile() && fileName.substring(0, fileName.lastIndexOf(".")).equals(student_id)){
                    child.delete();
                }
            }
        }
    }

    /**
     * Registers or re-selects a student. The id is appended to the stored list only if no entry
     * already has it, so logging in again with the same id adds no duplicate. Either way the id
     * becomes active, and every given detail is written through MCS.mySharedPreferences, replacing
     * earlier values.
     */
    public void add_Student(String Setting_School_Name, String Setting_School_Code, String Setting_School_Code2, String Setting_Server_Address, String Login_Username, String Login_Password, String active_user_address, String active_user_name, String active_user_family, String active_user_mobile, String active_user_session, String active_user__id,String main_group, String user_type, String class_name, String national_code, String profile_image_url,String branch_name,String father_name) {
        SharedPreferences preferences = MCS.GeneralSharedPreferences(context);
        String storedJson=preferences.getString("arr_info_students","");
        boolean ok=true;
        InterFace.arr_info_students students = new Gson().fromJson(storedJson,InterFace.arr_info_students.class);
        if(students!=null){
            for(int i=0;i<students.arr_stu.size();i++){
                if(students.arr_stu.get(i).Active_User__Id.equals(active_user__id)){
                    students.arr_stu.get(i).Active_User__Id=active_user__id;
                    ok=false;
                    break;
                }
            }
        }else{
            // Nothing could be parsed, so a new list object is started.
            students=new InterFace.arr_info_students();
        }
        if(ok){
            InterFace.info_student student=new InterFace.info_student();
            student.Active_User__Id=active_user__id;
            students.arr_stu.add(student);
        }
        String updatedJson=new Gson().toJson(students,InterFace.arr_info_students.class);
        MCS.GeneralSharedPreferences(context).edit().putString("arr_info_students",updatedJson).apply();
        MCS.GeneralSharedPreferences(context).edit().putString("active_user__id",active_user__id).apply();


        // A fixed update download address is written on every call.
        MCS.GeneralSharedPreferences(context).edit().putString("setting_server_update", "http://downloads.example/software/school_app/student_android/student.apk").apply();
        MCS.mySharedPreferences(context).edit().putString("school_name",Setting_School_Name).apply();
        MCS.mySharedPreferences(context).edit().putString("school_code",Setting_School_Code).apply();
        MCS.mySharedPreferences(context).edit().putString("school_code2",Setting_School_Code2).apply();
        MCS.mySharedPreferences(context).edit().putString("setting_server_address", Setting_Server_Address).apply();
        MCS.mySharedPreferences(context).edit().putString("login_username", Login_Username).apply();
        MCS.mySharedPreferences(context).edit().putString("login_password", Login_Password).apply();
        MCS.mySharedPreferences(context).edit().putString("active_user_session", active_user_session).apply();
        MCS.mySharedPreferences(context).edit().putString("active_user_address", active_user_address).apply();
        MCS.mySharedPreferences(context).edit().putString("active_user_name", active_user_name).apply();
        MCS.mySharedPreferences(context).edit().putString("active_user_family", active_user_family).apply();
        // The display name joins name and family with one space, so "A" and "B" give "A B".
        MCS.mySharedPreferences(context).edit().putString("active_user_namefam", active_user_name + " " + active_user_family).apply();
        MCS.mySharedPreferences(context).edit().putString("active_user_mobile", active_user_mobile).apply();
        MCS.mySharedPreferences(context).edit().putString("active_user__id", active_user__id).apply();
        MCS.mySharedPreferences(context).edit().putString("user_type", user_type).apply();
        MCS.mySharedPreferences(context).edit().putString("class_name", class_name).apply();
        MCS.mySharedPreferences(context).edit().putString("national_code", national_code).apply();
        MCS.mySharedPreferences(context).edit().putString("profile_image_id", profile_image_url).apply();
        MCS.mySharedPreferences(context).edit().putString("branch_name", branch_name).apply();
        MCS.mySharedPreferences(context).edit().putString("father_name", father_name).apply();
    }

    /**
     * Returns "" when no student is active, for example after the last one was deleted.
     */
    public String get_Active_User__id(){
        SharedPreferences preferences = MCS.GeneralSharedPreferences(context);
        return  preferences.getString("active_user__id","");
    }

    /**
     * Only changes the active id; it does not check that the id appears in the stored list.
     */
    public void set_Active_Student(String Active_User__Id) {
        MCS.GeneralSharedPreferences(context).edit().putString("active_user__id",Active_User__Id).apply();
    }

    /**
     * Rewrites one student's profile fields, passing active_user__id to every
     * MCS.writeStringInMySharedPreferences call. The student list and the active id in the general
     * preferences are not touched.
     */
    public void update_user(String active_user_session, String name,
                            String family,
                            String active_user__id,
                            String father_name,
                            String branch_name,
                            String class_name,
                            String national_code,
                            String profile_image_url,
                            String url) {
        MCS.writeStringInMySharedPreferences(context, active_user__id, "active_user_session", active_user_session);
        MCS.writeStringInMySharedPreferences(context, active_user__id, "active_user_namefam", name + " " + family);
        MCS.writeStringInMySharedPreferences(context, active_user__id, "active_user_name", name);
        MCS.writeStringInMySharedPreferences(context, active_user__id, "active_user_family", family);
        MCS.writeStringInMySharedPreferences(context, active_user__id, "active_user__id", active_user__id);
        MCS.writeStringInMySharedPreferences(context, active_user__id, "branch_name", branch_name);
        MCS.writeStringInMySharedPreferences(context, active_user__id, "father_name", father_name);
        MCS.writeStringInMySharedPreferences(context, active_user__id, "class_name", class_name);
        MCS.writeStringInMySharedPreferences(context, active_user__id, "national_code", national_code);
        MCS.writeStringInMySharedPreferences(context, active_user__id, "profile_image_id", profile_image_url);
        MCS.writeStringInMySharedPreferences(context, active_user__id, "setting_server_address", url);
    }

    /**
     * Returns the version last saved by set_beforVersion, or "" if it was never called.
     */
    public String get_beforVersion() {
        return  MCS.GeneralSharedPreferences(context).getString("befor_version","");
    }

    /**
     * Returns a new list holding, in order, every entry whose id differs from the given one. All
     * matching entries are dropped, not just the first: ids [1, 2, 1] with "1" give [2]. A null
     * list gives null.
     */
    private static ArrayList<InterFace.info_student> removeFromJsonArray(ArrayList<InterFace.info_student> jsonArray, String id) {
        if (null == jsonArray) return null;
        ArrayList<InterFace.info_student> newArray = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            if(!id.equals(jsonArray.get(i).Active_User__Id))newArray.add(jsonArray.get(i));
        }
        return newArray;
    }

    /**
     * Saves the version MCS.getCurrent_Version reports now, so get_beforVersion can return it on a
     * later run.
     */
    public void set_beforVersion() {
        MCS.GeneralSharedPreferences(context).edit().putString("befor_version",MCS.getCurrent_Version(context)).apply();
    }

    /**
     * Returns the saved pattern string, or "" if none was set or it was cleared.
     */
    public String getPattern() {
        SharedPreferences preferences = MCS.GeneralSharedPreferences(context);
        return preferences.getString("pattern","");
    }

    /**
     * Stores the given hash unchanged; delete_student passes "" to clear it.
     */
    public void setPattern(String hash) {
        MCS.GeneralSharedPreferences(context).edit().putString("pattern",hash).apply();
    }
}
