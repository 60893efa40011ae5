/*
 * Lets the user draw a new unlock pattern and save it through SHP_General. findViews looks up the
 * lock view, confirm button and toolbar. initViews then wires the back arrow to finish and the
 * button to setPattern. setPattern stores the drawn pattern and returns RESULT_OK, or shows a
 * snackbar when the drawing is empty or too short.
 */
package ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.utils.PatternLockUtils;

import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.SHP_General;
import ir.zendalio.ati_school_student.R;

public class SetPatternActivity extends AppCompatActivity
{
    private PatternLockView mPatternLockView;
    private Button btnOk;
    private Toolbar mToolbar;
    private String mCorrectPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pattern);

        mCorrectPattern = new SHP_General(getApplicationContext()).getPattern();

        // findViews must run before initViews, which uses the views it assigns.
        findViews();

        initViews();
    }

    private void findViews()
    {
        mPatternLockView = findViewById(R.id.set_pattern_activity_patternLockView);
        btnOk = findViewById(R.id.set_pattern_activity_btnConfirm);
        mToolbar = findViewById(R.id.set_pattern_activity_toolbar);
    }

    private void initViews()
    {
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The navigation icon is passed to setTint directly, so the toolbar must already carry one
        // from its layout.
        DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);

        setTitle(null);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPattern();
            }
        });
    }

    private void setPattern()
    {
        // The library turns the drawn cells into a string in draw order, so an undrawn pattern
        // gives an empty string.
        String pattern = PatternLockUtils.patternToString(mPatternLockView, mPatternLockView.getPattern());

        // Rejects an empty drawing and any string shorter than two characters, and shows the
        // draw_valid_pattern message instead of saving.
        if (!TextUtils.isEmpty(pattern) && pattern.length() >= 2)
        {
            SHP_General shp = new SHP_General(getApplicationContext());
            shp.setPattern(pattern);

            // RESULT_OK tells the launching screen a pattern was saved; closing by the toolbar
            // arrow leaves the default canceled result.
            setResult(RESULT_OK);
            finish();
        }
        else {
            new MySnackbar().simpleSnackbar(btnOk, getString(R.string.draw_valid_pattern));
        }
    }
}
