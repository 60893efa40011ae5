/*
 * Shows the active user's scores: score rows are read from the per-user local database on a
 * background thread, turned into a display list by BaseScoreModel.generateScoresList, and handed
 * to ScoresAdapter2 on the main thread, which then smooth-scrolls to the entry for the current
 * Persian month. onCreate has to find the views before wiring listeners, and has to create db
 * before fetchScores, because the background task reads it. The toolbar filters the adapter, and
 * the adapter reports each result count back so the empty-state view can be toggled against the
 * full list. Opening the screen also clears the related system and in-app notifications for the
 * user.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MyClass_Database;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.NormalToolbar;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.adapters.ScoresAdapter2;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.customClasses.PreloadLinearLayoutManager;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.customClasses.ScoreListDivider;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.customClasses.ScoreScroller;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models.BaseScoreModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models.ScoreMountImageModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models.ScoresModel;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import persiandatepicker.util.PersianCalendar;

public class ScoresActivity2 extends AppCompatActivity {

    private RecyclerView mScoresRecyclerView;
    private NormalToolbar mNormalToolbar;
    private ScoresAdapter2 mScoresAdapter2;
    /**
     * Full display list from the last successful load; it stays null until onSuccess runs, and
     * both the scroll and the search callback read it.
     */
    private ArrayList<BaseScoreModel> mScoreModels;
    private OnSearchListener mOnSearchListener;
    private LinearLayout mNoItemContainer;
    private ImageView imgNoItem;
    private TextView txtNoItem;
    /**
     * Opened for the active user id in onCreate and queried from the executor thread in
     * getScoreModel.
     */
    private MyClass_Database db;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scores2);

        // initViews dereferences mNormalToolbar, so the views must be looked up first.
        findViews();
        initListeners();
        initViews();

        String myActiveUser__Id = MCS.getMYActiveUser__Id(getApplicationContext());
        // Must exist before fetchScores submits its task, since that task queries db.
        db = new MyClass_Database(getApplicationContext(), myActiveUser__Id);

        PreloadLinearLayoutManager layoutManager = new PreloadLinearLayoutManager(this);
        mScoresRecyclerView.setLayoutManager(layoutManager);

        mScoresAdapter2 = new ScoresAdapter2();

        mNormalToolbar.setFilterable(mScoresAdapter2);

        // RecyclerView throws if stable ids are changed once the adapter has observers, so this
        // must come before setAdapter.
        mScoresAdapter2.setHasStableIds(true);
        // mOnSearchListener was built in initListeners above; calling this earlier would pass
        // null.
        mScoresAdapter2.setOnSearchListener(mOnSearchListener);

        mScoresRecyclerView.addItemDecoration(new ScoreListDivider(this));
        mScoresRecyclerView.setAdapter(mScoresAdapter2);

        fetchScores(new OnVolleyResponseCallback<ArrayList<BaseScoreModel>>() {
            @Override
            public void onSuccess(ArrayList<BaseScoreModel> response) {

                // The result is posted from a worker thread, so the activity may already be gone;
                // touching its views is then skipped.
                if (getLifecycle().getCurrentState() ==
                        Lifecycle.State.DESTROYED)
                    return;

                // Stored before scrolling because scrollToCurrentMount searches this list, not the
                // adapter.
                mScoreModels = response;

                hideLoading();

                // An empty list shows the empty state and skips both setList and the scroll, so
                // the scroll never runs on a list of size zero.
                if (response.size() == 0) {
                    showNoItem();
                    return;
                }

                hideNoItem();

                mScoresAdapter2.setList(response);

                scrollToCurrentMount();

            }

            @Override
            public void onError(ErrorHelper error) {

                if (getLifecycle().getCurrentState() ==
                        Lifecycle.State.DESTROYED) return;

                hideLoading();

                // On failure the error helper decides what the empty-state container, text and
                // icon show, using the scores icon.
                ErrorHandlerUtil.handleNoItem(error, mNoItemContainer,
                        mScoresRecyclerView, txtNoItem, imgNoItem,
                        R.drawable.ic_scores);

            }
        });

        // Clears this user's pending system notifications under two id and tag pairs, then the
        // in-app "scores" notification.
        NotificationUtil.clearNotifications(getApplicationContext(),
                123,
                "classi",
                myActiveUser__Id);

        NotificationUtil.clearNotifications(getApplicationContext(),
                122,
                "emtehanat",
                myActiveUser__Id);

        InAppNotificationUtil.clearInAppNotification(getApplicationContext(),
                myActiveUser__Id, "scores");

    }

    /**
     * Finds the first ScoreMountImageModel whose month equals the current Persian month and
     * smooth-scrolls to it; without a match it targets the last index, e.g. 5 items with no match
     * gives position 4.
     */
    private void scrollToCurrentMount() {

        // Posting defers the work until the list just passed to setList has been laid out.
        mScoresRecyclerView.post(() -> {

            PersianCalendar persianCalendar = new PersianCalendar();

            int currentMount = persianCalendar.getPersianMonth();
            int size = mScoreModels.size();
            int position = mScoreModels.size() - 1;

            for (int i = 0; i < size; i++) {
                if (mScoreModels.get(i) instanceof ScoreMountImageModel &&
                        currentMount == mScoreModels.get(i).getMount()) {
                    position = i;
                    break;
                }
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager)
                    mScoresRecyclerView.getLayoutManager();

            if (layoutManager != null) {

                // ScoreScroller is used as the SmoothScroller that
                // LinearLayoutManager.startSmoothScroll drives to the target position.
                ScoreScroller scroller = new ScoreScroller(this);
                scroller.setTargetPosition(position);

                layoutManager.startSmoothScroll(scroller);

            }

        });

    }

    private void initListeners() {

        // The adapter calls this with the filtered count after each search;
        // Util.handleSearchByCount weighs it against mScoreModels to toggle the empty-state view.
        mOnSearchListener = new OnSearchListener() {
            @Override
            public void onSearch(int itemsCount) {
                Util.handleSearchByCount(mScoreModels, itemsCount,
                        mNoItemContainer, mScoresRecyclerView,
                        txtNoItem, imgNoItem);
            }
        };

    }

    private void initViews() {

        // Routing through onBackPressed lets the close button shut an open search panel before
        // leaving the screen.
        mNormalToolbar.setOnCloseButtonClickListener(view -> onBackPressed());

    }

    private void findViews() {
        mScoresRecyclerView = findViewById(R.id.activity_scores_recyclerView);
        mNormalToolbar = findViewById(R.id.activity_scores_toolbar);
        mNoItemContainer = findViewById(R.id.activity_scores_no_item_container);
        imgNoItem = findViewById(R.id.activity_scores_imgNoItem);
        txtNoItem = findViewById(R.id.activity_scores_txtNoItem);
        mProgressBar = findViewById(R.id.activity_scores_loading);
    }

    private void showLoading() {
        mNoItemContainer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mScoresRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Leaves mNoItemContainer untouched; the callers set it right after.
     */
    private void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
        mScoresRecyclerView.setVisibility(View.VISIBLE);
    }

    private void showNoItem() {
        mNoItemContainer.setVisibility(View.VISIBLE);
        mScoresRecyclerView.setVisibility(View.GONE);

        txtNoItem.setText(R.string.no_performance_recorded);
        imgNoItem.setImageResource(R.drawable.ic_ratings);
    }

    private void hideNoItem() {
        mNoItemContainer.setVisibility(View.GONE);
        mScoresRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the query and list building on a fresh single-thread executor and posts exactly one of
     * onSuccess or onError to the main thread; any exception from the query or the conversion
     * becomes an error built with a fixed context message.
     */
    private void fetchScores(OnVolleyResponseCallback<ArrayList<BaseScoreModel>> responseCallback) {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {

            try {

                // Converts the flat rows into the display list that scrollToCurrentMount searches
                // for month entries.
                ArrayList<BaseScoreModel> response =
                        BaseScoreModel.generateScoresList(getScoreModel());

                Util.postOnMainThread(() -> responseCallback.onSuccess(response));

            } catch (Exception e) {

                Util.postOnMainThread(() -> responseCallback.onError(
                        ErrorHandlerUtil.generateErrorHelperFromException(
                                getApplicationContext(),
                                e,
                                "دریافت لیست نمرات از دیتابیس",
                                ScoresActivity2.class
                        )
                ));

            }

        });
        // shutdown lets the task already submitted finish and then releases the thread; it cancels
        // nothing.
        executor.shutdown();

    }

    /**
     * Runs getQuery and maps each row to a ScoresModel; the cursor is closed in finally even when
     * mapping throws.
     */
    private ArrayList<ScoresModel> getScoreModel() {

        String query = getQuery();

        Cursor c = db.RUN_Query(query);
        ArrayList<ScoresModel> scoreModels = new ArrayList<>();

        try {
        // With zero rows the column lookups are skipped and an empty list is returned.
        if (c.getCount() > 0) {

            // These names must match the select list in getQuery: score_id is an alias there,
            // while date_fa, valuee, comment, name and examtype__id are the plain column names.
            int index_score_id = c.getColumnIndex("score_id");
            int index_dars_name = c.getColumnIndex("dars_name");
            int index_value = c.getColumnIndex("valuee");
            int index_comment = c.getColumnIndex("comment");
            int index_date = c.getColumnIndex("date_fa");
            int index_examtype_name = c.getColumnIndex("name");
            int index_examtype_id = c.getColumnIndex("examtype__id");
            int index_exam_type_value = c.getColumnIndex("exam_type_value");

            while (c.moveToNext()) {

                ScoresModel scoresModel = new ScoresModel();

                scoresModel.setId(c.getString(index_score_id));
                scoresModel.setDate(c.getString(index_date));
                scoresModel.setExplanation(c.getString(index_comment));
                scoresModel.setExamTypeName(c.getString(index_examtype_name));
                scoresModel.setExamTypeId(c.getString(index_examtype_id));
                scoresModel.setLessonName(c.getString(index_dars_name));
                scoresModel.setScore(c.getString(index_value));

                // Only the id "classi" marks a class score; every other exam type id maps to
                // TYPE_EXAM.
                scoresModel.setExamType(scoresModel.getExamTypeId().equals("classi") ?
                        BaseScoreModel.ExamType.TYPE_CLASSY :
                        BaseScoreModel.ExamType.TYPE_EXAM);

                scoreModels.add(scoresModel);

            }

        }
        } finally {
            c.close();
        }

        return scoreModels;

    }

    @Override
    public void onBackPressed() {
        // With the search panel open, back only closes the panel and stays on the screen.
        if (mNormalToolbar.isShowing()) {
            mNormalToolbar.closeSearchPanel();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Joins each score with its goal lesson, weekly-program lesson and exam type. The lesson name
     * falls back to dars_name when ati_goal_dars.name is null, and GROUP BY yields one row per
     * score and weekly program pair. Rows are sorted newest first by the date_fa text.
     */
    private String getQuery() {

        return " SELECT \n" +
                "  `ati_nomreh`.`date_fa` ,\n" +
                "  `ati_nomreh`.`nomreh__id` AS score_id ,\n" +
                "  IFNULL(ati_goal_dars.name,`ati_darsdays_student`.dars_name) AS dars_name,\n" +
                "  `ati_nomreh`.`valuee`,\n" +
                "  `ati_nomreh`.`comment`,\n" +
                "  `ati_examtype`.`name` ,\n" +
                "  `ati_examtype`.`examtype__id`,\n" +
                "  `ati_examtype`.`repetitive` as exam_type_value FROM\n" +
                "   `ati_nomreh`\n" +
                "  INNER JOIN `ati_goal_dars` ON (`ati_nomreh`.`goal_dars__id` = `ati_goal_dars`.`goal_dars__id`)\n" +
                "  INNER JOIN `ati_darsdays_student` ON (`ati_nomreh`.`weeklyprogram__id` = `ati_darsdays_student`.`weeklyprogram__id`)\n" +
                "  INNER JOIN `ati_examtype` ON (`ati_nomreh`.`examtype__id` = `ati_examtype`.`examtype__id`)\n" +
                " GROUP BY\n" +
                "  `ati_nomreh`.`nomreh__id`, `ati_darsdays_student`.`weeklyprogram__id` ORDER BY `ati_nomreh`.`date_fa` DESC ";

    }

}
