/*
 * Shows the comment thread of one channel post: the post itself is the first row of the list and
 * the fetched comments follow it. The user can send text, a picked file or image, or a recorded
 * voice note, optionally as a reply to another comment. onCreate reads the post from the intent
 * JSON, builds the listeners, hands them to the adapter and then fetches the comments. Sending,
 * downloading and playback go through SendCommentService, DownloadService and PlayService, each
 * bound the first time it is needed. Their callbacks find the matching row on a single background
 * executor and post the adapter update to the main thread, and finish() unbinds the services and
 * returns the post id and comment count to the caller.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import ir.zendalio.ati_school_student.Service.PlayService;
import ir.zendalio.ati_school_student.Service.SendCommentService;
import ir.zendalio.ati_school_student.Service.UploadService;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.PermissionUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.activities.SingleImageViewActivity;
import ir.zendalio.ati_school_student.customViews.SmartPlayer2;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.ChannelCommentsAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.WarningDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelPostModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.activities.ChatSendImageActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.activities.HomeworkAttachmentImageViewActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.HomeworkCommentsAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.customs.HomeWorkCommentItemDecoration;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.customs.HomeworkCommentLinearLayoutManager;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.customs.RecordPanel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs.AttachmentDetailDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs.AttachmentItemPreviewBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs.CommentMoreBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.ChatItemJsonHelper;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.ChatItemModel;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.dialogs.DeleteBottomSheetDialog;
import ir.belmevik.playstopdwonloadbutton.PlayButton;
import ir.zendalio.ati_school_student.Util.Logger;
import ir.belmevik.smartfilebrowser.customClasses.SmartFileBrowser;
import ir.belmevik.smartroundviewgroup.SmartRoundClippingLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import persiandatepicker.util.PersianCalendar;

/**
 * Acts as the callback target for three collaborators: PermissionUtil reports grant and deny
 * results here, CommentMoreBottomSheet reports its reply, delete and resend buttons, and
 * WarningDialog reports the confirm and cancel choices of the close warning.
 */
public class ChannelCommentActivity extends AppCompatActivity implements PermissionUtil.OnPermissionCallback, CommentMoreBottomSheet.OnDialogButtonClickListener, WarningDialog.OnButtonsClickListener {

    /**
     * KEY_POST_ID and KEY_COMMENT_COUNT are only written, into the result intent built in
     * finish(), so the caller can update the comment count it shows for this post.
     */
    public static final String KEY_POST_ID = "post_id";
    public static final String KEY_COMMENT_COUNT = "comment_count";
    /**
     * Holds a Gson JSON form of ChannelPostModel. It has to be present, because fetchComments,
     * sendComment and finish all call getPostId on the parsed model.
     */
    public static final String KEY_CHANNEL_POST_JSON = "channel_post_json";
    public static final String KEY_STUDENT_NUMBER = "student_number";

    /**
     * Id of the signed-in user, used as the sender of new comments and passed to every myVolley
     * request.
     */
    private String mActivteUserId;

    private RecyclerView mCommentRecyclerView;
    private ImageButton btnAddFile, btnSend;
    private EditText edtComment;
    private LinearLayout mReplyToSectionContainer;
    private Toolbar mToolbar;
    private RecordPanel mRecordPanel;
    private ImageView imgNoItem;
    private TextView txtNoItem;
    private LinearLayout mNoItemContainer;
    private ProgressBar mProgressBar;
    /**
     * Send callbacks keyed by sending id and filled in sendCommentByService. The resend paths look
     * them up here, so a resent comment keeps updating the same row.
     */
    private Map<String, SendCommentService.SendCallback> mSendCallbackMap;
    /**
     * Upload callbacks, kept under the same sending id as mSendCallbackMap. resendComment only
     * resends when both maps hold an entry.
     */
    private Map<String, UploadService.CommentUploadCallback> mUploadCallbackMap;
    /**
     * Download callbacks keyed by file id. An entry means a download of that file is in flight,
     * and downloadFile refuses to start a second one until the entry is removed on completion,
     * failure, cancel or service disconnect.
     */
    private Map<String, FileDownloader.DownloadCallback> mDownloadCallbackMap;
    /**
     * Set only after the recorder has actually started, so a failed start leaves nothing for
     * stopRecording to send.
     */
    private File mCurrentRecordingVoice;
    /**
     * The file waiting to be attached to the next comment. sendComment clears it after each send,
     * and a cancelled image screen clears it too.
     */
    private File mCurrentAttachmentFile;
    /**
     * Last conversation id reported by the send service's success callback.
     */
    private String mConversationId;
    private HomeworkCommentLinearLayoutManager mLayoutManager;
    private ChannelPostModel mChannelPostModel;

    private ChannelCommentsAdapter mChannelCommentsAdapter;
    /**
     * Row list handed to the adapter: the ChannelPostModel at index 0, then the ChatItemModel
     * comments. It holds Object because the two row types are mixed.
     */
    private List<Object> mCommentsList = new ArrayList<>();
    /**
     * Two background threads search the adapter list, so lookups by sending id stay off the main
     * thread.
     */
    // One thread, so the row updates reach the main thread in the order the services report them.
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private OnListItemClickListener<ChatItemModel> mOnReplyButtonClickListener;
    private OnListItemClickListener<ChatItemModel> mOnErrorInfoClickListener;
    private ChannelCommentsAdapter.OnCancelListener mOnUploadCancelListener;
    private ChannelCommentsAdapter.OnDownloadClickListener mOnDownloadClickListener;
    private RecordPanel.OnRecordListener mOnRecordListener;
    private ChannelCommentsAdapter.OnUploadClickListener mOnUploadClickListener;
    private OnListItemClickListener<ChatItemModel> mCommentAttachmentClickListener;
    private OnListItemClickListener<ChatItemModel> mOnCommentClickListener;
    private OnListItemClickListener<ChatItemModel> mOnReplySectionClickListener;
    private OnPlayListener mOnPlayListener;
    private OnListItemClickListener<List<AttachmentModel>> mOnMoreClickListener;
    private ChannelCommentsAdapter.OnPlayerSeekChangeListener mOnPlayerSeekChangeListener;
    private OnListItemLongClickListener<AttachmentModel> mOnAttachmentLongClickListener;
    private HomeworkCommentsAdapter.OnAttachmentItemClickListener mOnAttachmentItemClickListener;
    private PlayService.OnPlayCallback mOnServicePlayCallback;


    /**
     * Comment id shown in the reply section, or null when no reply is open. sendComment attaches
     * it to the outgoing comment as its reply id.
     */
    private String mCurrentReplyId, mSavedScore;
    /**
     * Inflated from a ViewStub on the first post-audio play and reused after that. mSmartPlayer is
     * the player view inside it.
     */
    private View mTopPlayer;
    private SmartPlayer2 mSmartPlayer;

    /**
     * Request codes: the storage/camera and record-audio codes route onPermissionGranted, and the
     * pick-file, send-image and image-view codes route onActivityResult.
     */
    private static final int REQ_CODE_STORAGE = 301;
    private static final int REQ_CODE_STORAGE_AND_CAMERA = 300;
    private static final int REQ_CODE_RECORD_AUDIO = 302;
    public static final int REQ_CODE_FILE_BROWSER = 333;
    private static final int REQ_CODE_PICK_FILE = 206;
    private static final int REQ_CODE_SEND_IMAGE_ACTIVITY = 50;
    private static final int REQ_CODE_ATTACHMENT_IMAGE_VIEW = 23654;
    private PermissionUtil mPermissionUtil;
    private MediaRecorder mMediaRecorder;
    private ObjectAnimator mRecordingDotAnimator;
    private ValueAnimator mReplySectionAnimator;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. While a flag is false, the
     * next use of that service binds again through a new connection.
     */
    private boolean mDownloadServiceBounded, mSendCommentServiceBounded;
    private boolean mPlayServiceBounded = false;
    private DownloadService mDownloadService;
    private ServiceConnection mDownloadServiceConnection, mSendCommentServiceConnection;
    /**
     * Every download connection created by downloadAttachment and downloadByService, kept because
     * mDownloadServiceConnection is replaced on each new bind. unBindAllServices walks this list.
     */
    private final List<ServiceConnection> mDownloadServiceConnections = new ArrayList<>();
    private SendCommentService mSendCommentService;
    private PlayService mPlayService;
    private ServiceConnection mPlayServiceConnection;
    /**
     * Shared by hideRecordButton and showRecordButton, so starting one slide cancels the other one
     * while it is still running.
     */
    private ValueAnimator recordButtonAnimator;
    private FloatingActionButton btnScrollToBottom;
    private View replyContentView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transition feature must be requested before setContentView adds content to the
        // window, which is why it comes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }

        setContentView(R.layout.activity_channel_comments);

        // Read once here. It is used as the sender id of local comments and as the user passed to
        // each request.
        mActivteUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        mChannelCommentsAdapter = new ChannelCommentsAdapter();
        mSendCallbackMap = new HashMap<>();
        mUploadCallbackMap = new HashMap<>();
        mDownloadCallbackMap = new HashMap<>();

        mPermissionUtil = new PermissionUtil(this, this);

        // Order matters here. The views must exist before initViews, the post must be parsed
        // before the fetch reads its id, and initListeners must fill the listener fields before
        // the adapter setters below receive them, or the adapter would get nulls.
        findViews();
        getDataFromIntent();
        initListeners();
        initViews();

        // mLayoutManager is kept as a field because the scroll listener, the go-to-bottom button
        // and focusToComment all call it directly.
        mLayoutManager = new HomeworkCommentLinearLayoutManager(this);
        mCommentRecyclerView.setLayoutManager(mLayoutManager);
        mCommentRecyclerView.addItemDecoration(new HomeWorkCommentItemDecoration(this));


