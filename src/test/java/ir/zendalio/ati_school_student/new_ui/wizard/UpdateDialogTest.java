/*
 * Checks the update dialog shown at launch when a newer version was stored earlier. The update
 * button opens the store's details page for this package, and cancel carries on to the login
 * screen.
 */
package ir.zendalio.ati_school_student.new_ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.SignIn;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.activities.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Test
    public void newerVersionFoundEarlierOffersBazaarAndCancelContinues() throws Exception {
        Context app = AppHost.prepare();
        // Stored before launch so the splash finds a version newer than the 9.4.10 the app
        // reports, which makes it show the update dialog.
        MCS.setNewAppVersion(app, "9.5.0");
        MCS.setNewAppFeature(app, Collections.singleton("رفع اشکال بارگیری فایل‌ها"));
        ComponentName bazaar = new ComponentName("com.farsitel.bazaar", "com.farsitel.bazaar.Details");
        IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addDataScheme("bazaar");
        // The package manager gets a store activity that handles VIEW intents with the bazaar
        // scheme, so the update intent has somewhere to resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(bazaar);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(bazaar, details);

        Activity splash = AppHost.launch().get();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(R.id.dialog_update_txtFeatures)).getText().toString().contains("رفع اشکال"));
        SignIn.tap(update.findViewById(R.id.dialog_update_btnUpdate));
        Intent store = shadowOf(splash).getNextStartedActivity();
        // The details address is built from this app's package name.
        assertEquals("bazaar://details?id=" + app.getPackageName(), store.getDataString());
        // The intent is pinned to the store's package rather than left for any handler of the
        // scheme.
        assertEquals("com.farsitel.bazaar", store.getPackage());

        // The same dialog is used after the update tap; cancel then moves on to the login
        // activity.
        SignIn.tap(update.findViewById(R.id.dialog_update_btnCancel));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
