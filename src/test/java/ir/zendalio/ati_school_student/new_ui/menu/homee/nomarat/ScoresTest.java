/*
 * Robolectric tests for the two scores screens. The one opened from Home's scores card lists
 * scores grouped under month headings. The older ScoresActivity shows class and exam scores on two
 * tabs and filters them by a toolbar query. A class-type ScoresFragment2 placed in it shows the
 * scores table.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.shown;
import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.NormalToolbar;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.activities.ScoresActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.fragments.ScoresFragment2;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    @Test
    public void scoresAreListedByMonthUnderTheMonthsPicture() throws Exception {
        // The host's part: Picasso's manifest provider, which Robolectric does not install.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity scores = HomeCard.open(R.id.fragment_home_scoresRoot);
        RecyclerView list = scores.findViewById(R.id.activity_scores_recyclerView);

        // The last row is awaited first, so the whole list has loaded; scrolling back to position
        // 0 then brings the first month heading and its score on screen.
        waitShown(list, "26|پنجشنبه|ادبیات فارسی||خیلی خوب|انشای خوبی بود|آبان 1403||میان‌ترم|ادبیات فارسی|16.75|");
        list.scrollToPosition(0);
        waitShown(list, "مهر 1403|15|یکشنبه|ریاضی|18.5|");
    }

    @Test
    public void olderScoresScreenShowsClassAndExamScoresInTabsAndSearchesThem() throws Exception {
        // The scores card starts ScoresActivity2, so this older screen is started directly after
        // logging in.
        HomeCard.login("0012345678", "1234");
        FragmentActivity scores = (FragmentActivity) AppHost.start(new Intent(AppHost.prepare(), ScoresActivity.class)).get();
        View page = scores.findViewById(R.id.activity_scores_fragmentContainer);

        waitShown(page, "ادبیات فارسی|کلاسی|1403/07/26|");
        waitShown(page, "علوم تجربی|کلاسی|1403/07/23|17|");
        NormalToolbar toolbar = scores.findViewById(R.id.activity_scores_toolbar);
        // Filtering on the science subject must drop every math row while the science row stays.
        toolbar.setQuery("علوم", true);
        AppHost.waitFor(() -> !shown(page).contains("ریاضی"), 10);
        waitShown(page, "علوم تجربی|");

        // The query is cleared before tab 1 is selected; that tab's rows carry the exam type and
        // never the class label.
        toolbar.setQuery("", true);
        ((TabLayout) scores.findViewById(R.id.activity_scores_tabLayout)).getTabAt(1).select();
        waitShown(page, "ادبیات فارسی|میان‌ترم|1403/08/12||16.75|");
        assertFalse(shown(page).contains("کلاسی"));

        // A class-type ScoresFragment2 replaces the page; idling the main looper runs the commit
        // before its scores table is checked.
        scores.getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_scores_fragmentContainer, ScoresFragment2.getInstance(ScoresFragment2.Type.TYPE_CLASS)).commit();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_scores_scoresTable).getVisibility());
    }
}
