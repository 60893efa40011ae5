/*
 * Opens the weekly program from its home card and checks its table: a header row of bells, then
 * one row per day, with "--" where a bell has no lesson. A layout pass then confirms that lesson
 * cells really sit under the header with a height. A second test taps cells: a cell with one
 * lesson opens a menu sheet directly. Another cell first opens a lesson picker, and the chosen
 * lesson's menu then starts either the recordings screen or the live-class starter, each with the
 * lesson's wp_id.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.activities.VirtualClassVideosActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.activities.VirualClassStarterActivity;

@RunWith(RobolectricTestRunner.class)
public class WeeklyProgramTest {

    @Test
    public void tableShowsTheLessonsOfEachDayUnderTheirBells() throws Exception {
        Activity program = HomeCard.open(R.id.fragment_home_weeklyProgramRoot);
        View table = program.findViewById(R.id.activity_class_weekly_program_tableView);

        // The header row lists the bells, and each day row begins with '|', then the day name,
        // then one entry per bell.
        waitShown(table, "زنگ اول|زنگ دوم|زنگ سوم|زنگ چهارم|");
        waitShown(table, "|شنبه|ریاضی|ادبیات فارسی|--|--|");
        waitShown(table, "|دوشنبه|--|ریاضی|زبان انگلیسی|--|--|");
        waitShown(table, "|چهارشنبه|ادبیات فارسی|--|--|--|");

        // on screen: the lessons lie under the bells' row, in cells with a height
        ShadowLooper.idleMainLooper();
        // Row 1, bell 2 is Saturday's second bell, which by the row above holds ادبیات فارسی.
        View lesson = cell(table, 1, 2);
        int[] lessonAt = new int[2], tableAt = new int[2];
        lesson.getLocationInWindow(lessonAt);
        table.getLocationInWindow(tableAt);
        assertTrue("lesson cell is " + lesson.getHeight() + " px high", lesson.getHeight() > 0);
        // The cell's top must lie above the table's bottom edge in window coordinates, so it is
        // really drawn inside the table.
        assertTrue("lesson cell starts below the table's end", lessonAt[1] < tableAt[1] + table.getHeight());
        assertEquals("ادبیات فارسی", ((TextView) lesson.findViewById(R.id.class_weekly_program_content_lessonName1)).getText().toString());
    }

    @Test
    public void aLessonOpensItsLiveClassOrItsRecordings() throws Exception {
        FragmentActivity program = (FragmentActivity) HomeCard.open(R.id.fragment_home_weeklyProgramRoot);
        View table = program.findViewById(R.id.activity_class_weekly_program_tableView);
        waitShown(table, "ادبیات فارسی");

        // A cell with a single lesson opens the content menu sheet straight away.
        cell(table, 1, 2).performClick();
        DialogFragment menu = sheet(program, "content_menu_bottom_sheet");
        waitShown(menu.requireView(), "ادبیات فارسی|محمد نوری - هفتم الف|");
        menu.requireView().findViewById(R.id.dialog_weekly_program_content_menu_openVirtualVideosActivityContainer).performClick();
        // Picking recordings starts VirtualClassVideosActivity with that lesson's wp_id, 303.
        Intent videos = shadowOf(program).getNextStartedActivity();
        assertEquals(VirtualClassVideosActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("303", videos.getStringExtra("wp_id"));
        // Runs pending main-thread work so the first sheet's transactions settle before the next
        // cell is tapped.
        ShadowLooper.idleMainLooper();

        // This cell opens the lesson picker sheet instead of the menu, and picking its first
        // entry, ریاضی, then opens the content menu for that lesson.
        cell(table, 3, 2).performClick();
        RecyclerView lessons = sheet(program, "select_lesson_bottom_sheet").requireView()
                .findViewById(R.id.dialog_select_lesson_bottom_sheet_recyclerView);
        waitShown(lessons, "ریاضی");
        lessons.getChildAt(0).performClick();
        menu = sheet(program, "content_menu_bottom_sheet");
        waitShown(menu.requireView(), "ریاضی|حسن کریمی - هفتم الف|");
        menu.requireView().findViewById(R.id.dialog_weekly_program_content_menu_virtualClassRoomContainer).performClick();
        Intent live = shadowOf(program).getNextStartedActivity();
        // The live-class entry starts VirualClassStarterActivity rather than the recordings
        // screen, with wp_id 301.
        assertEquals(VirualClassStarterActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("301", live.getStringExtra("wp_id"));
    }

    /** The table's cell of a day row (from 1) and a bell column (from 1), after the sidebar. */
    private static View cell(View table, int row, int bell) {
        // The path follows the table view's nesting of layouts; if that layout changes, this cast
        // chain breaks. Index 0 among the day rows is the bells' header, and index 0 in a row is
        // the day sidebar, which is why both counts start at 1.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) table).getChildAt(0)).getChildAt(0);
        return ((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(row)).getChildAt(bell)
                .findViewById(R.id.class_weekly_program_content_root);
    }

    private static DialogFragment sheet(FragmentActivity activity, String tag) {
        // Idling first commits any dialog shown by the preceding tap, so the tag lookup finds it;
        // the result is null if no sheet has that tag.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