        mChannelCommentsAdapter.setOnReplyButtonClickListener(mOnReplyButtonClickListener);
        mChannelCommentsAdapter.setCancelListener(mOnUploadCancelListener);
        mChannelCommentsAdapter.setOnUploadClickListener(mOnUploadClickListener);
        mChannelCommentsAdapter.setOnCommentAttachmentClickListener(mCommentAttachmentClickListener);
        mChannelCommentsAdapter.setOnCommentClickListener(mOnCommentClickListener);
        mChannelCommentsAdapter.setOnReplySectionClickListener(mOnReplySectionClickListener);
        mChannelCommentsAdapter.setOnDownloadClickListener(mOnDownloadClickListener);
        mChannelCommentsAdapter.setOnAttachmentItemClickListener(mOnAttachmentItemClickListener);
        mChannelCommentsAdapter.setOnPlayListener(mOnPlayListener);
        mChannelCommentsAdapter.setOnMoreClickListener(mOnMoreClickListener);
        mChannelCommentsAdapter.setOnPlayerSeekChangeListener(mOnPlayerSeekChangeListener);
        mChannelCommentsAdapter.setOnErrorInfoClickListener(mOnErrorInfoClickListener);
        mChannelCommentsAdapter.setOnAttachmentLongClickListener(mOnAttachmentLongClickListener);

