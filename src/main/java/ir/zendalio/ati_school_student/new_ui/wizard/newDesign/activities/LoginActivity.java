package ir.zendalio.ati_school_student.new_ui.wizard.newDesign.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.zendalio.ati_school_student.R;

/**
 * Hosts the login wizard: the layout's NavHostFragment loads login_navigation, whose start is
 * LoginFragment, with the forgotten-password and support pages behind it.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}
