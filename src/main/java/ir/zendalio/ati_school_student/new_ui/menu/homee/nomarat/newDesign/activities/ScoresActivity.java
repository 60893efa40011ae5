/*
 * Shows a student's class scores and exam scores on two tabs, each tab a ScoresFragment placed in
 * one container. On creation it opens the active user's database, loads both score lists on a
 * background thread into a ScoresViewModel for the fragments, shows the class tab first and clears
 * score notifications. The toolbar's search text is kept in mQuery. It goes both to the fragment
 * on screen and to each newly created fragment, so switching tabs keeps the filter. A voice
 * recognition result is fed into the same search box.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MyClass_Database;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.NormalToolbar;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.fragments.ScoresFragment;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models.ScoresModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.viewModel.ScoresViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScoresActivity extends AppCompatActivity {

    private NormalToolbar mNormalToolbar;
    private TabLayout mTabLayout;
    private AppBarLayout mAppBarLayout;
    private FragmentContainerView mFragmentContainerView;

    private String mActiveUserId;
    /**
     * Fragment currently in the container. Search changes are forwarded to it, and it is replaced
     * on every tab switch.
     */
    private ScoresFragment mCurrentFragment;

    private MyClass_Database db;
    private ScoresViewModel mScoresViewModel;
    /**
     * Last search text, null until the user types. It is handed to each new fragment so the search
     * carries across tab switches.
     */
    private String mQuery;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scores);
        mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        // The database must exist before fetchAndSetScores, whose background task queries it.
        db = new MyClass_Database(getApplicationContext(), mActiveUserId);
        findViews();
        initViews();

        // Must be obtained before fetchAndSetScores, because the background task writes both score
        // lists into this view model.
        mScoresViewModel = new ViewModelProvider(this).get(ScoresViewModel.class);
        fetchAndSetScores();
        // The first tab appears without a slide animation; later switches to the class tab do
        // animate.
        navigateToClassScores(false);

        // Clears both the system notifications and the in-app notification for scores that belong
        // to the active user.
        NotificationUtil.clearNotifications(getApplicationContext(),123,"classi",mActiveUserId);
        NotificationUtil.clearNotifications(getApplicationContext(),122,"emtehanat",mActiveUserId);
        InAppNotificationUtil.clearInAppNotification(getApplicationContext(), mActiveUserId, "scores");
    }

    private void initViews() {
        mNormalToolbar.setOnCloseButtonClickListener(view -> onBackPressed());
        mNormalToolbar.setOnMicClickListener(view -> Util.startSpeechRecognizer(this, REQ_CODE_SPEECH));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are told apart by their label. A label equal to the exam scores string
                // opens exam scores, any other labelled tab opens class scores, and a tab without
                // text is ignored.
                if (tab.getText() == null) {
                    return;
                }
                if ( getString(R.string.exams_scores).contentEquals(tab.getText())){
                    navigateToExamScores();
                }else {
                    navigateToClassScores(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mNormalToolbar.setOnSearchQueryChangeListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submitting and every text change store the text and pass it on, so the list
                // filters while typing.
                mQuery = query;
                mCurrentFragment.setQuery(mQuery);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mQuery = newText;
                mCurrentFragment.setQuery(mQuery);
                return true;
            }
        });
    }

    private void findViews() {
        mFragmentContainerView = findViewById(R.id.activity_scores_fragmentContainer);
        mAppBarLayout = findViewById(R.id.activity_scores_appbar);
        mNormalToolbar = findViewById(R.id.activity_scores_toolbar);
        mTabLayout = findViewById(R.id.activity_scores_tabLayout);
    }

    private void navigateToExamScores() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_slide_pop_enter_anim,R.anim.fragment_slide_pop_exit_anim);
        // Each call creates a new fragment with the current query instead of reusing an earlier
        // one.
        mCurrentFragment = ScoresFragment.getInstance(ScoresFragment.Type.TYPE_EXAM,mQuery);
        transaction.replace(mFragmentContainerView.getId(),mCurrentFragment);
        transaction.commit();
    }

    private void navigateToClassScores(boolean withAnimation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(withAnimation) {
            transaction.setCustomAnimations(R.anim.fragment_slide_enter_anim,R.anim.fragment_slide_exit_anim);
        }
        mCurrentFragment = ScoresFragment.getInstance(ScoresFragment.Type.TYPE_CLASS,mQuery);
        transaction.replace(mFragmentContainerView.getId(),mCurrentFragment);
        transaction.commit();
    }

    private void fetchAndSetScores() {
        // Both queries run one after the other on a single worker thread. shutdown only refuses
        // new tasks, so the submitted task still runs to completion. The view model is filled from
        // that worker thread, not from the main thread.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.submit(() -> {
            List<ScoresModel> classScores = getScoreModel(ScoresFragment.Type.TYPE_CLASS);
            List<ScoresModel> examScores = getScoreModel(ScoresFragment.Type.TYPE_EXAM);
            mScoresViewModel.setClassScores(classScores);
            mScoresViewModel.setExamScores(examScores);
        });
        service.shutdown();

    }

    private List<ScoresModel> getScoreModel(ScoresFragment.Type type) {
        String query = getQuery(type);
        Cursor cursor = db.RUN_Query(query);
        List<ScoresModel> result = new ArrayList<>();
        int  idColumnIndex, date_faColumnIndex, commentColumnIndex, nameColumnIndex, darsNameColumnIndex, valueColumnIndex;
        // Column positions are looked up once, and only when rows exist. With zero rows the method
        // returns an empty list. The cursor is closed in either case.
        if (cursor.getCount() > 0) {
            idColumnIndex = cursor.getColumnIndex("score_id");
            darsNameColumnIndex = cursor.getColumnIndex("dars_name");
            valueColumnIndex = cursor.getColumnIndex("valuee");
            commentColumnIndex = cursor.getColumnIndex("comment");
            date_faColumnIndex = cursor.getColumnIndex("date_fa");
            nameColumnIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                ScoresModel scoresModel = new ScoresModel();
                scoresModel.setId(cursor.getString(idColumnIndex));
                scoresModel.setDate(cursor.getString(date_faColumnIndex));
                scoresModel.setExplanation(cursor.getString(commentColumnIndex));
                scoresModel.setExamTypeName(cursor.getString(nameColumnIndex));
                scoresModel.setLessonName(cursor.getString(darsNameColumnIndex));
                scoresModel.setScore(cursor.getString(valueColumnIndex));
                result.add(scoresModel);
            }
        }
        cursor.close();
        return result;
    }

    private String getQuery(ScoresFragment.Type type) {
        // Builds the score query with the type's value as the required repetitive flag of the exam
        // type. The inner joins drop any score without a matching goal lesson, weekly program row
        // or exam type. The lesson name comes from the goal lesson and falls back to the weekly
        // program's lesson name when that is null. Rows are grouped per score and weekly program,
        // then sorted by the date_fa text in descending order.
        return" SELECT \n" +
                "  `ati_nomreh`.`date_fa` ,\n" +
                "  `ati_nomreh`.`nomreh__id` AS score_id ,\n" +
                "  IFNULL(ati_goal_dars.name,`ati_darsdays_student`.dars_name) AS dars_name,\n" +
                "  `ati_nomreh`.`valuee`,\n" +
                "  `ati_nomreh`.`comment`,\n" +
                "  `ati_examtype`.`name`\n" +
                "FROM\n" +
                "   `ati_nomreh`\n" +
                "  INNER JOIN `ati_goal_dars` ON (`ati_nomreh`.`goal_dars__id` = `ati_goal_dars`.`goal_dars__id`)\n" +
                "  INNER JOIN `ati_darsdays_student` ON (`ati_nomreh`.`weeklyprogram__id` = `ati_darsdays_student`.`weeklyprogram__id`)\n" +
                "  INNER JOIN `ati_examtype` ON (`ati_nomreh`.`examtype__id` = `ati_examtype`.`examtype__id`)\n" +
                "   WHERE\n" +
                "   (`ati_examtype`.`repetitive`='" + type.getTypeValue() +"') " +
                " \n GROUP BY\n" +
                "  `ati_nomreh`.`nomreh__id`, `ati_darsdays_student`.`weeklyprogram__id` ORDER BY `ati_nomreh`.`date_fa` DESC ";
    }

    @Override
    public void onBackPressed() {
        // An open search panel is closed first. The default back handling runs only when no
        // panel is open.
        if (mNormalToolbar.isShowing()) {
            mNormalToolbar.closeSearchPanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Request code that links the speech recognizer started from the mic button to its result in
     * onActivityResult.
     */
    private static final int REQ_CODE_SPEECH = 200;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH:
                // Only a successful result with data is used. Of its list of recognized phrases,
                // only the first, the top candidate, is put into the toolbar's search box.
                if (resultCode == RESULT_OK && data != null) {
                    List<String> result = (List<String>) data
                            .getSerializableExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result != null) {
                        mNormalToolbar.setQuery(result.get(0), true);
                    }
                }
        }
    }
}
