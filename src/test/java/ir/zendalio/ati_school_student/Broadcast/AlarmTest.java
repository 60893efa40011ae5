/*
 * Tests event alarms under Robolectric. The first test signs in, checks that the reminder alarm
 * carries the event and user ids, fires it and checks for a notification that opens
 * EventViewActivity and for accept becoming 1, then fires the start alarm and expects 2. The
 * second test cancels every alarm and checks that a boot broadcast sets the stored event's alarm
 * again. SyncTest does the sign-in against the stub server and the reading of alarms and stored
 * rows.
 */
package ir.zendalio.ati_school_student.Broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDateTime;
import java.util.Arrays;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.SyncTest;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.activities.EventViewActivity;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /** Logs in and syncs, which brings event 506 and sets the alarm of its reminder. */
    private static Context withEventAlarm() throws Exception {
        // Syncing is pushed explicitly after sign-in, and the helper then polls for event 506's
        // alarm for up to 60 seconds.
        Context app = SyncTest.signIn("0012345678", "1234");
        SyncTest.push(SyncTest.GET_MESSAGE);
        AppHost.waitFor(() -> SyncTest.eventAlarm(app) != null, 60);
        return app;
    }

    private static String accept(Context app) {
        // iterator().next() takes the first value and throws NoSuchElementException when the query
        // finds no row for event 507.
        return SyncTest.ids(app, "5012", "select accept from ati_event where event__id = '507'").iterator().next();
    }

    private static StatusBarNotification shown(Context app, String title) {
        // Matches on both the "events" tag and the title. It returns null until the notification
        // is posted, which the waitFor calls below poll for.
        return Arrays.stream(app.getSystemService(NotificationManager.class).getActiveNotifications()).filter(n ->
                "events".equals(n.getTag()) && title.equals(n.getNotification().extras.getString(Notification.EXTRA_TITLE)))
                .findFirst().orElse(null);
    }

    @Test
    public void loginArmsTheEventReminderWhichNotifiesAndArmsTheStart() throws Exception {
        Context app = SyncTest.signIn("0012345678", "1234");
        // Running the main looper lets the sign-in's queued work schedule the alarms before they
        // are looked up.
        ShadowLooper.idleMainLooper();
        ScheduledAlarm reminder = SyncTest.alarmAt(app, LocalDateTime.of(2042, 3, 9, 18, 0));
        Intent extras = shadowOf(reminder.operation).getSavedIntent();
        assertEquals("507", extras.getStringExtra("Event__id"));
        assertEquals("5012", extras.getStringExtra("User__id"));

        // send() fires the alarm's PendingIntent as AlarmManager would at its time.
        reminder.operation.send();
        AppHost.waitFor(() -> shown(app, "یادآوری :  اردوی نوروزی") != null, 10);
        PendingIntent open = shown(app, "یادآوری :  اردوی نوروزی").getNotification().contentIntent;
        assertEquals(EventViewActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
        // The stored accept value moves from 1 after the reminder to 2 after the start alarm.
        assertEquals("1", accept(app));

        SyncTest.alarmAt(app, LocalDateTime.of(2042, 3, 10, 9, 0)).operation.send();
        AppHost.waitFor(() -> shown(app, "شروع :  اردوی نوروزی") != null, 10);
        assertEquals("2", accept(app));
    }

    @Test
    public void bootCompletedSetsTheStoredEventAlarmsAgain() throws Exception {
        Context app = withEventAlarm();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Alarms set with a listener instead of a PendingIntent have a null operation and are
        // skipped.
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if (a.operation != null) alarms.cancel(a.operation);
        }
        assertNull(SyncTest.eventAlarm(app));

        // The broadcast reaches the app's boot receiver once the main looper runs. Since every
        // alarm was cancelled above, an alarm found afterwards can only have come from the stored
        // events.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals("506", shadowOf(SyncTest.eventAlarm(app).operation).getSavedIntent().getStringExtra("Event__id"));
    }
}
