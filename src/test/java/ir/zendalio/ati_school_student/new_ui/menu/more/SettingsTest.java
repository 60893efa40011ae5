/*
 * Drives the screens reached through the More tab's settings: the change-password form, the
 * edit-information form and the debugging switch. The password test runs its field checks from one
 * table. Each row fills the three fields, confirms, and names the layout and message expected; the
 * last row is valid. The test then checks the new password locally and at the server, and sets the
 * old one back through the server so the account keeps working for other tests. The edit test
 * saves a form and reads back which fields the server marks as changed.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home.fragments;
import static ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home.tapPreference;
import static ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void changePasswordChecksItsFieldsInOrderThenChangesIt() throws Exception {
        AppCompatActivity home = Home.open("0012345679", "5678");
        tapPreference(home, R.string.key_settings);
        tapPreference(home, R.string.key_change_password);
        View form = Home.shown(fragments(home), "change_password_dialog");
        // With no active network, confirming is refused with a toast, and the saved network info
        // is put back so the later checks can reach the server.
        ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        form.findViewById(R.id.dialog_change_password_btnConfirm).performClick();
        assertEquals(home.getString(R.string.no_network_failed_message), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        int current = R.id.dialog_change_password_edtCurrentPasswordLayout, again = R.id.dialog_change_password_edtNewPasswordAgainLayout;
        // Each row is current, new, again, the layout whose error is checked, and the error
        // string. The rows follow the order the form checks in: an empty current password is
        // reported before a wrong one, and "5678" is this account's password.
        Object[][] checks = {{"", "", "", current, R.string.current_password_empty_error_text},
                {"1111", "", "", current, R.string.current_password_do_not_match_error_text},
                {"5678", "", "", R.id.dialog_change_password_edtNewPasswordLayout, R.string.new_password_empty_error_text},
                {"5678", "8765", "", again, R.string.new_password_again_empty_error_text},
                {"5678", "8765", "8766", again, R.string.new_password_do_not_match_error_text},
                {"5678", "8765", "8765", null, null}};
        for (Object[] check : checks) {
            fill(form, R.id.dialog_change_password_edtCurrentPassword, check[0], R.id.dialog_change_password_edtNewPassword, check[1],
                    R.id.dialog_change_password_edtNewPasswordAgain, check[2]);
            form.findViewById(R.id.dialog_change_password_btnConfirm).performClick();
            // The last row has no expected error because it submits the change.
            if (check[3] != null) {
                assertEquals(home.getString((Integer) check[4]), String.valueOf(((TextInputLayout) form.findViewById((Integer) check[3])).getError()));
            }
        }
        // Waiting on the latest toast covers the time the change takes to finish.
        AppHost.waitFor(() -> home.getString(R.string.password_changed_success).equals(ShadowToast.getTextOfLatestToast()), 10);
        // The new password is stored locally under id "5013".
        assertEquals("8765", MCS.getPassword(home, "5013"));
        String session = MCS.getActiveUserSession(home);
        // The server must accept a login with the new password.
        assertTrue(Home.post(Home.SCHOOL + "/check_login_rest.php", "username", "0012345679", "password", "8765").contains("\"ok\""));
        // Sets the password back to "5678" at the server, so later logins with the old password
        // still work.
        Home.post(Home.SCHOOL + "/db_android.php", "active_user", session, "status", "change_password", "type", "student",
                "username", "0012345679", "password", "5678");
    }

    @Test
    public void changeRequestSendsOnlyTheChangedFields() throws Exception {
        AppCompatActivity home = Home.open("0012345678", "1234");
        tapPreference(home, R.string.key_settings);
        tapPreference(home, R.string.key_edit_info);
        Activity edit = AppHost.start(Home.next(home)).get();
        View form = edit.findViewById(R.id.activity_edit_information_container);
        // The form's fields fill once the student's data has loaded, so the name field is waited
        // on before the others are read.
        AppHost.waitFor(() -> "علی رضایی".equals(text(form, R.id.activity_edit_information_edtUserName)), 10);
        assertEquals("1391/02/11", text(form, R.id.activity_edit_information_edtBirthDay));
        assertEquals("مریم", text(form, R.id.activity_edit_information_edtMotherName));

        // The address gets a new value and the email is set empty; afterwards the server must flag
        // only the address as changed.
        fill(form, R.id.activity_edit_information_edtHomeAddress, "تهران، خیابان انقلاب، پلاک ۳", R.id.activity_edit_information_edtEmail, "");
        ((Toolbar) edit.findViewById(R.id.activity_edit_information_toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        // The done action saves the form, and the save dialog must report success before the
        // server is asked.
        Home.waitForProgress(((AppCompatActivity) edit).getSupportFragmentManager(), "save_info_user_dialog", R.string.information_saved_successfully);
        JsonObject rows = JsonParser.parseString(Home.post(Home.SCHOOL + "/db_android.php", "active_user", MCS.getActiveUserSession(edit),
                "status", "get_info_student", "student__id", "5012")).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("rows");
        // "1" marks a changed field and "0" an unchanged one in the rows the server returns.
        assertEquals("1", rows.get("status_address").getAsString());
        assertEquals("0", rows.get("status_email").getAsString());
        assertEquals("0", rows.get("status_birthday").getAsString());
    }

    @Test
    public void debugModeAddsTheDebugSessionToServerAddresses() throws Exception {
        AppCompatActivity home = Home.open("0012345679", "5678");
        tapPreference(home, R.string.key_settings);
        tapPreference(home, R.string.key_debugging);

        // Tapping the debugging preference turns debug mode on, and the API address for "5013"
        // then ends with the debug session query.
        assertTrue(MCS.isDebugModeEnabled(home));
        assertEquals(Home.SCHOOL + "/db_android.php?XDEBUG_SESSION_START=14961", MCS.getAPIServerAddress(home, "5013"));
    }

    /**
     * Takes view ids and texts as alternating pairs; each text must be a String and each id an
     * Integer, or the casts fail.
     */
    private static void fill(View form, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) form.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }
}
