/*
 * Robolectric tests of the comment screen of a channel post: replying, sending image and voice
 * comments, and a comment whose send fails. Each test starts from comments(), which opens channel
 * row 1 as the sample member, taps the first post's comment button and waits for loading to end.
 * send writes and sends a comment, and sent waits until that comment's row is confirmed. New
 * comments are appended, so a test reads the adapter count before sending and expects its comments
 * at that index and after it.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.customViews.TimerTextView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.activities.ChatSendImageActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.Microphone;

@RunWith(RobolectricTestRunner.class)
public class ChannelCommentTest {

    /** The comments of the school news channel's first post, opened from its comment button. */
    static Activity comments() throws Exception {
        // Row 1 is the channel that ChannelTest opens as a member, without the post-sending
        // section.
        Activity channel = ChannelTest.channel("0012345678", "1234", 1);
        Channels.row(channel.findViewById(R.id.activity_channel_recyclerView), 0).findViewById(R.id.item_channel_post_imgCommentRoot).performClick();
        // The comment button starts the screen for a result, and Robolectric only records that
        // intent, so the test starts it through AppHost.
        Activity comments = AppHost.start(shadowOf(channel).getNextStartedActivityForResult().intent).get();
        View loading = comments.findViewById(R.id.content_loading);
        // Waiting for the loading view to leave keeps later reads from seeing the list before its
        // comments arrive.
        AppHost.waitFor(() -> loading.getVisibility() != View.VISIBLE, 20);
        return comments;
    }

    /** Writes the text in the comment box and sends it. */
    static void send(Activity comments, String text) {
        ((TextView) comments.findViewById(R.id.activity_channel_comment_edtComment)).setText(text);
        comments.findViewById(R.id.activity_channel_comment_btnSendComment).performClick();
    }

    /** The comment at this row, once it is there and sent: no longer loading, and open to replies. */
    static View sent(Activity comments, int row) {
        RecyclerView list = comments.findViewById(R.id.activity_channel_comment_recyclerview);
        // Both checks run again on each poll, because the row may exist before its reply button
        // shows; a hidden reply button means the comment is not yet sent.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() > row
                && Channels.row(list, row).findViewById(R.id.item_homework_answers_students_btnReply).getVisibility() == View.VISIBLE, 30);
        // The row is looked up again rather than kept from the wait, since the list may rebind its
        // views in between.
        return Channels.row(list, row);
    }

    /**
     * Runs with the Microphone shadow for the recording step; the reply, the image comment and the
     * voice comment are expected at next, next + 1 and next + 2.
     */
    @Test
    @Config(shadows = Microphone.class)
    public void aMemberRepliesAndCommentsWithAnImageAndAVoice() throws Exception {
        Activity comments = comments();
        RecyclerView list = comments.findViewById(R.id.activity_channel_comment_recyclerview);
        // Read before anything is sent, so next is the index the first new comment takes.
        int next = list.getAdapter().getItemCount();
        Channels.row(list, 2).findViewById(R.id.item_homework_answers_students_btnReply).performClick();
        send(comments, "متشکرم");
        View reply = sent(comments, next);
        // The reply row quotes the text of the comment at row 2; the second test expects the same
        // text in the reply bar.
        assertEquals("تا پایان آذر", ((TextView) reply.findViewById(R.id.item_chat_replySection_txtReplyText)).getText().toString());

        // Granted up front, because the attach and record buttons need storage, camera and audio
        // permissions.
        shadowOf(comments.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        comments.findViewById(R.id.activity_channel_comment_btnAddFile).performClick();
        Intent picker = shadowOf(comments).getNextStartedActivityForResult().intent;
        String picture = Channels.picture("barnameh.png").getPath();
        // The picker is answered under the extra key it returns paths in; the screen then starts
        // ChatSendImageActivity to preview the picked image.
        shadowOf(comments).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("ir.belmevik.smartfilebrowser.RESULT_PATHS", new String[]{picture}));
        Intent preview = shadowOf(comments).getNextStartedActivityForResult().intent;
        assertEquals(ChatSendImageActivity.class.getName(), preview.getComponent().getClassName());
        // The preview returns the image path and a caption, and the screen sends them as one
        // comment.
        shadowOf(comments).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("key_image_path", picture).putExtra("key_comment_text", "برنامه من"));
        sent(comments, next + 1);

        View record = comments.findViewById(R.id.record_panel_btnRecordButton);
        // ACTION_DOWN starts recording and ACTION_UP sends it; waiting on the timer in between
        // makes the clip at least two seconds long.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TimerTextView seconds = comments.findViewById(R.id.record_panel_txtTimeRecorded);
        AppHost.waitFor(() -> seconds.getSecond() >= 2, 10);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        sent(comments, next + 2);
    }

    /** A reply tapped while the bar of a cancelled one is closing shows the newly picked comment. */
    @Test
    public void aReplyTappedWhileTheCancelledOneClosesShowsTheNewComment() throws Exception {
        Activity comments = comments();
        RecyclerView list = comments.findViewById(R.id.activity_channel_comment_recyclerview);
        // The 200 ms idle lets the reply bar for row 1 finish opening before it is cancelled.
        Channels.row(list, 1).findViewById(R.id.item_homework_answers_students_btnReply).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        comments.findViewById(R.id.activity_channel_comment_replyToSection_btnCancelReply).performClick();
        // Tapped without running the looper, so the cancelled bar is still closing when row 2 is
        // picked.
        Channels.row(list, 2).findViewById(R.id.item_homework_answers_students_btnReply).performClick();

        // After the close has had time to end, the bar must stay visible and quote row 2, not row
        // 1.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ViewGroup bar = comments.findViewById(R.id.activity_channel_comment_replyToSectionContainer);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("تا پایان آذر", ((TextView) bar.findViewById(R.id.item_chat_replySection_txtReplyText)).getText().toString());
    }

    @Test
    public void aFailedCommentKeepsTheScreenOpenUntilResentAndOnlyOwnCommentsCanBeDeleted() throws Exception {
        Activity comments = comments();
        RecyclerView list = comments.findViewById(R.id.activity_channel_comment_recyclerview);
        // The failed comment is expected at this index, the first one after the loaded comments.
        int row = list.getAdapter().getItemCount();
        FragmentManager fragments = ((FragmentActivity) comments).getSupportFragmentManager();
        // The old value is saved so that the finally block restores it for later tests.
        String proxyPort = System.getProperty("http.proxyPort");
        try {
            // With the proxy port set to 1, the send fails.
            System.setProperty("http.proxyPort", "1");
            send(comments, "سؤال دارم");
            AppHost.waitFor(() -> {
                // The tap is retried on each poll, and the looper runs so that the dialog fragment
                // can be added; the wait ends when the commentMoreDialog fragment exists.
                Channels.row(list, row).findViewById(R.id.item_homework_answers_students_contentRipple).performClick();
                ShadowLooper.idleMainLooper();
                return fragments.findFragmentByTag("commentMoreDialog") != null;
            }, 30);
        } finally {
            // Restored before the resend, which must reach the server.
            System.setProperty("http.proxyPort", proxyPort);
        }
        // Going back while a comment is unsent shows the closing_warning dialog, and cancelling it
        // keeps the screen open.
        comments.onBackPressed();
        View warning = Channels.dialog(comments, "closing_warning");
        assertEquals(comments.getString(R.string.comment_closing_activity_message),
                ((TextView) warning.findViewById(R.id.dialog_warning_txtMessage)).getText().toString());
        warning.findViewById(R.id.dialog_warning_btn_cancel).performClick();
        // The commentMoreDialog opened during the failure is still shown, and its resend entry
        // sends the comment again.
        Channels.dialog(comments, "commentMoreDialog").findViewById(R.id.dialog_comment_more_resendContainer).performClick();
        // Once resent, the user's own comment offers a delete entry in its menu.
        sent(comments, row).findViewById(R.id.item_homework_answers_students_contentRipple).performClick();
        Channels.dialog(comments, "commentMoreDialog").findViewById(R.id.dialog_comment_more_deleteCommentContainer).performClick();
        Channels.dialog(comments, "deleteCommentDialog").findViewById(R.id.dialog_delete_btnDelete).performClick();
        // Deleting keeps the row and only changes its text, so the wait ends when the sent text is
        // gone from that row.
        AppHost.waitFor(() -> !"سؤال دارم".contentEquals(((TextView) Channels.row(list, row).findViewById(R.id.item_homework_answers_students_txtComment)).getText()), 20);
        assertEquals(View.GONE, Channels.row(list, row).findViewById(R.id.item_homework_answers_students_btnReply).getVisibility());
        // The comment at row 1 is another member's, so its menu hides the delete entry.
        Channels.row(list, 1).findViewById(R.id.item_homework_answers_students_contentRipple).performClick();
        assertEquals(View.GONE, Channels.dialog(comments, "commentMoreDialog").findViewById(R.id.dialog_comment_more_deleteCommentContainer).getVisibility());
    }
}
