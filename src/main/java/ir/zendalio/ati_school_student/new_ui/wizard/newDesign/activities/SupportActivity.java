/*
 * Hosts SupportFragment in its root container and sets a custom transition when this screen is
 * left.
 */
package ir.zendalio.ati_school_student.new_ui.wizard.newDesign.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.fragments.SupportFragment;

public class SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support2);

        // Added only on first creation. After recreation the fragment manager restores the
        // existing fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.activity_support_root, SupportFragment.class, null)
                .commit();
    }

    @Override
    protected void onPause() {
        // Set in onPause so the transition applies when this activity is left.
        overridePendingTransition(R.anim.noting_anim, R.anim.fragment_slide_fade_pop_exit_anim);
        super.onPause();
    }
}
