/*
 * Hosts the home screen: it inflates a layout holding a bottom navigation bar and a navigation
 * host, then binds the bar to that host's NavController. Tapping an item then navigates to the
 * matching destination, and the selected item follows navigation.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.home.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ir.zendalio.ati_school_student.R;

public class HomeActivity extends AppCompatActivity {

    private BottomNavigationView mBottomNavigationView;
    public static final String KEY_HOME_IS_RUNNING= "home_is_running";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mBottomNavigationView = findViewById(R.id.activity_home_bottomNavigation);
        // Looking up the NavController needs the content view in place, so this has to come after
        // setContentView.
        NavController mainNavController = Navigation.findNavController(this, R.id.activity_home_main_navHost);

        NavigationUI.setupWithNavController(mBottomNavigationView, mainNavController);
    }
}
