/*
 * Shows one homework question, the student's answer to it and the comment thread under that
 * answer, and lets the student edit the answer and post, reply to, resend and delete comments with
 * files or recorded voice. A server fetch fills mCommentsList as question, answer, then comments,
 * and the list reaches HomeworkCommentsAdapter through the LiveData of HomeworkAnswerViewModel.
 * Later changes to a single row are located on mExecutorService and applied to the adapter on the
 * main thread. Comments go to a bound SendCommentService, downloads to a bound DownloadService and
 * comment audio to a bound PlayService; each is bound on first use and unbound in finish. The
 * bottom container holds either the comment composer or the answer editor, and the toggle methods
 * slide one out before inflating the other. Answer attachments are kept in AttachmentsViewModel
 * and uploaded by UploadProgressDialog, which then calls getParams and onSendCompleted.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.activities;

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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
import ir.zendalio.ati_school_student.customViews.TimerTextView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.FullScreenSliderActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.DownloadablePhotoSlider;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.WarningDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedFileModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedVoiceModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.AttachmentsAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.HomeworkCommentsAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.customs.HomeWorkCommentItemDecoration;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.customs.HomeworkCommentLinearLayoutManager;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.customs.RecordPanel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs.AttachedVoiceBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs.AttachmentDetailDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs.AttachmentItemPreviewBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs.CommentMoreBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs.UploadProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.Answer;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.AnswerModelForSend;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.ChatItemJsonHelper;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.ChatItemModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.HomeworkModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.HomeworkQuestionModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.viewModel.AttachmentsViewModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.viewModel.HomeworkAnswerViewModel;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.dialogs.DeleteBottomSheetDialog;
import ir.belmevik.playstopdwonloadbutton.PlayButton;
import ir.zendalio.ati_school_student.Util.Logger;
import ir.belmevik.smartfilebrowser.customClasses.SmartFileBrowser;
import ir.belmevik.smartroundviewgroup.SmartRoundClippingLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import persiandatepicker.util.PersianCalendar;
import persiandatepicker.util.TimeZones;

/**
 * Implements the callbacks of the permission helper, the comment menu sheet, the warning dialog,
 * the recorded-voice sheet and the upload dialog, so each of them hands its result straight back
 * to methods of this activity.
 */
