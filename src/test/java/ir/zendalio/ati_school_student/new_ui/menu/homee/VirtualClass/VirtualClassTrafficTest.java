/*
 * Checks that opening the virtual-class screen from its home card, sending it to the background
 * and bringing it back leaves two traffic-report work items that both succeed. The test drives the
 * lifecycle through an ActivityController, then polls WorkManager for work tagged with the
 * worker's class name. The @After method returns the host's background work afterwards.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass;


import android.app.Activity;
import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.services.VirtualClassTrafficManagerWorkService;

@RunWith(RobolectricTestRunner.class)
public class VirtualClassTrafficTest {

    @Test
    public void reportsLeavingAndComingBack() throws Exception {
        // Every data source gets an empty MediaInfo, so any MediaPlayer the screen prepares has
        // media info in Robolectric's shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Context context = AppHost.onlineWithBackgroundWork();
        ActivityController<? extends Activity> page = HomeCard.next(HomeCard.open(R.id.fragment_home_virtualClassRoot));
        // Leaving and then coming back is the round trip that the wait below expects to yield
        // exactly two tagged work items.
        page.pause().stop();
        page.start().resume();

        WorkManager work = WorkManager.getInstance(context);
        // Both conditions are checked on each poll: the count must be exactly 2, and every item
        // must be SUCCEEDED, so a third item or one still running keeps it waiting up to the limit
        // of 30.
        AppHost.waitFor(() -> traffic(work).size() == 2 && traffic(work).stream().allMatch(w -> w.getState() == WorkInfo.State.SUCCEEDED), 30);
    }

    @After
    public void leavesTheHostsWorkManager() {
        AppHost.leaveBackgroundWork();
    }

    private static List<WorkInfo> traffic(WorkManager work) {
        try {
            // The tag is the worker's fully qualified class name, and get() blocks on the returned
            // future until the list is ready.
            return work.getWorkInfosByTag(VirtualClassTrafficManagerWorkService.class.getName()).get();
        } catch (Exception e) {
            // Checked failures from the future become an AssertionError, so the lookup can run
            // inside the waitFor lambda and a failed lookup fails the test.
            throw new AssertionError(e);
        }
    }
}
