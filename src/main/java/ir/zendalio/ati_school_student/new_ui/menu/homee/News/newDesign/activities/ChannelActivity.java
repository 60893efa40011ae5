/*
 * Shows one news channel as a scrolling list of posts loaded from the server, and lets channel
 * admins write new posts with files and recorded voice clips, delete posts, resend failed ones and
 * switch comments on or off per post. onCreate reads the channel data from the launching Intent,
 * builds every listener object, wires those listeners into ChannelPostAdapter and then requests
 * the posts. Pending attachments live in AttachmentsViewModel, whose LiveData drives the
 * composer's chip list through manageAnswerAttachments. Attachment downloads go through a bound
 * DownloadService, and audio plays in a top player panel that is inflated on first use. When the
 * screen closes, finish returns the last message and any changed channel info to the caller.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemLongClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnPlayListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.Class.customClasses.SwipeDismissTouchListener;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Service.DownloadService;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.PermissionUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.customViews.SmartPlayer2;
import ir.zendalio.ati_school_student.customViews.SmartProfileImageView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.FullScreenSliderActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.ChannelListAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.ChannelPostAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.DownloadablePhotoSlider;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.SmartSearchView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ChannelPostMoreBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ReceiversDetailDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedFileModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedVoiceModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelAdminModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelPostModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.AttachmentsAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.customs.HomeworkCommentLinearLayoutManager;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.customs.RecordPanel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs.AttachedVoiceBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs.AttachmentDetailDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs.AttachmentItemPreviewBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs.UploadProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.viewModel.AttachmentsViewModel;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.dialogs.DeleteBottomSheetDialog;
import ir.belmevik.playstopdwonloadbutton.PlayButton;
import ir.belmevik.smartfilebrowser.customClasses.SmartFileBrowser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import persiandatepicker.util.PersianCalendar;

public class ChannelActivity extends AppCompatActivity implements PermissionUtil.OnPermissionCallback, AttachedVoiceBottomSheet.AttachmentDialogCallback, UploadProgressDialog.OnUploadCompleteListener, ChannelPostMoreBottomSheet.OnDialogButtonClickListener {

    /**
     * Result extra key that finish fills with the adapter's last message, so the caller can
     * refresh its channel preview.
     */
    public static final String KEY_CHANNEL_LAST_MESSAGE = "last_message";
    /**
     * Intent extra key for an index into ChannelListAdapter.CHANNEL_PIC_COLORS. It defaults to 0
     * in getDataFromIntent and picks the oval colour drawn behind the name abbreviation.
     */
    public static final String KEY_CHANNEL_IMAGE_COLOR_POS = "channel_image_color_pos";
    /**
     * Shared-preferences key for the admin's choice to open new posts with comments off. It is
     * read in onCreate, flipped by the toolbar menu, and read again in resendPost and after
     * ChannelInfoActivity returns. It becomes allow_comment "0" when true and "1" when false.
     */
    public static final String KEY_CLOSE_COMMENT_FOR_NEW_POSTS = "close_comment_for_new_posts";
    private ImageButton btnToolbarBack;
    private TextView txtChannelName;
    private RecyclerView mPostsRecyclerView;
    private View mToolbarChannelContainer;
    /**
     * Used directly as an array index in initViews, so it must fall inside CHANNEL_PIC_COLORS or
     * an ArrayIndexOutOfBoundsException is thrown.
     */
    private int mChannelImageColorPos;
    private SmartProfileImageView mChannelPic;
    private TextView txtChannelShortName;
    private ImageView imgChannelPicColor;
    private String mChannelName;
    private String mChannelImageId;
    private String mChannelDescription;
    private String mChannelId;
    /**
     * Set to true only in initViews, when an entry in the admin list matches the active user id.
     * It gates the composer section, post-click actions and the close-comment menu item.
     */
    private boolean mIsAdmin;
    private ImageButton btnMore;
    private SmartSearchView mSmartSearchView;
    private ChannelPostAdapter mChannelPostAdapter;
    /**
     * Becomes true after ChannelInfoActivity returns RESULT_OK. finish then adds the updated name,
     * description, image id and comment flag to its result.
     */
    private boolean mChannelInfoChanged;
    /**
     * Copy of the KEY_CLOSE_COMMENT_FOR_NEW_POSTS preference. It only affects posts sent after it
     * changes, never posts already in the list.
     */
    private boolean mCloseCommentForNewPost;

    /**
     * Request code for ChannelInfoActivity. Its result updates the channel fields in
     * onActivityResult.
     */
    private static final int REQ_CODE_CHANNEL_INFO = 845;


    private ProgressBar mProgressBar;
    private ImageView imgNoItem;
    private TextView txtNoItem;
    private LinearLayout mNoItemContainer;
    /**
     * Listener objects created once in initListeners and then handed to ChannelPostAdapter or
     * AttachmentsAdapter. They are null until initListeners has run.
     */
    private OnListItemClickListener<AttachedModel> mOnAttachmentItemClickListener;
    private OnListItemClickListener<AttachedModel> mOnAttachedDeleteClickListener;
    private OnListItemClickListener<List<AttachmentModel>> mOnMoreClickListener;
    private ChannelPostAdapter.OnAttachmentItemClickListener mOnPostAttachmentItemClickListener;
    /**
     * mSmartPlayer and mTopPlayer stay null until the first audio play inflates the ViewStub in
     * showTopPlayerPanel.
     */
    private SmartPlayer2 mSmartPlayer;
    private View mTopPlayer;
    private OnPlayListener mOnPlayListener;
    private OnListItemClickListener<ChannelPostModel> mOnErrorInfoClickListener;
    private OnListItemClickListener<ChannelPostModel> mOnAddCommentClickListener;
    private OnListItemClickListener<ChannelPostModel> mOnPostItemClickListener;
    private OnListItemLongClickListener<AttachmentModel> mOnAttachmentLongClickListener;
    /**
     * Request codes are matched in onActivityResult. REQ_CODE_RECORD_VOICE and
     * REQ_CODE_ADD_POST_ATTACHMENT are also passed through PermissionUtil and come back in
     * onPermissionGranted.
     */
    private static final int REQ_CODE_ADD_COMMENT_ACTIVITY = 6543;
    private static final int REQ_CODE_SEND_IMAGE_ACTIVITY = 50;
    private static final int REQ_CODE_SEARCH_SPEECH = 200;
    private static final int REQ_CODE_ATTACHMENT_IMAGE_VIEW = 23654;
    private static final int REQ_CODE_RECORD_VOICE = 2365;
    private static final int REQ_CODE_ADD_POST_ATTACHMENT = 2001;

    private MySnackbar mMySnackbar;
    private HomeworkCommentLinearLayoutManager mLinearLayoutManager;
    private PermissionUtil mPermissionUtil;
    private AttachmentsViewModel mAttachmentsViewModel;
    private AttachmentsAdapter mAnswerAttachmentsAdapter;
    private static final int REQ_CODE_ADD_COMMENT_ATTACHMENT = 2002;
    /**
     * mMediaRecorder is non-null only between startRecording and stopRecording.
     * mCurrentRecordingVoice is set only after the recorder has started, and stopRecording clears
     * it.
     */
    private MediaRecorder mMediaRecorder;
    private File mCurrentRecordingVoice;
    /**
     * Set by openAttachedVoiceDialog just before the voice bottom sheet opens. The sheet reads it
     * back through getAttachedFilesLiveData.
     */
    private MutableLiveData<List<AttachedVoiceModel>> mAttachedFilesLiveData;
    /**
     * mDownloadServiceBounded turns true in onServiceConnected. mDownloadServiceConnection holds
     * the newest connection, while mDownloadServiceConnections keeps every connection download has
     * bound so onDestroy can unbind each one.
     */
    private DownloadService mDownloadService;
    private boolean mDownloadServiceBounded;
    private ServiceConnection mDownloadServiceConnection;
    private final List<ServiceConnection> mDownloadServiceConnections = new ArrayList<>();
    private FloatingActionButton btnScrollToBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        // Read before initViews, because initViews compares each admin id against this value to
        // decide admin status.
        mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        mCloseCommentForNewPost = MCS.mySharedPreferences(this).getBoolean(KEY_CLOSE_COMMENT_FOR_NEW_POSTS, false);
        // The ViewModel is scoped to this activity, so pending attachments survive configuration
        // changes while the composer is rebuilt.
        mAttachmentsViewModel = new ViewModelProvider(this).get(AttachmentsViewModel.class);
        mPermissionUtil = new PermissionUtil(this, this);
        mMySnackbar = new MySnackbar();
        // Order matters here. The views must exist before anything touches them. getDataFromIntent
        // must fill the name and admin list that initViews reads. initListeners must run before
        // initViews, because showAddPostSection hands two of the listeners to AttachmentsAdapter.
        findViews();
        getDataFromIntent();
        initListeners();
        initViews(savedInstanceState);
        // The adapter starts empty and receives its list once fetchChannelPostsAndUpdateUi
        // succeeds. Each setter below passes a listener field that initListeners has already
        // filled.
        mChannelPostAdapter = new ChannelPostAdapter(new ArrayList<>());
        mChannelPostAdapter.setOnAttachmentItemClickListener(mOnPostAttachmentItemClickListener);
        mChannelPostAdapter.setOnMoreClickListener(mOnMoreClickListener);
        mChannelPostAdapter.setOnPlayListener(mOnPlayListener);
        mChannelPostAdapter.setOnErrorClickListener(mOnErrorInfoClickListener);
        mChannelPostAdapter.setOnPostItemClickListener(mOnPostItemClickListener);
        mChannelPostAdapter.setOnAddCommentClickListener(mOnAddCommentClickListener);
        mChannelPostAdapter.setChannelCommentEnabled(mChannelCommentEnabled);
        mChannelPostAdapter.setOnAttachmentLongClickListener(mOnAttachmentLongClickListener);
        // The search view filters through the adapter itself, so queries act on the posts the
        // adapter currently holds.
        mSmartSearchView.setFilterable(mChannelPostAdapter);
        mLinearLayoutManager = new HomeworkCommentLinearLayoutManager(this);
        mPostsRecyclerView.setLayoutManager(mLinearLayoutManager);
        mPostsRecyclerView.setAdapter(mChannelPostAdapter);
        fetchChannelPostsAndUpdateUi();
    }

    /**
     * Hides the list behind the progress bar, then swaps in the fetched posts and jumps to the
     * last row. For example, 12 posts scroll to position 11, while an empty list gives
     * lastPosition -1 and no scroll. On error, ErrorHandlerUtil replaces the list with the no-item
     * view and a sad-cloud icon.
     */
    private void fetchChannelPostsAndUpdateUi() {
        showLoading();
        fetchChannelPosts(new OnVolleyResponseCallback<List<ChannelPostModel>>() {
            @Override
            public void onSuccess(List<ChannelPostModel> models) {
                hideLoading();
                mChannelPostAdapter.setList(models);
                int lastPosition = mChannelPostAdapter.getItemCount() - 1;
                if (lastPosition != -1) {
                    mLinearLayoutManager.scrollToPosition(lastPosition);
                }
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                hideLoading();
                ErrorHandlerUtil.handleNoItem(errorHelper, mNoItemContainer, mPostsRecyclerView, txtNoItem, imgNoItem, R.drawable.ic_sad_cloud);
            }
        });
    }

    /**
     * Looks up only views from activity_channel. The composer's views live in
     * section_channel_add_post, which is inflated only for admins, so they are looked up
     * elsewhere.
     */
    private void findViews() {
        txtChannelName = findViewById(R.id.activity_channel_txtChannelName);
        btnToolbarBack = findViewById(R.id.toolbar_back);
        mPostsRecyclerView = findViewById(R.id.activity_channel_recyclerView);
        mToolbarChannelContainer = findViewById(R.id.activity_channel_toolbarChannelNameContainer);
        txtChannelShortName = findViewById(R.id.activity_channel_txtChannelPicName);
        imgChannelPicColor = findViewById(R.id.activity_channel_imgChannelPicColor);
        mChannelPic = findViewById(R.id.activity_channel_toolbarChannelPic);
        btnMore = findViewById(R.id.toolbar_btnMenu);
        imgNoItem = findViewById(R.id.imgNoItem);
        txtNoItem = findViewById(R.id.txtNoItem);
        mNoItemContainer = findViewById(R.id.no_item_container);
        mProgressBar = findViewById(R.id.content_loading);
        mSmartSearchView = findViewById(R.id.toolbar_searchView);
        btnScrollToBottom = findViewById(R.id.btnGoToBottom);
    }

    private void initViews(Bundle savedInstanceState) {
        txtChannelName.setText(mChannelName);
        mToolbarChannelContainer.setOnClickListener(v -> {
            openChannelInfoActivity();
        });
        btnToolbarBack.setOnClickListener(v -> {
            this.onBackPressed();
        });
        // mChannelAdminModels comes from the channel_admins extra and must parse to a list. The
        // loop stops at the first match, so the composer section is inflated at most once.
        for (ChannelAdminModel channelAdminModel : mChannelAdminModels) {
            if (Objects.equals(channelAdminModel.adminId, mActiveUserId)) {
                mIsAdmin = true;
                showAddPostSection(savedInstanceState);
                break;
            }
        }
        btnMore.setOnClickListener(v -> {
            showToolbarMenu();
        });
        mSmartSearchView.setOnMicClickListener(v -> Util.startSpeechRecognizer(this, REQ_CODE_SEARCH_SPEECH));
        // Shows the scroll-to-bottom button while the last fully visible row is more than one row
        // away from the end. With 10 posts, a last visible position of 7 (7 < 8) shows it, and 8
        // or 9 hides it.
        mPostsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (mLinearLayoutManager.findLastCompletelyVisibleItemPosition() < (mChannelPostAdapter.getItemCount() - 2)) {
                    showGoToBottom();
                } else {
                    hideGoToBottom();
                }
            }
        });
        btnScrollToBottom.setOnClickListener(v -> {
            int lastPosition = mChannelPostAdapter.getItemCount() - 1;
            if (lastPosition != -1) {
                mLinearLayoutManager.scrollToPosition(lastPosition);
            }
        });
        mChannelPic.setImageId(mChannelImageId);
        // The coloured oval and the name abbreviation act as a placeholder. onImageSet hides both
        // once the real channel picture has loaded.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ChannelListAdapter.CHANNEL_PIC_COLORS[mChannelImageColorPos]);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        imgChannelPicColor.setImageDrawable(gradientDrawable);
        String channelNameAbbreviation = Util.getChannelNameAbbreviation(mChannelName);
        txtChannelShortName.setText(channelNameAbbreviation);
        mChannelPic.setOnImageSetListener(new SmartProfileImageView.OnImageSetListener() {
            @Override
            public void onImageSet(File file, String fileId) {
                txtChannelShortName.setVisibility(View.GONE);
                imgChannelPicColor.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a fresh PopupMenu on every tap, so the close-comment title always matches the current
     * preference. Choosing that item flips the flag and saves it. The item is removed for
     * non-admins and when comments are disabled for the whole channel.
     */
    private void showToolbarMenu() {
        PopupMenu popupMenu = new PopupMenu(btnMore.getContext(), btnMore);
        popupMenu.getMenuInflater().inflate(R.menu.channel_activity_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.action_search) {
                    mSmartSearchView.showSearchPanel();
                    return true;
                }
                if (itemId == R.id.action_close_comment) {
                    mCloseCommentForNewPost = !mCloseCommentForNewPost;
                    MCS.mySharedPreferences(getApplicationContext()).edit().putBoolean(KEY_CLOSE_COMMENT_FOR_NEW_POSTS, mCloseCommentForNewPost).apply();
                    return true;
                }
                return false;
            }
        });
        if (mIsAdmin) {
            if (mCloseCommentForNewPost) {
                popupMenu.getMenu().findItem(R.id.action_close_comment).setTitle(R.string.open_comment_for_new_posts);
            } else {
                popupMenu.getMenu().findItem(R.id.action_close_comment).setTitle(R.string.close_comment_for_new_posts);
            }
        }
        if (!mIsAdmin || !mChannelCommentEnabled) {
            popupMenu.getMenu().removeItem(R.id.action_close_comment);
        }
        popupMenu.show();
    }

    /**
     * The visibility check keeps every scroll event from restarting the shrink animation. The
     * button becomes GONE only when the animation ends.
     */
    private void hideGoToBottom() {
        if (btnScrollToBottom.getVisibility() != View.VISIBLE) {
            return;
        }
        btnScrollToBottom.animate().scaleX(0).scaleY(0).setDuration(150).withEndAction(() -> btnScrollToBottom.setVisibility(View.GONE)).start();
    }

    /**
     * The button becomes VISIBLE when the animation starts, so the grow-in can be seen. An already
     * visible button is left alone.
     */
    private void showGoToBottom() {
        if (btnScrollToBottom.getVisibility() == View.VISIBLE) {
            return;
        }
        btnScrollToBottom.animate().scaleX(1).scaleY(1).setDuration(150).withStartAction(() -> btnScrollToBottom.setVisibility(View.VISIBLE)).start();
    }

    private void initListeners() {
        // Handles taps on the composer's attachment chips. Files that are neither voice nor image
        // go to FileUtil.openFile with their name under "pdf_name", and the fallback shows a toast
        // when no app can open them.
        mOnAttachmentItemClickListener = new OnListItemClickListener<AttachedModel>() {
            @Override
            public void onItemClicked(int position, AttachedModel item) {
                // model type 5 is a voice, 1 is an image
                switch (item.getModelType()) {
                    case AttachedModel.MODEL_TYPE_VOICE:
                        openAttachedVoiceDialog();
                        break;
                    case AttachedModel.MODEL_TYPE_IMAGE:
                        openImageInFullScreen(item);
                        break;
                    default:
                        Bundle bundle = new Bundle();
                        bundle.putString("pdf_name", item.getName());
                        FileUtil.openFile(getApplicationContext(), item.getFile(), bundle,
                                () -> Toast.makeText(ChannelActivity.this, R.string.no_app_found_to_open_file, Toast.LENGTH_SHORT).show());
                        break;
                }
            }
        };
        // All recorded voices appear as one chip, so removing it deletes every voice file from
        // disk and clears the voice list. Other chips are removed by File, or by file id when
        // there is no local file.
        mOnAttachedDeleteClickListener = new OnListItemClickListener<AttachedModel>() {
            @Override
            public void onItemClicked(int position, AttachedModel item) {
                if (item.getModelType() == AttachedModel.MODEL_TYPE_VOICE) {
                    for (AttachedVoiceModel voiceModel : mAttachmentsViewModel.getVoiceFilesModels()) {
                        if (voiceModel.getFile() != null) {
                            voiceModel.getFile().delete();
                        }
                    }
                    mAttachmentsViewModel.clearVoices();
                    return;
                }
                if (item.getFile() != null) {
                    mAttachmentsViewModel.removeFile(item.getFile());
                } else {
                    mAttachmentsViewModel.removeFileById(item.getFileId());
                }
            }
        };
        mOnMoreClickListener = new OnListItemClickListener<List<AttachmentModel>>() {
            @Override
            public void onItemClicked(int position, List<AttachmentModel> item) {
                openMoreBottomSheet(item);
            }
        };
        mOnPlayListener = new OnPlayListener() {
            @Override
            public void onPlay(String fileId, File file, PlayButton playButton, Object extra) {
                showTopPlayerPanel(fileId, file, playButton, extra);
            }

            @Override
            public void onStop(String fileId, File file, PlayButton playButton, Object extra) {
                mSmartPlayer.pauseMedia();
                mSmartPlayer.stopToPlay();
            }
        };
        // Handles attachments inside posts. Downloads and cancels are passed to the
        // DownloadService helpers. Tapping an image opens the slider only once its file is
        // present, and any other type is opened through FileUtil with screenshots allowed.
        mOnPostAttachmentItemClickListener = new ChannelPostAdapter.OnAttachmentItemClickListener() {
            @Override
            public void onAttachmentDownloadClicked(AttachmentModel attachmentModel, ChannelPostModel item) {
                download(attachmentModel, item);
            }

            @Override
            public void onAttachmentCancelClicked(AttachmentModel attachmentModel, ChannelPostModel item) {
                cancelDownload(attachmentModel, item);
            }

            @Override
            public void onAttachmentClicked(AttachmentModel attachmentModel, ChannelPostModel item) {
                int type = FileUtil.getFileModelTypeFromExtension(attachmentModel.getExtension());
                switch (type) {
                    case FileUtil.FileType.TYPE_IMAGE:
                        if (attachmentModel.getFile() != null) {
                            openImageInFullScreen(item.getAttachments().indexOf(attachmentModel), item.getAttachments());
                        }
                        break;
                    default:
                        Bundle bundle = new Bundle();
                        bundle.putString("pdf_name", attachmentModel.getOriginalFileName());
                        bundle.putBoolean("disable_screenshot", false);
                        FileUtil.openFile(ChannelActivity.this, attachmentModel.getFile(), bundle,
                                () -> Toast.makeText(ChannelActivity.this, R.string.no_app_found_to_open_file, Toast.LENGTH_SHORT).show());
                        break;
                }
            }
        };
        mOnErrorInfoClickListener = new OnListItemClickListener<ChannelPostModel>() {
            @Override
            public void onItemClicked(int position, ChannelPostModel item) {
                new AlertDialog.Builder(ChannelActivity.this)
                        .setMessage(item.getErrorMessage())
                        .setTitle(R.string.error_info_title)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        };
        mOnAddCommentClickListener = new OnListItemClickListener<ChannelPostModel>() {
            @Override
            public void onItemClicked(int position, ChannelPostModel item) {
                openCommentActivity(item);
            }
        };
        // Only admins get the post actions sheet, and never for a post whose status is
        // POST_STATUS_DELETED.
        mOnPostItemClickListener = new OnListItemClickListener<ChannelPostModel>() {
            @Override
            public void onItemClicked(int position, ChannelPostModel item) {
                if (!mIsAdmin) {
                    return;
                }
                if (item.getStatus() == ChannelPostModel.POST_STATUS_DELETED) {
                    return;
                }
                openPostMoreBottomSheet(item);
            }
        };
        mOnAttachmentLongClickListener = new OnListItemLongClickListener<AttachmentModel>() {
            @Override
            public void onItemLongClick(int position, AttachmentModel item) {
                openAttachmentDetail(item);
            }
        };
    }

    /**
     * The tag lookup stops repeated long presses from stacking a second detail dialog on top of
     * one already shown.
     */
    private void openAttachmentDetail(AttachmentModel attachmentModel) {
        AttachmentDetailDialog attachmentDetailDialog = AttachmentDetailDialog.getInstance(attachmentModel);
        if (getSupportFragmentManager().findFragmentByTag("attachment_detail_dialog") == null) {
            attachmentDetailDialog.show(getSupportFragmentManager(), "attachment_detail_dialog");
        }
    }

    /**
     * Sends the post as Gson JSON. The comment count that ChannelCommentActivity returns is
     * applied in the REQ_CODE_ADD_COMMENT_ACTIVITY branch of onActivityResult.
     */
    private void openCommentActivity(ChannelPostModel channelPostModel) {
        Intent intent = new Intent(ChannelActivity.this, ChannelCommentActivity.class);
        Gson gson = new Gson();
        intent.putExtra("channel_post_json", gson.toJson(channelPostModel));
        startActivityForResult(intent, REQ_CODE_ADD_COMMENT_ACTIVITY);
        overridePendingTransition(R.anim.fragment_slide_enter_anim, R.anim.fragment_slide_exit_anim);
    }

    private void showLoading() {
        mNoItemContainer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mPostsRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows the list again even after a failed load. ErrorHandlerUtil.handleNoItem runs afterwards
     * and switches to the no-item view.
     */
    private void hideLoading() {
        mNoItemContainer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mPostsRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Converts the tapped position among all attachments into a position among image attachments
     * only. For attachments [pdf, imgA, pdf, imgB] with index 3 selected, the slider gets [imgA,
     * imgB] and image_position 1. Each slide uses the local path when the file exists and the file
     * id otherwise.
     */
    private void openImageInFullScreen(int currentPosition, List<AttachmentModel> attachmentModels) {
        Intent intent = new Intent(ChannelActivity.this, FullScreenSliderActivity.class);
        AttachmentModel selectedItem = attachmentModels.get(currentPosition);
        List<DownloadablePhotoSlider.SliderModel> list = new ArrayList<>();
        int imageCount = 0;
        int currentImageCount = 0;
        for (AttachmentModel item : attachmentModels) {
            if (FileUtil.getFileModelTypeFromExtension(item.getExtension()) == FileUtil.FileType.TYPE_IMAGE) {
                DownloadablePhotoSlider.SliderModel sliderModel = new DownloadablePhotoSlider.SliderModel();
                if (item.getFile() != null) {
                    sliderModel.setFilePath(item.getFile().getPath());
                } else {
                    sliderModel.setFileId(item.getFileId());
                }
                list.add(sliderModel);
                if (Objects.equals(item, selectedItem)) {
                    currentImageCount = imageCount;
                }
                imageCount++;
            }
        }
        intent.putExtra("slider_model_json", FullScreenSliderActivity.generateSliderModelJason(list));
        intent.putExtra("image_position", currentImageCount);
        startActivity(intent);
    }

    /**
     * Does nothing when the service is not bound. A cancel that succeeds is reported back through
     * the onDownloadCanceled callback set up in download.
     */
    private void cancelDownload(AttachmentModel attachmentModel, Object extra) {
        if (mDownloadServiceBounded && mDownloadService != null) {
            mDownloadService.cancelDownload(attachmentModel.getFileId());
        }
    }

    /**
     * The panel is parked above the screen at minus its own height. The first call inflates the
     * ViewStub and wires a swipe-to-dismiss handler, plus a player listener that casts extra to
     * ChannelPostModel so the matching row's play button follows the player.
     */
    private void showTopPlayerPanel(String fileId, File file, PlayButton playButton, Object extra) {
        final float realSmartPlayerHeight = -getResources().getDimension(R.dimen.smartPlayerHeight);
        if (mTopPlayer == null) {
            ViewStub topPlayerStub = findViewById(R.id.activity_top_smartPlayerViewStub);
            mTopPlayer = topPlayerStub.inflate();
            mSmartPlayer = mTopPlayer.findViewById(R.id.top_player_smartPlayer);
            mTopPlayer.setTranslationY(realSmartPlayerHeight);
            mTopPlayer.setTranslationX(0);
            mTopPlayer.setVisibility(View.INVISIBLE);
            mSmartPlayer.setOnPlayListener(new OnPlayListener() {
                @Override
                public void onPlay(String fileId, File file, PlayButton playButton, Object extra) {
                    mChannelPostAdapter.audioStarted(fileId, (ChannelPostModel) extra);
                }

                @Override
                public void onStop(String fileId, File file, PlayButton playButton, Object extra) {
                    mChannelPostAdapter.audioPaused(fileId, (ChannelPostModel) extra);
                }
            });
            mTopPlayer.setOnTouchListener(new SwipeDismissTouchListener(mTopPlayer, null, new SwipeDismissTouchListener.DismissCallbacks() {
                @Override
                public void onDismiss(View view, Object token) {
                    mTopPlayer.setTranslationY(realSmartPlayerHeight);
                    mTopPlayer.setVisibility(View.GONE);
                    mSmartPlayer.releaseMedia();
                }

                @Override
                public boolean canDismiss(Object token) {
                    return true;
                }
            }));
        }
        // The close handler is set again on every call. It slides the panel up, hides it and
        // releases the media.
        ImageButton mBtnClose = mTopPlayer.findViewById(R.id.top_player_btnClose);
        mBtnClose.setOnClickListener(v -> {
            mTopPlayer.animate()
                    .translationY(realSmartPlayerHeight)
                    .alpha(0)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .withEndAction(() -> {
                        mTopPlayer.setTranslationY(realSmartPlayerHeight);
                        mTopPlayer.setVisibility(View.GONE);
                        mSmartPlayer.releaseMedia();
                    }).start();
        });
        // The panel slides in only when it is not already showing. Later plays just load the new
        // file into the same player.
        if (mTopPlayer.getVisibility() != View.VISIBLE) {
            mTopPlayer.animate()
                    .translationY(0)
                    .alpha(1)
                    .setDuration(500)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .withStartAction(() -> {
                        mTopPlayer.setVisibility(View.VISIBLE);
                        mTopPlayer.setTranslationX(0);
                    })
                    .setListener(null)
                    .start();
        }
        mSmartPlayer.setFileId(fileId);
        mSmartPlayer.setFile(file);
        mSmartPlayer.setExtra(extra);
        mSmartPlayer.playAudio();
    }

    private void openMoreBottomSheet(List<AttachmentModel> attachmentModels) {
        AttachmentItemPreviewBottomSheet previewDialog = AttachmentItemPreviewBottomSheet.getInstance(attachmentModels, false);
        previewDialog.showPreviewDialog(getSupportFragmentManager(), "attachment_bottomSheet");
    }


    /**
     * The LiveData must be stored before the sheet is shown, because the sheet reads it through
     * getAttachedFilesLiveData. The tag check keeps a second sheet from opening.
     */
    private void openAttachedVoiceDialog() {
        setAttachedFilesLiveData(mAttachmentsViewModel.getAttachedVoiceModelLiveData());
        AttachedVoiceBottomSheet voiceBottomSheet = AttachedVoiceBottomSheet.getInstance(this);
        if (getSupportFragmentManager().findFragmentByTag("attached_voice_dialog") == null) {
            voiceBottomSheet.show(getSupportFragmentManager(), "attached_voice_dialog");
        }
    }

    /**
     * Shows a single local image with the toolbar hidden. The item must have a non-null File,
     * because its path is read without a check.
     */
    private void openImageInFullScreen(AttachedModel item) {
        Intent intent = new Intent(ChannelActivity.this, FullScreenSliderActivity.class);
        List<DownloadablePhotoSlider.SliderModel> list = new ArrayList<>();
        DownloadablePhotoSlider.SliderModel sliderModel = new DownloadablePhotoSlider.SliderModel();
        sliderModel.setFilePath((item).getFile().getPath());
        list.add(sliderModel);
        intent.putExtra("slider_model_json", FullScreenSliderActivity.generateSliderModelJason(list));
        intent.putExtra("show_toolbar", false);
        startActivity(intent);
    }

    /**
     * Opens the file through a FileProvider URI with the authority packageName + ".provider" and
     * grants read access. When no activity can handle the MIME type, it shows a snackbar.
     */
    private void openFile(AttachedFileModel item) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", item.getFile());
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        target.setDataAndType(fileUri, FileUtil.getMimeType(item.getFile().getPath()));
        if (target.resolveActivity(getPackageManager()) != null) {
            startActivity(target);
        } else {
            mMySnackbar.simpleSnackbar(txtChannelName, getString(R.string.no_app_found_to_open_file));
        }

    }

    public void setAttachedFilesLiveData(MutableLiveData<List<AttachedVoiceModel>> attachedFilesLiveData) {
        mAttachedFilesLiveData = attachedFilesLiveData;
    }

    @Override
    public MutableLiveData<List<AttachedVoiceModel>> getAttachedFilesLiveData() {
        return mAttachedFilesLiveData;
    }

    /**
     * Chooses the target folder list by file type, then starts the download through
     * DownloadService. Progress, completion and failure are reported with the attachment's own id,
     * and cancellation with the id from the callback. If the service is not bound yet, a new
     * connection is bound and starts the download once connected. A second request made before
     * that connection arrives binds again with its own connection.
     */
    private void download(AttachmentModel attachmentModel, final ChannelPostModel model) {
        File[] folder;
        int attachmentType = FileUtil.getFileModelTypeFromExtension(attachmentModel.getExtension());
        // 0: pdf, 1: image, 3: audio, 4: video
        switch (attachmentType) {
            case FileUtil.FileType.TYPE_VOICE:
                folder = FileDownloader.getAudioFolders(this);
                break;
            case FileUtil.FileType.TYPE_IMAGE:
                folder = FileDownloader.getImageFolders(this);
                break;
            case FileUtil.FileType.TYPE_PDF:
                folder = FileDownloader.getPDFFolders(this);
                break;
            case FileUtil.FileType.TYPE_VIDEO:
                folder = FileDownloader.getVideoFolders(this);
                break;
            default:
                folder = FileDownloader.getFileFolders(this);
        }
        FileDownloader.DownloadCallback downloadCallback = new FileDownloader.DownloadCallback() {
            @Override
            public void onProgress(String fileId, int percent, long downloaded, long total) {
                Log.v("TTT", "onProgress : " + fileId + "=" + percent);
                performAttachmentProgress(attachmentModel.getFileId(), model, percent);
            }

            @Override
            public void onSingleFileDownloadCompleted(File downloadedFile, String originalFileName, String fileId) {
                performAttachmentDownloaded(downloadedFile, attachmentModel.getFileId(), model);
            }

            @Override
            public void onSingleFileDownloadFailed(String fileId, FileDownloader.DownloadException downloadException) {
                performAttachmentDownloadFailed(attachmentModel.getFileId(), model, downloadException);
            }

            @Override
            public void onDownloadCanceled(String fileId) {
                performAttachmentDownloadCanceled(fileId, model);
            }
        };
        if (mDownloadServiceBounded) {
            mDownloadService.startDownload(attachmentModel.getFileId(), folder, downloadCallback);
        } else {
            mDownloadServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    mDownloadServiceBounded = true;
                    mDownloadService = ((DownloadService.DownloadBinder) iBinder).getDownloadService();
                    mDownloadService.startDownload(attachmentModel.getFileId(), folder, downloadCallback);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    mDownloadServiceBounded = false;
                }
            };
            Intent intent = new Intent(this, DownloadService.class);
            bindService(intent, mDownloadServiceConnection, Context.BIND_AUTO_CREATE);
            mDownloadServiceConnections.add(mDownloadServiceConnection);
        }
    }

    /**
     * A cancelled download is shown with the same adapter state as a failed one.
     */
    private void performAttachmentDownloadCanceled(String fileId, ChannelPostModel model) {
        mChannelPostAdapter.attachmentDownloadedFailed(fileId, model);
    }

    /**
     * A server error body is parsed as ErrorJsonHelper and shown as "<message> code :
     * <resultCode>". Any other exception shows its own message. Malformed JSON leaves the message
     * empty, but the toast is still shown and the row is still marked failed.
     */
    private void performAttachmentDownloadFailed(String fileId, ChannelPostModel model, FileDownloader.DownloadException downloadException) {
        String errorMessage = "";
        try {
            if (downloadException instanceof FileDownloader.ServerException) {
                FileDownloader.ErrorJsonHelper errorJsonHelper = new Gson().fromJson(((FileDownloader.ServerException) downloadException).getServerResponse(), FileDownloader.ErrorJsonHelper.class);
                if (errorJsonHelper != null) {
                    errorMessage = errorJsonHelper.data.message + " code : " + errorJsonHelper.resultCode;
                }
            } else {
                errorMessage = downloadException.getMessage();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        mChannelPostAdapter.attachmentDownloadedFailed(fileId, model);
    }

    private void performAttachmentDownloaded(File downloadedFile, String fileId, ChannelPostModel model) {
        mChannelPostAdapter.attachmentDownloaded(fileId, model, downloadedFile);
    }

    private void performAttachmentProgress(String fileId, ChannelPostModel model, int percent) {
        mChannelPostAdapter.attachmentProgress(fileId, model, percent);
    }

    @Override
    protected void onDestroy() {
        // Every connection bound in download is unbound here, so onDestroy never unbinds an
        // unknown connection.
        for (ServiceConnection connection : mDownloadServiceConnections) {
            unbindService(connection);
        }
        super.onDestroy();
    }


    /**
     * Inflates the admin composer into its container and wires recording, sending, file picking
     * and the attachment chip list. Observers are removed before being added again, so calling
     * this twice cannot double-subscribe. The file list is passed to manageAnswerAttachments with
     * type 0 and the voice list with MODEL_TYPE_VOICE.
     */
    private void showAddPostSection(Bundle savedInstanceState) {
        FrameLayout mSendPostSectionContainer = findViewById(R.id.activity_channel_sendPostSectionContainer);
        View sectionView = LayoutInflater.from(this).inflate(R.layout.section_channel_add_post, mSendPostSectionContainer, true);
        mSendPostSectionContainer.setVisibility(View.VISIBLE);
        ImageButton mBtnSend = sectionView.findViewById(R.id.section_add_post_channel_btnSend);
        ImageButton mBtnAddAttachment = sectionView.findViewById(R.id.section_add_post_channel_btnAddFile);
        FrameLayout mAttachmentContainer = sectionView.findViewById(R.id.section_add_post_channel_attachmentContainer);
        RecyclerView mAttachmentRecyclerView = sectionView.findViewById(R.id.section_add_post_channel_attachmentRecyclerView);
        EditText mEdtPost = sectionView.findViewById(R.id.section_add_post_channel_edtPostText);
        RecordPanel mRecordPanel = sectionView.findViewById(R.id.section_add_post_channel_recordPanel);
        mRecordPanel.setOnRecordListener(new RecordPanel.OnRecordListener() {
            @Override
            public void onStartRecording() {
                checkRecordPermissionAndStartRecording(REQ_CODE_RECORD_VOICE);
            }

            @Override
            public void onStopRecording(int remainingRecordCount) {
                stopRecording(remainingRecordCount);
            }
        });
        mBtnSend.setOnClickListener(v -> sendPost(mEdtPost.getText().toString()));
        mBtnAddAttachment.setOnClickListener(v -> checkPermissionAndOpenAddImageDialog(REQ_CODE_ADD_POST_ATTACHMENT));
        // The send button follows only the text. It shows when the text is non-empty and hides
        // when empty; manageAnswerAttachments makes the same check after attachments change.
        mEdtPost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    hideBtnSend(mBtnSend);
                } else {
                    showBtnSend(mBtnSend);
                }
            }
        });
        mAnswerAttachmentsAdapter = new AttachmentsAdapter();
        mAnswerAttachmentsAdapter.setOnClearButtonClickListener(mOnAttachedDeleteClickListener);
        mAnswerAttachmentsAdapter.setOnItemClickListener(mOnAttachmentItemClickListener);
        mAttachmentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAttachmentRecyclerView.setAdapter(mAnswerAttachmentsAdapter);
        mAttachmentsViewModel.getAttachedFilesModelLiveData().removeObservers(this);
        mAttachmentsViewModel.getAttachedFilesModelLiveData().observe(this, new Observer<List<AttachedFileModel>>() {
            @Override
            public void onChanged(List<AttachedFileModel> attachedFileModels) {
                manageAnswerAttachments(attachedFileModels, 0);
            }
        });
        mAttachmentsViewModel.getAttachedVoiceModelLiveData().removeObservers(this);
        mAttachmentsViewModel.getAttachedVoiceModelLiveData().observe(this, new Observer<List<AttachedVoiceModel>>() {
            @Override
            public void onChanged(List<AttachedVoiceModel> attachedVoiceModels) {
                manageAnswerAttachments(attachedVoiceModels, AttachedModel.MODEL_TYPE_VOICE);
            }
        });
    }

    /**
     * Gathers the local files of both pending files and voices. With none, it takes the text-only
     * path. Otherwise UploadProgressDialog uploads them and calls back into this activity through
     * getParams and onSendCompleted. The tag check prevents two upload dialogs.
     */
    private void sendPost(String postText) {
        ArrayList<AttachedModel> files = new ArrayList<>();
        ArrayList<File> attachmentsFiles = new ArrayList<>();
        files.addAll(mAttachmentsViewModel.getFiles());
        files.addAll(mAttachmentsViewModel.getVoiceFilesModels());
        for (AttachedModel file : files) {
            attachmentsFiles.add(file.getFile());
        }
        if (attachmentsFiles.size() == 0) {
            sendPostWithoutAttachaments();
            return;
        }
        UploadProgressDialog uploadProgressDialog = UploadProgressDialog.getInstance(attachmentsFiles, this);
        if (getSupportFragmentManager().findFragmentByTag("upload_post_dialog") == null) {
            uploadProgressDialog.show(getSupportFragmentManager(), "upload_post_dialog");
        }
    }

    /**
     * Sends an existing post again with its own text and attachments, re-reading the comment
     * preference first. A "ok" result replaces the local post with the one built from
     * data.info_news. Any other result, or a parse exception, marks it failed with the server or
     * helper message. The snackbar appears for parse exceptions and for network errors classified
     * CODE_UNKNOWN.
     */
    private void resendPost(ChannelPostModel channelPostModel) {
        mCloseCommentForNewPost = MCS.mySharedPreferences(getApplicationContext()).getBoolean(KEY_CLOSE_COMMENT_FOR_NEW_POSTS, mCloseCommentForNewPost);
        channelPostModel.setSendStatus(ChannelPostModel.SEND_STATUS_SENDING);
        final Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "insert_news_channel");
        params.put("channel__id", mChannelId);
        params.put("description", channelPostModel.getPostText());
        params.put("list_archive", AttachmentModel.getAttachmentsListJson(channelPostModel.getAttachments()));
        params.put("allow_comment", mCloseCommentForNewPost ? "0" : "1");
        mChannelPostAdapter.resendPost(channelPostModel);
        new myVolley(getApplicationContext(), mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Gson gson = new Gson();
                    Connection.response_structure resultResponse = gson.fromJson(response, Connection.response_structure.class);
                    String result = resultResponse.result;
                    LinkedTreeMap linkedTreeMap = (LinkedTreeMap) resultResponse.data;
                    if (result.equals("ok")) {
                        String postJson = gson.toJson(linkedTreeMap.get("info_news"));
                        ChannelPostModel.Builder postBuilder = gson.fromJson(postJson, ChannelPostModel.Builder.class);
                        ChannelPostModel post = postBuilder.build(getApplicationContext());
                        mChannelPostAdapter.postSent(channelPostModel, post);
                    } else {
                        mChannelPostAdapter.postSendingFailed(channelPostModel, linkedTreeMap.get("message").toString());
                    }
                } catch (Exception e) {
                    ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(), e, "\u0627\u0631\u0633\u0627\u0644 \u067e\u0633\u062a \u062c\u062f\u06cc\u062f \u062f\u0631 \u06a9\u0627\u0646\u0627\u0644", params, response, ChannelActivity.class);
                    MySnackbar.showExceptionMessage(txtChannelName, errorHelper.getExceptionMessage());
                    mChannelPostAdapter.postSendingFailed(channelPostModel, errorHelper.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromVolleyError(getApplicationContext(), error, "\u0627\u0631\u0633\u0627\u0644 \u067e\u0633\u062a \u062c\u062f\u06cc\u062f \u062f\u0631 \u06a9\u0627\u0646\u0627\u0644", params, ChannelActivity.class);
                if (errorHelper.getCode() == ErrorHelper.ErrorCode.CODE_UNKNOWN) {
                    MySnackbar.showExceptionMessage(txtChannelName, errorHelper.getExceptionMessage());
                }
                mChannelPostAdapter.postSendingFailed(channelPostModel, errorHelper.getMessage());
            }
        };
    }

    /**
     * Adds the post to the list at once in the sending state, tagged with a GUID sending id,
     * before the request goes out. getParams also clears the composer. The response is handled as
     * in resendPost: postSent on "ok", postSendingFailed otherwise.
     */
    private void sendPostWithoutAttachaments() {
        EditText mEdtPost = findViewById(R.id.section_add_post_channel_edtPostText);
        String postText = mEdtPost.getText().toString();
        ChannelPostModel channelPostModel = new ChannelPostModel("", postText, new PersianCalendar().getPersianShortDateTime(), mActiveUserId, MCS.getActiveUserNameFam(getApplicationContext()), 0, ChannelPostModel.SIDE_RIGHT, MCS.getProfileImageId(getApplicationContext(), mActiveUserId), ChannelPostModel.POST_STATUS_NORMAL, mCloseCommentForNewPost ? 0 : 1);
        channelPostModel.setSendingId(MCS.getGUID());
        channelPostModel.setSendStatus(ChannelPostModel.SEND_STATUS_SENDING);
        mChannelPostAdapter.addPost(channelPostModel);
        Map<String, String> postParams = getParams(new ArrayList<>());
        new myVolley(getApplicationContext(), mActiveUserId, postParams) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Gson gson = new Gson();
                    Connection.response_structure resultResponse = gson.fromJson(response, Connection.response_structure.class);
                    String result = resultResponse.result;
                    LinkedTreeMap linkedTreeMap = (LinkedTreeMap) resultResponse.data;
                    if (result.equals("ok")) {
                        String postJson = gson.toJson(linkedTreeMap.get("info_news"));
                        ChannelPostModel.Builder postBuilder = gson.fromJson(postJson, ChannelPostModel.Builder.class);
                        ChannelPostModel post = postBuilder.build(getApplicationContext());
                        mChannelPostAdapter.postSent(channelPostModel, post);
                    } else {
                        mChannelPostAdapter.postSendingFailed(channelPostModel, linkedTreeMap.get("message").toString());
                    }
                } catch (Exception e) {
                    ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(), e, "\u0627\u0631\u0633\u0627\u0644 \u067e\u0633\u062a \u062c\u062f\u06cc\u062f \u062f\u0631 \u06a9\u0627\u0646\u0627\u0644", postParams, response, ChannelActivity.class);
                    MySnackbar.showExceptionMessage(txtChannelName, errorHelper.getExceptionMessage());
                    mChannelPostAdapter.postSendingFailed(channelPostModel, errorHelper.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromVolleyError(getApplicationContext(), error, "\u0627\u0631\u0633\u0627\u0644 \u067e\u0633\u062a \u062c\u062f\u06cc\u062f \u062f\u0631 \u06a9\u0627\u0646\u0627\u0644", postParams, ChannelActivity.class);
                if (errorHelper.getCode() == ErrorHelper.ErrorCode.CODE_UNKNOWN) {
                    MySnackbar.showExceptionMessage(txtChannelName, errorHelper.getExceptionMessage());
                }
                mChannelPostAdapter.postSendingFailed(channelPostModel, errorHelper.getMessage());
            }
        };
    }

    /**
     * Builds the insert_news_channel request from the current composer text and the given
     * attachments. As a side effect it empties the text box, hides the attachment panel and clears
     * voices at once, then clears files 10 ms later on a Handler. Both the text-only path and
     * UploadProgressDialog call it, so the composer resets either way.
     */
    @Override
    public Map<String, String> getParams(List<AttachmentModel> attachmentModels) {
        EditText mEdtPost = findViewById(R.id.section_add_post_channel_edtPostText);
        String postText = mEdtPost.getText().toString();
        Map<String, String> params = new HashMap<>();
        String attachmentsJson = AttachmentModel.getAttachmentsListJson(attachmentModels);
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "insert_news_channel");
        params.put("channel__id", mChannelId);
        params.put("description", postText);
        params.put("list_archive", attachmentsJson);
        params.put("allow_comment", mCloseCommentForNewPost ? "0" : "1");
        mEdtPost.setText("");
        hideAttachmentPanel();
        mAttachmentsViewModel.setVoiceFiles(new ArrayList<>());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAttachmentsViewModel.setFiles(new ArrayList<>());
            }
        }, 10);
        return params;
    }

    /**
     * After an upload succeeds, parses data.info_news into a builder. It looks for each
     * attachment's file on disk on EXECUTOR_SERVICE2, then builds and adds the post on the main
     * thread. On this path the post appears only after the server has answered.
     */
    @Override
    public void onSendCompleted(LinkedTreeMap linkedTreeMap) {
        Gson gson = new Gson();
        String postJson = gson.toJson(linkedTreeMap.get("info_news"));
        ChannelPostModel.Builder postBuilder = gson.fromJson(postJson, ChannelPostModel.Builder.class);
        Util.EXECUTOR_SERVICE2.execute(() -> {
            for (AttachmentModel attachment : postBuilder.getAttachments()) {
                attachment.setFile(FileUtil.findFileByFileId(attachment.getFileId(), FileDownloader.getFolderByExtension(getApplicationContext(), attachment.getExtension())));
            }
            Util.postOnMainThread(() -> {
                ChannelPostModel post = postBuilder.build(getApplicationContext());
                mChannelPostAdapter.addPost(post);
            });
        });
    }

    // type 5 means voice attachments, which are shown as a single first item
    private void manageAnswerAttachments(List<? extends AttachedModel> attachedFileModelList, int type) {
        // Works on a copy of the adapter's current list and submits that copy, instead of editing
        // the current list in place.
        List<AttachedModel> currentList = mAnswerAttachmentsAdapter.getCurrentList();
        final List<AttachedModel> list = new ArrayList<>(currentList);
        if (type == AttachedModel.MODEL_TYPE_VOICE) {
            AttachedModel item;
            int size = attachedFileModelList.size();
            if (size > 0) {
                // If a voice chip is already first, only its count label is rewritten and row 0 is
                // refreshed with the "record_count" payload, because the chip object itself
                // changed. Otherwise a new chip is put at the front. For example, 3 voices give
                // the label recorded_voice_subTitle with 3.
                if (list.size() > 0) {
                    item = list.get(0);
                    if (item.getModelType() == AttachedModel.MODEL_TYPE_VOICE) {
                        item.setName(getString(R.string.recorded_voice_subTitle, size));
                        mAnswerAttachmentsAdapter.notifyItemChanged(0, "record_count");
                    } else {
                        item = new AttachedVoiceModel(null, AttachedModel.MODEL_TYPE_VOICE);
                        item.setName(getString(R.string.recorded_voice_subTitle, size));
                        list.add(0, item);
                    }
                } else {
                    item = new AttachedVoiceModel(null, AttachedModel.MODEL_TYPE_VOICE);
                    item.setName(getString(R.string.recorded_voice_subTitle, size));
                    list.add(0, item);
                }
            } else {
                if (list.size() > 0) {
                    item = list.get(0);
                    if (item.getModelType() == AttachedModel.MODEL_TYPE_VOICE) {
                        list.remove(0);
                    }
                }
            }
        } else {
            // A new file list keeps any voice chip at the front and replaces the rest. For
            // example, [voice, A, B] with new files [C] becomes [voice, C], and [A, B] with [C]
            // becomes [C].
            if (list.size() > 0) {
                AttachedModel item = list.get(0);
                if (item.getModelType() == AttachedModel.MODEL_TYPE_VOICE) {
                    list.clear();
                    list.add(item);
                    list.addAll(attachedFileModelList);
                } else {
                    list.clear();
                    list.addAll(attachedFileModelList);
                }
            } else {
                list.addAll(attachedFileModelList);
            }
        }
        ImageButton mBtnSend = findViewById(R.id.section_add_post_channel_btnSend);
        EditText mEdtPost = findViewById(R.id.section_add_post_channel_edtPostText);
        // Runs after the adapter has committed the new list. The panel is shown when there are
        // items and hidden when there are none. The send button is shown or hidden only by whether
        // the text box is empty, so attachments alone never show it.
        Runnable submitCallback = () -> {
            if (list.size() > 0) {
                showAnswerAttachmentPanel();
                if (!TextUtils.isEmpty(mEdtPost.getText())) {
                    showBtnSend(mBtnSend);
                }
            } else {
                hideAttachmentPanel();
                if (TextUtils.isEmpty(mEdtPost.getText())) {
                    hideBtnSend(mBtnSend);
                }
            }
        };
        // An empty result submits null and also calls notifyDataSetChanged, which forces the chip
        // list to redraw as empty.
        if (list.size() == 0) {
            mAnswerAttachmentsAdapter.submitList(null, submitCallback);
            mAnswerAttachmentsAdapter.notifyDataSetChanged();
        } else {
            mAnswerAttachmentsAdapter.submitList(list, submitCallback);
        }
    }

    /**
     * Returns early for non-admins, where the composer was never inflated. Otherwise the panel
     * slides down by 48dp (96px at density 2) and becomes GONE at the end, while the divider
     * shrinks. The animations are posted to run after the view's current layout pass.
     */
    private void hideAttachmentPanel() {
        View mAttachmentContainer = findViewById(R.id.section_add_post_channel_attachmentContainer);
        if (mAttachmentContainer == null) {
            return;
        }
        float realHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        final View mDividerView = findViewById(R.id.section_add_post_channel_attachmentDivider);
        mAttachmentContainer.post(() -> {
            mAttachmentContainer.animate().translationY(realHeight).setDuration(150).withEndAction(() -> mAttachmentContainer.setVisibility(View.GONE)).start();
            mDividerView.animate().scaleX(0).setInterpolator(new FastOutSlowInInterpolator()).setDuration(150).start();
        });
    }

    /**
     * Puts the panel 48dp down before making it visible, then slides it up to 0 and grows the
     * divider back. A panel that is already visible is left as it is.
     */
    private void showAnswerAttachmentPanel() {
        View mAttachmentContainer = findViewById(R.id.section_add_post_channel_attachmentContainer);
        if (mAttachmentContainer == null) {
            return;
        }
        if (mAttachmentContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        float realHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        mAttachmentContainer.setTranslationY(realHeight);
        mAttachmentContainer.setVisibility(View.VISIBLE);
        final View mDividerView = findViewById(R.id.section_add_post_channel_attachmentDivider);
        mAttachmentContainer.post(() -> {
            mAttachmentContainer.animate().translationY(0).setDuration(150).start();
            mDividerView.animate().scaleX(1).setInterpolator(new FastOutSlowInInterpolator()).setDuration(150).start();
        });
    }


    /**
     * Does nothing unless the button is visible, and sets GONE only after the shrink finishes.
     */
    private void hideBtnSend(ImageButton mBtnSend) {
        if (mBtnSend.getVisibility() != View.VISIBLE) {
            return;
        }
        mBtnSend.animate().scaleX(0).scaleY(0).setDuration(150).withEndAction(() -> mBtnSend.setVisibility(View.GONE)).start();
    }

    /**
     * Does nothing if the button is already visible, and sets VISIBLE as the grow starts.
     */
    private void showBtnSend(ImageButton mBtnSend) {
        if (mBtnSend.getVisibility() == View.VISIBLE) {
            return;
        }
        mBtnSend.animate().scaleX(1).scaleY(1).setDuration(150).withStartAction(() -> mBtnSend.setVisibility(View.VISIBLE)).start();
    }

    /**
     * Once storage and camera permissions are granted, onPermissionGranted opens the file picker
     * for this request code.
     */
    private void checkPermissionAndOpenAddImageDialog(int requestCode) {
        mPermissionUtil.checkPermission(requestCode, PermissionUtil.storageAndCameraPermissions);
    }

    /**
     * Without microphone permission, the panel's recording state is stopped first, so it does not
     * look like it is recording while permission is asked. Recording itself starts only in
     * onPermissionGranted.
     */
    private void checkRecordPermissionAndStartRecording(int reqCode) {
        if (ActivityCompat.checkSelfPermission(ChannelActivity.this, PermissionUtil.recordAudioPermission[0]) != PackageManager.PERMISSION_GRANTED) {
            RecordPanel recordPanel = findViewById(R.id.section_add_post_channel_recordPanel);
            if (recordPanel != null) {
                recordPanel.stopRecording();
            }
        }
        mPermissionUtil.checkPermission(reqCode, PermissionUtil.recordAudioPermission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionUtil.onPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * MediaRecorder.stop can throw if recording never really began, so that error is logged and
     * the recorder is released anyway. The file is added only when the value passed is above 1.
     * The failure paths in startRecording pass 0, so nothing is added for them.
     */
    private void stopRecording(int duration) {
        Log.v("TTT", "stopRecording");
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (Exception e) {
                Log.e("TTT", "problem in stopping media recorder. media recorder does not started");
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (duration > 1) {
            addVoiceFileToAnswerAttachments(mCurrentRecordingVoice);
        }
        mCurrentRecordingVoice = null;
    }

    private void addVoiceFileToAnswerAttachments(File voiceFile) {
        mAttachmentsViewModel.addVoiceFile(voiceFile);
    }


    /**
     * Gives up if the activity is already destroyed. The recorder is set up as source, format,
     * output file, then encoder, followed by prepare and start, which is the order MediaRecorder
     * requires. mCurrentRecordingVoice is set only after start succeeds.
     */
    private void startRecording(int reqCode) {
        if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        File recordingVoice = FileUtil.getNewVoiceFile(getApplicationContext());
        if (recordingVoice == null) {
            stopRecording(0);
            Toast.makeText(ChannelActivity.this, R.string.can_not_record_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mMediaRecorder.setOutputFile(recordingVoice.getPath());
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mCurrentRecordingVoice = recordingVoice;
        } catch (IllegalStateException e) {
            stopRecording(0);
            Toast.makeText(ChannelActivity.this, R.string.can_not_record_audio_maybe_another_recording_is_in_progress, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            stopRecording(0);
        }
    }

    /**
     * The picker allows several items from both files and the gallery. The chosen files come back
     * in the REQ_CODE_ADD_POST_ATTACHMENT branch of onActivityResult.
     */
    private void openFilePicker(int requestCode) {
        SmartFileBrowser.IntentBuilder intentBuilder = new SmartFileBrowser.IntentBuilder();
        intentBuilder.setCanSelectMultipleInFiles(true);
        intentBuilder.setCanSelectMultipleInGallery(true);
        Intent intent = intentBuilder.build(ChannelActivity.this);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPermissionGranted(int reqCode) {
        switch (reqCode) {
            case REQ_CODE_ADD_POST_ATTACHMENT:
                openFilePicker(REQ_CODE_ADD_POST_ATTACHMENT);
                break;
            // Recording starts only while the record panel is still held down, so releasing it
            // during the permission dialog does not start a recording.
            case REQ_CODE_RECORD_VOICE:
                RecordPanel recordPanel = findViewById(R.id.section_add_post_channel_recordPanel);
                if (recordPanel.isInPressed()) {
                    startRecording(reqCode);
                }
                break;
        }
    }

    /**
     * mChannelAdminsJson keeps the raw extra so it can be passed on to ChannelInfoActivity
     * unchanged. mChannelCommentEnabled defaults to true when the extra is missing.
     */
    private String mActiveUserId;
    private List<ChannelAdminModel> mChannelAdminModels;
    private String mChannelAdminsJson;
    private boolean mChannelCommentEnabled;

    /**
     * Requests get_news_channel for this channel. The response is parsed twice: into
     * response_structure for result and message, and into a JsonObject to reach data.list_news.
     * Posts are built on the main thread. Local attachment files are looked up on
     * EXECUTOR_SERVICE2, and the callback runs back on the main thread. A non-"ok" result becomes
     * CODE_SERVER_MESSAGE carrying data.message.
     */
    private void fetchChannelPosts(OnVolleyResponseCallback<List<ChannelPostModel>> onVolleyResponseCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "get_news_channel");
        params.put("channel__id", mChannelId);
        new myVolley(getApplicationContext(), mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Gson gson = new Gson();
                    Connection.response_structure resultResponse = gson.fromJson(response, Connection.response_structure.class);
                    String result = resultResponse.result;
                    LinkedTreeMap linkedTreeMap = (LinkedTreeMap) resultResponse.data;
                    if (result.equals("ok")) {
                        JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                        JsonElement list = jsonObject.get("data").getAsJsonObject().get("list_news");
                        List<ChannelPostModel.Builder> builders = gson.fromJson(list, new TypeToken<List<ChannelPostModel.Builder>>() {
                        }.getType());
                        List<ChannelPostModel> channelPostModels = new ArrayList<>();
                        for (ChannelPostModel.Builder builder : builders) {
                            channelPostModels.add(builder.build(getApplicationContext()));
                        }
                        Util.EXECUTOR_SERVICE2.execute(() -> {
                            for (ChannelPostModel channelPostModel : channelPostModels) {
                                for (AttachmentModel attachment : channelPostModel.getAttachments()) {
                                    attachment.setFile(FileUtil.findFileByFileId(attachment.getFileId(), FileDownloader.getFolderByExtension(getApplicationContext(), attachment.getExtension())));
                                }
                            }
                            Util.postOnMainThread(() -> {
                                onVolleyResponseCallback.onSuccess(channelPostModels);
                            });
                        });
                    } else {
                        onVolleyResponseCallback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, linkedTreeMap.get("message").toString()));
                    }
                } catch (Exception e) {
                    onVolleyResponseCallback.onError(ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(), e, "\u062f\u0631\u06cc\u0627\u0641\u062a \u067e\u0633\u062a \u0647\u0627\u06cc \u06a9\u0627\u0646\u0627\u0644 \u0647\u0627", params, response, ChannelActivity.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                onVolleyResponseCallback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(getApplicationContext(), error, "\u062f\u0631\u06cc\u0627\u0641\u062a \u067e\u0633\u062a \u0647\u0627\u06cc \u06a9\u0627\u0646\u0627\u0644 \u0647\u0627", params, ChannelActivity.class));
            }
        };
    }

    /**
     * Passes the current channel state. Edits come back through REQ_CODE_CHANNEL_INFO in
     * onActivityResult.
     */
    private void openChannelInfoActivity() {
        Intent intent = new Intent(ChannelActivity.this, ChannelInfoActivity.class);
        intent.putExtra("channel_name", mChannelName);
        intent.putExtra("channel_description", mChannelDescription);
        intent.putExtra("channel_image_id", mChannelImageId);
        intent.putExtra("channel_id", mChannelId);
        intent.putExtra("channel_admins", mChannelAdminsJson);
        intent.putExtra("channel_comment_enabled", mChannelCommentEnabled);
        startActivityForResult(intent, REQ_CODE_CHANNEL_INFO);
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        mChannelDescription = intent.getStringExtra("channel_description");
        mChannelName = intent.getStringExtra("channel_name");
        mChannelId = intent.getStringExtra("channel_id");
        mChannelImageId = intent.getStringExtra("channel_image_id");
        mChannelImageColorPos = intent.getIntExtra(KEY_CHANNEL_IMAGE_COLOR_POS, 0);
        mChannelCommentEnabled = intent.getBooleanExtra("channel_comment_enabled", true);
        mChannelAdminsJson = intent.getStringExtra("channel_admins");
        mChannelAdminModels = new Gson().fromJson(mChannelAdminsJson, new TypeToken<List<ChannelAdminModel>>() {
        }.getType());
    }

    /**
     * The channel-info branch stores the returned fields and marks them changed for finish. It
     * redraws every row only when the comment-enabled flag actually changed. A null picker result
     * from SmartFileBrowser adds nothing. A comment count of -1 means none was returned, so the
     * count is left as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_CHANNEL_INFO:
                if (resultCode == RESULT_OK && data != null) {
                    mChannelImageId = data.getStringExtra("channel_image_id");
                    mChannelDescription = data.getStringExtra("channel_description");
                    mChannelName = data.getStringExtra("channel_name");
                    mChannelInfoChanged = true;
                    txtChannelName.setText(mChannelName);
                    boolean commentEnabled = data.getBooleanExtra("channel_comment_enabled", true);
                    mCloseCommentForNewPost = MCS.mySharedPreferences(getApplicationContext()).getBoolean(KEY_CLOSE_COMMENT_FOR_NEW_POSTS, mCloseCommentForNewPost);
                    if (commentEnabled != mChannelCommentEnabled) {
                        mChannelCommentEnabled = commentEnabled;
                        mChannelPostAdapter.setChannelCommentEnabled(commentEnabled);
                        mChannelPostAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case REQ_CODE_ADD_POST_ATTACHMENT:
                File[] attachmentFiles = SmartFileBrowser.getResult(data);
                if (attachmentFiles != null) {
                    mAttachmentsViewModel.addFiles(attachmentFiles);
                }
                break;
            case REQ_CODE_SEARCH_SPEECH:
                String result = Util.getSpeechTextFromResult(data);
                mSmartSearchView.setQuery(result, true);
                break;
            case REQ_CODE_ADD_COMMENT_ACTIVITY:
                if (data != null) {
                    int commentCount = data.getIntExtra("comment_count", -1);
                    String postId = data.getStringExtra("post_id");
                    if (commentCount != -1) {
                        mChannelPostAdapter.updateCommentCount(postId, commentCount);
                    }
                }
                break;
        }
    }

    /**
     * Always returns RESULT_OK with the last message and channel id. The rest of the channel info
     * is added only after an edit. The slide-back transition is set after super.finish.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(KEY_CHANNEL_LAST_MESSAGE, mChannelPostAdapter.getLastMessage());
        intent.putExtra("channel_id", mChannelId);
        if (mChannelInfoChanged) {
            intent.putExtra("channel_description", mChannelDescription);
            intent.putExtra("channel_image_id", mChannelImageId);
            intent.putExtra("channel_name", mChannelName);
            intent.putExtra("channel_info_changed", mChannelInfoChanged);
            intent.putExtra("channel_comment_enabled", mChannelCommentEnabled);
        }
        setResult(RESULT_OK, intent);
        super.finish();
        overridePendingTransition(R.anim.fragment_slide_pop_enter_anim, R.anim.fragment_slide_pop_exit_anim);
    }

    @Override
    public void onPermissionDenied(int reqCode) {

    }

    /**
     * Passes the admin list along with the post. The tag check prevents a duplicate sheet.
     */
    private void openPostMoreBottomSheet(ChannelPostModel channelPostModel) {
        ChannelPostMoreBottomSheet instance = ChannelPostMoreBottomSheet.getInstance(channelPostModel, mChannelAdminModels);
        if (getSupportFragmentManager().findFragmentByTag("post_more") == null) {
            instance.show(getSupportFragmentManager(), "post_more");
        }
    }

    @Override
    public void onAddCommentClicked(ChannelPostMoreBottomSheet dialog, ChannelPostModel channelPostModel) {
        dialog.dismiss();
        openCommentActivity(channelPostModel);
    }

    @Override
    public void onDeleteClicked(ChannelPostMoreBottomSheet dialog, ChannelPostModel channelPostModel) {
        dialog.dismiss();
        openDeleteBottomSheet(channelPostModel);
    }

    /**
     * After confirmation, marks the post as updating and sends delete_news_channel. On "ok", the
     * post is shown as deleted with the localized label. Any other result, parse exception or
     * network error shows a toast and restores the post via onUpdatingFailed.
     */
    private void openDeleteBottomSheet(final ChannelPostModel channelPostModel) {
        DeleteBottomSheetDialog instance = DeleteBottomSheetDialog.getInstance(new DeleteBottomSheetDialog.OnResultListener() {
            @Override
            public void onDelete() {
                mChannelPostAdapter.onPostIsUpdating(channelPostModel);
                Map<String, String> params = new HashMap<>();
                params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
                params.put("status", "delete_news_channel");
                params.put("channel__id", mChannelId);
                params.put("news__id", channelPostModel.getPostId());
                new myVolley(getApplicationContext(), mActiveUserId, params) {
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        try {
                            Gson gson = new Gson();
                            Connection.response_structure resultResponse = gson.fromJson(response, Connection.response_structure.class);
                            String result = resultResponse.result;
                            LinkedTreeMap linkedTreeMap = (LinkedTreeMap) resultResponse.data;
                            if (result.equals("ok")) {
                                mChannelPostAdapter.postDeleted(channelPostModel, getString(R.string.deleted));
                            } else {
                                Toast.makeText(ChannelActivity.this, linkedTreeMap.get("message").toString(), Toast.LENGTH_SHORT).show();
                                mChannelPostAdapter.onUpdatingFailed(channelPostModel);
                            }
                        } catch (Exception e) {
                            ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(), e, "\u062f\u0631\u06cc\u0627\u0641\u062a \u067e\u0633\u062a \u0647\u0627\u06cc \u06a9\u0627\u0646\u0627\u0644 \u0647\u0627", params, response, ChannelActivity.class);
                            Toast.makeText(ChannelActivity.this, errorHelper.getMessage(), Toast.LENGTH_SHORT).show();
                            mChannelPostAdapter.onUpdatingFailed(channelPostModel);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromVolleyError(getApplicationContext(), error, "\u062f\u0631\u06cc\u0627\u0641\u062a \u067e\u0633\u062a \u0647\u0627\u06cc \u06a9\u0627\u0646\u0627\u0644 \u0647\u0627", params, ChannelActivity.class);
                        Toast.makeText(ChannelActivity.this, errorHelper.getMessage(), Toast.LENGTH_SHORT).show();
                        mChannelPostAdapter.onUpdatingFailed(channelPostModel);
                    }
                };
            }

            @Override
            public void onCancel() {

            }
        });
        instance.showDeleteDialog(getSupportFragmentManager(), "delete_post");
    }

    @Override
    public void onResendClicked(ChannelPostMoreBottomSheet dialog, ChannelPostModel channelPostModel) {
        dialog.dismiss();
        resendPost(channelPostModel);
    }

    @Override
    public void onViewReceiversClicked(ChannelPostMoreBottomSheet dialog, ChannelPostModel channelPostModel) {
        dialog.dismiss();
        openReceiverDetailDialog(channelPostModel);
    }

    /**
     * Sends update_news_channel with allow_comment "1" or "0" for this post only. On "ok" the
     * adapter stores the new setting, and every failure path shows a toast and restores the post.
     */
    @Override
    public void onEnableCommentsClicked(ChannelPostMoreBottomSheet dialog, final ChannelPostModel channelPostModel, final boolean enabled) {
        dialog.dismiss();
        mChannelPostAdapter.onPostIsUpdating(channelPostModel);
        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "update_news_channel");
        params.put("news__id", channelPostModel.getPostId());
        params.put("allow_comment", enabled ? "1" : "0");
        new myVolley(getApplicationContext(), mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Gson gson = new Gson();
                    Connection.response_structure resultResponse = gson.fromJson(response, Connection.response_structure.class);
                    String result = resultResponse.result;
                    LinkedTreeMap linkedTreeMap = (LinkedTreeMap) resultResponse.data;
                    if (result.equals("ok")) {
                        mChannelPostAdapter.postPermissionUpdated(channelPostModel, enabled);
                    } else {
                        Toast.makeText(ChannelActivity.this, linkedTreeMap.get("message").toString(), Toast.LENGTH_SHORT).show();
                        mChannelPostAdapter.onUpdatingFailed(channelPostModel);
                    }
                } catch (Exception e) {
                    ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(), e, "\u0648\u06cc\u0631\u0627\u06cc\u0634 \u067e\u0633\u062a \u06a9\u0627\u0646\u0627\u0644 ", params, response, ChannelActivity.class);
                    Toast.makeText(ChannelActivity.this, errorHelper.getMessage(), Toast.LENGTH_SHORT).show();
                    mChannelPostAdapter.onUpdatingFailed(channelPostModel);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromVolleyError(getApplicationContext(), error, "\u0648\u06cc\u0631\u0627\u06cc\u0634 \u067e\u0633\u062a \u06a9\u0627\u0646\u0627\u0644", params, ChannelActivity.class);
                Toast.makeText(ChannelActivity.this, errorHelper.getMessage(), Toast.LENGTH_SHORT).show();
                mChannelPostAdapter.onUpdatingFailed(channelPostModel);
            }
        };
    }

    /**
     * Opens receiver details by post id. The tag check prevents a duplicate dialog.
     */
    private void openReceiverDetailDialog(ChannelPostModel channelPostModel) {
        ReceiversDetailDialog receiversDetailDialog = ReceiversDetailDialog.getInstance(channelPostModel.getPostId());
        if (getSupportFragmentManager().findFragmentByTag("receivers_detail") == null) {
            receiversDetailDialog.show(getSupportFragmentManager(), "receivers_detail");
        }
    }
}
