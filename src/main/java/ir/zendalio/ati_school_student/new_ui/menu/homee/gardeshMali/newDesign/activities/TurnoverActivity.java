/*
 * Shows the active student's financial turnover list from the server, adds up the debts of the
 * selected entries into a displayed total, and opens a payment confirmation screen for one entry
 * or for the total. onCreate wires the views and adapter, shows a loading state, and calls
 * fetchTurnoverList. That method parses the myVolley response with Gson and reports back through a
 * success or error callback, and each callback first checks that the activity is still alive.
 * Adapter selection events recompute the total, and the back action leaves the adapter's edit mode
 * before leaving the screen.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.card.MaterialCardView;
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
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.adapters.TurnoverAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.models.TurnoverModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TurnoverActivity extends AppCompatActivity {

    private TextSwitcher txtTotalCostNameSwitcher, txtTotalCostSwitcher;
    private Button btnPayAll;
    private MaterialCardView mListContainer;
    private RecyclerView mTurnoverItemsRecyclerView;
    private TurnoverAdapter mTurnoverAdapter;
    /**
     * Holds the full list from the last successful fetch and stays null before that. Ending edit
     * mode on back resets the total from this list.
     */
    private List<TurnoverModel> mTurnoverModels;
    private ProgressBar mProgressBar;
    private LinearLayout mNoItemContainer;
    private Toolbar mToolbar;
    private ImageView imgNoItem;
    private TextView txtNoItem;
    /**
     * Receives the adapter's current selection list, so the total can follow each selection
     * change.
     */
    private OnListItemClickListener<List<TurnoverModel>> mOnSelectListener;
    private OnListItemClickListener<TurnoverModel> mOnPayClickListener;
    /**
     * The active user id. It is sent as stu_id, passed to myVolley, and used to clear this user's
     * turnover notifications.
     */
    private String mActiveUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turnover);

        mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());

        // findViews must run first because both later steps use the view fields. initListeners
        // must also run before the adapter is built, since the adapter receives the listener
        // fields as they are at that moment.
        findViews();
        initListeners();
        initViews();

        mTurnoverItemsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mTurnoverItemsRecyclerView.addItemDecoration(divider);

        mTurnoverAdapter = new TurnoverAdapter(new ArrayList<>());
        mTurnoverAdapter.setOnSelectListener(mOnSelectListener);
        mTurnoverAdapter.setOnPayClickListener(mOnPayClickListener);
        mTurnoverItemsRecyclerView.setAdapter(mTurnoverAdapter);

        // The list container stays hidden behind the progress bar until one of the callbacks runs.
        showLoading();

        //load turnover list data
        fetchTurnoverList(new OnVolleyResponseCallback<List<TurnoverModel>>() {
            @Override
            public void onSuccess(List<TurnoverModel> dataList) {
                // The response can arrive after the activity is destroyed, and touching its views
                // then would serve no purpose, so the callback returns early.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                // hideLoading makes the list container visible here; the empty-list and error
                // branches then hide it again.
                hideLoading();
                mTurnoverModels = dataList;
                // An empty list shows the no-turnover message and leaves the total switcher's text
                // unchanged.
                if (mTurnoverModels.size() == 0) {
                    showNoItem(getString(R.string.no_turnover_recorded));
                } else {
                    hideNoItem();
                    mTurnoverAdapter.setList(mTurnoverModels);
                    // The initial total covers every entry, for example debts "1,200" and "300"
                    // give "1,500".
                    changeTotalCost(mTurnoverModels);
                }
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                hideLoading();
                // Codes not listed here show nothing beyond what hideLoading already revealed.
                switch (errorHelper.getCode()) {
                    case ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE:
                        Util.showNoItemWithCustomMessage(mNoItemContainer, mListContainer, txtNoItem, imgNoItem, errorHelper.getMessage(),
                                R.drawable.ic_turnover);
                        break;
                    case ErrorHelper.ErrorCode.CODE_NO_NETWORK:
                        Util.showNoNetwork(mNoItemContainer, mListContainer, txtNoItem, imgNoItem);
                        break;
                    case ErrorHelper.ErrorCode.CODE_UNKNOWN:
                        Util.showNoItemWithCustomMessage(mNoItemContainer, mListContainer, txtNoItem, imgNoItem, errorHelper.getMessage(),
                                R.drawable.ic_sad_cloud);
                        MySnackbar.showExceptionMessage(mToolbar, errorHelper.getExceptionMessage());
                        break;
                    case ErrorHelper.ErrorCode.CODE_TIME_OUT:
                        Util.showNoItemWithCustomMessage(mNoItemContainer, mListContainer, txtNoItem, imgNoItem, R.string.can_not_connect_to_server,
                                R.drawable.ic_sad_cloud);
                        break;
                }
            }
        });

        // Clears this user's "turnover" in-app notifications as soon as the request is built,
        // whatever its outcome.
        InAppNotificationUtil.clearInAppNotification(getApplicationContext(), mActiveUserId, "turnover");
    }

    private void initListeners() {
        mOnSelectListener = new OnListItemClickListener<List<TurnoverModel>>() {
            @Override
            public void onItemClicked(int position, List<TurnoverModel> selections) {
                changeTotalCost(selections);
            }
        };

        mOnPayClickListener = new OnListItemClickListener<TurnoverModel>() {
            @Override
            public void onItemClicked(int position, TurnoverModel item) {
                // A single payment passes the entry's debt string exactly as the server sent it,
                // without the formatting that changeTotalCost applies.
                openConfirmPatActivity(item.getDebt(), item.getCauseDescription());
            }
        };
    }

    /**
     * ConfirmPayActivity reads these three extras; "type" is always "confirm" from this screen.
     */
    private void openConfirmPatActivity(String debt, String causeDescription) {
        Intent intent = new Intent(this, ConfirmPayActivity.class);
        intent.putExtra("payment_description", causeDescription);
        intent.putExtra("payment_amount", debt);
        intent.putExtra("type", "confirm");
        startActivity(intent);
    }

    private void initViews() {
        // The menu item opens the last-ten list; returning false for other items lets them be
        // handled elsewhere.
        mToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_show_last_turnover) {
                openLastTenTurnoverListActivity();
                return true;
            }
            return false;
        });
        mToolbar.setNavigationOnClickListener(v -> {
            // Routing navigation through onBackPressed means the edit-mode check there also
            // applies to the toolbar arrow.
            onBackPressed();
        });
        DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);
        mToolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });

        initTextSwitcher(txtTotalCostSwitcher);
        initTextSwitcher(txtTotalCostNameSwitcher);

        btnPayAll.setOnClickListener(view -> {
            // Pay-all sends the text currently shown in the total switcher, which carries
            // thousands separators such as "1,500", together with an empty description.
            openConfirmPatActivity(((TextView) txtTotalCostSwitcher.getCurrentView()).getText().toString(), "");
        });
    }

    private void initTextSwitcher(TextSwitcher textSwitcher) {
        // TextSwitcher plays these animations each time setText swaps its two child views.
        textSwitcher.setInAnimation(this, R.anim.text_switcher_in_anim);
        textSwitcher.setOutAnimation(this, R.anim.text_switcher_out_anim);
    }

    private void findViews() {
        mTurnoverItemsRecyclerView = findViewById(R.id.activity_turnover_recyclerView);
        mListContainer = findViewById(R.id.activity_turnover_listContainer);
        mProgressBar = findViewById(R.id.activity_turnover_loading);
        mNoItemContainer = findViewById(R.id.activity_turnover_noItemContainer);
        mToolbar = findViewById(R.id.activity_turnover_toolbar);
        txtTotalCostNameSwitcher = findViewById(R.id.activity_turnover_txtTotalCostNameSwitcher);
        txtTotalCostSwitcher = findViewById(R.id.activity_turnover_txtTotalCostSwitcher);
        btnPayAll = findViewById(R.id.activity_turnover_btnPay);
        imgNoItem = findViewById(R.id.activity_turnover_imgNoItem);
        txtNoItem = findViewById(R.id.activity_turnover_txtNoItem);
    }

    private void openLastTenTurnoverListActivity() {
        Intent intent = new Intent(this, LastTenTurnoverActivity.class);
        startActivity(intent);
    }

    /**
     * The adapter also calls this with the current selections, so an empty selection sets the
     * total to 0.
     */
    private void changeTotalCost(List<TurnoverModel> selections) {
        long total = 0;
        for (TurnoverModel item :
                selections) {
            // Strips every character except digits and minus signs, for example "12,500 Rials"
            // becomes "12500". If nothing remains, or only "-" remains, Long.parseLong throws
            // NumberFormatException.
            String debt = item.getDebt().replaceAll("[^\\d-]", "");
            total += Long.parseLong(debt);
        }
        // The pattern groups the digits in threes, for example 1234567 becomes "1,234,567"; a
        // negative total keeps its minus sign.
        DecimalFormat formatter = new DecimalFormat("#,###");
        txtTotalCostSwitcher.setText(formatter.format(total));
    }

    /**
     * The visibility checks skip setVisibility calls when a view is already in the wanted state.
     * The message and the turnover icon are set every time.
     */
    private void showNoItem(String message) {
        if (mNoItemContainer.getVisibility() != View.VISIBLE) {
            mNoItemContainer.setVisibility(View.VISIBLE);
        }
        if (mListContainer.getVisibility() == View.VISIBLE) {
            mListContainer.setVisibility(View.GONE);
        }
        txtNoItem.setText(message);
        imgNoItem.setImageResource(R.drawable.ic_turnover);
    }

    private void showNoNetwork() {
        if (mNoItemContainer.getVisibility() != View.VISIBLE) {
            mNoItemContainer.setVisibility(View.VISIBLE);
        }
        if (mListContainer.getVisibility() == View.VISIBLE) {
            mListContainer.setVisibility(View.GONE);
        }
        txtNoItem.setText(R.string.no_network_failed_message);
        imgNoItem.setImageResource(R.drawable.ic_no_network);
    }

    private void hideNoItem() {
        if (mNoItemContainer.getVisibility() == View.VISIBLE) {
            mNoItemContainer.setVisibility(View.GONE);
        }
        if (mListContainer.getVisibility() != View.VISIBLE) {
            mListContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This reveals the list container even when an error follows, so the error views must be
     * switched in afterwards.
     */
    private void hideLoading() {
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mListContainer.getVisibility() != View.VISIBLE) {
            mListContainer.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading() {
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (mListContainer.getVisibility() == View.VISIBLE) {
            mListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The anonymous myVolley subclass overrides both response hooks and calls super first in each.
     * PARAMS is final so both hooks can pass it on to the error helpers.
     */
    private void fetchTurnoverList(OnVolleyResponseCallback<List<TurnoverModel>> callback) {

        //create json params
        final Map<String, String> PARAMS = new HashMap<>();
        // The session value, the fixed status and the student id make up the whole request body
        // for this list.
        PARAMS.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        PARAMS.put("status", "acc_student");
        PARAMS.put("stu_id", mActiveUserId);

        new myVolley(getApplicationContext(), mActiveUserId, PARAMS) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                try {
                    Connection.response_structure res = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = res.result;
                    // The cast works only when data arrives as a JSON object; otherwise the
                    // ClassCastException falls into the catch below.
                    LinkedTreeMap data = (LinkedTreeMap) res.data;

                    if (result.equals("ok")) {
                        // The nested rows are turned back into text with toString and then parsed
                        // a second time into typed TurnoverModel objects.
                        String rawListData = data.get("rows_acc").toString();
                        List<TurnoverModel> list = new Gson().fromJson(rawListData, new TypeToken<List<TurnoverModel>>() {
                        }.getType());
                        callback.onSuccess(list);
                    } else {
                        String message = data.get("message").toString();
                        callback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, message));
                    }
                } catch (Exception e) {
                    callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(TurnoverActivity.this.getApplicationContext(), e, "دریافت لیست گردش های مالی", PARAMS, response, TurnoverActivity.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

                // Network-level failures such as no connection or a timeout are turned into an
                // ErrorHelper, whose code picks the branch in onCreate's onError.
                callback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(TurnoverActivity.this.getApplicationContext(), error, "دریافت لیست گردش های مالی", PARAMS, TurnoverActivity.class));
            }
        };
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back first exits that mode and resets the total to the sum of all entries,
        // and the activity stays open.
        if (mTurnoverAdapter.isEditMode()) {
            mTurnoverAdapter.setEditMode(false);
            changeTotalCost(mTurnoverModels);
        } else {
            super.onBackPressed();
        }
    }
}
