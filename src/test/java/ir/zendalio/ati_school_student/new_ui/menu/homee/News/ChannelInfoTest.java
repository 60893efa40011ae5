/*
 * Tests of a channel's info screen, opened from the channel's toolbar: the member list, member
 * search, the channel picture, and an admin changing a member's role and removing that member.
 * info(row) opens the channel at that row through ChannelTest.channel and waits for the info
 * screen's loading view to go. Row 1 is used as a member and row 0 as an admin. name reads the
 * member name in a row of either the member list or the search results.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.activities.SingleImageViewActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.SmartSearchView;

@RunWith(RobolectricTestRunner.class)
public class ChannelInfoTest {

    /** The info screen of the channel at this row, opened from the channel's toolbar. */
    static Activity info(int row) throws Exception {
        Activity channel = ChannelTest.channel("0012345678", "1234", row);
        channel.findViewById(R.id.activity_channel_toolbarChannelNameContainer).performClick();
        // The toolbar starts the info screen for a result, so the recorded intent is started
        // through AppHost.
        Activity info = AppHost.start(shadowOf(channel).getNextStartedActivityForResult().intent).get();
        View loading = info.findViewById(R.id.loading);
        AppHost.waitFor(() -> loading.getVisibility() != View.VISIBLE, 20);
        return info;
    }

    static String name(RecyclerView members, int row) {
        return ((TextView) Channels.row(members, row).findViewById(R.id.item_channel_info_txtMemberName)).getText().toString();
    }

    @Test
    public void aMemberSeesTheChannelsMembersSearchesThemAndOpensItsPicture() throws Exception {
        Activity info = info(1);
        RecyclerView members = info.findViewById(R.id.activity_channel_info_recyclerView);
        // The member's channel lists six rows, and row 2 carries the admin badge.
        assertEquals(6, members.getAdapter().getItemCount());
        assertEquals("زهرا موسوی", name(members, 2));
        assertEquals(View.VISIBLE, Channels.row(members, 2).findViewById(R.id.item_channel_info_txtAdmin).getVisibility());
        Channels.row(members, 3).findViewById(R.id.item_channel_info_members_root).performClick();
        ShadowLooper.idleMainLooper();
        // A member tapping another member's row gets no member_action_menu; only the admin test
        // opens it.
        assertNull(((FragmentActivity) info).getSupportFragmentManager().findFragmentByTag("member_action_menu"));

        Channels.row(members, 1).findViewById(R.id.item_channel_info_btnSearch).performClick();
        View panel = info.findViewById(R.id.activity_channel_info_searchViewContainer);
        ((SmartSearchView) panel.findViewById(R.id.toolbar_searchView)).setQuery("کامیاب", true);
        RecyclerView found = panel.findViewById(R.id.searchView_recyclerView);
        AppHost.waitFor(() -> found.getAdapter().getItemCount() == 1, 5);
        assertEquals("سارا کامیاب", name(found, 0));

        info.findViewById(R.id.activity_channel_info_imgChannelPicHover).performClick();
        // The picture is started with a plain startActivity, so it is read with
        // getNextStartedActivity rather than the for-result call.
        Intent picture = shadowOf(info).getNextStartedActivity();
        assertEquals(SingleImageViewActivity.class.getName(), picture.getComponent().getClassName());
    }

    @Test
    public void anAdminMakesAMemberAdminAndBackThenRemovesThem() throws Exception {
        Activity info = info(0);
        RecyclerView members = info.findViewById(R.id.activity_channel_info_recyclerView);
        int count = members.getAdapter().getItemCount();
        // The member checked by name sits second to last, so a list of 6 rows gives row 4.
        int member = count - 2;
        assertEquals("زهرا موسوی", name(members, member));
        // The same menu entry toggles the role, so the first pass makes the member an admin and
        // the second takes it back.
        for (boolean admin : new boolean[]{true, false}) {
            Channels.row(members, member).findViewById(R.id.item_channel_info_members_root).performClick();
            Channels.dialog(info, "member_action_menu").findViewById(R.id.dialog_channel_member_action_makeAdminContainer).performClick();
            TextView progress = Channels.dialog(info, "progress_diloag").findViewById(R.id.progress_dialog_content);
            AppHost.waitFor(() -> info.getString(R.string.member_admin_changed).contentEquals(progress.getText()), 20);
            // Waiting for the progress dialog to close before the badge check gives the list time
            // to update the row.
            AppHost.waitFor(() -> ((FragmentActivity) info).getSupportFragmentManager().findFragmentByTag("progress_diloag") == null, 5);
            assertEquals(admin, Channels.row(members, member).findViewById(R.id.item_channel_info_txtAdmin).getVisibility() == View.VISIBLE);
        }
        // Removing the member must shrink the list by exactly one row.
        Channels.row(members, member).findViewById(R.id.item_channel_info_members_root).performClick();
        Channels.dialog(info, "member_action_menu").findViewById(R.id.dialog_channel_member_action_kickOutContainer).performClick();
        TextView progress = Channels.dialog(info, "progress_diloag").findViewById(R.id.progress_dialog_content);
        AppHost.waitFor(() -> info.getString(R.string.member_removed_successfully).contentEquals(progress.getText()), 20);
        AppHost.waitFor(() -> members.getAdapter().getItemCount() == count - 1, 5);
    }
}
