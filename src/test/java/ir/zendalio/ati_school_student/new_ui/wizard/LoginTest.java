/*
 * End-to-end login tests against the test server. A good login stores the active student, creates
 * that student's own database with lesson data and moves on to setting a pattern; a wrong password
 * shows the server's own message, starts nothing and leaves no active user.
 */
package ir.zendalio.ati_school_student.new_ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.SignIn;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities.SetPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void firstLoginStoresTheStudentAndItsDataThenAsksForAPattern() throws Exception {
        Activity login = AppHost.login("1234", "0012345678", "1234");
        // A one-element array lets the lambda below store the intent it finds, which a plain local
        // variable can't do.
        Intent[] next = new Intent[1];
        // Polls until the login screen has started another activity; the intent is kept for the
        // class check.
        AppHost.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 30);

        assertEquals(SetPatternActivity.class.getName(), next[0].getComponent().getClassName());
        String studentId = MCS.getMYActiveUser__Id(login);
        assertEquals("5012", studentId);
        // Each student gets a database named after their id, so with id 5012 this opens
        // "ati_student_5012".
        SQLiteDatabase db = login.openOrCreateDatabase("ati_student_" + studentId, 0, null);
        // try-with-resources closes the cursor; at least one row shows the lesson days were
        // downloaded during login.
        try (Cursor lessons = db.rawQuery("select * from ati_darsdays_student", null)) {
            assertTrue(lessons.getCount() > 0);
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        Activity login = AppHost.login("1234", "0012345678", "0000");
        AppHost.waitFor(() -> "نام کاربری یا رمز عبور اشتباه است".equals(SignIn.dialogText(R.id.progress_dialog_content)), 30);

        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty active-user id shows that the failed login stored no student.
        assertEquals("", MCS.getMYActiveUser__Id(login));
    }
}