        // The adapter is attached before the first fetch, so the success callback can fill it and
        // scroll to the last row.
        mCommentRecyclerView.setAdapter(mChannelCommentsAdapter);
        fetchCommentsAndUpdateList();
    }

    /**
     * Hides both the list and the empty-state container while a fetch runs. hideLoading brings the
     * list back, and on error ErrorHandlerUtil decides what the empty state shows.
     */
    private void showLoading() {
        mNoItemContainer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mCommentRecyclerView.setVisibility(View.GONE);

    }

    private void hideLoading() {
        mNoItemContainer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mCommentRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Only creates the listener objects and stores them in fields. Nothing here touches the
     * adapter, so this must run before onCreate passes the fields to the adapter setters.
     */
    private void initListeners() {
        mOnReplyButtonClickListener = new OnListItemClickListener<ChatItemModel>() {
            @Override
            public void onItemClicked(int position, ChatItemModel item) {
                showReplyToSection(item);
            }
        };
        // Uploads are cancelled by sending id through the send service, and downloads by the file
        // id of the first attachment. Both do nothing while the relevant service is not yet bound.
        mOnUploadCancelListener = new ChannelCommentsAdapter.OnCancelListener() {
            @Override
            public void onUploadCanceled(String sendingId) {
                if (mSendCommentService != null) {
                    mSendCommentService.cancelUpload(sendingId);
                }
            }

            @Override
            public void onDownloadCanceled(ChatItemModel chatItemModel) {
                if (mDownloadService != null) {
                    // Only the first attachment is used, which matches downloadFile, since that
                    // also downloads only the first attachment of a comment.
                    mDownloadService.cancelDownload(chatItemModel.getAttachmentModels().get(0).getFileId());
                }
            }
        };
        mOnDownloadClickListener = new ChannelCommentsAdapter.OnDownloadClickListener() {
            @Override
            public void onDownloadClicked(ChatItemModel chatItemModel) {
                downloadFile(chatItemModel);
            }
        };
        mOnUploadClickListener = new ChannelCommentsAdapter.OnUploadClickListener() {
            @Override
            public void onUploadClicked(String sendingId) {
                resendComment(sendingId);
            }
        };
        mOnRecordListener = new RecordPanel.OnRecordListener() {
            @Override
            public void onStartRecording() {
                checkRecordPermissionAndStartRecording();
            }

            @Override
            public void onStopRecording(int totalTime) {
                stopRecording(totalTime);
            }
        };
        mCommentAttachmentClickListener = new OnListItemClickListener<ChatItemModel>() {
            @Override
            public void onItemClicked(int position, ChatItemModel item) {
                openAttachment(position, item);
            }
        };
        mOnCommentClickListener = new OnListItemClickListener<ChatItemModel>() {
            @Override
            public void onItemClicked(int position, ChatItemModel item) {
                // Deleted comments and comments still sending get no options sheet, so reply,
                // delete and resend are offered only for rows whose state has settled.
                if (item.getCommentStatus() != ChatItemModel.COMMENT_STATUS_DELETED && item.getSendStatus() != ChatItemModel.SEND_STATUS_SENDING) {
                    showCommentMoreBottomSheet(item);
                }
            }
        };
        mOnReplySectionClickListener = new OnListItemClickListener<ChatItemModel>() {
            @Override
            public void onItemClicked(int position, ChatItemModel item) {
                focusToComment(item);
            }
        };
        mOnPlayListener = new OnPlayListener() {
            @Override
            public void onPlay(String fileId, File file, PlayButton playButton, Object extra) {
                // Audio attached to the post itself, whose extra is a ChannelPostModel, plays in
                // the top SmartPlayer panel. Comment audio goes through PlayService.
                if (extra instanceof ChannelPostModel) {
                    showBottomPlayerPanel(fileId, file, playButton, extra);
                } else {
                    playAudio(fileId, file, extra);
                }
            }

            @Override
            public void onStop(String fileId, File file, PlayButton playButton, Object extra) {
                // The service is paused in every case, and pauseAudio does nothing if it is
                // unbound. Post audio also pauses and resets the top player.
                pauseAudio(fileId, file, extra);
                if (extra instanceof ChannelPostModel) {
                    mSmartPlayer.pauseMedia();
                    mSmartPlayer.stopToPlay();
                }
            }
        };
        mOnMoreClickListener = new OnListItemClickListener<List<AttachmentModel>>() {
            @Override
            public void onItemClicked(int position, List<AttachmentModel> item) {
                openMoreBottomSheet(item);
            }
        };
        mOnAttachmentItemClickListener = new HomeworkCommentsAdapter.OnAttachmentItemClickListener() {
            @Override
            public void onAttachmentDownloadClicked(AttachmentModel item, Object extraData) {
                downloadAttachment(item, extraData);
            }

            @Override
            public void onAttachmentCancelClicked(AttachmentModel item, Object extraData) {
                cancelAttachmentDownload(item, extraData);
            }

            @Override
            public void onAttachmentClicked(AttachmentModel item, Object extraData) {
                // Images open in the viewer only once a local file exists. Other types open
                // through FileUtil.openFile, and a toast appears when no app can handle the file.
                if (FileUtil.getFileModelTypeFromExtension(item.getExtension()) == FileUtil.FileType.TYPE_IMAGE) {
                    if (item.getFile() != null) {
                        openAttachmentImageViewActivity(item.getFile(), item.getOriginalFileName());
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("pdf_name", item.getOriginalFileName());
                    bundle.putBoolean("disable_screenshot", false);
                    FileUtil.openFile(ChannelCommentActivity.this, item.getFile(), bundle, () -> {
                        Toast.makeText(ChannelCommentActivity.this, R.string.no_app_found_to_open_file, Toast.LENGTH_SHORT).show();
                    });
                }
            }
        };
        // Forwards PlayService events to the adapter, so the matching row's play button and seek
        // bar follow the service's playback.
        mOnServicePlayCallback = new PlayService.OnPlayCallback() {

            @Override
            public void onPlayProgress(int viewType, String fileId, Object extraData, long progress) {
                performSeekPlayer(viewType, fileId, extraData, progress);
            }

            @Override
            public void onAudioEnd(String fileId, Object extraData) {
                mChannelCommentsAdapter.audioEnded(fileId, extraData);
            }

            @Override
            public void onAudioStarted(String fileId, Object extraData) {
                mChannelCommentsAdapter.audioStarted(fileId, extraData);
            }

            @Override
            public void onAudioStopped(String fileId, Object extraData) {
                mChannelCommentsAdapter.audioPaused(fileId, extraData);
            }
        };
        mOnPlayerSeekChangeListener = new ChannelCommentsAdapter.OnPlayerSeekChangeListener() {
            @Override
            public void onAudioSeekChanged(int position, String fileId, Object extra) {
                // Seeks made before the play service is bound are ignored, because there is
                // nothing playing to seek.
                if (mPlayServiceBounded) {
                    mPlayService.seekTo(position, fileId);
                }
            }
        };
        mOnErrorInfoClickListener = new OnListItemClickListener<ChatItemModel>() {
            @Override
            public void onItemClicked(int position, ChatItemModel item) {
                // Shows the text that performCommentSendFailed stored on the row. That text can be
                // null when the failure carried no message.
                new AlertDialog.Builder(ChannelCommentActivity.this)
                        .setMessage(item.getErrorInfo())
                        .setTitle(R.string.error_info_title)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        };
        mOnAttachmentLongClickListener = new OnListItemLongClickListener<AttachmentModel>() {
            @Override
            public void onItemLongClick(int position, AttachmentModel item) {
                openAttachmentDetail(item);
            }
        };
    }

    private void openAttachmentDetail(AttachmentModel item) {
        AttachmentDetailDialog dialog = AttachmentDetailDialog.getInstance(item);
        // The tag lookup stops repeated long presses from stacking a second detail dialog over the
        // first one.
        if (getSupportFragmentManager().findFragmentByTag("attachment_detail_dialog") == null) {
            dialog.show(getSupportFragmentManager(), "attachment_detail_dialog");
        }

    }

    /**
     * The arguments are unused. It pauses whatever the service is currently playing.
     */
    private void pauseAudio(String fileId, File file, Object extra) {
        if (mPlayServiceBounded) {
            mPlayService.pauseMedia();
        }
    }

    private void playAudio(String fileId, File playingFile, Object extra) {
        // Comment rows resume from the seek position kept in their player helper. Any other extra
        // starts from 0.
        int seekPos = 0;
        if (extra instanceof ChatItemModel) {
            seekPos = ((ChatItemModel) extra).getPlayerHelper().seekPos;
        }
        if (mPlayServiceBounded) {
            mPlayService.setOnPlayCallback(mOnServicePlayCallback);
            mPlayService.playAudioFile(playingFile, fileId, extra, seekPos);
        } else {
            // Copied into a final local so the anonymous connection can capture it. The connection
            // starts playback as soon as the service connects, and each call made while unbound
            // replaces mPlayServiceConnection with a new one.
            int finalPlayPosition = seekPos;
            mPlayServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    mPlayServiceBounded = true;
                    PlayService.PlayBinder binder = (PlayService.PlayBinder) iBinder;
                    mPlayService = binder.getPlayService();
                    mPlayService.setOnPlayCallback(mOnServicePlayCallback);
                    mPlayService.playAudioFile(playingFile, fileId, extra, finalPlayPosition);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    mPlayServiceBounded = false;
                }
            };
            Intent playServiceIntent = new Intent(ChannelCommentActivity.this, PlayService.class);
            bindService(playServiceIntent, mPlayServiceConnection, BIND_AUTO_CREATE);

        }
    }

    /**
     * Comment rows get progress through the adapter. For any other extra the top player is
     * updated, but only once it has been inflated.
     */
    private void performSeekPlayer(int viewType, String fileId, Object extraData, long progress) {
        if (extraData instanceof ChatItemModel) {
            mChannelCommentsAdapter.seekPlayer(viewType, fileId, extraData, progress);
        } else {
            if (mSmartPlayer != null) {
                mSmartPlayer.seekTo(viewType);
            }
        }
    }

    /**
     * Opened for result. onActivityResult treats this request code the same as the send-image
     * screen, so if the viewer returns an image path and text, they are sent as a comment.
     */
    private void openAttachmentImageViewActivity(File file, String imageName) {
        Intent intent = new Intent(this, HomeworkAttachmentImageViewActivity.class);
        intent.putExtra("key_image_path", file.getPath());
        intent.putExtra("image_name", imageName);
        startActivityForResult(intent, REQ_CODE_ATTACHMENT_IMAGE_VIEW);
    }

    private void openMoreBottomSheet(List<AttachmentModel> item) {
        AttachmentItemPreviewBottomSheet attachmentBottomSheet = AttachmentItemPreviewBottomSheet.getInstance(item, false);
        attachmentBottomSheet.showPreviewDialog(getSupportFragmentManager(), "attachment_bottomSheet");
    }

    private void focusToComment(ChatItemModel item) {
        // Runs on the executor so the scan stays off the main thread. It walks from the newest row
        // backwards to the first row whose comment id equals the reply id; for example, in [post,
        // c1, c2, c3] a reply to c1 gives position 1. If the target is not in the list, nothing
        // scrolls.
        mExecutorService.execute(() -> {
            List<Object> list = mChannelCommentsAdapter.getCurrentList();
            int position = -1;
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i) instanceof ChatItemModel) {
                    ChatItemModel chatModel = (ChatItemModel) list.get(i);
                    if (Objects.equals(chatModel.getCommentId(), item.getReplyId())) {
                        position = i;
                        break;
                    }
                }
            }
            if (position != -1) {
                int finalPosition = position;
                Util.postOnMainThread(() -> {
                    mLayoutManager.focusToPosition(finalPosition);
                });
            }
        });
    }

    private void showBottomPlayerPanel(String fileId, File file, PlayButton playButton, Object extra) {
        // Negative player height: the panel rests just above its slot and slides down into view.
        // Both dismiss paths move it back to this offset.
        final float translateY = -getResources().getDimension(R.dimen.smartPlayerHeight);
        // Inflating the stub works only once, so the panel, its play listener and the
        // swipe-dismiss handler are set up just on the first call and reused afterwards.
        if (mTopPlayer == null) {
            mTopPlayer = ((ViewStub) findViewById(R.id.activity_top_smartPlayerViewStub)).inflate();
            mSmartPlayer = mTopPlayer.findViewById(R.id.top_player_smartPlayer);
            mTopPlayer.setTranslationY(translateY);
            mTopPlayer.setTranslationX(0);
            mTopPlayer.setVisibility(View.INVISIBLE);
            // The top player's own play and stop events update the adapter, so the post row's
            // button mirrors the panel's state.
            mSmartPlayer.setOnPlayListener(new OnPlayListener() {
                @Override
                public void onPlay(String fileId, File file, PlayButton playButton, Object extra) {
                    mChannelCommentsAdapter.audioStarted(fileId, extra);
                }

                @Override
                public void onStop(String fileId, File file, PlayButton playButton, Object extra) {
                    mChannelCommentsAdapter.audioPaused(fileId, extra);
                }
            });

            mTopPlayer.setOnTouchListener(new SwipeDismissTouchListener(mTopPlayer, null, new SwipeDismissTouchListener.DismissCallbacks() {
                @Override
                public boolean canDismiss(Object token) {
                    return true;
                }

                @Override
                public void onDismiss(View view, Object token) {
                    mTopPlayer.setTranslationY(translateY);
                    mTopPlayer.setVisibility(View.GONE);
                    mSmartPlayer.releaseMedia();
                }
            }));
        }
        ImageButton btnClose = mTopPlayer.findViewById(R.id.top_player_btnClose);
        // The close listener is set again on every call. It slides the panel up and fades it out,
        // then hides it and releases the media.
        btnClose.setOnClickListener((v) -> {
            mTopPlayer.animate().translationY(translateY)
                    .alpha(0)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .withEndAction(() -> {
                        mTopPlayer.setTranslationY(translateY);
                        mTopPlayer.setVisibility(View.GONE);
                        mSmartPlayer.releaseMedia();
                    }).start();
        });
        // Only a hidden panel slides in, over 500 ms. If it is already showing, the new file
        // simply replaces the current one in place.
        if (mTopPlayer.getVisibility() != View.VISIBLE) {
            mTopPlayer.animate().translationY(0)
                    .alpha(1)
                    .setDuration(500)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .withStartAction(() -> {
                        mTopPlayer.setVisibility(View.VISIBLE);
                        mTopPlayer.setTranslationX(0);
                    })
                    .setListener(null).start();
        }
        mSmartPlayer.setFileId(fileId);
        mSmartPlayer.setFile(file);
        mSmartPlayer.setExtra(extra);
        mSmartPlayer.playAudio();
    }

    private void openAttachment(int position, ChatItemModel item) {
        // Works only for attachments that have been downloaded. An image needs its row to be on
        // screen, because that row's image view is the shared element of the transition, so an
        // off-screen row or a missing image view opens nothing.
        if (item.getFile() != null) {
            int type = FileUtil.getFileModelTypeFromUrl(item.getFile().getPath());
            if (type == FileUtil.FileType.TYPE_IMAGE) {
                RecyclerView.LayoutManager layoutManager = mCommentRecyclerView.getLayoutManager();
                if (layoutManager != null) {
                    View view = layoutManager.findViewByPosition(position);
                    if (view != null) {
                        ImageView imageView = view.findViewById(R.id.item_homework_answers_students_imgChatImage);
                        if (imageView == null) {
                            return;
                        }
                        Intent intent = new Intent(this, SingleImageViewActivity.class);
                        intent.putExtra("image_path", item.getFile().getPath());
                        // The title is the first attachment's original name, or the local file
                        // name when the row has no attachment models.
                        intent.putExtra("image_name", item.getAttachmentModels() != null && item.getAttachmentModels().size() > 0 ? item.getAttachmentModels().get(0).getOriginalFileName() : item.getFile().getName());
                        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                                imageView, getString(R.string.single_image_transition_name)).toBundle());
                    }
                }

            } else {
                Bundle bundle = new Bundle();
                // Uses the first attachment's original name as the document title. This branch
                // therefore expects the row to have at least one attachment model.
                bundle.putString("pdf_name", item.getAttachmentModels().get(0).getOriginalFileName());
                bundle.putBoolean("disable_screenshot", false);
                FileUtil.openFile(ChannelCommentActivity.this, item.getFile(), bundle, () -> {
                    new MySnackbar().simpleSnackbar(mToolbar, getString(R.string.no_app_found_to_open_file));
                });
            }

        }
    }

    private void initViews() {
        mRecordPanel.setOnRecordListener(mOnRecordListener);
        // Swaps the input controls: empty text slides the record panel and add-file button in and
        // hides send, while any text does the reverse.
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    showRecordButton(mRecordPanel, btnAddFile);
                    hideBtnSend();
                } else {
                    hideRecordButton(mRecordPanel, btnAddFile);
                    showBtnSend();
                }
            }
        });
        btnSend.setOnClickListener(v -> {

            // Sends the typed text with mCurrentAttachmentFile. That is usually null here, because
            // sendComment clears it after each send.
            sendComment(edtComment.getText().toString(), mCurrentAttachmentFile);
        });
        btnAddFile.setOnClickListener(v -> {
            checkPermissionAndOpenAddImageDialog();
        });
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_refresh) {
                    fetchCommentsAndUpdateList();
                    return true;
                }
                return false;
            }
        });
        mToolbar.setTitle(R.string.comments);
        DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);
        mCommentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Shows the go-to-bottom button when the last fully visible row is more than one
                // row above the end. For example, with 10 rows, position 7 shows the button and
                // position 8 hides it.
                if (mLayoutManager.findLastCompletelyVisibleItemPosition() < mChannelCommentsAdapter.getItemCount() - 2) {
                    showGoToBottom();
                } else {
                    hideGoToBottom();
                }
            }
        });
        btnScrollToBottom.setOnClickListener(v -> {
            // On an empty adapter this is -1, which equals NO_POSITION, so the scroll is skipped.
            int lastPos = mChannelCommentsAdapter.getItemCount() - 1;
            if (lastPos != RecyclerView.NO_POSITION) {
                mLayoutManager.scrollToPosition(lastPos);
            }
        });

    }

    private void hideGoToBottom() {
        // The visibility check turns repeated calls from scrolling into no-ops. The button is set
        // GONE only after it has shrunk to zero.
        if (btnScrollToBottom.getVisibility() != View.VISIBLE) {
            return;
        }
        btnScrollToBottom.animate()
                .scaleX(0).scaleY(0)
                .setDuration(150)
                .withEndAction(() -> btnScrollToBottom.setVisibility(View.GONE)).start();
    }

    private void showGoToBottom() {
        // Visibility is set at the start of the animation, so the grow from zero to full scale can
        // be seen.
        if (btnScrollToBottom.getVisibility() == View.VISIBLE) {
            return;
        }
        btnScrollToBottom.animate()
                .scaleX(1).scaleY(1)
                .setDuration(150)
                .withStartAction(() -> btnScrollToBottom.setVisibility(View.VISIBLE)).start();
    }

    /**
     * This has no guard, so each change of empty or non-empty text starts the scale animation
     * again.
     */
    private void hideBtnSend() {
        btnSend.animate()
                .scaleX(0).scaleY(0)
                .setDuration(150)
                .withEndAction(() -> btnSend.setVisibility(View.GONE)).start();
    }

    private void showBtnSend() {
        btnSend.animate()
                .scaleX(1).scaleY(1)
                .setDuration(150)
                .withStartAction(() -> btnSend.setVisibility(View.VISIBLE)).start();

    }

    private void checkPermissionAndOpenAddImageDialog() {
        // If the permission is granted, PermissionUtil calls onPermissionGranted with this code,
        // which opens the file picker. A denial does nothing.
        mPermissionUtil.checkPermission(REQ_CODE_STORAGE_AND_CAMERA, PermissionUtil.storageAndCameraPermissions);
    }

    private void openFilePicker() {
        // Multiple selection is off in both the file and gallery tabs. onActivityResult accepts
        // only a result of exactly one file.
        Intent intent = new SmartFileBrowser.IntentBuilder()
                .setCanSelectMultipleInFiles(false)
                .setCanSelectMultipleInGallery(false)
                .build(ChannelCommentActivity.this);
        startActivityForResult(intent, REQ_CODE_PICK_FILE);
    }

    private void hideRecordButton(View btnRecord, ImageButton btnAddFile) {
        // The view's tag records which slide was last asked for, so calling hide twice does not
        // restart the animation.
        if (Objects.equals("hide", btnRecord.getTag())) {
            return;
        }
        btnRecord.setTag("hide");
        // Slides the record panel and add-file button left by one action-bar size. Starting from
        // the current translation lets an interrupted slide continue smoothly instead of jumping.
        final float width = getResources().getDimension(R.dimen.actionBarSize);
        // The running slide is cancelled and its listeners are dropped, so its updates cannot
        // fight the new animator over the same translations.
        if (recordButtonAnimator != null) {
            if (recordButtonAnimator.isRunning()) {
                recordButtonAnimator.cancel();
                recordButtonAnimator.removeAllUpdateListeners();
            }
        }
        recordButtonAnimator = ValueAnimator.ofFloat(btnRecord.getTranslationX(), -width);
        recordButtonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                btnRecord.setTranslationX(value);
                btnAddFile.setTranslationX(value);
            }
        });
        recordButtonAnimator.setDuration(150);
        recordButtonAnimator.start();


    }

    private void showRecordButton(View btnRecord, ImageButton btnAddFile) {
        // Mirrors hideRecordButton with the "showing" tag, sliding both controls from wherever
        // they are back to translation 0.
        if (Objects.equals("showing", btnRecord.getTag())) {
            return;
        }
        btnRecord.setTag("showing");
        if (recordButtonAnimator != null) {
            if (recordButtonAnimator.isRunning()) {
                recordButtonAnimator.cancel();
                recordButtonAnimator.removeAllUpdateListeners();
            }
        }
        recordButtonAnimator = ValueAnimator.ofFloat(btnRecord.getTranslationX(), 0);
        recordButtonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                btnRecord.setTranslationX(value);
                btnAddFile.setTranslationX(value);
            }
        });
        recordButtonAnimator.setDuration(150);
        recordButtonAnimator.start();
    }


    private void getDataFromIntent() {
        String channelPostJson = getIntent().getStringExtra(KEY_CHANNEL_POST_JSON);
        // A missing or empty extra leaves the model null. This screen then cannot fetch or send,
        // since both read the post id.
        if (TextUtils.isEmpty(channelPostJson)) {
            mChannelPostModel = null;
        } else {
            Gson gson = new Gson();
            mChannelPostModel = gson.fromJson(channelPostJson, ChannelPostModel.class);
        }
    }

    private void findViews() {
        mCommentRecyclerView = findViewById(R.id.activity_channel_comment_recyclerview);
        btnAddFile = findViewById(R.id.activity_channel_comment_btnAddFile);
        btnSend = findViewById(R.id.activity_channel_comment_btnSendComment);
        edtComment = findViewById(R.id.activity_channel_comment_edtComment);
        mReplyToSectionContainer = findViewById(R.id.activity_channel_comment_replyToSectionContainer);
        mToolbar = findViewById(R.id.activity_channel_comment_toolbar);
        mRecordPanel = findViewById(R.id.activity_channel_recordPanel);

        imgNoItem = findViewById(R.id.imgNoItem);
        txtNoItem = findViewById(R.id.txtNoItem);
        mNoItemContainer = findViewById(R.id.no_item_container);
        mProgressBar = findViewById(R.id.content_loading);

        btnScrollToBottom = findViewById(R.id.btnGoToBottom);

    }

    private void fetchCommentsAndUpdateList() {
        // Refresh from the menu also goes through here. The row list is cleared and rebuilt from
        // the response, with the post always at index 0 followed by the fetched comments, and the
        // view then scrolls to the last row.
        showLoading();
        fetchComments(new OnVolleyResponseCallback<List<ChatItemModel>>() {
            @Override
            public void onSuccess(List<ChatItemModel> list) {
                mCommentsList.clear();
                mCommentsList.add(mChannelPostModel);
                mCommentsList.addAll(list);
                mChannelCommentsAdapter.setCommentModels(mCommentsList);
                int lastPos = mChannelCommentsAdapter.getItemCount() - 1;
                if (lastPos != RecyclerView.NO_POSITION) {
                    mLayoutManager.scrollToPosition(lastPos);
                }
                hideLoading();
            }

            @Override
            public void onError(ErrorHelper error) {
                // hideLoading shows the list first. ErrorHandlerUtil then decides whether to show
                // the empty-state container with the sad-cloud image instead.
                hideLoading();
                ErrorHandlerUtil.handleNoItem(error, mNoItemContainer, mCommentRecyclerView, txtNoItem, imgNoItem, R.drawable.ic_sad_cloud);
            }
        });
    }

    /**
     * Sends the active session, status get_comment_reply and the post id as primery_id. The reply
     * is parsed twice: once into response_structure for the result and message, and once as a
     * JsonObject to take data.list_comment as ChatItemJsonHelper entries.
     * ChatItemModel.generateChatItems turns these into rows and reports through the same callback.
     */
    private void fetchComments(OnVolleyResponseCallback<List<ChatItemModel>> callback) {
        Map map = new HashMap();
        map.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        map.put("status", "get_comment_reply");
        map.put("primery_id", mChannelPostModel.getPostId());
        new myVolley(getApplicationContext(), mActivteUserId, map) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure response_structure = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = response_structure.result;
                    LinkedTreeMap<String, Object> responseData = (LinkedTreeMap<String, Object>) response_structure.data;
                    if (result.equals("ok")) {
                        JsonElement dataElement = new Gson().fromJson(response, JsonObject.class).get("data");
                        JsonObject data = dataElement.getAsJsonObject();
                        JsonElement list_comment = data.get("list_comment");
                        List<ChatItemJsonHelper> chatItemHelpers = new Gson().fromJson(list_comment, new TypeToken<List<ChatItemJsonHelper>>() {
                        }.getType());
                        ChatItemModel.generateChatItems(getApplicationContext(), chatItemHelpers, new OnVolleyResponseCallback<List<ChatItemModel>>() {
                            @Override
                            public void onSuccess(List<ChatItemModel> list) {
                                callback.onSuccess(list);
                            }

                            @Override
                            public void onError(ErrorHelper error) {
                                callback.onError(error);
                            }
                        });

                    } else {
                        // When the result is not ok, the server's data.message becomes the error
                        // text passed to the caller.
                        callback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, responseData.get("message").toString()));
                    }
                } catch (Exception e) {
                    ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(), e, "دریافت لیست پاسخ ها تکلیف", map, response, ChannelCommentActivity.class);
                    callback.onError(errorHelper);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromVolleyError(getApplicationContext(), error, "دریافت لیست پاسخ ها تکلیف", map, ChannelCommentActivity.class);
                callback.onError(errorHelper);
            }
        };

    }

    private void showReplyToSection(ChatItemModel item) {
        // Asking to reply to the comment that is already shown does nothing. A different comment
        // replaces the preview in place.
        if (Objects.equals(mCurrentReplyId, item.getCommentId())) {
            return;
        }
        mCurrentReplyId = item.getCommentId();
        ImageButton btnCancelReply = findViewById(R.id.activity_channel_comment_replyToSection_btnCancelReply);
        btnCancelReply.setOnClickListener(view -> {
            closeReplySection();
        });

        int marginHorizon = getResources().getDimensionPixelSize(R.dimen.margin8);
        int marginVertical = getResources().getDimensionPixelSize(R.dimen.margin_4dp);
        // A running close is cancelled first, since its end removes the reply content view.
        if (mReplySectionAnimator != null)
            mReplySectionAnimator.cancel();
        // The preview view is inflated once and reused until closeReplySection's end removes it.
        // The next open after that inflates a fresh one.
        if (replyContentView == null) {
            replyContentView = LayoutInflater.from(mReplyToSectionContainer.getContext())
                    .inflate(R.layout.item_chat_reply_section, mReplyToSectionContainer, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(marginHorizon, marginVertical, marginHorizon, marginVertical);
            replyContentView.setLayoutParams(params);
            mReplyToSectionContainer.addView(replyContentView);
        }
        // Animates from the current offset to 0. The list moves up by the container height minus
        // that value, so it stays clear of the section; for example, with a height of 120, a value
        // of 120 puts the list at 0 and a value of 0 puts it at -120.
        mReplySectionAnimator = ValueAnimator.ofInt((int) mReplyToSectionContainer.getTranslationY(), 0);
        mReplySectionAnimator.setDuration(150);
        mReplySectionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mReplyToSectionContainer.setVisibility(View.VISIBLE);
            }
        });
        mReplySectionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                mReplyToSectionContainer.setTranslationY(value);
                mCommentRecyclerView.setTranslationY(-(mReplyToSectionContainer.getMeasuredHeight() - value));
            }
        });
        mReplySectionAnimator.start();

        TextView txtReplyText = replyContentView.findViewById(R.id.item_chat_replySection_txtReplyText);
        SmartRoundClippingLayout cardReplyImageContainer = replyContentView.findViewById(R.id.item_chat_replySection_imgReplyImageContainer);
        ImageView imgReplyImage = replyContentView.findViewById(R.id.item_chat_replySection_imgReplyImage);
        // Comments without text are described by their first attachment instead: a picture label,
        // an audio label, or the original file name.
        String replyText = item.getCommentText();
        if (TextUtils.isEmpty(replyText)) {
            if (item.getAttachmentModels() != null && item.getAttachmentModels().size() > 0) {
                int type = FileUtil.getFileModelTypeFromExtension(item.getAttachmentModels().get(0).getExtension());
                if (type == FileUtil.FileType.TYPE_IMAGE) {
                    replyText = getString(R.string.picture);
                } else if (type == FileUtil.FileType.TYPE_VOICE) {
                    replyText = getString(R.string.audio_file);
                } else {
                    replyText = item.getAttachmentModels().get(0).getOriginalFileName();
                }
            }
        }
        txtReplyText.setText(replyText);
        // The thumbnail is shown only for comments with an image, and it is loaded by Glide from
        // the local file.
        if (item.hasImage()) {
            cardReplyImageContainer.setVisibility(View.VISIBLE);
            Glide.with(this).load(item.getFile()).into(imgReplyImage);
        } else {
            cardReplyImageContainer.setVisibility(View.GONE);
        }
    }

    private void closeReplySection() {
        // The id is cleared first, so a send made during the slide-out is not a reply. sendComment
        // calls this after every send, even when no reply was open.
        mCurrentReplyId = null;
        if (mReplySectionAnimator != null) mReplySectionAnimator.cancel();
        // Slides the section down by its measured height. When the slide ends, the container is
        // hidden and the preview view is removed.
        mReplySectionAnimator = ValueAnimator.ofInt((int) mReplyToSectionContainer.getTranslationY(), mReplyToSectionContainer.getMeasuredHeight());
        mReplySectionAnimator.setDuration(150);
        mReplySectionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mReplyToSectionContainer.setVisibility(View.GONE);
                if (replyContentView != null) {
                    mReplyToSectionContainer.removeView(replyContentView);
                    replyContentView = null;
                }
            }
        });
        mReplySectionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                mReplyToSectionContainer.setTranslationY(value);
                mCommentRecyclerView.setTranslationY(-(mReplyToSectionContainer.getMeasuredHeight() - value));
            }
        });
        mReplySectionAnimator.start();

    }

    /**
     * Searches the user's own rows for the sending id on the executor. On the main thread it then
     * resends only when both stored callbacks exist and the service is set, so rows loaded from
     * the server, which have no callbacks, are not resent.
     */
    public void resendComment(String sendingId) {
        mExecutorService.execute(() -> {
            List<Object> models = mChannelCommentsAdapter.getCurrentList();
            for (int i = 0, modelsSize = models.size(); i < modelsSize; i++) {
                if (models.get(i) instanceof ChatItemModel) {
                    ChatItemModel model = (ChatItemModel) models.get(i);
                    if (model.getSide() != ChatItemModel.SIDE_RIGHT) {
                        continue;
                    }
                    if (Objects.equals(model.getSendingId(), sendingId)) {
                        Util.postOnMainThread(() -> {
                            SendCommentService.SendCallback sendCallback = mSendCallbackMap.get(model.getSendingId());
                            UploadService.CommentUploadCallback uploadCallback = mUploadCallbackMap.get(model.getSendingId());
                            if (sendCallback != null && uploadCallback != null) {
                                if (mSendCommentService != null) {
                                    mSendCommentService.resendComment(model, sendCallback, uploadCallback);
                                }
                            }
                        });
                        break;
                    }
                }
            }
        });
    }

    private void downloadAttachment(AttachmentModel model, Object extra) {
        // Serves attachments of the post row. Every callback casts extra to ChannelPostModel, and
        // the target folders are chosen by file extension.
        File[] folders = FileDownloader.getFolderByExtension(this, model.getExtension());
        FileDownloader.DownloadCallback callback = new FileDownloader.DownloadCallback() {
            @Override
            public void onProgress(String fileId, int progress, long downloaded, long totalFileSize) {
                mChannelCommentsAdapter.attachmentProgress(model.getFileId(), (ChannelPostModel) extra, progress);
            }

            @Override
            public void onSingleFileDownloadCompleted(File file, String fileId, String url) {
                mChannelCommentsAdapter.attachmentDownloaded(model.getFileId(), (ChannelPostModel) extra, file);
            }

            @Override
            public void onSingleFileDownloadFailed(String fileId, FileDownloader.DownloadException exception) {
                performAttachmentDownloadFailed(model.getFileId(), extra, exception);
            }

            @Override
            public void onDownloadCanceled(String fileId) {
                mChannelCommentsAdapter.attachmentDownloadedFailed(fileId, (ChannelPostModel) extra);
            }
        };
        // This uses the same pattern as playAudio: use the bound service directly, or bind and
        // start the download once it connects. Each new connection is also recorded in
        // mDownloadServiceConnections so finish can unbind it.
        if (mDownloadServiceBounded) {
            mDownloadService.startDownload(model.getFileId(), folders, callback);
        } else {
            mDownloadServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    mDownloadServiceBounded = true;
                    DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) iBinder;
                    mDownloadService = binder.getDownloadService();
                    mDownloadService.startDownload(model.getFileId(), folders, callback);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    mDownloadServiceBounded = false;
                }
            };
            Intent downloadServiceIntent = new Intent(this, DownloadService.class);
            bindService(downloadServiceIntent, mDownloadServiceConnection, BIND_AUTO_CREATE);
            mDownloadServiceConnections.add(mDownloadServiceConnection);

        }
    }

    private void cancelAttachmentDownload(AttachmentModel model, Object extra) {
        // Cancelling needs a bound service. Otherwise the tap is ignored.
        if (mDownloadServiceBounded && mDownloadService != null) {
            mDownloadService.cancelDownload(model.getFileId());
        }
    }

    private void performAttachmentDownloadFailed(String fileId, Object extra, FileDownloader.DownloadException e) {
        Log.e("TTT", e.getMessage(), e);
        mChannelCommentsAdapter.attachmentDownloadedFailed(fileId, (ChannelPostModel) extra);
    }

    private void downloadFile(ChatItemModel chatItemModel) {
        // Only the first attachment is downloaded, and only when it has a non-empty file id. If a
        // download of that file is already in flight, the call returns here.
        if (chatItemModel.getAttachmentModels() == null || chatItemModel.getAttachmentModels().size() == 0) {
            return;
        }
        String fileId = chatItemModel.getAttachmentModels().get(0).getFileId();
        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        if (mDownloadCallbackMap.containsKey(fileId)) {
            return;
        }
        FileDownloader.DownloadCallback downloadCallback = new FileDownloader.DownloadCallback() {
            @Override
            public void onDownloadStarted(String callbackFileId, long totalFileSize) {
                performDownloadStarted(chatItemModel);
            }

            @Override
            public void onProgress(String callbackFileId, int progress, long downloaded, long totalFileSize) {
                performDownloadFileProgress(chatItemModel, progress);
            }

            @Override
            public void onSingleFileDownloadCompleted(File file, String callbackFileId, String url) {
                performFileDownloaded(chatItemModel, file);
                // The entry is removed on completion, failure and cancel alike, so the same file
                // can be downloaded again afterwards.
                mDownloadCallbackMap.remove(fileId);
            }

            @Override
            public void onSingleFileDownloadFailed(String callbackFileId, FileDownloader.DownloadException exception) {
                performDownloadFailed(chatItemModel, exception);
                mDownloadCallbackMap.remove(fileId);
            }

            @Override
            public void onDownloadCanceled(String callbackFileId) {
                performDownloadCanceled(chatItemModel);
                mDownloadCallbackMap.remove(fileId);
            }
        };
        // The callback is stored before binding because onServiceConnected reads it back from the
        // map by file id.
        mDownloadCallbackMap.put(fileId, downloadCallback);
        File[] folders = FileDownloader.getFolders(this, 31);
        if (!mDownloadServiceBounded) {
            downloadByService(fileId, folders);
        } else {
            mDownloadService.startDownload(fileId, folders, mDownloadCallbackMap.get(fileId));
        }
    }

    private void downloadByService(String fileId, File[] folders) {
        mDownloadServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mDownloadServiceBounded = true;
                DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) iBinder;
                mDownloadService = binder.getDownloadService();
                mDownloadService.startDownload(fileId, folders, mDownloadCallbackMap.get(fileId));
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // A disconnect drops the callback entry, so the next tap starts the download
                // afresh.
                mDownloadCallbackMap.remove(fileId);
                mDownloadServiceBounded = false;
            }
        };
        Intent downloadServiceIntent = new Intent(getApplicationContext(), DownloadService.class);
        bindService(downloadServiceIntent, mDownloadServiceConnection, BIND_AUTO_CREATE);
        mDownloadServiceConnections.add(mDownloadServiceConnection);
    }

    private void performDownloadStarted(ChatItemModel chatItemModel) {
        mChannelCommentsAdapter.downloadStarted(chatItemModel);

    }

    private void performDownloadCanceled(ChatItemModel chatItemModel) {
        // A cancel reuses the adapter's failure update, with no exception passed.
        mChannelCommentsAdapter.downloadFailed(chatItemModel, null);
    }

    /**
     * Unlike a cancel, a failure shows a toast and logs the exception before updating the row.
     */
    private void performDownloadFailed(ChatItemModel chatItemModel, FileDownloader.DownloadException exception) {
        Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show();
        Log.e("TTT", exception.getMessage(), exception);
        mChannelCommentsAdapter.downloadFailed(chatItemModel, exception);
    }

    private void performFileDownloaded(ChatItemModel item, File file) {
        mChannelCommentsAdapter.fileDownloaded(item, file);
    }

    private void performDownloadFileProgress(ChatItemModel chatItemModel, int progress) {
        mChannelCommentsAdapter.downloadProgress(chatItemModel, progress);
    }

    private void sendComment(String commentText, File attachmentFile) {
        final float mainCorner = getResources().getDimension(R.dimen.chatItemBigRadius);
        final float smallCorner = getResources().getDimension(R.dimen.chatItemMediumRedius);
        final float chatImageWithReplySectionCorner = getResources().getDimension(R.dimen.chatImageWithReplySectionCorner);
        float imageWithoutReplyCorner = getResources().getDimension(R.dimen.chatImageSquareCorenrRadius);

        // Builds the local row for the user's own comment. Its GUID sending id is the key that
        // every later service callback uses to find this row.
        ChatItemModel chatItemModel = new ChatItemModel();
        chatItemModel.setCommentText(commentText);
        chatItemModel.setSide(ChatItemModel.SIDE_RIGHT);
        chatItemModel.setUserId(mActivteUserId);
        chatItemModel.setLastInGroup(true);
        chatItemModel.setCommentStatus(ChatItemModel.COMMENT_STATUS_NORMAL);

        PersianCalendar persianCalendar = new PersianCalendar();
        // Stamps the local time in Persian calendar fields, zero padded as year/month/day
        // hour:minute, until the server's copy replaces it.
        String now = String.format(new Locale("fa"), "%04d/%02d/%02d %02d:%02d",
                persianCalendar.getPersianYear(),
                persianCalendar.getPersianMonth(),
                persianCalendar.getPersianDay(),
                persianCalendar.get(Calendar.HOUR_OF_DAY),
                persianCalendar.get(Calendar.MINUTE));
        chatItemModel.setDateTime(now);

        chatItemModel.setSendingId(MCS.getGUID());
        chatItemModel.setConversationId(mChannelPostModel.getPostId());
        chatItemModel.setSendStatus(ChatItemModel.SEND_STATUS_SENDING);
        List<Object> currentList = mChannelCommentsAdapter.getCurrentList();
        // With more than two rows, the last row is treated as a comment, since index 0 is the
        // post. If it is the user's own comment, the new one joins its group: the last row's
        // corner at index 2 and the new row's corner at index 1 become small. Otherwise a new
        // group starts with a 0 corner at index 1.
        if (currentList.size() > 2) {
            ChatItemModel lastModel = (ChatItemModel) currentList.get(currentList.size() - 1);
            float[] contentRadius;
            // For example, in [post, left, right] the last row is on the right, so it gets corner
            // 2 set to small and the new row gets {main, small, main, main}. With [post] or [post,
            // one] the else branch always starts a group.
            if (lastModel.getSide() == ChatItemModel.SIDE_RIGHT) {
                lastModel.getContentRadius()[2] = smallCorner;
                contentRadius = new float[]{mainCorner, smallCorner, mainCorner, mainCorner};
                chatItemModel.setFirstInGroup(false);
                lastModel.setLastInGroup(false);
            } else {
                contentRadius = new float[]{mainCorner, 0, mainCorner, mainCorner};
                chatItemModel.setFirstInGroup(true);
            }
            chatItemModel.setContentRadius(contentRadius);
            chatItemModel.setLastInGroup(true);
        } else {
            chatItemModel.setContentRadius(new float[]{mainCorner, 0, mainCorner, mainCorner});
            chatItemModel.setFirstInGroup(true);
            chatItemModel.setLastInGroup(true);
        }
        // The upload mode and the attachment type come from the file path: voice becomes audio,
        // image stays image, and anything else is a file.
        if (attachmentFile != null) {
            int fileModel = FileUtil.getFileModelTypeFromUrl(attachmentFile.getPath());
            chatItemModel.setUploadingFile(attachmentFile);
            chatItemModel.setAttachmentMode(ChatItemModel.ATTACHMENT_MODE_UPLOAD);
            switch (fileModel) {
                case FileUtil.FileType.TYPE_VOICE:
                    chatItemModel.setAttachmentType(ChatItemModel.ATTACHMENT_TYPE_AUDIO);
                    break;
                case FileUtil.FileType.TYPE_IMAGE:
                    chatItemModel.setAttachmentType(ChatItemModel.ATTACHMENT_TYPE_IMAGE);
                    break;
                default:
                    chatItemModel.setAttachmentType(ChatItemModel.ATTACHMENT_TYPE_FILE);
                    break;
            }
        }
        // The replied-to row is looked up in the adapter list on the main thread. If it is no
        // longer there, only the reply id is kept and no preview text is set.
        if (!TextUtils.isEmpty(mCurrentReplyId)) {
            final ChatItemModel replyItem = findReplyChatItem(mCurrentReplyId);
            chatItemModel.setReplyId(mCurrentReplyId);
            if (replyItem != null) {
                if (replyItem.getAttachmentModels() != null && replyItem.getAttachmentModels().size() > 0) {
                    int fileModelType = FileUtil.getFileModelTypeFromExtension(replyItem.getAttachmentModels().get(0).getExtension());
                    if (fileModelType == FileUtil.FileType.TYPE_IMAGE) {
                        chatItemModel.setHasReplyImage(true);
                        chatItemModel.setReplyImageFile(replyItem.getFile());
                    } else {
                        chatItemModel.setHasReplyImage(false);
                    }
                    if (TextUtils.isEmpty(replyItem.getCommentText())) {
                        if (fileModelType == FileUtil.FileType.TYPE_IMAGE) {
                            chatItemModel.setReplyToText(getString(R.string.picture));
                        } else if (fileModelType == FileUtil.FileType.TYPE_VOICE) {
                            chatItemModel.setReplyToText(getString(R.string.audio_file));
                        } else {
                            chatItemModel.setReplyToText(replyItem.getAttachmentModels().get(0).getOriginalFileName());
                        }
                    } else {
                        String text = replyItem.getCommentText();
                        // Keeps at most 80 characters of the replied comment's text. For example,
                        // a 200-character comment is cut to its first 80, and a 30-character one
                        // is kept whole.
                        String replyText = text.substring(0, Math.min(80, text.length()));
                        chatItemModel.setReplyToText(replyText);
                    }
                } else {
                    String text = replyItem.getCommentText();
                    String replyText = text.substring(0, Math.min(80, text.length()));
                    chatItemModel.setReplyToText(replyText);
                }
            }
        }
        // Image rows that show a reply section get their own top corners. All other image rows use
        // the main and square corners.
        if (chatItemModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_IMAGE) {
            if (chatItemModel.isFirstInGroup() && TextUtils.isEmpty(chatItemModel.getReplyId())) {
                chatItemModel.setContentImageRadius(new float[]{mainCorner, imageWithoutReplyCorner, 0, 0});
            } else if (!TextUtils.isEmpty(chatItemModel.getReplyId())) {
                chatItemModel.setContentImageRadius(new float[]{chatImageWithReplySectionCorner, chatImageWithReplySectionCorner, 0, 0});
            } else {
                chatItemModel.setContentImageRadius(new float[]{mainCorner, imageWithoutReplyCorner, 0, 0});
            }
        }
        if (!mSendCommentServiceBounded) {
            //start service to send
            Intent sendServiceIntent = new Intent(ChannelCommentActivity.this, SendCommentService.class);
            // The connection is created only once, and it sends the comment captured here when the
            // service first connects. Later sends use the bound branch below.
            if (mSendCommentServiceConnection == null) {
                mSendCommentServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        mSendCommentServiceBounded = true;
                        SendCommentService.SendCommentBinder binder = (SendCommentService.SendCommentBinder) iBinder;
                        mSendCommentService = binder.getSendCommentService();
                        sendCommentByService(chatItemModel);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        mSendCommentServiceBounded = false;
                    }
                };
                bindService(sendServiceIntent, mSendCommentServiceConnection, BIND_AUTO_CREATE);

            }
        } else {
            //service is already started, do send
            sendCommentByService(chatItemModel);
        }
        Logger.LogV("sending comment sendingId=" + chatItemModel.getSendingId());

        // The row is added right away in sending state. Clearing the text then fires the text
        // watcher, which brings the record button back.
        mChannelCommentsAdapter.commentAdded(chatItemModel);
        edtComment.setText("");
        mCurrentRecordingVoice = null;
        mCurrentAttachmentFile = null;
        closeReplySection();
    }

    /**
     * Stores both callbacks under the sending id so the resend paths can reuse them. After handing
     * the comment to the service, it marks the upload as started so the row shows sending straight
     * away.
     */
    private void sendCommentByService(ChatItemModel chatItemModel) {

        SendCommentService.SendCallback callback = new SendCommentService.SendCallback() {
            @Override
            public void onCommentSend(String sendingId, String commentId, String conversationId) {
                mConversationId = conversationId;
                Log.v("TTT", "onCommentSend chatItemModel.sendingId=" + chatItemModel.getSendingId());
                Log.v("TTT", "onCommentSend sendingId=" + sendingId);
                performCommentSent(sendingId, commentId);
            }

            @Override
            public void onCommentSendFailed(String sendingId, Exception exception) {
                performCommentSendFailed(sendingId, exception);
            }

            @Override
            public void onSendingComment(String sendingId) {
                performCommentIsSending(sendingId);
            }
        };
        UploadService.CommentUploadCallback uploadCallback = new UploadService.CommentUploadCallback() {
            @Override
            public void onFileUploaded(String sendingId, File file, String uploadedFileId) {
                performFileUploaded(sendingId, file, uploadedFileId);
            }

            @Override
            public void onFileUploadFailed(String sendingId, Exception exception) {
                // An upload failure takes the same path as a send failure, so the row ends up
                // marked failed with the error text.
                performCommentSendFailed(sendingId, exception);
            }

            @Override
            public void onProgress(String sendingId, int progress) {
                performUploadProgress(sendingId, progress);
            }

            @Override
            public void onUploadStarted(String sendingId, File file) {
                performUploadStarted(sendingId, file);
            }

            @Override
            public void onUploadCanceled(String sendingId, File file) {
                performUploadCanceled(sendingId, file);
            }
        };
        mSendCallbackMap.put(chatItemModel.getSendingId(), callback);
        mUploadCallbackMap.put(chatItemModel.getSendingId(), uploadCallback);
        mSendCommentService.sendComment(chatItemModel, callback, uploadCallback);
        performUploadStarted(chatItemModel.getSendingId(), chatItemModel.getUploadingFile());

    }

    /**
     * Every perform method below follows the same pattern. It scans the adapter list on the single
     * executor, skipping the post row and other users' comments, updates the first row with the
     * matching sending id, and posts that row's index to the main thread. If nothing matches,
     * nothing changes.
     */
    private void performCommentIsSending(String sendingId) {
        mExecutorService.execute(() -> {
            List<Object> currentList = mChannelCommentsAdapter.getCurrentList();
            for (int i = 0, currentListSize = currentList.size(); i < currentListSize; i++) {
                if (currentList.get(i) instanceof ChatItemModel) {
                    ChatItemModel item = (ChatItemModel) currentList.get(i);
                    if (item.getSide() != ChatItemModel.SIDE_RIGHT) {
                        continue;
                    }
                    if (Objects.equals(item.getSendingId(), sendingId)) {
                        item.setSendStatus(ChatItemModel.SEND_STATUS_SENDING);
                        int finalI = i;
                        Util.postOnMainThread(() -> {
                            mChannelCommentsAdapter.commentIsSending(finalI);
                        });
                        break;
                    }
                }
            }

        });
    }

    private void unBindAllServices() {
        // Only the services that are bound are released, every download connection included. The
        // player is stopped before its service is unbound.
        for (ServiceConnection connection : mDownloadServiceConnections) {
            unbindService(connection);
        }
        if (mSendCommentServiceBounded) {

            unbindService(mSendCommentServiceConnection);
        }
        if (mPlayServiceBounded) {
            mPlayService.stopMedia();
            unbindService(mPlayServiceConnection);
        }

    }

    /**
     * Resets the progress and marks the row failed. That lets the row offer the upload again, and
     * a tap on it comes back through resendComment.
     */
    private void performUploadCanceled(String sendingId, File file) {
        mExecutorService.execute(() -> {
            List<Object> currentList = mChannelCommentsAdapter.getCurrentList();
            for (int i = 0, currentListSize = currentList.size(); i < currentListSize; i++) {
                if (currentList.get(i) instanceof ChatItemModel) {
                    ChatItemModel item = (ChatItemModel) currentList.get(i);
                    if (item.getSide() != ChatItemModel.SIDE_RIGHT) {
                        continue;
                    }
                    if (!Objects.equals(item.getSendingId(), sendingId)) {
                        continue;
                    }
                    item.setProgress(0);
                    item.setSendStatus(ChatItemModel.SEND_STATUS_FAILED);
                    if (Objects.equals(item.getSendingId(), sendingId)) {
                        int finalI = i;
                        Util.postOnMainThread(() -> {
                            mChannelCommentsAdapter.uploadCanceled(finalI);
                        });
                        break;
                    }
                }
            }
        });
    }

    private void performUploadStarted(String sendingId, File file) {
        mExecutorService.execute(() -> {
            List<Object> currentList = mChannelCommentsAdapter.getCurrentList();
            for (int i = 0, currentListSize = currentList.size(); i < currentListSize; i++) {
                if (currentList.get(i) instanceof ChatItemModel) {
                    ChatItemModel item = (ChatItemModel) currentList.get(i);
                    if (item.getSide() != ChatItemModel.SIDE_RIGHT) {
                        continue;
                    }
                    if (Objects.equals(item.getSendingId(), sendingId)) {
                        item.setSendStatus(ChatItemModel.SEND_STATUS_SENDING);
                        int finalI = i;
                        Util.postOnMainThread(() -> {
                            mChannelCommentsAdapter.uploadStarted(finalI);
                        });
                        break;
                    }
                }
            }
        });
    }

    /**
     * The status is set on the executor, but the progress value is set on the main thread together
     * with the adapter refresh.
     */
    private void performUploadProgress(String sendingId, int progress) {
        mExecutorService.execute(() -> {
            List<Object> currentList = mChannelCommentsAdapter.getCurrentList();
            for (int i = 0, currentListSize = currentList.size(); i < currentListSize; i++) {
                if (currentList.get(i) instanceof ChatItemModel) {
                    ChatItemModel item = (ChatItemModel) currentList.get(i);
                    if (item.getSide() != ChatItemModel.SIDE_RIGHT) {
                        continue;
                    }
                    if (Objects.equals(item.getSendingId(), sendingId)) {
                        item.setSendStatus(ChatItemModel.SEND_STATUS_SENDING);
                        int finalI = i;
                        Util.postOnMainThread(() -> {
                            item.setProgress(progress);
                            mChannelCommentsAdapter.uploadProgress(finalI);
                        });
                        break;
                    }
                }
            }
        });
    }

    /**
     * Replaces the attachments with one model built from the source file name, the uploaded file
     * id, the extension and the local file size. It also swaps the uploading file for the local
     * file. The status stays sending until the send callback reports success.
     */
    private void performFileUploaded(String sendingId, File file, String uploadedFileId) {
        mExecutorService.execute(() -> {
            List<Object> currentList = mChannelCommentsAdapter.getCurrentList();
            for (int i = 0, currentListSize = currentList.size(); i < currentListSize; i++) {
                if (currentList.get(i) instanceof ChatItemModel) {
                    ChatItemModel item = (ChatItemModel) currentList.get(i);
                    if (item.getSide() != ChatItemModel.SIDE_RIGHT) {
                        continue;
                    }
                    if (Objects.equals(item.getSendingId(), sendingId)) {
                        item.setSendStatus(ChatItemModel.SEND_STATUS_SENDING);
                        int finalI = i;
                        Util.postOnMainThread(() -> {
                            AttachmentModel attachmentModel = new AttachmentModel(item.getSourceFileName(), uploadedFileId, FileUtil.getFileExtension(file.getPath()), "");
                            attachmentModel.setOriginalFileName(item.getSourceFileName());
                            attachmentModel.setFileSize(file.length());
                            item.setAttachmentModels(Collections.singletonList(attachmentModel));
                            item.setUploadingFile(null);
                            item.setFile(file);
                            mChannelCommentsAdapter.fileUploaded(finalI);
                        });
                        break;
                    }
                }
            }
        });
    }

    private void performCommentSendFailed(String sendingId, Exception exception) {
        mExecutorService.execute(() -> {
            List<Object> currentList = mChannelCommentsAdapter.getCurrentList();
            for (int i = 0, currentListSize = currentList.size(); i < currentListSize; i++) {
                if (currentList.get(i) instanceof ChatItemModel) {
                    ChatItemModel item = (ChatItemModel) currentList.get(i);
                    if (item.getSide() != ChatItemModel.SIDE_RIGHT) {
                        continue;
                    }
                    if (Objects.equals(item.getSendingId(), sendingId)) {
                        // The error text is the message plus the server response for a
                        // ServerException, otherwise the exception message, or null when there is
                        // neither. The error-info dialog shows this text.
                        item.setSendStatus(ChatItemModel.SEND_STATUS_FAILED);
                        if (exception instanceof FileDownloader.ServerException) {
                            FileDownloader.ServerException serverException = (FileDownloader.ServerException) exception;
                            item.setErrorInfo(serverException.getMessage() + "\n" + serverException.getServerResponse());
                        } else if (exception != null && !TextUtils.isEmpty(exception.getMessage())) {
                            item.setErrorInfo(exception.getMessage());
                        } else {
                            item.setErrorInfo(null);
                        }
                        int finalI = i;
                        Util.postOnMainThread(() -> {
                            mChannelCommentsAdapter.commentSendingFailed(finalI);
                        });
                        break;
                    }
                }
            }
        });
    }

    private void performCommentSent(String sendingId, String commentId) {
        mExecutorService.execute(() -> {
            List<Object> currentList = mChannelCommentsAdapter.getCurrentList();
            for (int i = 0, currentListSize = currentList.size(); i < currentListSize; i++) {
                if (currentList.get(i) instanceof ChatItemModel) {
                    ChatItemModel item = (ChatItemModel) currentList.get(i);
                    if (item.getSide() != ChatItemModel.SIDE_RIGHT) {
                        continue;
                    }
                    if (Objects.equals(item.getSendingId(), sendingId)) {
                        // Storing the server comment id matters, because delete requests and reply
                        // lookups use the comment id, not the sending id.
                        item.setSendStatus(ChatItemModel.SEND_STATUS_SENT);
                        item.setCommentId(commentId);
                        item.setAttachmentMode(ChatItemModel.ATTACHMENT_MODE_NORMAL);
                        int finalI = i;
                        Util.postOnMainThread(() -> {
                            mChannelCommentsAdapter.commentSent(finalI);
                        });
                        break;
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread and returns the first row with a matching comment id, or null if
     * there is none.
     */
    private ChatItemModel findReplyChatItem(String commentId) {
        List<Object> currentList = mChannelCommentsAdapter.getCurrentList();
        for (Object object : currentList) {
            if (object instanceof ChatItemModel) {
                ChatItemModel item = (ChatItemModel) object;
                if (Objects.equals(item.getCommentId(), commentId)) {
                    return item;
                }
            }
        }
        return null;
    }

    private void checkRecordPermissionAndStartRecording() {
        // Without the permission, the panel's press is stopped at once, since the permission
        // prompt interrupts it. Once granted, recording starts only if the panel is still pressed.
        if (ActivityCompat.checkSelfPermission(this, PermissionUtil.recordAudioPermission[0]) != PackageManager.PERMISSION_GRANTED) {
            mRecordPanel.stopRecording();
        }
        mPermissionUtil.checkPermission(REQ_CODE_RECORD_AUDIO, PermissionUtil.recordAudioPermission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil turns the results into onPermissionGranted or onPermissionDenied with the
        // original request code.
        mPermissionUtil.onPermissionResult(requestCode, permissions, grantResults);
    }

    private void stopRecording(int time) {
        Log.v("TTT", "stopRecording");
        // stop() throws when the recorder never started, so the exception is caught and the
        // recorder is released in either case.
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (Exception e) {
                Log.e("TTT", "problem in stopping media recorder. media recorder does not started");
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        // Only recordings longer than 1 unit are sent; for example, a total time of 1 is discarded
        // and 2 is sent. The failure paths in startRecording pass 0, so they never send.
        if (time > 1) {
            mCurrentAttachmentFile = mCurrentRecordingVoice;
            sendComment("", mCurrentAttachmentFile);
        }
        mCurrentRecordingVoice = null;

    }


    private void startRecording() {
        // The permission result can arrive after the screen is gone, so recording is skipped once
        // the lifecycle is destroyed.
        if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        File newVoiceFile = FileUtil.getNewVoiceFile(getApplicationContext());
        if (newVoiceFile == null) {
            stopRecording(0);
            Toast.makeText(ChannelCommentActivity.this, R.string.can_not_record_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        mMediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: the source before the output format, and the format
        // before the output file and encoder.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mMediaRecorder.setOutputFile(newVoiceFile.getPath());
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mCurrentRecordingVoice = newVoiceFile;
        } catch (IllegalStateException e) {
            stopRecording(0);
            Toast.makeText(ChannelCommentActivity.this, R.string.can_not_record_audio_maybe_another_recording_is_in_progress, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            stopRecording(0);
        }


    }

    @Override
    public void onPermissionGranted(int reqCode) {
        if (reqCode == REQ_CODE_STORAGE_AND_CAMERA) {
            openFilePicker();
        } else if (reqCode == REQ_CODE_RECORD_AUDIO) {
            if (mRecordPanel.isInPressed()) {
                startRecording();
            }
        }
    }

    @Override
    public void onPermissionDenied(int reqCode) {

    }

    @Override
    public void onBackPressed() {
        // An OK result is set first. Leaving normally goes through finish(), which replaces it
        // with the post id and count, while a pending send in the service shows the close warning
        // instead.
        setResult(RESULT_OK, new Intent());
        if (mSendCommentServiceBounded && mSendCommentService.hasPendingComment()) {
            showCloseWarning();
        } else {
            super.onBackPressed();
        }

    }

    private void showCloseWarning() {
        new WarningDialog.Builder()
                .setMessage(getString(R.string.comment_closing_activity_message))
                .setUsedIn(WarningDialog.USED_IN_ACTIVITY)
                .build()
                .showWarning(getSupportFragmentManager(), "closing_warning");
    }

    @Override
    public void onCancelClicked(WarningDialog warningDialog) {
        warningDialog.dismiss();
    }

    @Override
    public void onConfirmClicked(WarningDialog warningDialog) {
        warningDialog.dismiss();
        // Confirming finishes the screen even though the service still has a comment pending.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChannelCommentActivity.REQ_CODE_PICK_FILE && data != null) {
            File[] files = SmartFileBrowser.getResult(data);
            // Anything other than exactly one file is ignored. An image goes to the send-image
            // screen so a caption can be added, and any other file is sent at once with the
            // current text.
            if (files == null || files.length != 1) return;
            mCurrentAttachmentFile = files[0];
            int fileType = FileUtil.getFileModelTypeFromUrl(mCurrentAttachmentFile.getPath());
            if (fileType == FileUtil.FileType.TYPE_IMAGE) {
                openSendImageActivity(mCurrentAttachmentFile);
            } else {
                sendComment(edtComment.getText().toString(), mCurrentAttachmentFile);
            }
        } else if (requestCode == REQ_CODE_SEND_IMAGE_ACTIVITY || requestCode == REQ_CODE_ATTACHMENT_IMAGE_VIEW) {
            // A returned image path is sent with the returned text. A cancelled or empty result
            // clears the pending attachment.
            if (resultCode == RESULT_OK && data != null) {
                String commentText = data.getStringExtra("key_comment_text");
                String filePath = data.getStringExtra("key_image_path");
                if (filePath != null) {
                    mCurrentAttachmentFile = new File(filePath);
                    sendComment(commentText, mCurrentAttachmentFile);
                }
            } else {
                mCurrentAttachmentFile = null;
            }
        }
    }

    private void openSendImageActivity(File file) {
        Intent intent = new Intent(this, ChatSendImageActivity.class);
        intent.putExtra("key_image_path", file.getPath());
        // The current draft goes along so the caption screen starts with the text already typed.
        intent.putExtra("key_comment_text", edtComment.getText().toString());
        startActivityForResult(intent, REQ_CODE_SEND_IMAGE_ACTIVITY);
    }

    private void showCommentMoreBottomSheet(ChatItemModel model) {
        CommentMoreBottomSheet dialog = CommentMoreBottomSheet.getInstance(model);
        // The tag lookup keeps a second options sheet from opening over an existing one.
        if (getSupportFragmentManager().findFragmentByTag("commentMoreDialog") == null) {
            dialog.show(getSupportFragmentManager(), "commentMoreDialog");
        }
    }

    @Override
    public void onReplyClicked(CommentMoreBottomSheet dialog, ChatItemModel item) {
        dialog.dismiss();
        showReplyToSection(item);
    }

    @Override
    public void onDeleteClicked(CommentMoreBottomSheet dialog, ChatItemModel chatItemModel) {
        dialog.dismiss();
        DeleteBottomSheetDialog.getInstance(new DeleteBottomSheetDialog.OnResultListener() {
            @Override
            public void onDelete() {
                deleteComment(chatItemModel);
            }

            @Override
            public void onCancel() {
            }
        }).showDeleteDialog(getSupportFragmentManager(), "deleteCommentDialog");
    }

    @Override
    public void onResendClicked(CommentMoreBottomSheet dialog, ChatItemModel item) {
        // Resends with the callbacks stored for the row's sending id, but only while the send
        // service is bound. The sheet is dismissed either way.
        if (mSendCommentServiceBounded) {
            mSendCommentService.resendComment(item,
                    mSendCallbackMap.get(item.getSendingId()),
                    mUploadCallbackMap.get(item.getSendingId()));
        }
        dialog.dismiss();
    }


    private void deleteComment(ChatItemModel item) {

        // A comment that failed to send never reached the server, so it is only removed from the
        // list.
        if (item.getSendStatus() == ChatItemModel.SEND_STATUS_FAILED) {
            mChannelCommentsAdapter.removeComment(item);
            return;
        }
        Map map = new HashMap();
        map.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        map.put("status", "delete_comment_reply");
        map.put("comment_reply__id", item.getCommentId());
        // The row is marked as deleting before the request. An ok result replaces it with the
        // server's returned text, and any other result, parsing error or network error shows a
        // toast and restores the row.
        performCommentDeleting(item);
        new myVolley(getApplicationContext(), mActivteUserId, map) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure response_structure = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = response_structure.result;
                    LinkedTreeMap<String, Object> responseData = (LinkedTreeMap<String, Object>) response_structure.data;
                    if (result.equals("ok")) {
                        String text = responseData.get("text").toString();
                        performCommentDeleted(item, text);
                    } else {
                        Toast.makeText(ChannelCommentActivity.this, responseData.get("message").toString(), Toast.LENGTH_SHORT).show();
                        mChannelCommentsAdapter.deleteCommentFailed(item);
                    }
                } catch (Exception e) {
                    ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(), e, "دریافت لیست پاسخ ها تکلیف", map, response, ChannelCommentActivity.class);
                    Toast.makeText(ChannelCommentActivity.this, errorHelper.getMessage(), Toast.LENGTH_SHORT).show();
                    mChannelCommentsAdapter.deleteCommentFailed(item);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromVolleyError(getApplicationContext(), error, "دریافت لیست پاسخ ها تکلیف", map, ChannelCommentActivity.class);
                Toast.makeText(ChannelCommentActivity.this, errorHelper.getMessage(), Toast.LENGTH_SHORT).show();
                mChannelCommentsAdapter.deleteCommentFailed(item);
            }
        };

    }

    @Override
    public void finish() {
        unBindAllServices();
        Intent intent = new Intent();
        intent.putExtra(KEY_POST_ID, mChannelPostModel.getPostId());
        // The count is every row after the post at index 0; for example, the post plus 4 comments
        // returns 4.
        intent.putExtra(KEY_COMMENT_COUNT, mChannelCommentsAdapter.getCurrentList().size() - 1);
        setResult(RESULT_OK, intent);
        super.finish();
        // The slide-back transition is applied right after super.finish(), which replaces the
        // default exit animation.
        overridePendingTransition(R.anim.fragment_slide_pop_enter_anim, R.anim.fragment_slide_pop_exit_anim);
    }


    private void performCommentDeleted(ChatItemModel item, String text) {
        mChannelCommentsAdapter.commentDeleted(item, text);
    }

    private void performCommentDeleting(ChatItemModel item) {
        mChannelCommentsAdapter.commentIsDeleting(item);
    }

    @Override
    protected void onResume() {
        // Focus is cleared before the activity resumes and before it pauses, so the comment field
        // does not come back focused with the keyboard.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        super.onPause();
    }
}
