/*
 * Drives the channel list screens under Robolectric through the Channels helper. Each test logs a
 * student in through the app, opens the channel list and waits until it shows rows or its empty
 * container before reading anything. Rows are read through Channels.row, which measures and lays
 * out the RecyclerView first so view holders exist for the positions asked for. The tests cover
 * the loaded list and voice search, a student with no channels, an edit whose new picture must
 * appear both in the returned result and in a freshly started list, and deletion, where one row's
 * long press opens no action menu and another's does.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.customViews.SmartProfileImageView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;

@RunWith(RobolectricTestRunner.class)
public class ChannelsListTest {

    @Test
    public void listsTheStudentsChannelsAndSearchesThemByVoice() throws Exception {
        // Channels.login returns the login activity, which Channels.list uses only as the Context
        // for the list's intent.
        Activity list = Channels.list(Channels.login("0012345678", "1234"));
        RecyclerView rows = list.findViewById(R.id.activity_channelList_recyclerView);
        // The two assertions also fix the order: these names must sit at positions 0 and 1 as
        // loaded.
        assertEquals("کلاس هفتم الف", ((TextView) Channels.row(rows, 0).findViewById(R.id.item_channel_list_txtChannelName)).getText().toString());
        assertEquals("اخبار مدرسه", ((TextView) Channels.row(rows, 1).findViewById(R.id.item_channel_list_txtChannelName)).getText().toString());

        // The only check after the spoken query is the wait below for the adapter to hold exactly
        // one row.
        HomeCard.speak(list, "کلاس");
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 1, 5);
    }

    @Test
    public void aStudentInNoChannelIsToldSo() throws Exception {
        Activity list = Channels.list(Channels.login("0012345680", "2468"));
        // The empty container must be visible and carry the no_channel string resource, compared
        // as plain text.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_item_container).getVisibility());
        assertEquals(list.getString(R.string.no_channel), ((TextView) list.findViewById(R.id.txtNoItem)).getText().toString());
    }

    @Test
    public void anAdminEditsAChannelWithANewPictureButNotWithoutAName() throws Exception {
        Activity list = Channels.list(Channels.login("0012345678", "1234"));
        RecyclerView rows = list.findViewById(R.id.activity_channelList_recyclerView);
        // A long press on the first row opens the action menu dialog that Channels.dialog waits
        // for by its tag.
        Channels.row(rows, 0).performLongClick();
        Channels.dialog(list, "channel_list_action_menu").findViewById(R.id.dialog_channel_list_action_edit).performClick();
        // The edit screen is started for a result, and its intent is kept so the result can be
        // handed back to the list later.
        Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity edit = AppHost.start(editIntent).get();
        TextView name = edit.findViewById(R.id.activity_edit_channel_edtChannelName);
        Toolbar toolbar = edit.findViewById(R.id.toolbar);
        // With the name cleared, the done action must be refused: the snackbar has to show the
        // insert_channel_name string.
        name.setText("");
        toolbar.getMenu().performIdentifierAction(R.id.action_done, 0);
        assertEquals(edit.getString(R.string.insert_channel_name), Channels.snackbar(edit.getWindow().getDecorView()));

        name.setText("کلاس هفتم الف");
        ((TextView) edit.findViewById(R.id.activity_edit_channel_edtChannelDescription)).setText("تکالیف و اطلاعیه‌های هفتم الف");
        // Storage permissions are granted before the change-image tap, and the next line expects
        // that tap to have started an activity for a result.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.activity_edit_channel_txtChangeImage).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The picker's answer is faked as an array of paths under that extra key, holding one 16
        // by 16 PNG written by Channels.picture.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("ir.belmevik.smartfilebrowser.RESULT_PATHS", new String[]{Channels.picture("kelas.png").getPath()}));
        SmartProfileImageView picture = edit.findViewById(R.id.activity_edit_channel_imgChannelPic);
        // Waits up to 20 until the picture view reports an image id other than "9006" before
        // saving.
        AppHost.waitFor(() -> !"9006".equals(picture.getImageId()), 20);
        toolbar.getMenu().performIdentifierAction(R.id.action_done, 0);
        TextView progress = Channels.dialog(edit, "save_channel_info").findViewById(R.id.progress_dialog_content);
        // Saving shows a progress dialog tagged save_channel_info, and the test waits until its
        // text becomes channel_info_updated.
        AppHost.waitFor(() -> edit.getString(R.string.channel_info_updated).contentEquals(progress.getText()), 20);
        AppHost.waitFor(edit::isFinishing, 5);
        // Robolectric does not route a finished activity's result by itself, so the edit screen's
        // code and intent are delivered to the list by hand.
        shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The list's first row must now show the same image id as the edit screen.
        assertEquals(picture.getImageId(), ((SmartProfileImageView) Channels.row(rows, 0).findViewById(R.id.item_channel_list_imgChannelPic)).getImageId());

        // Channels.list starts a new list activity, so the picture must also come back from a
        // fresh load and not only from the patched row.
        RecyclerView again = Channels.list(list).findViewById(R.id.activity_channelList_recyclerView);
        assertEquals(picture.getImageId(), ((SmartProfileImageView) Channels.row(again, 0).findViewById(R.id.item_channel_list_imgChannelPic)).getImageId());
    }

    @Test
    public void anAdminDeletesAChannelAndOthersGetNoMenu() throws Exception {
        Activity list = Channels.list(Channels.login("0012345678", "1234"));
        RecyclerView rows = list.findViewById(R.id.activity_channelList_recyclerView);
        // Row 1 is long pressed and the looper is idled so any dialog commit would have run; no
        // action menu fragment may then exist.
        Channels.row(rows, 1).performLongClick();
        ShadowLooper.idleMainLooper();
        assertNull(((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag("channel_list_action_menu"));

        Channels.row(rows, 2).performLongClick();
        // The delete goes through two dialogs, the action menu and then the delete_channel
        // confirmation.
        Channels.dialog(list, "channel_list_action_menu").findViewById(R.id.dialog_channel_list_action_delete).performClick();
        Channels.dialog(list, "delete_channel").findViewById(R.id.dialog_delete_btnDelete).performClick();
        TextView progress = Channels.dialog(list, "progress_dialog").findViewById(R.id.progress_dialog_content);
        // The confirmation leads to a dialog tagged progress_dialog whose text must become
        // channel_deleted.
        AppHost.waitFor(() -> list.getString(R.string.channel_deleted).contentEquals(progress.getText()), 20);
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 2, 5);
        // A freshly started list must also hold two rows, so the delete was not only removed from
        // the old adapter.
        assertEquals(2, ((RecyclerView) Channels.list(list).findViewById(R.id.activity_channelList_recyclerView)).getAdapter().getItemCount());
    }
}
