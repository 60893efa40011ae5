/*
 * Exercises the More tab and the screens it opens, using Home's helpers after Home.open logs in
 * with a user and password. The tests cover the header with the student and school, restoring
 * data, exiting after a warning, the storage manager deleting images by age, and ending another
 * device's session. Preferences are tapped by their key strings, dialogs and sheets are found by
 * fragment tag, and progress dialogs are awaited until they show their success string. Some tests
 * call the server directly through Home.post, either to set up a second session or to confirm what
 * the app did.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home.fragments;
import static ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home.tapPreference;
import static ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.adapters.StorageManagerAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.fragment.MoreFragment;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @Test
    public void headerShowsTheStudentAndReloadsAfterARestore() throws Exception {
        // The school code is shown through a format string, so the expected text is built from the
        // same resource with "1234".
        AppCompatActivity home = Home.open("0012345678", "1234");
        View header = Home.tab(home, R.id.moreFragment).requireView();
        assertEquals("علی رضایی", text(header, R.id.fragment_more_txtUserName));
        assertEquals("دبیرستان نمونه", text(header, R.id.fragment_more_txtSchoolName));
        assertEquals(home.getString(R.string.more_page_school_code_text, "1234"), text(header, R.id.fragment_more_txtSchoolCode));

        // The stored name is changed for id "5012", and the restore broadcast makes the header
        // read it again; LocalBroadcastManager delivers through the main looper, so the looper is
        // idled before the check.
        MCS.writeStringInMySharedPreferences(home, "5012", "active_user_namefam", "علی رضایی‌فر");
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(MoreFragment.ACTION_RESTORE));
        ShadowLooper.idleMainLooper();
        assertEquals("علی رضایی‌فر", text(header, R.id.fragment_more_txtUserName));
    }

    @Test
    public void restoreDownloadsTheDataAgain() throws Exception {
        AppCompatActivity home = Home.open("0012345678", "1234");
        // Emptying ati_nomreh in the local database means any rows found afterwards must have come
        // from the restore.
        SQLiteDatabase db = MCS.getDatabase_injin(home, "5012");
        db.execSQL("delete from ati_nomreh");
        tapPreference(home, R.string.key_restore_data);

        // Waits for the restoreData progress dialog to report its success string before counting.
        Home.waitForProgress(fragments(home), "restoreData", R.string.data_update_successfully);
        assertTrue(DatabaseUtils.queryNumEntries(db, "ati_nomreh") > 0);
    }

    @Test
    public void exitAsksFirst() throws Exception {
        AppCompatActivity home = Home.open("0012345679", "5678");
        tapPreference(home, R.string.key_exit);

        View warning = Home.shown(fragments(home), "exit_app_warning");
        assertEquals(home.getString(R.string.exit_app_warning_message), text(warning, R.id.dialog_warning_txtMessage));
        warning.findViewById(R.id.dialog_warning_btn_confirm).performClick();
        // Confirming the warning finishes the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void storageManagerDeletesImagesOlderThanTheChosenAge() throws Exception {
        AppCompatActivity home = Home.open("0012345679", "5678");
        // Two 1000-byte files go into the first image folder, and one is back-dated 40 days so
        // that only it is older than the one-month age chosen below.
        File folder = FileDownloader.getImageFolders(home)[0];
        File old = new File(folder, "old.png"), recent = new File(folder, "recent.png");
        for (File f : new File[]{old, recent}) {
            Files.write(f.toPath(), new byte[1000]);
        }
        old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40));
        tapPreference(home, R.string.key_manage_storage);
        AppCompatActivity storage = (AppCompatActivity) AppHost.start(Home.next(home)).get();
        RecyclerView list = storage.findViewById(R.id.activity_storage_manager_itemRecyclerView);
        StorageManagerAdapter sizes = (StorageManagerAdapter) list.getAdapter();
        // Row 1 of the storage list is the images row, the same row delete() taps.
        LongSupplier images = () -> sizes.getStorageManagerListModels().get(1).getSize();
        // Other images may already be present, so the wait only needs the two new files counted,
        // and later checks compare against the size read here.
        AppHost.waitFor(() -> images.getAsLong() >= 2000, 10);
        long before = images.getAsLong();

        // Age 1 (a month) must remove just the 40-day-old file, e.g. 2000 bytes become 1000.
        delete(storage, 1);
        AppHost.waitFor(() -> images.getAsLong() == before - 1000, 10);
        assertFalse(old.exists());
        assertTrue(recent.exists());
        // Age 3 deletes all images, leaving the size at zero.
        delete(storage, 3);
        AppHost.waitFor(() -> images.getAsLong() == 0, 10);
    }

    /** Sent to the background while it deletes, the storage screen comes back with the sheet closed. */
    @Test
    public void theDeleteSheetClosesWhileTheScreenIsInTheBackground() throws Exception {
        AppCompatActivity home = Home.open("0012345679", "5678");
        Files.write(new File(FileDownloader.getImageFolders(home)[0], "old.png").toPath(), new byte[1000]);
        tapPreference(home, R.string.key_manage_storage);
        ActivityController<? extends Activity> screen = AppHost.start(Home.next(home));
        AppCompatActivity storage = (AppCompatActivity) screen.get();
        StorageManagerAdapter sizes = (StorageManagerAdapter) ((RecyclerView) storage.findViewById(R.id.activity_storage_manager_itemRecyclerView)).getAdapter();
        LongSupplier images = () -> sizes.getStorageManagerListModels().get(1).getSize();
        AppHost.waitFor(() -> images.getAsLong() >= 1000, 10);

        // The delete starts, then the screen is paused, stopped and has its state saved while the
        // delete runs, as when it is sent to the background.
        delete(storage, 3);
        screen.pause().stop().saveInstanceState(new Bundle());
        AppHost.waitFor(() -> images.getAsLong() == 0, 10);
        // Once the screen is back, the delete_file sheet must not be there, even though the state
        // was saved while it was open.
        screen.restart().resume();
        assertNull(storage.getSupportFragmentManager().findFragmentByTag("delete_file"));
    }

    /** Taps the image row, chooses an age on the slider (0 to 2: a week, a month, three months; 3: all) and deletes. */
    private static void delete(AppCompatActivity storage, int age) {
        // Lets pending layout finish so that child 1 exists before it is clicked.
        ShadowLooper.idleMainLooper();
        RecyclerView list = storage.findViewById(R.id.activity_storage_manager_itemRecyclerView);
        list.getChildAt(1).findViewById(R.id.item_storage_list_clickableView).performClick();
        // The sheet is looked up by its fragment tag delete_file.
        View sheet = Home.shown(storage.getSupportFragmentManager(), "delete_file");
        ((Slider) sheet.findViewById(R.id.dialog_delete_files_slider)).setValue(age);
        sheet.findViewById(R.id.dialog_delete_files_btnDelete).performClick();
    }

    @Test
    public void anotherSessionCanBeEnded() throws Exception {
        AppCompatActivity home = Home.open("0098765432", "4321");
        // A second login for the same account is sent directly to the server under another device
        // name, which gives that device's session id to end later.
        String other = JsonParser.parseString(Home.post(Home.SCHOOL + "/check_login_rest.php", "username", "0098765432",
                "password", "4321", "devise_name", "تبلت خانه", "type_device", "android_student"))
                .getAsJsonObject().getAsJsonObject("data").get("active_session_id").getAsString();
        tapPreference(home, R.string.key_active_session);
        Activity sessions = AppHost.start(Home.next(home)).get();
        RecyclerView list = sessions.findViewById(R.id.activity_active_session_txtOtherDevicesRecyclerView);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() > 0, 10);
        assertEquals("127.0.0.1", text(sessions.findViewById(R.id.activity_active_session_root), R.id.active_session_item_txtDeviceIP));

        // The directly made session is expected last, so the list is scrolled to its end and the
        // looper idled before the last laid-out child is read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals("تبلت خانه", text(row, R.id.active_session_item_txtDeviceType));
        row.findViewById(R.id.active_session_item_root).performClick();
        FragmentManager dialogs = ((AppCompatActivity) sessions).getSupportFragmentManager();
        // Confirming in terminate_dialog ends the session, and the progress dialog must then
        // report success.
        Home.shown(dialogs, "terminate_dialog").findViewById(R.id.dialog_terminate_session_terminateContainer).performClick();
        Home.waitForProgress(dialogs, "terminate_session_progress", R.string.session_terminated_successfuly);
        // A request made with the ended session must now come back with Expire_Exception.
        assertTrue(Home.post(Home.SCHOOL + "/db_android.php", "active_user", other, "status", "get_active_users").contains("Expire_Exception"));
    }
}
