/*
 * Shows one of two dialogs, chosen by an int extra in the launching intent, and finishes itself
 * once the dialog is answered. Type 3 shows the stored custom message after a short delay, or
 * finishes at once when none is stored. Type 4 shows the update dialog. The activity implements
 * that dialog's button listener, so its buttons lead here to open the Bazaar store page or to
 * finish. Any other value runs neither case.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.home.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.dialogs.CustomMessageDialog;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.dialogs.UpdateDialog;

import java.util.ArrayList;

public class TransparentActivity extends AppCompatActivity implements UpdateDialog.OnButtonClickListener{

    public static final int DIALOG_TYPE_CUSTOM_MESSAGE = 3;
    public static final int DIALOG_TYPE_UPDATE_APP = 4;

    public static final String KEY_DIALOG_TYPE = "dialog_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as 0, which matches neither case, so no dialog is shown.
        int dialogType = getIntent().getIntExtra(KEY_DIALOG_TYPE, 0);

        switch (dialogType){
            case DIALOG_TYPE_CUSTOM_MESSAGE:
                if(MCS.hasCustomMessage(getApplicationContext())){
                    // Waits 150 ms before showing; when nothing is stored the activity closes
                    // without showing anything.
                    new Handler().postDelayed(() -> showCustomMessageDialog(), 150);
                }else{
                    finish();
                }
                break;

            case DIALOG_TYPE_UPDATE_APP:
                showUpdateAppMessage();
                break;
        }
    }

    private void showCustomMessageDialog(){
        CustomMessageDialog dialog = CustomMessageDialog.getInstance(new CustomMessageDialog.OnOkButtonClickListener() {
            @Override
            public void onClicked() {
                // Closing the dialog with OK also closes this activity.
                finish();
            }
        });

        // The tag check keeps a second copy from being added while one with the same tag is
        // already attached.
        if(getSupportFragmentManager().findFragmentByTag("custom_message") == null){
            dialog.show(getSupportFragmentManager(), "custom_message");
        }
    }

    private void showUpdateAppMessage(){
        UpdateDialog updateDialog = UpdateDialog.getInstance(new ArrayList<>(), 1);

        // Same tag check as for the custom message, so at most one update dialog is attached at a
        // time.
        if(getSupportFragmentManager().findFragmentByTag("update_dialog") == null){
            updateDialog.show(getSupportFragmentManager(), "update_dialog");
        }

    }

    @Override
    public void onUpdateDialogUpdateButtonClicked(UpdateDialog dialog) {
        openBazaar();
    }

    @Override
    public void onUpdateDialogCancelButtonClicked(UpdateDialog dialog) {
        // Cancel simply closes the activity.
        finish();
    }

    private void openBazaar(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("bazaar://details?id=" + MCS.getPackageName(getApplicationContext())));
        intent.setPackage("com.farsitel.bazaar");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), R.string.bazaar_app_not_installed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
