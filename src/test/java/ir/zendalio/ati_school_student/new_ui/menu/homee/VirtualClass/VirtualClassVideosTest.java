/*
 * Logs in, then starts the recordings screen for one lesson with the extras it reads, and waits
 * for both recordings to appear in its list. Tapping the in-process recording starts nothing,
 * while tapping the published one starts an activity whose data is that recording's URL.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.activities.VirtualClassVideosActivity;

@RunWith(RobolectricTestRunner.class)
public class VirtualClassVideosTest {

    @Test
    public void listsTheLessonsRecordingsAndPlaysAPublishedOne() throws Exception {
        HomeCard.login("0012345678", "1234");
        // wp_id picks the lesson whose recordings are loaded, and lesson_name is the title it is
        // shown under.
        Intent lessonMenu = new Intent(AppHost.prepare(), VirtualClassVideosActivity.class)
                .putExtra("wp_id", "301").putExtra("lesson_name", "ریاضی");
        Activity videos = AppHost.start(lessonMenu).get();
        RecyclerView list = videos.findViewById(R.id.virtual_class_videos_activity_recyclerView);
        // Each expected row is date, duration and status, each followed by '|', and the status
        // comes from the app's string resources so it matches under any locale.
        waitShown(list, "1403/07/14 07:45|45:00|" + videos.getString(R.string.published) + "|");
        waitShown(list, "1403/07/16 08:40|44:10|" + videos.getString(R.string.in_process) + "|");

        // Child 1 is the in-process row, and tapping it must start no activity.
        list.getChildAt(1).performClick();
        assertNull(shadowOf(videos).getNextStartedActivity());
        // Child 0 is the published row, and tapping it starts an activity whose data string is
        // that recording's URL.
        list.getChildAt(0).performClick();
        assertEquals("https://vc.example/rec/r-601-1.mp4", shadowOf(videos).getNextStartedActivity().getDataString());
    }
}
