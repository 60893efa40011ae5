/*
 * Robolectric tests for the bus service screen opened from Home's service card. The screen holds
 * its pages in a ViewPager with matching tabs and opens on index 2, the driver page shown by Temp.
 * A login with no driver gets a toast and the screen closes. The driver page's OK button opens a
 * map whose first marker is later replaced by a live one. The package-level page helper, also used
 * by TripAndAlertTest, finds a page's view by fragment class.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.servic;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.shown;
import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.servic.fragments.temp.Temp;

@RunWith(RobolectricTestRunner.class)
public class ServicTest {

    @Test
    public void showsTheDriver() throws Exception {
        FragmentActivity bus = (FragmentActivity) HomeCard.open(R.id.fragment_home_serviceRoot);
        View driver = page(bus, Temp.class);
        // The driver's name, phone, vehicle and plate parts must all appear on the driver page.
        waitShown(driver, "محمدی|09127777777|ون هیوندای|345|ع|11|12|رضا|");
    }

    @Test
    public void noDriverSaysSoAndCloses() throws Exception {
        // This second login has no driver; the screen must finish within 30 seconds and its latest
        // toast must say so.
        HomeCard.login("0012345679", "5678");
        Activity bus = HomeCard.tap(R.id.fragment_home_serviceRoot);
        AppHost.waitFor(bus::isFinishing, 30);
        assertEquals("راننده ای برای شما ثبت نشده است", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMapFollowsTheBus() throws Exception {
        FragmentActivity bus = (FragmentActivity) HomeCard.open(R.id.fragment_home_serviceRoot);
        page(bus, Temp.class).findViewById(R.id.btn_ok).performClick();
        // HomeCard.next yields the map activity started by the OK button.
        FragmentActivity map = (FragmentActivity) HomeCard.next(bus).get();
        View shown = map.getSupportFragmentManager().findFragmentById(R.id.map).requireView();
        // Right after layout the map shows the marker labelled fff; 15 seconds of main-looper time
        // later, a live marker with 35.72 in its text has replaced it.
        ShadowLooper.idleMainLooper();
        assertTrue(shown(shown).contains("Marker fff"));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        waitShown(shown, "Marker Live: 35.72");
        assertFalse(shown(shown).contains("Marker fff"));
    }

    /**
     * Returns the root view of the first fragment of the given class, so a pager page is found
     * whatever its index; throws AssertionError if no such fragment exists.
     */
    static View page(FragmentActivity bus, Class<? extends Fragment> type) {
        for (Fragment f : bus.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The screen opens on the driver's page with its tab selected, and tapping the first tab shows the first page. */
    @Test
    public void theTabsFollowThePages() throws Exception {
        FragmentActivity bus = (FragmentActivity) HomeCard.open(R.id.fragment_home_serviceRoot);
        TabLayout tabs = bus.findViewById(R.id.tab_layout);
        ViewPager pages = bus.findViewById(R.id.view_pager);
        // Index 2 is the driver page, and the tab strip must agree with the pager.
        assertEquals(2, pages.getCurrentItem());
        assertEquals(2, tabs.getSelectedTabPosition());

        // Clicking the first tab's view and idling the looper must move the pager to page 0.
        tabs.getTabAt(0).view.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, pages.getCurrentItem());
    }
}
