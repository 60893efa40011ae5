/*
 * Lists the recorded videos of one virtual class session. onCreate reads the weekly program id and
 * lesson name from the launching intent, binds the views, attaches a filterable adapter to the
 * list and the toolbar, and then starts one request through fetchVideoList. That request's
 * callback either fills the adapter or shows an empty or error state in the no-item container.
 * Tapping a row opens its URL in a custom tab browser. Back closes the toolbar's search panel
 * before leaving the screen.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.activities;

import android.content.Intent;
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

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.NormalToolbar;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.adapters.VirtualClassVideosAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.models.VirtualClassVideosModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirtualClassVideosActivity extends AppCompatActivity {

    /**
     * Intent extra keys that a caller sets: the weekly program id is sent to the server as wp__id,
     * and the lesson name becomes the toolbar title.
     */
    public static final String KEY_WEEKLY_PROGRAM_ID = "wp_id";
    public static final String KEY_LESSON_NAME = "lesson_name";

    private RecyclerView mVideoListRecyclerView;
    private NormalToolbar mNormalToolbar;
    private LinearLayout mNoItemContainer;
    private ProgressBar mProgressBar;
    private TextView txtNoItem;
    private ImageView imgNoItem;


    /**
     * User id taken from MCS and handed to myVolley; it is separate from the session value that
     * fetchVideoList sends as active_user.
     */
    private String mActiveUSerId;
    private VirtualClassVideosAdapter mVideosAdapter;
    /**
     * Stays null until a successful response arrives. It then holds the full server list, which
     * the search listener passes to Util.handleSearchByCount.
     */
    private List<VirtualClassVideosModel> mVideosModelList;
    private String mWeeklyProgramId;
    private String mLessonName;

    /**
     * Starts the program id as an empty string. onCreate overwrites it with the intent extra,
     * which is null when the caller did not set that extra.
     */
    public VirtualClassVideosActivity() {
        mWeeklyProgramId = "";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_class_videos);

        mActiveUSerId = MCS.getMYActiveUser__Id(getApplicationContext());

        Intent intent = getIntent();
        // Without an intent, the program id stays empty and the lesson name stays null.
        if (intent != null) {
            mWeeklyProgramId = intent.getStringExtra(KEY_WEEKLY_PROGRAM_ID);
            mLessonName = intent.getStringExtra(KEY_LESSON_NAME);
        }


        // findViews must run first because initViews and the lines below dereference the view
        // fields. initViews also relies on mLessonName, which was read just above.
        findViews();
        initViews();
        mVideoListRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts with an empty list so that the RecyclerView and the toolbar filter
        // can be wired before the response arrives; setList replaces the list later.
        mVideosAdapter = new VirtualClassVideosAdapter(new ArrayList<>());

        mVideosAdapter.setOnVideoClickListener(new OnListItemClickListener<VirtualClassVideosModel>() {
            @Override
            public void onItemClicked(int position, VirtualClassVideosModel item) {
                // Only status "1", which the adapter labels as published, opens a video. Rows
                // labelled in process ("0") or deleted ("2") ignore taps.
                if (item.getStatus().equals("1")) {
                    openVideo(item);
                }
            }
        });

        mVideosAdapter.setOnSearchListener(new OnSearchListener() {
            @Override
            public void onSearch(int count) {
                // Receives the number of rows left after filtering, together with the full list
                // and the empty-state views, so the no-item message can be toggled during a
                // search.
                Util.handleSearchByCount(mVideosModelList,
                        count,
                        mNoItemContainer,
                        mVideoListRecyclerView,
                        txtNoItem,
                        imgNoItem);
            }
        });

        // The toolbar drives the adapter's Filter, so search text typed there narrows the list.
        mNormalToolbar.setFilterable(mVideosAdapter);
        mVideoListRecyclerView.setAdapter(mVideosAdapter);

        fetchVideoList(new OnVolleyResponseCallback<List<VirtualClassVideosModel>>() {
            @Override
            public void onSuccess(List<VirtualClassVideosModel> response) {
                // The response can arrive after the user has left the screen. Touching views of a
                // destroyed activity is skipped entirely.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }

                hideLoading();
                mVideosModelList = response;
                // A null or empty list shows the no-item container. Otherwise the list is handed
                // to the adapter, which also resets its filter source.
                if (mVideosModelList == null || mVideosModelList.size() == 0) {
                    showNoItem();
                } else {
                    hideNoItem();
                    mVideosAdapter.setList(mVideosModelList);
                }

            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }

                hideLoading();

                // Each handled code picks a message and an icon for the no-item container. Any
                // other code leaves only the effect of hideLoading.
                switch (errorHelper.getCode()) {
                    // message returned by the server
                    case ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE:
                        Util.showNoItemWithCustomMessage(
                                mNoItemContainer,
                                mVideoListRecyclerView,
                                txtNoItem,
                                imgNoItem,
                                errorHelper.getMessage(),
                                R.drawable.ic_video_clip
                        );
                        break;

                    // no network
                    case ErrorHelper.ErrorCode.CODE_NO_NETWORK:
                        Util.showNoNetwork(
                                mNoItemContainer,
                                mVideoListRecyclerView,
                                txtNoItem,
                                imgNoItem
                        );
                        break;

                    // exception while handling the response
                    case ErrorHelper.ErrorCode.CODE_UNKNOWN:
                        Util.showNoItemWithCustomMessage(
                                mNoItemContainer,
                                mVideoListRecyclerView,
                                txtNoItem,
                                imgNoItem,
                                errorHelper.getMessage(),
                                R.drawable.ic_sad_cloud
                        );

                        // For unexpected failures, the exception text is also shown in a snackbar
                        // anchored to the no-item container, on top of the generic message.
                        MySnackbar.showExceptionMessage(
                                mNoItemContainer,
                                errorHelper.getExceptionMessage()
                        );
                        break;

                    // server unreachable
                    case ErrorHelper.ErrorCode.CODE_TIME_OUT:
                        Util.showNoItemWithCustomMessage(
                                mNoItemContainer,
                                mVideoListRecyclerView,
                                txtNoItem,
                                imgNoItem,
                                R.string.can_not_connect_to_server,
                                R.drawable.ic_sad_cloud
                        );

                        break;
                }

            }
        });
    }

    private void openVideo(VirtualClassVideosModel video) {
        Util.openUrlInCustomTabBrowser(this, video.getUrl());
    }

    /**
     * Creates an anonymous myVolley subclass with the activity, the user id and the parameters.
     * Its two overrides translate the outcome into calls on the given callback, on success with
     * the parsed list or on failure with an ErrorHelper.
     */
    private void fetchVideoList(OnVolleyResponseCallback<List<VirtualClassVideosModel>> callback) {
        Map<String, String> volleyParams = new HashMap<>();
        String activeUserSession = MCS.getActiveUserSession(getApplicationContext());

        volleyParams.put("active_user", activeUserSession);
        // The status parameter selects the server action; wp__id limits the result to the session
        // given by the intent.
        volleyParams.put("status", "getrecordings_virtualclass");
        volleyParams.put("wp__id", mWeeklyProgramId);


        new myVolley(
                VirtualClassVideosActivity.this, mActiveUSerId, volleyParams
        ) {
            @Override
            public void onResponse(String Response) {
                super.onResponse(Response);

                try {
                    Gson gson = new Gson();
                    // The body is parsed twice. First it goes into the generic response_structure
                    // to read result. On "ok" it is parsed again as a JsonObject, so that
                    // data.list_records can be turned into typed models through the TypeToken. For
                    // example, {"result":"ok","data":{"list_records":[...]}} yields one model per
                    // array element.
                    Connection.response_structure res = gson.
                            fromJson(Response, Connection.response_structure.class);
                    String result = res.result.toString();
                    Object response_data = res.data;
                    if (result.equals("ok")) {

                        JsonObject responseJson = gson.fromJson(Response, JsonObject.class);
                        JsonObject data = responseJson.get("data").getAsJsonObject();

                        String listRecords = data.get("list_records").toString();

                        Type type = new TypeToken<List<VirtualClassVideosModel>>() {
                        }.getType();

                        List<VirtualClassVideosModel> videosList = gson.fromJson(listRecords, type);

                        callback.onSuccess(videosList);
                    } else {
                        // For any result other than "ok", data is expected to be a map. Gson
                        // builds untyped objects as LinkedTreeMap, and its message goes to the
                        // user as a server message. A missing key or a different shape throws and
                        // ends in the catch below.
                        LinkedTreeMap data = (LinkedTreeMap) response_data;
                        String message = data.get("message").toString();

                        callback.onError(new ErrorHelper(
                                ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE,
                                message));
                    }
                } catch (Exception e) {
                    // Any parse or cast failure is converted into an ErrorHelper. That helper
                    // carries the operation label, the request parameters and the raw response.
                    callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(
                            getApplicationContext(),
                            e,
                            "دریافت لیست ویدئو های کلاس مجازی",
                            volleyParams,
                            Response,
                            VirtualClassVideosActivity.class
                    ));
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport-level failures, such as no network or a timeout, arrive here instead
                // of in onResponse and are mapped to an ErrorHelper by ErrorHandlerUtil.
                super.onErrorResponse(error);

                callback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(
                        getApplicationContext(),
                        error,
                        "دریافت لیست ویدئو های کلاس مجازی",
                        volleyParams,
                        VirtualClassVideosActivity.class
                ));
            }
        };
    }


    private void showLoading() {
        mVideoListRecyclerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Called first in both callback paths, so the spinner is replaced by the list area once the
     * request ends, before any empty or error state is applied.
     */
    private void hideLoading() {
        mVideoListRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * The no-item container and the list are shown alternately, never both.
     */
    private void showNoItem() {
        mVideoListRecyclerView.setVisibility(View.GONE);
        mNoItemContainer.setVisibility(View.VISIBLE);
    }

    private void hideNoItem() {
        mVideoListRecyclerView.setVisibility(View.VISIBLE);
        mNoItemContainer.setVisibility(View.GONE);
    }


    private void findViews() {
        mVideoListRecyclerView = findViewById(R.id.virtual_class_videos_activity_recyclerView);
        mNormalToolbar = findViewById(R.id.virtual_class_videos_activity_toolbar);
        mNoItemContainer = findViewById(R.id.virtual_class_videos_activity_no_item_container);
        mProgressBar = findViewById(R.id.virtual_class_videos_activity_loading);

        txtNoItem = findViewById(R.id.virtual_class_videos_activity_txtNoItem);
        imgNoItem = findViewById(R.id.virtual_class_videos_activity_imgNoItem);
    }

    /**
     * The toolbar close button finishes the activity.
     */
    private void initViews() {
        mNormalToolbar.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mNormalToolbar.setToolbarTitle(getString(R.string.virtual_class_videos_activity_title));

        mNormalToolbar.setToolbarTitle(mLessonName);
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
}
