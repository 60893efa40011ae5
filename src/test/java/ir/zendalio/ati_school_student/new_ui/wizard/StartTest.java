/*
 * Launches the app from its launcher screen, follows the splash to the login form, checks its
 * three input fields and that logging in with nothing typed flags the school code as required.
 */
package ir.zendalio.ati_school_student.new_ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.activities.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsToLoginFormWhichRequiresSchoolCode() throws Exception {
        Activity splash = AppHost.launch().get();
        // The splash moves on after a delay, so the main looper's clock is advanced three seconds
        // to let it start the next activity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The intent the splash started is launched for real so its views can be inspected.
        Activity login = AppHost.start(next).get();
        assertNotNull(login.findViewById(R.id.login_fragment_edtSchoolCode));
        assertNotNull(login.findViewById(R.id.login_fragment_edtUserName));
        assertNotNull(login.findViewById(R.id.login_fragment_edtPassword));

        // With every field empty the school code error is expected, since it is the field checked
        // here.
        login.findViewById(R.id.login_fragment_btnLogin).performClick();
        TextInputLayout schoolCode = login.findViewById(R.id.login_fragment_edtSchoolCodeLayout);
        assertEquals(login.getString(R.string.school_code_empty_error_text), String.valueOf(schoolCode.getError()));
    }
}
