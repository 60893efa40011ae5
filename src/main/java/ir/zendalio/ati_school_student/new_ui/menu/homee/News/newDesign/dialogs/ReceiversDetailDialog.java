/*
 * Shows the people who received one news item in a searchable list inside a dialog. getInstance
 * stores the news id in the arguments, and onViewCreated binds the views, wires the adapter into
 * the recycler and the toolbar, then starts fetchReceiversList. The anonymous myVolley subclass
 * handles the reply: it either fills the list or swaps in a no-item panel built by
 * ErrorHandlerUtil. A swipe-to-refresh repeats the fetch, and the toolbar's mic button starts
 * speech recognition, whose best match becomes the toolbar's search query. The swipe spinner is
 * the only progress indicator and is turned off on every reply path.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.ReceiversDetailAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.NormalToolbar;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ReceiversDetailModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiversDetailDialog extends AppCompatDialogFragment {

    private static final String KEY_NEWS_ID = "news_id";

    private static final int SPEECH_REC_CODE = 100;

    private RecyclerView mReceiversListRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NormalToolbar mNormalToolbar;
    private LinearLayout mNoItemContainer;
    private TextView txtNoItem;
    private ImageView imgNoItem;

    /**
     * Starts empty and is handed to the adapter at creation; later results reach the adapter
     * through setList rather than through this field.
     */
    private List<ReceiversDetailModel> mReceiversDetailModels = new ArrayList<>();

    private ReceiversDetailAdapter mAdapter;
    private String mActiveUserId;

    /**
     * Use this factory rather than the constructor, because fetchReceiversList reads the news id
     * from the arguments and would fail on a null Bundle.
     */
    public static ReceiversDetailDialog getInstance(String newsId) {
        ReceiversDetailDialog dialog = new ReceiversDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NEWS_ID, newsId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog90PercentWidth);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_receivers_detail_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        // Read before fetchReceiversList runs, since the request passes this id to myVolley.
        mActiveUserId = MCS.getMYActiveUser__Id(getContext());

        initViews();
        mAdapter = new ReceiversDetailAdapter(getContext(), mReceiversDetailModels);
        // The toolbar gets the adapter as its filter target, so the adapter must exist before this
        // call.
        mNormalToolbar.setFilterable(mAdapter);

        mReceiversListRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mReceiversListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mReceiversListRecyclerView.setAdapter(mAdapter);

        fetchReceiversList();
    }

    private void fetchReceiversList() {
        showProgress();
        // Relies on the arguments set in getInstance.
        String newsId = getArguments().getString(KEY_NEWS_ID);

        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getContext()));
        params.put("status", "list_receiver_news_channel");
        params.put("news__id", newsId);

        // The request carries the session, a fixed status action and the news id, and the
        // overrides below receive the outcome.
        new myVolley(getContext(), mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // The reply can arrive after the dialog has been dismissed; returning here stops
                // it from touching views or a missing context.
                if (ReceiversDetailDialog.this.getContext() == null || ReceiversDetailDialog.this.isDetached())
                    return;
                Gson gson = new Gson();
                // The response is parsed twice: Gson reads only the result flag and data here, and
                // org.json extracts the receiver rows below.
                Connection.response_structure response_structure = gson.fromJson(response, Connection.response_structure.class);
                String responseResult = response_structure.result;
                Object responseData = response_structure.data;

                // A null or any other result value falls through to the else branch.
                if ("ok".equals(responseResult)) {
                    try {
                        JSONObject dataJsonObject = new JSONObject(response).getJSONObject("data");
                        JSONArray rowsReceiverNews = dataJsonObject.getJSONArray("rows_receiver_news");
                        // The anonymous TypeToken keeps the generic element type, so Gson builds
                        // ReceiversDetailModel objects rather than maps.
                        List<ReceiversDetailModel> receiversDetailModels = gson.fromJson(rowsReceiverNews.toString(), new TypeToken<List<ReceiversDetailModel>>(){}.getType());
                        fillRecyclerView(receiversDetailModels);
                        cancelProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                        cancelProgress();
                        ErrorHandlerUtil.handleNoItem(
                                ErrorHandlerUtil.generateErrorHelperFromException(
                                        ReceiversDetailDialog.this.getContext(),
                                        e,
                                        "\u062f\u0631\u06cc\u0627\u0641\u062a \u0644\u06cc\u0633\u062a \u062f\u0631\u06cc\u0627\u0641\u062a \u06a9\u0646\u0646\u062f\u06af\u0627\u0646 \u062e\u0628\u0631",
                                        params,
                                        response,
                                        ReceiversDetailDialog.class
                                ),
                                mNoItemContainer,
                                mReceiversListRecyclerView,
                                txtNoItem,
                                imgNoItem,
                                R.drawable.ic_receivers
                        );
                    }
                } else {
                    cancelProgress();
                    // Gson turns the untyped data field into a LinkedTreeMap, so the server's
                    // message text is read by key here and shown as a toast.
                    LinkedTreeMap<String, Object> messageObject = (LinkedTreeMap<String, Object>) responseData;
                    Toast.makeText(ReceiversDetailDialog.this.getContext(), messageObject.get("message").toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (ReceiversDetailDialog.this.getContext() == null || ReceiversDetailDialog.this.isDetached())
                    return;
                cancelProgress();
                // Network or server failures also end in the no-item panel rather than a toast.
                ErrorHandlerUtil.handleNoItem(
                        ErrorHandlerUtil.generateErrorHelperFromVolleyError(
                                ReceiversDetailDialog.this.getContext(),
                                error,
                                "\u062f\u0631\u06cc\u0627\u0641\u062a \u0644\u06cc\u0633\u062a \u062f\u0631\u06cc\u0627\u0641\u062a \u06a9\u0646\u0646\u062f\u06af\u0627\u0646 \u062e\u0628\u0631",
                                params,
                                ReceiversDetailDialog.class
                        ),
                        mNoItemContainer,
                        mReceiversListRecyclerView,
                        txtNoItem,
                        imgNoItem,
                        R.drawable.ic_receivers
                );
            }
        };
    }

    /**
     * Undoes the no-item panel that an earlier failure may have shown, so a later successful
     * refresh shows the list again.
     */
    private void hideNoItem() {
        if (mNoItemContainer.getVisibility() == View.VISIBLE) {
            mNoItemContainer.setVisibility(View.GONE);
        }
        if (mReceiversListRecyclerView.getVisibility() != View.VISIBLE) {
            mReceiversListRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void fillRecyclerView(List<ReceiversDetailModel> receiversDetailModels) {
        hideNoItem();
        mAdapter.setList(receiversDetailModels);
        // Replays the recycler's layout animation for the new rows.
        mReceiversListRecyclerView.scheduleLayoutAnimation();
    }

    private void showProgress() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void cancelProgress() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void findView(View view) {
        mReceiversListRecyclerView = view.findViewById(R.id.dialog_receivers_detail_recyclerView);
        mSwipeRefreshLayout = view.findViewById(R.id.dialog_receivers_detail_swipeRefreshLayout);
        mNormalToolbar = view.findViewById(R.id.receivers_detail_toolbar);
        mNoItemContainer = view.findViewById(R.id.dialog_receivers_detail_no_item_container);
        txtNoItem = view.findViewById(R.id.dialog_receivers_detail_txtNoItem);
        imgNoItem = view.findViewById(R.id.dialog_receivers_detail_imgNoItem);
    }

    private void initViews() {
        // Shows the spinner as soon as the views are ready, before the first request is made.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                fetchReceiversList();
            }
        });

        // Closing only dismisses the dialog; a reply that arrives after that is dropped by the
        // context and detach check.
        mNormalToolbar.setOnCloseButtonClickListener(view -> dismiss());
        mNormalToolbar.setOnMicClickListener(view -> openSpeechRecognizer());
    }

    private void openSpeechRecognizer() {
        // The request code lets onActivityResult pick out this recognizer's result.
        Util.startSpeechRecognizer(this, SPEECH_REC_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this dialog's own request with a successful result is handled; cancelled
        // recognition leaves the query unchanged.
        if(requestCode == SPEECH_REC_CODE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> result = (ArrayList<String>) data.getSerializableExtra(RecognizerIntent.EXTRA_RESULTS);
            // EXTRA_RESULTS is ordered by recognizer confidence, so index 0 is the best match.
            mNormalToolbar.setQuery(result.get(0), true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window background is applied here because the dialog and its window exist by
        // onStart.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.add_news_dialog_background);
            }
        }
    }
}
