/*
 * Tests of the events calendar opened from the home screen's events card: picking a day in Aban
 * 1403 lists that day's sample events or shows an empty notice, an event opens EventViewActivity
 * with its note and dates, and a picked day stays selected when the grid binds its cells again.
 * Months are pages of a ViewPager2 whose fragments are found by the tag "f" plus the page
 * position. Cells and lists are matched by the text HomeCard.shown gives back, where each text is
 * followed by '|', which the expected strings include.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Event;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.shown;
import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.activities.EventViewActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import persiandatepicker.util.PersianCalendar;

@RunWith(RobolectricTestRunner.class)
public class EventCalendarTest {

    @Test
    public void aPickedDayListsItsEventsOrSaysThereAreNone() throws Exception {
        FragmentActivity events = (FragmentActivity) HomeCard.open(R.id.fragment_home_eventsRoot);
        View month = showAban1403(events);
        View list = events.findViewById(R.id.activity_event_eventRecyclerView);

        // Day 15 lists the field trip, day 22 the football match, and day 16 has no event, so the
        // empty notice shows and the list is gone.
        day(month, 15).performClick();
        waitShown(list, "اردوی علمی|");
        day(month, 22).performClick();
        waitShown(list, "مسابقه فوتبال|");
        assertTrue(shown(events.findViewById(R.id.activity_event_txtSelectedDate)).contains("آبان"));

        day(month, 16).performClick();
        assertEquals(View.VISIBLE, events.findViewById(R.id.activity_event_noEventContainer).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void anEventOpensWithItsNoteAndDates() throws Exception {
        FragmentActivity events = (FragmentActivity) HomeCard.open(R.id.fragment_home_eventsRoot);
        day(showAban1403(events), 15).performClick();
        ViewGroup list = events.findViewById(R.id.activity_event_eventRecyclerView);
        waitShown(list, "اردوی علمی|");

        // The first item's root opens EventViewActivity; the screen must show the title, the note
        // and two dates, day 15 and day 14 of Aban 1403.
        list.getChildAt(0).findViewById(R.id.event_list_root).performClick();
        Intent open = shadowOf(events).getNextStartedActivity();
        assertEquals(EventViewActivity.class.getName(), open.getComponent().getClassName());
        Activity event = AppHost.start(open).get();
        String text = shown(event.getWindow().getDecorView());
        assertTrue(text, text.contains("اردوی علمی|"));
        assertTrue(text, text.contains("بازدید از موزه علوم و فناوری|"));
        // Formatting with the "fa" locale gives Persian digits, day padded to two places and year
        // to four, to match the screen's text.
        assertTrue(text, text.contains(String.format(new Locale("fa"), "%2d آبان %04d", 15, 1403)));
        assertTrue(text, text.contains(String.format(new Locale("fa"), "%2d آبان %04d", 14, 1403)));
    }

    /**
     * A picked day stays the month's selected day when the grid binds its cells again: it alone
     * shows selected, paged back to, the month still shows it, and a month's first day stays shown
     * selected.
     */
    @Test
    public void theSelectedDayOutlivesTheGridBindingItsCellsAgain() throws Exception {
        FragmentActivity events = (FragmentActivity) HomeCard.open(R.id.fragment_home_eventsRoot);
        ViewPager2 pager = events.findViewById(R.id.calendar_viewPager);
        // The pager has no adapter right after the card opens, so the test waits for one before
        // reading the current page.
        AppHost.waitFor(() -> pager.getAdapter() != null, 10);
        int thisMonth = pager.getCurrentItem();
        View month = events.getSupportFragmentManager().findFragmentByTag("f" + thisMonth).requireView();
        View date = events.findViewById(R.id.activity_event_txtSelectedDate);

        // Day 1 is picked unless today is day 1, then day 2, so the picked day is never today.
        int pickedDay = new PersianCalendar().getPersianDay() == 1 ? 2 : 1;
        day(month, pickedDay).performClick();
        String picked = shown(date);
        rebind(month);
        // After rebinding, the concatenated selected cells must equal the picked cell's text
        // alone, so a second selected cell would fail.
        assertEquals(shown(day(month, pickedDay)), selected(month));
        pager.setCurrentItem(thisMonth + 1, false);
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(thisMonth, false);
        ShadowLooper.idleMainLooper();
        // Paging one month ahead and back without animation must keep the picked date in the date
        // text.
        assertEquals(picked, shown(date));

        month = showAban1403(events);
        rebind(month);
        rebind(month);
        // In Aban 1403 nothing is picked, yet after two rebinds the month's first day is still the
        // one shown selected.
        assertEquals(shown(day(month, 1)), selected(month));
    }

    /** Pages the calendar back from this month to Aban 1403, the month of the sample events. */
    private static View showAban1403(FragmentActivity events) {
        ViewPager2 pager = events.findViewById(R.id.calendar_viewPager);
        AppHost.waitFor(() -> pager.getAdapter() != null, 10);
        PersianCalendar today = new PersianCalendar();
        // The current month sits at Integer.MAX_VALUE / 2 and each page is one month, so the
        // target adds the month difference, Aban counted as month 8; if today is five months after
        // Aban 1403 the difference is -5 and the pager goes five pages back.
        int page = Integer.MAX_VALUE / 2 + 1403 * 12 + 8 - (today.getPersianYear() * 12 + today.getPersianMonth());
        pager.setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        View month = events.getSupportFragmentManager().findFragmentByTag("f" + page).requireView();
        // Waits until the month page's text includes the month name Aban.
        waitShown(month, "آبان");
        return month;
    }

    /** The cell of a day of the shown month. */
    private static View day(View month, int day) {
        // "%2d" pads a one-digit day with a leading space, and the match is on that text followed
        // by '|', so day 1 can't match day 10 or day 11.
        String text = String.format(new Locale("fa"), "%2d", day);
        ViewGroup grid = month.findViewById(R.id.smart_calendar_recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i).findViewById(R.id.smart_calendar_item_root);
            // Only a clickable cell counts, so a cell showing the same number that isn't clickable
            // is passed over.
            if (shown(cell).startsWith(text + "|") && cell.isClickable())
                return cell;
        }
        // The failure message carries the whole grid's text to show which days were there.
        throw new AssertionError("no day " + day + " in " + shown(grid));
    }

    /** Has the month's grid bind all its cells again, as after a change of its data. */
    private static void rebind(View month) {
        ((RecyclerView) month.findViewById(R.id.smart_calendar_recyclerView)).getAdapter().notifyDataSetChanged();
        // notifyDataSetChanged only schedules the new binding; the idle runs it before any cell is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The texts of the month's cells shown selected. */
    private static String selected(View month) {
        ViewGroup grid = month.findViewById(R.id.smart_calendar_recyclerView);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i).findViewById(R.id.smart_calendar_item_root);
            // Selected cells' texts are joined with nothing between them, so the result differs
            // from a single cell's text whenever more than one is selected.
            if (cell.isSelected()) cells.append(shown(cell));
        }
        return cells.toString();
    }
}
