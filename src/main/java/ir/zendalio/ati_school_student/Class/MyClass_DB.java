/*
 * Rebuilds a student's local SQLite copy of school data from a server snapshot. restore and
 * initializeDatabase first recreate the tables on a background worker thread. Only when that
 * succeeds do they send a wp_student request, and an "ok" reply goes to result_ok_wp. On the same
 * worker thread, result_ok_wp wipes and refills each table, records the last message id and resets
 * the event alarms. Every outcome reaches the caller's OnVolleyResponseCallback, and success is
 * posted to the main looper rather than delivered on the calling thread.
 */
package ir.zendalio.ati_school_student.Class;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Alarm_Manager;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.InterFace;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.Util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An instance is bound to the context given at construction. Every table operation it starts
 * shares the one worker thread created with it, so calls on the same instance run in submission
 * order, while separate instances do not coordinate with each other.
 */
public class MyClass_DB {

    /**
     * Context from the constructor. The background tasks and getAllDataFromServer use it, not the
     * context arguments that restore and initializeDatabase receive.
     */
    private Context context;
    /**
     * Preferences obtained once at construction. reCreateDatabaseTables writes the run_str_sql
     * flag through this field, while result_ok_wp fetches the preferences again from MCS.
     */
    private  SharedPreferences SharedPreferences;
    /**
     * Single worker thread shared by result_ok_wp and reCreateDatabaseTables. Because it has one
     * thread, recreating the tables and refilling them never overlap for the same instance.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Tied to the main looper of the constructor's context, so reCreateDatabaseTables can hand its
     * success back to the UI thread from the worker.
     */
    private final Handler handler ;

    /**
     * The context must be non-null, because it is passed to MCS and its main looper is read
     * immediately.
     */
    public MyClass_DB( Context context) {
        this.context = context;
        SharedPreferences =  MCS.mySharedPreferences(context);
        handler = new Handler(this.context.getMainLooper());
    }

