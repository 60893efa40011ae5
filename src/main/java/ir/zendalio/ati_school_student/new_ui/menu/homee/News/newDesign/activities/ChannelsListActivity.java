/*
 * Shows the server's channel list, with search, voice search, opening a channel and an edit/delete
 * menu for channel admins. onCreate finds the views, builds the click listeners, wires the
 * toolbar, attaches the adapter and then requests the list through myVolley; the result fills the
 * adapter or shows the empty or error state. Tapping a row starts ChannelActivity for a result,
 * and a long press by an admin opens ChannelListActionBottomSheet, which calls back into
 * onEditChannel or onDeleteChannel. onActivityResult uses the request code to tell results apart
 * and updates single rows in the adapter by channel id.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemLongClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.ChannelListAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.SmartSearchView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ChannelListActionBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelAdminModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelListModel;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.dialogs.DeleteBottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the action sheet's listener so the edit and delete choices from the long-press menu
 * come back to this activity.
 */
public class ChannelsListActivity extends AppCompatActivity implements ChannelListActionBottomSheet.OnListActionListener {

    private RecyclerView mChannelListRecyclerView;
    /**
     * Session user id read once in onCreate and passed to every myVolley request.
     */
    private String mActiveUserId;
    private ChannelListAdapter mChannelListAdapter;
    private OnListItemClickListener<ChannelListModel> mOnChannelItemClickListener;
    private OnListItemLongClickListener<ChannelListModel> mOnListItemLongClickListener;
    private Toolbar mToolbar;
    private SmartSearchView mSmartSearchView;
    private ProgressBar mProgressBar;
    /**
     * The three request codes below are how onActivityResult tells the speech recognizer,
     * ChannelActivity and EditChannelActivity results apart; they must stay distinct.
     */
    private static final int REQ_CODE_SEARCH_MIC = 654;
    private View mNoItemContainer;
    private ImageView imgNoItem;
    private TextView txtNoItem;
    private boolean isFabShowing = true;
    private static final int REQ_CODE_CHANNEL_ACTIVITY = 1256;
    private static final int REQ_CODE_EDIT_CHANNEL_INFO = 658;
    /**
     * Recreated by showProgressDialog on each delete and read later by the delete request's
     * callbacks, so it must be set before those callbacks run.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels_list);
        mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        // findViews must run before initViews, which uses the toolbar and search view;
        // initListeners must run before the adapter setup below, which reads the listener fields
        // and would receive null otherwise.
        findViews();
        initListeners();
        initViews();

        mChannelListAdapter = new ChannelListAdapter();

        // The search view filters the adapter directly, so typed or spoken queries narrow the rows
        // without a new request.
        mSmartSearchView.setFilterable(mChannelListAdapter);

        mChannelListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mChannelListAdapter.setOnChannelItemClickListener(mOnChannelItemClickListener);
        mChannelListAdapter.setOnListItemLongClickListener(mOnListItemLongClickListener);
        mChannelListRecyclerView.setAdapter(mChannelListAdapter);

        // The list is loaded once per activity creation; after that, rows change only through
        // local adapter updates in onActivityResult and after a delete.
        fetchChannelList(new OnVolleyResponseCallback<List<ChannelListModel>>() {
            @Override
            public void onSuccess(List<ChannelListModel> channelListModels) {
                hideLoading();
                // On an empty list the adapter is never filled and the empty-state view with the
                // channel icon is shown instead.
                if (channelListModels.size() == 0) {
                    Util.showNoItemWithCustomMessage(mNoItemContainer, mChannelListRecyclerView, txtNoItem, imgNoItem, R.string.no_channel, R.drawable.ic_channel_1);
                    return;
                }
                mChannelListAdapter.setChannelListModels(channelListModels);
            }

            @Override
            public void onError(ErrorHelper error) {
                hideLoading();
                // Any failure, whether network, parse or server message, ends in the error empty
                // state with the sad-cloud image.
                ErrorHandlerUtil.handleNoItem(error, mNoItemContainer, mChannelListRecyclerView, txtNoItem, imgNoItem, R.drawable.ic_sad_cloud);
            }
        });
    }


    private void initListeners() {
        mOnChannelItemClickListener = new OnListItemClickListener<ChannelListModel>() {
            @Override
            public void onItemClicked(int position, ChannelListModel model) {
                openChannelActivity(position, model);
            }
        };

        mOnListItemLongClickListener = new OnListItemLongClickListener<ChannelListModel>() {
            @Override
            public void onItemLongClick(int position, ChannelListModel model) {
                // only channel admins get the edit/delete menu
                if (ChannelAdminModel.isCurrentUserAdmin(getApplicationContext(), model.getAdminsIdList()))
                    openChannelActionMenu(model);
            }
        };
    }


    private void openChannelActionMenu(ChannelListModel channelListModel) {
        ChannelListActionBottomSheet channelListActionBottomSheet = ChannelListActionBottomSheet.getInstance(channelListModel);
        // The tag check keeps repeated long presses from stacking several menus; a new sheet
        // instance is still built each time but shown only when none is attached.
        Fragment actionFragment = getSupportFragmentManager().findFragmentByTag("channel_list_action_menu");
        if (actionFragment == null) {
            channelListActionBottomSheet.show(getSupportFragmentManager(), "channel_list_action_menu");
        }
    }


    private void openChannelActivity(int position, ChannelListModel channelListModel) {
        Intent intent = new Intent(this, ChannelActivity.class);
        intent.putExtra("channel_name", channelListModel.getChannelName());
        intent.putExtra("channel_description", channelListModel.getChannelDescription());
        intent.putExtra("channel_image_id", channelListModel.getChannelImageId());
        intent.putExtra("channel_id", channelListModel.getChannelId());
        // The admin id list is passed as a JSON string, so ChannelActivity has to parse it back
        // with Gson.
        intent.putExtra("channel_admins", new Gson().toJson(channelListModel.getAdminsIdList()));
        intent.putExtra("channel_comment_enabled", channelListModel.isCommentEnabled());
        // Color index is the row position wrapped to the palette size, so the channel screen
        // matches the row's avatar color; with a 5-color array, position 7 gives index 2.
        intent.putExtra("channel_image_color_pos", position % ChannelListAdapter.CHANNEL_PIC_COLORS.length);
        startActivityForResult(intent, REQ_CODE_CHANNEL_ACTIVITY);
        overridePendingTransition(R.anim.fragment_slide_enter_anim, R.anim.fragment_slide_exit_anim);
    }


    private void fetchChannelList(OnVolleyResponseCallback<List<ChannelListModel>> callback) {
        Map<String, String> parameters = new HashMap<>();
        // The session value goes in as active_user and status selects the server action; the same
        // two keys are used by deleteChannel.
        parameters.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        parameters.put("status", "get_list_channel");

        // The response is handled in the overridden onResponse and onErrorResponse, each of which
        // first calls the superclass version.
        new myVolley(getApplicationContext(), mActiveUserId, parameters) {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    // The body is parsed twice: once into response_structure to read result and
                    // the untyped data map, then again as a JsonElement so data.list_channel can
                    // be turned into typed ChannelListModel objects.
                    Connection.response_structure responseStructure = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = responseStructure.result;
                    LinkedTreeMap data = (LinkedTreeMap) responseStructure.data;
                    // A missing result, a non-map data field or a missing list_channel key throws,
                    // and the catch below turns it into an error callback, so onSuccess is only
                    // reached with a parsed list.
                    if (result.equals("ok")) {
                        JsonElement listChannelJson = new Gson().fromJson(response, JsonElement.class).getAsJsonObject().get("data").getAsJsonObject().get("list_channel");
                        List<ChannelListModel> channelListModels = new Gson().fromJson(listChannelJson, new TypeToken<List<ChannelListModel>>(){}.getType());
                        callback.onSuccess(channelListModels);
                        return;
                    }

                    // Non-ok replies carry the server's text in data.message; if that key is
                    // absent, the resulting exception falls through to the generic error built in
                    // the catch.
                    callback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, data.get("message").toString()));
                } catch (Exception e) {
                    // The operation label, parameters and raw response are handed to
                    // ErrorHandlerUtil so the built error carries the request context.
                    callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(ChannelsListActivity.this.getApplicationContext(), e, "دریافت لیست کانال ها", parameters, response, ChannelsListActivity.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                callback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(ChannelsListActivity.this.getApplicationContext(), error, "دریافت لیست کانال ها", parameters, ChannelsListActivity.class));
            }
        };
    }


    private void findViews() {
        mChannelListRecyclerView = findViewById(R.id.activity_channelList_recyclerView);
        mToolbar = findViewById(R.id.toolbar);
        mSmartSearchView = findViewById(R.id.toolbar_searchView);
        mProgressBar = findViewById(R.id.loading);
        imgNoItem = findViewById(R.id.imgNoItem);
        txtNoItem = findViewById(R.id.txtNoItem);
        mNoItemContainer = findViewById(R.id.no_item_container);
    }


    private void initViews() {
        // The navigation icon comes from the layout; the tint call expects it to be present.
        mToolbar.setNavigationOnClickListener(view -> onBackPressed());
        DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_search) {
                    mSmartSearchView.showSearchPanel();
                    return true;
                }
                return false;
            }
        });
        // The spoken result returns through onActivityResult under REQ_CODE_SEARCH_MIC.
        mSmartSearchView.setOnMicClickListener(view -> Util.startSpeechRecognizer(ChannelsListActivity.this, REQ_CODE_SEARCH_MIC));

    }

    private void showLoading() {
        mNoItemContainer.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the list's layout space while the spinner shows.
        mChannelListRecyclerView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // The no-item container is not touched here; the success or error handler decides whether
        // it appears.
        mChannelListRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, for example a cancelled recognizer or a back press with no result
        // set, is ignored for every request code.
        if (requestCode == REQ_CODE_SEARCH_MIC && data != null) {
            // first speech recognition result becomes the search query
            ArrayList<String> result = (ArrayList<String>) data.getSerializableExtra(RecognizerIntent.EXTRA_RESULTS);
            if (result != null && result.size() > 0) {
                mSmartSearchView.setQuery(result.get(0), true);
            }
        } else if (requestCode == REQ_CODE_CHANNEL_ACTIVITY && data != null) {
            // ChannelActivity's result is read whatever the resultCode; the row is matched by
            // channel_id.
            String channelId = data.getStringExtra("channel_id");
            boolean isChannelInfoChanged = data.getBooleanExtra("channel_info_changed", false);
            // Name, description, image and comment setting are replaced only when the channel
            // screen reports a change; the comment flag defaults to enabled if missing.
            if (isChannelInfoChanged) {
                String channelName = data.getStringExtra("channel_name");
                String channelDescription = data.getStringExtra("channel_description");
                String channelImageId = data.getStringExtra("channel_image_id");
                boolean isCommentEnabled = data.getBooleanExtra("channel_comment_enabled", true);
                mChannelListAdapter.updateChannelInfo(channelId, channelName, channelDescription, channelImageId, isCommentEnabled);
            }
            String lastMessage = data.getStringExtra("last_message");
            // An empty or missing last message keeps the row's current preview text.
            if (!TextUtils.isEmpty(lastMessage))
                mChannelListAdapter.updateLastMessage(channelId, lastMessage);
            // The unread post count is cleared after every return from a channel, even when
            // lastMessage is null.
            mChannelListAdapter.clearPostCount(channelId, lastMessage);
        }else if (requestCode == REQ_CODE_EDIT_CHANNEL_INFO && data != null){
            // Edits are applied only on RESULT_OK, so backing out of the edit screen leaves the
            // row unchanged.
            if (resultCode == Activity.RESULT_OK){
                String channelId = data.getStringExtra("channel_id");
                String channelName = data.getStringExtra("channel_name");
                String channelDescription = data.getStringExtra("channel_description");
                String channelImageId = data.getStringExtra("channel_image_id");
                boolean isCommentEnabled = data.getBooleanExtra("channel_comment_enabled", true);
                mChannelListAdapter.updateChannelInfo(channelId, channelName, channelDescription, channelImageId, isCommentEnabled);
            }
        }
    }

    @Override
    public void onEditChannel(ChannelListActionBottomSheet bottomSheet, ChannelListModel channelListModel) {
        // The sheet is dismissed first so it is gone when the user comes back from the edit
        // screen.
        bottomSheet.dismiss();
        Intent intent = new Intent(this, EditChannelActivity.class);
        intent.putExtra("channel_name", channelListModel.getChannelName());
        intent.putExtra("channel_description", channelListModel.getChannelDescription());
        intent.putExtra("channel_image_id", channelListModel.getChannelImageId());
        intent.putExtra("channel_id", channelListModel.getChannelId());
        intent.putExtra("channel_comment_enabled", channelListModel.isCommentEnabled());
        startActivityForResult(intent, REQ_CODE_EDIT_CHANNEL_INFO);
    }

    @Override
    public void onDeleteChannel(ChannelListActionBottomSheet bottomSheet, ChannelListModel channelListModel) {
        bottomSheet.dismiss();
        openDeleteBottomSheet(channelListModel);
    }

    private void openDeleteBottomSheet(ChannelListModel channelListModel) {
        // Only the confirm path acts; cancelling closes the dialog and leaves the list unchanged.
        DeleteBottomSheetDialog deleteBottomSheetDialog = DeleteBottomSheetDialog.getInstance(new DeleteBottomSheetDialog.OnResultListener() {
            @Override
            public void onDelete() {
                deleteChannel(channelListModel);
            }

            @Override
            public void onCancel() {

            }
        });
        deleteBottomSheetDialog.showDeleteDialog(getSupportFragmentManager(), "delete_channel");
    }

    private void deleteChannel(ChannelListModel channelListModel) {
        // The progress dialog is created before the request so mProgressDialog is set when the
        // response callbacks use it.
        showProgressDialog(getString(R.string.delete_channel_title), getString(R.string.delete_channel_message));
        Map<String, String> param = new HashMap<>();
        param.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        param.put("status", "delete_channel");
        // The server expects the id under the double-underscore key channel__id.
        param.put("channel__id", channelListModel.getChannelId());

        new myVolley(getApplicationContext(), mActiveUserId, param) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure responseStructure = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = responseStructure.result;
                    LinkedTreeMap data = (LinkedTreeMap) responseStructure.data;
                    if (result.equals("ok")) {
                        // The row is removed only once the dialog's done state completes; if that
                        // was the last channel, the empty state is shown.
                        mProgressDialog.setProgressDone(ChannelsListActivity.this.getString(R.string.channel_deleted), new ProgressDialog.OnProgressCompleteListener() {
                            @Override
                            public void onProgressDone() {
                                mChannelListAdapter.channelDeleted(channelListModel);
                                if (mChannelListAdapter.getItemCount() == 0){
                                    showNoItem();
                                }
                            }
                        });
                        return;
                    }
                    // A refused delete shows the server message as a failure in the same progress
                    // dialog, and the row stays in the list.
                    mProgressDialog.setProgressFailed(data.get("message").toString(), null, true);
                } catch (Exception e) {
                    // Parse errors and, below, network errors are both shown through the progress
                    // dialog rather than the empty-state view.
                    ErrorHandlerUtil.handleProgressDialogError(
                            mProgressDialog,
                            ErrorHandlerUtil.generateErrorHelperFromException(
                                    ChannelsListActivity.this.getApplicationContext(),
                                    e,
                                    "حذف کانال",
                                    param,
                                    response,
                                    ChannelsListActivity.class
                            )
                    );
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ErrorHandlerUtil.handleProgressDialogError(
                        mProgressDialog,
                        ErrorHandlerUtil.generateErrorHelperFromVolleyError(
                                ChannelsListActivity.this.getApplicationContext(),
                                error,
                                "حذف کانال",
                                param,
                                ChannelsListActivity.class
                        )
                );
            }
        };
    }

    /**
     * Only visibility changes here; the container shows whatever text and image it already holds.
     */
    private void showNoItem() {
        mNoItemContainer.setVisibility(View.VISIBLE);
        mChannelListRecyclerView.setVisibility(View.INVISIBLE);
    }

    private void hideNoItem() {
        mNoItemContainer.setVisibility(View.GONE);
        mChannelListRecyclerView.setVisibility(View.VISIBLE);
    }

    private void showProgressDialog(String title, String message) {
        // Each call replaces the stored dialog, so only the latest delete's dialog is reachable
        // from mProgressDialog.
        mProgressDialog = ProgressDialog.getInstance(title, message);
        mProgressDialog.showProgressDialog(getSupportFragmentManager(), "progress_dialog");
    }


}
