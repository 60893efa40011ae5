/*
 * Shows the pattern-login navigation graph and passes the launching intent's extras to it as start
 * arguments.
 */
package ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import ir.zendalio.ati_school_student.R;

public class PatternLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_login);

        NavController navController = Navigation.findNavController(this, R.id.pattern_login_nav_host);

        Bundle bundle = getIntent().getExtras();

        // The graph is set in code so the extras can be passed along; with no extras the bundle is
        // null and the start destination gets no arguments.
        navController.setGraph(R.navigation.pattern_login_navigation, bundle);
    }
}
