/*
 * Exercises the homework list screen: logging in, opening the list, reading its rows as one string
 * through HomeCard.shown, filtering with chips, and opening a homework. Row checks run on that
 * joined text, where fields are separated by '|', so they test order and grouping by day as
 * substrings. Loads run in the background, so each check first waits with AppHost.waitFor on a
 * view state such as the loading view, the empty view or the chip count.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;

@RunWith(RobolectricTestRunner.class)
public class HomeworkListTest {

    @Test
    public void listShowsTheClassHomeworkByDayClearsItsBadgeAndOpensOneWithItsModel() throws Exception {
        Homework.login("0012345678", "1234");
        Context app = RuntimeEnvironment.getApplication();
        // An unseen homework notification is added under the class key 5012 before the list opens,
        // so the next check shows that opening the list resets the count.
        InAppNotificationUtil.addNotificationCount(app, "5012", InAppNotificationUtil.NOTIFICATION_HOMEWORK);
        Activity list = Homework.list();
        // The default of -1 tells a missing value apart from a reset, so only a stored 0 passes.
        assertEquals(0, MCS.readIntFromMySharedPreference(app, "5012", InAppNotificationUtil.NOTIFICATION_HOMEWORK, -1));
        RecyclerView rows = list.findViewById(R.id.homework_activity_homework_recyclerView);
        HomeCard.waitShown(rows, "تمرین‌های فصل ۲");
        String shown = HomeCard.shown(rows);
        // The joined text must begin with the first day header and its homework, and must hold a
        // later day header followed by its homework, so rows are grouped under day headers.
        assertTrue(shown, shown.startsWith("21 مهر 1403|گزارش آزمایش چگالی|") && shown.contains("|20 مهر|تمرین‌های فصل ۲|"));
        // The list must leave out the homework with this title.
        assertFalse(shown.contains("Workbook page 12"));

        Homework.click(rows, "تمرین‌های فصل ۲");
        // The intent started for the tapped row must carry the homework id, the expiry as a
        // display string, and the model as JSON text.
        Intent open = HomeCard.started(list);
        assertEquals("1101", open.getStringExtra("homework_id"));
        assertEquals("1420/12/29 23:59", open.getStringExtra("full_expire_date"));
        // The model is checked as JSON text, so its end time must be written under the field name
        // mEndDateTime.
        assertTrue(open.getStringExtra("homework_model").contains("\"mEndDateTime\":\"2042-03-19 23:59:00\""));
    }

    /** Subject and lesson filters show as chips; clearing one reloads with the other, and a date adds one. */
    @Test
    public void filtersBySubjectLessonAndDateShowAsChipsAndARemovedChipReloadsWithTheRest() throws Exception {
        Activity list = Homework.list("0012345678", "1234");
        RecyclerView rows = list.findViewById(R.id.homework_activity_homework_recyclerView);
        RecyclerView chips = list.findViewById(R.id.homework_activity_filterRecyclerView);
        shadowOf(list).clickMenuItem(R.id.homework_activity_toolbar_btnFilter);
        View filter = Homework.dialog(list, "filter_dialog");
        ((EditText) filter.findViewById(R.id.dialog_homework_filter_edtSubject)).setText("فصل");
        // A subject text and a lesson chosen from the lesson dialog are both set before the
        // search, so two chips are expected.
        filter.findViewById(R.id.dialog_homework_filter_btnSelectLesson).findViewById(R.id.material_spinner_text).performClick();
        Homework.click(Homework.dialog(list, "select_lesson_dialog").findViewById(R.id.dialog_lesson_recyclerView), "ریاضی");
        filter.findViewById(R.id.dialog_homework_filter_btnSearch).performClick();
        // Waits until both chips are shown and a homework that matches neither filter has left the
        // list.
        AppHost.waitFor(() -> chips.getChildCount() == 2 && !HomeCard.shown(rows).contains("گزارش آزمایش چگالی"), 30);
        String shown = HomeCard.shown(rows);
        assertTrue(shown, shown.contains("تمرین‌های فصل ۲") && shown.contains("آزمون آنلاین فصل ۱"));

        // The subject chip is cleared with the clear button in the chip row that holds that text.
        Homework.row(chips, "فصل").findViewById(R.id.item_filter_btnClear).performClick();
        // A short idle comes first so the reload has started before the loading view is polled.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        View loading = list.findViewById(R.id.homework_activity_loading);
        AppHost.waitFor(() -> loading.getVisibility() != View.VISIBLE, 30);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        shown = HomeCard.shown(rows);
        // Only the lesson chip is left, and the reloaded list still leaves out rows outside that
        // lesson.
        assertEquals(1, chips.getChildCount());
        assertTrue(shown, shown.contains("آزمون آنلاین فصل ۱") && !shown.contains("گزارش آزمایش چگالی"));

        shadowOf(list).clickMenuItem(R.id.homework_activity_toolbar_btnFilter);
        filter = Homework.dialog(list, "filter_dialog");
        // The from-date picker is opened and its preset choice confirmed, which adds a date chip
        // next to the lesson chip.
        filter.findViewById(R.id.dialog_homework_filter_btnFromDate).findViewById(R.id.material_spinner_text).performClick();
        Homework.dialog(list, "date_piker_dialog").findViewById(R.id.date_picker_bottomSheet_btnOk).performClick();
        filter.findViewById(R.id.dialog_homework_filter_btnSearch).performClick();
        View noItem = list.findViewById(R.id.homework_activity_no_homework_container);
        // No homework matches the date together with the lesson, so the empty view shows while two
        // chips remain.
        AppHost.waitFor(() -> noItem.getVisibility() == View.VISIBLE && chips.getChildCount() == 2, 30);
    }

    /** A filter dialog open while the screen is recreated closes; a new one still searches. */
    @Test
    public void aFilterDialogOpenWhenTheScreenIsRecreatedClosesAndANewOneSearches() throws Exception {
        Homework.login("0012345678", "1234");
        // The home screen's homework card is opened through a controller so that the test can
        // recreate the activity.
        ActivityController<? extends Activity> screen = HomeCard.screen(R.id.fragment_home_homeworkRoot);
        AppHost.waitFor(() -> screen.get().findViewById(R.id.homework_activity_loading).getVisibility() != View.VISIBLE, 30);
        shadowOf(screen.get()).clickMenuItem(R.id.homework_activity_toolbar_btnFilter);
        Homework.dialog(screen.get(), "filter_dialog");

        // With the dialog open, recreating the screen must drop the dialog rather than restore it;
        // idling the looper lets the recreation finish.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        // After the recreation screen.get() returns the new activity, so views and the fragment
        // manager are read from that instance.
        AppCompatActivity list = (AppCompatActivity) screen.get();
        assertNull(list.getSupportFragmentManager().findFragmentByTag("filter_dialog"));

        shadowOf(list).clickMenuItem(R.id.homework_activity_toolbar_btnFilter);
        View filter = Homework.dialog(list, "filter_dialog");
        ((EditText) filter.findViewById(R.id.dialog_homework_filter_edtSubject)).setText("فصل ۲");
        filter.findViewById(R.id.dialog_homework_filter_btnSearch).performClick();
        RecyclerView rows = list.findViewById(R.id.homework_activity_homework_recyclerView);
        RecyclerView chips = list.findViewById(R.id.homework_activity_filterRecyclerView);
        // The search must give a single subject chip and a list that no longer shows the other
        // chapter's exam.
        AppHost.waitFor(() -> chips.getChildCount() == 1 && !HomeCard.shown(rows).contains("آزمون آنلاین فصل ۱"), 30);
        assertTrue(HomeCard.shown(rows).contains("تمرین‌های فصل ۲"));
    }

    @Test
    public void aClassWithoutHomeworkShowsTheEmptyViewAndItsFilterHasNoLessons() throws Exception {
        // Logs in as a student whose class has no homework.
        Activity list = Homework.list("0012345680", "2468");
        assertEquals(View.VISIBLE, list.findViewById(R.id.homework_activity_no_homework_container).getVisibility());

        shadowOf(list).clickMenuItem(R.id.homework_activity_toolbar_btnFilter);
        Homework.dialog(list, "filter_dialog").findViewById(R.id.dialog_homework_filter_btnSelectLesson)
                .findViewById(R.id.material_spinner_text).performClick();
        // Opening the lesson picker for a class with no lessons must show the no-lesson toast.
        assertEquals(list.getString(R.string.no_lesson_for_this_class_messag), ShadowToast.getTextOfLatestToast());
    }
}
