/*
 * Tests of the forgotten-password form reached from the login screen. A full form sends the
 * password to the student's mobile, reports it in the progress dialog and returns to the login
 * form; each of the three fields is required in turn.
 */
package ir.zendalio.ati_school_student.new_ui.wizard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.SignIn;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    /**
     * Order matters: SignIn.fill takes its values in this same order of fields.
     */
    private static final int[] FIELDS = {R.id.reset_password_fragment_edtSchoolCode,
            R.id.reset_password_fragment_edtNationalCode, R.id.reset_password_fragment_edtPhoneNumber};

    private static Activity resetPasswordPage() throws Exception {
        // The test server is started before the login screen, so the reset request has something
        // to reach.
        AppHost.server();
        Activity login = SignIn.launchToNextScreen();
        SignIn.tap(login, R.id.login_fragment_bottom_txtForgetPassword);
        return login;
    }

    @Test
    public void forgottenPasswordIsSentToTheStudentsMobileThenBackToLogin() throws Exception {
        Activity login = resetPasswordPage();
        SignIn.fill(login, FIELDS, "2468", "0023456781", "09128889999");
        SignIn.tap(login, R.id.reset_password_fragment_btnReset);

        // The dialog names the mobile with its middle hidden: "09128889999" shows as
        // "0912***9999", first four and last four digits kept.
        AppHost.waitFor(() -> SignIn.dialogText(R.id.progress_dialog_content).contains("0912***9999"), 30);
        // The reset page gives way to the login form again, shown by its login button being found.
        AppHost.waitFor(() -> login.findViewById(R.id.login_fragment_btnLogin) != null, 5);
    }

    @Test
    public void schoolCodeNationalCodeAndMobileAreRequired() throws Exception {
        Activity login = resetPasswordPage();
        int[] layouts = {R.id.reset_password_fragment_edtSchoolCodeLayout, R.id.reset_password_fragment_edtNationalCodeLayout,
                R.id.reset_password_fragment_edtPhoneNumberLayout};
        int[] errors = {R.string.school_code_empty_error_text, R.string.national_code_empty_error_text,
                R.string.phone_number_empty_error_text};
        String[] typed = {"2468", "0023456781"};
        for (int i = 0; i < 3; i++) {
            // Arrays.copyOf gives the first i typed values: i = 0 fills nothing, i = 1 only the
            // school code, i = 2 school and national code, so each pass leaves exactly the i-th
            // field empty.
            SignIn.fill(login, FIELDS, Arrays.copyOf(typed, i));
            SignIn.tap(login, R.id.reset_password_fragment_btnReset);
            // getError returns a CharSequence, so String.valueOf turns it into text for comparing
            // with the string resource.
            assertEquals(login.getString(errors[i]), String.valueOf(((TextInputLayout) login.findViewById(layouts[i])).getError()));
        }
    }
}