public class HomeworkAnswersCommentActivity extends AppCompatActivity
        implements PermissionUtil.OnPermissionCallback, CommentMoreBottomSheet.OnDialogButtonClickListener,
        WarningDialog.OnButtonsClickListener, AttachedVoiceBottomSheet.AttachmentDialogCallback, UploadProgressDialog.OnUploadCompleteListener {
    private static final int REQ_CODE_STORAGE_AND_CAMERA = 300;
    /**
     * Request code of the image preview screen. Its result carries a comment text and an image
     * path and is handled together with REQ_CODE_ATTACHMENT_IMAGE_VIEW in onActivityResult, where
     * a returned path is sent as a comment.
     */
    private static final int REQ_CODE_SEND_IMAGE_ACTIVITY = 50;
    private static final int REQ_CODE_ATTACHMENT_IMAGE_VIEW = 23654;
    /**
     * These two codes go first to PermissionUtil and then, once the permission is granted, to the
     * file picker. The same number therefore tells both onPermissionGranted and onActivityResult
     * which section the chosen files belong to: 2001 for the answer editor, 2002 for the comment
     * composer.
     */
    private static final int REQ_CODE_ADD_ANSWER_ATTACHMENT = 2001;
    private static final int REQ_CODE_ADD_COMMENT_ATTACHMENT = 2002;
    private static final int REQ_CODE_RECORD_AUDIO = 302;
    private static final int REQ_CODE_STORAGE = 301;
    /**
     * These two values also serve as permission request codes for recording. onPermissionGranted
     * can then tell a record request (66 or 67) from a picker request (2001 or 2002), and
     * stopRecording knows whether the voice becomes a comment or an answer attachment.
     */
    private static final int ATTACHMENT_MODE_COMMENT = 67;
    private static final int ATTACHMENT_MODE_ANSWER = 66;
    /**
     * Saved under KEY_WRITING_MODE while a writing section is open. When neither value is saved,
     * getInt returns 0, which matches neither, so onCreate falls through to the comment section.
     */
    private static final int WRITING_MODE_COMMENT = 87;
    private static final int WRITING_MODE_ANSWER = 88;
    /**
     * Intent extra keys that the caller fills: the homework model as Gson JSON, the homework id
     * that fetchComments sends as taklif__id, and an expire date string that getDataFromIntent
     * reads into mFullExpireDate.
     */
    public static final String KEY_HOMEWORK_MODEL_JSON = "homework_model";
    public static final String KEY_FULL_EXPIRE_DATE = "full_expire_date";
    public static final String KEY_HOMEWORK_ID = "homework_id";
    public static final String KEY_QUESTION_ID = "question_id";
    public static final int REQ_CODE_FILE_BROWSER = 333;
    private static final String KEY_WRITING_MODE = "writhing_mode";
    /**
     * Toolbar label that opens the comment section when tapped. It slides together with the answer
     * editor and is made invisible when that editor closes.
     */
    TextView txtToolbarAskQuestion;
    private RecyclerView mCommentRecyclerView;
    private LinearLayout mReplyToSectionContainer;
    private Toolbar mToolbar;
    private String mConversationId;
    /**
     * Keyed by the file id of a comment attachment. An entry exists only while that download runs,
     * which is how downloadFile ignores a second tap on the same file.
     */
    private Map<String, FileDownloader.DownloadCallback> mDownloadCallbackMap;
    /**
     * Keyed by sendingId. sendCommentByService fills both maps, and resendComment and
     * onResendClicked read them back, so a retried comment reports to the same callbacks as its
     * first attempt.
     */
    private Map<String, SendCommentService.SendCallback> mSendCallbackMap;
    private Map<String, UploadService.CommentUploadCallback> mUploadCallbackMap;
    /**
     * Comment id of the comment being replied to, or null while no reply bar is open. sendComment
     * copies it into the new comment as its reply id, and closeReplySection clears it.
     */
    private String mCurrentReplyId;
    private String mActiveUserId;
    /**
     * File that the next sendComment call attaches. The picker, the image preview result and the
     * comment recorder set it, and sendComment clears it after each send.
     */
    private File mCurrentAttachmentFile;
    /**
     * Voice file that MediaRecorder is writing to. It is set only after the recorder starts and
     * cleared by stopRecording.
     */
    private File mCurrentRecordingVoice;
    private HomeworkCommentLinearLayoutManager mLayoutManager;
    private HomeworkQuestionModel mQuestion;
    private Answer mHomeworkAnswerModel;
    private ServiceConnection mSendCommentServiceConnection;
    private ServiceConnection mDownloadServiceConnection;
    /**
     * Each download connection passed to bindService is added here so unBindAllServices can unbind
     * every one of them, while mDownloadServiceConnection holds only the latest.
     */
    private final List<ServiceConnection> mDownloadServiceConnections = new ArrayList<>();
    private ServiceConnection mPlayServiceConnection;
    private MediaRecorder mMediaRecorder;
    private ImageView imgNoItem;
    private TextView txtNoItem;
    private LinearLayout mNoItemContainer;
    private ProgressBar mProgressBar;
    /**
     * Backing list of the thread: index 0 is the question, index 1 the answer, and comments
     * follow. The LiveData observer replaces it with the delivered list, so later edits such as
     * onSendCompleted change the same list the adapter was given.
     */
    private List<Object> mCommentsList = new ArrayList<>();
    /**
     * Set in onServiceConnected. Binding is asynchronous, so calls on mPlayService are guarded by
     * this flag.
     */
    private boolean mPlayServiceBounded = false;
    /**
     * Two worker threads run the list searches in focusToComment and the perform* methods. Adapter
     * notifications from those tasks are always posted back to the main thread through
     * Util.postOnMainThread.
     */
    // One thread, so the row updates reach the main thread in the order the services report them.
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * These flags tell which writing section is inflated in the bottom container. The toggles
     * clear one before the other is shown, and onSaveInstanceState and the LiveData observer use
     * them to reopen the same section after recreation.
     */
    private boolean mCommentSection = false;
    private boolean mAnswerSection = false;
    private TextView txtExamExpireDate;
    /**
     * Holds the answer editor's pending files and recorded voices, so they survive recreation. Its
     * two LiveData lists drive manageAnswerAttachments and the isAnswerAttachmentChanged flag.
     */
    private AttachmentsViewModel mAttachmentsViewModel;
    /**
     * Answer text, ids and already uploaded attachments that sendAnswer gathers. getParams adds
     * the newly uploaded attachments to it and builds the request from it.
     */
    private AnswerModelForSend mAnswerModelForSend;
    /**
     * List handed to AttachedVoiceBottomSheet through getAttachedFilesLiveData.
     * openAttachedVoiceDialog sets it right before the sheet is shown.
     */
    private MutableLiveData<List<AttachedVoiceModel>> mAttachedFilesLiveData;
    private AttachmentsAdapter mAnswerAttachmentsAdapter;
    private HomeworkAnswerViewModel mHomeworkAnswerViewModel;
    private OnPlayListener mOnPlayListener;
    private OnListItemClickListener<List<AttachmentModel>> mOnMoreClickListener;
    private OnListItemLongClickListener<AttachmentModel> mOnAttachmentLongClickListener;
    private OnListItemClickListener<ChatItemModel> mOnReplySectionClickListener;
    private OnListItemClickListener<ChatItemModel> mOnCommentClickListener;
    private OnListItemClickListener<ChatItemModel> mOnErrorInfoClickListener;
    private OnListItemClickListener<ChatItemModel> mCommentAttachmentClickListener;
    private HomeworkCommentsAdapter.OnPlayerSeekChangeListener mOnPlayerSeekChangeListener;
    private HomeworkCommentsAdapter.OnAttachmentItemClickListener mOnAttachmentItemClickListener;
    private HomeworkCommentsAdapter.OnUploadClickListener mOnUploadClickListener;
    private HomeworkCommentsAdapter.OnDownloadClickListener mOnDownloadClickListener;
    private HomeworkCommentsAdapter.OnCancelListener mOnUploadCancelListener;
    private PermissionUtil mPermissionUtil;
    /**
     * Running open or close animation of the reply bar. It is kept so the next open or close can
     * cancel it before starting its own.
     */
    private ValueAnimator mReplySectionAnimator;
    private ObjectAnimator mRecordingDotAnimator;
    /**
     * Player inside the top panel, used for the question's and the answer's audio. It is created
     * together with the panel in showBottomPlayerPanel and is null until then.
     */
    private SmartPlayer2 mSmartPlayer;
    private OnListItemClickListener<AttachedModel> mOnAnswerAttachmentItemClickListener;
    private OnListItemClickListener<AttachedModel> mOnAnswerAttachmentDeleteClickListener;
    private PlayService.OnPlayCallback mOnServicePlayCallback;

    /**
     * The order of steps matters. Views are found and the intent is read before initViews uses
     * both, and initListeners fills the listener fields before they are handed to the adapter. A
     * fresh start fetches the list from the server; after recreation the question and answer are
     * read back from their saved Gson strings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView. This one enables the
        // shared-element transition that openAttachment starts when it opens an image.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        setContentView(R.layout.activity_homework_answers_comments);
        // Both ViewModels are scoped to this activity, so they outlive a configuration change and
        // keep the comment list and the pending answer attachments.
        mAttachmentsViewModel = new ViewModelProvider(HomeworkAnswersCommentActivity.this).get(AttachmentsViewModel.class);
        mHomeworkAnswerViewModel = new ViewModelProvider(HomeworkAnswersCommentActivity.this).get(HomeworkAnswerViewModel.class);
        mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        mHomeworkCommentsAdapter = new HomeworkCommentsAdapter();
        mSendCallbackMap = new HashMap<>();
        mUploadCallbackMap = new HashMap<>();
        mDownloadCallbackMap = new HashMap<>();
        mPermissionUtil = new PermissionUtil(HomeworkAnswersCommentActivity.this, this);
        findViews();
        getDataFromIntent();
        initListeners();

        initViews();

        mLayoutManager = new HomeworkCommentLinearLayoutManager(this);
        mCommentRecyclerView.setLayoutManager(mLayoutManager);
        mCommentRecyclerView.addItemDecoration(new HomeWorkCommentItemDecoration(this));

        // The listener fields are null until initListeners runs, which is why the adapter gets
        // them only after that call.
        mHomeworkCommentsAdapter.setOnReplyButtonClickListener(mOnReplyButtonClickListener);
        mHomeworkCommentsAdapter.setCancelListener(mOnUploadCancelListener);
        mHomeworkCommentsAdapter.setOnUploadClickListener(mOnUploadClickListener);
        mHomeworkCommentsAdapter.setOnCommentAttachmentClickListener(mCommentAttachmentClickListener);
        mHomeworkCommentsAdapter.setOnCommentClickListener(mOnCommentClickListener);
        mHomeworkCommentsAdapter.setOnReplySectionClickListener(mOnReplySectionClickListener);
        mHomeworkCommentsAdapter.setOnDownloadClickListener(mOnDownloadClickListener);
        mHomeworkCommentsAdapter.setOnAttachmentItemClickListener(mOnAttachmentItemClickListener);
        mHomeworkCommentsAdapter.setOnPlayListener(mOnPlayListener);
        mHomeworkCommentsAdapter.setOnMoreClickListener(mOnMoreClickListener);
        mHomeworkCommentsAdapter.setOnAttachmentLongClickListener(mOnAttachmentLongClickListener);
        mHomeworkCommentsAdapter.setOnPlayerSeekChangeListener(mOnPlayerSeekChangeListener);
        mHomeworkCommentsAdapter.setOnAddAnswerButtonClickListener(mOnAddAnswerButtonClickListener);
        mHomeworkCommentsAdapter.setOnEditAnswerClickListener(mOnEditAnswerButtonClickListener);
        mHomeworkCommentsAdapter.setOnAddCommentButtonClickListener(mOnAddCommentButtonClickListener);
        mHomeworkCommentsAdapter.setOnErrorInfoClickListener(mOnErrorInfoClickListener);
        mCommentRecyclerView.setAdapter(mHomeworkCommentsAdapter);
        // LiveData delivers to this observer once the activity is started, which comes after the
        // question and answer are restored at the end of onCreate. It runs again each time the
        // list is set.
        mHomeworkAnswerViewModel.getCommentListLiveData().observe(HomeworkAnswersCommentActivity.this, new Observer<List<Object>>() {
            @Override
            public void onChanged(List<Object> objects) {
                // Items 0 and 1 are always the question and the answer, so a writing section is
                // opened here only when at least one comment follows them and none is open yet.
                if (objects.size() > 2 && !mCommentSection && !mAnswerSection) {
                    // After recreation the saved writing mode picks the section. Passing
                    // savedInstanceState on makes showAnswerSection keep the ViewModel's edited
                    // attachments instead of reseeding them. Example: with no mode saved, getInt
                    // returns 0, which is not 88, so the comment section opens.
                    if (savedInstanceState != null) {
                        if (savedInstanceState.getInt(KEY_WRITING_MODE) == WRITING_MODE_ANSWER) {
                            showAnswerSection((Answer) objects.get(1), false, savedInstanceState);
                        } else {
                            showAddCommentSection(false);
                        }
                    } else {
                        showAddCommentSection(false);
                    }
                }
                // After recreation the list comes from the ViewModel, so later changes go to it.
                mCommentsList = objects;
                mHomeworkCommentsAdapter.setCommentModels(objects);
                hideLoading();
            }
        });
        // On a fresh start the list comes from the server. A recreated activity skips the fetch
        // because the ViewModel's LiveData still holds the list and delivers it again.
        if (savedInstanceState == null) {
            fetchCommentsAndUpdateList();
        } else {
            mHomeworkAnswerModel = new Gson().fromJson(
                    savedInstanceState.getString("mHomeworkAnswerModel"), Answer.class);
            mQuestion = new Gson().fromJson(savedInstanceState.getString("mQuestion"),
                    HomeworkQuestionModel.class);
        }

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCommentSection) {
            outState.putInt(KEY_WRITING_MODE, WRITING_MODE_COMMENT);
        } else if (mAnswerSection) {
            outState.putInt(KEY_WRITING_MODE, WRITING_MODE_ANSWER);
        }
        outState.putString("mQuestion", new Gson().toJson(mQuestion));
        outState.putString("mHomeworkAnswerModel", new Gson().toJson(mHomeworkAnswerModel));
    }

    /**
     * Shows only the progress bar. hideLoading shows only the list, and error display is left to
     * ErrorHandlerUtil in fetchCommentsAndUpdateList.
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
     * Builds the adapter, player and answer-attachment callbacks as fields, so onCreate can hand
     * them to the adapter and showAnswerSection can hand some of them to its attachment adapter.
     * Each callback only routes the event to a method of this activity.
     */
    private void initListeners() {
        mOnReplyButtonClickListener = new OnListItemClickListener<ChatItemModel>() {
            @Override
            public void onItemClicked(int position, ChatItemModel model) {
                showReplyToSection(model);
            }
        };

        // Upload cancels go to SendCommentService by sendingId. Download cancels use the file id
        // of the comment's first attachment, the same one downloadFile started.
        mOnUploadCancelListener = new HomeworkCommentsAdapter.OnCancelListener() {
            @Override
            public void onUploadCanceled(String sendingId) {
                if (mSendCommentService != null) {
                    mSendCommentService.cancelUpload(sendingId);
                }
            }

            @Override
            public void onDownloadCanceled(ChatItemModel chatItemModel) {
                if (mDownloadService != null) {
                    mDownloadService.cancelDownload(chatItemModel.getAttachmentModels().get(0).getFileId());
                }
            }
        };
        mOnDownloadClickListener = new HomeworkCommentsAdapter.OnDownloadClickListener() {
            @Override
            public void onDownloadClicked(ChatItemModel chatItemModel) {
                downloadFile(chatItemModel);
            }
        };
        mOnUploadClickListener = new HomeworkCommentsAdapter.OnUploadClickListener() {
            @Override
            public void onUploadClicked(String sendingId) {
                resendComment(sendingId);
            }
        };
        mCommentAttachmentClickListener = new OnListItemClickListener<ChatItemModel>() {
            @Override
            public void onItemClicked(int position, ChatItemModel model) {
                openAttachment(position, model);
            }
        };

        mOnCommentClickListener = new OnListItemClickListener<ChatItemModel>() {
            @Override
            public void onItemClicked(int position, ChatItemModel model) {
                // Deleted comments and comments still being sent get no menu, so the menu's reply,
                // delete and resend act only on a settled row.
                if (model.getCommentStatus() != ChatItemModel.COMMENT_STATUS_DELETED &&
                        model.getSendStatus() != ChatItemModel.SEND_STATUS_SENDING) {
                    showCommentMoreBottomSheet(model);
                }
            }
        };

        mOnReplySectionClickListener = new OnListItemClickListener<ChatItemModel>() {
            @Override
            public void onItemClicked(int position, ChatItemModel model) {
                focusToComment(model);
            }
        };

        mOnPlayListener = new OnPlayListener() {
            @Override
            public void onPlay(String fileId, File audioFile, PlayButton playButton, Object extra) {
                // The question's and the answer's audio play in the top SmartPlayer panel. Comment
                // audio plays through the bound PlayService, which reports progress back through
                // mOnServicePlayCallback.
                if (extra instanceof HomeworkQuestionModel || extra instanceof Answer) {
                    showBottomPlayerPanel(fileId, audioFile, playButton, extra);
                } else {
                    playAudio(fileId, audioFile, extra);
                }
            }

            @Override
            public void onStop(String fileId, File audioFile, PlayButton playButton, Object extra) {
                // The service player is paused in every case, and for question or answer audio the
                // top panel's player is also paused and stopped.
                pauseAudio(fileId, audioFile, extra);
                if (extra instanceof HomeworkQuestionModel || extra instanceof Answer) {
                    mSmartPlayer.pauseMedia();
                    mSmartPlayer.stopToPlay();
                }
            }
        };
        mOnMoreClickListener = new OnListItemClickListener<List<AttachmentModel>>() {
            @Override
            public void onItemClicked(int position, List<AttachmentModel> items) {
                openMoreBottomSheet(items);
            }
        };
        mOnAttachmentItemClickListener = new HomeworkCommentsAdapter.OnAttachmentItemClickListener() {
            @Override
            public void onAttachmentDownloadClicked(AttachmentModel attachmentModel, Object object) {
                downloadAttachment(attachmentModel, object);
            }

            @Override
            public void onAttachmentCancelClicked(AttachmentModel attachmentModel, Object listModel) {
                cancelAttachmentDownload(attachmentModel, listModel);
            }

            @Override
            public void onAttachmentClicked(AttachmentModel attachmentModel, Object listModel) {
                // Images with a local file open in the single-image screen. Other types open
                // through FileUtil.openFile with "disable_screenshot" set, plus the end time and a
                // timer when the homework type is 2, the type that initViews titles as an exam. If
                // no app can open the file, a toast says so.
                int fileModelTypeFromExtension = FileUtil.getFileModelTypeFromExtension(attachmentModel.getExtension());
                if (fileModelTypeFromExtension == FileUtil.FileType.TYPE_IMAGE) {
                    if (attachmentModel.getFile() != null)
                        openAttachmentImageViewActivity(attachmentModel.getFile(), attachmentModel.getOriginalFileName());
                } else {
                    Bundle bundle = new Bundle();
                    if (mHomeworkModel.getHomeworkType() == 2) {
                        bundle.putString("expire_date_time", mHomeworkModel.getEndDateTime());
                        bundle.putBoolean("show_expire_timer", true);
                    }
                    bundle.putBoolean("disable_screenshot", true);
                    bundle.putString("pdf_name", attachmentModel.getOriginalFileName());
                    FileUtil.openFile(HomeworkAnswersCommentActivity.this, attachmentModel.getFile(), bundle, () ->
                            Toast.makeText(HomeworkAnswersCommentActivity.this, R.string.no_app_found_to_open_file, Toast.LENGTH_SHORT).show());
                }
            }
        };

        // Progress goes to performSeekPlayer; start, end and pause go straight to the adapter so
        // the row's play button follows the service.
        mOnServicePlayCallback = new PlayService.OnPlayCallback() {
            @Override
            public void onPlayProgress(int progress, String fileId, Object listModel, long audioLength) {
                performSeekPlayer(progress, fileId, listModel, audioLength);
            }

            @Override
            public void onAudioEnd(String fileId, Object listModel) {
                mHomeworkCommentsAdapter.audioEnded(fileId, listModel);
            }

            @Override
            public void onAudioStarted(String fileId, Object listModel) {
                mHomeworkCommentsAdapter.audioStarted(fileId, listModel);
            }

            @Override
            public void onAudioStopped(String fileId, Object listModel) {
                mHomeworkCommentsAdapter.audioPaused(fileId, listModel);
            }
        };

        // A seek made by the user on a comment's player moves the service's playback, but only
        // once the service is bound.
        mOnPlayerSeekChangeListener = new HomeworkCommentsAdapter.OnPlayerSeekChangeListener() {
            @Override
            public void onAudioSeekChanged(int progress, String fileId, Object listModel) {
                if (mPlayServiceBounded)
                    mPlayService.seekTo(progress, fileId);
            }
        };

        // Add and edit open the same answer editor, preloaded with the given answer's text and
        // attachments.
        mOnAddAnswerButtonClickListener = new OnListItemClickListener<Answer>() {
            @Override
            public void onItemClicked(int position, Answer answer) {
                toggleToAddAnswerSection(answer);
            }
        };

        mOnEditAnswerButtonClickListener = new OnListItemClickListener<Answer>() {
            @Override
            public void onItemClicked(int position, Answer answer) {
                toggleToAddAnswerSection(answer);
            }
        };

        mOnAddCommentButtonClickListener = new OnListItemClickListener<Answer>() {
            @Override
            public void onItemClicked(int position, Answer answer) {
                toggleToCommentSection();
            }
        };

        mOnAnswerAttachmentItemClickListener = new OnListItemClickListener<AttachedModel>() {
            @Override
            public void onItemClicked(int position, AttachedModel attachedModel) {
                // Images open full screen, the voice entry opens the sheet that lists the recorded
                // voices, and other files open through FileUtil.openFile with the same bundle that
                // comment attachments use.
                switch (attachedModel.getModelType()) {
                    case AttachedModel.MODEL_TYPE_IMAGE: {
                        openAttachedImageInFullScreen(attachedModel);
                        break;
                    }
                    case AttachedModel.MODEL_TYPE_VOICE: {
                        openAttachedVoiceDialog();
                        break;
                    }
                    default: {
                        Bundle bundle = new Bundle();
                        if (mHomeworkModel.getHomeworkType() == 2) {
                            bundle.putString("expire_date_time", mHomeworkModel.getEndDateTime());
                            bundle.putBoolean("show_expire_timer", true);
                        }
                        bundle.putBoolean("disable_screenshot", true);
                        bundle.putString("pdf_name", attachedModel.getName());
                        FileUtil.openFile(getApplicationContext(), attachedModel.getFile(), bundle, () ->
                                Toast.makeText(HomeworkAnswersCommentActivity.this, R.string.no_app_found_to_open_file, Toast.LENGTH_SHORT).show());
                        break;
                    }
                }
            }
        };

        mOnAnswerAttachmentDeleteClickListener = new OnListItemClickListener<AttachedModel>() {
            @Override
            public void onItemClicked(int position, AttachedModel item) {
                // The voice entry stands for all recorded voices at once, because
                // manageAnswerAttachments collapses them into one. Clearing it deletes each voice
                // model's local file and empties the voice list. Other entries are removed by
                // their local file when they have one, otherwise by server file id, as for
                // attachments that came with the saved answer.
                if (item.getModelType() == AttachedModel.MODEL_TYPE_VOICE) {
                    for (AttachedVoiceModel model : mAttachmentsViewModel.getVoiceFilesModels()) {
                        if (
                                model.getFile() != null) {
                            model.getFile().delete();
                        }
                    }
                    mAttachmentsViewModel.clearVoices();
                } else {
                    if (item.getFile() != null)
                        mAttachmentsViewModel.removeFile(item.getFile());
                    else
                        mAttachmentsViewModel.removeFileById(item.getFileId());
                }
            }
        };

        mOnErrorInfoClickListener = new OnListItemClickListener<ChatItemModel>() {
            @Override
            public void onItemClicked(int position, ChatItemModel item) {
                // Shows the error text that performCommentSendFailed stored on the row.
                new AlertDialog.Builder(HomeworkAnswersCommentActivity.this)
                        .setMessage(item.getErrorInfo())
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
        mOnAttachmentLongClickListener = new OnListItemLongClickListener<AttachmentModel>() {
            @Override
            public void onItemLongClick(int position, AttachmentModel item) {
                openAttachmentDetail(item);
            }
        };
    }

    /**
     * The tag lookup keeps a second long press from stacking another detail dialog while one is
     * showing.
     */
    private void openAttachmentDetail(AttachmentModel model) {
        AttachmentDetailDialog dialog = AttachmentDetailDialog.getInstance(model);
        if (getSupportFragmentManager().findFragmentByTag("attachment_detail_dialog") == null)
            dialog.show(getSupportFragmentManager(), "attachment_detail_dialog");

    }

    /**
     * The voice LiveData is stored first because the sheet reads it back through
     * getAttachedFilesLiveData.
     */
    private void openAttachedVoiceDialog() {
        setAttachedFilesLiveData(mAttachmentsViewModel.getAttachedVoiceModelLiveData());
        AttachedVoiceBottomSheet dialog = AttachedVoiceBottomSheet.getInstance(this);
        if (getSupportFragmentManager().findFragmentByTag("attached_voice_dialog") == null)
            dialog.show(getSupportFragmentManager(), "attached_voice_dialog");
    }

    /**
     * Builds a one-item slider: the local path when the file is on the device, otherwise the
     * server file id for the slider to load.
     */
    private void openAttachedImageInFullScreen(AttachedModel attachedModel) {
        Intent intent = new Intent(this, FullScreenSliderActivity.class);
        List<DownloadablePhotoSlider.SliderModel> models = new ArrayList<>();
        DownloadablePhotoSlider.SliderModel sliderModel = new DownloadablePhotoSlider.SliderModel();
        if (attachedModel.getFile() == null) {
            sliderModel.setFileId(attachedModel.getFileId());
        } else {
            sliderModel.setFilePath(attachedModel.getFile().getPath());
        }
        models.add(sliderModel);
        intent.putExtra("slider_model_json",
                FullScreenSliderActivity.generateSliderModelJason(models));
        intent.putExtra("show_toolbar", false);
        startActivity(intent);
    }

    public void setAttachedFilesLiveData(MutableLiveData<List<AttachedVoiceModel>> attachedFilesLiveData) {
        mAttachedFilesLiveData = attachedFilesLiveData;
    }

    /**
     * Clears both edit flags before anything else, so after switching to comments onBackPressed no
     * longer warns about answer edits. When the answer editor is open, the comment section is
     * inflated only after the editor's slide-out ends, so the two never share the container during
     * the animation.
     */
    private void toggleToCommentSection() {
        isAnswerTextChanged = false;
        isAnswerAttachmentChanged = false;
        if (mCommentSection) return;
        if (mAnswerSection) {
            hideAnswerSection(new Runnable() {
                @Override
                public void run() {
                    showAddCommentSection(true);
                }
            });
        } else {
            showAddCommentSection(true);
        }
    }

    /**
     * Counterpart of toggleToCommentSection. It leaves the edit flags alone, and an already open
     * answer editor is left as it is.
     */
    private void toggleToAddAnswerSection(Answer answer) {
        if (mAnswerSection) return;
        if (mCommentSection) {
            hideAddCommentSection(new Runnable() {
                @Override
                public void run() {
                    showAnswerSection(answer, true, null);
                }
            });
        } else {
            showAnswerSection(answer, true, null);
        }
    }

    /**
     * Inflates the answer editor into the bottom container and preloads it. The answer's
     * attachments are split by extension into voice and file models, and defaultAttachments keeps
     * both as the baseline that attachmentsEdited compares against. expand chooses the slide-in. A
     * non-null savedInstanceState means the ViewModel already holds the student's edits, so it is
     * not reseeded.
     */
    private void showAnswerSection(Answer answer, boolean expand, Bundle savedInstanceState) {
        mAnswerSection = true;
        final String defaultAnswerText = answer.getAnswerText();
        final List<AttachedVoiceModel> voiceModels = new ArrayList<>();
        final List<AttachedFileModel> fileModels = new ArrayList<>();
        final List<AttachedModel> defaultAttachments = new ArrayList<>();
        for (AttachmentModel attachmentModel : answer.getAttachments()) {
            if (FileUtil.getFileModelTypeFromExtension(attachmentModel.getExtension()) == FileUtil.FileType.TYPE_VOICE) {
                AttachedVoiceModel voiceModel = new AttachedVoiceModel(attachmentModel.getFileId(), attachmentModel.getExtension());
                voiceModels.add(voiceModel);
                defaultAttachments.add(voiceModel);
            } else {
                AttachedFileModel fileModel = new AttachedFileModel(attachmentModel.getFileId(), attachmentModel.getExtension());
                fileModels.add(fileModel);
                defaultAttachments.add(fileModel);
            }
        }
        FrameLayout sendCommentSectionContainer = findViewById(R.id.activity_homework_answers_comment_sendCommentSectionContainer);
        // With attachToRoot set to true, inflate returns the container itself, so the view handled
        // below is the container, and the findViewById calls search inside it.
        View answerView = LayoutInflater.from(this).inflate(R.layout.section_homework_add_answer, sendCommentSectionContainer, true);
        if (expand) {
            answerView.setVisibility(View.INVISIBLE);
            // Posted because the height is known only after layout. The view waits INVISIBLE,
            // starts one height down, and slides to 0 in 200 ms while the toolbar label moves by
            // the same amount.
            answerView.post(() -> {
                answerView.setTranslationY(answerView.getMeasuredHeight());
                answerView.setVisibility(View.VISIBLE);
                txtToolbarAskQuestion.setTranslationY(answerView.getMeasuredHeight());
                txtToolbarAskQuestion.setVisibility(View.VISIBLE);
                ValueAnimator animator = ValueAnimator.ofFloat(answerView.getMeasuredHeight(), 0);
                animator.setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float translationY = (float) animation.getAnimatedValue();
                        answerView.setTranslationY(translationY);
                        txtToolbarAskQuestion.setTranslationY(translationY);
                    }
                });
                animator.start();
            });
        } else {
            answerView.setVisibility(View.VISIBLE);
            txtToolbarAskQuestion.setVisibility(View.VISIBLE);
            txtToolbarAskQuestion.setTranslationY(0);
            answerView.setTranslationY(0);
        }
        ImageButton btnSendComment = answerView.findViewById(R.id.activity_homework_answers_comment_btnSendComment);
        ImageButton btnAddFile = answerView.findViewById(R.id.activity_homework_answers_comment_btnAddFile);
        FrameLayout attachmentPanelCont = answerView.findViewById(R.id.section_homework_answer_attachmentContainer);
        RecyclerView rvAttachmentPanel = answerView.findViewById(R.id.section_homework_answer_attachmentRecyclerView);
        EditText edtComment = answerView.findViewById(R.id.activity_homework_answers_comment_edtComment);
        edtComment.setHint(R.string.insert_answer);
        RecordPanel recordPanel = answerView.findViewById(R.id.activity_homework_answers_comment_recordPanel);
        recordPanel.setOnRecordListener(new RecordPanel.OnRecordListener() {
            @Override
            public void onStartRecording() {
                checkRecordPermissionAndStartRecording(ATTACHMENT_MODE_ANSWER);
            }

            @Override
            public void onStopRecording(int recordedTimeSec) {
                stopRecording(recordedTimeSec, ATTACHMENT_MODE_ANSWER);
            }
        });
        // Sends the current text; the attachments are read from the ViewModel at click time, not
        // when the editor opened.
        btnSendComment.setOnClickListener(v -> sendAnswer(answer, mQuestion.getQuestionID(), answer.getAnswerID(), edtComment.getText().toString()));
        btnAddFile.setOnClickListener(v -> checkPermissionAndOpenAddImageDialog(REQ_CODE_ADD_ANSWER_ATTACHMENT));
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button hides only when the text and both attachment lists are empty.
                // isAnswerTextChanged compares with the answer's original text: for example,
                // changing "abc" to "abd" and back to "abc" leaves it false.
                if (TextUtils.isEmpty(s)) {
                    if (mAttachmentsViewModel.getFiles().size() + mAttachmentsViewModel.getVoiceFilesModels().size() == 0)
                        hideBtnSend(btnSendComment);
                    isAnswerTextChanged = !Objects.equals("", defaultAnswerText);
                } else {
                    showBtnSend(btnSendComment);
                    isAnswerTextChanged = !Objects.equals(s.toString(), defaultAnswerText);
                }
            }
        });
        mAnswerAttachmentsAdapter = new AttachmentsAdapter();
        mAnswerAttachmentsAdapter.setOnClearButtonClickListener(mOnAnswerAttachmentDeleteClickListener);
        mAnswerAttachmentsAdapter.setOnItemClickListener(mOnAnswerAttachmentItemClickListener);
        rvAttachmentPanel.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvAttachmentPanel.setAdapter(mAnswerAttachmentsAdapter);
        // Set after the watcher is attached, so the watcher runs once and sets the first send
        // button state and isAnswerTextChanged.
        edtComment.setText(answer.getAnswerText());
        // Observers from an earlier opening are removed first, so a change is not handled once for
        // each earlier opening against an old baseline.
        mAttachmentsViewModel.getAttachedFilesModelLiveData().removeObservers(this);
        mAttachmentsViewModel.getAttachedFilesModelLiveData().observe(this, new Observer<List<AttachedFileModel>>() {
            @Override
            public void onChanged(List<AttachedFileModel> attachedFileModels) {
                // 0 stands for the file list here; the voice observer passes MODEL_TYPE_VOICE
                // instead.
                manageAnswerAttachments(attachedFileModels, 0);
                isAnswerAttachmentChanged = attachmentsEdited(defaultAttachments);
            }
        });
        mAttachmentsViewModel.getAttachedVoiceModelLiveData().removeObservers(this);
        mAttachmentsViewModel.getAttachedVoiceModelLiveData().observe(this, new Observer<List<AttachedVoiceModel>>() {
            @Override
            public void onChanged(List<AttachedVoiceModel> attachedVoiceModels) {
                manageAnswerAttachments(attachedVoiceModels, AttachedModel.MODEL_TYPE_VOICE);
                isAnswerAttachmentChanged = attachmentsEdited(defaultAttachments);
            }
        });
        // Only a fresh opening seeds the ViewModel with the saved answer's attachments. After
        // recreation the ViewModel keeps whatever the student had added or removed.
        if (savedInstanceState == null) {
            if (voiceModels.size() > 0)
                mAttachmentsViewModel.setVoiceFiles(voiceModels);
            if (fileModels.size() > 0)
                mAttachmentsViewModel.setFiles(fileModels);
        }
    }

    /**
     * Clears the flag at once, then slides the editor and the toolbar label down by the editor's
     * height in 200 ms. At the end it removes the editor, hides the label and runs the follow-up,
     * which is how the toggles open the other section after this one is gone.
     */
    private void hideAnswerSection(Runnable onAnimationEndedRunnable) {
        mAnswerSection = false;
        FrameLayout sendCommentSectionContainer = findViewById(R.id.activity_homework_answers_comment_sendCommentSectionContainer);
        final View answerView = findViewById(R.id.homework_answer_view);
        if (answerView != null) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, answerView.getMeasuredHeight());
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    answerView.setTranslationY(value);
                    txtToolbarAskQuestion.setTranslationY(value);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    sendCommentSectionContainer.removeView(answerView);
                    txtToolbarAskQuestion.setVisibility(View.INVISIBLE);
                    onAnimationEndedRunnable.run();
                }
            });
            animator.start();
        }
    }

    /**
     * A different count is enough to report a change; otherwise each current voice and file must
     * be found in the baseline by equals. Example: baseline A, B and current A, C have the same
     * count, but C is not in the baseline, so it returns true. The same members in another order
     * return false.
     */
    private boolean attachmentsEdited(List<AttachedModel> defaultList) {
        List<AttachedVoiceModel> voiceModels = mAttachmentsViewModel.getVoiceFilesModels();
        List<AttachedFileModel> fileModels = mAttachmentsViewModel.getFiles();
        int size = voiceModels.size() + fileModels.size();
        if (defaultList.size() != size) {
            return true;
        }
        for (AttachedVoiceModel voiceModel : voiceModels) {
            if (!defaultList.contains(voiceModel)) return true;
        }
        for (AttachedFileModel fileModel : fileModels) {
            if (!defaultList.contains(fileModel)) return true;
        }
        return false;
    }

    /**
     * Edit flags read by onBackPressed to warn before leaving with unsent answer changes.
     * toggleToCommentSection clears both.
     */
    private boolean isAnswerAttachmentChanged = false;
    private boolean isAnswerTextChanged = false;

    /**
     * Rebuilds the panel list from a copy of the adapter's current list. All voices are collapsed
     * into one entry at index 0 whose name shows their count, and files follow it. The voice type
     * updates only that head entry; any other type replaces everything after it. Example: from
     * [voice(2), a.pdf], three voices rename the head to show 3, and then a file list of [b.jpg]
     * gives [voice(3), b.jpg].
     */
    private void manageAnswerAttachments(List<? extends AttachedModel> newAttachments, int type) {
        List<AttachedModel> oldList = mAnswerAttachmentsAdapter.getCurrentList();
        final List<AttachedModel> newList = new ArrayList<>(oldList);
        if (type == AttachedModel.MODEL_TYPE_VOICE) {
            int size = newAttachments.size();
            if (size > 0) {
                if (newList.size() > 0) {
                    AttachedModel attachedModel = newList.get(0);
                    if (attachedModel.getModelType() == AttachedModel.MODEL_TYPE_VOICE) {
                        // The head object is shared by the old and new lists, so its renamed count
                        // is announced with an explicit change notification carrying the
                        // "record_count" payload.
                        attachedModel.setName(getString(R.string.recorded_voice_subTitle, size));
                        mAnswerAttachmentsAdapter.notifyItemChanged(0, "record_count");
                    } else {
                        // A new head entry has no file id; it only carries the count label.
                        AttachedModel voiceModel = new AttachedVoiceModel(null, AttachedModel.MODEL_TYPE_VOICE);
                        voiceModel.setName(getString(R.string.recorded_voice_subTitle, size));
                        newList.add(0, voiceModel);
                    }
                } else {
                    AttachedModel voiceModel = new AttachedVoiceModel(null, AttachedModel.MODEL_TYPE_VOICE);
                    voiceModel.setName(getString(R.string.recorded_voice_subTitle, size));
                    newList.add(0, voiceModel);
                }
            } else {
                // With no voices left, the head entry is dropped if there is one.
                if (newList.size() > 0) {
                    AttachedModel attachedModel = newList.get(0);
                    if (attachedModel.getModelType() == AttachedModel.MODEL_TYPE_VOICE) {
                        newList.remove(0);
                    }
                }
            }
        } else {
            if (newList.size() > 0) {
                AttachedModel attachedModel = newList.get(0);
                if (attachedModel.getModelType() == AttachedModel.MODEL_TYPE_VOICE) {
                    newList.clear();
                    newList.add(attachedModel);
                    newList.addAll(newAttachments);
                } else {
                    newList.clear();
                    newList.addAll(newAttachments);
                }
            } else {
                newList.addAll(newAttachments);
            }
        }
        ImageButton btnSendComment = findViewById(R.id.activity_homework_answers_comment_btnSendComment);
        EditText edtComment = findViewById(R.id.activity_homework_answers_comment_edtComment);
        final Runnable onListSubmitted = () -> {
            if (newList.size() > 0) {
                showAnswerAttachmentPanel();
                showBtnSend(btnSendComment);
            } else {
                hideAttachmentPanel();
                if (TextUtils.isEmpty(edtComment.getText())) hideBtnSend(btnSendComment);
            }
        };
        // An empty list is submitted as null and followed by a full refresh. The callback then
        // hides the panel, and the send button too when the text is empty.
        if (newList.size() == 0) {
            mAnswerAttachmentsAdapter.submitList(null, onListSubmitted);
            mAnswerAttachmentsAdapter.notifyDataSetChanged();
        } else {
            mAnswerAttachmentsAdapter.submitList(newList, onListSubmitted);
        }
    }

    /**
     * Slides the answer attachment panel 48 dp down in 150 ms and then sets it GONE. Nothing
     * happens when the editor is not inflated.
     */
    private void hideAttachmentPanel() {
        View attachmentContainer = findViewById(R.id.section_homework_answer_attachmentContainer);
        if (attachmentContainer == null) return;
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        attachmentContainer.post(() ->
                attachmentContainer.animate()
                        .translationY(height)
                        .setDuration(150)
                        .withEndAction(() -> attachmentContainer.setVisibility(View.GONE))
                        .start());
    }

    /**
     * A visible panel is skipped, so repeated list updates do not restart the slide. Otherwise the
     * panel starts 48 dp down and slides up to 0 in 150 ms.
     */
    private void showAnswerAttachmentPanel() {
        View attachmentContainer = findViewById(R.id.section_homework_answer_attachmentContainer);
        if (attachmentContainer == null) return;
        if (attachmentContainer.getVisibility() == View.VISIBLE) return;
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        attachmentContainer.setTranslationY(height);
        attachmentContainer.setVisibility(View.VISIBLE);
        attachmentContainer.post(() ->
                attachmentContainer.animate()
                        .translationY(0)
                        .setDuration(150)
                        .start());
    }

    /**
     * Inflates the comment composer into the bottom container, wires send, attach and record, and
     * swaps the record and attach buttons for the send button while there is text.
     */
    private void showAddCommentSection(boolean needsAnimation) {
        mCommentSection = true;
        FrameLayout sendCommentSectionContainer = findViewById(R.id.activity_homework_answers_comment_sendCommentSectionContainer);
        View sectionView = LayoutInflater.from(this).inflate(R.layout.section_homework_add_comment_layout, sendCommentSectionContainer, true);
        // Posted for the same reason as in showAnswerSection: the height is known only after
        // layout, and the section slides up from that height in 200 ms.
        if (needsAnimation) {
            sectionView.setVisibility(View.INVISIBLE);
            sectionView.post(() -> {
                sectionView.setTranslationY(sectionView.getMeasuredHeight());
                sectionView.setVisibility(View.VISIBLE);
                sectionView.animate()
                        .setDuration(200)
                        .translationY(0)
                        .start();
            });
        } else {
            sectionView.setVisibility(View.VISIBLE);
        }
        ImageButton btnSendComment = sectionView.findViewById(R.id.activity_homework_answers_comment_btnSendComment);
        ImageButton btnAddFile = sectionView.findViewById(R.id.activity_homework_answers_comment_btnAddFile);
        RecordPanel recordPanel = sectionView.findViewById(R.id.activity_homework_answers_comment_recordPanel);
        EditText edtComment = sectionView.findViewById(R.id.activity_homework_answers_comment_edtComment);
        edtComment.setHint(R.string.insert_message);

        recordPanel.setOnTimeChangeListener(new TimerTextView.OnTimeChangeListener() {
            @Override
            public void onTimeChanged(int seconds) {
                // Stops at the first tick past 180 seconds, that is at 181, and sends what was
                // recorded. Only the comment section sets this limit; the answer section's panel
                // has no time listener. The panel is stopped after this tick, so its timer ends
                // with the recording.
                if (seconds > 60 * 3) {
                    Toast.makeText(HomeworkAnswersCommentActivity.this, R.string.can_not_record_more_than_three_minutes, Toast.LENGTH_SHORT).show();
                    recordPanel.post(recordPanel::stopRecording);
                }
            }
        });
        // The typed text is sent with mCurrentAttachmentFile, which the picker and recording paths
        // set and sendComment clears.
        btnSendComment.setOnClickListener(v -> sendComment(edtComment.getText().toString(), mCurrentAttachmentFile));
        btnAddFile.setOnClickListener(v -> checkPermissionAndOpenAddImageDialog(REQ_CODE_ADD_COMMENT_ATTACHMENT));
        recordPanel.setOnRecordListener(new RecordPanel.OnRecordListener() {
            @Override
            public void onStartRecording() {
                checkRecordPermissionAndStartRecording(ATTACHMENT_MODE_COMMENT);
            }

            @Override
            public void onStopRecording(int recordedTimeSec) {
                stopRecording(recordedTimeSec, ATTACHMENT_MODE_COMMENT);
            }
        });
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text brings back the record and attach buttons and hides send; any text
                // slides them out and shows send.
                if (TextUtils.isEmpty(s)) {
                    showRecordButton(recordPanel, btnAddFile);
                    hideBtnSend(btnSendComment);
                } else {
                    hideRecordButton(recordPanel, btnAddFile);
                    showBtnSend(btnSendComment);
                }
            }
        });
    }

    /**
     * Clears the flag, slides the composer down by its height in 200 ms, then removes it and runs
     * afterHidden.
     */
    private void hideAddCommentSection(Runnable afterHidden) {
        mCommentSection = false;
        FrameLayout sendCommentSectionContainer = findViewById(R.id.activity_homework_answers_comment_sendCommentSectionContainer);
        final View sectionView = findViewById(R.id.homework_add_commentView);
        if (sectionView != null) {
            sectionView.animate().setDuration(200)
                    .translationY(sectionView.getMeasuredHeight())
                    .withEndAction(() -> {
                        sendCommentSectionContainer.removeView(sectionView);
                        afterHidden.run();
                    })
                    .start();
        }
    }

    /**
     * Splits the editor's attachments into local files, which still have to be uploaded, and
     * attachments already on the server, which are matched by file id against the answer's own
     * attachments and reused as they are. The upload dialog then uploads selectedFiles and calls
     * getParams and onSendCompleted. Example: the saved answer has x.pdf and the student adds
     * y.jpg; x.pdf goes to uploadedModels and y.jpg to selectedFiles.
     */
    private void sendAnswer(Answer answer, String questionId, String answerId, String answerText) {
        List<AttachedFileModel> files = mAttachmentsViewModel.getFiles();
        List<AttachedVoiceModel> voices = mAttachmentsViewModel.getVoiceFilesModels();
        List<AttachedModel> attachedFiles = getAttachedFiles(voices, files);
        ArrayList<File> selectedFiles = new ArrayList<>();
        List<AttachmentModel> uploadedModels = new ArrayList<>();
        List<AttachmentModel> allAttachedModels = answer.getAttachments();
        for (AttachedModel attachedModel : attachedFiles) {
            if (attachedModel.getFile() != null) {
                selectedFiles.add(attachedModel.getFile());
            } else {
                if (attachedModel.getFileId() != null) {
                    String fileId = attachedModel.getFileId();
                    for (AttachmentModel model : allAttachedModels) {
                        if (Objects.equals(model.getFileId(), fileId)) {
                            uploadedModels.add(model);
                        }
                    }
                }
            }
        }
        mAnswerModelForSend = new AnswerModelForSend();
        mAnswerModelForSend.setAnswer(answerText);
        mAnswerModelForSend.setQuestionId(questionId);
        mAnswerModelForSend.setAnswerId(answerId);
        mAnswerModelForSend.setAttachmentModels(uploadedModels);
        UploadProgressDialog dialog = UploadProgressDialog.getInstance(selectedFiles, this);
        // The tag check keeps a double tap from opening a second upload dialog.
        if (getSupportFragmentManager().findFragmentByTag("upload_dialog") == null) {
            dialog.show(getSupportFragmentManager(), "upload_dialog");
        }
    }

    @Override
    public Map<String, String> getParams(List<AttachmentModel> attachmentModels) {
        List<AttachmentModel> attachmentModelList = mAnswerModelForSend.getAttachmentModels();
        attachmentModelList.addAll(attachmentModels);
        mAnswerModelForSend.setAttachmentModels(attachmentModelList);
        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("student__id", mActiveUserId);
        params.put("question__id", mAnswerModelForSend.getQuestionId());
        params.put("answer__id", mAnswerModelForSend.getAnswerId());
        params.put("list_archive", mAnswerModelForSend.getAttachmentToJson());
        params.put("text", mAnswerModelForSend.getAnswer());
        params.put("status", "insert_pasokh_taklif");
        return params;
    }

    @Override
    public void onSendCompleted(LinkedTreeMap data) {
        // Parsing and file lookups run on a worker thread; only the list change and the adapter
        // notifications are posted back to the main thread.
        Util.EXECUTOR_SERVICE2.execute(() -> {
            String json = new Gson().toJson(data);
            JsonElement jsonElement = new Gson().fromJson(json, JsonElement.class);
            // The server's answer has each attachment matched to a local file by file id, so files
            // that are already on the device show as downloaded.
            Answer answer = new Gson().fromJson(jsonElement.getAsJsonObject().get("answer"), Answer.class);
            for (AttachmentModel attachment : answer.getAttachments()) {
                File file = FileUtil.findFileByFileId(attachment.getFileId(),
                        FileDownloader.getFolderByExtension(getApplicationContext(), attachment.getExtension()));
                if (file != null) {
                    attachment.setFile(file);
                    attachment.setDownloadState(AttachmentModel.DOWNLOAD_STATE_DOWNLOADED);
                } else {
                    attachment.setDownloadState(AttachmentModel.DOWNLOAD_STATE_NOT_DOWNLOADED);
                }
            }
            // The server's answer replaces the kept one, and its id is what sendComment uses as
            // the conversation id of later comments.
            mHomeworkAnswerModel = answer;
            // Index 1 is the answer slot. It is replaced when present, and the answer is appended
            // when the list is shorter. The shown list is changed on the main thread only.
            Util.postOnMainThread(() -> {
                if (mCommentsList.size() >= 2) {
                    mCommentsList.set(1, answer);
                    mHomeworkCommentsAdapter.notifyItemChanged(1);
                } else {
                    mCommentsList.add(answer);
                    mHomeworkCommentsAdapter.notifyItemInserted(1);
                }
            });
        });
        // Runs right away on the calling thread, without waiting for the worker: the editor closes
        // and the edit flags clear, so leaving no longer warns.
        toggleToCommentSection();
    }

    /**
     * Files come first, then voices; sendAnswer only splits the result again by whether each entry
     * has a local file.
     */
    private List<AttachedModel> getAttachedFiles(List<AttachedVoiceModel> voices, List<AttachedFileModel> files) {
        List<AttachedModel> models = new ArrayList<>();
        models.addAll(files);
        models.addAll(voices);
        return models;
    }


    /**
     * Pauses whatever the service is currently playing, once it is bound.
     */
    private void pauseAudio(String fileId, File file, Object listModel) {
        if (mPlayServiceBounded) {
            mPlayService.pauseMedia();
        }
    }

    private PlayService mPlayService;

    /**
     * Comment audio resumes from the seek position held by the row's player helper; other models
     * start at 0. If the service is not bound yet, it is bound here and playback starts in
     * onServiceConnected with the same arguments.
     */
    private void playAudio(String fileId, File file, Object listModel) {
        int position = 0;
        if (listModel instanceof ChatItemModel) {
            position = ((ChatItemModel) listModel).getPlayerHelper().seekPos;
        }
        if (mPlayServiceBounded) {
            mPlayService.setOnPlayCallback(mOnServicePlayCallback);
            mPlayService.playAudioFile(file, fileId, listModel, position);
        } else {
            int finalPos = position;
            mPlayServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mPlayServiceBounded = true;
                    PlayService.PlayBinder playBinder = (PlayService.PlayBinder) service;
                    mPlayService = playBinder.getPlayService();
                    mPlayService.setOnPlayCallback(mOnServicePlayCallback);
                    mPlayService.playAudioFile(file, fileId, listModel, finalPos);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mPlayServiceBounded = false;
                }
            };
            Intent intent = new Intent(this, PlayService.class);
            bindService(intent, mPlayServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Routes service progress: comment rows update through the adapter, and any other model moves
     * the top panel's player.
     */
    private void performSeekPlayer(int progress, String fileId, Object listModel, long audioLength) {
        if (listModel instanceof ChatItemModel) {
            mHomeworkCommentsAdapter.seekPlayer(progress, fileId, listModel, audioLength);
        } else {
            if (mSmartPlayer != null)
                mSmartPlayer.seekTo(progress);
        }
    }

    /**
     * Started for a result; onActivityResult handles it like the image preview screen, sending a
     * returned image path as a comment.
     */
    private void openAttachmentImageViewActivity(File file, String name) {
        Intent intent = new Intent(this, SingleImageViewActivity.class);
        intent.putExtra("image_path", file.getPath());
        intent.putExtra("disable_screenshot", true);
        intent.putExtra("image_name", name);
        startActivityForResult(intent, REQ_CODE_ATTACHMENT_IMAGE_VIEW);
    }

    private void openMoreBottomSheet(List<AttachmentModel> items) {
        AttachmentItemPreviewBottomSheet attachmentBottomSheet = AttachmentItemPreviewBottomSheet.getInstance(items, true);
        attachmentBottomSheet.showPreviewDialog(getSupportFragmentManager(), "attachment_bottomSheet");
    }

    /**
     * Searches the list from its end, on the executor, for the comment the clicked row replies to,
     * then asks the layout manager on the main thread to bring it into view. When no comment has
     * that id, nothing happens.
     */
    private void focusToComment(ChatItemModel commentModel) {
        mExecutorService.execute(() -> {
            List<Object> currentList = mHomeworkCommentsAdapter.getCurrentList();
            int selectedIndex = -1;
            for (int i = currentList.size() - 1; i >= 0; i--) {
                Object o = currentList.get(i);
                if (o instanceof ChatItemModel) {
                    ChatItemModel model = (ChatItemModel) o;
                    if (Objects.equals(model.getCommentId(), commentModel.getReplyId())) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
            if (selectedIndex != -1) {
                int finalSelectedIndex = selectedIndex;
                Util.postOnMainThread(() -> {
                    mLayoutManager.focusToPosition(finalSelectedIndex);
                });
            }
        });
    }

    private View mTopPlayer;

    /**
     * Inflates the top player once from its stub, parked above its place by its height and
     * invisible. Swipe-to-dismiss and the close button both hide it and release the media. Each
     * call slides the panel in when it is hidden and loads and plays the given file, so another
     * question or answer track goes into the same panel.
     */
    private void showBottomPlayerPanel(String fileId, File audioFile, PlayButton playButton, Object audioExtra) {
        // A negative height: the panel's hidden position is one player height above its place.
        final float translationY = -getResources().getDimension(R.dimen.smartPlayerHeight);
        if (mTopPlayer == null) {
            ViewStub stub = findViewById(R.id.activity_bottom_smartPlayerViewStub);
            mTopPlayer = stub.inflate();
            mSmartPlayer = mTopPlayer.findViewById(R.id.top_player_smartPlayer);
            mTopPlayer.setTranslationY(translationY);
            mTopPlayer.setTranslationX(0);
            mTopPlayer.setVisibility(View.INVISIBLE);
            // The panel's play and stop events go to the adapter, so the row's button matches the
            // panel.
            mSmartPlayer.setOnPlayListener(new OnPlayListener() {
                @Override
                public void onPlay(String fileId, File audioFile, PlayButton playButton, Object listModel) {
                    mHomeworkCommentsAdapter.audioStarted(fileId, listModel);
                }

                @Override
                public void onStop(String fileId, File audioFile, PlayButton playButton, Object listModel) {
                    mHomeworkCommentsAdapter.audioPaused(fileId, listModel);
                }
            });
            // A swipe resets the panel to its hidden position and GONE, the same state the close
            // button leaves, so the next call slides it in again.
            mTopPlayer.setOnTouchListener(new SwipeDismissTouchListener(mTopPlayer,
                    null,
                    new SwipeDismissTouchListener.DismissCallbacks() {
                        @Override
                        public void onDismiss(View view, Object token) {
                            mTopPlayer.setTranslationY(translationY);
                            mTopPlayer.setVisibility(View.GONE);
                            mSmartPlayer.releaseMedia();
                        }

                        @Override
                        public boolean canDismiss(Object token) {
                            return true;
                        }
                    }));
        }
        ImageButton btnClose = mTopPlayer.findViewById(R.id.top_player_btnClose);
        // The close listener is set again on each call; it fades and slides the panel up, then
        // hides it and releases the media.
        btnClose.setOnClickListener(v -> {
            mTopPlayer.animate().translationY(translationY).alpha(0f)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .withEndAction(() -> {
                        mTopPlayer.setTranslationY(translationY);
                        mTopPlayer.setVisibility(View.GONE);
                        mSmartPlayer.releaseMedia();
                    }).start();
        });
        // Slides in only when the panel is not already showing. The start action makes it visible
        // and resets any sideways offset left by a swipe.
        if (mTopPlayer.getVisibility() != View.VISIBLE)
            mTopPlayer.animate()
                    .translationY(0)
                    .alpha(1f)
                    .setDuration(500)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .withStartAction(() -> {
                        mTopPlayer.setVisibility(View.VISIBLE);
                        mTopPlayer.setTranslationX(0);
                    })
                    .setListener(null)
                    .start();
        mSmartPlayer.setFileId(fileId);
        mSmartPlayer.setFile(audioFile);
        mSmartPlayer.setExtra(audioExtra);
        mSmartPlayer.playAudio();
    }

    /**
     * Opens a comment's downloaded file; nothing happens until the file is on the device. Images
     * open in the single-image screen with a shared-element transition from the row's image, so
     * the row must be laid out and contain that image view. Other files open like the other
     * attachments, and a snackbar reports when no app can open them.
     */
    private void openAttachment(int position, ChatItemModel model) {
        if (model.getFile() != null) {
            int fileModelTypeFromUrl = FileUtil.getFileModelTypeFromUrl(model.getFile().getPath());
            if (fileModelTypeFromUrl == FileUtil.FileType.TYPE_IMAGE) {
                RecyclerView.LayoutManager layoutManager = mCommentRecyclerView.getLayoutManager();
                if (layoutManager != null) {
                    View viewByPosition = layoutManager.findViewByPosition(position);
                    if (viewByPosition != null) {
                        ImageView imgFile = viewByPosition.findViewById(R.id.item_homework_answers_students_imgChatImage);
                        if (imgFile == null) return;
                        Intent intent = new Intent(this, SingleImageViewActivity.class);
                        intent.putExtra("image_path", model.getFile().getPath());
                        intent.putExtra("disable_screenshot", true);
                        // The title is the first attachment's original name, or the local file
                        // name when the row has no attachment models.
                        intent.putExtra("image_name", model.getAttachmentModels() != null && model.getAttachmentModels().size() > 0 ? model.getAttachmentModels().get(0).getOriginalFileName() : model.getFile().getName());
                        startActivity(intent, ActivityOptionsCompat.
                                makeSceneTransitionAnimation(this, imgFile, getString(R.string.single_image_transition_name)).toBundle());
                    }
                }
            } else {
                Bundle bundle = new Bundle();
                if (mHomeworkModel.getHomeworkType() == 2) {
                    bundle.putString("expire_date_time", mHomeworkModel.getEndDateTime());
                    bundle.putBoolean("show_expire_timer", true);
                }
                bundle.putBoolean("disable_screenshot", true);
                bundle.putString("pdf_name", model.getAttachmentModels().get(0).getOriginalFileName());
                FileUtil.openFile(this, model.getFile(), bundle, () ->
                        new MySnackbar().simpleSnackbar(mToolbar, getString(R.string.no_app_found_to_open_file)));
            }
        }
    }

    /**
     * Wires the toolbar and picks the title from the homework type: type 2 gets the exam title and
     * the end-time line, other types the homework title and no end-time line.
     */
    private void initViews() {
        txtToolbarAskQuestion.setOnClickListener(v -> toggleToCommentSection());
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_refresh) {
                    fetchCommentsAndUpdateList();
                    return true;
                }
                return false;
            }
        });
        // Tints the back arrow white; the toolbar's layout must supply a navigation icon for this
        // call.
        DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);
        if (mHomeworkModel != null) {
            if (mHomeworkModel.getHomeworkType() == 2) {
                mToolbar.setTitle(R.string.answer_to_exam_title);
                txtExamExpireDate.setVisibility(View.VISIBLE);
                txtExamExpireDate.setText(getEntExamTimeText());
            } else {
                mToolbar.setTitle(R.string.answer_to_homework_title);
                txtExamExpireDate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses the end time as yyyy-MM-dd HH:mm:ss with an English locale and compares it with the
     * current time. It returns the ended text once that time has passed, otherwise the end date in
     * the Persian calendar with its hour and minute. Any failure, including a null or malformed
     * end time, also returns the ended text.
     */
    private String getEntExamTimeText() {
        String endDate = mHomeworkModel.getEndDateTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
        try {
            Date currentDate = Calendar.getInstance(TimeZones.ASIA_TEHRAN.getTimeZone()).getTime();
            Date examExpireDate = format.parse(endDate);
            if (currentDate.after(examExpireDate)) {
                return getString(R.string.exam_time_ended);
            } else {
                PersianCalendar examDateCal = new PersianCalendar(examExpireDate.getTime());
                int hour = examDateCal.get(Calendar.HOUR_OF_DAY);
                int minute = examDateCal.get(Calendar.MINUTE);
                return getString(R.string.exam_end_time_text_S,
                        examDateCal.getPersianShortDate(),
                        Util.formatTime(hour, minute));
            }
        } catch (Exception e) {
            return getString(R.string.exam_time_ended);
        }
    }

    /**
     * Scales the button to 0 in 150 ms and sets it GONE at the end; a button that is not visible
     * is left alone.
     */
    private void hideBtnSend(ImageButton btnSendComment) {
        if (btnSendComment.getVisibility() != View.VISIBLE) return;
        btnSendComment.animate()
                .scaleX(0)
                .scaleY(0)
                .setDuration(150)
                .withEndAction(() -> btnSendComment.setVisibility(View.GONE))
                .start();
    }

    /**
     * Makes the button visible at the start of the animation and scales it back to 1; a button
     * that is already visible is left alone.
     */
    private void showBtnSend(ImageButton btnSendComment) {
        if (btnSendComment.getVisibility() == View.VISIBLE) return;
        btnSendComment.animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(150)
                .withStartAction(() -> btnSendComment.setVisibility(View.VISIBLE))
                .start();
    }

    /**
     * The request code goes to PermissionUtil and comes back to onPermissionGranted, which opens
     * the picker for the matching section.
     */
    private void checkPermissionAndOpenAddImageDialog(int requestCode) {
        mPermissionUtil.checkPermission(requestCode,
                PermissionUtil.storageAndCameraPermissions);
    }


    /**
     * A comment takes one file, so the comment picker allows a single selection. The answer picker
     * allows several, and onActivityResult adds all of them.
     */
    private void openFilePicker(int requestCode) {
        Intent intent;
        if (requestCode == REQ_CODE_ADD_COMMENT_ATTACHMENT) {
            intent = new SmartFileBrowser.IntentBuilder()
                    .setCanSelectMultipleInFiles(false)
                    .setCanSelectMultipleInGallery(false)
                    .build(this);
        } else {
            intent = new SmartFileBrowser.IntentBuilder()
                    .setCanSelectMultipleInFiles(true)
                    .setCanSelectMultipleInGallery(true)
                    .build(this);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Shared by hide and show, so either one can cancel the other partway through.
     */
    private ValueAnimator recordButtonAnimator;

    /**
     * The view tag records the last requested state, so repeated text changes do not restart the
     * slide. The animation starts from the current offset, which lets a reversal continue
     * smoothly, and moves the record and attach buttons left by one action bar size in 150 ms.
     */
    private void hideRecordButton(View recordButton, ImageButton btnAddFile) {
        if (Objects.equals("hide", recordButton.getTag())) return;
        recordButton.setTag("hide");
        final float btnRecordTranslationToHideX = getResources().getDimension(R.dimen.actionBarSize);
        if (recordButtonAnimator != null && recordButtonAnimator.isRunning()) {
            recordButtonAnimator.cancel();
            recordButtonAnimator.removeAllUpdateListeners();
        }
        recordButtonAnimator = ValueAnimator.ofFloat(recordButton.getTranslationX(), -btnRecordTranslationToHideX);
        recordButtonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                recordButton.setTranslationX(value);
                btnAddFile.setTranslationX(value);
            }
        });
        recordButtonAnimator.setDuration(150);
        recordButtonAnimator.start();
    }

    /**
     * Reverse of hideRecordButton: both buttons slide back to offset 0 from wherever they are.
     */
    private void showRecordButton(View recordButton, ImageButton btnAddFile) {
        if (Objects.equals("showing", recordButton.getTag())) return;
        recordButton.setTag("showing");
        if (recordButtonAnimator != null && recordButtonAnimator.isRunning()) {
            recordButtonAnimator.cancel();
            recordButtonAnimator.removeAllUpdateListeners();
        }
        recordButtonAnimator = ValueAnimator.ofFloat(recordButton.getTranslationX(), 0);
        recordButtonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                recordButton.setTranslationX(value);
                btnAddFile.setTranslationX(value);
            }
        });
        recordButtonAnimator.setDuration(150);
        recordButtonAnimator.start();
    }

    private HomeworkCommentsAdapter mHomeworkCommentsAdapter;
    private OnListItemClickListener<ChatItemModel> mOnReplyButtonClickListener;
    private OnListItemClickListener<Answer> mOnEditAnswerButtonClickListener;
    private OnListItemClickListener<Answer> mOnAddCommentButtonClickListener;
    private HomeworkModel mHomeworkModel;
    private OnListItemClickListener<Answer> mOnAddAnswerButtonClickListener;

    /**
     * The homework model arrives as Gson JSON, and mHomeworkId is what fetchComments sends as
     * taklif__id.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        mFullExpireDate = intent.getStringExtra(KEY_FULL_EXPIRE_DATE);
        mHomeworkId = intent.getStringExtra(KEY_HOMEWORK_ID);
        String json = intent.getStringExtra(KEY_HOMEWORK_MODEL_JSON);
        mHomeworkModel = new Gson().fromJson(json, HomeworkModel.class);
    }

    private String mHomeworkId;
    private String mFullExpireDate;

    private void findViews() {
        mCommentRecyclerView = findViewById(R.id.activity_homework_answers_comment_recyclerview);
        mReplyToSectionContainer = findViewById(R.id.activity_homework_answers_comment_replyToSectionContainer);
        mToolbar = findViewById(R.id.activity_homework_answers_comment_toolbar);
        txtToolbarAskQuestion = findViewById(R.id.activity_homework_answers_comment_toolbar_txtAskQuestion);
        imgNoItem = findViewById(R.id.imgNoItem);
        txtNoItem = findViewById(R.id.txtNoItem);
        mNoItemContainer = findViewById(R.id.no_item_container);
        mProgressBar = findViewById(R.id.content_loading);
        txtExamExpireDate = findViewById(R.id.activity_homework_answers_comment_toolbar_answerTimer);
    }

    /**
     * Shows the progress bar, then on success rebuilds the list as question, answer and comments
     * and sets it on the LiveData, whose observer shows it and hides the progress bar. On error
     * the no-item view shows the message, with its picture hidden for server messages and shown
     * for other errors.
     */
    private void fetchCommentsAndUpdateList() {
        showLoading();
        fetchComments(new OnVolleyResponseCallback<List<ChatItemModel>>() {
            @Override
            public void onSuccess(List<ChatItemModel> result) {
                mCommentsList.clear();
                mCommentsList.add(mQuestion);
                mCommentsList.add(mHomeworkAnswerModel);
                mCommentsList.addAll(result);
                mHomeworkAnswerViewModel.getCommentListLiveData().setValue(mCommentsList);
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                hideLoading();
                ErrorHandlerUtil.handleNoItem(errorHelper, mNoItemContainer,
                        mCommentRecyclerView, txtNoItem, imgNoItem, R.drawable.ic_sad_cloud);
                if (errorHelper.getCode() == ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE) {
                    imgNoItem.setVisibility(View.GONE);
                } else {
                    imgNoItem.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Posts get_question_taklif for this homework and student. For each question and its answer,
     * every attachment is marked downloaded when a local file with its file id exists. The comment
     * helpers are then turned into ChatItemModels by ChatItemModel.generateChatItems before the
     * callback gets them.
     */
    private void fetchComments(OnVolleyResponseCallback<List<ChatItemModel>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "get_question_taklif");
        params.put("taklif__id", mHomeworkId);
        params.put("student__id", mActiveUserId);
        new myVolley(getApplicationContext(), mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure responseData = new Gson()
                            .fromJson(response, Connection.response_structure.class);
                    String result = responseData.result;
                    LinkedTreeMap data = (LinkedTreeMap) responseData.data;
                    // A result other than "ok" carries the server's message under data, which is
                    // passed on as a server-message error.
                    if (result.equals("ok")) {
                        JsonElement jsonElement = new Gson().fromJson(response, JsonElement.class);
                        List<ChatItemJsonHelper> modelsHelper = new Gson().fromJson(jsonElement.getAsJsonObject()
                                .get("data").getAsJsonObject()
                                .get("list_comment"), new TypeToken<List<ChatItemJsonHelper>>() {
                        }.getType());
                        List<HomeworkQuestionModel> questionModels = new Gson().fromJson(jsonElement.getAsJsonObject()
                                .get("data").getAsJsonObject()
                                .get("info_question"), new TypeToken<List<HomeworkQuestionModel>>() {
                        }.getType());

                        // Each entry of info_question adds its question and its answer in turn, so
                        // mQuestion and mHomeworkAnswerModel end up holding the last ones.
                        // onSuccess in fetchCommentsAndUpdateList rebuilds the list from those two
                        // fields.
                        mCommentsList.clear();
                        for (HomeworkQuestionModel model : questionModels) {
                            for (AttachmentModel attachmentModel : model.getAttachments()) {
                                File file = FileUtil.findFileByFileId(attachmentModel.getFileId(),
                                        FileDownloader.getFolderByExtension(getApplicationContext(), attachmentModel.getExtension()));
                                if (file != null) {
                                    attachmentModel.setDownloadState(AttachmentModel.DOWNLOAD_STATE_DOWNLOADED);
                                    attachmentModel.setFile(file);
                                } else {
                                    attachmentModel.setDownloadState(AttachmentModel.DOWNLOAD_STATE_NOT_DOWNLOADED);
                                }
                            }
                            for (AttachmentModel attachmentModel : model.getAnswer().getAttachments()) {
                                File file = FileUtil.findFileByFileId(attachmentModel.getFileId(),
                                        FileDownloader.getFolderByExtension(getApplicationContext(), attachmentModel.getExtension()));
                                if (file != null) {
                                    attachmentModel.setDownloadState(AttachmentModel.DOWNLOAD_STATE_DOWNLOADED);
                                    attachmentModel.setFile(file);
                                } else {
                                    attachmentModel.setDownloadState(AttachmentModel.DOWNLOAD_STATE_NOT_DOWNLOADED);
                                }
                            }
                            mQuestion = model;
                            mHomeworkAnswerModel = model.getAnswer();
                            mCommentsList.add(model);
                            mCommentsList.add(model.getAnswer());
                        }
                        // Errors from building the chat items are only logged; the callback is not
                        // called for them.
                        ChatItemModel.generateChatItems(HomeworkAnswersCommentActivity.this, modelsHelper, new OnVolleyResponseCallback<List<ChatItemModel>>() {
                            @Override
                            public void onSuccess(List<ChatItemModel> result) {
                                callback.onSuccess(result);
                            }

                            @Override
                            public void onError(ErrorHelper errorHelper) {
                                Log.v("TTT", errorHelper.getMessage());
                            }
                        });
                    } else {
                        callback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, data.get("message").toString()));
                    }
                } catch (Exception e) {
                    // Any parse failure, such as a missing data object or a null result, becomes
                    // an error for the callback, built together with the request and the response.
                    callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(), e,
                            "دریافت لیست پاسخ تکالیف", params, response, HomeworkAnswersCommentActivity.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                hideLoading();
                callback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(getApplicationContext(), error,
                        "دریافت لیست پاسخ تکالیف", params, HomeworkAnswersCommentActivity.class));
            }
        };
    }


    /**
     * Opens the reply bar above the composer for the given comment; choosing the same comment
     * again does nothing. The bar's content view is inflated once and kept until closeReplySection
     * removes it.
     */
    private void showReplyToSection(ChatItemModel model) {
        if (Objects.equals(mCurrentReplyId, model.getCommentId())) {
            //do nothing
            return;
        }
        mCurrentReplyId = model.getCommentId();
        ImageButton btnCannelReply = findViewById(R.id.activity_homework_answers_comment_replyToSection_btnCancelReply);
        btnCannelReply.setOnClickListener(v -> closeReplySection());
        int margin8Dp = getResources().getDimensionPixelSize(R.dimen.margin8);
        int margin4Dp = getResources().getDimensionPixelSize(R.dimen.margin_4dp);
        // Cancels any running open or close first: a cancelled close still removes the view, and
        // the new animation starts from the container's current translation.
        if (mReplySectionAnimator != null) mReplySectionAnimator.cancel();
        if (replyContentView == null) {
            replyContentView = LayoutInflater.from(mReplyToSectionContainer.getContext())
                    .inflate(R.layout.item_chat_reply_section, mReplyToSectionContainer, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(margin8Dp, margin4Dp, margin8Dp, margin4Dp);
            replyContentView.setLayoutParams(layoutParams);
            mReplyToSectionContainer.addView(replyContentView);
        }
        // Slides from the current offset to 0 in 150 ms while lifting the list by the part of the
        // bar already shown. Example: a 120 px bar at offset 120 leaves the list at 0; at offset 0
        // the list is moved up 120 px.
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
            public void onAnimationUpdate(ValueAnimator animation) {
                int translation = (int) animation.getAnimatedValue();
                mReplyToSectionContainer.setTranslationY(translation);
                mCommentRecyclerView.setTranslationY(-(mReplyToSectionContainer.getMeasuredHeight() - translation));

            }
        });
        mReplySectionAnimator.start();
        TextView txtReplyText = replyContentView.findViewById(R.id.item_chat_replySection_txtReplyText);
        SmartRoundClippingLayout clippingLayout = replyContentView.findViewById(R.id.item_chat_replySection_imgReplyImageContainer);
        ImageView imgReplySection = replyContentView.findViewById(R.id.item_chat_replySection_imgReplyImage);
        String replyText = model.getCommentText();
        // A comment without text is described by its first attachment: picture, audio file or the
        // original file name.
        if (TextUtils.isEmpty(replyText) && model.getAttachmentModels() != null && model.getAttachmentModels().size() > 0) {
            final int itemType = FileUtil.getFileModelTypeFromExtension(model.getAttachmentModels().get(0).getExtension());
            if (itemType == FileUtil.FileType.TYPE_IMAGE) {
                replyText = getString(R.string.picture);
            } else if (itemType == FileUtil.FileType.TYPE_VOICE) {
                replyText = getString(R.string.audio_file);
            } else {
                replyText = model.getAttachmentModels().get(0).getOriginalFileName();
            }
        }
        txtReplyText.setText(replyText);
        // A thumbnail is loaded from the comment's local file only when the comment has an image.
        if (model.hasImage()) {
            clippingLayout.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(model.getFile())
                    .into(imgReplySection);
        } else {
            clippingLayout.setVisibility(View.GONE);
        }
    }

    private View replyContentView;

    /**
     * Clears the reply target first, so a later sendComment sets no reply id. The bar slides down
     * to its own height while the list returns toward 0, then the bar is hidden and its content
     * view removed, which makes the next showReplyToSection inflate it again.
     */
    private void closeReplySection() {
        mCurrentReplyId = null;
        if (mReplySectionAnimator != null)
            mReplySectionAnimator.cancel();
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
            public void onAnimationUpdate(ValueAnimator animation) {
                int translation = (int) animation.getAnimatedValue();
                mReplyToSectionContainer.setTranslationY(translation);
                mCommentRecyclerView.setTranslationY(-(mReplyToSectionContainer.getMeasuredHeight() - translation));
            }
        });
        mReplySectionAnimator.start();
    }

    /**
     * Looks up the user's own row with this sendingId on the executor, then on the main thread
     * resends it through the service with the callbacks stored when it was first sent. Nothing is
     * resent without both callbacks or before the service is bound.
     */
    public void resendComment(final String sendingId) {
        mExecutorService.execute(() -> {
            List<Object> currentList = mHomeworkCommentsAdapter.getCurrentList();
            int listSize = currentList.size();
            int selectedCommentPos = -1;
            for (int i = 0; i < listSize; i++) {
                if (currentList.get(i) instanceof ChatItemModel) {
                    ChatItemModel commentModel = (ChatItemModel) currentList.get(i);
                    if (commentModel.getSide() == ChatItemModel.SIDE_RIGHT
                            && Objects.equals(commentModel.getSendingId(), sendingId)) {
                        selectedCommentPos = i;
                        break;
                    }
                }
            }
            if (selectedCommentPos == -1) return;
            int finalSelectedCommentPos = selectedCommentPos;
            Util.postOnMainThread(() -> {
                SendCommentService.SendCallback sendCallback = mSendCallbackMap.get(sendingId);
                UploadService.CommentUploadCallback uploadCallback = mUploadCallbackMap.get(sendingId);
                if (sendCallback != null && uploadCallback != null)
                    if (mSendCommentService != null)
                        mSendCommentService.resendComment((ChatItemModel) currentList.get(finalSelectedCommentPos),
                                sendCallback, uploadCallback);
            });
        });
    }

    /**
     * Downloads one attachment of a question, answer or comment into the folder chosen by its
     * extension. Progress, completion, failure and cancel go to the adapter, keyed by the
     * attachment's file id and the list model that holds it.
     */
    private void downloadAttachment(AttachmentModel attachmentModel, Object listModel) {
        File[] destination = FileDownloader.getFolderByExtension(this, attachmentModel.getExtension());
        FileDownloader.DownloadCallback downloadCallback = new FileDownloader.DownloadCallback() {
            @Override
            public void onProgress(String fileId, int progress, long speed, long fileSize) {
                mHomeworkCommentsAdapter.attachmentProgress(attachmentModel.getFileId(), listModel, progress);
            }

            @Override
            public void onSingleFileDownloadCompleted(File file, String fileId, String fileName) {
                mHomeworkCommentsAdapter.attachmentDownloaded(attachmentModel.getFileId(), listModel, file);
            }

            @Override
            public void onSingleFileDownloadFailed(String fileId, FileDownloader.DownloadException exception) {
                performAttachmentDownloadFailed(attachmentModel.getFileId(), listModel, exception);
            }

            @Override
            public void onDownloadCanceled(String fileId) {
                mHomeworkCommentsAdapter.attachmentDownloadedFailed(fileId, listModel);
            }
        };

        // When the service is not bound yet, a new connection is made and the download starts on
        // connect; the connection is kept for unBindAllServices.
        if (mDownloadServiceBounded) {
            mDownloadService.startDownload(attachmentModel.getFileId(), destination, downloadCallback);
        } else {
            mDownloadServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mDownloadServiceBounded = true;
                    DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
                    mDownloadService = binder.getDownloadService();
                    mDownloadService.startDownload(attachmentModel.getFileId(), destination, downloadCallback);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mDownloadServiceBounded = false;
                }
            };
            bindService(new Intent(this, DownloadService.class), mDownloadServiceConnection, BIND_AUTO_CREATE);
            mDownloadServiceConnections.add(mDownloadServiceConnection);
        }

    }

    /**
     * Cancels only once the service is bound, by the attachment's file id.
     */
    private void cancelAttachmentDownload(AttachmentModel attachmentModel, Object listModel) {
        if (mDownloadServiceBounded) {
            if (mDownloadService != null) {
                mDownloadService.cancelDownload(attachmentModel.getFileId());
            }
        }
    }

    private void performAttachmentDownloadFailed(String fileId, Object listModel, FileDownloader.DownloadException exception) {
        Log.e("TTT", exception.getMessage(), exception);
        mHomeworkCommentsAdapter.attachmentDownloadedFailed(fileId, listModel);
    }

    /**
     * Downloads a comment row's first attachment. Rows without attachments or with an empty file
     * id are ignored, and so is a file whose download is already running, found by its callback in
     * mDownloadCallbackMap. The entry is removed on completion, failure or cancel, so the file can
     * be downloaded again afterwards.
     */
    private void downloadFile(final ChatItemModel chatItemModel) {
        if (chatItemModel.getAttachmentModels() == null || chatItemModel.getAttachmentModels().size() == 0)
            return;
        final String fileId = chatItemModel.getAttachmentModels().get(0).getFileId();
        if (TextUtils.isEmpty(fileId)) return;
        if (mDownloadCallbackMap.containsKey(fileId)) return;
        FileDownloader.DownloadCallback downloadCallback = new FileDownloader.DownloadCallback() {
            @Override
            public void onProgress(String id, int progress, long fileSpeed, long totalBytes) {
                performDownloadFileProgress(chatItemModel, progress);
            }

            @Override
            public void onSingleFileDownloadCompleted(File completedFile, String id, String originalName) {
                performFileDownloaded(chatItemModel, completedFile);
                mDownloadCallbackMap.remove(fileId);
            }

            @Override
            public void onSingleFileDownloadFailed(String itemId, FileDownloader.DownloadException e) {
                performDownloadFailed(chatItemModel, e);
                mDownloadCallbackMap.remove(fileId);
            }

            @Override
            public void onDownloadCanceled(String itemId) {
                performDownloadCanceled(chatItemModel);
                mDownloadCallbackMap.remove(fileId);
            }

            @Override
            public void onDownloadStarted(String itemId, long totalBytes) {
                performDownloadStarted(chatItemModel);
            }
        };
        mDownloadCallbackMap.put(fileId, downloadCallback);
        File[] folders = FileDownloader.getFolders(this, 31);

        if (!mDownloadServiceBounded) {
            downloadByService(fileId, folders);
        } else {
            mDownloadService.startDownload(fileId, folders, mDownloadCallbackMap.get(fileId));
        }
    }

    /**
     * The callback is taken from the map at connect time, so downloadFile must put it there before
     * binding. A disconnect drops this file's callback and marks the service unbound.
     */
    private void downloadByService(final String fileId, final File[] folders) {
        mDownloadServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mDownloadServiceBounded = true;
                DownloadService.DownloadBinder downloadBinder = (DownloadService.DownloadBinder) service;
                mDownloadService = downloadBinder.getDownloadService();
                mDownloadService.startDownload(fileId, folders, mDownloadCallbackMap.get(fileId));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mDownloadCallbackMap.remove(fileId);
                mDownloadServiceBounded = false;
            }
        };
        bindService(new Intent(getApplicationContext(), DownloadService.class), mDownloadServiceConnection, BIND_AUTO_CREATE);
        mDownloadServiceConnections.add(mDownloadServiceConnection);
    }

    private void performDownloadStarted(ChatItemModel chatItemModel) {
        mHomeworkCommentsAdapter.downloadStarted(chatItemModel);
    }

    /**
     * A cancel reuses the failure state with a null exception, so the row shows no error message
     * for it.
     */
    private void performDownloadCanceled(ChatItemModel chatItemModel) {
        mHomeworkCommentsAdapter.downloadFailed(chatItemModel, null);
    }

    /**
     * A failure shows a toast, is logged and puts the row into the failed state with the
     * exception.
     */
    private void performDownloadFailed(ChatItemModel chatItemModel, FileDownloader.DownloadException e) {
        Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show();
        Log.e("TTT", e.getMessage(), e);
        mHomeworkCommentsAdapter.downloadFailed(chatItemModel, e);
    }

    private void performFileDownloaded(ChatItemModel chatItemModel, File downloadedFile) {
        mHomeworkCommentsAdapter.fileDownloaded(chatItemModel, downloadedFile);
    }

    private void performDownloadFileProgress(ChatItemModel chatItemModel, int progress) {
        mHomeworkCommentsAdapter.downloadProgress(chatItemModel, progress);
    }

    /**
     * Bound on the first send; onBackPressed asks the service whether comments are still pending
     * before letting the user leave.
     */
    private SendCommentService mSendCommentService;
    private boolean mSendCommentServiceBounded;

    /**
     * Builds the outgoing comment row, shows it at once in the sending state and passes it to
     * SendCommentService. The row gets a fresh GUID as sendingId, which each later status callback
     * uses to find it, and the answer's id as conversation id. After the row is added, the text,
     * the pending file and the reply bar are cleared.
     */
    private void sendComment(final String text, File file) {
        final float radius32dp = getResources().getDimension(R.dimen.chatItemBigRadius),
                radius8dp = getResources().getDimension(R.dimen.chatItemMediumRedius),
                radius16dp = getResources().getDimension(R.dimen.chatImageWithReplySectionCorner),
                radius4dp = getResources().getDimension(R.dimen.chatImageSquareCorenrRadius);
        final ChatItemModel model = new ChatItemModel();
        model.setCommentText(text);
        model.setReceiverId(mQuestion.getTeacherId());
        model.setSide(ChatItemModel.SIDE_RIGHT);
        model.setUserId(MCS.getMYActiveUser__Id(getApplicationContext()));
        model.setLastInGroup(true);
        model.setCommentStatus(ChatItemModel.COMMENT_STATUS_NORMAL);
        PersianCalendar cal = new PersianCalendar();
        // Current local time in the Persian calendar, formatted with the fa locale as
        // year/month/day hour:minute, zero-padded.
        model.setDateTime(String.format(new Locale("fa"), "%04d/%02d/%02d %02d:%02d",
                cal.getPersianYear(), cal.getPersianMonth(),
                cal.getPersianDay(), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
        model.setSendingId(MCS.getGUID());
        model.setConversationId(mHomeworkAnswerModel.getAnswerID());
        model.setSendStatus(ChatItemModel.SEND_STATUS_SENDING);
        List<Object> currentList = mHomeworkCommentsAdapter.getCurrentList();
        // Items past index 1 are comments. When the last one is also the user's own, the new row
        // joins its group: the last row's third corner and the new row's second corner use the
        // medium radius, and the last row stops being last in the group. Otherwise the new row
        // starts a group with a square second corner. Example: after a teacher comment the corners
        // are radius32dp, 0, radius32dp, radius32dp.
        if (currentList.size() > 2) {
            ChatItemModel lastComment = (ChatItemModel) currentList.get(currentList.size() - 1);
            if (lastComment.getSide() == ChatItemModel.SIDE_RIGHT) {
                lastComment.getContentRadius()[2] = radius8dp;
                model.setContentRadius(new float[]{radius32dp, radius8dp, radius32dp, radius32dp});
                model.setFirstInGroup(false);
                lastComment.setLastInGroup(false);
            } else {
                model.setContentRadius(new float[]{radius32dp, 0, radius32dp, radius32dp});
                model.setFirstInGroup(true);
            }
            model.setLastInGroup(true);
        } else {
            model.setContentRadius(new float[]{radius32dp, 0, radius32dp, radius32dp});
            model.setFirstInGroup(true);
            model.setLastInGroup(true);
        }
        // A file turns the row into an upload, and the type taken from its path decides between
        // image, audio and plain file display.
        if (file != null) {
            int type = FileUtil.getFileModelTypeFromUrl(file.getPath());
            model.setUploadingFile(file);
            model.setAttachmentMode(ChatItemModel.ATTACHMENT_MODE_UPLOAD);
            switch (type) {
                case FileUtil.FileType.TYPE_IMAGE:
                    model.setAttachmentType(ChatItemModel.ATTACHMENT_TYPE_IMAGE);
                    break;
                case FileUtil.FileType.TYPE_VOICE:
                    model.setAttachmentType(ChatItemModel.ATTACHMENT_TYPE_AUDIO);
                    break;
                default:
                    model.setAttachmentType(ChatItemModel.ATTACHMENT_TYPE_FILE);
            }
        }
        // A reply row carries a preview of the comment it answers: that comment's image file when
        // its first attachment is an image, and a text. The text is the first 80 characters of the
        // comment, or picture, audio file or the file name when the comment has no text. Example:
        // a 200-character comment is cut to its first 80 characters.
        if (!TextUtils.isEmpty(mCurrentReplyId)) {
            ChatItemModel replyItem = findReplyChatItem(mCurrentReplyId);
            model.setReplyId(mCurrentReplyId);
            if (replyItem != null) {
                if (replyItem.getAttachmentModels() != null && replyItem.getAttachmentModels().size() > 0) {
                    final int itemType = FileUtil.getFileModelTypeFromExtension(replyItem.getAttachmentModels().get(0).getExtension());
                    if (itemType == FileUtil.FileType.TYPE_IMAGE) {
                        model.setHasReplyImage(true);
                        model.setReplyImageFile(replyItem.getFile());
                    } else
                        model.setHasReplyImage(false);
                    if (TextUtils.isEmpty(replyItem.getCommentText())) {
                        if (itemType == FileUtil.FileType.TYPE_IMAGE) {
                            model.setReplyToText(getString(R.string.picture));
                        } else if (itemType == FileUtil.FileType.TYPE_VOICE) {
                            model.setReplyToText(getString(R.string.audio_file));
                        } else {
                            model.setReplyToText(replyItem.getAttachmentModels().get(0).getOriginalFileName());
                        }
                    } else {
                        String replyToText = replyItem.getCommentText();
                        model.setReplyToText(replyToText.substring(0, Math.min(80, replyToText.length())));
                    }
                } else {
                    String replyToText = replyItem.getCommentText();
                    model.setReplyToText(replyToText.substring(0, Math.min(80, replyToText.length())));
                }
            }
        }
        // The picture's top corners depend only on whether a reply preview sits above it:
        // radius16dp on both sides with a preview, radius32dp and radius4dp without.
        if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_IMAGE) {
            if (model.isFirstInGroup() && TextUtils.isEmpty(model.getReplyId())) {
                model.setContentImageRadius(new float[]{radius32dp, radius4dp, 0, 0});
            } else {
                if (!TextUtils.isEmpty(model.getReplyId()))
                    model.setContentImageRadius(new float[]{radius16dp, radius16dp, 0, 0});
                else
                    model.setContentImageRadius(new float[]{radius32dp, radius4dp, 0, 0});
            }
        }
        // The first send binds the service and sends from onServiceConnected, and later sends go
        // straight to the bound service. The connection object is created once and reused.
        if (!mSendCommentServiceBounded) {
            Intent intent = new Intent(this, SendCommentService.class);
            if (mSendCommentServiceConnection == null) {
                mSendCommentServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        mSendCommentServiceBounded = true;
                        SendCommentService.SendCommentBinder commentBinder = (SendCommentService.SendCommentBinder) service;
                        mSendCommentService = commentBinder.getSendCommentService();
                        sendCommentByService(model);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        mSendCommentServiceBounded = false;
                    }
                };
                bindService(intent, mSendCommentServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            sendCommentByService(model);
        }
        Logger.LogV("sending comment sendingId=" + model.getSendingId());
        // The row is added right after the send is started, so the user sees it while it uploads;
        // the status callbacks then find it by sendingId.
        mHomeworkCommentsAdapter.commentAdded(model);
        EditText edtComment = findViewById(R.id.activity_homework_answers_comment_edtComment);
        edtComment.setText("");
        mCurrentRecordingVoice = null;
        mCurrentAttachmentFile = null;
        closeReplySection();
    }

    /**
     * Creates this comment's send and upload callbacks, which turn each service event into one of
     * the perform methods, and stores them by sendingId so a resend reuses them. A comment on an
     * answer that has no id yet first creates an empty answer on the server and uses the returned
     * id as the conversation id.
     */
    private void sendCommentByService(final ChatItemModel model) {
        SendCommentService.SendCallback sendCallback = new SendCommentService.SendCallback() {
            @Override
            public void onCommentSend(String sendingId, String commentId, String conversationId) {
                // The server's conversation id is copied into the answer, so later comments skip
                // the empty-answer step.
                mConversationId = conversationId;
                mHomeworkAnswerModel.setAnswerID(mConversationId);
                Log.v("TTT", "onCommentSend chatItemModel.sendingId=" + model.getSendingId());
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
            public void onFileUploaded(String sendingId, File originalFile, String fileUrl) {
                performFileUploaded(sendingId, originalFile, fileUrl);
            }

            @Override
            public void onFileUploadFailed(String sendingId, Exception exception) {
                performCommentSendFailed(sendingId, exception);
            }

            @Override
            public void onProgress(String sendingId, int progress) {
                performUploadProgress(sendingId, progress);
            }

            @Override
            public void onUploadStarted(String sendingId, File originalFile) {
                performUploadStarted(sendingId, originalFile);
            }

            @Override
            public void onUploadCanceled(String sendingId, File originalFile) {
                performUploadCanceled(sendingId, originalFile);
            }
        };

        if (TextUtils.isEmpty(mHomeworkAnswerModel.getAnswerID())) {
            sendEmptyAnswer(new SendCallback<String>() {
                @Override
                public void onSuccess(String answerId) {
                    mHomeworkAnswerModel.setAnswerID(answerId);
                    mConversationId = answerId;
                    model.setConversationId(mHomeworkAnswerModel.getAnswerID());
                    mSendCommentService.sendComment(model, sendCallback, uploadCallback);
                }

                @Override
                public void onError(Exception exception) {
                    performCommentSendFailed(model.getSendingId(), exception);
                }
            });
        } else {
            mSendCommentService.sendComment(model, sendCallback, uploadCallback);
        }

        mSendCallbackMap.put(model.getSendingId(), sendCallback);
        mUploadCallbackMap.put(model.getSendingId(), uploadCallback);
        // Marks the row as uploading right away, before the service reports anything.
        performUploadStarted(model.getSendingId(), model.getUploadingFile());
    }

    /**
     * Posts an answer with no text and no attachments, the same request that getParams builds but
     * with an empty answer__id, and returns the id of the answer the server creates. Any failure,
     * a non-ok result included, reaches callback.onError.
     */
    private void sendEmptyAnswer(final SendCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("student__id", mActiveUserId);
        params.put("question__id", mQuestion.getQuestionID());
        params.put("answer__id", "");
        params.put("list_archive", "[]");
        params.put("text", "");
        params.put("status", "insert_pasokh_taklif");
        new myVolley(getApplicationContext(), mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure responseData = new Gson()
                            .fromJson(response, Connection.response_structure.class);
                    String result = responseData.result;
                    LinkedTreeMap data = (LinkedTreeMap) responseData.data;
                    if (result.equals("ok")) {
                        String json = new Gson().toJson(data);
                        JsonElement jsonElement = new Gson().fromJson(json, JsonElement.class);
                        Answer answer = new Gson().fromJson(jsonElement.getAsJsonObject().get("answer"), Answer.class);
                        callback.onSuccess(answer.getAnswerID());
                    } else {
                        callback.onError(new Exception(data.get("message").toString()));
                    }
                } catch (Exception e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                callback.onError(error);
            }
        };
    }

    /**
     * Like the other perform methods below, it finds the user's own row by sendingId on the
     * executor, changes the model there and posts only the adapter notification to the main
     * thread. A sendingId that is not in the list is ignored.
     */
    private void performCommentIsSending(final String sendingId) {
        mExecutorService.execute(() -> {
            final List<Object> currentList = mHomeworkCommentsAdapter.getCurrentList();
            int listSize = currentList.size();
            int selectedPos = -1;
            for (int i = 0; i < listSize; i++) {
                if (currentList.get(i) instanceof ChatItemModel) {
                    ChatItemModel currentModel = (ChatItemModel) currentList.get(i);
                    if (currentModel.getSide() == ChatItemModel.SIDE_RIGHT && Objects.equals(currentModel.getSendingId(), sendingId)) {
                        currentModel.setSendStatus(ChatItemModel.SEND_STATUS_SENDING);
                        selectedPos = i;
                        break;
                    }
                }
            }
            if (selectedPos == -1) return;
            int finalSelectedPos = selectedPos;
            Util.postOnMainThread(() ->
                    mHomeworkCommentsAdapter.commentIsSending(finalSelectedPos));
        });
    }

    /**
     * Unbinds each download connection that was bound, and the send and play services only while
     * they are bound; the player is stopped before its service is released.
     */
    private void unBindAllServices() {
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
     * A cancelled upload resets the row's progress to 0 and marks it failed.
     */
    private void performUploadCanceled(String sendingId, File attachmentFile) {
        mExecutorService.execute(() -> {
            List<Object> oldList = mHomeworkCommentsAdapter.getCurrentList();
            int listSize = oldList.size();
            int selectedItemPosition = -1;
            for (int i = 0; i < listSize; i++) {
                if (oldList.get(i) instanceof ChatItemModel) {
                    ChatItemModel currentModel = (ChatItemModel) oldList.get(i);
                    if (currentModel.getSide() == ChatItemModel.SIDE_RIGHT && Objects.equals(currentModel.getSendingId(), sendingId)) {
                        currentModel.setProgress(0);
                        currentModel.setSendStatus(ChatItemModel.SEND_STATUS_FAILED);
                        if (Objects.equals(currentModel.getSendingId(), sendingId)) {
                            selectedItemPosition = i;
                            break;
                        }
                    }
                }
            }
            if (selectedItemPosition == -1) return;
            int finalSelectedItemPosition = selectedItemPosition;
            Util.postOnMainThread(() -> mHomeworkCommentsAdapter.uploadCanceled(finalSelectedItemPosition));
        });
    }

    /**
     * Sets the row back to sending and tells the adapter the upload started; sendCommentByService
     * calls it as soon as a send is handed to the service.
     */
    private void performUploadStarted(String sendingId, File attachmentFile) {
        mExecutorService.execute(() -> {
            List<Object> oldList = mHomeworkCommentsAdapter.getCurrentList();
            int listSize = oldList.size();
            int selectedItemPosition = -1;
            for (int i = 0; i < listSize; i++) {
                if (oldList.get(i) instanceof ChatItemModel) {
                    ChatItemModel currentModel = (ChatItemModel) oldList.get(i);
                    if (currentModel.getSide() == ChatItemModel.SIDE_RIGHT && Objects.equals(currentModel.getSendingId(), sendingId)) {
                        currentModel.setSendStatus(ChatItemModel.SEND_STATUS_SENDING);
                        if (Objects.equals(currentModel.getSendingId(), sendingId)) {
                            selectedItemPosition = i;
                            break;
                        }
                    }
                }
            }
            if (selectedItemPosition == -1) return;
            int finalSelectedItemPosition = selectedItemPosition;
            Util.postOnMainThread(() -> mHomeworkCommentsAdapter.uploadStarted(finalSelectedItemPosition));
        });
    }

    /**
     * The status is set on the executor, but the progress value only on the main thread, right
     * before the adapter is notified.
     */
    private void performUploadProgress(String sendingId, int progress) {
        mExecutorService.execute(() -> {
            List<Object> oldList = mHomeworkCommentsAdapter.getCurrentList();
            int listSize = oldList.size();
            int selectedItemPosition = -1;
            ChatItemModel selectedModel = null;
            for (int i = 0; i < listSize; i++) {
                if (oldList.get(i) instanceof ChatItemModel) {
                    ChatItemModel currentModel = (ChatItemModel) oldList.get(i);
                    if (currentModel.getSide() == ChatItemModel.SIDE_RIGHT && Objects.equals(currentModel.getSendingId(), sendingId)) {
                        currentModel.setSendStatus(ChatItemModel.SEND_STATUS_SENDING);
                        if (Objects.equals(currentModel.getSendingId(), sendingId)) {
                            selectedItemPosition = i;
                            selectedModel = currentModel;
                            break;
                        }
                    }
                }
            }
            if (selectedItemPosition == -1) return;
            int finalSelectedItemPosition = selectedItemPosition;
            ChatItemModel finalSelectedModel = selectedModel;
            Util.postOnMainThread(() -> {
                finalSelectedModel.setProgress(progress);
                mHomeworkCommentsAdapter.uploadProgress(finalSelectedItemPosition);
            });
        });
    }

    /**
     * Turns the uploading row into a normal attachment row: an attachment model with the uploaded
     * URL and the file's extension and size, the local file kept for display, and the uploading
     * file cleared.
     */
    private void performFileUploaded(String sendingId, File originalFile, String fileUrl) {
        mExecutorService.execute(() -> {
            List<Object> oldList = mHomeworkCommentsAdapter.getCurrentList();
            int listSize = oldList.size();
            int selectedItemPosition = -1;
            ChatItemModel selectedModel = null;
            for (int i = 0; i < listSize; i++) {
                if (oldList.get(i) instanceof ChatItemModel) {
                    ChatItemModel currentModel = (ChatItemModel) oldList.get(i);
                    if (currentModel.getSide() == ChatItemModel.SIDE_RIGHT && Objects.equals(currentModel.getSendingId(), sendingId)) {
                        currentModel.setSendStatus(ChatItemModel.SEND_STATUS_SENDING);
                        if (Objects.equals(currentModel.getSendingId(), sendingId)) {
                            selectedItemPosition = i;
                            selectedModel = currentModel;
                            break;
                        }
                    }
                }
            }
            if (selectedItemPosition == -1) return;
            int finalSelectedItemPosition = selectedItemPosition;
            ChatItemModel finalSelectedModel = selectedModel;
            Util.postOnMainThread(() -> {
                AttachmentModel attachmentModel = new AttachmentModel(finalSelectedModel.getSourceFileName(),
                        fileUrl, FileUtil.getFileExtension(originalFile.getPath()), "");
                attachmentModel.setOriginalFileName(finalSelectedModel.getSourceFileName());
                attachmentModel.setFileSize(originalFile.length());
                finalSelectedModel.setAttachmentModels(Collections.singletonList(attachmentModel));
                finalSelectedModel.setUploadingFile(null);
                finalSelectedModel.setFile(originalFile);
                mHomeworkCommentsAdapter.fileUploaded(finalSelectedItemPosition);
            });
        });
    }

    /**
     * Marks the row failed and stores the text that the error info dialog shows: for a server
     * exception, its message, a newline and the server response; otherwise the message, or null
     * when there is none.
     */
    private void performCommentSendFailed(final String sendingId, Exception exception) {
        mExecutorService.execute(() -> {
            List<Object> oldList = mHomeworkCommentsAdapter.getCurrentList();
            int listSize = oldList.size();
            int selectedItemPosition = -1;
            ChatItemModel selectedModel = null;
            for (int i = 0; i < listSize; i++) {
                if (oldList.get(i) instanceof ChatItemModel) {
                    ChatItemModel currentModel = (ChatItemModel) oldList.get(i);
                    if (currentModel.getSide() == ChatItemModel.SIDE_RIGHT && Objects.equals(currentModel.getSendingId(), sendingId)) {
                        currentModel.setSendStatus(ChatItemModel.SEND_STATUS_FAILED);
                        if (Objects.equals(currentModel.getSendingId(), sendingId)) {
                            selectedItemPosition = i;
                            selectedModel = currentModel;
                            break;
                        }
                    }
                }
            }
            if (selectedItemPosition == -1) return;
            int finalSelectedItemPosition = selectedItemPosition;
            if (exception instanceof FileDownloader.ServerException) {
                selectedModel.setErrorInfo(exception.getMessage() + "\n" + ((FileDownloader.ServerException) exception).getServerResponse());
            } else {
                if (exception != null && !TextUtils.isEmpty(exception.getMessage()))
                    selectedModel.setErrorInfo(exception.getMessage());
                else selectedModel.setErrorInfo(null);
            }
            Util.postOnMainThread(() -> mHomeworkCommentsAdapter.commentSendingFailed(finalSelectedItemPosition));
        });
    }

    /**
     * Stores the server's comment id on the row, which replies and delete use later, and marks it
     * sent with the normal attachment mode.
     */
    private void performCommentSent(final String sendingId, final String commentId) {
        mExecutorService.execute(() -> {
            List<Object> oldList = mHomeworkCommentsAdapter.getCurrentList();
            int listSize = oldList.size();
            int selectedItemPosition = -1;
            for (int i = 0; i < listSize; i++) {
                if (oldList.get(i) instanceof ChatItemModel) {
                    ChatItemModel currentModel = (ChatItemModel) oldList.get(i);
                    if (currentModel.getSide() == ChatItemModel.SIDE_RIGHT && Objects.equals(currentModel.getSendingId(), sendingId)) {
                        currentModel.setSendStatus(ChatItemModel.SEND_STATUS_SENT);
                        currentModel.setCommentId(commentId);
                        currentModel.setAttachmentMode(ChatItemModel.ATTACHMENT_MODE_NORMAL);
                        if (Objects.equals(currentModel.getSendingId(), sendingId)) {
                            selectedItemPosition = i;
                            break;
                        }
                    }
                }
            }
            if (selectedItemPosition == -1) return;
            int finalSelectedItemPosition = selectedItemPosition;
            Util.postOnMainThread(() -> mHomeworkCommentsAdapter.commentSent(finalSelectedItemPosition));
        });
    }

    /**
     * Returns the first comment with this id in the adapter's list, or null; sendComment uses it
     * to build the reply preview.
     */
    private ChatItemModel findReplyChatItem(String commentId) {
        List<Object> currentList = mHomeworkCommentsAdapter.getCurrentList();
        for (Object o : currentList) {
            if (o instanceof ChatItemModel) {
                ChatItemModel model = (ChatItemModel) o;
                if (Objects.equals(model.getCommentId(), commentId))
                    return model;
            }
        }
        return null;
    }

    /**
     * Without the record permission, the press on the record panel is ended before the request is
     * made. onPermissionGranted starts recording only while the panel is still pressed, so after
     * granting, the user has to press again.
     */
    private void checkRecordPermissionAndStartRecording(int mode) {
        if (ActivityCompat.checkSelfPermission(this, PermissionUtil.recordAudioPermission[0]) != PackageManager.PERMISSION_GRANTED) {
            RecordPanel recordPanel = findViewById(R.id.activity_homework_answers_comment_recordPanel);
            if (recordPanel != null) recordPanel.stopRecording();
        }
        mPermissionUtil.checkPermission(mode,
                PermissionUtil.recordAudioPermission);
    }

    /**
     * Stops and releases the recorder and keeps the recording only when it lasted more than 1
     * second. A comment recording is sent at once as a voice comment, and an answer recording is
     * added to the answer's voices. Example: a 1 s press is dropped and a 2 s press is kept.
     * startRecording also calls this with 0 to clean up after a failed start.
     */
    private void stopRecording(int recordedTimeSec, int mode) {
        Log.v("TTT", "stopRecording");
        if (mRecordingDotAnimator != null) {
            mRecordingDotAnimator.cancel();
            mRecordingDotAnimator = null;
        }
        if (mMediaRecorder != null) {
            try {
                // stop throws when the recorder never started, for example after a failed prepare;
                // release below still runs.
                mMediaRecorder.stop();
            } catch (Exception ex) {
                Log.e("TTT", "problem in stopping media recorder. media recorder does not started");
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (recordedTimeSec > 1) {
            if (mode == ATTACHMENT_MODE_COMMENT) {
                mCurrentAttachmentFile = mCurrentRecordingVoice;
                sendComment("", mCurrentAttachmentFile);
            } else if (mode == ATTACHMENT_MODE_ANSWER) {
                addVoiceFileToAnswerAttachments(mCurrentRecordingVoice);
            }
        }
        mCurrentRecordingVoice = null;
    }

    private void addVoiceFileToAnswerAttachments(File file) {
        mAttachmentsViewModel.addVoiceFile(file);
    }

    /**
     * Records from the microphone as 3GP with AMR-NB into a new voice file. The file becomes
     * mCurrentRecordingVoice only after start succeeds, so a failed start leaves nothing to keep.
     * The recorder is cleaned up through stopRecording(0, mode), and a toast explains the failure
     * for a missing file or a busy recorder.
     */
    private void startRecording(int mode) {
        // The lifecycle check keeps a recording from starting once the activity is destroyed.
        if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        File voiceFile = FileUtil.getNewVoiceFile(getApplicationContext());
        if (voiceFile == null) {
            stopRecording(0, mode);
            Toast.makeText(this, R.string.can_not_record_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mMediaRecorder.setOutputFile(voiceFile.getPath());
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mCurrentRecordingVoice = voiceFile;
        } catch (final IllegalStateException e) {
            stopRecording(0, mode);
            Toast.makeText(this, R.string.can_not_record_audio_maybe_another_recording_is_in_progress,
                    Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            stopRecording(0, mode);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Record modes start recording only while the record panel is still held; file request
        // codes open the matching picker.
        if (requestCode == ATTACHMENT_MODE_ANSWER || requestCode == ATTACHMENT_MODE_COMMENT) {
            RecordPanel recordPanel = findViewById(R.id.activity_homework_answers_comment_recordPanel);
            if (recordPanel.isInPressed()) {
                startRecording(requestCode);
            }
        } else if (requestCode == REQ_CODE_ADD_ANSWER_ATTACHMENT) {
            openFilePicker(REQ_CODE_ADD_ANSWER_ATTACHMENT);
        } else if (requestCode == REQ_CODE_ADD_COMMENT_ATTACHMENT) {
            openFilePicker(REQ_CODE_ADD_COMMENT_ATTACHMENT);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is checked in order: comments still being sent warn first, then unsaved answer
        // edits. Both warnings finish the activity only when the user confirms.
        if (mSendCommentServiceBounded && mSendCommentService.hasPendingComment()) {
            showCloseWarning();
        } else if (isAnswerAttachmentChanged || isAnswerTextChanged) {
            showAnswerEditedWarning();
        } else {
            super.onBackPressed();
        }
    }

    private void showAnswerEditedWarning() {
        WarningDialog warningDialog = new WarningDialog.Builder()
                .setMessage(getString(R.string.howework_answer_edited_warning))
                .setUsedIn(WarningDialog.USED_IN_ACTIVITY)
                .build();
        warningDialog.showWarning(getSupportFragmentManager(), "answer_edited_warning");
    }

    private void showCloseWarning() {
        WarningDialog warningDialog = new WarningDialog.Builder()
                .setMessage(getString(R.string.comment_closing_activity_message))
                .setUsedIn(WarningDialog.USED_IN_ACTIVITY)
                .build();
        warningDialog.showWarning(getSupportFragmentManager(), "closing_warning");
    }

    @Override
    public void onCancelClicked(WarningDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirmClicked(WarningDialog dialog) {
        // Confirming finishes the activity, and finish unbinds the services.
        dialog.dismiss();
        finish();
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The comment picker returns one file. An image goes to the preview screen with the typed
        // text; any other file is sent at once with that text.
        if (requestCode == REQ_CODE_ADD_COMMENT_ATTACHMENT && data != null) {
            File[] files = SmartFileBrowser.getResult(data);
            if (files != null && files.length == 1) {
                mCurrentAttachmentFile = files[0];
                if (FileUtil.getFileModelTypeFromUrl(mCurrentAttachmentFile.getPath()) == FileUtil.FileType.TYPE_IMAGE) {
                    openSendImageActivity(mCurrentAttachmentFile);
                } else {
                    EditText edtComment = findViewById(R.id.activity_homework_answers_comment_edtComment);
                    sendComment(edtComment.getText().toString(), mCurrentAttachmentFile);
                }
            }
        }
        // The answer picker's files are all added to the ViewModel; its observers in
        // showAnswerSection update the panel and the edit flag.
        if (requestCode == REQ_CODE_ADD_ANSWER_ATTACHMENT && data != null) {
            File[] files = SmartFileBrowser.getResult(data);
            if (files != null) {
                mAttachmentsViewModel.addFiles(files);
            }
        } else if (requestCode == REQ_CODE_SEND_IMAGE_ACTIVITY ||
                requestCode == REQ_CODE_ATTACHMENT_IMAGE_VIEW) {
            // The preview and image view screens return a comment text and an image path, which
            // are sent as a comment; a cancelled or empty result clears the pending file.
            if (resultCode == RESULT_OK && data != null) {
                String commentText = data.getStringExtra("key_comment_text");
                String imagePath = data.getStringExtra("key_image_path");
                if (imagePath != null) {
                    mCurrentAttachmentFile = new File(imagePath);
                    sendComment(commentText, mCurrentAttachmentFile);
                }
            } else {
                mCurrentAttachmentFile = null;
            }
        }
    }

    /**
     * The typed text travels with the image and comes back as key_comment_text, so it is sent
     * together with the image.
     */
    private void openSendImageActivity(File attachedFile) {
        Intent sendImageIntent = new Intent(this, ChatSendImageActivity.class);
        sendImageIntent.putExtra("key_image_path", attachedFile.getPath());
        EditText edtComment = findViewById(R.id.activity_homework_answers_comment_edtComment);
        sendImageIntent.putExtra("key_comment_text", edtComment.getText().toString());
        sendImageIntent.putExtra("disable_screenshot", true);
        startActivityForResult(sendImageIntent, REQ_CODE_SEND_IMAGE_ACTIVITY);
    }

    private DownloadService mDownloadService;
    private boolean mDownloadServiceBounded;

    /**
     * The tag lookup keeps a second tap from opening another menu sheet while one is showing.
     */
    private void showCommentMoreBottomSheet(ChatItemModel item) {
        CommentMoreBottomSheet sheet = CommentMoreBottomSheet.getInstance(item);
        if (getSupportFragmentManager().findFragmentByTag("commentMoreDialog") == null)
            sheet.show(getSupportFragmentManager(), "commentMoreDialog");
    }

    @Override
    public void onReplyClicked(CommentMoreBottomSheet dialog, ChatItemModel commentModel) {
        dialog.dismiss();
        showReplyToSection(commentModel);
    }

    /**
     * Deletion goes through a confirm sheet; only its delete button calls deleteComment.
     */
    @Override
    public void onDeleteClicked(CommentMoreBottomSheet dialog, ChatItemModel chatItemModel) {
        dialog.dismiss();
        DeleteBottomSheetDialog deleteBottomSheetDialog = DeleteBottomSheetDialog.getInstance(new DeleteBottomSheetDialog.OnResultListener() {
            @Override
            public void onDelete() {
                deleteComment(chatItemModel);
            }

            @Override
            public void onCancel() {

            }
        });
        deleteBottomSheetDialog.showDeleteDialog(getSupportFragmentManager(), "deleteCommentDialog");
    }

    /**
     * A comment in the failed state is only removed from the list, with no request. Other comments
     * are shown as deleting, then delete_comment_reply is posted. On success the row takes the
     * replacement text from the server; on any failure a toast shows the message and the adapter
     * is told the delete failed.
     */
    private void deleteComment(ChatItemModel chatItemModel) {
        if (chatItemModel.getSendStatus() == ChatItemModel.SEND_STATUS_FAILED) {
            mHomeworkCommentsAdapter.removeComment(chatItemModel);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "delete_comment_reply");
        params.put("comment_reply__id", chatItemModel.getCommentId());
        performCommentDeleting(chatItemModel);
        new myVolley(getApplicationContext(), mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure responseData = new Gson()
                            .fromJson(response, Connection.response_structure.class);
                    String result = responseData.result;
                    LinkedTreeMap data = (LinkedTreeMap) responseData.data;
                    if (result.equals("ok")) {
                        String text = data.get("text").toString();
                        performCommentDeleted(chatItemModel, text);
                    } else {
                        Toast.makeText(HomeworkAnswersCommentActivity.this, data.get("message").toString(), Toast.LENGTH_SHORT).show();
                        mHomeworkCommentsAdapter.deleteCommentFailed(chatItemModel);
                    }
                } catch (Exception e) {
                    ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(), e,
                            "دریافت لیست پاسخ ها تکلیف", params, response, HomeworkAnswersCommentActivity.class);
                    Toast.makeText(HomeworkAnswersCommentActivity.this, errorHelper.getMessage(), Toast.LENGTH_SHORT).show();
                    mHomeworkCommentsAdapter.deleteCommentFailed(chatItemModel);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromVolleyError(getApplicationContext(), error
                        , "دریافت لیست پاسخ ها تکلیف", params, HomeworkAnswersCommentActivity.class);
                Toast.makeText(HomeworkAnswersCommentActivity.this, errorHelper.getMessage(), Toast.LENGTH_SHORT).show();
                mHomeworkCommentsAdapter.deleteCommentFailed(chatItemModel);
            }
        };
    }

    /**
     * Resends with the callbacks stored under the row's sendingId. Nothing is sent while the
     * service is unbound, but the menu closes either way.
     */
    @Override
    public void onResendClicked(CommentMoreBottomSheet dialog, ChatItemModel chatItemModel) {
        if (mSendCommentServiceBounded) {
            mSendCommentService.resendComment(chatItemModel,
                    mSendCallbackMap.get(chatItemModel.getSendingId()),
                    mUploadCallbackMap.get(chatItemModel.getSendingId()));
        }
        dialog.dismiss();
    }

    /**
     * Unbinds the services before finishing, then sets the slide-out transition, which
     * overridePendingTransition applies only when called right after finish.
     */
    @Override
    public void finish() {
        unBindAllServices();
        super.finish();
        overridePendingTransition(R.anim.fragment_slide_pop_enter_anim, R.anim.fragment_slide_pop_exit_anim);
    }

    private void performCommentDeleted(ChatItemModel chatItemModel, String text) {
        mHomeworkCommentsAdapter.commentDeleted(chatItemModel, text);
    }

    private void performCommentDeleting(ChatItemModel chatItemModel) {
        mHomeworkCommentsAdapter.commentIsDeleting(chatItemModel);
    }

    /**
     * Read back by AttachedVoiceBottomSheet; openAttachedVoiceDialog sets it before the sheet is
     * shown.
     */
    @Override
    public MutableLiveData<List<AttachedVoiceModel>> getAttachedFilesLiveData() {
        return mAttachedFilesLiveData;
    }

    /**
     * Result of sendEmptyAnswer: the new answer id, or the failure.
     */
    private interface SendCallback<T> {
        void onSuccess(T result);

        void onError(Exception exception);
    }
}
