/*
 * Robolectric tests of a school news channel screen. A member opens downloaded attachments. An
 * admin publishes text, file and voice posts, resends a failed post, deletes a post, lists a
 * post's receivers and switches comments for a post and for new posts. channel() logs in, opens
 * the channel list, taps a row and waits for the posts to load; ChannelCommentTest and
 * ChannelInfoTest build on it. postMenu taps a post's text to open the post_more dialog, which the
 * admin tests use for resending, deleting, receivers and comment switches.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.activities.PdfViewActivity;
import ir.zendalio.ati_school_student.customViews.SmartPlayer2;
import ir.zendalio.ati_school_student.customViews.TimerTextView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.FullScreenSliderActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.Microphone;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    /** Opens the channel at this row of the student's list, once its posts have loaded. */
    static Activity channel(String user, String password, int row) throws Exception {
        // Channels.login signs the user in, list opens the channel list and tap starts the channel
        // at the given row.
        Activity list = Channels.list(Channels.login(user, password));
        Activity channel = Channels.tap(list, list.findViewById(R.id.activity_channelList_recyclerView), row);
        View loading = channel.findViewById(R.id.content_loading);
        // Posts load after the screen starts, so row lookups wait for the loading view to go.
        AppHost.waitFor(() -> loading.getVisibility() != View.VISIBLE, 20);
        return channel;
    }

    /** Opens the menu of the post at this row of the channel, as an admin's tap on its text does. */
    static View postMenu(Activity channel, int row) {
        // The menu is then looked up by its fragment tag post_more.
        Channels.row(channel.findViewById(R.id.activity_channel_recyclerView), row).findViewById(R.id.item_channel_post_txtPostText).performClick();
        return Channels.dialog(channel, "post_more");
    }

    @Test
    public void aMemberReadsPostsAndOpensTheirDownloadedAttachments() throws Exception {
        Activity channel = channel("0012345678", "1234", 1);
        // A member gets no section for sending posts.
        assertEquals(View.GONE, channel.findViewById(R.id.activity_channel_sendPostSectionContainer).getVisibility());
        RecyclerView posts = channel.findViewById(R.id.activity_channel_recyclerView);
        // The second post carries the attachments this test opens, in the order: document, image,
        // voice, then a tile for more files.
        RecyclerView files = Channels.row(posts, 1).findViewById(R.id.item_channel_post_attachmentsRecyclerView);

        // The first tap downloads the file, and the extension label showing marks the end of the
        // download; the second tap opens it in PdfViewActivity, with the path's file name taken
        // from the attachment.
        Channels.row(files, 0).findViewById(R.id.attachment_file_view_imgFile).performClick();
        AppHost.waitFor(() -> Channels.row(files, 0).findViewById(R.id.attachment_file_view_txtExtension).getVisibility() == View.VISIBLE, 20);
        Channels.row(files, 0).findViewById(R.id.attachment_file_view_imgFile).performClick();
        Intent pdf = shadowOf(channel).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("9009.pdf", new File(pdf.getStringExtra("pdf_path")).getName());

        Channels.row(files, 1).findViewById(R.id.attachment_image_view_hoverView).performClick();
        // The image's download icon hides once the download ends; tapping the picture then opens
        // the slider, whose JSON model names the file.
        AppHost.waitFor(() -> Channels.row(files, 1).findViewById(R.id.attachment_image_view_imgDownloadIcon).getVisibility() != View.VISIBLE, 20);
        Channels.row(files, 1).findViewById(R.id.attachment_image_view_imgPic).performClick();
        Intent slider = shadowOf(channel).getNextStartedActivity();
        assertEquals(FullScreenSliderActivity.class.getName(), slider.getComponent().getClassName());
        assertTrue(slider.getStringExtra("slider_model_json").contains("9010.png"));

        // The first tap downloads the voice into the first audio folder, and settle waits until
        // that file exists.
        Channels.row(files, 2).findViewById(R.id.smart_pb_imgPlayStop).performClick();
        File voice = new File(FileDownloader.getAudioFolders(channel)[0], "9011.wav");
        Channels.settle(voice::exists);
        // A media info of 2000 ms is registered for the downloaded path before ShadowMediaPlayer
        // plays it; the second tap then plays it in the top player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Channels.row(files, 2).findViewById(R.id.smart_pb_imgPlayStop).performClick();
        SmartPlayer2 player = channel.findViewById(R.id.top_player_smartPlayer);
        AppHost.waitFor(() -> player.getState() == SmartPlayer2.State.PLAYING, 10);

        Channels.row(files, 3).findViewById(R.id.hover_view).performClick();
        // The more-files tile opens the attachment_bottomSheet dialog, whose row 1 is the file
        // named 9003.
        RecyclerView more = Channels.dialog(channel, "attachment_bottomSheet").findViewById(R.id.dialog_attachment_preview_filesRecyclerView);
        View text = Channels.row(more, 1);
        assertEquals("9003", ((TextView) text.findViewById(R.id.attached_file_txt_name)).getText().toString());
        text.findViewById(R.id.downloadable_image_view_imgCircle).performClick();
        AppHost.waitFor(() -> text.findViewById(R.id.downloadable_image_view_imgIcon).getVisibility() == View.VISIBLE, 20);
        text.findViewById(R.id.downloadable_image_view_imgIcon).performClick();
        // Once downloaded, opening that file fails with the no-app toast, since no installed
        // activity handles it.
        assertEquals(channel.getString(R.string.no_app_found_to_open_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void anAdminPublishesTextFilesAndVoiceAndResendsAFailedPost() throws Exception {
        // Row 0 is the channel the user administers.
        Activity channel = channel("0012345678", "1234", 0);
        RecyclerView posts = channel.findViewById(R.id.activity_channel_recyclerView);
        TextView text = channel.findViewById(R.id.section_add_post_channel_edtPostText);
        // The post that is made to fail is expected at this index, right after the loaded posts.
        int failed = posts.getAdapter().getItemCount();
        String proxyPort = System.getProperty("http.proxyPort");
        try {
            // With the proxy port set to 1, publishing fails; the old value comes back in the
            // finally block before the resend.
            System.setProperty("http.proxyPort", "1");
            text.setText("کلاس فردا در آزمایشگاه است");
            channel.findViewById(R.id.section_add_post_channel_btnSend).performClick();
            AppHost.waitFor(() -> {
                // The sending progress is tapped again on each poll until the latest dialog is an
                // AlertDialog, which is taken as the failed post's dialog.
                Channels.row(posts, failed).findViewById(R.id.item_channel_post_sendingProgress).performClick();
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }, 20);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // The dialog is dismissed so that postMenu can open the post's menu.
        ShadowDialog.getLatestDialog().dismiss();
        postMenu(channel, failed).findViewById(R.id.dialog_comment_more_resendContainer).performClick();
        // A hidden sending progress marks the resent post as published.
        AppHost.waitFor(() -> Channels.row(posts, failed).findViewById(R.id.item_channel_post_sendingProgress).getVisibility() == View.GONE, 20);

        shadowOf(channel.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        channel.findViewById(R.id.section_add_post_channel_btnAddFile).performClick();
        Intent picker = shadowOf(channel).getNextStartedActivityForResult().intent;
        // The picked image and the voice recorded below are both attached to the next post.
        shadowOf(channel).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("ir.belmevik.smartfilebrowser.RESULT_PATHS", new String[]{Channels.picture("takhte.png").getPath()}));
        View record = channel.findViewById(R.id.record_panel_btnRecordButton);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TimerTextView seconds = channel.findViewById(R.id.record_panel_txtTimeRecorded);
        // The timer must reach two seconds before ACTION_UP ends the recording.
        AppHost.waitFor(() -> seconds.getSecond() >= 2, 10);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        text.setText("تصویر تخته و توضیح صوتی");
        // The published post is expected at this index; 456 checks that it carries both
        // attachments.
        int sent = posts.getAdapter().getItemCount();
        channel.findViewById(R.id.section_add_post_channel_btnSend).performClick();
        AppHost.waitFor(() -> posts.getAdapter().getItemCount() > sent, 30);
        RecyclerView files = Channels.row(posts, sent).findViewById(R.id.item_channel_post_attachmentsRecyclerView);
        assertEquals(2, files.getAdapter().getItemCount());
    }

    @Test
    public void anAdminDeletesAPost() throws Exception {
        Activity channel = channel("0012345678", "1234", 0);
        // Post 1 is deleted from the post menu after the delete_post dialog confirms it.
        postMenu(channel, 1).findViewById(R.id.dialog_comment_more_deleteCommentContainer).performClick();
        Channels.dialog(channel, "delete_post").findViewById(R.id.dialog_delete_btnDelete).performClick();
        RecyclerView posts = channel.findViewById(R.id.activity_channel_recyclerView);
        // Deleting keeps the row and replaces its text with the deleted string, and the comment
        // button is then hidden.
        AppHost.waitFor(() -> channel.getString(R.string.deleted).contentEquals(
                ((TextView) Channels.row(posts, 1).findViewById(R.id.item_channel_post_txtPostText)).getText()), 20);
        assertEquals(View.GONE, Channels.row(posts, 1).findViewById(R.id.item_channel_post_imgCommentRoot).getVisibility());
    }

    @Test
    public void anAdminSeesWhoReceivedAPost() throws Exception {
        Activity channel = channel("0012345678", "1234", 0);
        postMenu(channel, 0).findViewById(R.id.dialog_comment_more_receiverContainer).performClick();
        RecyclerView receivers = Channels.dialog(channel, "receivers_detail").findViewById(R.id.dialog_receivers_detail_recyclerView);
        // Receivers load after the dialog opens, so the wait ends when the list has at least one
        // row.
        AppHost.waitFor(() -> receivers.getAdapter().getItemCount() > 0, 20);
        assertEquals("علی رضایی", ((TextView) Channels.row(receivers, 0).findViewById(R.id.dialog_receivers_detail_txtName)).getText().toString());
    }

    @Test
    public void anAdminTurnsCommentsOffAndOnForAPostAndOffForNewPosts() throws Exception {
        Activity channel = channel("0012345678", "1234", 0);
        RecyclerView posts = channel.findViewById(R.id.activity_channel_recyclerView);
        // The first switch hides post 0's comment button and the second shows it again.
        postMenu(channel, 0).findViewById(R.id.dialog_comment_more_enableCommentsContainer).performClick();
        AppHost.waitFor(() -> Channels.row(posts, 0).findViewById(R.id.item_channel_post_imgCommentRoot).getVisibility() == View.GONE, 20);
        // The menu must be gone before postMenu opens it again, since postMenu finds the dialog by
        // its tag.
        AppHost.waitFor(() -> ((FragmentActivity) channel).getSupportFragmentManager().findFragmentByTag("post_more") == null, 5);
        postMenu(channel, 0).findViewById(R.id.dialog_comment_more_enableCommentsContainer).performClick();
        AppHost.waitFor(() -> Channels.row(posts, 0).findViewById(R.id.item_channel_post_imgCommentRoot).getVisibility() == View.VISIBLE, 20);

        channel.findViewById(R.id.toolbar_btnMenu).performClick();
        // The toolbar's close-comment action turns comments off for posts sent after it.
        Channels.pickMenuItem(channel, R.id.action_close_comment);
        ((TextView) channel.findViewById(R.id.section_add_post_channel_edtPostText)).setText("بدون نظر");
        channel.findViewById(R.id.section_add_post_channel_btnSend).performClick();
        // Read right after the click, so the new post is expected at the last index while its send
        // is still running.
        int post = posts.getAdapter().getItemCount() - 1;
        AppHost.waitFor(() -> Channels.row(posts, post).findViewById(R.id.item_channel_post_sendingProgress).getVisibility() == View.GONE, 20);
        // A post sent with comments closed has no comment button.
        assertEquals(View.GONE, Channels.row(posts, post).findViewById(R.id.item_channel_post_imgCommentRoot).getVisibility());
    }
}
