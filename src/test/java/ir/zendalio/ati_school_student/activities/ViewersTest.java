/*
 * Robolectric tests of the app's viewer and log screens: the exception screen opened from a
 * progress dialog, the PDF and image viewers reached through file paths, the error-log screen, and
 * a calendar test screen. Each test builds its own activities through AppHost, drives them with
 * clicks and main-looper idling, and checks the shown text, visibility, log output or the intents
 * the screens start. The two tests that send a log call AppHost.server() before anything else.
 */
package ir.zendalio.ati_school_student.activities;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.ErrorLog;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home;

@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    @Test
    public void theExceptionButtonShowsTheLogWithoutItsHiddenPartsAndSendsIt() throws Exception {
        AppHost.server();
        AppCompatActivity host = (AppCompatActivity) AppHost.start(new Intent(AppHost.prepare(), TestActivity.class)).get();
        ProgressDialog progress = ProgressDialog.getInstance("ارسال", "لطفاً صبر کنید");
        progress.showProgressDialog(host.getSupportFragmentManager(), "progress");
        // The dialog is shown through a fragment transaction, so the looper must run before
        // showExceptionButton and requireView can reach its view; without the idle requireView has
        // no view to give.
        ShadowLooper.idleMainLooper();
        // The part between the two '#' marks is what the log screen first leaves out: removing
        // "#session=abc123#" leaves the two spaces around it, which is why the awaited text has a
        // double space.
        progress.showExceptionButton("پاسخ سرور نامعتبر #session=abc123# در دریافت نمرات");
        progress.requireView().findViewById(R.id.progress_dialog_btnShowException).performClick();

        // The exception screen is started from what the host was asked to open by the click, not
        // from a hand-made intent.
        AppCompatActivity log = (AppCompatActivity) AppHost.start(Home.next(host)).get();
        View root = log.getWindow().getDecorView();
        AppHost.waitFor(() -> "پاسخ سرور نامعتبر  در دریافت نمرات".equals(text(root, R.id.activity_exception_txtExceptionMessage)), 5);
        // Five taps on the toolbar switch the screen to the full message, the '#' span included,
        // as the next assertion checks.
        for (int tap = 0; tap < 5; tap++) log.findViewById(R.id.activity_exception_toolbar).performClick();
        assertEquals("پاسخ سرور نامعتبر #session=abc123# در دریافت نمرات", text(root, R.id.activity_exception_txtExceptionMessage));
        log.findViewById(R.id.activity_exception_btnSend).performClick();
        // Sending shows a progress dialog tagged "send_to_support" that ends on the
        // sent-to-support success text, and only after that does the screen finish.
        Home.waitForProgress(log.getSupportFragmentManager(), "send_to_support", R.string.log_sent_to_supoort_success);
        AppHost.waitFor(log::isFinishing, 5);
    }

    @Test
    public void aPdfPathOpensTheViewerWithItsExamTimerAndSharing() throws Exception {
        // The PDF is never written to its folder, so the viewer opens on a missing file; the
        // bundle asks for the exam timer with an expiry already past, which makes the timer read
        // the exam-ended text.
        Context context = AppHost.prepare();
        File pdf = new File(FileDownloader.getPDFFolders(context)[0], "9010.pdf");
        Bundle exam = new Bundle();
        exam.putBoolean(PdfViewActivity.KEY_SHOW_EXPIRE_TIME, true);
        exam.putString(PdfViewActivity.KEY_EXPIRE_DATE_TIME, "2020-03-01 10:00:00");
        Activity host = AppHost.start(new Intent(context, TestActivity.class)).get();
        FileUtil.openFile(host, pdf, exam, null);

        // openFile does not start the viewer here; the test takes the intent it queued on the
        // host, checks the path extra and starts it itself.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(pdf.getPath(), intent.getStringExtra(PdfViewActivity.KEY_PDF_PATH));
        Activity viewer = AppHost.start(intent).get();
        assertEquals(viewer.getString(R.string.exam_time_ended), text(viewer.getWindow().getDecorView(), R.id.timer_text_view));
        // the file isn't there: the viewer says so instead of drawing pages
        assertEquals(View.VISIBLE, ((ViewGroup) viewer.findViewById(R.id.pdf_view)).getChildAt(1).getVisibility());
        shadowOf(viewer).clickMenuItem(R.id.action_share);
        // Share starts a chooser, so the real share intent is the one inside EXTRA_INTENT: typed
        // application/pdf, with a stream URI ending in the file's name.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("/9010.pdf"));
    }

    @Test
    public void anImageOpensFullScreenAndATapHidesTheBar() throws Exception {
        Context context = AppHost.prepare();
        File image = new File(FileDownloader.getImageFolders(context)[0], "9004.png");
        // Three bytes are enough for the file to exist; the click on the image hides the bar and
        // marks the image with the tag "hidden".
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Activity viewer = AppHost.start(new Intent(context, SingleImageViewActivity.class)
                .putExtra(SingleImageViewActivity.KEY_IMAGE_PATH, image.getPath())).get();
        viewer.findViewById(R.id.single_imageView).performClick();
        assertEquals("hidden", viewer.findViewById(R.id.single_imageView).getTag());

        ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("/9004.png"));
    }

    @Test
    public void errorLogShowsTheMessageAndPostsIt() throws Exception {
        AppHost.server();
        // ErrorLog takes the message, code and file name as extras and shows the message as given.
        Activity log = AppHost.start(new Intent(AppHost.prepare(), ErrorLog.class)
                .putExtra("message", "NullPointerException در صفحه نمرات").putExtra("code", "12").putExtra("file_name", "ScoresActivity2")).get();
        assertEquals("NullPointerException در صفحه نمرات", text(log.getWindow().getDecorView(), R.id.txt_errorLog));
        log.findViewById(R.id.fab_errorLog).performClick();
        // Checked right after the click with no waiting, so the screen finishes at once while
        // posting.
        assertTrue(log.isFinishing());
    }

    @Test
    public void testActivityShowsACalendarAndLogsADateRange() throws Exception {
        Activity test = AppHost.start(new Intent(AppHost.prepare(), TestActivity.class)).get();
        // The calendar view serves only to find its parent; the parent's second child is the
        // control that writes the range to the log.
        ViewGroup root = (ViewGroup) test.findViewById(R.id.activity_attendance_calendarView).getParent();
        root.getChildAt(1).performClick();
        // The first entry under tag "TTT" must begin with the range text "diff is = 4/20/2020".
        assertTrue(ShadowLog.getLogsForTag("TTT").get(0).msg.startsWith("diff is = 4/20/2020"));
    }
}
