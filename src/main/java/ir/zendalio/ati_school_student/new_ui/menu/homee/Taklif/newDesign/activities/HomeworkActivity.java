/*
 * Lists the student's homework from the server, lets the user narrow the list with filters shown
 * as removable chips, and opens a homework's answers and comments on tap. onCreate wires the
 * views, listeners and observers, then fetches. fetchHomeworkList builds a parameter map from the
 * current HomeworkFilterViewModel values and parses the row_taklif and student_lessons arrays. It
 * returns the homework to fetchHomeworkListAndUpdateUi, which passes it through HomeworkGenerator
 * and switches between the loading, list and empty views. Filter values live in the view model,
 * and observers mirror each value into mFilterList, keyed by a fixed id, to redraw the chips;
 * clearing a chip nulls that value and fetches again.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.PersianNumberChanger;
import ir.zendalio.ati_school_student.Class.customClasses.FilterModel;
import ir.zendalio.ati_school_student.Class.customClasses.HasDateInListItemDecoration;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.FilterRecyclerViewAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.HomeworkListAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs.HomeworkFilterDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.HomeWorkFilterModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.HomeworkModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.LessonModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.viewModel.HomeworkFilterViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class HomeworkActivity extends AppCompatActivity {

    private ProgressBar mProgressBar;
    private LinearLayout mNoItemContainer;
    private ImageView imgNoItem;
    private TextView txtNoItem;
    private RecyclerView mHomeworkRecyclerView;
    private HomeworkListAdapter mHomeworkListAdapter;
    private Toolbar mToolbar;
    private ProgressDialog mProgressDialog;
    private RecyclerView mFilterRecyclerView;
    private FilterRecyclerViewAdapter mFilterRecyclerViewAdapter;
    private OnListItemClickListener<String> mOnClearClickListener;
    private HomeworkFilterViewModel mHomeworkFilterViewModel;
    private String userId;

    /**
     * Holds the last list produced by HomeworkGenerator. It is replaced on every fetch and on
     * every result from the filter dialog.
     */
    private List<HomeworkModel> mHomeworkModels = new ArrayList<>();
    /**
     * Holds the lessons from the last successful fetch, or null until one succeeds. It is passed
     * as-is to the filter dialog.
     */
    private List<LessonModel> mLessonModelList;
    /**
     * Holds the active filter chips, keyed by the same ids the clear listener switches on. Because
     * it is a HashMap, the chips have no fixed order.
     */
    private Map<String, FilterModel> mFilterList = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);

        userId = MCS.getMYActiveUser__Id(getApplicationContext());
        // Holds the filter values across configuration changes. The observers below and
        // fetchHomeworkList both read from it.
        mHomeworkFilterViewModel = new ViewModelProvider(this).get(HomeworkFilterViewModel.class);

        // These calls must stay in this order. findViews must run before any view is used, and
        // initListeners must run before the filter adapter receives mOnClearClickListener further
        // down.
        findViews();
        initListeners();
        initViews();
        initViewModelObservers();


        mHomeworkRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHomeworkRecyclerView.addItemDecoration(new HasDateInListItemDecoration(getApplicationContext()));



        mHomeworkListAdapter = new HomeworkListAdapter(new ArrayList<>(),this);
        // Tapping a homework opens its detail screen and resets that item's comment count to zero
        // in the adapter.
        mHomeworkListAdapter.setOnItemClickListener(new OnListItemClickListener<HomeworkModel>() {
            @Override
            public void onItemClicked(int position, HomeworkModel homeworkModel) {

                openQuestionActivity(homeworkModel);
                mHomeworkListAdapter.updateCommentCount(homeworkModel, 0);
            }
        });
        mHomeworkRecyclerView.setAdapter(mHomeworkListAdapter);



        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The filter adapter shows one chip per active filter. Its clear button reports the chip's
        // id to mOnClearClickListener.
        mFilterRecyclerViewAdapter = new FilterRecyclerViewAdapter();
        mFilterRecyclerViewAdapter.setOnClearClickListener(mOnClearClickListener);
        mFilterRecyclerView.setAdapter(mFilterRecyclerViewAdapter);



        // The first fetch sends whatever filter values the view model already holds. A freshly
        // created view model presumably holds none, which makes the filters empty strings.
        fetchHomeworkListAndUpdateUi();

        // Clears this user's pending notifications that match these keys, both system and in-app,
        // once the list screen is open.
        NotificationUtil.clearNotifications(this,1005,"taklif",userId);
        InAppNotificationUtil.clearInAppNotification(getApplicationContext(),userId,"homework");

    }

    private void initListeners() {

        // Each case sets one view-model value to null. That value's observer then removes the
        // matching chip from mFilterList and redraws the row.
        mOnClearClickListener =new OnListItemClickListener<String>() {
            @Override
            public void onItemClicked(int position, String filterId) {

                // An id that matches no case changes no filter, but the list is still fetched
                // again.
                switch (filterId) {
                    case "id_lesson_name":
                        mHomeworkFilterViewModel.setLesson(null);
                        break;
                    case "id_from_date":
                        mHomeworkFilterViewModel.setFromDate(null);
                        break;
                    case "id_to_date":
                        mHomeworkFilterViewModel.setToDate(null);
                        break;
                    case "id_subject":
                        mHomeworkFilterViewModel.setSubject(null);
                        break;
                }

                // The refetch is posted 20 ms later rather than run inline. fetchHomeworkList
                // sends the filters that remain, so the list matches the chips still shown.
                new Handler().postDelayed(() -> fetchHomeworkListAndUpdateUi(), 20);


            }
        };

    }

    /**
     * Hides the list and empty view while loading. Both callbacks return early once the activity
     * is destroyed, so no views are touched after onDestroy.
     */
    private void fetchHomeworkListAndUpdateUi() {
        showLoading();
        fetchHomeworkList(new OnVolleyResponseCallback<List<HomeworkModel>>() {
            @Override
            public void onSuccess(List<HomeworkModel> data) {
                if (getLifecycle().getCurrentState()== Lifecycle.State.DESTROYED)return;
                hideLoading();

                // The raw server list is passed through HomeworkGenerator before the adapter shows
                // it, and the adapter receives the generated list.
                HomeworkModel.HomeworkGenerator generator = new HomeworkModel.HomeworkGenerator(data);
                mHomeworkModels= generator.generate();

                mHomeworkListAdapter.setHomeworkModels(mHomeworkModels);

                // Emptiness is judged on the raw server list, not on the generated one.
                if (data.size()>0){

                    hideNoItem();

                }else {

                    showNoItem();
                }
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                if (getLifecycle().getCurrentState()== Lifecycle.State.DESTROYED)return;
                hideLoading();

                // The error is shown inside the empty-state container with the homework icon, and
                // the list view is passed along as well.
                ErrorHandlerUtil.handleNoItem(errorHelper,mNoItemContainer,mHomeworkRecyclerView
                        ,txtNoItem,imgNoItem,R.drawable.ic_homework);

            }
        });

    }

    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mHomeworkRecyclerView.setVisibility(View.GONE);
        mNoItemContainer.setVisibility(View.GONE);
    }

    /**
     * Each observer fires once the activity is started, if its value is already set, and again on
     * every change. A non-null value adds or replaces its chip under a fixed id, a null value
     * removes it, and manageFilterList then redraws the row. The four observers differ only in id
     * and chip text.
     */
    private void initViewModelObservers() {
        mHomeworkFilterViewModel.getFilteredLesson().observe(this, new Observer<LessonModel>() {
            @Override
            public void onChanged(LessonModel lessonModel) {
                if (lessonModel!=null) {
                    // The lesson chip shows the lesson name directly. The date and subject chips
                    // put their values into a format string resource.
                    HomeWorkFilterModel workFilterModel = new HomeWorkFilterModel("id_lesson_name", lessonModel.getName());
                    mFilterList.put("id_lesson_name", workFilterModel);
                }
                else
                    mFilterList.remove("id_lesson_name");

                manageFilterList();
            }
        });

        mHomeworkFilterViewModel.getFilteredFromDate().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String fromDate) {
                if (fromDate!=null) {
                    // The chip text comes from a format string with the date placed in it; the raw
                    // date is what fetchHomeworkList sends.
                    HomeWorkFilterModel workFilterModel = new HomeWorkFilterModel("id_from_date", getString(R.string.filter_from_date_, fromDate));
                    mFilterList.put("id_from_date", workFilterModel);

                }else {
                    mFilterList.remove("id_from_date");
                }
                manageFilterList();

            }
        });
        mHomeworkFilterViewModel.getFilteredToDate().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String toDate) {
                if (toDate!=null) {
                    HomeWorkFilterModel workFilterModel = new HomeWorkFilterModel("id_to_date", getString(R.string.filter_to_date_, toDate));
                    mFilterList.put("id_to_date", workFilterModel);
                }
                else{
                    mFilterList.remove("id_to_date");

                }

                manageFilterList();

            }
        });

        mHomeworkFilterViewModel.getFilteredSubject().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String subject) {
                if (subject!=null) {
                    HomeWorkFilterModel workFilterModel = new HomeWorkFilterModel("id_subject", getString(R.string.filter_subject_, subject));
                    mFilterList.put("id_subject", workFilterModel);
                }else {
                    mFilterList.remove("id_subject");
                }
                manageFilterList();

            }
        });
    }

    /**
     * Copies the map's values into a new list on every call, so submitList always receives a new
     * list. The whole chip row is hidden when no filter is set.
     */
    private void manageFilterList() {
        List<FilterModel> list = new ArrayList<>();
        for (String key:mFilterList.keySet()){
            list.add(mFilterList.get(key));
        }

        if (list.size()==0) mFilterRecyclerView.setVisibility(View.GONE);
        else mFilterRecyclerView.setVisibility(View.VISIBLE);
        mFilterRecyclerViewAdapter.submitList(list);
    }

    /**
     * Passes the expiry date and time joined by a single space, the homework id, and the whole
     * model serialised to JSON with Gson.
     */
    private void openQuestionActivity(HomeworkModel homeworkModel) {
        Intent intent = new Intent(this, HomeworkAnswersCommentActivity.class);
        intent.putExtra("full_expire_date", homeworkModel.getExpireDate() + " " + homeworkModel.getExpireTime());
        intent.putExtra("homework_id", homeworkModel.getHomeworkId());
        intent.putExtra("homework_model", new Gson().toJson(homeworkModel));
        startActivity(intent);
    }



    /**
     * These dialog helpers require showPleaseWait to have created mProgressDialog first.
     */
    private void progressFailedNoNetwork() {
        mProgressDialog.setProgressFailedNoNetwork(getString(R.string.no_network_failed_message), true);
    }

    /**
     * A null or empty message falls back to the default not-deleted text.
     */
    private void notifyDeleteHomeworkFailed(String message) {

        if (TextUtils.isEmpty(message))
            message = getString(R.string.news_not_deleted);
        mProgressDialog.setProgressFailed(message, null, true);
    }



    /**
     * A new dialog instance is built on every call, but it is shown only when no fragment with
     * this tag is attached, so repeated calls don't stack dialogs.
     */
    private void showPleaseWait() {

        mProgressDialog = ProgressDialog.getInstance(getString(R.string.delete_news_dialog_title),
                getString(R.string.delete_news_dialog_message));
        if (getSupportFragmentManager().findFragmentByTag("delete_news_please_wait") == null) {
            mProgressDialog.show(getSupportFragmentManager(), "delete_news_please_wait");
        }

    }


    private void findViews() {
        mProgressBar = findViewById(R.id.homework_activity_loading);
        mNoItemContainer = findViewById(R.id.homework_activity_no_homework_container);
        mHomeworkRecyclerView = findViewById(R.id.homework_activity_homework_recyclerView);
        mToolbar = findViewById(R.id.homework_activity_toolbar);
        imgNoItem = findViewById(R.id.homework_activity_imgNoItem);
        txtNoItem = findViewById(R.id.homework_activity_txtNoItem);
        mFilterRecyclerView = findViewById(R.id.homework_activity_filterRecyclerView);

    }

    private void initViews() {
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tinting requires the toolbar layout to supply a navigation icon, because
        // getNavigationIcon is passed straight to setTint.
        DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.homework_activity_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {


        if(item.getItemId()==R.id.homework_activity_toolbar_btnFilter){

            openFilterPanel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Results from the dialog replace the list directly, running the same generator and empty
     * check as a normal fetch but without the loading views. The dialog's onError does nothing.
     * mLessonModelList is still null here if no fetch has succeeded yet.
     */
    private void openFilterPanel() {
        HomeworkFilterDialog dialog = HomeworkFilterDialog.getInstance(new OnCompleteCallback<List<HomeworkModel>>() {
                                                                           @Override
                                                                           public void onSuccess(List<HomeworkModel> homeworkModels) {

                                                                               HomeworkModel.HomeworkGenerator generator = new HomeworkModel.HomeworkGenerator(homeworkModels);
                                                                               mHomeworkModels=generator.generate();

                                                                               mHomeworkListAdapter.setHomeworkModels(mHomeworkModels);

                                                                               if (homeworkModels.size()>0){

                                                                                   hideNoItem();

                                                                               }else {

                                                                                   showNoItem();
                                                                               }
                                                                           }

                                                                           @Override
                                                                           public void onError(String errorMessage) {

                                                                           }
                                                                       }
                , mLessonModelList);
        // Checking for the tag keeps a second tap from adding another dialog while one is already
        // open.
        if (getSupportFragmentManager().findFragmentByTag("filter_dialog") == null)
            dialog.show(getSupportFragmentManager(), "filter_dialog");
    }

    /**
     * Only brings the list back into view. Whether the empty view shows is left to showNoItem or
     * hideNoItem.
     */
    private void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
        if (mHomeworkRecyclerView.getVisibility() != View.VISIBLE)
            mHomeworkRecyclerView.setVisibility(View.VISIBLE);

    }

    private void showNoItem() {

        mNoItemContainer.setVisibility(View.VISIBLE);
        if (mHomeworkRecyclerView.getVisibility() == View.VISIBLE)
            mHomeworkRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Leaves the views in the same state as showNoItem does.
     */
    private void showNoNetwork() {

        if (mHomeworkRecyclerView.getVisibility() == View.VISIBLE)
            mHomeworkRecyclerView.setVisibility(View.GONE);
        mNoItemContainer.setVisibility(View.VISIBLE);

    }

    private void hideNoItem(){
        if (mHomeworkRecyclerView.getVisibility() != View.VISIBLE)
            mHomeworkRecyclerView.setVisibility(View.VISIBLE);
        mNoItemContainer.setVisibility(View.GONE);
    }


    /**
     * Sends the user session, the action name, the current filters, the student id, and a flag
     * asking for the student's lessons as well. Results arrive only through the callback.
     */
    private void fetchHomeworkList(OnVolleyResponseCallback<List<HomeworkModel>> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        map.put("status", "get_list_taklif");
        // The filters whose chips are still shown are sent; a cleared one goes empty.
        LessonModel lesson = mHomeworkFilterViewModel.getFilteredLesson().getValue();
        map.put("filter_subject", Objects.toString(mHomeworkFilterViewModel.getFilteredSubject().getValue(), ""));
        // The lesson filter is sent as the lesson's weekly program id rather than its name.
        map.put("filter_wp_id", lesson == null ? "" : lesson.getWeeklyProgramId());
        // Both dates go through convertPERtoEN before sending. A cleared date is sent as an empty
        // string.
        map.put("filter_fromdate", PersianNumberChanger.convertPERtoEN(Objects.toString(mHomeworkFilterViewModel.getFilteredFromDate().getValue(), "")));
        map.put("filter_todate", PersianNumberChanger.convertPERtoEN(Objects.toString(mHomeworkFilterViewModel.getFilteredToDate().getValue(), "")));
        map.put("get_student_lessons", "1");
        map.put("student__id", userId);


        // This anonymous subclass overrides both response handlers, and each one calls super
        // before its own handling. No reference to it is kept.
        new myVolley(getApplicationContext(), userId, map) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                try {
                    Gson gson = new Gson();
                    // The response is parsed twice: into response_structure to read result, and as
                    // a JsonObject to read data's fields. data must be a JSON object in both the
                    // success and the error case; otherwise getAsJsonObject throws, and the catch
                    // below reports the failure.
                    Connection.response_structure rs = gson.fromJson(response, Connection.response_structure.class);
                    String result = rs.result;
                    Object data = rs.data;

                    JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                    JsonElement dataJson = jsonObject.get("data");
                    JsonObject dataObject = dataJson.getAsJsonObject();

                    // When result is ok, each row_taklif entry is read as a Builder and built into
                    // a HomeworkModel. student_lessons replaces mLessonModelList before onSuccess
                    // is called, so the filter dialog gets the fresh lessons.
                    if (result.equals("ok")) {



                        JsonElement rowTaklifJson = dataObject.get("row_taklif");
                        String rowTaklifString = rowTaklifJson.toString();
                        List<HomeworkModel.Builder> rowTaklifList = gson.fromJson(rowTaklifString, new TypeToken<List<HomeworkModel.Builder>>() {
                        }.getType());

                        List<HomeworkModel> homeworkModels = new ArrayList<>();

                        for (HomeworkModel.Builder builder:rowTaklifList)
                            homeworkModels.add(builder.build());

                        JsonElement lessonJson = dataObject.get("student_lessons");
                        String lessonString = lessonJson.toString();
                        mLessonModelList = gson.fromJson(lessonString, new TypeToken<List<LessonModel>>() {
                        }.getType());

                        callback.onSuccess(homeworkModels);

                    }else {

                        // A plain string message is passed on as its text, without JSON quoting.
                        JsonElement error = dataObject.get("message");
                        ErrorHelper errorHelper = new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE,error.isJsonPrimitive() ? error.getAsString() : error.toString());
                        callback.onError(errorHelper);

                    }
                }catch (Exception e){
                    // Any parsing failure, such as a missing key or a null result, becomes an
                    // ErrorHelper that carries the request map and the raw response.
                    ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(),e,"دریافت لیست تکالیف",map,response,HomeworkActivity.class);
                    callback.onError(errorHelper);

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Network and HTTP failures reach the caller through the same onError callback as
                // parsing failures.
                ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromVolleyError(getApplicationContext(),error,"دریافت لیست تکالیف",map,HomeworkActivity.class);
                callback.onError(errorHelper);
            }
        };


    }



}
