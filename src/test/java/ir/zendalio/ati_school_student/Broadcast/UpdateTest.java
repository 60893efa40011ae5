package ir.zendalio.ati_school_student.Broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;
import java.util.concurrent.Executors;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.activities.TransparentActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void launchChecksForUpdatesInTheBackgroundAndKeepsTheNewVersion() throws Exception {
        AppHost.server();
        Context app = AppHost.prepare();
        // The host's part as a device does it: an online network, and the update worker run off the
        // main thread, where Volley delivers the answer its blocking request waits for.
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), new NetworkCapabilities.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build());
        Trackers.setInstance(null);
        Configuration background = new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, background, new WorkManagerTaskExecutor(background.getTaskExecutor()), true));

        AppHost.launch();
        AppHost.waitFor(() -> !MCS.getNewAppFeature(app).isEmpty(), 30);
        assertEquals("9.5.0", MCS.getNewAppVersion(app));
        assertEquals(Set.of("پاسخ به نظرسنجی‌های چندگزینه‌ای", "رفع اشکال بارگیری فایل‌ها"), MCS.getNewAppFeature(app));
    }

    @After
    public void leavesTheHostsWorkManager() {
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void updateBroadcastShowsTheUpdateDialog() throws Exception {
        Context app = AppHost.prepare();
        app.sendBroadcast(new Intent(app, AppUpdateReceiver.class));
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(TransparentActivity.DIALOG_TYPE_UPDATE_APP, next.getIntExtra(TransparentActivity.KEY_DIALOG_TYPE, 0));
        AppCompatActivity host = (AppCompatActivity) AppHost.start(next).get();
        ShadowLooper.idleMainLooper();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("update_dialog"));
    }
}
