/*
 * Lists the active user's discipline or attendance records, as chosen by a Type passed in the
 * intent. It reads them from the local per-user database on a single background thread and posts
 * the list or an error back to the main thread, which then switches between loading, list and
 * empty states. A toolbar search filters the adapter and reports the match count, which toggles a
 * "nothing found" view. Voice input fills that search through onActivityResult. Opening the screen
 * also clears the system and in-app notifications for the chosen type.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MyClass_Database;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.customViews.SmartTableHeader;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.NormalToolbar;
import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.adapters.DisciplineTableRowAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.models.DisciplineModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DisciplineActivity extends AppCompatActivity {

    //---------------- Constants -------------------------------
    public static final String KEY_TYPE = "type";
    /**
     * Notification group numbers passed to NotificationUtil.clearNotifications: 101 for attendance
     * and 117 for discipline.
     */
    public static final int NOTIFICATION_GROUP_NUMBER_ATTENDANCE = 101;
    public static final int NOTIFICATION_GROUP_NUMBER_DISCIPLINE = 117;

    /**
     * Request code for the speech recognizer; onActivityResult only handles results carrying this
     * code.
     */
    private static final int REQ_CODE_SPEECH = 20;
    //---------------- Variables -------------------------------
    private String mActiveUserId;
    /**
     * Database scoped to the active user id, read only from the executor thread in
     * fetchDisciplinesList.
     */
    private MyClass_Database db;
    private OnSearchListener mOnSearchListener;
    /**
     * Single-thread executor, so queries run one at a time off the main thread; it is shut down in
     * onDestroy.
     */
    private ExecutorService mExecutorService;
    /**
     * Chooses the title, the empty-state texts and icons, the SQL filter and which notifications
     * are cleared.
     */
    private DisciplineModel.Type mType;


    //---------------- View -------------------------------
    private NormalToolbar mNormalToolbar;
    private View tableHeaderView;
    private SmartTableHeader mHeaderDisciplineType;
    private SmartTableHeader mHeaderDate;
    private RecyclerView mDisciplineListRecyclerView;
    private DisciplineTableRowAdapter mDisciplineListAdapter;
    private ImageView imgNoItem;
    private TextView txtNoItem;
    private LinearLayout mNoItemContainer;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discipline);
        mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        mExecutorService = Executors.newSingleThreadExecutor();
        db = new MyClass_Database(getApplicationContext(), mActiveUserId);



        Intent intent = getIntent();
        if (intent != null){
             mType = (DisciplineModel.Type) intent.getSerializableExtra(KEY_TYPE);
        }

        // With no type extra, onCreate stops here, so no views are looked up and no query runs;
        // this is why onBackPressed checks the toolbar for null.
        if (mType == null) return;

        // findViews must run first, because initViews uses the toolbar and headers, and
        // initListeners must run before the adapter below takes mOnSearchListener.
        findViews();
        initListeners();
        initViews();


        mDisciplineListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDisciplineListRecyclerView.addItemDecoration(new DividerItemDecoration(this ,DividerItemDecoration.VERTICAL));
        mDisciplineListAdapter = new DisciplineTableRowAdapter(new ArrayList<>());
        mDisciplineListAdapter.setOnSearchListener(mOnSearchListener);
        // The toolbar's search filters this adapter, and the adapter reports match counts through
        // mOnSearchListener.
        mNormalToolbar.setFilterable(mDisciplineListAdapter);
        mDisciplineListRecyclerView.setAdapter(mDisciplineListAdapter);

        fetchDisciplinesList(mType, new OnVolleyResponseCallback<List<DisciplineModel>>() {
            @Override
            public void onSuccess(List<DisciplineModel> data) {
                // The query can finish after the activity has been destroyed, because shutdown
                // does not stop a running task; returning here keeps the callback from touching
                // views that are gone.
                if (getLifecycle().getCurrentState()== Lifecycle.State.DESTROYED){
                    return;
                }
                    hideLoading();

                // An empty result leaves the adapter with its initial empty list and shows the "no
                // records" state for this type.
                if (data.size() == 0){
                    showNoItem();
                    return;
                }
                hideNoItem();
                mDisciplineListAdapter.setList(data);
            }

            @Override
            public void onError(ErrorHelper error) {
                if (getLifecycle().getCurrentState()== Lifecycle.State.DESTROYED){
                    return;
                }
                hideLoading();
                showNoItem();
                // Only unknown error codes show the exception message in a snackbar; other errors
                // just leave the empty state visible.
                if (error.getCode() == ErrorHelper.ErrorCode.CODE_UNKNOWN){
                    MySnackbar.showExceptionMessage(txtNoItem , error.getExceptionMessage());
                }
            }
        });

        // Any type other than TYPE_DISCIPLINE is treated as attendance, so group 101 and the
        // "attendance" tags are cleared.
        if (mType == DisciplineModel.Type.TYPE_DISCIPLINE){
            NotificationUtil.clearNotifications(getApplicationContext() ,  NOTIFICATION_GROUP_NUMBER_DISCIPLINE , "enzebat" , mActiveUserId);
            InAppNotificationUtil.clearInAppNotification(getApplicationContext() , mActiveUserId ,"discipline");
        }else {
            NotificationUtil.clearNotifications(getApplicationContext() ,  NOTIFICATION_GROUP_NUMBER_ATTENDANCE , "attendance" , mActiveUserId);
            InAppNotificationUtil.clearInAppNotification(getApplicationContext() , mActiveUserId ,"attendance");
        }

    }

    private void initViews(){
        if (mType == DisciplineModel.Type.TYPE_DISCIPLINE){
            mNormalToolbar.setToolbarTitle(getString(R.string.discipline_activity_title));
        }else {
            mNormalToolbar.setToolbarTitle(getString(R.string.attendance_activity_title));
            // Only the attendance variant renames the type column; the discipline variant keeps
            // the layout's header text.
            mHeaderDisciplineType.setText(R.string.attendance_type);
        }

        mNormalToolbar.setOnCloseButtonClickListener(v -> {
            finish();
        });
        mNormalToolbar.setOnMicClickListener(v -> {
            Util.startSpeechRecognizer(this,REQ_CODE_SPEECH );
        });
        // Each header passes its new sort mode straight to the adapter, which reorders the rows by
        // date or by type.
        mHeaderDate.setOnModeChangeListener(new SmartTableHeader.OnModeChangeListener() {
            @Override
            public void onModeChanged(SmartTableHeader.Mode mode) {
                mDisciplineListAdapter.sortDate(mode);
            }
        });

        mHeaderDisciplineType.setOnModeChangeListener(new SmartTableHeader.OnModeChangeListener() {
            @Override
            public void onModeChanged(SmartTableHeader.Mode mode) {
                mDisciplineListAdapter.sortDisciplineType(mode);
            }
        });
    }


    private void findViews(){
        mDisciplineListRecyclerView = findViewById(R.id.activity_discipline_recyclerView);
        imgNoItem = findViewById(R.id.activity_discipline_imgNoItem);
        txtNoItem = findViewById(R.id.activity_discipline_txtNoItem);
        mNoItemContainer = findViewById(R.id.activity_discipline_noItemContainer);
        mProgressBar = findViewById(R.id.activity_discipline_loading);
        mNormalToolbar = findViewById(R.id.activity_discipline_toolbar);
        mHeaderDisciplineType = findViewById(R.id.item_discipline_attendance_header_disciplineType);
        mHeaderDate = findViewById(R.id.item_discipline_attendance_header_date);
        tableHeaderView = findViewById(R.id.item_discipline_attendance_header_root);
    }

    private void initListeners(){
        // The count is posted through the RecyclerView so the visibility changes run on the main
        // thread. Zero matches show the "nothing found" message instead of the "no records" one.
        mOnSearchListener = resultCount -> {
          mDisciplineListRecyclerView.post(() -> {
              if (resultCount == 0){
                  showNoItemFounded();
              }else {
                  hideNoItem();
              }
          });
        };
    }

    private void hideLoading(){
        mProgressBar.setVisibility(View.GONE);

        // The list is made visible once loading ends, even before the result decides between the
        // list and the empty state.
        if (mDisciplineListRecyclerView.getVisibility() != View.VISIBLE){
            mDisciplineListRecyclerView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Used when the query itself returns no rows or fails; it hides both the list and the table
     * header.
     */
    private void showNoItem() {
        if (mType == DisciplineModel.Type.TYPE_DISCIPLINE){
            imgNoItem.setImageResource(R.drawable.ic_discipline);
            txtNoItem.setText(R.string.no_discipline_recorded);
        }else {
            imgNoItem.setImageResource(R.drawable.ic_attendance_32dp);
            txtNoItem.setText(R.string.no_attendance_recorded);
        }
        if (mNoItemContainer.getVisibility() != View.VISIBLE){
            mNoItemContainer.setVisibility(View.VISIBLE);
        }
        mDisciplineListRecyclerView.setVisibility(View.GONE);
        tableHeaderView.setVisibility(View.GONE);
    }

    /**
     * Used when a search filters everything out; it keeps the type's icon but shows generic text.
     */
    private void showNoItemFounded() {
        if (mType == DisciplineModel.Type.TYPE_DISCIPLINE){
            imgNoItem.setImageResource(R.drawable.ic_discipline);
        }else {
            imgNoItem.setImageResource(R.drawable.ic_attendance_32dp);
        }
        txtNoItem.setText(R.string.no_item_founded);
        mNoItemContainer.setVisibility(View.VISIBLE);
        mDisciplineListRecyclerView.setVisibility(View.GONE);
        tableHeaderView.setVisibility(View.GONE);
    }

    /**
     * Restores the list and the table header after either empty state, for example when a later
     * search matches rows again.
     */
    private void hideNoItem() {
        mNoItemContainer.setVisibility(View.GONE);
        mDisciplineListRecyclerView.setVisibility(View.VISIBLE);
        tableHeaderView.setVisibility(View.VISIBLE);

    }

    /**
     * Runs on the executor thread and reports back on the main thread through
     * Util.postOnMainThread. The type's toString value becomes the WHERE filter, and rows come
     * newest first by descending date_fa.
     */
    private void fetchDisciplinesList(DisciplineModel.Type type , OnVolleyResponseCallback<List<DisciplineModel>> callback){
        String typeSt = type.toString();
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    List<DisciplineModel> modelList = new ArrayList<>();
                    // Execute SQL query
                    String query = " SELECT attendance_enzebat__id,comment_result ,date_fa ,comment,name_zang FROM ati_attendance_enzebat WHERE `type` ='"+typeSt+"' ORDER BY date_fa DESC";
                    // Try-with-resources closes the cursor even when reading a row throws.
                    try (Cursor cursor = db.RUN_Query(query)) {

                    // Extract data from cursor
                    if (cursor.moveToFirst()) {

                        // Column indexes are looked up once by name and then reused for every row.
                        int indexId = cursor.getColumnIndex("attendance_enzebat__id");
                        int indexCommentResults = cursor.getColumnIndex("comment_result");
                        int indexDate = cursor.getColumnIndex("date_fa");
                        int indexComment = cursor.getColumnIndex("comment");
                        int indexZang = cursor.getColumnIndex("name_zang");
                        do {
                            String id = cursor.getString(indexId);
                            String commentResults = cursor.getString(indexCommentResults);
                            String date = cursor.getString(indexDate);
                            String comment = cursor.getString(indexComment);
                            String zang = cursor.getString(indexZang);

                            // The fifth constructor argument is always an empty string here; the
                            // other five values come from the row.
                            DisciplineModel model = new DisciplineModel(id , commentResults , date , comment , "",zang);
                            modelList.add(model);
                        } while (cursor.moveToNext());


                    }
                    }
                    Util.postOnMainThread(() -> {
                        callback.onSuccess(modelList);
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    // Any exception, from the query or from reading rows, becomes an ErrorHelper
                    // built on the main thread with a fixed message and this activity's class, and
                    // it is passed to onError.
                    Util.postOnMainThread(() -> {
                        ErrorHelper error = ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext() ,  e ,
                                "\u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0645\u0648\u0627\u0631\u062f \u0627\u0638\u0628\u0627\u0637\u06cc" , DisciplineActivity.class);
                        callback.onError(error);
                    });
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_SPEECH) {
            if (resultCode == RESULT_OK && null != data) {
                List<?> result = (List<?>) data.getSerializableExtra(RecognizerIntent.EXTRA_RESULTS);

                if (result != null) {
                    // The recognizer's first result becomes the search text; a null result list is
                    // ignored.
                    mNormalToolbar.setQuery(result.get(0).toString(), true);
                }

            }
        }
    }
    @Override
    public void onBackPressed() {
        // While the search panel is open, back closes only the panel; a second press leaves the
        // activity.
        if (mNormalToolbar != null && mNormalToolbar.isShowing()){
            mNormalToolbar.closeSearchPanel();
           return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Shutdown stops new queries but lets a running one finish and post its result, which the
        // callbacks then drop via the DESTROYED check.
        mExecutorService.shutdown();
        super.onDestroy();
    }
}
