package ir.zendalio.ati_school_student.Broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.SyncTest;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /** Logs in and syncs, which brings event 506 and sets the alarm of its reminder. */
    private static Context withEventAlarm() throws Exception {
        Context app = SyncTest.signIn("0012345678", "1234");
        SyncTest.push(SyncTest.GET_MESSAGE);
        AppHost.waitFor(() -> SyncTest.eventAlarm(app) != null, 60);
        return app;
    }

    private static String accept(Context app) {
        return SyncTest.ids(app, "5012", "select accept from ati_event where event__id = '506'").iterator().next();
    }

    private static boolean shownTitle(Context app, String title) {
        return Arrays.stream(app.getSystemService(NotificationManager.class).getActiveNotifications()).anyMatch(n ->
                "events".equals(n.getTag()) && title.equals(n.getNotification().extras.getString(Notification.EXTRA_TITLE)));
    }

    @Test
    public void eventAlarmNotifiesTheReminderThenTheStart() throws Exception {
        Context app = withEventAlarm();
        ScheduledAlarm alarm = SyncTest.eventAlarm(app);

        alarm.operation.send();
        AppHost.waitFor(() -> shownTitle(app, "یادآوری :  جشن پایان سال"), 10);
        assertEquals("1", accept(app));
        alarm.operation.send();
        AppHost.waitFor(() -> shownTitle(app, "شروع :  جشن پایان سال"), 10);
        assertEquals("2", accept(app));
    }

    @Test
    public void bootCompletedSetsTheStoredEventAlarmsAgain() throws Exception {
        Context app = withEventAlarm();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if (a.operation != null) alarms.cancel(a.operation);
        }
        assertNull(SyncTest.eventAlarm(app));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals("506", shadowOf(SyncTest.eventAlarm(app).operation).getSavedIntent().getStringExtra("Event__id"));
    }
}
