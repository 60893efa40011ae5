package ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.concurrent.Executors;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.services.VirtualClassTrafficManagerWorkService;

@RunWith(RobolectricTestRunner.class)
public class VirtualClassTrafficTest {

    @Test
    public void reportsLeavingAndComingBack() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Context context = AppHost.prepare();
        onlineDeviceRunningWorkersInTheBackground(context);
        ActivityController<? extends Activity> page = HomeCard.next(HomeCard.open(R.id.fragment_home_virtualClassRoot));
        page.pause().stop();
        page.start().resume();

        WorkManager work = WorkManager.getInstance(context);
        AppHost.waitFor(() -> traffic(work).size() == 2 && traffic(work).stream().allMatch(w -> w.getState() == WorkInfo.State.SUCCEEDED), 30);
    }

    /**
     * The host's part as a device does it: an online (validated) network, and workers run off the
     * main thread, where Volley delivers the answers their blocking requests wait for.
     */
    private static void onlineDeviceRunningWorkersInTheBackground(Context context) {
        ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        Trackers.setInstance(null);
        Configuration background = new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, background, new WorkManagerTaskExecutor(background.getTaskExecutor()), true));
    }

    @After
    public void leavesTheHostsWorkManager() {
        WorkManagerImpl.setDelegate(null);
    }

    private static List<WorkInfo> traffic(WorkManager work) {
        try {
            return work.getWorkInfosByTag(VirtualClassTrafficManagerWorkService.class.getName()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
