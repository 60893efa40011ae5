/*
 * Drives the app's Firebase messaging service and checks what reaches the user: a new token
 * becomes the push id the server records at login, a force message opens a dialog screen or the
 * splash screen, and a homework push notifies only while its end is ahead. Tests sign in with
 * SyncTest.signIn, inject data messages with SyncTest.push, find posted notifications by tag with
 * SyncTest.shown, then fire or read their content intents. forceMessageScreen starts the dialog
 * screen from the tapped notification, and messageDialog finds that screen's dialog fragment by
 * tag; two tests share both.
 */
package ir.zendalio.ati_school_student.Class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.PushNotification.services.FirebasePushReceiver;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.activities.TransparentActivity;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.activities.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void newTokenIsKeptAndTheLoginRegistersItAsPushId() throws Exception {
        // The token arrives before any student signs in, so the assertion below passes only if the
        // app keeps it until the later login sends it.
        Context app = AppHost.prepare();
        Robolectric.setupService(FirebasePushReceiver.class).onNewToken("token-of-this-device");
        SyncTest.signIn("0012345678", "1234");
        // The server is asked for the push id it holds under the session string the app saved for
        // student 5012 at login.
        assertEquals("token-of-this-device", AppHost.server().pushId(SyncTest.pref(app, "5012", "active_user_session")));
    }

    @Test
    public void forceMessageNotificationOpensTheMessageDialogOrTheAppWhenInTheBackground() throws Exception {
        Context app = SyncTest.signIn("0012345678", "1234");
        TextView text = messageDialog(forceMessageScreen(app).get()).findViewById(R.id.dialog_custom_message_txtMessage);
        assertEquals("جلسه اولیا پنجشنبه ساعت ۱۰", text.getText().toString());

        // The same notification, tapped again after the process ranks as cached, must now start
        // the splash screen rather than the dialog screen.
        SyncTest.toBackground(app);
        SyncTest.shown(app, "custom_message").contentIntent.send();
        // Idling the main looper runs any work the tap posted, before the started activity is read
        // from the application shadow.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The force message's screen, turned while the message shows, still closes on OK. */
    @Test
    public void theForceMessageScreenStillClosesOnOkAfterTurning() throws Exception {
        ActivityController<? extends Activity> host = forceMessageScreen(SyncTest.signIn("0012345678", "1234"));

        // recreate rebuilds the activity as a rotation would, and the second of idle time lets the
        // restored dialog fragment come up again under its tag.
        host.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        messageDialog(host.get()).findViewById(R.id.dialog_custom_message_btnOk).performClick();
        // host.get() now returns the recreated instance, so OK must finish that one, not the
        // destroyed first instance.
        assertTrue(host.get().isFinishing());
    }

    /** Pushes a force message, taps its notification and starts the screen it opens, its dialog showing. */
    private static ActivityController<? extends Activity> forceMessageScreen(Context app) throws Exception {
        SyncTest.push("{\"type_message\":\"force_message\",\"message\":\"جلسه اولیا پنجشنبه ساعت ۱۰\"}");
        // Handling may end after push returns, so the tagged notification is polled for up to ten
        // seconds.
        AppHost.waitFor(() -> SyncTest.shown(app, "custom_message") != null, 10);
        SyncTest.shown(app, "custom_message").contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf((Application) app).getNextStartedActivity();
        // The started intent must carry dialog type 3; the default 0 would show that the extra is
        // missing.
        assertEquals(3, next.getIntExtra(TransparentActivity.KEY_DIALOG_TYPE, 0));
        ActivityController<? extends Activity> host = AppHost.start(next);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return host;
    }

    /** The custom message dialog the screen shows. */
    private static Dialog messageDialog(Activity host) {
        // The cast holds only for an AppCompatActivity, and findFragmentByTag returns null when no
        // fragment was added under that tag.
        return ((DialogFragment) ((AppCompatActivity) host).getSupportFragmentManager().findFragmentByTag("custom_message")).getDialog();
    }

    @Test
    public void newHomeworkPushNotifiesOnlyWhileItsEndIsAhead() throws Exception {
        Context app = SyncTest.signIn("0012345678", "1234");
        String homework = "{\"type_message\":\"new_taklif\",\"title\":\"تمرین فصل ۳\",\"description\":\"مسائل صفحه ۴۰\","
                + "\"taklif__id\":\"1105\",\"type\":\"1\",\"start_date_time\":\"2024-10-20 08:00:00\",\"end_date_time\":\"%s\"}";
        // This first push has a fixed end that is already past; the badge check below expects a
        // count of 1, so it must not count.
        SyncTest.push(String.format(homework, "2024-10-27 08:00:00"));
        // the device's clock shows six in the morning, and the homework ends at half past twelve today
        ZoneOffset sixInTheMorning = ZoneOffset.ofHours(Math.floorMod(6 - LocalTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12);
        // The default time zone is shared by the whole process, so the old one is saved here and
        // restored in finally, keeping later tests on the machine's zone.
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(sixInTheMorning));
        try {
            // The date comes from the same offset, so the end lies about six and a half hours
            // ahead of the app's clock.
            SyncTest.push(String.format(homework, LocalDate.now(sixInTheMorning) + " 12:30:00"));
            AppHost.waitFor(() -> SyncTest.shown(app, "taklif") != null, 10);

            Notification shown = SyncTest.shown(app, "taklif");
            assertEquals("تمرین فصل ۳", shown.extras.getString(Notification.EXTRA_TITLE));
            // The saved intent is read from the PendingIntent without sending it; tapping must
            // lead to the splash screen.
            assertEquals(SplashScreenActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
            // Of the two pushes, only the one whose end is ahead may raise the homework badge in
            // student 5012's preferences.
            assertEquals(1, MCS.SharedPreferences(app, "5012").getInt("homework", 0));
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
