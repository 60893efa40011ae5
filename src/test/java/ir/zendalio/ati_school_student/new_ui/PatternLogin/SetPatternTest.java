/*
 * Tests of SetPatternActivity storing a drawn unlock pattern: a three-dot stroke is saved as the
 * digits of its dots and ends the screen with RESULT_OK, while a one-dot stroke is refused with a
 * snackbar, the screen stays and nothing is stored.
 */
package ir.zendalio.ati_school_student.new_ui.PatternLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.SHP_General;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities.SetPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class SetPatternTest {

    @Test
    public void drawnPatternIsStoredAsTheUnlockPattern() throws Exception {
        Activity setPattern = SignIn.toSetPattern("1234", "0012345678", "1234");
        // Dots 0, 4 and 8 form the diagonal, stored as "048".
        SignIn.draw(setPattern.findViewById(R.id.set_pattern_activity_patternLockView), 0, 4, 8);
        SignIn.tap(setPattern, R.id.set_pattern_activity_btnConfirm);

        assertEquals(Activity.RESULT_OK, shadowOf(setPattern).getResultCode());
        assertTrue(setPattern.isFinishing());
        assertEquals("048", new SHP_General(setPattern).getPattern());
    }

    @Test
    public void aPatternOfOneDotIsRefused() throws Exception {
        // Started directly with no sign-in, so the stored pattern is still "" when the one-dot
        // stroke is refused.
        Activity setPattern = AppHost.start(new Intent(AppHost.prepare(), SetPatternActivity.class)).get();
        SignIn.draw(setPattern.findViewById(R.id.set_pattern_activity_patternLockView), 4);
        SignIn.tap(setPattern, R.id.set_pattern_activity_btnConfirm);

        assertEquals(setPattern.getString(R.string.draw_valid_pattern),
                ((TextView) setPattern.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertFalse(setPattern.isFinishing());
        assertEquals("", new SHP_General(setPattern).getPattern());
    }
}
