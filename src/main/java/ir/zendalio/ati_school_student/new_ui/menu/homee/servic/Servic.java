/*
 * Hosts a three-tab screen whose pages come from ViewPagerAdapter; the Persian tab labels name
 * SMS, trip cancellation and driver information. finds must run before handleTabLayout, because
 * handleTabLayout uses the views that finds looks up. A failure anywhere in that setup only shows
 * a toast. Tabs and pages are kept in step by two listeners, one for each direction.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.servic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.R;

public class Servic extends AppCompatActivity {
    //  View
    TabLayout tabLayout;
    ViewPager viewPager;
    ConstraintLayout toolbar_back;
    CoordinatorLayout coordinatorLayout;
    MySnackbar mySnackbar;
    public Boolean is_Loaded_map = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servic);
        // setContentView runs outside the try, so only the lookups and wiring after it are
        // guarded.
        try {


            finds();
            handleTabLayout();
            mySnackbar = new MySnackbar();
            coordinatorLayout = findViewById(R.id.crd_layout);
            toolbar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            Toast.makeText(Servic.this, getString(R.string.messageCatch_onCreate), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText("پیامک"));
        tabLayout.addTab(tabLayout.newTab().setText("لغو سفر"));
        tabLayout.addTab(tabLayout.newTab().setText("اطلاعات راننده"));
        // GRAVITY_FILL spreads the three tabs across the full width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The adapter receives the tab count, three here, so pages and tabs match by index.
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Opens on the third page, index 2; the listener above selects its tab.
        viewPager.setCurrentItem(2);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting tab i shows page i; with the page-change listener this keeps both in
                // step.
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void finds() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        // findViewById returns null for an id missing from the layout; the later
        // setOnClickListener would then throw into the catch in onCreate.
        toolbar_back = findViewById(R.id.toolbar_back);

    }

    // Forwards the message returned by a child screen as this activity's result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 101010 is forwarded. The text under the "Massage" key is copied into a
        // new intent and set with code 1010, which the caller gets when this activity finishes.
        if (resultCode == 101010) {
            String message = data.getStringExtra("Massage");
            Intent intent = new Intent();
            intent.putExtra("Massage", message);
            setResult(1010, intent);
        }
    }

}
