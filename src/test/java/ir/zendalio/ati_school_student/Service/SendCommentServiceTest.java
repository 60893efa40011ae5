/*
 * Checks that a homework comment that fails to send while the network is unreachable is marked
 * failed. Leaving the screen must then show a closing warning, and resending from the comment's
 * menu must deliver the comment once the network works again, after which the screen can close.
 * The network is cut by pointing http.proxyPort at a port that is closed before use, and the old
 * value is put back after the failure.
 */
package ir.zendalio.ati_school_student.Service;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.Homework;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.HomeworkCommentTest;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.ChatItemModel;

@RunWith(RobolectricTestRunner.class)
public class SendCommentServiceTest {

    @Test
    public void aCommentThatFailsOfflineStaysPendingWarnsOnLeavingAndIsResent() throws Exception {
        Activity question = Homework.open("0012345678", "1234", "تمرین‌های فصل ۲");
        List<Object> thread = HomeworkCommentTest.comments(question);
        String proxyPort = System.getProperty("http.proxyPort");
        // Port 0 gets a free port, and closing it at once leaves a port nothing listens on, so
        // connections that follow the proxy setting are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        ChatItemModel comment;
        try {
            ((EditText) question.findViewById(R.id.activity_homework_answers_comment_edtComment)).setText("جواب مسئله ۵ چند است؟");
            question.findViewById(R.id.activity_homework_answers_comment_btnSendComment).performClick();
            // Read after the send, the last item of the thread list is the new comment.
            comment = (ChatItemModel) thread.get(thread.size() - 1);
            AppHost.waitFor(() -> comment.getSendStatus() == ChatItemModel.SEND_STATUS_FAILED, 30);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // With a failed comment pending, back must show the closing_warning dialog with the
        // comment message instead of finishing.
        question.onBackPressed();
        HomeCard.waitShown(Homework.dialog(question, "closing_warning"), question.getString(R.string.comment_closing_activity_message));
        // Cancel closes the warning and keeps the screen open.
        Homework.dialog(question, "closing_warning").findViewById(R.id.dialog_warning_btn_cancel).performClick();

        ViewGroup rows = question.findViewById(R.id.activity_homework_answers_comment_recyclerview);
        // The row is found by its text, and tapping it opens commentMoreDialog, whose resend entry
        // sends the comment again.
        Homework.row(rows, "جواب مسئله ۵ چند است؟").findViewById(R.id.item_homework_answers_students_contentRipple).performClick();
        Homework.dialog(question, "commentMoreDialog").findViewById(R.id.dialog_comment_more_resendContainer).performClick();
        AppHost.waitFor(() -> comment.getSendStatus() == ChatItemModel.SEND_STATUS_SENT, 30);
        // Once sent, the comment holds a numeric id from the server.
        assertTrue(comment.getCommentId().matches("\\d+"));
        question.onBackPressed();
        // With nothing pending, back now finishes the activity.
        assertTrue(question.isFinishing());
    }
}
