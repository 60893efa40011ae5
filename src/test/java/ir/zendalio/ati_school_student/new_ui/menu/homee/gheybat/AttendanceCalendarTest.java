/*
 * Opens the attendance screen from the attendance card and from the discipline card, and drives
 * its calendar. pickMonth opens the month picker and steps the year back until the target is
 * shown. day then finds a day's cell by locating the cell showing 1. The tests check a late day's
 * cell marker, the records listed for a tapped day, and the empty-state message for days with
 * nothing recorded. The calendar dialog is also checked to show its calendar view.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.shown;
import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.waitShown;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ir.belmevik.smartcalendar.SmartCalendarView;
import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.dialogs.CalendarDialog;

/** AttendanceActivity: the attendance card's calendar (M1) and the discipline card's (K1). */
@RunWith(RobolectricTestRunner.class)
public class AttendanceCalendarTest {

    @Test
    public void attendanceCalendarMarksALateDayAndListsItsRecord() throws Exception {
        FragmentActivity screen = (FragmentActivity) HomeCard.open(R.id.fragment_home_attendanceRoot);
        waitShown(screen.findViewById(R.id.activity_attendance_toolbar), "حضور و غیاب|");

        View lateDay = day(pickMonth(screen, 1403, 7), 20);
        // The test expects the date background drawable at level 3 for this late day, so the level
        // acts as the cell's marker.
        assertEquals(3, ((TextView) lateDay.findViewById(R.id.item_attendance_cell_txtDate)).getBackground().getLevel());
        lateDay.performClick();
        // Tapping the day lists that day's records under the calendar.
        waitShown(screen.findViewById(R.id.activity_attendance_attendanceRecyclerView), "|زنگ اول|تأخیر ۱۰ دقیقه|");

        day(pickMonth(screen, 1403, 7), 21).performClick();
        // A day with no record shows the empty container with the attendance wording.
        noRecordsOnTheDay(screen, "در این روز غیبتی ثبت نشده است");

        // The dialog is shown directly under its own tag to check that its calendar view is
        // visible.
        new CalendarDialog().show(screen.getSupportFragmentManager(), "calendar");
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("calendar");
        assertEquals(View.VISIBLE, dialog.requireView().findViewById(R.id.my_calendar).getVisibility());
    }

    @Test
    public void disciplineCalendarListsTheNotesOfAPickedDay() throws Exception {
        FragmentActivity screen = (FragmentActivity) HomeCard.open(R.id.fragment_home_disciplineRoot);
        // The same activity opened from the discipline card shows a discipline title and
        // discipline notes.
        waitShown(screen.findViewById(R.id.activity_attendance_toolbar), "انضباط|");
        View list = screen.findViewById(R.id.activity_attendance_attendanceRecyclerView);

        day(pickMonth(screen, 1403, 8), 5).performClick();
        waitShown(list, "تذکر شفاهی|زنگ دوم|استفاده از تلفن همراه سر کلاس|");
        day(pickMonth(screen, 1403, 7), 12).performClick();
        waitShown(list, "تشویق کتبی|زنگ چهارم|کمک به هم‌کلاسی‌ها|");

        day(pickMonth(screen, 1403, 7), 13).performClick();
        // The empty message on this screen differs from the attendance card's.
        noRecordsOnTheDay(screen, "در این روز مورد انضباطی ثبت نشده است");
    }

    /**
     * Taps the month name and picks the year and month in the dialog it opens, again while the
     * year lies past the three years either side that the dialog offers.
     */
    private static SmartCalendarView pickMonth(FragmentActivity screen, int year, int month) {
        SmartCalendarView calendar = screen.findViewById(R.id.activity_attendance_calendarView);
        // The month name is tapped only once loading has finished.
        AppHost.waitFor(() -> screen.findViewById(R.id.activity_attendance_loading).getVisibility() == View.GONE, 10);
        do {
            calendar.getMountNameTextView().performClick();
            ShadowLooper.idleMainLooper();
            // The picker is the dialog fragment tagged select_date, committed by the idle above.
            View picker = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("select_date")).requireView();
            ((NumberPicker) picker.findViewById(R.id.select_date_dialog_npkYear)).setValue(Math.max(year, calendar.getActiveYear() - 3));
            ((NumberPicker) picker.findViewById(R.id.select_date_dialog_npkMount)).setValue(month);
            // The max() only steps back in time: it asks for the target year or the lowest year
            // offered, three before the active one. For example, active 1410 and target 1403 go
            // 1407, then 1404, then 1403, and the loop ends when the active year equals the
            // target.
            picker.findViewById(R.id.select_date_dialog_btn_close).performClick();
            ShadowLooper.idleMainLooper();
        } while (calendar.getActiveYear() != year);
        return calendar;
    }

    /** The cell of a day of the shown month: the grid starts with the last days of the month before. */
    private static View day(SmartCalendarView calendar, int day) {
        // The day grid is the third child of the calendar's first child.
        RecyclerView grid = (RecyclerView) ((ViewGroup) calendar.getChildAt(0)).getChildAt(2);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Cells before the one showing "1|" belong to the previous month, so day d is d-1
            // cells after it. If "1" sits at index 3, day 20 is at index 22. Only attached
            // children are searched.
            if (shown(grid.getChildAt(i)).equals("1|"))
                return grid.getChildAt(i + day - 1).findViewById(R.id.item_attendance_cell_root);
        }
        // The failure message lists all the grid's text, to show what month it held.
        throw new AssertionError("no month in " + shown(grid));
    }

    private static void noRecordsOnTheDay(FragmentActivity screen, String message) {
        View noItem = screen.findViewById(R.id.activity_attendance_noItemContainer);
        // Waiting for alpha 1 as well as visibility lets a fade-in finish before the text is read.
        AppHost.waitFor(() -> noItem.getVisibility() == View.VISIBLE && noItem.getAlpha() == 1, 10);
        waitShown(noItem, message + "|");
    }
}
