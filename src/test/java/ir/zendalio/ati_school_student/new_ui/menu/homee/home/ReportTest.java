/*
 * Robolectric tests for the report tab and the WebViewReport screen. The tab's three buttons must
 * each fire an ACTION_VIEW intent for the school server's report page, with a report file name and
 * key 5012. One such page is fetched over the network to check its content. The slider test waits
 * for two school images to download, and the last test starts WebViewReport with and without its
 * url extra.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.new_ui.menu.report.webview.WebViewReport;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Base of every report URL; callers append the report file name, then &keys= and the student
     * key.
     */
    private static final String REPORT = Home.SCHOOL + "/ati_report/report/index.php?filename=";

    @Test
    public void eachReportButtonOpensTheSchoolServersReportPage() throws Exception {
        AppCompatActivity home = Home.open("0012345678", "1234");
        Fragment reports = Home.tab(home, R.id.report);
        // buttons and files are parallel arrays: the button at index i must open the report named
        // at the same index.
        int[] buttons = {R.id.constraintLayout9, R.id.con_2, R.id.con_3};
        String[] files = {"dars_exam_stu", "parvandeh_tahsili_stu", "karname_student"};
        for (int i = 0; i < buttons.length; i++) {
            reports.requireView().findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent from Robolectric's queue, so each pass
            // sees the one its own click started.
            Intent tab = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            assertEquals(REPORT + files[i] + "&keys=5012", tab.getDataString());
        }
        // The karname_student page is read as UTF-8 and must contain the report card heading with
        // the student's name.
        try (InputStream page = new URL(REPORT + "karname_student&keys=5012").openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("کارنامه علی رضایی"));
        }
    }

    @Test
    public void theSliderDownloadsTheSchoolImages() throws Exception {
        AppCompatActivity home = Home.open("0012345678", "1234");
        Home.tab(home, R.id.report);
        // Both file ids 9004 and 9005 must appear in the image folders within 20 seconds.
        AppHost.waitFor(() -> FileUtil.findFileByFileId("9004", FileDownloader.getImageFolders(home)) != null
                && FileUtil.findFileByFileId("9005", FileDownloader.getImageFolders(home)) != null, 20);
    }

    @Test
    public void webViewReportLoadsItsUrlOrSaysItHasNone() throws Exception {
        Intent intent = new Intent(AppHost.prepare(), WebViewReport.class).putExtra("url", REPORT + "karname_student&keys=5012");
        Activity report = AppHost.start(intent).get();
        assertEquals(REPORT + "karname_student&keys=5012",
                shadowOf((WebView) report.findViewById(R.id.webview_)).getLastLoadedUrl());

        // Built with no extras, the activity toasts Not Set URL Extra and finishes itself.
        Activity none = Robolectric.buildActivity(WebViewReport.class).setup().get();
        assertEquals("Not Set URL Extra", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}
