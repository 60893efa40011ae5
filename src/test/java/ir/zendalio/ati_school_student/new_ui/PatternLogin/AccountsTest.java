/*
 * Robolectric tests of several student accounts stored side by side behind one unlock pattern:
 * adding a second school from the unlock screen, making another account active from the
 * change-school sheet, recreating the screen while the sheet is open, removing accounts, logging
 * out through mode 3, and a hidden list of stored values. Most tests start from twoAccounts and
 * read results back through SHP_General and the unlock screen's header. The sheet's rows come from
 * the latest dialog's RecyclerView, so a sheet must be open before row is called.
 */
package ir.zendalio.ati_school_student.new_ui.PatternLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.SHP_General;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities.PatternLoginActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.activities.LoginActivity;

/** Two students in two schools, stored side by side: adding, switching and removing them. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Signs in the first student with SignIn.PATTERN, then adds school 2468 from the unlock
     * screen; the added account ends up active, stored as "6021" per the next test.
     */
    private Activity twoAccounts() throws Exception {
        SignIn.withPattern("1234", "0012345678", "1234");
        Activity lock = SignIn.launchToNextScreen();
        SignIn.addSchool(lock, "2468", "0023456781", "9753");
        return lock;
    }

    /** The row of the change-school sheet at this position. */
    private static View row(int position) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_change_school_recyclerView);
        // findViewHolderForAdapterPosition gives null for a row not laid out, so this only works
        // for rows already on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String header(Activity lock) {
        // Reads the header from the page the nav host shows now, since a leaving page may still
        // hold a view with the same id.
        return ((TextView) SignIn.shown(lock).findViewById(R.id.pattern_login_fragment_txtSchoolName)).getText().toString();
    }

    @Test
    public void addedSchoolAccountBecomesTheActiveOne() throws Exception {
        Activity lock = twoAccounts();

        SHP_General general = new SHP_General(lock);
        assertEquals(2, general.List_students().arr_stu.size());
        assertEquals("6021", general.get_Active_User__id());
        // A fresh launch from the splash shows the added school's name, so the active choice is
        // stored, not only held by the open screen.
        assertEquals("دبیرستان امید", header(SignIn.launchToNextScreen()));
    }

    @Test
    public void pickingAnotherStudentMakesItActive() throws Exception {
        Activity lock = twoAccounts();
        SignIn.tap(lock, R.id.pattern_login_fragment_txtPersonName);

        // Rows follow the order accounts were added: row 0 is the first student with the school in
        // brackets, and row 1, the active one, is checked.
        assertEquals("علی رضایی (دبیرستان نمونه)", ((TextView) row(0).findViewById(R.id.item_change_school_txtName)).getText().toString());
        assertTrue(((CheckBox) row(1).findViewById(R.id.item_change_school_chbSelected)).isChecked());
        SignIn.tap(row(0));
        assertEquals("5012", new SHP_General(lock).get_Active_User__id());
        assertEquals("دبیرستان نمونه", header(lock));
    }

    /** A rotation while the change-school sheet is open closes the sheet, and a tap on the name opens it again. */
    @Test
    public void changeSchoolSheetClosesWhenTheScreenIsRecreatedAndOpensAgain() throws Exception {
        // These are SignIn.start's steps done by hand, since the test needs the ActivityController
        // to save state and destroy the screen.
        SignIn.withPattern("1234", "0012345678", "1234");
        Activity splash = AppHost.launch().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        ShadowChoreographer.setPaused(true);
        ActivityController<? extends Activity> screen = AppHost.start(intent);
        SignIn.tap(screen.get(), R.id.pattern_login_fragment_txtPersonName);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Bundle state = new Bundle();
        screen.pause().stop().saveInstanceState(state).destroy();
        // A new PatternLoginActivity built from the same intent with the saved bundle stands in
        // for the screen after rotation.
        Activity lock = Robolectric.buildActivity(PatternLoginActivity.class, intent).setup(state).get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // None of the dialogs shown so far is still showing after the recreated screen has run for
        // a moment.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        SignIn.tap(lock, R.id.pattern_login_fragment_txtPersonName);
        assertEquals("علی رضایی (دبیرستان نمونه)", ((TextView) row(0).findViewById(R.id.item_change_school_txtName)).getText().toString());
    }

    @Test
    public void removingAccountsMovesToTheNextAndAfterTheLastToLogin() throws Exception {
        Activity lock = twoAccounts();
        SignIn.tap(lock, R.id.pattern_login_fragment_txtPersonName);
        SignIn.tap(row(1).findViewById(R.id.item_change_school_imgDelete));
        // The first delete is cancelled and must change nothing, so the same row is deleted again
        // and confirmed; the remaining account, "5012", then becomes active.
        SignIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_btnCancel));
        SignIn.tap(row(1).findViewById(R.id.item_change_school_imgDelete));
        SignIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_btnDelete));

        SHP_General general = new SHP_General(lock);
        assertEquals("5012", general.get_Active_User__id());
        assertEquals("دبیرستان نمونه", header(lock));
        SignIn.tap(lock, R.id.pattern_login_fragment_txtPersonName);
        SignIn.tap(row(0).findViewById(R.id.item_change_school_imgDelete));
        SignIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_btnDelete));
        // Deleting the only account left starts LoginActivity and empties the stored pattern;
        // general was made earlier but getPattern reads the value as it is now.
        assertEquals(LoginActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", general.getPattern());
    }

    @Test
    public void logOutModeRemovesTheStudentAtOnce() throws Exception {
        SignIn.withPattern("1234", "0012345678", "1234");
        Context app = AppHost.prepare();
        // Mode 3 with a student id removes that student without any tap, leaving no stored
        // students and opening the login screen.
        Activity lock = SignIn.start(new Intent(app, PatternLoginActivity.class).putExtra("mode", 3).putExtra("student", "5012"));

        assertEquals(LoginActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, new SHP_General(app).List_students().arr_stu.size());
    }

    @Test
    public void fiveTapsOnTheLastMessageNumberListStudentsAndShowTheirStoredValues() throws Exception {
        Activity lock = twoAccounts();
        SignIn.draw(lock.findViewById(R.id.pattern_login_patternLockView), SignIn.PATTERN);
        AppCompatActivity home = (AppCompatActivity) SignIn.start(shadowOf(lock).getNextStartedActivity());
        Home.tapPreference(home, R.string.key_settings);
        // Lets the settings page appear before the preference taps.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        for (int tap = 0; tap < 5; tap++) {
            Home.tapPreference(home, R.string.key_last_message_number);
        }

        Activity students = SignIn.start(shadowOf(home).getNextStartedActivity());
        RecyclerView list = students.findViewById(R.id.hidden_student_list_recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the added account, so its stored values hold its password "9753".
        SignIn.tap(list.findViewHolderForAdapterPosition(1).itemView);
        Activity values = SignIn.start(shadowOf(students).getNextStartedActivity());
        String text = ((TextView) values.findViewById(R.id.activity_hidden_prefs_detail_txtDetail)).getText().toString();
        assertTrue(text.contains("login_password = \"9753\""));
    }
}
