/*
 * Robolectric tests of PatternLoginActivity, the unlock screen: unlocking with the stored pattern
 * after a wrong stroke, the fingerprint button and biometric prompt, renewing an expired session,
 * resetting a forgotten pattern, the reset form's field checks, and the support page. Tests that
 * need a stored account sign in first through SignIn.withPattern, then reach the screen from the
 * launcher or by an intent whose int extra "mode" picks the case (0 after launch, 2 to renew a
 * session). Results are checked through started intents, shared preferences read with MCS and
 * SHP_General, toasts, snackbars and dialogs.
 */
package ir.zendalio.ati_school_student.new_ui.PatternLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.view.View;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.SHP_General;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities.PatternLoginActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.activities.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class PatternLoginTest {

    /**
     * The reset form's school code, user name and password inputs, in the order fill types the
     * texts into them.
     */
    private static final int[] RESET_FIELDS = {R.id.reset_pattern_fragment_edtSchoolCode,
            R.id.reset_pattern_fragment_edtUserName, R.id.reset_pattern_fragment_edtPassword};

    @Test
    public void storedPatternUnlocksAfterAWrongOneAndSyncsMessages() throws Exception {
        SignIn.withPattern("1234", "0012345678", "1234");
        Activity lock = SignIn.launchToNextScreen();
        assertEquals(PatternLoginActivity.class, lock.getClass());
        // Launching opens the screen with mode 0; -1 is only the fallback for a missing extra.
        assertEquals(0, lock.getIntent().getIntExtra("mode", -1));
        PatternLockView grid = lock.findViewById(R.id.pattern_login_patternLockView);

        // Dots 0, 3 and 6 are the left column, not the stored pattern: after a second the grid is
        // cleared and nothing has started.
        SignIn.draw(grid, 0, 3, 6);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(grid.getPattern().isEmpty());
        assertNull(shadowOf(lock).getNextStartedActivity());

        String before = MCS.mySharedPreferences(lock).getString("max_message__id", "");
        SignIn.draw(grid, SignIn.PATTERN);
        assertEquals(HomeActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        // The last message id is read before unlocking; the test waits up to 20 for it to change,
        // proof that opening HomeActivity also fetched messages.
        AppHost.waitFor(() -> !before.equals(MCS.mySharedPreferences(lock).getString("max_message__id", "")), 20);
    }

    @Test
    public void fingerprintIsHiddenWithoutHardwareAndElseUnlocksThroughBiometricPrompt() throws Exception {
        SignIn.withPattern("1234", "0012345678", "1234");
        // The shadow of the app's BiometricManager decides whether the screen finds usable
        // hardware; set to false before launch, the fingerprint button is hidden, and a second
        // launch with true shows it.
        ShadowBiometricManager biometrics = Shadow.extract(AppHost.prepare().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        Activity lock = SignIn.launchToNextScreen();
        assertFalse(lock.findViewById(R.id.pattern_login_fragment_imgFingerPrint).isShown());

        biometrics.setCanAuthenticate(true);
        lock = SignIn.launchToNextScreen();
        View fingerprint = lock.findViewById(R.id.pattern_login_fragment_imgFingerPrint);
        assertTrue(fingerprint.isShown());
        SignIn.tap(fingerprint);
        // A prompt ending with no enrolled biometrics leads to a toast asking to set a fingerprint
        // in settings and no unlock; the next tap succeeds and HomeActivity starts.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS, "none");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(lock.getString(R.string.set_fingerprint_in_setting), ShadowToast.getTextOfLatestToast());

        SignIn.tap(fingerprint);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredSessionIsRenewedWithTheStoredLogin() throws Exception {
        SignIn.withPattern("1234", "0012345678", "1234");
        Context app = AppHost.prepare();
        // The session saved by the sign-in is treated as expired; mode 2 logs in again with the
        // stored login until the active session differs, with a progress dialog showing the
        // session-expired message.
        String expired = MCS.getActiveUserSession(app);
        Activity lock = SignIn.start(new Intent(app, PatternLoginActivity.class)
                .putExtra("mode", 2).putExtra("school_id", "77").putExtra("student", "5012"));

        AppHost.waitFor(() -> !expired.equals(MCS.getActiveUserSession(app)), 30);
        assertEquals(lock.getString(R.string.session_expired_message), SignIn.dialogText(R.id.progress_dialog_content));
    }

    @Test
    public void forgottenPatternIsSetAgainForAStoredAccount() throws Exception {
        SignIn.withPattern("1234", "0012345678", "1234");
        Activity lock = SignIn.launchToNextScreen();
        SignIn.tap(lock, R.id.pattern_login_fragment_txtForgetPattern);
        // Password 4321 does not match the stored 1234, so no activity starts and a snackbar says
        // the pattern can't be changed; the right values then start the set-pattern screen.
        SignIn.fill(lock, RESET_FIELDS, "1234", "0012345678", "4321");
        SignIn.tap(lock, R.id.reset_pattern_fragment_btnLogin);
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertEquals(lock.getString(R.string.can_not_change_pattern_message),
                ((TextView) lock.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        SignIn.fill(lock, RESET_FIELDS, "1234", "0012345678", "1234");
        SignIn.tap(lock, R.id.reset_pattern_fragment_btnLogin);

        Intent setPattern = shadowOf(lock).getNextStartedActivity();
        Activity draw = AppHost.start(setPattern).get();
        SignIn.draw(draw.findViewById(R.id.set_pattern_activity_patternLockView), 3, 4, 5);
        SignIn.tap(draw, R.id.set_pattern_activity_btnConfirm);
        // Robolectric does not return the set-pattern screen's result on its own, so the test
        // hands its result code to the unlock screen, which then stores "345" (the middle row) and
        // opens HomeActivity.
        shadowOf(lock).receiveResult(setPattern, shadowOf(draw).getResultCode(), null);
        assertEquals("345", new SHP_General(lock).getPattern());
        assertEquals(HomeActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void patternResetNeedsEveryFieldAndAStoredAccount() throws Exception {
        // No account is stored in this test, and mode 0 is given by hand.
        Activity lock = SignIn.start(new Intent(AppHost.prepare(), PatternLoginActivity.class).putExtra("mode", 0));
        SignIn.tap(lock, R.id.pattern_login_fragment_txtForgetPattern);
        int[] layouts = {R.id.reset_pattern_fragment_edtSchoolCodeLayout, R.id.reset_pattern_fragment_edtUserNameLayout,
                R.id.reset_pattern_fragment_edtPasswordLayout};
        int[] errors = {R.string.school_code_empty_error_text, R.string.user_name_empty_error_text, R.string.password_empty_error_text};
        String[] typed = {"1234", "0012345678", "1234"};
        for (int i = 0; i < 3; i++) {
            // Pass i types only the first i fields, so the first empty one shows its error: with
            // nothing typed the school code, with only the code typed the user name, with two
            // typed the password.
            SignIn.fill(lock, RESET_FIELDS, Arrays.copyOf(typed, i));
            SignIn.tap(lock, R.id.reset_pattern_fragment_btnLogin);
            assertEquals(lock.getString(errors[i]), String.valueOf(((TextInputLayout) lock.findViewById(layouts[i])).getError()));
        }
        SignIn.fill(lock, RESET_FIELDS, typed);
        // Every field is filled but no account is stored, so after waiting for the snackbar the
        // reset is refused and nothing starts.
        SignIn.tap(lock, R.id.reset_pattern_fragment_btnLogin);
        AppHost.waitFor(() -> lock.findViewById(com.google.android.material.R.id.snackbar_text) != null, 10);
        assertEquals(lock.getString(R.string.can_not_change_pattern_message),
                ((TextView) lock.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertNull(shadowOf(lock).getNextStartedActivity());
    }

    @Test
    public void supportTakesTheUnlockScreensPlaceSoBackLeaves() throws Exception {
        Activity lock = SignIn.start(new Intent(AppHost.prepare(), PatternLoginActivity.class).putExtra("mode", 0));
        SignIn.tap(lock, R.id.pattern_login_fragment_imgSupport);
        assertNotNull(lock.findViewById(R.id.support_fragment_toolbar));

        // Support replaces the unlock page rather than stacking on it, so back finishes the
        // activity.
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
    }
}
