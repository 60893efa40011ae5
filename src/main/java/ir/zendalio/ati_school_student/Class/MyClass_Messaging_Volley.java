/*
 * Pulls pending change messages from the server for every stored student account, one message per
 * HTTP round trip, and applies each message to that student's local database, preferences, alarms
 * and notifications. get_message reads each student's saved "max_message__id" and starts a chain
 * in get_message2. Each response is dispatched by its function_name to a handler in the inner
 * Function_Class. The stored id is then advanced and the next request is sent, until the server
 * answers with an empty function_name. An expired session triggers a re-login that restarts the
 * chain with the fresh session, and one optional completion callback is told about every response
 * and every network error.
 */
package ir.zendalio.ati_school_student.Class;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Alarm_Manager;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.InterFace;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities.PatternLoginActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.NewsActivity2;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.activities.VirualClassStarterActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.activities.DisciplineActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.models.DisciplineModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.activities.AttendanceActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.activities.SurveyActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.activities.ScoresActivity2;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * One instance can run several request chains at once, one per student. They share the context,
 * the SHP_General helper, the request fields and the completion callback, and the inner
 * Function_Class writes back into the same mycontext field.
 */
public class MyClass_Messaging_Volley {

    /**
     * Context used by every listener and handler. The listeners return early when it is null, and
     * each Function_Class constructor reassigns it.
     */
    private Context mycontext;
    /**
     * The queue, request and listener fields are overwritten by every get_message2 call. With
     * several students or chained pages they hold only the most recently built objects, while each
     * queued request keeps its own listener instances.
     */
    private RequestQueue mRequestQueue;
    private StringRequest mStringRequest;
    private Response.Listener<String> mResponseListener;
    private Response.ErrorListener mErrorListener;
    Send_Async_Survey Send_Async_Survey;
    /**
     * Used for the student list in get_message, for storing the refreshed account after a
     * re-login, and for removing a student when re-login fails with codes 4 or 5.
     */
    SHP_General shp_general;
    /**
     * Colour resources passed unchanged to every NotificationUtil.createGroupNotification call
     * made by Function_Class.
     */
    int[] intArray = new int[]{R.color.yellow, R.color.white, R.color.red};
    /**
     * Set through setOnCompleteListener. onSuccess(null) runs once per response that reaches the
     * try block, whatever its outcome, and onError(null) runs once per Volley error. A sync of
     * several students or pages therefore reports many times, not once.
     */
    private OnCompleteCallback<Void> mOnCompleteListener;

    /**
     * The WeakReference is dereferenced at once and the result is kept in the strong field, so the
     * instance holds the context for its whole life. SHP_General is built from the same context.
     */
    public MyClass_Messaging_Volley(Context c) {
        WeakReference<Context> weakReferenceContext = new WeakReference<Context>(c);
        mycontext = weakReferenceContext.get();
        shp_general = new SHP_General(mycontext);
    }

    /**
     * Starts one independent request chain per stored student, each beginning at the message id
     * saved after that student's last applied message. caller_class is only forwarded to the
     * server as a form field on every request of the chain. Nothing is sent when SHP_General
     * returns null or an empty list.
     */
    public void get_message(String caller_class) {

        MCS.Crashlytics(mycontext);

        InterFace.arr_info_students arr_info_students = shp_general.List_students();
        if (arr_info_students != null) {

            // Requests for all students are queued back to back without waiting. Their responses
            // can arrive in any order, and each is handled against the user id it was sent for.
            for (int b = 0; b < arr_info_students.arr_stu.size(); b++) {

                Student student = Student.getStudentFromSharedPreferencesById(mycontext, arr_info_students.arr_stu.get(b).Active_User__Id);

                // The first request takes its session from the Student record. Chained requests
                // later read it from the preferences key active_user_session instead.
                String active_user_session_b = student.getActiveSession();
                String active_user__id_b = arr_info_students.arr_stu.get(b).Active_User__Id;
                SharedPreferences SP = MCS.SharedPreferences(mycontext, active_user__id_b);
                // The default "0" makes a student with no stored id ask from zero. The value is
                // stored as a string and sent unchanged as number_next.
                String number_next = SP.getString("max_message__id", "0");

                get_message2(active_user_session_b, active_user__id_b, number_next, caller_class);
            }
        }

    }

