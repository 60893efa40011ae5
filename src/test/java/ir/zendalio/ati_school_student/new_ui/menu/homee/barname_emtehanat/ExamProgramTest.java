/*
 * Opens the exam program from its home card and checks that its timetable shows the end-of-term
 * exams first, and that picking mid-term in the type picker reloads the table and the type label.
 * A second test recreates the screen while the picker is open, then reads the new instance through
 * the same ActivityController. It checks that the picker is gone and the timetable loads again.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barname_emtehanat;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;

@RunWith(RobolectricTestRunner.class)
public class ExamProgramTest {

    @Test
    public void timetableShowsTheExamsOfTheChosenType() throws Exception {
        FragmentActivity exams = (FragmentActivity) HomeCard.open(R.id.fragment_home_examProgramRoot);
        View table = exams.findViewById(R.id.activity_exam_program_tableView);
        TextView examType = exams.findViewById(R.id.activity_exam_program_spnSelectExamType);

        // A row reads day, date, lesson and start time, each separated by '|'.
        waitShown(table, "|شنبه|1403/10/15|علوم تجربی|09:00|");
        // The type label starts on end-of-term before any choice is made.
        assertEquals("پایان‌ترم", examType.getText().toString());

        examType.performClick();
        // The tap only queues the picker's fragment transaction, so idling commits it before the
        // tag lookup.
        ShadowLooper.idleMainLooper();
        DialogFragment types = (DialogFragment) exams.getSupportFragmentManager().findFragmentByTag("select_exam_type");
        RecyclerView list = types.requireView().findViewById(R.id.dialog_lesson_recyclerView);
        waitShown(list, "پایان‌ترم|میان‌ترم|");
        // Entry 1 is mid-term, and choosing it must both reload the table and change the label.
        list.getChildAt(1).performClick();
        waitShown(table, "|شنبه|1403/09/10|ریاضی|08:00|");
        assertEquals("میان‌ترم", examType.getText().toString());
    }

    /** The exam-type picker open while the screen is recreated (a rotation) closes instead of crashing it. */
    @Test
    public void theTypePickerClosesWhenTheScreenIsRecreated() throws Exception {
        HomeCard.login("0012345678", "1234");
        // The controller is kept because after recreate() the test reads the current activity
        // instance through it.
        ActivityController<? extends Activity> screen = HomeCard.screen(R.id.fragment_home_examProgramRoot);
        FragmentActivity exams = (FragmentActivity) screen.get();
        waitShown(exams.findViewById(R.id.activity_exam_program_tableView), "|شنبه|1403/10/15|علوم تجربی|09:00|");
        exams.findViewById(R.id.activity_exam_program_spnSelectExamType).performClick();
        ShadowLooper.idleMainLooper();
        // The picker must exist before recreation, or the null check afterwards would prove
        // nothing.
        assertNotNull(exams.getSupportFragmentManager().findFragmentByTag("select_exam_type"));

        exams.recreate();
        ShadowLooper.idleMainLooper();
        FragmentActivity recreated = (FragmentActivity) screen.get();
        // A fragment still attached under the tag would mean the picker was restored into the new
        // instance.
        assertNull(recreated.getSupportFragmentManager().findFragmentByTag("select_exam_type"));
        waitShown(recreated.findViewById(R.id.activity_exam_program_tableView), "|شنبه|1403/10/15|علوم تجربی|09:00|");
    }
}
