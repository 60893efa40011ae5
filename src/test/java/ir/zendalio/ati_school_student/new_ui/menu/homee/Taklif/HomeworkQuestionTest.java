/*
 * Checks a homework question screen opened from the list. Its toolbar shows the exam's end or a
 * message that the time has ended, and its attachments download on a first tap and open in a
 * viewer on a second. Each viewer is checked through the next intent the screen started: its
 * class, and the extras that turn on the expiry timer and block screenshots.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.activities.PdfViewActivity;
import ir.zendalio.ati_school_student.activities.SingleImageViewActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;

@RunWith(RobolectricTestRunner.class)
public class HomeworkQuestionTest {

    @Test
    public void anExamShowsItsEndAndOpensItsDownloadedFilesUnderTheTimerWhileAnEndedOneSaysSo() throws Exception {
        Activity list = Homework.list("0012345678", "1234");
        Activity exam = Homework.open(list, "آزمون آنلاین فصل ۱");
        TextView end = exam.findViewById(R.id.activity_homework_answers_comment_toolbar_answerTimer);
        // The expected text is the format resource filled with a date and a time, so it follows
        // any change to that resource.
        assertEquals(exam.getString(R.string.exam_end_time_text_S, "1420/12/29", "۲۳:۵۹"), end.getText().toString());
        HomeCard.waitShown(exam.findViewById(R.id.activity_homework_answers_comment_recyclerview), "عدد ۱۲۰ را به عوامل اول تجزیه کنید.");

        ViewGroup files = exam.findViewById(R.id.item_homework_answers_question_attachmentsRecyclerView);
        // The first tap on the file starts its download; the download icon turning GONE marks the
        // end of it, and only after that does the second tap open the viewer.
        View pdf = files.getChildAt(0).findViewById(R.id.attachment_file_view_imgFile);
        pdf.performClick();
        AppHost.waitFor(() -> files.getChildAt(0).findViewById(R.id.attachment_file_view_imgDownloadIcon).getVisibility() == View.GONE, 30);
        files.getChildAt(0).findViewById(R.id.attachment_file_view_imgFile).performClick();
        Intent viewer = shadowOf(exam).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), viewer.getComponent().getClassName());
        // Both extras default to false, so only an intent that sets both to true passes.
        assertTrue(viewer.getBooleanExtra("show_expire_timer", false) && viewer.getBooleanExtra("disable_screenshot", false));
        assertEquals("2042-03-19 23:59:00", viewer.getStringExtra("expire_date_time"));
        assertEquals("tamrin-fasl-2.pdf", viewer.getStringExtra("pdf_name"));
        // The file at pdf_path must begin with the PDF header bytes; ISO-8859-1 maps each byte to
        // one char, so the raw bytes are compared.
        assertTrue(new String(Files.readAllBytes(new File(viewer.getStringExtra("pdf_path")).toPath()), "ISO-8859-1").startsWith("%PDF-"));

        // The second attachment is an image: its hover view starts the download and its picture
        // opens the image viewer.
        files.getChildAt(1).findViewById(R.id.attachment_image_view_hoverView).performClick();
        AppHost.waitFor(() -> files.getChildAt(1).findViewById(R.id.attachment_image_view_imgDownloadIcon).getVisibility() == View.GONE, 30);
        files.getChildAt(1).findViewById(R.id.attachment_image_view_imgPic).performClick();
        viewer = shadowOf(exam).getNextStartedActivity();
        assertEquals(SingleImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getBooleanExtra("disable_screenshot", false) && new File(viewer.getStringExtra("image_path")).length() > 0);

        exam.finish();
        Activity ended = Homework.open(list, "آزمونک علوم");
        // A question whose time has passed shows the ended message where the end time would be.
        assertEquals(ended.getString(R.string.exam_time_ended),
                ((TextView) ended.findViewById(R.id.activity_homework_answers_comment_toolbar_answerTimer)).getText().toString());
    }
}