    /**
     * Queues one form-encoded POST for a single student's next message and returns without
     * waiting. The response listener built here continues the chain by calling this method again
     * with the next id. params is captured by both getParams and the response listener, so an
     * error report can include exactly what was sent.
     */
    private void get_message2(String active_user_session_b, String active_user__id_b, String number_next, String caller_class) {

        Map<String, String> params = new HashMap<>();
        params.put("active_user", active_user_session_b);
        params.put("status", "get_message_student_new");
        params.put("number_next", number_next);
        // exp_date is sent as an empty string on every request.
        params.put("exp_date", "");
        params.put("caller_class", caller_class);


        // The app's one queue serves every request of every sync, including each chained page.
        mRequestQueue = GeneralVolley.getRequestQueue(mycontext);
        // The server address is looked up per student, so students stored with different servers
        // are queried separately.
        String server_address = MCS.getAPIServerAddress(mycontext, active_user__id_b);

        mResponseListener = getResponseListener(active_user__id_b, caller_class, params);
        mErrorListener = getErrorListener(active_user__id_b);

        // getParams returns the captured map, which Volley encodes as the POST body. The header
        // override adds an explicit form-urlencoded Content-Type.
        mStringRequest = new StringRequest(Request.Method.POST, server_address, mResponseListener, mErrorListener) {
            @Override
            protected Map<String, String> getParams() {

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Volley's DefaultRetryPolicy takes (timeout ms, retries, backoff multiplier). The first
        // attempt waits 60000 ms. The one retry waits 60000 + 60000 × 1.0 = 120000 ms, and only
        // after that does the error listener run. A retried POST sends the same form again.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

        // add returns immediately. The listeners run later, when the queue delivers the result or
        // the final failure.
        mRequestQueue.add(mStringRequest);

    }


    /**
     * Builds the listener for one page of one student. user__id is the id the request was sent
     * for, caller_class is carried into chained requests, and params is the map that was sent,
     * kept for error reports.
     */
    private Response.Listener<String> getResponseListener(final String user__id,
                                                          final String caller_class,
                                                          final Map<String, String> params) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // This return comes before the try block, so with no context the finally block
                // does not run and the completion callback is not told about this response.
                if (mycontext == null) {
                    return;
                }

                try {
                    // Gson turns the untyped data field into a LinkedTreeMap and turns any JSON
                    // number into a Double. A numeric max_message__id of 41 would therefore read
                    // back as "41.0" and fail in parseInt below, so the ids are expected as JSON
                    // strings.
                    Connection.response_structure result = new Gson().fromJson(response, Connection.response_structure.class);
                    String result2 = result.result;
                    LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) result.data;
                    // A missing result field makes result2 null and throws here. That exception is
                    // reported by the catch block, and no further request is sent for this
                    // student.
                    if (result2.equals("ok")) {
                        // Function_Class is built for the user id named in the response before the
                        // switch runs, even when function_name is empty. Its constructor reassigns
                        // mycontext and opens that student's database.
                        String user_id = data.get("user__id").toString();
                        Function_Class fc = new Function_Class(mycontext, user_id);
                        String function_data = data.get("function_data").toString();
                        String function_name = data.get("function_name").toString();
                        String MAX_message__id = data.get("max_message__id").toString();

                        // The database handlers queue their work on Util.EXECUTOR_SERVICE and
                        // return at once. The switch therefore finishes, and the next page is
                        // requested, while that work may still be pending. A name not listed here
                        // matches no case and does nothing, but it is still non-empty, so the
                        // stored id is advanced and the chain continues.
                        switch (function_name) {

                            // MyClass_DB.restore is asked to rebuild this student's data. Because
                            // the name is non-empty, the id is still advanced and the next page is
                            // requested below.
                            case "message__id_less_than_server":

                                MyClass_DB myClassDb = new MyClass_DB(mycontext);
                                myClassDb.restore(mycontext, user_id, null);
                                break;

                            case "update_student":
                                fc.Update_Student(function_data);
                                break;

                            case "delete_student":
                                fc.Delete_Student(function_data);
                                break;

                            case "update_nomrehcomment":
                                fc.Update_Nomreh_Comment(function_data);
                                break;

                            case "delete_nomrehcomment":
                                fc.Delete_NomrehComment(function_data);
                                break;

                            case "update_nomreh":
                                fc.Update_Nomreh(function_data, user_id);
                                break;

                            case "update_attendance_enzebat":
                                fc.Update_Atendance_Enzebat(function_data, user_id);
                                break;

                            case "delete_nomreh":
                                fc.Delete_Nomreh(function_data);
                                break;

                            case "update_examtime":
                                fc.Update_Examtime(function_data);
                                break;

                            case "delete_examtime":
                                fc.Delete_Examtime(function_data);
                                break;

                            case "update_examtype":
                                fc.Update_Examtype(function_data);
                                break;

                            case "delete_examtype":
                                fc.Delete_Examtype(function_data);
                                break;

                            case "update_zang":
                                fc.Update_Zang(function_data);
                                break;

                            case "delete_zang":
                                fc.Delete_Zang(function_data);
                                break;

                            case "update_dars":
                                fc.Update_goal_dars(function_data);
                                break;

                            case "delete_dars":
                                fc.Delete_goal_dars(function_data);
                                break;

                            case "update_event":
                                fc.Update_Event(function_data, user_id);
                                break;

                            case "delete_event":
                                fc.Delete_Event(function_data, user_id);
                                break;

                            case "update_survey":
                                fc.update_survey(function_data, user_id);
                                break;
                            case "new_taklif":
                                fc.new_taklif(function_data, user_id);
                                break;
                            // Unlike the database handlers, this one builds and posts its
                            // notification directly on the thread that delivered the response.
                            case "start_virtual_class":
                                fc.startVirtualClass(function_data, user_id);
                                break;
                            // An empty name marks the end of the chain. It matches this no-op
                            // case, and the check below skips both the id update and the follow-up
                            // request.
                            case "":
                                break;

                        }


                        if (!function_name.equals("")) {

                            // The next request asks for the message after the one just applied.
                            // For example, max_message__id "41" stores and sends "42". A
                            // non-integer text throws NumberFormatException into the catch, which
                            // stops the chain without advancing. At 2147483647 the int addition
                            // wraps to -2147483648.
                            int nextMessageId = Integer.parseInt(MAX_message__id) + 1;
                            // The id is stored before the next request is queued. If that request
                            // fails, a later get_message call resumes after the message just
                            // applied instead of applying it again.
                            MCS.writeStringInMySharedPreferences(mycontext, user_id, "max_message__id", String.valueOf(nextMessageId));

                            SharedPreferences sp = MCS.SharedPreferences(mycontext, user_id);
                            String active_user_session = sp.getString("active_user_session", "");
                            // Each step only enqueues a request and returns, so a backlog of N
                            // messages produces N + 1 requests, the last answering with an empty
                            // name, without deepening the call stack.
                            get_message2(active_user_session, user_id, String.valueOf(nextMessageId), caller_class);

                        }

                    } else {
                        // A non-ok result carries either an exception code with a session_id, or a
                        // message to show. If the data map is missing, the call throws and the
                        // catch reports it.
                        if (data.containsKey("exception")) {

                            String mySssionId = data.get("session_id").toString();
                            // The student is looked up from the session the server names. It may
                            // be null; it is used only in the re-login failure path.
                            Student student = Student.getStudentBySession(mycontext, mySssionId);

                            String exception_code = data.get("exception").toString();
                            // Only Expire_Exception is acted on. Any other exception code ends
                            // here, apart from the completion callback in finally.
                            if (exception_code.equals("Expire_Exception")) {
                                //درخواست ایجاد تو کن جدید

                                final String password = MCS.getPassword(mycontext, user__id);
                                final String school_code = MCS.getSchoolCode2(mycontext, user__id);
                                final String user_name = MCS.getUserName(mycontext, user__id);


                                // The stored school code, user name and password belong to
                                // user__id, the id this request was sent for, not the id in the
                                // response. The login runs asynchronously, and its callbacks run
                                // after this listener has returned.
                                Login.loginAsync(mycontext, school_code, user_name, password, new OnVolleyResponseCallback<InterFace.retLogin_Sync>() {
                                    @Override
                                    public void onSuccess(InterFace.retLogin_Sync result) {

                                        // Saves the refreshed account, including the new session
                                        // and server address, so later requests for this student
                                        // use them.
                                        shp_general.update_user(
                                                result.Active_User_Session,
                                                result.Active_User_Name,
                                                result.Active_User_Family,
                                                result.Active_User__Id,
                                                result.fatherName,
                                                result.branchName,
                                                result.className,
                                                result.nationalCode,
                                                result.profileImageId,
                                                result.Server_Address
                                        );

                                        // The resume point is reread from preferences. Nothing was
                                        // advanced on the expiry path, so the page that hit the
                                        // expiry is requested again with the new session.
                                        SharedPreferences sp = MCS.SharedPreferences(mycontext, result.Active_User__Id);
                                        String number_next = sp.getString("max_message__id", "0");

                                        get_message2(result.Active_User_Session, result.Active_User__Id, number_next, caller_class);
                                    }

                                    @Override
                                    public void onError(ErrorHelper error) {

                                        // Codes 4 and 5 and codes 6 and 10 both prompt a pattern
                                        // login when the affected student is the active user and
                                        // the app is in the foreground. Only codes 4 and 5
                                        // otherwise remove the student. Any other code just logs.
                                        int error_type = error.getCode();
                                        if (error_type == 4 ||
                                                error_type == 5) {
                                            // Without a student matching the response's session
                                            // there is nothing to prompt for or remove, so the
                                            // failure is dropped.
                                            if (student == null) {
                                                return;
                                            }

                                            boolean isAppInForeground = Util.isAppInForeground();

                                            // The prompt is shown only when the expired account is
                                            // the one currently active and the app is visible.
                                            // Otherwise the branch below removes the student
                                            // instead.
                                            if (isAppInForeground == true &&
                                                    student.getId().equals(MCS.getMYActiveUser__Id(mycontext))) {

                                                // FLAG_ACTIVITY_NEW_TASK is required to start an
                                                // activity from a non-activity context, and together
                                                // with CLEAR_TASK it replaces every activity in the
                                                // task with the login screen.
                                                Intent mainIntent = new Intent(mycontext, PatternLoginActivity.class);
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                // mode, school_id and student are the extras
                                                // PatternLoginActivity receives. They identify which
                                                // stored account must log in again.
                                                mainIntent.putExtra("mode", 2);
                                                mainIntent.putExtra("school_id", student.getSchoolId());
                                                mainIntent.putExtra("student", student.getId());

                                                mycontext.startActivity(mainIntent);
                                            } else {

                                                // Removing the student from the stored list means
                                                // later get_message calls no longer start a chain
                                                // for that account.
                                                shp_general.delete_student(student.getId());

                                            }

                                        } else if (error_type == 6 ||
                                                error_type == 10) {
                                            // For codes 6 and 10 the student stays stored when no
                                            // prompt is shown, so the next sync tries the expired
                                            // session and re-login again.
                                            if (student == null) {
                                                return;
                                            }

                                            boolean isAppInForeground = Util.isAppInForeground();

                                            if (isAppInForeground == true &&
                                                    student.getId().equals(MCS.getMYActiveUser__Id(mycontext))) {

                                                Intent mainIntent = new Intent(mycontext, PatternLoginActivity.class);
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                mainIntent.putExtra("mode", 2);
                                                mainIntent.putExtra("school_id", student.getSchoolId());
                                                mainIntent.putExtra("student", student.getId());

                                                mycontext.startActivity(mainIntent);
                                            }

                                        } else {
                                            if (student == null) {
                                                return;
                                            }

                                            // The formatted re_login_error string with the school
                                            // name goes only to logcat. No prompt or removal
                                            // happens.
                                            String arg = student.getSchoolName();
                                            Log.e("TTT", mycontext.getString(R.string.re_login_error, arg));
                                        }

                                    }
                                });
                            }
                        } else {
                            // With no exception key, the server's message text is shown as a
                            // toast. A missing message key throws and is reported by the catch.
                            MCS.myToast(mycontext, data.get("message").toString());
                        }
                    }

                } catch (Exception e) {
                    // Parsing, cast, missing-key and dispatch failures are packaged with the sent
                    // params and the raw response and sent to support. Failures inside executor
                    // tasks happen later on another thread and never reach this catch.
                    ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromException(
                            mycontext, e,
                            "خطا در هنگام دریافت اطلاعات از طریق my_messaging_volley اتفاق افتاده است",
                            params, response, MyClass_Messaging_Volley.class);

                    ErrorHandlerUtil.sendExceptionMessageToSupportTeam(
                            mycontext, errorHelper.getExceptionMessage(), null);

                } finally {
                    // Runs after every response that got past the context check. For example, a
                    // student with three pending messages produces four responses, the last one
                    // empty, so onSuccess fires four times for that student alone.
                    if (mOnCompleteListener != null) {
                        mOnCompleteListener.onSuccess(null);
                    }
                }

            }
        };
    }

    /**
     * Called once Volley has used up the retry policy. No further request is queued, so this
     * student's chain ends with its stored id unchanged, and the next get_message call retries the
     * same page.
     */
    private Response.ErrorListener getErrorListener(final String user__id) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mycontext == null) {
                    return;
                }

                // Only ServerError responses are logged to Firebase Analytics, tagged with the
                // student's stored name, school name and school code. Timeouts and connection
                // errors only reach the callback below.
                if (error instanceof ServerError) {
                    Bundle bnd = new Bundle();
                    bnd.putString("user_name",
                            MCS.readStringFromMySharedPreference(
                                    mycontext, user__id, "active_user_namefam", ""));
                    bnd.putString("school_name",
                            MCS.readStringFromMySharedPreference(
                                    mycontext, user__id, "school_name", ""));
                    bnd.putString("school_code",
                            MCS.getSchoolCode2(mycontext, user__id));

                    bnd.putString("error_type", "ServerError");
                    // getMessage may be null, and a Bundle string is given an empty text instead.
                    bnd.putString("error_message", error.getMessage() != null ? error.getMessage() : "");

                    FirebaseAnalytics.getInstance(mycontext).logEvent("my_messaging_volley", bnd);
                }

                // Fires for every network failure, whether or not it was logged above.
                if (mOnCompleteListener != null) {
                    mOnCompleteListener.onError(null);
                }
            }
        };
    }

    /**
     * Wraps the value's text in single quotes and doubles any quote inside it. For example, it's
     * becomes 'it''s' and 5 becomes '5'. A null value becomes the text 'null', because
     * String.valueOf turns null into "null".
     */
    private static String sqlQuote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Applies one decoded server message to the local store of one student. It is a non-static
     * inner class, so it uses the outer mycontext, intArray and sqlQuote, and constructing it also
     * reassigns the outer mycontext.
     */
    public class Function_Class {

        /**
         * Bound to the student id given to the constructor, so every statement in the handlers
         * runs against that student's database.
         */
        MyClass_Database Database;
        String mStudentId;

        public Function_Class(Context c, String studentId) {
            mycontext = c;
            mStudentId = studentId;
            Database = new MyClass_Database(mycontext, mStudentId);

        }

        /**
         * Replaces the student row, rebuilds the weekly schedule table from wp_stu, then mirrors
         * the name fields into the student's preferences.
         */
        private void Update_Student(String function_data) {

            Util.EXECUTOR_SERVICE.execute(() -> {

                InterFace.student_update Upadte_Student_JS = new Gson().fromJson(function_data, InterFace.student_update.class);

                // Each update handler deletes by id before inserting. A repeated message therefore
                // leaves one row per id instead of a duplicate.
                String DELETE_ATI_STUDENT = "DELETE FROM ati_student WHERE (ati_student.student__id = " + sqlQuote(Upadte_Student_JS.student__id) + ")";
                Database.execSQL(DELETE_ATI_STUDENT);

                // This statement has no WHERE clause, so every schedule row in this student's
                // database is removed. Afterwards the table holds only the schedule sent in this
                // message.
                String DELETE_ATI_DARSDAYS_STUDENT = "DELETE FROM ati_darsdays_student ";
                Database.execSQL(DELETE_ATI_DARSDAYS_STUDENT);


                String INSERT_ATI_STUDENT = "INSERT INTO ati_student  (student__id,name,family,student_number,father) VALUES( " + sqlQuote(Upadte_Student_JS.student__id) + "," + sqlQuote(Upadte_Student_JS.name) + "," + sqlQuote(Upadte_Student_JS.family) + "," + sqlQuote(Upadte_Student_JS.student_number) + "," + sqlQuote(Upadte_Student_JS.father) + ")";
                Database.execSQL(INSERT_ATI_STUDENT);

                // One schedule row is inserted per wp_stu entry, with its fourteen fields in the
                // listed column order.
                for (int i = 0; i < Upadte_Student_JS.wp_stu.size(); i++) {

                    String sql2_ati_darsdays_student = "INSERT INTO ati_darsdays_student  (darsdays__id,dayofweek__id,dayname,weeklyprogram__id,dars__id,zang__id,class_name,dars_name,teacher_name,term_name,start_date,start_date2,end_date2,end_date) VALUES( " +
                            sqlQuote(Upadte_Student_JS.wp_stu.get(i).darsdays__id) + "," +
                            sqlQuote(Upadte_Student_JS.wp_stu.get(i).dayofweek__id) + "," +
                            sqlQuote(Upadte_Student_JS.wp_stu.get(i).dayname) + "," +
                            sqlQuote(Upadte_Student_JS.wp_stu.get(i).weeklyprogram__id) + "," +
                            sqlQuote(Upadte_Student_JS.wp_stu.get(i).dars__id) + "," +
                            sqlQuote(Upadte_Student_JS.wp_stu.get(i).zang__id) + "," +
                            sqlQuote(Upadte_Student_JS.wp_stu.get(i).class_name) + "," +
                            sqlQuote(Upadte_Student_JS.wp_stu.get(i).dars_name) + "," +
                            sqlQuote(Upadte_Student_JS.wp_stu.get(i).teacher_name) + "," +
                            sqlQuote(Upadte_Student_JS.wp_stu.get(i).term_name) + "," +
                            sqlQuote(Upadte_Student_JS.wp_stu.get(i).start_date) + "," +
                            sqlQuote(Upadte_Student_JS.wp_stu.get(i).start_date2) + "," +
                            sqlQuote(Upadte_Student_JS.wp_stu.get(i).end_date2) + "," +
                            sqlQuote(Upadte_Student_JS.wp_stu.get(i).end_date) + ")";
                    Database.execSQL(sql2_ati_darsdays_student);
                }

                // The combined name is name, a space, then family; name A and family B give "A B".
                // The error listener reads this key for analytics.
                MCS.writeStringInMySharedPreferences(
                        mycontext, mStudentId, "active_user_namefam",
                        Upadte_Student_JS.name + " " + Upadte_Student_JS.family);

                MCS.writeStringInMySharedPreferences(
                        mycontext, mStudentId, "active_user_family",
                        Upadte_Student_JS.family);

                MCS.writeStringInMySharedPreferences(
                        mycontext, mStudentId, "active_user_name",
                        Upadte_Student_JS.name);

                MCS.writeStringInMySharedPreferences(
                        mycontext, mStudentId, "father_name",
                        Upadte_Student_JS.father);

            });
        }

        /**
         * Removes only the ati_student row whose id the message names.
         */
        private void Delete_Student(String function_data) {

            Util.EXECUTOR_SERVICE.execute(() -> {

                InterFace.student_delete Delete_Student_JS = new Gson().fromJson(function_data, InterFace.student_delete.class);

                String sql = "DELETE FROM ati_student WHERE (ati_student.student__id = " + sqlQuote(Delete_Student_JS.student__id) + ")";

                Database.execSQL(sql);

            });
        }

        /**
         * Replaces one grade comment by deleting its id and inserting the new values.
         */
        private void Update_Nomreh_Comment(String function_data) {

            Util.EXECUTOR_SERVICE.execute(() -> {

                InterFace.nomreh_comment_update Update_Nomreh_Comment_JS = new Gson().fromJson(function_data, InterFace.nomreh_comment_update.class);

                String sql1 = "DELETE FROM ati_nomreh_comment  WHERE ati_nomreh_comment.nomrehcomment__id = " + sqlQuote(Update_Nomreh_Comment_JS.nomrehcomment__id);
                Database.execSQL(sql1);

                String sql2 = "INSERT INTO ati_nomreh_comment  (nomrehcomment__id,valuee,is_enzebat,comment) VALUES( "
                        + sqlQuote(Update_Nomreh_Comment_JS.nomrehcomment__id) + "," +
                        sqlQuote(Update_Nomreh_Comment_JS.valuee) + "," +
                        sqlQuote(Update_Nomreh_Comment_JS.is_enzebat) + "," +
                        sqlQuote(Update_Nomreh_Comment_JS.comment) + ")";

                Database.execSQL(sql2);

            });
        }

        private void Delete_NomrehComment(String function_data) {

            Util.EXECUTOR_SERVICE.execute(() -> {

                InterFace.nomreh_comment_delete Delete_Nomreh_Comment_JS = new Gson().fromJson(function_data, InterFace.nomreh_comment_delete.class);

                String sql = "DELETE FROM ati_nomreh_comment WHERE (ati_nomreh_comment.nomrehcomment__id = " + sqlQuote(Delete_Nomreh_Comment_JS.nomrehcomment__id) + ")";

                Database.execSQL(sql);
            });
        }

        /**
         * Replaces one grade row, gathers display names for it, posts a notification on the main
         * thread and raises the in-app scores count.
         */
        private void Update_Nomreh(String function_data, String user_id) {
            Util.EXECUTOR_SERVICE.execute(() -> {

                // The student's full name starts every notification title built below.
                Student student = Student.getStudentFromSharedPreferencesById(mycontext, user_id);
                String active_user_namefam = student.getFullName();

                InterFace.nomreh_update Update_Nomreh_JS = new Gson().fromJson(function_data, InterFace.nomreh_update.class);

                String deleteSql = "DELETE FROM ati_nomreh  WHERE ati_nomreh.nomreh__id = " + sqlQuote(Update_Nomreh_JS.nomreh__id);
                Database.execSQL(deleteSql);

                String insertSql = "INSERT INTO ati_nomreh  (nomreh__id,date_fa,date_fa2,student__id,weeklyprogram__id,examtype__id,valuee,comment,status,timee,timee2,sequence,user__id,goal_dars__id,examtime__id) VALUES( "
                        + sqlQuote(Update_Nomreh_JS.nomreh__id) + "," +
                        sqlQuote(Update_Nomreh_JS.date_fa) + "," +
                        sqlQuote(Update_Nomreh_JS.date_fa2) + "," +
                        sqlQuote(Update_Nomreh_JS.student__id) + "," +
                        sqlQuote(Update_Nomreh_JS.weeklyprogram__id) + "," +
                        sqlQuote(Update_Nomreh_JS.examtype__id) + "," +
                        sqlQuote(Update_Nomreh_JS.valuee) + "," +
                        sqlQuote(Update_Nomreh_JS.comment) + "," +
                        sqlQuote(Update_Nomreh_JS.status) + "," +
                        sqlQuote(Update_Nomreh_JS.timee) + "," +
                        sqlQuote(Update_Nomreh_JS.timee2) + "," +
                        sqlQuote(Update_Nomreh_JS.sequence) + "," +
                        sqlQuote(Update_Nomreh_JS.user__id) + "," +
                        sqlQuote(Update_Nomreh_JS.goal_dars__id) + "," +
                        sqlQuote(Update_Nomreh_JS.examtime__id) + ")";
                Database.execSQL(insertSql);

                String examtype_name = "";
                // Each lookup leaves its name as an empty string when no row matches. For example,
                // an unknown examtype__id gives a title like "name__goal".
                String sql = "SELECT ati_examtype.name FROM [ati_examtype] WHERE ati_examtype.examtype__id =" + sqlQuote(Update_Nomreh_JS.examtype__id);
                Cursor c = Database.RUN_Query(sql);
                if (c.moveToFirst() == true) {
                    examtype_name = c.getString(c.getColumnIndex("name"));
                }
                c.close();


                String goal_dars_name = "";
                String sql2 = "SELECT ati_goal_dars.name FROM [ati_goal_dars] WHERE ati_goal_dars.goal_dars__id =" + sqlQuote(Update_Nomreh_JS.goal_dars__id);
                Cursor c2 = Database.RUN_Query(sql2);
                if (c2.moveToFirst() == true) {
                    goal_dars_name = c2.getString(c2.getColumnIndex("name"));
                }
                c2.close();

                String class_name = "";
                // Only the first matching schedule row supplies the class name when the student
                // has several.
                String sql3 = "SELECT ati_darsdays_student.class_name FROM [ati_darsdays_student] WHERE ati_darsdays_student.student__id =" + sqlQuote(mStudentId);
                Cursor c3 = Database.RUN_Query(sql3);
                if (c3.moveToFirst() == true) {
                    class_name = c3.getString(c3.getColumnIndex("class_name"));
                }
                c3.close();

                // Three negative codes are replaced by fixed text labels for display. Any other
                // value is shown as stored. The inserted row keeps the raw code.
                String val = Update_Nomreh_JS.valuee;
                switch (Update_Nomreh_JS.valuee) {
                    case "-5":
                        val = "غیبت موجه";
                        break;
                    case "-4":
                        val = "غیبت غیر موجه";
                        break;
                    case "-3":
                        val = "تاخیر";
                        break;
                }

                // Final copies let the main-thread lambdas below capture values that were
                // reassigned above.
                final String examtype_name_final = examtype_name;
                final String goal_dars_name_final = goal_dars_name;
                final String val_final = val;
                final String class_name_final = class_name;

                // Putting the literal first keeps the comparison from throwing when examtype__id
                // is null. Only "classi" takes the first notification style.
                if ("classi".equals(Update_Nomreh_JS.examtype__id)) {
                    Util.postOnMainThread(() -> {

                        // A random notification number from 0 to 99 is drawn for each message.
                        Random rand = new Random();
                        int randomNumber = rand.nextInt(100);
                        Intent notifyIntent1 = new Intent(mycontext, ScoresActivity2.class);
                        // Request code 0 with FLAG_UPDATE_CURRENT makes every score notification
                        // share one PendingIntent to ScoresActivity2.
                        PendingIntent ArchiveIntent = PendingIntent.getActivity(
                                mycontext, 0, notifyIntent1, PendingIntent.FLAG_UPDATE_CURRENT);

                        // The "classi" branch uses group 123, and its expanded text adds the class
                        // name. The date is placed twice in that text as written.
                        NotificationUtil.createGroupNotification(
                                mycontext,
                                active_user_namefam + "_" + examtype_name_final + "_" + goal_dars_name_final,
                                Update_Nomreh_JS.date_fa + "نمره : " + val_final,
                                ArchiveIntent,
                                ArchiveIntent,
                                "classi",
                                123,
                                active_user_namefam + "_" + examtype_name_final + "_" + goal_dars_name_final,
                                Update_Nomreh_JS.date_fa + " " + Update_Nomreh_JS.date_fa +
                                        "نمره : " + val_final + " کلاس : " + class_name_final,
                                randomNumber,
                                true,
                                R.mipmap.ic_launcher,
                                intArray,
                                user_id);
                    });
                } else {
                    Util.postOnMainThread(() -> {

                        Random rand = new Random();
                        int randomNumber = rand.nextInt(100);
                        Intent notifyIntent1 = new Intent(mycontext, ScoresActivity2.class);
                        PendingIntent ArchiveIntent = PendingIntent.getActivity(
                                mycontext, 0, notifyIntent1, PendingIntent.FLAG_UPDATE_CURRENT);

                        // Other exam types use the "emtehanat" group 122, and the expanded text
                        // has no class name.
                        NotificationUtil.createGroupNotification(
                                mycontext,
                                active_user_namefam + "_" + examtype_name_final + "_" + goal_dars_name_final,
                                Update_Nomreh_JS.date_fa + "نمره : " + val_final,
                                ArchiveIntent,
                                ArchiveIntent,
                                "emtehanat",
                                122,
                                active_user_namefam + "_" + examtype_name_final + "_" + goal_dars_name_final,
                                Update_Nomreh_JS.date_fa + " " + Update_Nomreh_JS.date_fa + "نمره : " + val_final,
                                randomNumber,
                                true,
                                R.mipmap.ic_launcher,
                                intArray,
                                user_id);
                    });
                }

                // The count is raised on the background thread right away, so it can change before
                // the posted notification appears.
                InAppNotificationUtil
                        .addNotificationCount(mycontext, user_id, "scores");

            });
        }

        /**
         * Replaces one attendance or discipline record. Depending on its type, it then notifies
         * and raises the matching in-app count. Failures are caught inside the task.
         */
        private void Update_Atendance_Enzebat(String function_data, String user_id) {
            Util.EXECUTOR_SERVICE.execute(() -> {
                        try {
                            Student student = Student.getStudentFromSharedPreferencesById(mycontext, user_id);
                            String active_user_namefam = student.getFullName();

                            InterFace.Upadte_Atendance_Enzebat Upadte_Atendance_Enzebat_JS = new Gson().fromJson(function_data, InterFace.Upadte_Atendance_Enzebat.class);

                            String sql1 = "DELETE FROM ati_attendance_enzebat  WHERE ati_attendance_enzebat.attendance_enzebat__id = " +
                                    sqlQuote(Upadte_Atendance_Enzebat_JS.attendance_enzebat__id);
                            Database.execSQL(sql1);

                            String sql2 = "INSERT INTO ati_attendance_enzebat  (attendance_enzebat__id,student__id,date_fa,timee,zang__id,comment,comment_result,valuee,efective_value,type,name_zang,user__id) VALUES( "
                                    + sqlQuote(Upadte_Atendance_Enzebat_JS.attendance_enzebat__id) + "," +
                                    sqlQuote(Upadte_Atendance_Enzebat_JS.student__id) + "," +
                                    sqlQuote(Upadte_Atendance_Enzebat_JS.date_fa) + "," +
                                    sqlQuote(Upadte_Atendance_Enzebat_JS.timee) + "," +
                                    sqlQuote(Upadte_Atendance_Enzebat_JS.zang__id) + "," +
                                    sqlQuote(Upadte_Atendance_Enzebat_JS.comment) + "," +
                                    sqlQuote(Upadte_Atendance_Enzebat_JS.comment_result) + "," +
                                    sqlQuote(Upadte_Atendance_Enzebat_JS.valuee) + "," +
                                    sqlQuote(Upadte_Atendance_Enzebat_JS.efective_value) + "," +
                                    sqlQuote(Upadte_Atendance_Enzebat_JS.type) + "," +
                                    sqlQuote(Upadte_Atendance_Enzebat_JS.name_zang) + "," +
                                    sqlQuote(Upadte_Atendance_Enzebat_JS.user__id) + ")";
                            Database.execSQL(sql2);

                            // Only the types "enzebat" and "attendance" notify. Any other type is
                            // just stored, and a null type throws into the catch.
                            if (Upadte_Atendance_Enzebat_JS.type.equals("enzebat")) {

                                Util.postOnMainThread(() -> {

                                    Random rand = new Random();
                                    int randomNumber = rand.nextInt(100);
                                    Intent notifyIntent1 = new Intent(mycontext, DisciplineActivity.class);
                                    Bundle mBundle = new Bundle();
                                    mBundle.putSerializable("type", DisciplineModel.Type.TYPE_DISCIPLINE);
                                    notifyIntent1.putExtras(mBundle);

                                    // Request code 117 keeps this PendingIntent apart from the
                                    // attendance one, which uses 101, so their extras do not
                                    // overwrite each other.
                                    PendingIntent EnzebatIntent = PendingIntent.getActivity(
                                            mycontext, 117, notifyIntent1, PendingIntent.FLAG_UPDATE_CURRENT);

                                    NotificationUtil.createGroupNotification(
                                            mycontext,
                                            active_user_namefam + "_موردانضباطی و تشویقی ",
                                            Upadte_Atendance_Enzebat_JS.date_fa + " " + Upadte_Atendance_Enzebat_JS.comment_result,
                                            EnzebatIntent,
                                            EnzebatIntent,
                                            "enzebat",
                                            DisciplineActivity.NOTIFICATION_GROUP_NUMBER_DISCIPLINE,
                                            active_user_namefam,
                                            Upadte_Atendance_Enzebat_JS.date_fa + " " + Upadte_Atendance_Enzebat_JS.comment_result,
                                            randomNumber,
                                            true,
                                            R.mipmap.ic_launcher,
                                            intArray,
                                            user_id);
                                });

                                InAppNotificationUtil
                                        .addNotificationCount(mycontext, user_id, "discipline");
                            } else if (Upadte_Atendance_Enzebat_JS.type.equals("attendance")) {

                                Util.postOnMainThread(() -> {

                                    Random rand = new Random();
                                    int randomNumber = rand.nextInt(100);
                                    Intent notifyIntent1 = new Intent(mycontext, AttendanceActivity.class);
                                    notifyIntent1.putExtra(AttendanceActivity.KEY_TYPE, DisciplineModel.Type.TYPE_ATTENDANCE);

                                    // Request code 101 with FLAG_UPDATE_CURRENT means successive
                                    // attendance notifications share one PendingIntent.
                                    PendingIntent AttendanceIntent = PendingIntent.getActivity(
                                            mycontext, 101, notifyIntent1, PendingIntent.FLAG_UPDATE_CURRENT);

                                    NotificationUtil.createGroupNotification(
                                            mycontext,
                                            active_user_namefam,
                                            Upadte_Atendance_Enzebat_JS.date_fa + " " + Upadte_Atendance_Enzebat_JS.comment_result,
                                            AttendanceIntent,
                                            AttendanceIntent,
                                            "attendance",
                                            AttendanceActivity.NOTIFICATION_GROUP_NUMBER_ATTENDANCE,
                                            active_user_namefam,
                                            Upadte_Atendance_Enzebat_JS.date_fa + " " + Upadte_Atendance_Enzebat_JS.comment_result,
                                            randomNumber,
                                            true,
                                            R.mipmap.ic_launcher,
                                            intArray,
                                            user_id);
                                });

                                InAppNotificationUtil
                                        .addNotificationCount(mycontext, user_id, "attendance");
                            }
                        } catch (Exception e) {
                            // The failure is only logged to Crashlytics. The request chain has
                            // already moved on and is not affected.
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            e.printStackTrace();
                        }

                    }
            );
        }

        /**
         * Removes one grade row. A parse failure is logged instead of thrown.
         */
        private void Delete_Nomreh(String function_data) {
            Util.EXECUTOR_SERVICE.execute(() -> {

                        try {
                            InterFace.nomreh_delete Delete_Nomreh_JS = new Gson().fromJson(function_data, InterFace.nomreh_delete.class);

                            String sql = "DELETE FROM ati_nomreh WHERE (ati_nomreh.nomreh__id = " + sqlQuote(Delete_Nomreh_JS.nomreh__id) + ")";
                            Database.execSQL(sql);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            e.printStackTrace();
                        }

                    }
            );
        }

        /**
         * Replaces one exam-time row by id with the eight fields from the message.
         */
        private void Update_Examtime(String function_data) {
            Util.EXECUTOR_SERVICE.execute(() -> {
                        try {
                            InterFace.update_examtime update_examtime = new Gson().fromJson(function_data, InterFace.update_examtime.class);

                            String deleteSql = "DELETE FROM ati_examtime WHERE (ati_examtime.examtime__id=" + sqlQuote(update_examtime.examtime__id) + ")";
                            Database.execSQL(deleteSql);

                            String insertSql = "INSERT INTO ati_examtime  (examtime__id,datee,timee,weeklyprogram__id,examtype__id,todate,nomreh_date,question) VALUES( "
                                    + sqlQuote(update_examtime.examtime__id) + "," +
                                    sqlQuote(update_examtime.datee) + "," +
                                    sqlQuote(update_examtime.timee) + "," +
                                    sqlQuote(update_examtime.weeklyprogram__id) + "," +
                                    sqlQuote(update_examtime.examtype__id) + "," +
                                    sqlQuote(update_examtime.todate) + "," +
                                    sqlQuote(update_examtime.nomreh_date) + "," +
                                    sqlQuote(update_examtime.question) + ")";
                            Database.execSQL(insertSql);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            e.printStackTrace();
                        }
                    }
            );
        }

        /**
         * Removes one exam-time row by id.
         */
        private void Delete_Examtime(String function_data) {

            Util.EXECUTOR_SERVICE.execute(() -> {
                        try {
                            InterFace.delete_examtime Delete_Examtime_JS = new Gson().fromJson(function_data, InterFace.delete_examtime.class);
                            String sql = "DELETE FROM ati_examtime WHERE (ati_examtime.examtime__id=" + sqlQuote(Delete_Examtime_JS.examtime__id) + ")";
                            Database.execSQL(sql);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            e.printStackTrace();
                        }
                    }
            );
        }

        /**
         * Replaces one exam-type row. Update_Nomreh later reads its name column to build
         * notification titles.
         */
        private void Update_Examtype(String function_data) {

            Util.EXECUTOR_SERVICE.execute(() -> {

                        try {
                            InterFace.update_examtype update_examtype = new Gson().fromJson(function_data, InterFace.update_examtype.class);

                            String deleteSql = "DELETE FROM ati_examtype WHERE (ati_examtype.examtype__id=" + sqlQuote(update_examtype.examtype__id) + ")";
                            Database.execSQL(deleteSql);

                            String insertSql = "INSERT INTO ati_examtype  (examtype__id,repetitive,name) VALUES( "
                                    + sqlQuote(update_examtype.examtype__id) + "," +
                                    sqlQuote(update_examtype.repetitive) + "," +
                                    sqlQuote(update_examtype.name) + ")";
                            Database.execSQL(insertSql);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            e.printStackTrace();
                        }
                    }
            );
        }

        /**
         * Removes one exam-type row by id.
         */
        private void Delete_Examtype(String function_data) {
            Util.EXECUTOR_SERVICE.execute(() -> {
                        try {
                            InterFace.delete_examtype delete_examtype = new Gson().fromJson(function_data, InterFace.delete_examtype.class);
                            String sql = "DELETE FROM ati_examtype WHERE (ati_examtype.examtype__id=" + sqlQuote(delete_examtype.examtype__id) + ")";
                            Database.execSQL(sql);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            e.printStackTrace();
                        }
                    }
            );
        }

        /**
         * Replaces one goal row. Update_Nomreh later reads its name column.
         */
        private void Update_goal_dars(String function_data) {
            Util.EXECUTOR_SERVICE.execute(() -> {

                        try {
                            InterFace.update_goal_dars update_goal_dars = new Gson().fromJson(function_data, InterFace.update_goal_dars.class);

                            String deleteSql = "DELETE FROM ati_goal_dars WHERE (ati_goal_dars.goal_dars__id=" + sqlQuote(update_goal_dars.goal_dars__id) + ")";
                            Database.execSQL(deleteSql);

                            String insertSql = "INSERT INTO ati_goal_dars  (goal_dars__id,name,dars__id) VALUES( "
                                    + sqlQuote(update_goal_dars.goal_dars__id) + "," +
                                    sqlQuote(update_goal_dars.name) + "," +
                                    sqlQuote(update_goal_dars.dars__id) + ")";
                            Database.execSQL(insertSql);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            e.printStackTrace();
                        }

                    }
            );
        }

        /**
         * Removes one goal row by id.
         */
        private void Delete_goal_dars(String function_data) {
            Util.EXECUTOR_SERVICE.execute(() -> {

                        try {
                            InterFace.delete_goal_dars delete_goal_dars = new Gson().fromJson(function_data, InterFace.delete_goal_dars.class);
                            String sql = "DELETE FROM ati_goal_dars WHERE (ati_goal_dars.goal_dars__id=" + sqlQuote(delete_goal_dars.goal_dars__id) + ")";
                            Database.execSQL(sql);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            e.printStackTrace();
                        }
                    }
            );
        }

        /**
         * Replaces one zang row with its name and time range.
         */
        private void Update_Zang(String function_data) {
            Util.EXECUTOR_SERVICE.execute(() -> {
                        try {
                            InterFace.update_zang update_zang = new Gson().fromJson(function_data, InterFace.update_zang.class);

                            String zang__id = update_zang.zang__id;

                            String deleteSql = "DELETE FROM ati_zang WHERE (ati_zang.zang__id=" + sqlQuote(zang__id) + ")";
                            Database.execSQL(deleteSql);

                            String insertSql = "INSERT INTO ati_zang  (zang__id,name,fromtime,totime) VALUES( "
                                    + sqlQuote(zang__id) + "," +
                                    sqlQuote(update_zang.name) + "," +
                                    sqlQuote(update_zang.fromtime) + "," +
                                    sqlQuote(update_zang.totime) + ")";
                            Database.execSQL(insertSql);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            e.printStackTrace();
                        }

                    }
            );
        }

        /**
         * Removes one zang row by id.
         */
        private void Delete_Zang(String function_data) {
            Util.EXECUTOR_SERVICE.execute(() -> {

                        try {
                            InterFace.delete_zang delete_zang = new Gson().fromJson(function_data, InterFace.delete_zang.class);
                            String sql = "DELETE FROM ati_zang WHERE (ati_zang.zang__id=" + sqlQuote(delete_zang.zang__id) + ")";
                            Database.execSQL(sql);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            e.printStackTrace();
                        }
                    }
            );
        }

        /**
         * Replaces an event and its attachment rows, then either schedules a reminder alarm or
         * posts a news notification, depending on event_type.
         */
        private void Update_Event(String function_data, String user_id) {
            Util.EXECUTOR_SERVICE.execute(() -> {

                        try {
                            InterFace.update_event update_event = new Gson().fromJson(function_data, InterFace.update_event.class);

                            // Any alarm already set for this event is cancelled first, so
                            // rescheduling an updated event does not leave the old alarm behind.
                            Alarm_Manager Alarm_Manager = new Alarm_Manager(mycontext, mStudentId);
                            Alarm_Manager.CancelAlarm_Event__Id(update_event.event__id);

                            // Attachment rows are deleted along with the event, so the attachments
                            // afterwards are exactly those listed in this message.
                            String deleteSql = "DELETE FROM ati_event WHERE (ati_event.event__id=" + sqlQuote(update_event.event__id) + ")";
                            Database.execSQL(deleteSql);
                            String deleteArchiveSql = "DELETE FROM ati_event_archive WHERE (event__id=" + sqlQuote(update_event.event__id) + ")";
                            Database.execSQL(deleteArchiveSql);

                            // The seen column is written as the literal 1 rather than a message
                            // field. start, end and both reminder dates pass through
                            // MCS.ConverPersian2English, while reminder_time does not.
                            String insertSql = "INSERT INTO ati_event  (event__id,start,end,title,description,start_datefa,start_time,end_datefa,end_time,reminder_date,reminder_date_en,reminder_time,event_type,count_receiver,seen,seen_date,seen_time,receive_date,receive_time ) VALUES( "
                                    + sqlQuote(update_event.event__id) + "," +
                                    sqlQuote(MCS.ConverPersian2English(update_event.start)) + "," +
                                    sqlQuote(MCS.ConverPersian2English(update_event.end)) + "," +
                                    sqlQuote(update_event.title) + "," +
                                    sqlQuote(update_event.description) + "," +
                                    sqlQuote(update_event.start_datefa) + "," +
                                    sqlQuote(update_event.start_time) + "," +
                                    sqlQuote(update_event.end_datefa) + "," +
                                    sqlQuote(update_event.end_time) + "," +
                                    sqlQuote(MCS.ConverPersian2English(update_event.reminder_date)) + "," +
                                    sqlQuote(MCS.ConverPersian2English(update_event.reminder_date_en)) + "," +
                                    sqlQuote(update_event.reminder_time) + "," +
                                    sqlQuote(update_event.event_type) + "," +
                                    sqlQuote(update_event.count_receiver) + ",1," +
                                    sqlQuote(update_event.seen_date) + "," +
                                    sqlQuote(update_event.seen_time) + "," +
                                    sqlQuote(update_event.receive_date) + "," +
                                    sqlQuote(update_event.receive_time) + ")";
                            Database.execSQL(insertSql);

                            // Each attachment's file_type is stored in the extension column.
                            for (int a = 0; a < update_event.event_archive.size(); a++) {

                                String insertArchiveSql = "INSERT INTO ati_event_archive  (event_archive__id,event__id,file__id,extension,description) VALUES( " +
                                        sqlQuote(update_event.event_archive.get(a).event_archive__id) + "," +
                                        sqlQuote(update_event.event_archive.get(a).event__id) + "," +
                                        sqlQuote(update_event.event_archive.get(a).file__id) + "," +
                                        sqlQuote(update_event.event_archive.get(a).file_type) + "," +
                                        sqlQuote(update_event.event_archive.get(a).description) + ")";
                                Database.execSQL(insertArchiveSql);
                            }

                            // event_type "1" schedules an alarm and counts under "events". Every
                            // other value posts a news notification and counts under "news".
                            if (update_event.event_type.equals("1")) {

                                String reminder_date_str = update_event.reminder_date_en;

                                // The raw reminder_date_en is parsed here, not the converted value
                                // stored above. A text missing the time part throws ParseException
                                // into the catch after the rows are already written, leaving the
                                // event stored without an alarm.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date date = formatter.parse(reminder_date_str);

                                // Only the first pending id returned for the event is used when
                                // setting the alarm.
                                Util.postOnMainThread(() -> {
                                    int[] get_pending__ids =
                                            Alarm_Manager.getPending__Ids(
                                                    update_event.event__id);
                                    Alarm_Manager.setAlarm(
                                            date.getTime(),
                                            update_event.event__id,
                                            get_pending__ids[0]);
                                });

                                InAppNotificationUtil
                                        .addNotificationCount(mycontext, user_id, "events");

                            } else {

                                // News notifications go to group 1000, with the title prefixed by
                                // a fixed label.
                                Util.postOnMainThread(() -> {

                                    String title2 = "خبر : " + update_event.title;
                                    String content2 = update_event.description;
                                    Random rand = new Random();
                                    int randomNumber = rand.nextInt(100);

                                    Intent notifyIntent1 = new Intent(mycontext, NewsActivity2.class);
                                    PendingIntent NewsIntent = PendingIntent.getActivity(
                                            mycontext, 0, notifyIntent1, PendingIntent.FLAG_UPDATE_CURRENT);

                                    NotificationUtil.createGroupNotification(
                                            mycontext,
                                            title2,
                                            content2,
                                            NewsIntent,
                                            NewsIntent,
                                            "news",
                                            1000,
                                            title2,
                                            content2,
                                            randomNumber,
                                            true,
                                            R.mipmap.ic_launcher,
                                            intArray,
                                            user_id);

                                });

                                InAppNotificationUtil
                                        .addNotificationCount(mycontext, user_id, "news");

                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            e.printStackTrace();
                        }

                    }
            );
        }

        /**
         * Cancels the event's alarm, then deletes its ati_event row.
         */
        private void Delete_Event(String function_data, String user_id) {
            Util.EXECUTOR_SERVICE.execute(() -> {

                        try {
                            InterFace.delete_event delete_event = new Gson().fromJson(function_data, InterFace.delete_event.class);


                            // The dispatcher passes the same user id it built this Function_Class
                            // with, so this matches the mStudentId used in Update_Event.
                            Alarm_Manager Alarm_Manager = new Alarm_Manager(mycontext, user_id);
                            Alarm_Manager.CancelAlarm_Event__Id(delete_event.event__id);

                            String sql = "DELETE FROM ati_event WHERE (ati_event.event__id=" + sqlQuote(delete_event.event__id) + ")";
                            Database.execSQL(sql);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            e.printStackTrace();
                        }

                    }

            );
        }

        /**
         * Replaces one survey, stores its options as JSON text, posts a survey notification and
         * raises the "survey" count.
         */
        private void update_survey(String function_data, String user_id) {

            Util.EXECUTOR_SERVICE.execute(() -> {
                        try {

                            InterFace.update_survey jsObj = new Gson().fromJson(function_data, InterFace.update_survey.class);
                            String sql = "DELETE FROM ati_survey WHERE (ati_survey.survey__id=" + sqlQuote(jsObj.survey__id) + ")";
                            Database.execSQL(sql);

                            // The parsed option list is serialised back to JSON for the options
                            // column.
                            String options = new Gson().toJson(jsObj.survey_option);

                            // A newly received survey starts with an empty response_option__id and
                            // with is_show and sync set to '0'. These three values are quoted by
                            // hand rather than through sqlQuote.
                            String sql2 = "INSERT INTO ati_survey  (survey__id,question,comment,options,response_option__id,is_show,sync) VALUES( " +
                                    sqlQuote(jsObj.survey__id) + "," +
                                    sqlQuote(jsObj.question) + "," +
                                    sqlQuote(jsObj.comment) + "," +
                                    sqlQuote(options) + ",'" +
                                    "" + "','" +
                                    0 + "','" +
                                    0 + "')";
                            Database.execSQL(sql2);

                            Util.postOnMainThread(() -> {

                                String title2 = "نظرسنجی";
                                String content2 = jsObj.question;
                                Random rand = new Random();
                                int randomNumber = rand.nextInt(100);

                                Intent notifyIntent1 = new Intent(mycontext, SurveyActivity.class);
                                PendingIntent ArchiveIntent = PendingIntent.getActivity(
                                        mycontext, 0, notifyIntent1, PendingIntent.FLAG_UPDATE_CURRENT);

                                NotificationUtil.createGroupNotification(
                                        mycontext,
                                        title2,
                                        content2,
                                        ArchiveIntent,
                                        ArchiveIntent,
                                        "survey",
                                        10000,
                                        title2,
                                        content2,
                                        randomNumber,
                                        true,
                                        R.mipmap.ic_launcher,
                                        intArray,
                                        user_id);
                            });

                            InAppNotificationUtil
                                    .addNotificationCount(mycontext, user_id, "survey");

                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            e.printStackTrace();
                        }
                    }
            );

        }

        /**
         * Shows a notification that opens VirualClassStarterActivity with the lesson's wp_id and
         * name. No database work is done.
         */
        private void startVirtualClass(String function_data, String userId) {
            InterFace.StartVirtualClassNotification startVirtualClassNotification =
                    new Gson().fromJson(function_data, InterFace.StartVirtualClassNotification.class);

            // The random number from 0 to 99 is the notification number. The request code below is
            // drawn separately.
            Random rand = new Random();
            int randomNumber = rand.nextInt(100);
            Intent startVirtualClass = new Intent(mycontext, VirualClassStarterActivity.class);
            startVirtualClass.putExtra("wp_id", startVirtualClassNotification.wp_id);
            startVirtualClass.putExtra("lesson_name", startVirtualClassNotification.lessonName);
            // An unbounded random request code gives each virtual-class PendingIntent its own
            // identity. With FLAG_UPDATE_CURRENT, a shared code would let a later wp_id overwrite
            // the extras of an earlier notification.
            PendingIntent virtualClassIntent = PendingIntent.getActivity(mycontext,
                    rand.nextInt(), startVirtualClass,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            // These go to group 2006, with the virtual_class string as the group summary text.
            NotificationUtil.createGroupNotification(
                    mycontext,
                    startVirtualClassNotification.title,
                    startVirtualClassNotification.content,
                    virtualClassIntent,
                    virtualClassIntent,
                    "virtual_class",
                    2006,
                    mycontext.getString(R.string.virtual_class),
                    "",
                    randomNumber,
                    true,
                    R.mipmap.ic_launcher,
                    intArray,
                    userId);
        }

        private void new_taklif(String function_data, String user_id) {
        }

    }

    //region setters
    public void setOnCompleteListener(OnCompleteCallback<Void> onCompleteCallback) {
        // Only responses and errors delivered after this call reach the callback, so it must be
        // set before get_message for a sync to be fully reported.
        mOnCompleteListener = onCompleteCallback;
    }
    //endregion
}
