/*
 * Taps through the support page shown from the login screen and checks the intent each control
 * starts: a dial intent for the first phone number, a view of the support web address and the
 * network troubleshooting activity.
 */
package ir.zendalio.ati_school_student.new_ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.SignIn;
import ir.zendalio.ati_school_student.new_ui.troubleshoot.NetworkTroubleshootActivity;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void supportPageDialsOpensTheSiteAndTheTroubleshooter() throws Exception {
        Activity login = SignIn.launchToNextScreen();
        SignIn.tap(login, R.id.login_fragment_bottom_txtSupport);

        SignIn.tap(login, R.id.txt_support_phone_number_1);
        // Each tap's started intent is taken with getNextStartedActivity, which also removes it,
        // so the next check sees only the following tap's intent.
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02112345678", dial.getDataString());
        SignIn.tap(login, R.id.support_fragment_txtWebSiteAddress);
        // The site link opens as a view of its address; only the data string is compared here.
        assertEquals("http://support.example", shadowOf(login).getNextStartedActivity().getDataString());
        SignIn.tap(login, R.id.support_fragment_btnTroubleshoot);
        assertEquals(NetworkTroubleshootActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
