/*
 * Gathers static helpers for a student app: they read and write SharedPreferences, resolve school
 * server addresses over HTTP, post grouped notifications, format times and digits, check
 * connectivity and dump the local SQLite database as text. Preferences live in three scopes: the
 * "general" file, per-student files named "student_" + id, and the default preference file that
 * holds the Firebase token. The general file's active_user__id decides which student file
 * mySharedPreferences returns, so many getters here, and Crashlytics, Log_CrashToTelegram,
 * getExtraDetail and Get_All_rows through them, depend on that id being stored first. Methods
 * taking an explicit id, Key or Title skip that lookup and address a student file directly.
 */
package ir.zendalio.ati_school_student.Class;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.InterFace;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.Util;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import persiandatepicker.util.PersianCalendar;

/**
 * All members are static and the class has no fields, so every piece of state lives in
 * SharedPreferences files, the per-student SQLite database or the platform services it queries.
 */
public class MCS {
    /**
     * Receives the result of isInternet; the call arrives through Util.postOnMainThread, not on
     * the worker thread that did the lookup.
     */
    public interface NetworkAvailableListener {
        void isOnline(boolean isOnline);
    }

    /**
     * Reads from the active user's file chosen by mySharedPreferences, not from the general file.
     */
    public static String getMyString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = mySharedPreferences(context);
        return preferences.getString(key, defaultValue);
    }

    /**
     * The key has a double underscore before id; a writer must use exactly the same key or this
     * returns the empty default.
     */
    public static String getLastMessageNumber(Context context) {
        SharedPreferences preferences = mySharedPreferences(context);
        return preferences.getString("max_message__id", "");
    }

    /**
     * Title names the target file, so the value lands in "student_" + Title whichever user is
     * active; Method is the key. apply() updates the in-memory copy at once and writes to disk in
     * the background.
     */
    public static void writeStringInMySharedPreferences(Context context, String Title, String Method, String Value) {
        SharedPreferences MySharedPreferences = SharedPreferences(context, Title);
        MySharedPreferences.edit().putString(Method, Value).apply();
    }

    public static void writeIntInMySharedPreferences(Context context, String Title, String Method, int Value) {
        SharedPreferences MySharedPreferences = SharedPreferences(context, Title);
        MySharedPreferences.edit().putInt(Method, Value).apply();
    }

    /**
     * Reads from the file named by Title rather than the active user's file, returning the default
     * when the key is absent; a key stored with another type makes getString throw
     * ClassCastException.
     */
    public static String readStringFromMySharedPreference(Context context, String Title, String Name, String Default_Value) {
        SharedPreferences My_SharedPreferences = SharedPreferences(context, Title);
        return My_SharedPreferences.getString(Name, Default_Value);
    }

    public static int readIntFromMySharedPreference(Context context, String Title, String Name, int Default_Value) {
        SharedPreferences My_SharedPreferences = SharedPreferences(context, Title);
        return My_SharedPreferences.getInt(Name, Default_Value);
    }

    /**
     * Title selects which student file is read; getExtraDetail passes the active user's school
     * code here as that file id.
     */
    public static String getSchoolCode2(Context context, String Title) {
        return readStringFromMySharedPreference(context, Title, "school_code2", "");
    }

    public static String getActiveNationalCode(Context context) {
        SharedPreferences My_SharedPreferences = mySharedPreferences(context);
        return My_SharedPreferences.getString("national_code", "");
    }

    public static String getActiveClassName(Context context) {
        SharedPreferences My_SharedPreferences = mySharedPreferences(context);
        return My_SharedPreferences.getString("class_name", "");
    }

    /**
     * Reads the file named by Key; the one-argument getUserName further down reads the active
     * user's file instead.
     */
    public static String getUserName(Context context, String Key) {
        return readStringFromMySharedPreference(context, Key, "login_username", "");
    }

    public static String getProfileImageId(Context context, String Key) {
        return readStringFromMySharedPreference(context, Key, "profile_image_id", "");
    }

    /**
     * The flag and the data go in two separate applied edits, and clearCustomMessage mirrors them;
     * hasCustomMessage looks only at the flag, so read getCustomMessage after it reports true.
     */
    public static void putCustomMessage(Context context, String data) {
        GeneralSharedPreferences(context).edit().putBoolean("should_show_message", true).apply();
        GeneralSharedPreferences(context).edit().putString("custom_message_data", data).apply();
    }

    public static void clearCustomMessage(Context context) {
        GeneralSharedPreferences(context).edit().putBoolean("should_show_message", false).apply();
        GeneralSharedPreferences(context).edit().putString("custom_message_data", "").apply();
    }

    public static boolean hasCustomMessage(Context context) {
        return GeneralSharedPreferences(context).getBoolean("should_show_message", false);
    }

    public static String getCustomMessage(Context context) {
        return GeneralSharedPreferences(context).getString("custom_message_data", "");
    }

    // برای دسترسی به دیتابیس
    public static SQLiteDatabase getDatabase_injin(Context context, String School_With_Student_id) {
        return context.openOrCreateDatabase("ati_student_" + School_With_Student_id, Context.MODE_PRIVATE, null);
    }

    /**
     * Asks the package manager about this app's own package and returns the name it reports;
     * "0.0.0" comes back only if that lookup throws NameNotFoundException.
     */
    public static String getPackageName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0.0.0";
        }
    }

    /**
     * Writes to the file named by Key while shouldUpdate reads the active user's file, so the flag
     * is seen there only when Key equals the active user id from the general file.
     */
    public static void setShouldUpdate(Context context, String Key, boolean shouldUpdate) {
        SharedPreferences A_SharedPreferences = A_SharedPreferences(context, Key);
        A_SharedPreferences.edit().putBoolean("should_update", shouldUpdate).apply();
    }

    public static boolean shouldUpdate(Context context) {
        SharedPreferences My_SharedPreferences = mySharedPreferences(context);
        return My_SharedPreferences.getBoolean("should_update", false);
    }


    /**
     * Blocking variant: Sync_PostData's response is used directly, so the caller waits for the
     * network. A result other than "ok" becomes an Exception whose message is the result, a
     * newline and the server's message field. rs.data is cast to the LinkedTreeMap Gson produces
     * for a JSON object; a missing key makes get() return null and toString() throw.
     */
    public static InterFace.retServerName getServer_Name(Context context, String School_Code2)
            throws Exception {
        String Server_Address, School_Name;

        Map<String, String> params = new HashMap<>();
        params.put("school_code", School_Code2.trim());
        Connection c = new Connection(context, "https://school-directory.example/school_code.php");
        Connection.response_structure rs = c.Sync_PostData(params);
        if (!rs.result.equals("ok")) {
            throw new Exception(rs.result + "\n" + ((LinkedTreeMap) rs.data).get("message").toString());
        }

        Server_Address = ((LinkedTreeMap) rs.data).get("url").toString();
        School_Name = ((LinkedTreeMap) rs.data).get("name").toString();
        String School_Code = ((LinkedTreeMap) rs.data).get("main_code").toString();

        InterFace.retServerName ret = new InterFace.retServerName();
        ret.Server_Address = Server_Address;
        ret.School_Name = School_Name;
        ret.School_Code = School_Code;
        // Only the user-entered code gets digit conversion here; main_code is kept as the server
        // sent it.
        ret.School_Code2 = MCS.ConverPersian2English(School_Code2.trim());
        return ret;
    }

    /**
     * Asynchronous variant of getServer_Name built on GeneralVolley. On "ok" it delivers a
     * retServerName with both codes digit-converted; any other result delivers CODE_SERVER_MESSAGE
     * with the server's message. A malformed body (missing key, wrong type) is turned by
     * ErrorHandlerUtil into an ErrorHelper carrying the params and raw response, and transport
     * failures go through generateErrorHelperFromVolleyError.
     */
    public static void getServerName(Context context, String School_Code2, OnVolleyResponseCallback<InterFace.retServerName> callback) {
        // Both listeners check this reference and return without calling callback once the
        // referent has been cleared.
        WeakReference<Context> wContext = new WeakReference<>(context);
        Map<String, String> params = new HashMap<>();
        params.put("school_code", School_Code2.trim());
        GeneralVolley v = new GeneralVolley("https://school-directory.example/school_code.php");
        v.requestAsync(wContext.get()
                , params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (wContext.get() == null) return;
                        try {
                            Connection.response_structure rs = (new Gson()).fromJson(response, Connection.response_structure.class);
                            String result = rs.result;
                            LinkedTreeMap data = (LinkedTreeMap) rs.data;
                            if (result.equals("ok")) {
                                String server_address = data.get("url").toString();
                                String school_name = data.get("name").toString();
                                String school_code = data.get("main_code").toString();
                                InterFace.retServerName ret = new InterFace.retServerName();
                                ret.Server_Address = server_address;
                                ret.School_Name = school_name;
                                ret.School_Code = MCS.ConverPersian2English(school_code);
                                ret.School_Code2 = MCS.ConverPersian2English(School_Code2.trim());
                                callback.onSuccess(ret);
                            } else {
                                String message = data.get("message").toString();
                                ErrorHelper errorHelper = new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, message);
                                callback.onError(errorHelper);
                            }
                        } catch (Exception e) {
                            callback.onError(
                                    ErrorHandlerUtil
                                            .generateErrorHelperFromException
                                                    (context, e, "دریافت آدرس سرور از سرور رجیستر", params,
                                                            response, MCS.class));
                        }
                    }
                }
                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (wContext.get() == null) return;
                        ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromVolleyError(context
                                , error, "دریافت آدرس سرور از سرور رجیستر", params,
                                MCS.class);
                        callback.onError(errorHelper);
                    }
                }
        );
    }

    /**
     * When debug_mode is set in the general file the debugger query parameter is appended;
     * otherwise the URL is the stored base followed by /db_android.php.
     */
    public static String getAPIServerAddress(Context context, String School_With_Student_id) {
        return getBaseServerAddress(context, School_With_Student_id) + "/db_android.php" + (isDebugModeEnabled(context) ? "?XDEBUG_SESSION_START=14961" : "");
    }

    /**
     * The flag lives in the general file, so it applies to every user at once.
     */
    public static boolean isDebugModeEnabled(Context context) {
        return GeneralSharedPreferences(context).getBoolean("debug_mode", false);
    }


    public static String getServerLoginAddress(Context context, String School_With_Student_id) {
        return getBaseServerAddress(context, School_With_Student_id) + "/check_login_rest.php?XDEBUG_SESSION_START=14961";
    }

    /**
     * Base URL saved under setting_server_address in the given student's file; both address
     * builders above append their path to it.
     */
    public static String getBaseServerAddress(Context context, String School_With_Student_id) {
        SharedPreferences myshared = SharedPreferences(context, School_With_Student_id);
        return myshared.getString("setting_server_address", "");
    }

    public static String getMYActiveUser__Id(Context context) {
        SharedPreferences myshared = mySharedPreferences(context);
        return myshared.getString("active_user__id", "");
    }

    public static String getActiveUserSession(Context context) {
        SharedPreferences myshared = mySharedPreferences(context);
        return myshared.getString("active_user_session", "");
    }

    // اولی متغییر شخصیه فقط
    // دومی متغییر روی حرفه ای عمومی
    public static SharedPreferences mySharedPreferences(Context context) {
        // Two-step lookup: the general file stores active_user__id, and that id picks the file
        // "student_" + id. Changing the id in the general file switches the file every active-user
        // getter in this class reads.
        return SharedPreferences(context, GeneralSharedPreferences(context).getString("active_user__id", ""));
    }

    /**
     * Public pass-through to A_SharedPreferences; both open "student_" + id in private mode, which
     * is the 0 passed there.
     */
    public static SharedPreferences SharedPreferences(Context context, String School_With_Student_id) {
        return A_SharedPreferences(context, School_With_Student_id);
    }

    private static SharedPreferences A_SharedPreferences(Context context, String School_With_Student_id) {
        return context.getSharedPreferences("student_" + School_With_Student_id, 0);
    }

    /**
     * App-wide file shared by all users: it holds the active user id, debug_mode, show_error, the
     * custom message and the new-version data.
     */
    public static SharedPreferences GeneralSharedPreferences(Context context) {
        return context.getSharedPreferences("general", 0);
    }


    /**
     * This getter and the two school getters below default to "---" rather than empty, so
     * Crashlytics keys and crash-report fields show that marker when nothing is stored.
     */
    public static String getActiveUserNameFam(Context context) {
        SharedPreferences My_SharedPreferences = mySharedPreferences(context);
        return My_SharedPreferences.getString("active_user_namefam", "---");
    }

    public static String getSchoolCode(Context context) {
        SharedPreferences My_SharedPreferences = mySharedPreferences(context);
        return My_SharedPreferences.getString("school_code", "---");
    }

    public static String getSchoolName(Context context) {
        SharedPreferences My_SharedPreferences = mySharedPreferences(context);
        return My_SharedPreferences.getString("school_name", "---");
    }

    /**
     * Returns versionName from the package info; "0.0.0" only when the package lookup fails.
     */
    public static String getCurrent_Version(Context context) {
        try {
            String app_version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return app_version;
        } catch (PackageManager.NameNotFoundException e) {
            return "0.0.0";
        }

    }

    /**
     * Each value is read once, here, from the active user's file and attached to later crash
     * reports, so call this after the active user is set and again after it changes.
     */
    public static void Crashlytics(Context context) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        crashlytics.setCustomKey("School_Code", MCS.getSchoolCode(context));
        crashlytics.setCustomKey("School_Name", MCS.getSchoolName(context));
        crashlytics.setUserId(MCS.getMYActiveUser__Id(context));
        crashlytics.setCustomKey("user_name", MCS.getActiveUserNameFam(context));

    }

    /**
     * Posts a notification that opens activity with FLAG_ACTIVITY_CLEAR_TOP. On API levels above
     * 23 it posts two: the individual one under a random id and a group summary from nb_Builder
     * under summaryNotificationId; below that only the individual one is posted. Both use channel
     * "1234" and the same group key, so the summary collects the individual ones.
     */
    public static void sendNotification(Context context, Class activity, int summaryNotificationId
            , String Cont, String Desc) {
        int smallIconRid = R.mipmap.ic_launcher;
        // Ids fall in 0..99 and can repeat; posting with an id already shown replaces that
        // notification.
        int notificationId = new Random().nextInt(100);
        NotificationCompat.Builder nb_Builder = new NotificationCompat.Builder(context, "1234");
        // Decides whether the summary plays the default notification sound: it becomes true only
        // when the block below computes more than 120 seconds, and any exception there leaves it
        // false.
        Boolean has_alarm = false;
        {
            try {

                String currentTime = MCS.getCurrentDateTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d1 = sdf.parse("0000-00-00 00:00:00");
                Date d2 = sdf.parse(currentTime);

                long elapsedSeconds = (d2.getTime() - d1.getTime()) / 1000;
                if (elapsedSeconds > 120) {
                    has_alarm = true;
                }
            } catch (Exception e) {

            }
        }
        Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes calls for the same activity share one
        // PendingIntent, updated on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        Notification notification;

        // Builds the individual notification with default priority; the older branch uses high
        // priority and marks that single notification as the group summary itself.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) { // 24
            notification = new NotificationCompat.Builder(context, "1234")
                    .setSmallIcon(smallIconRid)
                    .setContentTitle(Cont)
                    .setContentText(Desc)
                    .setLights(Color.YELLOW, 2000, 3000)
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setGroup("com.android.example.WORK_EMAIL")

                    .build();


            // nb_Builder becomes the group summary: an inbox-style notification whose line repeats
            // the title, with a fixed summary text and auto-cancel off.
            nb_Builder.setSmallIcon(smallIconRid);
            nb_Builder.setContentTitle(Cont);
            nb_Builder.setContentText(Desc);
            nb_Builder.setLights(Color.YELLOW, 1000, 3000);
            nb_Builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            nb_Builder.setAutoCancel(false);
            nb_Builder.setContentIntent(pendingIntent);
            // Notification นำมาจัดกลุ่มให้เป็น group อันเดียวกัน ด้วยการ set ให้ key ของ group
            // เป็นชื่อเดียวกัน
            nb_Builder.setGroup("com.android.example.WORK_EMAIL");

            // The grouped notifications are shown in a notification style
            NotificationCompat.InboxStyle inboxStyle =
                    new NotificationCompat.InboxStyle()
                            .addLine(Cont)
                            // Summary line after the grouped notifications
                            .setSummaryText("پیام های شما");
            nb_Builder.setStyle(inboxStyle);

            nb_Builder.setGroupSummary(true);
        } else {
            notification = new NotificationCompat.Builder(context, "1234")
                    .setSmallIcon(smallIconRid)
                    .setContentTitle(Cont)
                    .setContentText(Desc)
                    .setLights(Color.YELLOW, 1000, 3000)
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setGroup("com.android.example.WORK_EMAIL")
                    .setGroupSummary(true)
                    .build();
        }

        // Sound and vibration are reset on the summary builder only; the individual notification
        // was already built and keeps its own settings. The default sound is set back below when
        // has_alarm is true.
        nb_Builder.setSound(null);
        nb_Builder.setVibrate(null);

        // Millisecond pattern alternating pause and vibration, applied to the channel on API 26
        // and above or to the summary builder on API 21 to 25.
        long[] vibrate = {500, 500, 500, 500, 500};
        if (has_alarm) {

            Uri notificationsound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            nb_Builder.setSound(notificationsound);

        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist from API 26, so the channel is created before notify; once a channel
        // exists, creating it again does not change its importance, lights or vibration, so later
        // edits to these lines will not reach devices that already have it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // NotificationChannel ใช้สำหรับ Android Oreo ขึ้นไป
            NotificationChannel mChannel = new NotificationChannel("1234", "NOTIFICATION_CHANNEL_NAME", importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(vibrate);

            nb_Builder.setChannelId("1234");
            nm.createNotificationChannel(mChannel);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            nb_Builder.setVibrate(vibrate); // used when less than  Oreo 8.0
        }
        // On API 24 and above the child is posted before the summary that groups it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) { // 24
            nm.notify(notificationId, notification); // for group notification
            nm.notify(summaryNotificationId, nb_Builder.build()); // for group notification
        } else {
            nm.notify(notificationId, notification); // for group notification
        }
    }

    /**
     * Local time in yyyy-MM-dd HH:mm:ss with zero-padded 24-hour fields, e.g. a time of 2:05:09 pm
     * ends in "14:05:09".
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    /**
     * An empty pattern falls back to HH:mm, giving e.g. "09:07"; any other pattern goes straight
     * to SimpleDateFormat, which throws IllegalArgumentException for an invalid one and
     * NullPointerException for null.
     */
    public static String getTime(String formate) {
        if ("".equals(formate)) {
            formate = "HH:mm";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formate);
        Calendar calendar = Calendar.getInstance();
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String getJalaliDate() {
        PersianCalendar date = new PersianCalendar();
        return date.getPersianShortDate();
    }

    /**
     * A 36-character UUID with its four dashes removed, leaving 32 hex characters.
     */
    public static String getGUID() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Maps Arabic-Indic digits (1632–1641) and Persian digits (1776–1785) to ASCII by subtracting
     * the offset that lands each range on 48, the code of '0'; other characters are copied
     * unchanged. Example: "۱۲a" gives 1777−1728=49 ('1'), 1778−1728=50 ('2'), 'a' kept, so "12a".
     * A null input throws NullPointerException on length().
     */
    public static String ConverPersian2English(String Input) {
        char[] ch = new char[Input.length()];
        for (int i = 0; i < Input.length(); i++) {
            ch[i] = Input.charAt(i);
            if (Input.charAt(i) >= 1632 && Input.charAt(i) <= 1641) { // عربی
                ch[i] = (char) (Input.charAt(i) - 1584);
            } else if (Input.charAt(i) >= 1776 && Input.charAt(i) <= 1785) { // فارسی
                ch[i] = (char) (Input.charAt(i) - 1728);
            }
        }
        return new String(ch);
    }

    /**
     * Only reports whether the active network says it is connected; reaching a host by name is
     * what isInternet checks.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * Scans the services ActivityManager reports as running and compares fully-qualified class
     * names; the first match returns true.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new RequestQueue on each call and posts a form-encoded report; transport errors
     * are only logged.
     */
    public static void Log_CrashToTelegram(Context context, String Error, String Code, String File_Name) {
        RequestQueue requestQueue = Volley.newRequestQueue(context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://crash-reports.example/android_log.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Connection.response_structure rs = (new Gson()).fromJson(response, Connection.response_structure.class);
                            String result = rs.result;
                            Object data = rs.data;
                            if (result.equals("ok")) {

                            } else {

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("hhhhh", "Error :" + error.toString());
                    }
                }) {
            // Volley calls getParams when it builds the request body, so user and school values
            // are read at send time, not when this method was called. The date field joins the
            // Persian short date, a space and the current HH:mm with digits converted to ASCII.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_namefam", MCS.getActiveUserNameFam(context));
                params.put("app_name", "ati_school_student");
                params.put("school_code", MCS.getSchoolCode(context));
                params.put("school_name", MCS.getSchoolName(context));
                params.put("date", (new PersianCalendar().getPersianShortDate()) + " "
                        + MCS.ConverPersian2English(new SimpleDateFormat("HH:mm")
                        .format(Calendar.getInstance().getTime())));
                params.put("error", Error);
                params.put("code", Code);
                params.put("file_name", File_Name);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };

        requestQueue.add(stringRequest);
    }

    /**
     * Collects identifying details into one JSON object of seven string fields. schoolId is the
     * active user's school_code, which then names the student file that getSchoolCode2 reads;
     * HashMap gives no fixed key order in the output.
     */
    public static String getExtraDetail(Context context) {
        String userId = MCS.getMYActiveUser__Id(context);
        String userName = MCS.getActiveUserNameFam(context);
        String schoolId = MCS.getSchoolCode(context);
        String schoolCode = MCS.getSchoolCode2(context, schoolId);
        String appVersion = MCS.getCurrent_Version(context);
        String androidVersion = Build.VERSION.RELEASE;

        HashMap<String, String> extraDetails = new HashMap<>();
        extraDetails.put("userId", userId);
        extraDetails.put("userName", userName);
        extraDetails.put("schoolId", schoolId);
        extraDetails.put("schoolCode", schoolCode);
        extraDetails.put("appVersion", appVersion);
        extraDetails.put("androidVersion", androidVersion);
        extraDetails.put("appName", "student");

        Gson gson = new Gson();
        return gson.toJson(extraDetails);
    }

    public static void isInternet(final NetworkAvailableListener listener) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            boolean hasInet = true;
            try {
                String strAddr = InetAddress.getByName("www.google.com").toString();
                if ("".equals(strAddr)) {
                    hasInet = false;
                }
            } catch (UnknownHostException e) {
                hasInet = false;

            }

            final boolean finalHasInet = hasInet;
            Util.postOnMainThread(() -> listener.isOnline(finalHasInet));
        });
        executor.shutdown();

    }

    /**
     * Joins manufacturer, model, release and the name of the VERSION_CODES field found by indexing
     * getFields() with SDK_INT; any exception, such as an index beyond the array, yields an empty
     * string.
     */
    public static String getDeviceName() {
        try {
            return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns Build.SERIAL, or an empty string if reading it throws.
     */
    public static String getDeviceSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Prepends padChar one character per loop until length is reached; an input already that long
     * or longer comes back unchanged. Example: LeftPad("7", 3, '0') goes "07" then "007".
     */
    public static String LeftPad(String input, int length, char padChar) {
        String str = input;
        while (str.length() < length) {
            str = padChar + str;
        }
        return str;
    }

    /**
     * Shows a long toast only when show_error is true in the general file; otherwise the call does
     * nothing.
     */
    public static void myToast(Context context, String Title) {
        SharedPreferences sharedPreferences = GeneralSharedPreferences(context);
        boolean showError = sharedPreferences.getBoolean("show_error", false);
        if (showError) {
            Toast.makeText(context, Title, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each call loads the font from assets anew and returns the same TextView so calls can be
     * chained; the two helpers below follow the same pattern with other weights.
     */
    public static TextView iranSansBold(Context context, TextView textView) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/iran_sans_bold.ttf");
        textView.setTypeface(tf);
        return textView;
    }

    public static TextView iranSansMedium(Context context, TextView textView) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/iran_sans_medium.ttf");
        textView.setTypeface(tf);
        return textView;
    }

    public static TextView iranSanslight(Context context, TextView textView) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/iran_sans_light.ttf");
        textView.setTypeface(tf);
        return textView;
    }

    /**
     * Serialises every table of the active user's database into JSON-shaped text: each table name
     * maps to an array of row objects with every value quoted as a string. The user id comes from
     * active_user__id in the active user's own file. Example: a table t with one row a=1, b=2
     * yields {"t" : [{"a" : "1","b" : "2"}]}.
     */
    public static String Get_All_rows(Context context) {
        SharedPreferences My_SharedPreferences = MCS.mySharedPreferences(context);
        String School_With_Student_id = My_SharedPreferences.getString("active_user__id", "");
        SQLiteDatabase db = getDatabase_injin(context, School_With_Student_id);

        // sqlite_master lists each table once; each name is then read in full with select * in
        // turn.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

        String JSon_Table = "";

        if (cursor.moveToFirst()) {
            JSon_Table = "{";
            while (!cursor.isAfterLast()) {
                JSon_Table = JSon_Table + "\"" + cursor.getString(0) + "\" : ";

                Cursor c1 = db.rawQuery("select * from " + cursor.getString(0), null);
                if (c1.getCount() != 0) {
                    JSon_Table = JSon_Table + "[";
                    if (c1.moveToFirst()) {
                        while (!c1.isAfterLast()) {
                            JSon_Table = JSon_Table + "{";
                            for (int i = 0; i < c1.getColumnCount(); i++) {
                                // String concatenation turns a SQL NULL, which getString returns
                                // as null, into the text null inside quotes.
                                JSon_Table += "\"" + c1.getColumnName(i) + "\" : \"" + c1.getString(c1.getColumnIndex(c1.getColumnName(i))) + "\",";
                            }
                            // Each row, each table array and the outer object are built with a
                            // trailing comma and then trimmed by one character.
                            JSon_Table = JSon_Table.substring(0, JSon_Table.length() - 1);
                            JSon_Table = JSon_Table + "},";
                            c1.moveToNext();
                        }
                        JSon_Table = JSon_Table.substring(0, JSon_Table.length() - 1);
                        JSon_Table = JSon_Table + "]";
                    }
                } else {
                    // An empty table still appears, as an empty array.
                    JSon_Table = JSon_Table + "[]";
                }

                JSon_Table = JSon_Table + ",";
                c1.close();
                cursor.moveToNext();
            }
            cursor.close();
            JSon_Table = JSon_Table.substring(0, JSon_Table.length() - 1);
            JSon_Table = JSon_Table + "}";
        } else {
            JSon_Table = "{";
        }

        return JSon_Table;
    }


    /**
     * Writes to the active user's file, using title as the key.
     */
    public static void setStringSharedPref(Context context, String title, String value) {
        SharedPreferences MySharedPreferences = mySharedPreferences(context);
        MySharedPreferences.edit().putString(title, value).apply();

    }

    /**
     * Kept in the default preference file, separate from the general and per-student files, so it
     * survives switching the active user.
     */
    public static String getFirebaseToken(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("firebase_token", "");
    }

    public static void setFirebaseToken(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("firebase_token", value).apply();
    }

    /**
     * Goes through the application context to reach the active user's file; setUserName below
     * writes the same key there.
     */
    public static String getUserName(Context context) {

        return mySharedPreferences(context.getApplicationContext()).getString("login_username", "");
    }

    public static void setUserName(Context context, String userName) {

        mySharedPreferences(context.getApplicationContext()).edit().putString("login_username", userName).apply();
    }

    /**
     * The password sits under login_password in the file named by Key; setPassword takes the value
     * before Key, unlike the write helpers near the top.
     */
    public static String getPassword(Context context, String Key) {
        return readStringFromMySharedPreference(context, Key, "login_password", "");

    }

    public static void setPassword(Context context, String password, String Key) {

        writeStringInMySharedPreferences(context, Key, "login_password", password);
    }

    /**
     * Below API 23 the answer is always "chrome"; from 23 on it is v_browser from the active
     * user's file, or "default" when absent.
     */
    public static String getVirtualBrowser(Context context) {
        boolean isBeforeMarshmallow = Build.VERSION.SDK_INT<Build.VERSION_CODES.M;
        if(isBeforeMarshmallow)
            return "chrome";
        return MCS.getMyString(context, "v_browser", "default");
    }

    /**
     * Stored as a string in the general file, defaulting to "0" when no version has been saved.
     */
    public static String getNewAppVersion(Context context) {
        SharedPreferences pref = GeneralSharedPreferences(context);
        return pref.getString("new_app_version", "0");
    }

    public static void setNewAppVersion(Context context, String version) {
        SharedPreferences pref = GeneralSharedPreferences(context);
        pref.edit().putString("new_app_version", version).apply();
    }

    public static void setNewAppFeature(Context context, Set<String> feature)
    {
        SharedPreferences pref = GeneralSharedPreferences(context);
        pref.edit().putStringSet("new_app_feature", feature).apply();
    }

    /**
     * The set read back from SharedPreferences should be treated as read-only; copy it before
     * changing it.
     */
    public static Set<String> getNewAppFeature (Context context)
    {
        SharedPreferences pref = GeneralSharedPreferences(context);
        return pref.getStringSet("new_app_feature", new HashSet<>());
    }
}
