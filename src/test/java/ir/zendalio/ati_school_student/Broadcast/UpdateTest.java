/*
 * Tests the update path under Robolectric. A launch with a validated network and background
 * WorkManager fetches the newest version and its features from the stub server into MCS storage. A
 * broadcast to AppUpdateReceiver starts TransparentActivity in update mode, which adds the dialog
 * tagged "update_dialog".
 */
package ir.zendalio.ati_school_student.Broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.activities.TransparentActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void launchChecksForUpdatesInTheBackgroundAndKeepsTheNewVersion() throws Exception {
        // The server has to be running and set as proxy before the app makes its first request.
        AppHost.server();
        Context app = AppHost.onlineWithBackgroundWork();
        AppHost.launch();
        // The check runs on WorkManager's own thread, so the test polls for up to 30 seconds until
        // features appear.
        AppHost.waitFor(() -> !MCS.getNewAppFeature(app).isEmpty(), 30);
        assertEquals("9.5.0", MCS.getNewAppVersion(app));
        // The features come back as a Set, so they are compared without regard to order.
        assertEquals(Set.of("پاسخ به نظرسنجی‌های چندگزینه‌ای", "رفع اشکال بارگیری فایل‌ها"), MCS.getNewAppFeature(app));
    }

    @After
    public void leavesTheHostsWorkManager() {
        AppHost.leaveBackgroundWork();
    }

    @Test
    public void updateBroadcastShowsTheUpdateDialog() throws Exception {
        Context app = AppHost.prepare();
        // An explicit intent, so only AppUpdateReceiver gets the broadcast.
        app.sendBroadcast(new Intent(app, AppUpdateReceiver.class));
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf((Application) app).getNextStartedActivity();
        // The default of 0 makes a missing extra fail instead of passing.
        assertEquals(TransparentActivity.DIALOG_TYPE_UPDATE_APP, next.getIntExtra(TransparentActivity.KEY_DIALOG_TYPE, 0));
        AppCompatActivity host = (AppCompatActivity) AppHost.start(next).get();
        // Idling lets the fragment transaction that adds the dialog commit before the lookup by
        // tag.
        ShadowLooper.idleMainLooper();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("update_dialog"));
    }
}
