/*
 * Shows a channel's details screen: it reads the channel's name, description, image id and comment
 * setting from the launching Intent, fetches the member list from the server, and fills one
 * RecyclerView with an info header, a member count, the members and, for admins, a delete row.
 * Whether the viewer is an admin is worked out from the fetched member list, and that flag gates
 * editing, member actions and the collapsing-toolbar edit button. Member removal, admin toggling
 * and channel deletion each post a request and report through the shared ProgressDialog field. On
 * success they update the main adapter, the cached member list and, when it is open, the search
 * panel's adapter. Edits returned from EditChannelActivity update local fields, and finish() hands
 * them back to the caller as RESULT_OK only after such an edit.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.activities.SingleImageViewActivity;
import ir.zendalio.ati_school_student.customViews.SmartProfileImageView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.ChannelInfoAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.ChannelInfoMemberSearchAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.ChannelInfoListDivider;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.SmartSearchView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ChannelInfoMemberActionBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelAdminModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelInfoModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelMemberModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.MemberCountModel;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.dialogs.DeleteBottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Implementing the member-action sheet's listener interface lets this activity receive
 * onRemoveUser, onMakeAdmin and onMakeNoneAdmin for the member chosen in that sheet.
 */
public class ChannelInfoActivity extends AppCompatActivity implements ChannelInfoMemberActionBottomSheet.OnMemberActionListener {
    /**
     * These extra keys are used for the Intent that opens this screen, the Intent sent to
     * EditChannelActivity, the edit result read back in onActivityResult and the result that
     * finish() returns.
     */
    public static final String KEY_CHANNEL_NAME = "channel_name";
    public static final String KEY_CHANNEL_DESCRIPTION = "channel_description";
    public static final String KEY_CHANNEL_IMAGE_ID = "channel_image_id";
    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_CHANNEL_ADMINS = "channel_admins";
    /**
     * When this extra is absent, the comment setting is read as true, both here and in the edit
     * result.
     */
    public static final String KEY_CHANNEL_COMMENT_ENABLED = "channel_comment_enabled";
    public static final String KEY_CHANNEL_INFO_CHANGED = "channel_info_changed";

    /**
     * The two request codes must differ, because onActivityResult tells the speech result and the
     * edit result apart only by this value.
     */
    private static final int REQ_CODE_SPEECH = 200;
    private static final int REQ_CODE_EDIT_CHANNEL_INFO = 3230;

    private View mNoItemContainer;
    private TextView txtNoItem;
    private ImageView imgNoItem;
    private String mChannelId;
    private String mChannelName;
    private String mChannelImageId;
    private String mChannelDescription;
    /**
     * Compared with each member's id in isAdmin and passed to every myVolley request.
     */
    private String mActiveUserId;
    /**
     * Stays false until the member list arrives, so admin-only clicks do nothing before then;
     * recomputed after each admin change.
     */
    private boolean mIsAdmin;
    private String mChannelAdminsJson;
    private List<ChannelAdminModel> mChannelAdminModels;
    /**
     * Set only when the member fetch succeeds; the search panel adapter and memberAdminChanged
     * work on this same list object.
     */
    private List<ChannelMemberModel> mChannelMemberModels;
    /**
     * Mixed rows for the main adapter, in this order: ChannelInfoModel, MemberCountModel, each
     * ChannelMemberModel, then the "delete_channel" marker string for admins.
     */
    private List<Object> mModelsList = new ArrayList<>();
    private RecyclerView mChannelInfoRecyclerView;
    private ChannelInfoAdapter mChannelInfoAdapter;
    private ChannelInfoModel mChannelInfoModel;
    private SmartProfileImageView imgChannelImage;
    private View mChannelPicHoverView;
    private OnListItemClickListener<Void> mOnDeleteChannelClickListener;
    private OnListItemClickListener<Void> mOnAddDescriptionClickListener;
    private OnListItemClickListener<ChannelMemberModel> mOnMemberClickListener;
    private OnListItemClickListener<Void> mOnAddMemberClickListener;
    private OnListItemClickListener<Void> mOnSearchClickListener;
    private Toolbar mToolbar;
    private ConstraintLayout mSearchViewContainer;
    private AppBarLayout mAppBarLayout;
    private ProgressBar mProgressBar;
    /**
     * Replaced by each showProgressDialog call; the request callbacks read this field when the
     * reply arrives, so they act on the most recently shown dialog.
     */
    private ProgressDialog mProgressDialog;
    private boolean mCommentEnabled;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ImageButton btnEditInfo;
    /**
     * Set once an edit comes back with RESULT_OK; finish() builds a result only when this is true.
     */
    private boolean mInfoChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be found before anything touches them, intent data must be
        // read before initViews uses the name and image id, and listeners must exist before they
        // are handed to the adapter below, or the adapter would receive null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_info);
        mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        findViews();
        getDataFromIntent();
        initListeners();
        initViews();

        mChannelInfoRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mChannelInfoRecyclerView.addItemDecoration(new ChannelInfoListDivider());
        // The adapter starts empty and is filled only when the member fetch succeeds.
        mChannelInfoAdapter = new ChannelInfoAdapter(new ArrayList<>());
        mChannelInfoAdapter.setOnAddDescriptionClickListener(mOnAddDescriptionClickListener);
        mChannelInfoAdapter.setOnDeleteChannelClickListener(mOnDeleteChannelClickListener);
        mChannelInfoAdapter.setOnMemberClickListener(mOnMemberClickListener);
        mChannelInfoAdapter.setOnSearchClickListener(mOnSearchClickListener);
        mChannelInfoRecyclerView.setAdapter(mChannelInfoAdapter);

        // The list and the no-item view stay hidden while the member request is in flight.
        showLoading();
        fetchMemberList(new OnVolleyResponseCallback<List<ChannelMemberModel>>() {
            @Override
            public void onSuccess(List<ChannelMemberModel> response) {
                hideLoading();
                mChannelMemberModels = response;
                // generateInfoModels sets mIsAdmin, so it has to run before the admin check on the
                // next line.
                generateInfoModels(response);

                if (mIsAdmin)
                    showEditInfoButton();

                // The adapter receives the mModelsList object itself, which generateInfoModels has
                // just rebuilt.
                mChannelInfoAdapter.setList(mModelsList);
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                hideLoading();
                // On failure the no-item area is handed to the error helper with the channel icon,
                // in place of the list.
                ErrorHandlerUtil.handleNoItem(
                        errorHelper,
                        mNoItemContainer,
                        mChannelInfoRecyclerView,
                        txtNoItem,
                        imgNoItem,
                        R.drawable.ic_channel_1);
            }
        });
    }

    /**
     * Alpha is reset to zero before the button is made visible, so the 150 ms animation fades it
     * in from fully transparent to opaque.
     */
    private void showEditInfoButton() {
        btnEditInfo.setAlpha(0.0f);
        btnEditInfo.setVisibility(View.VISIBLE);
        btnEditInfo.animate()
                .setDuration(150)
                .alpha(1.0f)
                .start();
    }

    /**
     * Each listener is created once; the description and member listeners check mIsAdmin at click
     * time, so a later change to admin status takes effect without rebuilding them.
     */
    private void initListeners() {
        mOnDeleteChannelClickListener = new OnListItemClickListener<Void>() {
            @Override
            public void onItemClicked(int position, Void item) {
                openDeleteBottomSheet();
            }
        };
        mOnAddDescriptionClickListener = new OnListItemClickListener<Void>() {
            @Override
            public void onItemClicked(int position, Void item) {
                if (mIsAdmin)
                    openEditChannelInfoActivity();
            }
        };

        mOnMemberClickListener = new OnListItemClickListener<ChannelMemberModel>() {
            @Override
            public void onItemClicked(int position, ChannelMemberModel item) {
                if (mIsAdmin)
                    openMemberActionMenu(item);
            }
        };

        mOnSearchClickListener = new OnListItemClickListener<Void>() {
            @Override
            public void onItemClicked(int position, Void item) {
                showSearchPanel();
            }
        };
    }

    /**
     * The tag lookup stops a second sheet from being shown on repeated taps; the new instance is
     * still created but simply not shown.
     */
    private void openMemberActionMenu(ChannelMemberModel memberModel) {
        ChannelInfoMemberActionBottomSheet bottomSheet = ChannelInfoMemberActionBottomSheet.getInstance(memberModel);
        if (getSupportFragmentManager().findFragmentByTag("member_action_menu") == null)
            bottomSheet.show(getSupportFragmentManager(), "member_action_menu");
    }

    /**
     * As with the member menu, the "delete_channel" tag keeps only one confirmation sheet on
     * screen.
     */
    private void openDeleteBottomSheet() {
        DeleteBottomSheetDialog bottomSheet = DeleteBottomSheetDialog.getInstance(new DeleteBottomSheetDialog.OnResultListener() {
            @Override
            public void onDelete() {
                deleteChannel();
            }

            // Cancelling leaves everything as it is; only onDelete sends a request.
            @Override
            public void onCancel() {

            }
        });
        if (getSupportFragmentManager().findFragmentByTag("delete_channel") == null)
            bottomSheet.show(getSupportFragmentManager(), "delete_channel");
    }

    /**
     * Shows the progress dialog first so the reply callbacks below have a dialog to mark done or
     * failed.
     */
    private void deleteChannel() {
        showProgressDialog(getString(R.string.delete_channel_title), getString(R.string.delete_channel_message));
        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "delete_channel");
        params.put("channel__id", mChannelId);

        new myVolley(getApplicationContext(), mActiveUserId, params){
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    // A missing result field, or data that is not a JSON object, throws here and
                    // falls into the catch below, which reports a generic error through the
                    // dialog.
                    Connection.response_structure responseStructure = new Gson().fromJson(response, Connection.response_structure.class);
                    String res = responseStructure.result;
                    LinkedTreeMap data = (LinkedTreeMap) responseStructure.data;
                    if (res.equals("ok")) {
                        // Navigation happens only after the dialog reports completion, not as soon
                        // as the reply arrives.
                        mProgressDialog.setProgressDone(getString(R.string.channel_deleted), new ProgressDialog.OnProgressCompleteListener() {
                            @Override
                            public void onProgressDone() {
                                goToChannelListActivity();
                            }
                        });
                    } else {
                        // A failed reply shows the server's message; if data has no message entry,
                        // the resulting exception is handled by the catch below.
                        mProgressDialog.setProgressFailed(data.get("message").toString(), null, true);
                    }
                } catch (Exception e) {
                    // The exception report carries the request params and the raw response text
                    // along with an operation label.
                    ErrorHandlerUtil.handleProgressDialogError(mProgressDialog,
                            ErrorHandlerUtil.generateErrorHelperFromException(
                                    getApplicationContext(),
                                    e,
                                    "حذف کانال",
                                    params,
                                    response,
                                    ChannelInfoActivity.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ErrorHandlerUtil.handleProgressDialogError(mProgressDialog,
                        ErrorHandlerUtil.generateErrorHelperFromVolleyError(
                                getApplicationContext(),
                                error,
                                "حذف کانال",
                                params,
                                ChannelInfoActivity.class));
            }
        };
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if ChannelsListActivity is already in the task, the
     * activities above it, including this one, are removed and the user returns to that list.
     */
    private void goToChannelListActivity() {
        Intent intent = new Intent(this, ChannelsListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void initViews() {
        // The edit button starts hidden and is shown only once the member list proves the viewer
        // is an admin.
        btnEditInfo.setVisibility(View.GONE);
        imgChannelImage.setRound(false);
        imgChannelImage.setPlaceHolderResource(R.drawable.default_channel_placeholder);

        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);
        mToolbar.setTitle(mChannelName);

        btnEditInfo.setOnClickListener(v -> {
            if (mIsAdmin)
                openEditChannelInfoActivity();
        });

        // verticalOffset is 0 only when the app bar is fully expanded. For example, offset 0 shows
        // the button and sets isShow; a following offset of -10 hides it and clears isShow; a
        // further -20 does nothing, so the button is hidden once per collapse instead of on every
        // scroll step.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (mIsAdmin) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    Log.v("TTT", "vertical :" + verticalOffset);
                    Log.v("TTT", "scrollRange :" + scrollRange);

                    if (verticalOffset == 0) {
                        isShow = true;
                        btnEditInfo.setVisibility(View.VISIBLE);
                    } else if (isShow) {
                        isShow = false;
                        btnEditInfo.setVisibility(View.GONE);
                    }
                }
            }
        });

        setChannelImage(mChannelImageId);

        // The hover view laid over the channel image is what receives taps for the full-screen
        // view.
        mChannelPicHoverView.setOnClickListener(v -> openChannelPicInFullScreen());
    }

    /**
     * Does nothing when there is no image id. Otherwise it passes a local file path when the image
     * view has one and the image id when it does not, and uses a shared-element transition from
     * the channel image.
     */
    private void openChannelPicInFullScreen() {
        if (TextUtils.isEmpty(mChannelImageId))
            return;

        Intent intent = new Intent(this, SingleImageViewActivity.class);
        File imageFile = imgChannelImage.getImageFile();
        if (imageFile == null)
            intent.putExtra("image_id", mChannelImageId);
        else
            intent.putExtra("image_path", imageFile.getPath());

        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, imgChannelImage, getString(R.string.single_image_transition_name)).toBundle());
    }

    private void showSearchPanel() {
        mSearchViewContainer.setVisibility(View.VISIBLE);

        // With attachToRoot set to true, inflate returns the container itself, so the lookups
        // below search inside it; hideSearchPanel empties the container, so reopening does not
        // stack panels.
        View childView = LayoutInflater.from(this).inflate(
                R.layout.channel_info_search_panel_layout,
                mSearchViewContainer, true);
        SmartSearchView smartSearchView = childView.findViewById(R.id.toolbar_searchView);
        RecyclerView recyclerView = childView.findViewById(R.id.searchView_recyclerView);
        View noItemContainer = childView.findViewById(R.id.search_panel_no_item_container);

        smartSearchView.setOnBackClickListener(new SmartSearchView.OnBackButtonClickListener() {
            @Override
            public void onBackClicked() {
                hideSearchPanel();
            }
        });

        // The speech result comes back through onActivityResult with REQ_CODE_SPEECH, which finds
        // this search view again by its id.
        smartSearchView.setOnMicClickListener(v -> Util.startSpeechRecognizer(ChannelInfoActivity.this, REQ_CODE_SPEECH));

        // The search adapter is built over the cached member list, which is set only after a
        // successful fetch.
        ChannelInfoMemberSearchAdapter adapter = new ChannelInfoMemberSearchAdapter(mChannelMemberModels);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        smartSearchView.setFilterable(adapter);
        adapter.setOnSearchListener(new OnSearchListener() {
            @Override
            public void onSearch(int filterResultCount) {
                // A filter result count of 0 shows the panel's empty view; any positive count
                // hides it.
                if (filterResultCount == 0)
                    noItemContainer.setVisibility(View.VISIBLE);
                else
                    noItemContainer.setVisibility(View.GONE);
            }
        });
        adapter.setOnMemberClickListener(new OnListItemClickListener<ChannelMemberModel>() {
            @Override
            public void onItemClicked(int position, ChannelMemberModel item) {
                // Member taps in search results follow the same admin gate as taps in the main
                // list.
                if (mIsAdmin)
                    openMemberActionMenu(item);
            }
        });
        smartSearchView.showSearchPanel();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Removing the views drops the panel's adapter too, so later lookups of
     * searchView_recyclerView or toolbar_searchView by id return null.
     */
    private void hideSearchPanel() {
        mSearchViewContainer.setVisibility(View.GONE);
        mSearchViewContainer.removeAllViews();
    }

    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mChannelInfoRecyclerView.setVisibility(View.GONE);
        mNoItemContainer.setVisibility(View.GONE);
    }

    /**
     * The no-item container is left untouched here; on failure the error helper decides what it
     * shows.
     */
    private void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
        mChannelInfoRecyclerView.setVisibility(View.VISIBLE);
    }

    private void setChannelImage(String channelImageId) {
        imgChannelImage.setImageId(channelImageId);
    }

    /**
     * Passes the current values so the edit screen starts from them; its result is handled in
     * onActivityResult under REQ_CODE_EDIT_CHANNEL_INFO.
     */
    private void openEditChannelInfoActivity() {
        Intent intent = new Intent(this, EditChannelActivity.class);
        intent.putExtra(KEY_CHANNEL_NAME, mChannelName);
        intent.putExtra(KEY_CHANNEL_DESCRIPTION, mChannelDescription);
        intent.putExtra(KEY_CHANNEL_IMAGE_ID, mChannelImageId);
        intent.putExtra(KEY_CHANNEL_ID, mChannelId);
        intent.putExtra(KEY_CHANNEL_COMMENT_ENABLED, mCommentEnabled);
        startActivityForResult(intent, REQ_CODE_EDIT_CHANNEL_INFO);
    }

    /**
     * Clearing first keeps repeated calls from duplicating rows. For example, 3 members with the
     * viewer as admin give 6 rows: info, count 3, the three members and "delete_channel"; a
     * non-admin gets 5 rows; an empty list gives info and a count of 0.
     */
    private void generateInfoModels(List<ChannelMemberModel> channelMemberModels) {
        mIsAdmin = isAdmin(channelMemberModels);

        mModelsList.clear();
        mModelsList.add(mChannelInfoModel);

        MemberCountModel memberCountModel = new MemberCountModel(channelMemberModels.size());
        mModelsList.add(memberCountModel);

        mModelsList.addAll(channelMemberModels);

        if (mIsAdmin)
            mModelsList.add("delete_channel");
    }

    /**
     * Absent string extras leave the matching fields null; the info model is built last, once all
     * of them have been read.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        mChannelId = intent.getStringExtra(KEY_CHANNEL_ID);
        mChannelName = intent.getStringExtra(KEY_CHANNEL_NAME);
        mChannelImageId = intent.getStringExtra(KEY_CHANNEL_IMAGE_ID);
        mChannelDescription = intent.getStringExtra(KEY_CHANNEL_DESCRIPTION);
        mCommentEnabled = intent.getBooleanExtra(KEY_CHANNEL_COMMENT_ENABLED, true);

        // Get channel admins
        mChannelAdminsJson = intent.getStringExtra(KEY_CHANNEL_ADMINS);
        mChannelAdminModels = new Gson().fromJson(mChannelAdminsJson, new TypeToken<List<ChannelAdminModel>>() {
        }.getType());

        mChannelInfoModel = new ChannelInfoModel(mChannelName, mChannelDescription, mChannelId, mChannelImageId);
    }

    /**
     * The first member whose id equals the active user's decides the answer; if none matches, the
     * result is false. Objects.equals tolerates null ids.
     */
    private boolean isAdmin(List<ChannelMemberModel> memberModels) {
        for (ChannelMemberModel memberModel : memberModels)
            if (Objects.equals(memberModel.getId(), mActiveUserId))
                return memberModel.isAdmin();

        return false;
    }

    private void findViews() {
        mChannelInfoRecyclerView = findViewById(R.id.activity_channel_info_recyclerView);
        imgChannelImage = findViewById(R.id.activity_channel_info_imgChannelPic);
        mChannelPicHoverView = findViewById(R.id.activity_channel_info_imgChannelPicHover);
        mToolbar = findViewById(R.id.toolbar);
        btnEditInfo = findViewById(R.id.activity_channel_info_btnEditInfo);
        mSearchViewContainer = findViewById(R.id.activity_channel_info_searchViewContainer);
        mChannelPicHoverView = findViewById(R.id.activity_channel_info_imgChannelPicHover);
        mAppBarLayout = findViewById(R.id.appbar);
        mNoItemContainer = findViewById(R.id.no_item_container);
        txtNoItem = findViewById(R.id.txtNoItem);
        imgNoItem = findViewById(R.id.imgNoItem);
        mProgressBar = findViewById(R.id.loading);
        mCollapsingToolbarLayout = findViewById(R.id.collapsingToolbar);
        mSearchViewContainer = findViewById(R.id.activity_channel_info_searchViewContainer);
    }

    private void fetchMemberList(OnVolleyResponseCallback<List<ChannelMemberModel>> responseCallback) {
        // Prepare params
        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "get_list_member_channel");
        params.put("channel__id", mChannelId);

        // Send Api Request
        String activeUserId = MCS.getMYActiveUser__Id(this);
        new myVolley(getApplicationContext(), activeUserId, params){
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    // The reply is parsed twice: once into response_structure for result and
                    // message, and again as a JsonObject to reach data.list_member.
                    Connection.response_structure responseStructure = new Gson().fromJson(response, Connection.response_structure.class);
                    String res = responseStructure.result;
                    LinkedTreeMap data = (LinkedTreeMap) responseStructure.data;
                    if (res.equals("ok")) {
                        // A missing data object or list_member array throws here and is reported
                        // through onError.
                        JsonArray jsonArray = new Gson().fromJson(response, JsonObject.class)
                                .getAsJsonObject("data").getAsJsonArray("list_member");

                        // Each array element is read as a Builder and then built, so every model
                        // passes through build() before it reaches the caller.
                        List<ChannelMemberModel.Builder> channelBuilders = new Gson().fromJson(jsonArray, (new TypeToken<List<ChannelMemberModel.Builder>>() {
                        }).getType());

                        List<ChannelMemberModel> channelModels = new ArrayList<>();
                        for (ChannelMemberModel.Builder builder : channelBuilders)
                            channelModels.add(builder.build());

                        // Anything thrown inside the try, including inside
                        // responseCallback.onSuccess, is caught below and reported through
                        // onError.
                        responseCallback.onSuccess(channelModels);
                    } else {
                        // A non-ok result is passed on as CODE_SERVER_MESSAGE carrying the
                        // server's message text.
                        responseCallback.onError(new ErrorHelper(
                                ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE,
                                data.get("message").toString()));
                    }
                } catch (Exception e) {
                    responseCallback.onError(ErrorHandlerUtil.generateErrorHelperFromException(
                            getApplicationContext(),
                            e,
                            "دریافت لیست اعضای کانال",
                            params,
                            response,
                            ChannelInfoActivity.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                responseCallback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(
                        getApplicationContext(),
                        error,
                        "دریافت لیست اعضای کانال",
                        params,
                        ChannelInfoActivity.class));
            }
        };
    }

    /**
     * Creates a new dialog instance on each call and always shows it under the same tag.
     */
    private void showProgressDialog(String title, String message) {
        mProgressDialog = ProgressDialog.getInstance(title, message);
        mProgressDialog.showProgressDialog(getSupportFragmentManager(), "progress_diloag");
    }

    @Override
    public void onRemoveUser(ChannelInfoMemberActionBottomSheet channelInfoMemberActionBottomSheet, ChannelMemberModel memberModel) {
        // The sheet is dismissed before the progress dialog appears, so the two are never on
        // screen together.
        channelInfoMemberActionBottomSheet.dismiss();
        showProgressDialog(getString(R.string.removing_member), getString(R.string.removing_member_message));
        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "delete_member");
        params.put("channel__id", mChannelId);
        // member__id identifies which member the server removes from the channel.
        params.put("member__id", memberModel.getId());

        new myVolley(getApplicationContext(), mActiveUserId, params){
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure responseStructure = new Gson().fromJson(response, Connection.response_structure.class);
                    String res = responseStructure.result;
                    LinkedTreeMap data = (LinkedTreeMap) responseStructure.data;
                    if (res.equals("ok")) {
                        mProgressDialog.setProgressDone(getString(R.string.member_removed_successfully), new ProgressDialog.OnProgressCompleteListener() {
                            @Override
                            public void onProgressDone() {
                                // Local lists change only after the dialog reports success, so a
                                // failed request leaves the screen's data untouched.
                                memberRemoved(memberModel);
                            }
                        });
                    } else {
                        mProgressDialog.setProgressFailed(data.get("message").toString(), null, true);
                    }
                } catch (Exception e) {
                    ErrorHandlerUtil.handleProgressDialogError(mProgressDialog,
                            ErrorHandlerUtil.generateErrorHelperFromException(
                                    getApplicationContext(),
                                    e,
                                    "حذف کابر از کانال",
                                    params,
                                    response,
                                    ChannelInfoActivity.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Network errors go through a different handleProgressDialogError overload, which
                // takes the raw VolleyError, the params and the operation label.
                ErrorHandlerUtil.handleProgressDialogError(mProgressDialog, error, ChannelInfoActivity.class, params, "حذف کابر از کانال");
            }
        };
    }

    /**
     * The main list adapter and the cached member list are told about the removal.
     */
    private void memberRemoved(ChannelMemberModel memberModel) {
        mChannelInfoAdapter.memberRemoved(memberModel);
        // remove relies on ChannelMemberModel equality; if no entry matches, the list stays as it
        // is.
        mChannelMemberModels.remove(memberModel);
    }

    @Override
    public void onMakeAdmin(ChannelInfoMemberActionBottomSheet channelInfoMemberActionBottomSheet, ChannelMemberModel memberModel) {
        channelInfoMemberActionBottomSheet.dismiss();
        changeAdminStatus(memberModel, true);
    }

    @Override
    public void onMakeNoneAdmin(ChannelInfoMemberActionBottomSheet channelInfoMemberActionBottomSheet, ChannelMemberModel memberModel) {
        channelInfoMemberActionBottomSheet.dismiss();
        changeAdminStatus(memberModel, false);
    }

    /**
     * is_admin is sent as "1" to grant admin status and "0" to remove it.
     */
    private void changeAdminStatus(ChannelMemberModel memberModel, boolean makeAdmin) {
        showProgressDialog(getString(R.string.change_admin), getString(R.string.change_admin_message, memberModel.getFullName()));
        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "update_member");
        params.put("channel__id", mChannelId);
        params.put("member__id", memberModel.getId());
        params.put("is_admin", makeAdmin ? "1" : "0");

        new myVolley(getApplicationContext(), mActiveUserId, params){
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure responseStructure = new Gson().fromJson(response, Connection.response_structure.class);
                    String res = responseStructure.result;
                    LinkedTreeMap data = (LinkedTreeMap) responseStructure.data;
                    if (res.equals("ok")) {
                        mProgressDialog.setProgressDone(getString(R.string.member_admin_changed), new ProgressDialog.OnProgressCompleteListener() {
                            @Override
                            public void onProgressDone() {
                                // The model's admin flag changes only after the dialog reports
                                // success, so a failed request keeps the old value.
                                memberModel.setAdmin(makeAdmin);
                                memberAdminChanged(memberModel);
                            }
                        });
                    } else {
                        mProgressDialog.setProgressFailed(data.get("message").toString(), null, true);
                    }
                } catch (Exception e) {
                    ErrorHandlerUtil.handleProgressDialogError(mProgressDialog,
                            ErrorHandlerUtil.generateErrorHelperFromException(
                                    getApplicationContext(),
                                    e,
                                    "تغییر مدیریت کانال",
                                    params,
                                    response,
                                    ChannelInfoActivity.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ErrorHandlerUtil.handleProgressDialogError(mProgressDialog, error, ChannelInfoActivity.class, params, "تغییر مدیریت کانال");
            }
        };
    }

    /**
     * Updates the main adapter, then the search adapter if the panel is open, then the cached list
     * entry found by equality, and finally recomputes mIsAdmin. Demoting the viewer therefore
     * disables admin-gated clicks from the next tap onward.
     */
    private void memberAdminChanged(ChannelMemberModel memberModel) {
        mChannelInfoAdapter.adminStatusChanged(memberModel);

        // Returns null when the search panel is closed, because hideSearchPanel removes its views.
        RecyclerView searchRecyclerView = findViewById(R.id.searchView_recyclerView);
        if (searchRecyclerView != null) {
            RecyclerView.Adapter adapter = searchRecyclerView.getAdapter();
            if (adapter instanceof ChannelInfoMemberSearchAdapter)
                ((ChannelInfoMemberSearchAdapter) adapter).adminStatusChanged(memberModel);
        }

        int index = mChannelMemberModels.indexOf(memberModel);
        if (index != -1) {
            ChannelMemberModel channelMember = mChannelMemberModels.get(index);
            channelMember.setAdmin(memberModel.isAdmin());
        }

        mIsAdmin = isAdmin(mChannelMemberModels);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_EDIT_CHANNEL_INFO) {
            // A null data Intent ends handling even when the result code is RESULT_OK.
            if (data == null)
                return;

            if (resultCode == Activity.RESULT_OK) {
                mInfoChanged = true;
                // The description, name and image id are written to both the info model and this
                // activity's fields, so the adapter and a later finish() see the same values.
                mChannelInfoModel.mChannelDescription = data.getStringExtra(KEY_CHANNEL_DESCRIPTION);
                mChannelDescription = mChannelInfoModel.mChannelDescription;
                String channelName = data.getStringExtra(KEY_CHANNEL_NAME);
                String channelImageId = data.getStringExtra(KEY_CHANNEL_IMAGE_ID);
                mCommentEnabled = data.getBooleanExtra(KEY_CHANNEL_COMMENT_ENABLED, true);
                mChannelInfoModel.mChannelName = channelName;
                mChannelInfoModel.mChannelImageId = channelImageId;
                mChannelName = channelName;
                mChannelInfoAdapter.infoUpdated(mChannelInfoModel);

                // The image is reloaded only when the id actually changed; two null ids count as
                // equal, so nothing is reloaded.
                if (!Objects.equals(mChannelImageId, channelImageId)) {
                    mChannelImageId = channelImageId;
                    setChannelImage(channelImageId);
                }

                // The title is set on both the toolbar and the collapsing layout so it matches in
                // the expanded and collapsed states.
                mToolbar.setTitle(mChannelName);
                mCollapsingToolbarLayout.setTitle(mChannelName);
            }
        } else if (requestCode == REQ_CODE_SPEECH) {
            if (data == null)
                return;

            if (resultCode == Activity.RESULT_OK) {
                // The recognized text goes to the search view only if the panel is still open;
                // when it is closed, the lookup returns null and the result is dropped.
                String result = Util.getSpeechTextFromResult(data);
                SmartSearchView smartSearchView = findViewById(R.id.toolbar_searchView);
                if (smartSearchView != null) {
                    smartSearchView.setQuery(result, true);
                }
            }
        }
    }

    @Override
    public void finish() {
        // Without a successful edit no result is set here, so the caller gets whatever result was
        // set before, if any.
        if (mInfoChanged) {
            Intent data = new Intent();
            data.putExtra(KEY_CHANNEL_IMAGE_ID, mChannelImageId);
            data.putExtra(KEY_CHANNEL_NAME, mChannelName);
            data.putExtra(KEY_CHANNEL_DESCRIPTION, mChannelDescription);
            data.putExtra(KEY_CHANNEL_ID, mChannelId);
            data.putExtra(KEY_CHANNEL_COMMENT_ENABLED, mCommentEnabled);
            setResult(Activity.RESULT_OK, data);
        }

        super.finish();
    }
}