    /**
     * Returns the value unquoted when it is an optionally negative integer or decimal, so "1"
     * becomes 1 and "-2.5" becomes -2.5. Anything else, such as "true" or "1e3", becomes an
     * escaped, quoted string literal. value must be non-null since matches is called on it. It is
     * used only for the is_enzebat column.
     */
    private static String sqlNumericLiteral(String value) {
        return value.matches("-?\\d+(\\.\\d+)?") ? value : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Passes the login-sync fields to SHP_General.add_Student by position, so the argument order
     * here must match that method's parameter order exactly or values land under the wrong names.
     */
    private void addStudentToSharedPreferences(InterFace.retLogin_Sync retLoginSync) {
        SHP_General shp_general = new SHP_General(this.context);
        shp_general.add_Student(
                retLoginSync.School_Name,
                retLoginSync.School_Code,
                retLoginSync.School_Code2,
                retLoginSync.Server_Address,
                retLoginSync.Login_UserName,
                retLoginSync.Login_Password,
                retLoginSync.Active_User_address,
                retLoginSync.Active_User_Name,
                retLoginSync.Active_User_Family,
                retLoginSync.Active_User_mobile,
                retLoginSync.Active_User_Session,
                retLoginSync.Active_User__Id,
                retLoginSync.Pattern,
                retLoginSync.User_Type,
                retLoginSync.className,
                retLoginSync.nationalCode,
                retLoginSync.profileImageId,
                retLoginSync.branchName,
                retLoginSync.fatherName
        );
    }

    /**
     * Replaces the contents of eleven local tables with the snapshot in data. data must be a
     * LinkedTreeMap, as Gson yields for a JSON object, holding every rows_* key plus
     * last_message__id. The steps run one after another without an enclosing transaction. If one
     * throws (missing key, missing field, bad JSON), the tables handled before it keep their new
     * rows, the failing one may be partly filled, the later ones are untouched, and
     * callback.onError is called.
     */
    public void result_ok_wp(final Object data, final String activeUserId, final OnVolleyResponseCallback<Void> callback){
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                MyClass_Database db = null;
                try {
                    // Opens the database for the id MCS.getMYActiveUser__Id returns, not for the
                    // activeUserId argument. That argument is used only for the user profile
                    // update, the server address lookup and the alarms.
                    db =new MyClass_Database(context, MCS.getMYActiveUser__Id(context));

                    LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) data;
                    // A missing key makes get return null and toString throw, which ends the whole
                    // refill in the catch block below.
                    String rows_wp = map.get("rows_wp").toString();

                    // Every table follows the same pattern: parse the entry as a JSON array,
                    // delete all existing rows, then insert one row per element. An empty array
                    // therefore leaves the table empty, and rows the server no longer sends
                    // disappear locally.
                    JSONArray array = new JSONArray(rows_wp);//برنامه هفتگی دانش آموز
                    db.execSQL("DELETE FROM ati_darsdays_student ");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // Each value is read with getString, which throws when the key is absent,
                        // and is written as an escaped quoted literal, so O'Neil becomes 'O''Neil'
                        // inside the statement. The JSON keys startdate, startdate2, enddate2 and
                        // enddate fill the columns start_date, start_date2, end_date2 and
                        // end_date. The column list and the value list must stay in the same
                        // order.
                        db.execSQL("INSERT INTO ati_darsdays_student  (" +
                                "darsdays__id," +
                                "dayofweek__id," +
                                "dayname," +
                                "weeklyprogram__id," +
                                "dars__id," +
                                "zang__id," +
                                "student__id," +
                                "class_name," +
                                "teacher_name," +
                                "fromtime," +
                                "fromtime2," +
                                "totime," +
                                "totime2," +
                                "dars_name," +
                                "term_name," +
                                "start_date," +
                                "start_date2," +
                                "end_date2," +
                                "end_date" +
                                ") VALUES(" +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("darsdays__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("dayofweek__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("dayname")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("weeklyprogram__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("dars__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("zang__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("student__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("class_name")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("teacher_name")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("fromtime")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("fromtime2")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("totime")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("totime2")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("dars_name")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("term_name")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("startdate")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("startdate2")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("enddate2")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("enddate")) +
                                ")");
                    }


                    String rows_goal_dars = map.get("rows_goal_dars").toString();
                    //جدول اهداف درس
                    array = new JSONArray(rows_goal_dars);
                    // Cleared right before its inserts, so repeated syncs do not accumulate old
                    // rows.
                    db.execSQL("DELETE FROM ati_goal_dars");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        db.execSQL("INSERT INTO ati_goal_dars  (" +
                                "goal_dars__id," +
                                "name," +
                                "dars__id" +
                                ") VALUES(" +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("goal_dars__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("name")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("dars__id")) +
                                ")");
                    }

                    //جدول دانش آموزان
                    String rows_stu = map.get("rows_stu").toString();
                    // Besides filling ati_student, each element of this array also rewrites the
                    // stored user profile. With several elements, the last one processed
                    // determines the saved profile.
                    array = new JSONArray(rows_stu);
                    db.execSQL("DELETE FROM ati_student");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        db.execSQL("INSERT INTO ati_student  (" +
                                "student__id" +
                                ",name" +
                                ",family" +
                                ",student_number" +
                                ",father" +
                                ") VALUES(" +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("student__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("name")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("family")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("student_number")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("father")) +
                                ")");
                        // update_user gets the session, activeUserId and the base server address
                        // from MCS and the arguments, not from the element. name_branch,
                        // name_class, mellicode and profile_image_id are read only here and are
                        // not stored in ati_student. If any of them is missing, the refill aborts
                        // after this row has already been inserted.
                        SHP_General shp_general = new SHP_General(context);
                        shp_general.update_user(MCS.getActiveUserSession(context),
                                jsonObject.getString("name"),
                                jsonObject.getString("family"),
                                activeUserId,
                                jsonObject.getString("father"),
                                jsonObject.getString("name_branch"),
                                jsonObject.getString("name_class"),
                                jsonObject.getString("mellicode"),
                                jsonObject.getString("profile_image_id"),
                                MCS.getBaseServerAddress(context, activeUserId)
                        );
                    }


                    //جدول نمرات
                    String rows_nomreh = map.get("rows_nomreh").toString();
                    array = new JSONArray(rows_nomreh);
                    db.execSQL("DELETE FROM ati_nomreh");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // The exam type comes from the JSON key examtype_id (single underscore)
                        // into the column examtype__id. sync is written as the unquoted number 0
                        // for every downloaded row instead of being read from the element.
                        db.execSQL("INSERT INTO ati_nomreh  (" +
                                "nomreh__id," +
                                "date_fa," +
                                "date_fa2," +
                                "student__id," +
                                "weeklyprogram__id," +
                                "examtype__id," +
                                "valuee," +
                                "comment," +
                                "timee," +
                                "timee2," +
                                "sequence," +
                                "user__id," +
                                "examtime__id," +
                                "goal_dars__id," +
                                "sync" +

                                ") VALUES(" +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("nomreh__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("date_fa")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("date_fa2")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("student__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("weeklyprogram__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("examtype_id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("valuee")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("comment")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("timee")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("timee2")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("sequence")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("user__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("examtime__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("goal_dars__id")) + "," +
                                "0" +
                                ")");
                    }


                    //جدول امتحانات
                    String rows_exam = map.get("rows_exam").toString();
                    array = new JSONArray(rows_exam);
                    db.execSQL("DELETE FROM ati_examtime");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // Here examtype__id is read with the double underscore, unlike the grade
                        // rows above. A snapshot must use each spelling in its own array.
                        db.execSQL("INSERT INTO ati_examtime  (" +
                                "examtime__id," +
                                "datee," +
                                "datee2," +
                                "timee," +
                                "timee2," +
                                "weeklyprogram__id," +
                                "examtype__id," +
                                "todate," +
                                "todate2," +
                                "nomreh_date," +
                                "nomreh_date2," +
                                "question" +
                                ") VALUES(" +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("examtime__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("datee")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("datee2")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("timee")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("timee2")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("weeklyprogram__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("examtype__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("todate")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("todate2")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("nomreh_date")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("nomreh_date2")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("question")) +
                                ")");
                    }


                    //جدول نوع امتحانات
                    String rows_examtype = map.get("rows_examtype").toString();
                    array = new JSONArray(rows_examtype);
                    db.execSQL("DELETE FROM ati_examtype");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        db.execSQL("INSERT INTO ati_examtype ( " +
                                "examtype__id," +
                                "name," +
                                "repetitive" +
                                ") VALUES(" +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("examtype__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("name")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("repetitive")) +
                                ")");
                    }


                    //جدول علتهای نمرات
                    String rows_nomrehcomment = map.get("rows_nomrehcomment").toString();
                    array = new JSONArray(rows_nomrehcomment);
                    db.execSQL("DELETE FROM ati_nomreh_comment");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // is_enzebat goes through sqlNumericLiteral, so a numeric flag such as "1"
                        // is written as 1 rather than '1'. valuee and the other columns in this
                        // table are still written as quoted text.
                        db.execSQL("INSERT INTO ati_nomreh_comment ( " +
                                "nomrehcomment__id," +
                                "comment," +
                                "is_enzebat," +
                                "valuee" +
                                ") VALUES(" +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("nomrehcomment__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("comment")) + "," +
                                " " + sqlNumericLiteral(jsonObject.getString("is_enzebat")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("valuee")) +
                                ")");
                    }


                    //جدول زنگ ها
                    String rows_zang = map.get("rows_zang").toString();
                    array = new JSONArray(rows_zang);
                    db.execSQL("DELETE FROM ati_zang");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        db.execSQL("INSERT INTO ati_zang  (" +
                                "zang__id," +
                                "name," +
                                "fromtime," +
                                "totime" +
                                ") VALUES(" +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("zang__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("name")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("fromtime")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("totime")) +
                                ")");
                    }


                    //جدول خلاصه رويدادها
                    String rows_events = map.get("rows_events").toString();
                    array = new JSONArray(rows_events);
                    db.execSQL("DELETE FROM ati_event");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        db.execSQL("INSERT INTO ati_event  (" +
                                "event__id," +
                                "start," +
                                "end," +
                                "title," +
                                "description," +
                                "event_type," +
                                "start_datefa," +
                                "start_time," +
                                "end_datefa," +
                                "end_time," +
                                "reminder_date," +
                                "reminder_date_en," +
                                "reminder_time," +
                                "color" +
                                ") VALUES(" +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("event__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("start")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("end")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("title")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("description")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("event_type")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("start_datefa")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("start_time")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("end_datefa")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("end_time")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("reminder_date")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("reminder_date_en")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("reminder_time")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("color")) +
                                ")");
                    }


                    //جدول فایل های رویداد
                    String rows_events_archive = map.get("rows_events_archive").toString();
                    array = new JSONArray(rows_events_archive);
                    db.execSQL("DELETE FROM ati_event_archive");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // The extension column is filled from the JSON key file_type. The
                        // remaining keys match their column names.
                        db.execSQL("INSERT INTO ati_event_archive  (" +
                                "event_archive__id," +
                                "event__id," +
                                "file__id," +
                                "extension," +
                                "description" +
                                ") VALUES(" +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("event_archive__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("event__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("file__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("file_type")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("description")) +
                                ")");
                    }


                    //جدول وضعيت غيبت
                    String rows_attendance_eznebat = map.get("rows_attendance_enzebat").toString();
                    array = new JSONArray(rows_attendance_eznebat);
                    db.execSQL("DELETE FROM ati_attendance_enzebat");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        db.execSQL("INSERT INTO ati_attendance_enzebat  (" +
                                "attendance_enzebat__id," +
                                "student__id," +
                                "date_fa," +
                                "timee," +
                                "zang__id," +
                                "comment," +
                                "comment_result," +
                                "valuee," +
                                "efective_value," +
                                "type," +
                                "name_zang," +
                                "user__id" +
                                ") VALUES(" +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("attendance_enzebat__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("student__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("date_fa")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("timee")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("zang__id")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("comment")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("comment_result")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("valuee")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("efective_value")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("type")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("name_zang")) + "," +
                                " " + DatabaseUtils.sqlEscapeString(jsonObject.getString("user__id")) +
                                ")");
                    }



                    // Saves the snapshot's last message id under max_message__id. This runs only
                    // after every table was written, so a failed refill keeps the previous stored
                    // value.
                    String last_message__id = map.get("last_message__id").toString();
                    MCS.mySharedPreferences(context).edit().putString("max_message__id", last_message__id).apply();


                    // Alarms are reset only after all tables are written. setAllAlarm swallows its
                    // own exceptions, so an alarm failure still ends in onSuccess.
                    setAllAlarm(context, activeUserId);

                    // عملیات موفقیت‌آمیز بود
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the main looper. The finally block closes the database
                            // regardless of when this callback actually runs.
                            callback.onSuccess(null);
                        }
                    });

                } catch (Exception e) {
                    // Any failure lands here: the cast, a missing key, a malformed array, a failed
                    // statement or the preference write. Tables already replaced are not rolled
                    // back.
                    e.printStackTrace();

                    Util.postOnMainThread(() -> {
                        // Checks the context field. When it is null, no callback method is
                        // invoked.
                        if (context == null) return;
                        callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(
                                context,
                                e,
                                "هنگام  result_ok_wp امتحانی",
                                MyClass_DB.class
                        ));

                    });
                } finally {
                    // db stays null when the MyClass_Database constructor throws, and close is
                    // skipped in that case.
                    if (db != null) {
                        db.close();
                    }
                }
            }
        });



    }

    /**
     * Same as initializeDatabase: the tables are recreated and then refilled from the server.
     */
    public void restore(Context context, String activeUserId, OnVolleyResponseCallback<Void> callback) {
        initializeDatabase(context, activeUserId, callback);
    }


    /**
     * Cancel_All_Alarm runs before setALLEventsAlarm for the given user. Any exception from either
     * call is printed and swallowed, so the caller gets no signal about whether alarms were set.
     */
    private void setAllAlarm(Context context,String activeUserId){
        try{
            Alarm_Manager alarm_manager = new Alarm_Manager(context, activeUserId);
            alarm_manager.Cancel_All_Alarm();
            alarm_manager.setALLEventsAlarm();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Queued on the shared worker, so a task already queued on this instance finishes first. If
     * the context field is null, the task returns without calling either callback method.
     * Otherwise it recreates the tables for activeUserId, closes the connection and records the
     * version in SHP_General before posting success.
     */
    public void reCreateDatabaseTables(OnVolleyResponseCallback<Void> callback,String activeUserId) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {

                if (context == null) return;

                try {
                    // The run_str_sql flag is cleared before the tables are created, and it stays
                    // false even if Create_Tabels throws.
                    SharedPreferences.edit().putBoolean("run_str_sql", false).apply();

                    MyClass_Database db = new MyClass_Database(context, activeUserId);
                    db.Create_Tabels();
                    // Closed before success is posted, so the refill that follows opens its own
                    // connection.
                    db.close();
                    SHP_General shp_general = new SHP_General(context);
                    // The version mark is written only after Create_Tabels returned without
                    // throwing.
                    shp_general.set_beforVersion();

                    // عملیات موفقیت‌آمیز بود
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main looper of the constructor's context. When called
                            // from initializeDatabase, this is where the server request starts, so
                            // that request is issued from the main thread.
                            callback.onSuccess(null);
                        }
                    });

                } catch (Exception e) {
                    Util.postOnMainThread(() -> {
                        callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(
                                context,
                                e,
                                "reCreateDatabaseTables",
                                MyClass_DB.class
                        ));

                    });
                }

            }
        });

    }


    /**
     * Two-stage chain: tables are recreated first, and only that success triggers
     * getAllDataFromServer. A recreation error goes straight to callback and no request is sent.
     * The context argument must be non-null because getApplicationContext is called on it, while
     * the database and network work use the constructor's context.
     */
    public void initializeDatabase(Context context,String activeUserId, OnVolleyResponseCallback<Void> callback) {
        WeakReference<Context> wContext = new WeakReference<>(context.getApplicationContext());

        reCreateDatabaseTables(new OnVolleyResponseCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                getAllDataFromServer(activeUserId,callback);
            }
            @Override
            public void onError(ErrorHelper errorHelper) {
                callback.onError(errorHelper);
            }
        },activeUserId);
    }

    private void getAllDataFromServer(String activeUserId, OnVolleyResponseCallback<Void> callback) {
        // Both handlers below check this reference before reporting an error. If the context has
        // been collected by then, the error is dropped and callback is never invoked.
        WeakReference<Context> wContext = new WeakReference<>(context);
        // The request carries status=wp_student, the session from MCS under active_user, and the
        // student id.
        Map<String,String> params = new HashMap<>();
        params.put("status", "wp_student");
        params.put("active_user", MCS.getActiveUserSession(wContext.get()));
        params.put("student_id", activeUserId);

        // The request is defined by an anonymous myVolley subclass built from the context, user id
        // and params. Its two overrides route the reply into result_ok_wp or into
        // callback.onError, and each calls super first so myVolley's own handling runs before this
        // code.
        myVolley myVolley = new myVolley(wContext.get(),activeUserId,params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                try {
                    Gson gson = new Gson();
                    // Gson parses the whole body into Connection.response_structure. A body that
                    // is not JSON throws, and one without a result field leaves result null, so
                    // result.equals throws. Both cases reach the catch, which reports the params
                    // and the raw response.
                    Connection.response_structure data_result = gson.fromJson(response, Connection.response_structure.class);
                    String result = data_result.result;
                    Object data = data_result.data;
                    // The cast happens before result is checked, so data must be a JSON object or
                    // null even on success. An array or a primitive throws ClassCastException into
                    // the catch.
                    @SuppressWarnings("unchecked")
                    LinkedTreeMap<String, Object> data_message = (LinkedTreeMap<String, Object>) data;

                    if (result.equals("ok")) {
                        // On "ok", the refill is queued on the worker thread. This wrapper
                        // forwards its outcome to callback, which may be null here.
                        result_ok_wp(data, activeUserId,new OnVolleyResponseCallback<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                if(callback != null){
                                    callback.onSuccess(null);
                                }
                            }

                            @Override
                            public void onError(ErrorHelper errorHelper) {
                                if(callback != null){
                                    callback.onError(errorHelper);
                                }
                            }
                        });
                    } else {
                        // For any other result, the reply must carry data.message, whose text is
                        // reported with CODE_SERVER_MESSAGE. For example,
                        // {"result":"error","data":{"message":"..."}} surfaces that message. If
                        // message is absent, toString throws and the catch reports it as a parse
                        // failure instead.
                        String message = data_message.get("message").toString();
                        if(callback != null){
                            callback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE,message));
                        }
                    }
                }
                catch (Exception e){
                    if(callback != null){
                        // The outer check skips reporting when callback is null. This check also
                        // skips it when the context is gone.
                        if (wContext.get() == null) return;
                        callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(
                                wContext.get(),
                                e,
                                "هنگام دریافت getAllDataFromServer",
                                params,
                                response,
                                MyClass_DB.class
                        ));
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures arrive here and are converted by
                // generateErrorHelperFromVolleyError. The resulting error includes the params but
                // no response body.
                super.onErrorResponse(error);

                if(callback != null){
                    if (wContext.get() == null) return;
                    callback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(
                            wContext.get(),
                            error,
                            "دریافت getAllDataFromServer",
                            params,
                            MyClass_DB.class
                    ));
                }
            }
        };

    }


}
