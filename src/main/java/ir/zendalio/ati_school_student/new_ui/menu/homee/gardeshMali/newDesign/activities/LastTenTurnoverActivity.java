/*
 * Loads the active user's financial turnover list once in onCreate and switches the screen between
 * loading, list, empty and error states. fetchTurnoverList builds the request parameters from
 * stored session data and sends them through a myVolley subclass. It unwraps the server's JSON
 * envelope and reports either a parsed model list or an ErrorHelper to the callback passed in from
 * onCreate. That callback drives the show/hide helpers, which share three views: the progress bar,
 * the RecyclerView and the no-item container with its icon and text. findViews must run before
 * initViews and before any helper, since they all dereference the view fields.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.adapters.LastTenTurnoverListAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.models.LastTenTurnoverModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LastTenTurnoverActivity extends AppCompatActivity {
    private int marginTop;

    private LinearLayout mNoItemContainer;
    private ImageView imgNoItem;
    private TextView txtNoItem;
    private RecyclerView mLastTenListRecyclerView;
    private ProgressBar mProgressBar;

    private LastTenTurnoverListAdapter mListAdapter;

    private Toolbar mToolbar;

    private String mActiveUserId;

    private int lastScrollPos = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_ten_turnover);

        // The same id is sent as the stu_id parameter and passed to the myVolley constructor.
        mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        marginTop = getResources().getDimensionPixelSize(R.dimen.margin8);

        findViews();
        initViews();

        mLastTenListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty; a successful response replaces its contents through setList.
        mListAdapter = new LastTenTurnoverListAdapter(new ArrayList<>());
        mLastTenListRecyclerView.setAdapter(mListAdapter);

        // Hides the list until a response arrives, so no empty list flashes on screen.
        showLoading();

        fetchTurnoverList(new OnVolleyResponseCallback<List<LastTenTurnoverModel>>() {
            @Override
            public void onSuccess(List<LastTenTurnoverModel> result) {
                // A response can arrive after the activity is finished; touching its views then
                // would be pointless, so the callback stops early.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
                    return;
                // hideLoading makes the RecyclerView visible again. The empty case must therefore
                // call showNoItem afterwards to hide it once more, and this order has to be kept.
                hideLoading();
                if (result.size() == 0) {
                    showNoItem(getString(R.string.no_turnover_recorded));
                    return;
                } else hideNoItem();
                mListAdapter.setList(result);
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
                    return;
                hideLoading();
                // Each error code picks its own message and icon. A server message is shown
                // verbatim, an unknown error also shows the exception text in a snackbar anchored
                // to the toolbar, and a timeout uses a fixed string. Codes not listed only hide
                // the loading indicator.
                switch (errorHelper.getCode()) {
                    case ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE:
                        Util.showNoItemWithCustomMessage(mNoItemContainer, mLastTenListRecyclerView, txtNoItem, imgNoItem, errorHelper.getMessage(), R.drawable.ic_turnover);
                        break;
                    case ErrorHelper.ErrorCode.CODE_NO_NETWORK:
                        Util.showNoNetwork(mNoItemContainer, mLastTenListRecyclerView, txtNoItem, imgNoItem);
                        break;
                    case ErrorHelper.ErrorCode.CODE_UNKNOWN:
                        Util.showNoItemWithCustomMessage(mNoItemContainer, mLastTenListRecyclerView, txtNoItem, imgNoItem, errorHelper.getMessage(), R.drawable.ic_sad_cloud);
                        MySnackbar.showExceptionMessage(mToolbar, errorHelper.getExceptionMessage());
                        break;
                    case ErrorHelper.ErrorCode.CODE_TIME_OUT:
                        Util.showNoItemWithCustomMessage(mNoItemContainer, mLastTenListRecyclerView, txtNoItem, imgNoItem, R.string.can_not_connect_to_server, R.drawable.ic_sad_cloud);
                        break;
                }
            }
        });
    }

    private void findViews() {
        mLastTenListRecyclerView = findViewById(R.id.activity_last_ten_turnover_recyclerView);
        mProgressBar = findViewById(R.id.activity_last_ten_turnover_loading);
        mNoItemContainer = findViewById(R.id.activity_last_ten_turnover_noItemContainer);
        mToolbar = findViewById(R.id.activity_last_ten_turnover_toolbar);
        imgNoItem = findViewById(R.id.activity_last_ten_turnover_imgNoItem);
        txtNoItem = findViewById(R.id.activity_last_ten_turnover_txtNoItem);
    }

    private void initViews() {
        mToolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Tints the toolbar's navigation icon white.
        DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void showNoItem(String message) {
        // Visibility is changed only when it differs; the same guard pattern is used in every
        // helper below.
        if (mNoItemContainer.getVisibility() != View.VISIBLE)
            mNoItemContainer.setVisibility(View.VISIBLE);
        if (mLastTenListRecyclerView.getVisibility() == View.VISIBLE)
            mLastTenListRecyclerView.setVisibility((View.GONE));

        txtNoItem.setText(message);
        // Always resets the icon to the turnover image, so callers wanting another icon must set
        // it after this call.
        imgNoItem.setImageResource(R.drawable.ic_turnover);
    }

    private void showNoNetwork() {
        // Calls showNoItem first and then overrides the icon it just set.
        showNoItem(getString(R.string.no_network_failed_message));
        imgNoItem.setImageResource(R.drawable.ic_no_network);
    }

    private void hideNoItem() {
        if (mNoItemContainer.getVisibility() == View.VISIBLE)
            mNoItemContainer.setVisibility(View.GONE);
        if (mLastTenListRecyclerView.getVisibility() != View.VISIBLE)
            mLastTenListRecyclerView.setVisibility((View.VISIBLE));
    }

    /**
     * Besides hiding the progress bar, this also reveals the list, so it is the inverse of
     * showLoading.
     */
    private void hideLoading() {
        if (mProgressBar.getVisibility() == View.VISIBLE)
            mProgressBar.setVisibility(View.GONE);
        if (mLastTenListRecyclerView.getVisibility() != View.VISIBLE)
            mLastTenListRecyclerView.setVisibility((View.VISIBLE));
    }

    private void showLoading() {
        if (mProgressBar.getVisibility() != View.VISIBLE)
            mProgressBar.setVisibility(View.VISIBLE);
        if (mLastTenListRecyclerView.getVisibility() == View.VISIBLE)
            mLastTenListRecyclerView.setVisibility((View.GONE));
    }


    private void fetchTurnoverList(OnVolleyResponseCallback<List<LastTenTurnoverModel>> callback) {
        Map<String, String> params = new HashMap<>();
        // Three form parameters: the stored session value, a fixed status naming the student
        // account list, and the student id.
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "acc_student");
        params.put("stu_id", mActiveUserId);

        // The anonymous subclass overrides both response hooks; each calls super first, then
        // converts the outcome for the callback.
        new myVolley(getApplicationContext(), mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Gson gson = new Gson();
                    Connection.response_structure responseData = gson.fromJson(response, Connection.response_structure.class);

                    String result = responseData.result;
                    // The cast assumes data arrived as a JSON object; any other shape throws
                    // ClassCastException, which the catch below turns into an error.
                    LinkedTreeMap dataMap = (LinkedTreeMap) responseData.data;

                    // A missing result field makes this throw NullPointerException, which is also
                    // handled by the catch.
                    if (result.equals("ok")) {
                        // The rows_10_acc entry was parsed into generic maps, so it is turned back
                        // into text and parsed again with a TypeToken to get typed
                        // LastTenTurnoverModel elements.
                        String dataString = dataMap.get("rows_10_acc").toString();
                        List<LastTenTurnoverModel> res = gson.fromJson(dataString, new TypeToken<List<LastTenTurnoverModel>>() {
                        }.getType());
                        // This call sits inside the try, so an exception thrown by the success
                        // handler (for example a null list reaching result.size()) is reported
                        // again through onError.
                        callback.onSuccess(res);
                    } else {
                        // A non-ok reply is expected to carry its human-readable text under
                        // data.message.
                        String message = dataMap.get("message").toString();
                        callback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, message));
                    }
                } catch (Exception e) {
                    // Any parsing failure is wrapped with a fixed operation label, the request
                    // parameters and the raw response for error reporting.
                    callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(LastTenTurnoverActivity.this.getApplicationContext(),
                            e, "دریافت لیست 10 گردش های مالی ", params, response, LastTenTurnoverActivity.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Transport-level failures such as no network or a timeout arrive here instead of
                // onResponse and are mapped to an ErrorHelper with the same label and parameters.
                callback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(LastTenTurnoverActivity.this.getApplicationContext(),
                        error, "دریافت لیست 10 گردش های مالی", params, LastTenTurnoverActivity.class));
            }
        };
    }


}
