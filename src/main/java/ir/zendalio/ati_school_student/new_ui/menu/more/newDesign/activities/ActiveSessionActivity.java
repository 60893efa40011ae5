/*
 * Shows the signed-in user's active login sessions and lets the user end the sessions of other
 * devices. The session marked "self" goes to its own card and the rest go to a list. onCreate
 * wires the views and the adapter, then fetchActiveSessionList posts a "get_active_users" request
 * and parses the rows into a SessionHelper. A callback then switches between the progress bar, the
 * content root and the no-item panel. Tapping a listed session opens
 * TerminateActiveSessionBottomSheet; confirming calls terminateSession, which posts
 * "kick_active_user" and reports through a ProgressDialog. The adapter, mProgressDialog and
 * mActiveUserId are shared state that these callbacks read long after onCreate has returned.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.models.ActiveSessionModel;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.adapters.ActiveSessionAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.dialogs.TerminateActiveSessionBottomSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveSessionActivity extends AppCompatActivity {

    private RecyclerView mOtherDevicesRecyclerView;
    private TextView txtLastActivity;
    private TextView txtDeviceSerial;
    private TextView txtDeviceType;
    private TextView txtIP;
    private ConstraintLayout currentDeviceRoot;
    private LinearLayout mRoot;
    private TextView txtNoItem;
    private ImageView imgNoItem;
    private LinearLayout mNoItemContainer;
    private ProgressBar mProgressBar;
    /**
     * Read once in onCreate and passed to every myVolley request built here, so it must be set
     * before fetchActiveSessionList runs.
     */
    private String mActiveUserId;
    private ActiveSessionAdapter mActiveSessionAdapter;
    /**
     * Holds the dialog made by the latest showProgress call; the terminate callbacks report into
     * whichever instance it points to when the reply arrives.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Built by initListeners and handed to the adapter, so a row tap routes to the terminate
     * bottom sheet.
     */
    private OnListItemClickListener<ActiveSessionModel> mOnListItemClickListener;
    private Toolbar mToolbar;
    private TextView txtOtherDevicesLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_session);
        mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        // findViews must follow setContentView and come before every later step, since initViews
        // and the adapter setup use the found views.
        findViews();
        // Has to run before the adapter receives the listener below, otherwise the adapter would
        // get null.
        initListeners();
        initViews();


        mOtherDevicesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; rows arrive later through setList in the success callback.
        mActiveSessionAdapter = new ActiveSessionAdapter(new ArrayList<>());
        mActiveSessionAdapter.setOnListItemClickListener(mOnListItemClickListener);
        mOtherDevicesRecyclerView.setAdapter(mActiveSessionAdapter);

        fetchActiveSessionList(new OnVolleyResponseCallback<SessionHelper>() {
            @Override
            public void onSuccess(SessionHelper response) {

                // The reply can arrive after the user has left the screen; returning here keeps
                // the callback from touching views of a destroyed activity.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }

                hideLoading();
                // A successful load clears any earlier error panel, even when no session came
                // back.
                hideNoItem();

                // Example: rows self, B and C leave B and C here, so the list and its label show;
                // a lone self row leaves an empty list and both are hidden.
                if (response.otherDeviceSessions.size() == 0) {
                    hideOtherSession();
                } else {
                    showOtherSession();
                    mActiveSessionAdapter.setList(response.otherDeviceSessions);
                }
                // Null when the server sent no row of type "self"; the current-device card then
                // keeps its layout text.
                if (response.currentDeviceSession != null) {
                    fillCurrentSessionItem(response.currentDeviceSession);
                }
            }

            @Override
            public void onError(ErrorHelper errorHelper) {

                // Same destroyed-activity guard as in onSuccess.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }

                hideLoading();
                // For codes outside these four only hideLoading has run, so the content root shows
                // with nothing filled in.
                switch (errorHelper.getCode()) {
                    // The message comes from the server's own "message" field, set by
                    // fetchActiveSessionList on a non-"ok" result.
                    case ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE:
                        Util.showNoItemWithCustomMessage(
                                mNoItemContainer,
                                mRoot,
                                txtNoItem,
                                imgNoItem,
                                errorHelper.getMessage(),
                                R.drawable.ic_active_session
                        );
                        break;
                    case ErrorHelper.ErrorCode.CODE_TIME_OUT:
                        Util.showNoItemWithCustomMessage(mNoItemContainer, mRoot, txtNoItem, imgNoItem, R.string.can_not_connect_to_server, R.drawable.ic_sad_cloud);
                        break;
                    case ErrorHelper.ErrorCode.CODE_NO_NETWORK:
                        Util.showNoNetwork(mNoItemContainer, mRoot, txtNoItem, imgNoItem);
                        break;
                    // Besides the panel, the exception text carried by the ErrorHelper is shown in
                    // a snackbar anchored to the toolbar.
                    case ErrorHelper.ErrorCode.CODE_UNKNOWN:
                        Util.showNoItemWithCustomMessage(
                                mNoItemContainer,
                                mRoot,
                                txtNoItem,
                                imgNoItem,
                                errorHelper.getMessage(),
                                R.drawable.ic_sad_cloud
                        );
                        MySnackbar.showExceptionMessage(mToolbar, errorHelper.getExceptionMessage());
                        break;
                }

            }
        });
    }

    private void initListeners() {
        mOnListItemClickListener = new OnListItemClickListener<ActiveSessionModel>() {
            @Override
            public void onItemClicked(int position, ActiveSessionModel model) {
                openTerminateActiveSessionBottomSheet(model);
            }
        };
    }

    /**
     * Shows a confirm sheet for one session; confirming dismisses the sheet before
     * terminateSession opens its progress dialog.
     */
    private void openTerminateActiveSessionBottomSheet(ActiveSessionModel model) {

        TerminateActiveSessionBottomSheet dialog = TerminateActiveSessionBottomSheet.getInstance(
                model,
                new TerminateActiveSessionBottomSheet.OnTerminateListener() {
                    @Override
                    public void onTerminate(TerminateActiveSessionBottomSheet dialog) {
                        dialog.dismiss();
                        terminateSession(model);
                    }
                }
        );

        // The tag lookup stops a quick double tap from stacking two sheets; the second instance is
        // simply dropped.
        if (getSupportFragmentManager().findFragmentByTag("terminate_dialog") == null) {
            dialog.show(getSupportFragmentManager(), "terminate_dialog");
        }
    }

    /**
     * A serial or IP that is blank after trimming shows "--"; a non-blank value is shown
     * untrimmed, so "A1 " keeps its space.
     */
    private void fillCurrentSessionItem(ActiveSessionModel model) {
        txtLastActivity.setText(model.getLastActivity());
        txtDeviceType.setText(model.getDeviceType());
        String serial = (!TextUtils.isEmpty(model.getDeviceSerial().trim()) ? model.getDeviceSerial() : "--");
        txtDeviceSerial.setText(serial);
        String ip = (!TextUtils.isEmpty(model.getDeviceIp().trim()) ? model.getDeviceIp() : "--");
        txtIP.setText(ip);
    }

    /**
     * The list and its "other devices" label always change together, and the visibility check
     * makes repeated calls do nothing.
     */
    private void showOtherSession() {
        if (mOtherDevicesRecyclerView.getVisibility() != View.VISIBLE) {
            mOtherDevicesRecyclerView.setVisibility(View.VISIBLE);
            txtOtherDevicesLabel.setVisibility(View.VISIBLE);
        }
    }

    private void hideOtherSession() {
        if (mOtherDevicesRecyclerView.getVisibility() == View.VISIBLE) {
            mOtherDevicesRecyclerView.setVisibility(View.GONE);
            txtOtherDevicesLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Called first in both fetch callbacks, so the progress bar goes away whatever the outcome.
     */
    private void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
        if (mRoot.getVisibility() != View.VISIBLE) {
            mRoot.setVisibility(View.VISIBLE);
        }
    }

    private void showNoNetwork() {
        if (mRoot.getVisibility() == View.VISIBLE) {
            mRoot.setVisibility(View.GONE);
        }
        if (mNoItemContainer.getVisibility() != View.VISIBLE) {
            mNoItemContainer.setVisibility(View.VISIBLE);
        }
        imgNoItem.setImageResource(R.drawable.ic_no_network);
        txtNoItem.setText(R.string.no_network_failed_message);
    }

    private void showNoItem(String message) {
        if (mRoot.getVisibility() == View.VISIBLE) {
            mRoot.setVisibility(View.GONE);
        }
        if (mNoItemContainer.getVisibility() != View.VISIBLE) {
            mNoItemContainer.setVisibility(View.VISIBLE);
        }
        imgNoItem.setImageResource(R.drawable.ic_active_session);
        txtNoItem.setText(message);
    }

    /**
     * Content root on, error panel off, the reverse of the error helpers.
     */
    private void hideNoItem() {
        if (mRoot.getVisibility() != View.VISIBLE) {
            mRoot.setVisibility(View.VISIBLE);
        }
        if (mNoItemContainer.getVisibility() == View.VISIBLE) {
            mNoItemContainer.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // Sends the toolbar arrow through onBackPressed so it gets the same exit animation as the
        // system back key.
        mToolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
        // Relies on the toolbar layout defining a navigation icon, which is tinted white here.
        DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super finishes the activity, so this pair replaces the default closing
        // transition.
        overridePendingTransition(R.anim.noting_anim, R.anim.fragment_slide_fade_pop_exit_anim);
    }

    private void findViews() {
        mOtherDevicesRecyclerView = findViewById(R.id.activity_active_session_txtOtherDevicesRecyclerView);
        txtLastActivity = findViewById(R.id.active_session_item_txtLastActivity);
        txtDeviceSerial = findViewById(R.id.active_session_item_txtDeviceSerial);
        txtDeviceType = findViewById(R.id.active_session_item_txtDeviceType);
        txtIP = findViewById(R.id.active_session_item_txtDeviceIP);
        currentDeviceRoot = findViewById(R.id.active_session_item_root);
        mRoot = findViewById(R.id.activity_active_session_root);
        txtNoItem = findViewById(R.id.activity_active_session_txtNoItem);
        imgNoItem = findViewById(R.id.activity_active_session_imgNoItem);
        mNoItemContainer = findViewById(R.id.activity_active_session_noItemContainer);
        mProgressBar = findViewById(R.id.activity_active_session_loading);
        mToolbar = findViewById(R.id.activity_active_session_toolbar);
        txtOtherDevicesLabel = findViewById(R.id.activity_active_session_txtOtherDevices);
    }

    /**
     * Creates a fresh dialog on each call and stores it, so later success or failure updates go to
     * this instance.
     */
    private void showProgress() {
        mProgressDialog = ProgressDialog.getInstance(
                getString(R.string.terminate_session),
                getString(R.string.please_wait)
        );
        mProgressDialog.showProgressDialog(getSupportFragmentManager(), "terminate_session_progress");
    }

    private void progressFailed(String message) {
        mProgressDialog.setProgressFailed(message, null, true);
    }

    /**
     * Builds the request from the stored user session; the anonymous myVolley subclass receives
     * the reply and reports each outcome through the given callback.
     */
    private void fetchActiveSessionList(OnVolleyResponseCallback<SessionHelper> onVolleyResponseCallback) {

        final Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "get_active_users");

        new myVolley(getApplicationContext(), mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                try {
                    Connection.response_structure main_response = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = main_response.result;
                    // The cast expects data to be a JSON object; anything else throws into the
                    // catch below.
                    LinkedTreeMap response_data = (LinkedTreeMap) main_response.data;

                    if (result.equals("ok")) {
                        // "rows" is turned back into text and parsed a second time so Gson can map
                        // it onto ActiveSessionModel.
                        String rowsJson = response_data.get("rows").toString();
                        List<ActiveSessionModel> list = new Gson().fromJson(rowsJson, new TypeToken<List<ActiveSessionModel>>() {
                        }.getType());

                        SessionHelper helper = new SessionHelper();

                        // the session of this device is marked "self"; it is shown apart from the others
                        for (int i = list.size() - 1; i >= 0; i--) {
                            if ("self".equals(list.get(i).getType())) {
                                helper.currentDeviceSession = list.get(i);
                                list.remove(i);
                                break;
                            }
                        }

                        helper.otherDeviceSessions = list;

                        onVolleyResponseCallback.onSuccess(helper);

                    } else {
                        // A non-"ok" result carries its reason in data's "message" entry, passed
                        // on as a server-message error.
                        onVolleyResponseCallback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, response_data.get("message").toString()));
                    }

                } catch (Exception e) {
                    onVolleyResponseCallback.onError(
                            ErrorHandlerUtil.generateErrorHelperFromException(
                                    getApplicationContext(),
                                    e,
                                    "دریافت لیست نشست های فعال",
                                    params,
                                    response,
                                    ActiveSessionActivity.class
                            )
                    );
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures are turned into an ErrorHelper with the request params for
                // onCreate's switch.
                super.onErrorResponse(error);
                onVolleyResponseCallback.onError(
                        ErrorHandlerUtil.generateErrorHelperFromVolleyError(
                                getApplicationContext(),
                                error,
                                "دریافت لیست نشست های فعال",
                                params,
                                ActiveSessionActivity.class
                        )
                );


            }
        };
    }

    /**
     * The progress dialog is shown first so the offline branch has a dialog to mark failed; when
     * offline no request is sent.
     */
    private void terminateSession(ActiveSessionModel model) {
        showProgress();
        if (!MCS.isOnline(getApplicationContext())) {
            mProgressDialog.setProgressFailedNoNetwork(getString(R.string.no_network_failed_message), true);
            return;
        }

        final Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "kick_active_user");
        // Names the session the server should end, taken from the tapped row.
        params.put("active_user_session", model.getSession());

        new myVolley(getApplicationContext(), mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure main_response = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = main_response.result;
                    LinkedTreeMap response_data = (LinkedTreeMap) main_response.data;
                    if (result.equals("ok")) {
                        // The row is removed only once the done state completes, and the list and
                        // label are hidden when the last row is gone.
                        mProgressDialog.setProgressDone(getString(R.string.session_terminated_successfuly), new ProgressDialog.OnProgressCompleteListener() {
                            @Override
                            public void onProgressDone() {
                                mActiveSessionAdapter.itemRemoved(model);
                                if (mActiveSessionAdapter.getItemCount() == 0) hideOtherSession();
                            }
                        });
                    } else {
                        // A server rejection shows data's "message" in the progress dialog rather
                        // than in the no-item panel used for loading errors.
                        progressFailed(response_data.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parsing failures also go to the progress dialog, so the list stays as it
                    // was.
                    ErrorHandlerUtil.handleProgressDialogError(
                            mProgressDialog,
                            ErrorHandlerUtil.generateErrorHelperFromException(
                                    getApplicationContext(),
                                    e,
                                    "پایان دادن به نشست های فعال",
                                    params,
                                    response,
                                    ActiveSessionActivity.class
                            )
                    );
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ErrorHandlerUtil.handleProgressDialogError(
                        mProgressDialog,
                        error,
                        ActiveSessionActivity.class,
                        params,
                        "پایان دادن به نشست های فعال"
                );
            }
        };
    }

    /**
     * Carries the split result from fetchActiveSessionList to onCreate; currentDeviceSession stays
     * null when no "self" row came back.
     */
    private static class SessionHelper {
        private ActiveSessionModel currentDeviceSession;
        private List<ActiveSessionModel> otherDeviceSessions;
    }
}
