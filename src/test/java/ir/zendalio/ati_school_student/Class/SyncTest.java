/*
 * Holds the helpers the Class tests share, plus tests of the get_message sync. signIn logs a
 * student in through the app, push hands a data message to the messaging service, shown and
 * alarmAt find what the app posted to NotificationManager and AlarmManager, pref and ids read a
 * student's preferences and database, and toBackground makes the process rank as cached. Each test
 * signs in, changes stored state where needed and pushes, then polls with AppHost.waitFor until
 * the message cursor, notifications, alarm and badges match before asserting on stored rows and
 * intents.
 */
package ir.zendalio.ati_school_student.Class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.PushNotification.services.FirebasePushReceiver;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities.PatternLoginActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.models.DisciplineModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.activities.AttendanceActivity;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * This push carries only a type and no data, so whatever the tests then wait for has to be
     * fetched by the app itself.
     */
    public static final String GET_MESSAGE = "{\"type_message\":\"get_message\"}";

    /** The first login through the app, up to the pattern screen it opens; returns the app. */
    public static Context signIn(String user, String password) throws Exception {
        // Sign-in counts as finished when the login screen starts its next activity, polled for up
        // to 30 seconds.
        Activity login = AppHost.login("1234", user, password);
        AppHost.waitFor(() -> shadowOf(login).getNextStartedActivity() != null, 30);
        return login.getApplicationContext();
    }

    /** A data message, as Firebase hands it to the app's messaging service. */
    public static void push(String dataa) {
        // A fresh service instance is created for each push, and the JSON goes under the data key
        // dataa.
        Robolectric.setupService(FirebasePushReceiver.class).onMessageReceived(
                new RemoteMessage.Builder("school@fcm.googleapis.com").addData("dataa", dataa).build());
    }

    public static Notification shown(Context app, String tag) {
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            // Group summaries are skipped, so only a real notification is returned; the first
            // match wins, and null means none with that tag is active.
            if (tag.equals(n.getTag()) && !n.getNotification().isGroupSummary()) return n.getNotification();
        }
        return null;
    }

    /** The alarm set for the reminder of event 506, which the stand-in's sync brings; null when none is. */
    public static ShadowAlarmManager.ScheduledAlarm eventAlarm(Context app) {
        // The alarm is matched only by its exact local trigger time, at six in the evening.
        return alarmAt(app, LocalDateTime.of(2042, 3, 17, 18, 0));
    }

    /** The alarm set for this local time; null when none is. */
    public static ShadowAlarmManager.ScheduledAlarm alarmAt(Context app, LocalDateTime time) {
        // Local time becomes epoch milliseconds through the current default zone, so changing the
        // default zone changes which alarm matches; the match must be exact to the millisecond.
        long at = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> a.getTriggerAtMs() == at).findFirst().orElse(null);
    }

    /** The app's process as Android ranks it when none of its screens shows. */
    public static void toBackground(Context app) {
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        // The shadow ActivityManager will then report a single process, this one, ranked cached,
        // to any code that asks for the running app processes.
        background.pid = android.os.Process.myPid();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(background));
    }

    public static String pref(Context app, String student, String key) {
        // A missing key reads as the empty string, never null.
        return MCS.SharedPreferences(app, student).getString(key, "");
    }

    public static Set<String> ids(Context app, String student, String sql) {
        Set<String> ids = new HashSet<>();
        // openOrCreateDatabase creates an empty database when ati_student_ plus the id does not
        // exist yet; only column 0 of each row is kept, and repeated values collapse in the set.
        try (Cursor c = app.openOrCreateDatabase("ati_student_" + student, 0, null).rawQuery(sql, null)) {
            while (c.moveToNext()) ids.add(c.getString(0));
        }
        return ids;
    }

    @Test
    public void getMessagePushAppliesEachStudentsQueuedChangesWithNotificationsAndBadges() throws Exception {
        Context app = signIn("0012345678", "1234");
        // A second student is signed in, so one push must update both: 5012 up to message 109 and
        // 5013 up to 106.
        signIn("0012345679", "5678");
        push(GET_MESSAGE);
        List<String> kinds = List.of("emtehanat", "attendance", "enzebat", "news", "survey", "virtual_class");
        Map<String, Integer> badges = Map.of("scores", 1, "attendance", 1, "discipline", 1, "news", 1, "events", 1, "survey", 2);
        // Notifications, the event alarm and badge writes may land in any order, so all the
        // conditions are polled together for up to 60 seconds.
        AppHost.waitFor(() -> "109".equals(pref(app, "5012", "max_message__id"))
                && "106".equals(pref(app, "5013", "max_message__id"))
                && kinds.stream().allMatch(k -> shown(app, k) != null) && eventAlarm(app) != null
                && badges.entrySet().stream().allMatch(b -> MCS.SharedPreferences(app, "5012").getInt(b.getKey(), 0) == b.getValue()), 60);

        assertTrue(ids(app, "5012", "select nomreh__id from ati_nomreh").contains("994"));
        assertTrue(ids(app, "5012", "select attendance_enzebat__id from ati_attendance_enzebat").containsAll(List.of("803", "806")));
        assertTrue(ids(app, "5012", "select event__id from ati_event").containsAll(List.of("504", "506")));
        // An extra survey id fails this check, but a repeated one would not, because ids returns a
        // set.
        assertEquals(Set.of("61", "62"), ids(app, "5012", "select survey__id from ati_survey"));
        assertTrue(ids(app, "5013", "select nomreh__id from ati_nomreh").contains("997"));
        // The alarm's PendingIntent must carry event 506's id under the Event__id extra.
        assertEquals("506", shadowOf(eventAlarm(app).operation).getSavedIntent().getStringExtra("Event__id"));
        Intent attendance = shadowOf(shown(app, "attendance").contentIntent).getSavedIntent();
        assertEquals(DisciplineModel.Type.TYPE_ATTENDANCE, attendance.getSerializableExtra(AttendanceActivity.KEY_TYPE));
        assertEquals("301", shadowOf(shown(app, "virtual_class").contentIntent).getSavedIntent().getStringExtra("wp_id"));
    }

    @Test
    public void expiredSessionLogsInAgainAndAnOldCursorRestoresEverything() throws Exception {
        Context app = signIn("0012345678", "1234");
        // The expired session forces a new login during the sync; rewinding max_message__id to 7
        // and deleting the scores means score 991 can only return through the sync.
        MCS.writeStringInMySharedPreferences(app, "5012", "active_user_session", "expired");
        MCS.writeStringInMySharedPreferences(app, "5012", "max_message__id", "7");
        app.openOrCreateDatabase("ati_student_5012", 0, null).execSQL("delete from ati_nomreh");
        push(GET_MESSAGE);
        AppHost.waitFor(() -> "109".equals(pref(app, "5012", "max_message__id"))
                && ids(app, "5012", "select nomreh__id from ati_nomreh").contains("991"), 60);
        // The stored session must have been replaced by the new login.
        assertNotEquals("expired", pref(app, "5012", "active_user_session"));
    }

    /** A statement run on the student's database leaves a cursor taken before it, not yet read, readable. */
    @Test
    public void aStatementLeavesAnUnreadCursorOfTheSameDatabaseReadable() throws Exception {
        Context app = signIn("0012345678", "1234");
        // The first sync has to store score 991 before the query reads it.
        AppHost.waitFor(() -> ids(app, "5012", "select nomreh__id from ati_nomreh").contains("991"), 30);
        MyClass_Database database = new MyClass_Database(app, "5012");
        // The cursor is taken but not moved before execSQL runs on the same MyClass_Database, so
        // the test fails if that statement leaves the cursor unreadable.
        Cursor scores = database.RUN_Query("SELECT nomreh__id FROM ati_nomreh WHERE nomreh__id = '991'");
        database.execSQL("UPDATE ati_event SET sync=0 WHERE event__id = '501'");

        assertTrue(scores.moveToFirst());
        assertEquals("991", scores.getString(0));
        // The caller owns the cursor and closes it.
        scores.close();
    }

    @Test
    public void failedReLoginAsksForTheLoginInTheForegroundAndDropsTheStudentInTheBackground() throws Exception {
        Context app = signIn("0012345678", "1234");
        MCS.writeStringInMySharedPreferences(app, "5012", "active_user_session", "expired");
        // Changing the stored password, along with the expired session, makes the automatic
        // re-login fail.
        MCS.writeStringInMySharedPreferences(app, "5012", "login_password", "changed-elsewhere");
        push(GET_MESSAGE);
        Intent[] next = new Intent[1];
        // The lambda stores the started intent in a one-element array because captured locals must
        // be effectively final.
        AppHost.waitFor(() -> (next[0] = shadowOf((Application) app).getNextStartedActivity()) != null, 30);
        assertEquals(PatternLoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The started screen must get mode 2; the default 0 would show that the extra is missing.
        assertEquals(2, next[0].getIntExtra("mode", 0));

        // The same failed re-login with the process ranked cached must instead remove the student,
        // awaited as an empty student list in SHP_General.
        toBackground(app);
        push(GET_MESSAGE);
        AppHost.waitFor(() -> new SHP_General(app).List_students().arr_stu.isEmpty(), 30);
    }
}
