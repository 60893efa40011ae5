/*
 * Drives the comment thread of a homework question screen under Robolectric. Each test opens a
 * screen through Homework.open, acts on views by id, and reads the thread back from the adapter's
 * current list through comments. Sends finish in the background, so each test keeps the
 * ChatItemModel it added and polls its send or comment status with AppHost.waitFor, with a limit
 * of 30, before asserting. The newest comment is taken to be the last list entry, which holds only
 * while nothing else is appended to the thread during the test.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.HomeworkCommentsAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.ChatItemModel;

/**
 * The Microphone shadow stands in for MediaRecorder in every test of this class, so a stopped
 * recording leaves a file the voice test can send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Microphone.class)
public class HomeworkCommentTest {

    @Test
    public void askingBeforeAnyAnswerCreatesOneSendsTheQuestionToTheTeacherAndDeletesIt() throws Exception {
        Activity exam = Homework.open("0012345678", "1234", "آزمون آنلاین فصل ۱");
        // The add-comment button opens the comment editor, the text is written into the editor
        // view, and then the send button sends it.
        Homework.write(exam, R.id.item_homework_answers_students_btnAddComment, R.id.homework_add_commentView, "سؤال ۲ را نفهمیدم");
        exam.findViewById(R.id.activity_homework_answers_comment_btnSendComment).performClick();

        List<Object> thread = comments(exam);
        // The model object is kept and polled later, so the test relies on the thread updating
        // this same object in place rather than replacing it.
        ChatItemModel sent = (ChatItemModel) thread.get(thread.size() - 1);
        AppHost.waitFor(() -> sent.getSendStatus() == ChatItemModel.SEND_STATUS_SENT, 30);
        assertEquals("سؤال ۲ را نفهمیدم", sent.getCommentText());
        // The conversation id must be made only of digits, e.g. "42"; an empty id fails because
        // the pattern needs at least one digit.
        assertTrue(sent.getConversationId().matches("\\d+"));

        ViewGroup rows = exam.findViewById(R.id.activity_homework_answers_comment_recyclerview);
        // Deleting takes three taps in this order: the row's content ripple opens the more dialog,
        // its delete entry opens the confirm dialog, and that dialog's delete button sends the
        // request.
        Homework.row(rows, "سؤال ۲ را نفهمیدم").findViewById(R.id.item_homework_answers_students_contentRipple).performClick();
        Homework.dialog(exam, "commentMoreDialog").findViewById(R.id.dialog_comment_more_deleteCommentContainer).performClick();
        Homework.dialog(exam, "deleteCommentDialog").findViewById(R.id.dialog_delete_btnDelete).performClick();
        // After deletion the same model stays in the thread: its status changes and its text is
        // replaced by the deleted-message placeholder that the next line checks.
        AppHost.waitFor(() -> sent.getCommentStatus() == ChatItemModel.COMMENT_STATUS_DELETED, 30);
        assertEquals("این پیام حذف شد", sent.getCommentText());
    }

    @Test
    public void aPickedImageGoesThroughTheCaptionPreviewAndIsSentWithItsCaption() throws Exception {
        // The test picture is prepared here so that the gallery pick below can select it by name.
        Homework.allowFilesAndMicrophone();
        Homework.picture("rah-hal.png");
        Activity question = Homework.open("0012345678", "1234", "تمرین‌های فصل ۲");
        ((EditText) question.findViewById(R.id.activity_homework_answers_comment_edtComment)).setText("راه حل من");
        question.findViewById(R.id.activity_homework_answers_comment_btnAddFile).performClick();
        Homework.pick(question, "گالری", "rah-hal.png");

        // The preview intent is kept because receiveResult below has to be given the intent that
        // the question screen started.
        Intent preview = HomeCard.started(question);
        Activity caption = AppHost.start(preview).get();
        // The caption screen must block screenshots, so FLAG_SECURE has to be set in its window
        // flags.
        assertTrue((caption.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        EditText text = caption.findViewById(R.id.activity_chat_send_image_edtCommentText);
        assertEquals("راه حل من", text.getText().toString());
        text.setText("راه حل مسئله ۳");
        caption.findViewById(R.id.activity_chat_send_image_btnSend).performClick();
        // Robolectric does not pass an activity result back by itself, so the caption screen's
        // result is handed to the question screen here; without this no comment is added.
        shadowOf(question).receiveResult(preview, Activity.RESULT_OK, shadowOf(caption).getResultIntent());

        List<Object> thread = comments(question);
        ChatItemModel sent = (ChatItemModel) thread.get(thread.size() - 1);
        AppHost.waitFor(() -> sent.getSendStatus() == ChatItemModel.SEND_STATUS_SENT, 30);
        assertEquals("راه حل مسئله ۳", sent.getCommentText());
        // The sent comment carries the caption as edited on the caption screen, not the text typed
        // first, and its first attachment has a file id.
        assertNotNull(sent.getAttachmentModels().get(0).getFileId());
    }

    @Test
    public void aVoiceLongerThanThreeMinutesIsCutThereAndSentOnce() throws Exception {
        Homework.allowFilesAndMicrophone();
        Activity question = Homework.open("0012345678", "1234", "تمرین‌های فصل ۲");
        List<Object> thread = comments(question);
        // The size is read before recording so the test can check that exactly one comment was
        // appended.
        int before = thread.size();
        // Asks Homework.record for 190, which is more than the 180 seconds in three minutes, so
        // the length limit must cut the recording.
        Homework.record(question, 190);

        assertEquals(question.getString(R.string.can_not_record_more_than_three_minutes), ShadowToast.getTextOfLatestToast());
        // Exactly one comment is added even though the limit stopped the recording, so the cut
        // must not send the voice a second time.
        assertEquals(before + 1, thread.size());
        ChatItemModel voice = (ChatItemModel) thread.get(before);
        AppHost.waitFor(() -> voice.getSendStatus() == ChatItemModel.SEND_STATUS_SENT, 30);
        // The attachment's original name must end in .amr, which matches the header the Microphone
        // shadow writes.
        assertTrue(voice.getAttachmentModels().get(0).getOriginalFileName().endsWith(".amr"));
    }

    /** A refresh of a thread that has comments keeps a single comment editor. */
    @Test
    public void aRefreshOfAThreadWithCommentsKeepsOneCommentEditor() throws Exception {
        Activity question = Homework.open("0012345678", "1234", "تمرین‌های فصل ۲");
        ((Toolbar) question.findViewById(R.id.activity_homework_answers_comment_toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        View loading = question.findViewById(R.id.content_loading);
        AppHost.waitFor(() -> loading.getVisibility() != View.VISIBLE, 30);

        ViewGroup section = question.findViewById(R.id.activity_homework_answers_comment_sendCommentSectionContainer);
        int editors = 0;
        // Counts only the section's direct children that carry the comment editor id; a refresh
        // that added the editor again would make this 2.
        for (int i = 0; i < section.getChildCount(); i++) if (section.getChildAt(i).getId() == R.id.homework_add_commentView) editors++;
        assertEquals(1, editors);
    }

    /** A reply tapped while the bar of a cancelled one is closing shows the newly picked comment. */
    @Test
    public void aReplyTappedWhileTheCancelledOneClosesShowsTheNewComment() throws Exception {
        Activity question = Homework.open("0012345678", "1234", "تمرین‌های فصل ۲");
        ((EditText) question.findViewById(R.id.activity_homework_answers_comment_edtComment)).setText("سؤال دارم");
        // A comment of the student's own is sent first so the thread has a row the second reply
        // can target.
        question.findViewById(R.id.activity_homework_answers_comment_btnSendComment).performClick();
        List<Object> thread = comments(question);
        ChatItemModel sent = (ChatItemModel) thread.get(thread.size() - 1);
        AppHost.waitFor(() -> sent.getSendStatus() == ChatItemModel.SEND_STATUS_SENT, 30);

        RecyclerView rows = question.findViewById(R.id.activity_homework_answers_comment_recyclerview);
        // Scrolls so that adapter position 2 is laid out, because findViewHolderForAdapterPosition
        // returns null for a position that is not bound.
        rows.scrollToPosition(2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_homework_answers_students_btnReply).performClick();
        // The reply button on the student's own row is looked up now and clicked only later, after
        // the first reply has been cancelled.
        View mine = Homework.row(rows, "سؤال دارم").findViewById(R.id.item_homework_answers_students_btnReply);
        // The order matters: the reply to row 2 opens the bar, 200 ms pass, cancel starts closing
        // the bar, and the second reply is tapped while the bar is still closing.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        question.findViewById(R.id.activity_homework_answers_comment_replyToSection_btnCancelReply).performClick();
        mine.performClick();

        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ViewGroup bar = question.findViewById(R.id.activity_homework_answers_comment_replyToSectionContainer);
        // After another 200 ms the bar must be visible and show the second reply's comment, so the
        // closing of the first reply must not hide it.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("سؤال دارم", ((TextView) bar.findViewById(R.id.item_chat_replySection_txtReplyText)).getText().toString());
    }

    /**
     * Test code reads this list's size before and after an action, so it relies on the returned
     * list reflecting later additions; the recycler's adapter must be a HomeworkCommentsAdapter or
     * the cast fails.
     */
    public static List<Object> comments(Activity question) {
        RecyclerView thread = question.findViewById(R.id.activity_homework_answers_comment_recyclerview);
        return ((HomeworkCommentsAdapter) thread.getAdapter()).getCurrentList();
    }
}
