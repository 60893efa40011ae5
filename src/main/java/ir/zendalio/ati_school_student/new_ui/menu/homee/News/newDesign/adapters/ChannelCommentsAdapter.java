/*
 * Drives a RecyclerView that shows a channel post and its comments from one mixed list holding
 * ChannelPostModel and ChatItemModel objects. getItemViewType picks one of six layouts from the
 * model's kind, its side and, for comments, whether it carries an image; onCreateViewHolder builds
 * the matching holder, and the two-argument onBindViewHolder does a full bind through each
 * holder's bindView. The public event methods (uploads, sends, deletes, downloads, playback) first
 * update the model in mCommentModels where needed. They then call notifyItemChanged with either a
 * string key or a DownloadHelper/PlayerHelper object, and the payload overload of onBindViewHolder
 * patches only the affected widgets. Holders look models up through getAdapterPosition in the
 * shared list and pass user actions to the listener fields, so the list must be set with
 * setCommentModels before any event method, and the positions callers pass must match that list.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemLongClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnPlayListener;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.customViews.ChatDownloadableFileView;
import ir.zendalio.ati_school_student.customViews.ChatImageDownloadUploadButton;
import ir.zendalio.ati_school_student.customViews.SmartChatPlayer;
import ir.zendalio.ati_school_student.customViews.SmartProfileImageView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelPostModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.HomeworkCommentsAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.HorizontalAttachmentsAdapter2;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.ChatItemModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.DownloadHelper;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.PlayerHelper;
import ir.belmevik.playstopdwonloadbutton.PlayButton;
import ir.belmevik.smartprogressimageview.SmartProgressImageView;
import ir.belmevik.smartroundviewgroup.SmartRoundClippingLayout;
import ir.belmevik.smartroundviewgroup.SmartRoundConstraintLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ChannelCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes: 1 and 2 are posts, 3 to 6 are comments split by side and by image
     * attachment. getItemViewType returns 0 for any other object kind, and onCreateViewHolder
     * sends 0 through its default branch, which builds a left-side post holder.
     */
    private static final int TYPE_POST_RIGHT = 1;
    private static final int TYPE_POST_LEFT = 2;
    private static final int TYPE_COMMENT_RIGHT_SIDE_NORMAL = 3;
    private static final int TYPE_COMMENT_RIGHT_SIDE_HAS_IMAGE = 4;
    private static final int TYPE_COMMENT_LEFT_SIDE_NORMAL = 5;
    private static final int TYPE_COMMENT_LEFT_SIDE_HAS_IMAGE = 6;
    /**
     * Holds posts and comments side by side, so every lookup by position casts according to the
     * holder or instanceof check in hand. setCommentModels stores the caller's list reference
     * itself, and getCurrentList hands the same reference back.
     */
    private List<Object> mCommentModels = new ArrayList<>();
    /**
     * The callback fields below start as null until their setters run. Lambdas and anonymous
     * listeners in the holders read them when the user acts rather than when the row is bound, so
     * a later setter call reaches rows that are already on screen.
     */
    private OnListItemClickListener<ChatItemModel> mOnReplyButtonClickListener;
    private OnUploadClickListener mOnUploadClickListener;
    private OnCancelListener mCancelListener;
    private OnListItemClickListener<ChatItemModel> mOnCommentAttachmentClickListener;
    private OnDownloadClickListener mOnDownloadClickListener;
    private OnListItemClickListener<ChatItemModel> mOnCommentClickListener;
    private OnListItemClickListener<ChatItemModel> mOnReplySectionClickListener;
    private OnPlayListener mOnPlayListener;
    /**
     * Unlike most callbacks here, this one and mOnAttachmentLongClickListener are handed to the
     * nested attachments adapter inside ChannelPostViewHolder.bindView. A post that is already
     * bound keeps the value it had at bind time until it is bound again.
     */
    private OnListItemClickListener<List<AttachmentModel>> mOnMoreClickListener;
    private OnListItemLongClickListener<AttachmentModel> mOnAttachmentLongClickListener;
    private OnPlayerSeekChangeListener mOnPlayerSeekChangeListener;
    /**
     * Receives download, cancel and click events for attachments inside a post; the nested adapter
     * reports the attachment, and the holder adds the post model before calling out.
     */
    private HomeworkCommentsAdapter.OnAttachmentItemClickListener mOnAttachmentItemClickListener;
    private OnListItemClickListener<ChatItemModel> mOnErrorInfoClickListener;


    /**
     * Both sides of a comment kind share one holder class and differ only in the inflated layout,
     * so holder code must find views that may be missing from one side's layout, which is why
     * several fields are null-checked later.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // For example, a view type of 4 inflates the right-side image comment layout into a
        // CommentWithImageViewHolder, and 5 inflates the left-side normal layout into a
        // CommentWithFileViewHolder.
        switch (viewType) {
            case TYPE_COMMENT_RIGHT_SIDE_HAS_IMAGE:
                return new CommentWithImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_answers_right_side_comment_with_image_layout, parent, false));
            case TYPE_COMMENT_LEFT_SIDE_HAS_IMAGE:
                return new CommentWithImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_answers_left_side_comment_with_image_layout, parent, false));
            case TYPE_COMMENT_RIGHT_SIDE_NORMAL:
                return new CommentWithFileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_answers_right_side_comment_layout, parent, false));
            case TYPE_COMMENT_LEFT_SIDE_NORMAL:
                return new CommentWithFileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_answers_left_side_comment_layout, parent, false));
            case TYPE_POST_RIGHT:
                return new ChannelPostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_post_in_comment_right_side_layout, parent, false));
            case TYPE_POST_LEFT:
            default:
                return new ChannelPostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_post_in_comments_left_side_layout, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a ChatItemModel with SIDE_LEFT and ATTACHMENT_TYPE_IMAGE gives 6. A
        // right-side comment whose attachment type is anything other than image, including a file,
        // audio or nothing, gives 3. A post gives 2 only for SIDE_LEFT and 1 for every other side
        // value.
        Object model = mCommentModels.get(position);
        if (model instanceof ChannelPostModel) {
            if (((ChannelPostModel) model).getSide() == ChannelPostModel.SIDE_LEFT)
                return TYPE_POST_LEFT;
            return TYPE_POST_RIGHT;
        } else if (model instanceof ChatItemModel) {
            // Reads the same list element again as model; the cast is valid because of the
            // instanceof check just above.
            ChatItemModel chatItemModel = (ChatItemModel) this.mCommentModels.get(position);
            if (chatItemModel.getSide() == ChatItemModel.SIDE_LEFT) {
                if (chatItemModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_IMAGE) {
                    return TYPE_COMMENT_LEFT_SIDE_HAS_IMAGE;
                } else {
                    return TYPE_COMMENT_LEFT_SIDE_NORMAL;
                }
            } else {
                if (chatItemModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_IMAGE) {
                    return TYPE_COMMENT_RIGHT_SIDE_HAS_IMAGE;
                } else {
                    return TYPE_COMMENT_RIGHT_SIDE_NORMAL;
                }
            }
        } else {
            // Any object that is neither a post nor a comment lands here, and the default case in
            // onCreateViewHolder turns 0 into a left-side post holder.
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A non-empty payload list means a partial update. RecyclerView can merge several
        // notifyItemChanged calls for one row into a single list, so each payload is handled in
        // turn and none of them reruns bindView.
        if (payloads.size() > 0) {
            Iterator<Object> iterator = payloads.iterator();
            while (iterator.hasNext()) {
                Object payload = iterator.next();
                // DownloadHelper payloads come from downloadProgress for comments and from
                // attachmentProgress, attachmentDownloaded and attachmentDownloadedFailed for
                // posts. Comments only handle the downloading state here; their finished and
                // failed downloads arrive as the "fileDownloaded" and "downloadedFailed" strings
                // instead.
                if (payload instanceof DownloadHelper) {
                    DownloadHelper helper = (DownloadHelper) payload;
                    if (helper.state == DownloadHelper.STATE_DOWNLOADING) {
                        // For posts the helper is passed on to the nested attachments adapter,
                        // which uses helper.fileId to find the attachment among several in the
                        // same post.
                        if (holder instanceof ChannelPostViewHolder) {
                            ((ChannelPostViewHolder) holder).attachmentProgressChanged(helper);
                        } else

                        if (holder instanceof CommentWithImageViewHolder) {
                            CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                            viewHolder.chatImageDownloadUploadButton.setProgress(helper.progress);
                            viewHolder.chatImageDownloadUploadButton.showCancelView();
                        } else

                        if (holder instanceof CommentWithFileViewHolder) {
                            // The model's attachment type decides which widget to touch, because
                            // CommentWithFileViewHolder assigns mChatDownloadableFileView or
                            // mSmartPlayer only in the bindView branch for that type.
                            ChatItemModel model = (ChatItemModel) mCommentModels.get(position);
                            CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                            if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                                viewHolder.mChatDownloadableFileView.setProgress(helper.progress);
                                viewHolder.mChatDownloadableFileView.showCancelView();
                            } else if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                                // Audio comments show download progress on the player widget
                                // itself rather than on a separate button, and no cancel view is
                                // requested.
                                viewHolder.mSmartPlayer.setProgress(helper.progress);
                            }
                        }
                    } else if (helper.state == DownloadHelper.STATE_DOWNLOADED) {
                        if (holder instanceof ChannelPostViewHolder) {
                            ((ChannelPostViewHolder) holder).attachmentDownloaded(helper);
                        }
                    } else if (helper.state == DownloadHelper.STATE_NOT_DOWNLOADED) {
                        if (holder instanceof ChannelPostViewHolder) {
                            ((ChannelPostViewHolder) holder).attachmentDownloadFailed(helper);
                        }
                    }
                } else if (payload instanceof PlayerHelper) {
                    // PlayerHelper payloads come from seekPlayer (PLAYING), audioEnded (STOP),
                    // both audioPaused overloads (PAUSE) and both audioStarted overloads (PLAY). A
                    // comment holder has no branch for PLAY, so a start event alone changes
                    // nothing on a comment row until a PLAYING update arrives.
                    PlayerHelper helper = (PlayerHelper) payload;
                    if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        // mSmartPlayer is assigned only when an audio comment has been bound into
                        // this holder; without one there is nothing to update, and continue moves
                        // on to the next payload.
                        if (viewHolder.mSmartPlayer == null) continue;
                        if (helper.playType == PlayerHelper.PLAY_TYPE_PLAYING) {
                            // seekPos is in milliseconds and currentTime in whole seconds, as
                            // seekPlayer builds them: for pos 75500 the bar is placed at 75500 and
                            // the time reads 75.
                            viewHolder.mSmartPlayer.setMaxDuration(helper.duration);
                            viewHolder.mSmartPlayer.seekTo(helper.seekPos);
                            viewHolder.mSmartPlayer.setTime(helper.currentTime);
                        } else if (helper.playType == PlayerHelper.PLAY_TYPE_STOP) {
                            // STOP both switches the button back to play and rewinds the bar to
                            // the start, while PAUSE below only switches the button and leaves the
                            // position where it was.
                            viewHolder.mSmartPlayer.stopToPlay();
                            viewHolder.mSmartPlayer.seekTo(0, true);
                        } else if (helper.playType == PlayerHelper.PLAY_TYPE_PAUSE) {
                            viewHolder.mSmartPlayer.stopToPlay();
                        }
                    } else if (holder instanceof ChannelPostViewHolder) {
                        if (helper.playType == PlayerHelper.PLAY_TYPE_PLAY || helper.playType == PlayerHelper.PLAY_TYPE_PLAYING) {
                            ((ChannelPostViewHolder) holder).attachmentAudioPlayStarted(helper);
                        } else if (helper.playType == PlayerHelper.PLAY_TYPE_STOP || helper.playType == PlayerHelper.PLAY_TYPE_PAUSE) {
                            ((ChannelPostViewHolder) holder).attachmentAudioPlayEnded(helper);
                        }
                    }
                } else if (payload.equals("corners")) {
                    // "corners" is sent by commentAdded to the row before a new last comment. The
                    // row re-reads getContentRadius from its model and applies the four values in
                    // the same order bindView uses, leaving the rest of the row untouched.
                    if (mCommentModels.get(position) instanceof ChatItemModel) {
                        float[] radius = ((ChatItemModel) mCommentModels.get(position)).getContentRadius();
                        if (holder instanceof CommentViewHolder) {
                            ((CommentViewHolder) holder).contentContainer.setRadius(radius[0], radius[1], radius[2], radius[3]);
                        }
                    }
                } else if (payload.equals("progress")) {
                    // "progress" comes from uploadProgress and reads the value from the model, so
                    // the caller must store the new progress on the ChatItemModel before calling
                    // uploadProgress, or the old number is shown again.
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        ChatItemModel model = (ChatItemModel) mCommentModels.get(position);
                        viewHolder.chatImageDownloadUploadButton.setProgress(model.getProgress());
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        ChatItemModel model = (ChatItemModel) mCommentModels.get(position);
                        if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.setProgress(model.getProgress());
                        } else if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.setProgress(model.getProgress());
                        }
                    }
                } else if (payload.equals("showLoading_show_cancel")) {
                    // "showLoading_show_cancel" comes from uploadStarted: an indeterminate spinner
                    // with cancel offered. Audio rows only get the spinner.
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.showLoading();
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        ChatItemModel model = (ChatItemModel) mCommentModels.get(position);
                        if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.showLoading();
                            viewHolder.mChatDownloadableFileView.showCancelView();
                        } else if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.showLoading();
                        }
                    }

                } else if (payload.equals("showLoading_do_not_show_cancel")) {
                    // "showLoading_do_not_show_cancel" comes from fileUploaded: the spinner stays
                    // but the cancel view is hidden.
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.showLoading();
                        viewHolder.chatImageDownloadUploadButton.hideCancelView();
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        ChatItemModel model = (ChatItemModel) mCommentModels.get(position);
                        if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.showLoading();
                            viewHolder.mChatDownloadableFileView.hideCancelView();
                        } else if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.showLoading();
                        }
                    }

                } else if (payload.equals("uploadFailed")) {

                    // Image and file holders are both CommentViewHolder subclasses, so this block
                    // and the one below are separate ifs and both run. The first marks the send
                    // indicator as failed and the second turns the attachment widget back to its
                    // upload state, from which onUploadClicked can start again.
                    if (holder instanceof CommentViewHolder) {
                        CommentViewHolder viewHolder = (CommentViewHolder) holder;
                        if (viewHolder.sendLoading != null) {
                            viewHolder.sendLoading.loadingDone(SmartProgressImageView.EndAnimType.TYPE_FAILED);
                        }
                    }
                    // Audio rows use uploadCanceled on the player as their failed-upload look,
                    // matching what a full bind shows for SEND_STATUS_FAILED.
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.showUploadIcon();
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        ChatItemModel model = (ChatItemModel) mCommentModels.get(position);
                        if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.showUploadIcon();
                        } else if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.uploadCanceled();
                        }
                    }

                } else if (payload.equals("commentSent")) {
                    // "commentSent" comes from commentSent. The send indicator is stopped and
                    // hidden, the reply button appears, and the attachment now shows the stored
                    // file. The audio branch reads the first attachment model, so a sent audio
                    // comment must carry at least one.
                    ChatItemModel model = (ChatItemModel) mCommentModels.get(position);
                    if (holder instanceof CommentViewHolder) {
                        CommentViewHolder viewHolder = (CommentViewHolder) holder;
                        if (viewHolder.sendLoading != null) {
                            viewHolder.sendLoading.stopAnimation();
                            viewHolder.sendLoading.setVisibility(View.GONE);
                        }
                        if (viewHolder.btnReply != null) {
                            viewHolder.btnReply.setVisibility(View.VISIBLE);
                        }
                    }
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.setVisibility(View.GONE);
                        Glide.with(viewHolder.itemView).load(model.getFile()).into(viewHolder.imgCommentImage);
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.setFile(model.getFile());
                        } else if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {

                            viewHolder.mSmartPlayer.setFileId(model.getAttachmentModels().get(0).getFileId());
                            viewHolder.mSmartPlayer.setAudioFile(model.getAttachmentModels().get(0).getFile());
                        }
                    }
                } else if (payload.equals("sendingComment")) {
                    // "sendingComment" comes from commentIsSending and restarts the send indicator
                    // along with the attachment spinner, with cancel hidden as in the fileUploaded
                    // case.
                    if (holder instanceof CommentViewHolder) {
                        CommentViewHolder viewHolder = (CommentViewHolder) holder;
                        if (viewHolder.sendLoading != null) {
                            viewHolder.sendLoading.startLoading();
                        }
                    }
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.showLoading();
                        viewHolder.chatImageDownloadUploadButton.hideCancelView();
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        ChatItemModel model = (ChatItemModel) mCommentModels.get(position);
                        if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.showLoading();
                            viewHolder.mChatDownloadableFileView.hideCancelView();
                        } else if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.showLoading();
                        }
                    }
                } else if (payload.equals("commentIsDeleting")) {
                    // "commentIsDeleting" dims the whole row to half opacity and disables it.
                    // commentIsDeleting also sets the model's deleting flag, so a later full bind
                    // reaches the same state through bindView.
                    if (holder instanceof CommentViewHolder) {
                        CommentViewHolder viewHolder = (CommentViewHolder) holder;
                        viewHolder.itemView.setAlpha(0.5f);
                        viewHolder.itemView.setEnabled(false);
                    }
                } else if (payload.equals("commentDeleteFailed")) {
                    // "commentDeleteFailed" restores full opacity and enables the row, matching
                    // the cleared deleting flag set by deleteCommentFailed.
                    if (holder instanceof CommentViewHolder) {
                        CommentViewHolder viewHolder = (CommentViewHolder) holder;
                        viewHolder.itemView.setAlpha(1f);
                        viewHolder.itemView.setEnabled(true);
                    }
                } else if (payload.equals("fileDownloaded")) {
                    // "fileDownloaded" comes from fileDownloaded after the model's file and mode
                    // are updated. The image button is hidden and its progress zeroed, so a later
                    // reuse of the button starts from an empty bar.
                    ChatItemModel model = (ChatItemModel) mCommentModels.get(position);
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.setVisibility(View.GONE);
                        viewHolder.chatImageDownloadUploadButton.setProgress(0);
                        Glide.with(holder.itemView).load(model.getFile()).into(viewHolder.imgCommentImage);
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.setFile(model.getFile());
                        } else if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.setAudioFile(model.getFile());
                        }
                    }
                } else if (payload.equals("downloadedFailed")) {
                    // "downloadedFailed" comes from downloadFailed. The error icon appears only
                    // when the model holds error text; a full bind hides it again, since bindView
                    // always sets imgErrorInfo to GONE.
                    ChatItemModel model = (ChatItemModel) mCommentModels.get(position);

                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.setProgress(model.getProgress());
                        viewHolder.chatImageDownloadUploadButton.showDownloadIcon();
                        if (model.getErrorInfo() != null)
                            viewHolder.imgErrorInfo.setVisibility(View.VISIBLE);
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        if (model.getErrorInfo() != null)
                            viewHolder.imgErrorInfo.setVisibility(View.VISIBLE);
                        if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.showDownloadIcon();
                        } else if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.downloadFailed();
                        }
                    }
                } else if (payload.equals("downloadingFile")) {
                    // "downloadingFile" comes from downloadStarted and shows the indeterminate
                    // state until the first progress update arrives as a DownloadHelper.
                    ChatItemModel model = (ChatItemModel) mCommentModels.get(position);
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.showLoading();
                        viewHolder.chatImageDownloadUploadButton.showCancelView();
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.showLoading();
                            viewHolder.mChatDownloadableFileView.showCancelView();
                        } else if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.showLoading();
                        }
                    }
                } else if (payload.equals("replyViewUpdate")) {
                    // "replyViewUpdate" is sent by the runnable that bindView posts to widen the
                    // reply section. Handling it here, with only a layout request, applies the new
                    // width without running bindView again, so that runnable is not posted once
                    // more.
                    if (holder instanceof CommentViewHolder) {
                        CommentViewHolder viewHolder = (CommentViewHolder) holder;
                        viewHolder.replyContainer.requestLayout();
                    }
                }
            }
        } else {
            // With no payloads the base class routes to the two-argument onBindViewHolder, which
            // does the full bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder type chosen in onCreateViewHolder matches the model kind at this position,
        // which is what makes these casts line up; a row whose data changed kind needs a full
        // change notification so RecyclerView creates a matching holder.
        if (holder instanceof ChannelPostViewHolder) {
            ((ChannelPostViewHolder) holder).bindView((ChannelPostModel) mCommentModels.get(position));
        } else if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bindView((ChatItemModel) mCommentModels.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mCommentModels.size();
    }

    /**
     * Replaces the whole list and redraws every row; no per-item notifications are sent, so no
     * item animations run.
     */
    public void setCommentModels(List<Object> commentModels) {
        mCommentModels = commentModels;
        notifyDataSetChanged();
    }

    public void setOnReplyButtonClickListener(OnListItemClickListener<ChatItemModel> onReplyButtonClickListener) {
        mOnReplyButtonClickListener = onReplyButtonClickListener;
    }

    /**
     * Returns the live list: changes the caller makes to it are not announced to RecyclerView and
     * must be followed by a matching notify call.
     */
    public List<Object> getCurrentList() {
        return mCommentModels;
    }

    /**
     * Appends at the end and then updates the former last row, whose corner shape is re-read
     * through the "corners" payload. For example, with two items before the call, the new comment
     * is inserted at 2 and row 1 gets "corners".
     */
    public void commentAdded(ChatItemModel commentModel) {
        mCommentModels.add(commentModel);
        notifyItemInserted(mCommentModels.size() - 1);
        notifyItemChanged(mCommentModels.size() - 2, "corners");
        // When the list has just reached three items, row 1 also gets a "visible_divider" change
        // notification.
        if(mCommentModels.size() == 3){
            notifyItemChanged(1,"visible_divider");
        }
    }

    /**
     * Each of the event methods below takes the row's current position from the caller and only
     * sends the payload string that the payload loop above turns into widget changes; model state
     * is expected to be updated beforehand.
     */
    public void commentSent(int pos) {
        Log.v("TTT", "commentSent");
        notifyItemChanged(pos, "commentSent");
    }

    /**
     * Sends "uploadFailed": a failed send mark on the indicator plus the upload icon on the
     * attachment widget.
     */
    public void commentSendingFailed(int pos) {
        notifyItemChanged(pos, "uploadFailed");
        Log.v("TTT", "commentSendingFailed");
    }

    /**
     * Sends "showLoading_do_not_show_cancel", which keeps the spinner but removes the cancel view
     * once the file itself has gone up.
     */
    public void fileUploaded(int pos) {
        notifyItemChanged(pos, "showLoading_do_not_show_cancel");
        Log.v("TTT", "fileUploaded");
    }

    /**
     * Only announces the change; the number shown is read from the ChatItemModel's progress field.
     */
    public void uploadProgress(int pos) {
        notifyItemChanged(pos, "progress");
    }

    /**
     * Sends "showLoading_show_cancel" so an upload in progress can still be cancelled from the
     * row.
     */
    public void uploadStarted(int pos) {
        notifyItemChanged(pos, "showLoading_show_cancel");
        Log.v("TTT", "uploadStarted");
    }

    public void setCancelListener(OnCancelListener cancelListener) {
        mCancelListener = cancelListener;
    }

    /**
     * Removes by index, so pos must be the row's current position in mCommentModels; no "corners"
     * update is sent to the rows around the removed one.
     */
    public void uploadCanceled(int pos) {
        Log.v("TTT", "uploadCanceled");
        mCommentModels.remove(pos);
        notifyItemRemoved(pos);
    }

    public void setOnUploadClickListener(OnUploadClickListener onUploadClickListener) {
        mOnUploadClickListener = onUploadClickListener;
    }

    /**
     * Sends "sendingComment"; the comment's sendStatus on the model decides what a later full bind
     * shows.
     */
    public void commentIsSending(int position) {
        notifyItemChanged(position, "sendingComment");
    }

    public void setOnCommentAttachmentClickListener(OnListItemClickListener<ChatItemModel> onCommentAttachmentClickListener) {
        mOnCommentAttachmentClickListener = onCommentAttachmentClickListener;
    }

    public void setOnReplySectionClickListener(OnListItemClickListener<ChatItemModel> onReplySectionClickListener) {
        mOnReplySectionClickListener = onReplySectionClickListener;
    }

    /**
     * Finds the row with indexOf, which compares with equals, and sets the deleting flag on the
     * stored element so that a later full bind keeps the row dimmed. A model not in the list is
     * ignored.
     */
    public void commentIsDeleting(ChatItemModel model) {
        int pos = mCommentModels.indexOf(model);
        if (pos >= 0) {
            ((ChatItemModel) mCommentModels.get(pos)).setDeleting(true);
            notifyItemChanged(pos, "commentIsDeleting");
        }
    }

    public void deleteCommentFailed(ChatItemModel model) {
        int pos = mCommentModels.indexOf(model);
        if (pos >= 0) {
            ((ChatItemModel) mCommentModels.get(pos)).setDeleting(false);
            notifyItemChanged(pos, "commentDeleteFailed");
        }
    }

    /**
     * Turns the stored comment into a plain text placeholder: attachments, file and reply data are
     * cleared and the text becomes deletedCommentText. bindView then hides the reply button and
     * shows the deleted styling.
     */
    public void commentDeleted(ChatItemModel model, String deletedCommentText) {
        int pos = mCommentModels.indexOf(model);
        if (pos != -1) {
            ChatItemModel m = (ChatItemModel) mCommentModels.get(pos);
            m.setCommentStatus(ChatItemModel.COMMENT_STATUS_DELETED);
            m.setAttachmentModels(null);
            m.setFile(null);
            m.setReplyId(null);
            m.setReplyToText(null);
            m.setDeleting(false);
            // Mode and type are reset together. The notification below has no payload, so
            // RecyclerView asks getItemViewType again and can swap in a holder of the new type if
            // the attachment change moved the row to another view type.
            m.setAttachmentMode(ChatItemModel.ATTACHMENT_MODE_NORMAL);
            m.setAttachmentType(0);
            m.setCommentText(deletedCommentText);
            notifyItemChanged(pos);
        }
    }

    public void setOnCommentClickListener(OnListItemClickListener<ChatItemModel> onCommentClickListener) {
        mOnCommentClickListener = onCommentClickListener;
    }

    /**
     * Stores the progress on the model so a full bind shows the same value, then sends it as a
     * DownloadHelper payload handled by the payload loop's downloading branch.
     */
    public void downloadProgress(ChatItemModel model, int progress) {
        int pos = mCommentModels.indexOf(model);
        if (pos != -1) {
            ChatItemModel m = (ChatItemModel) mCommentModels.get(pos);
            m.setProgress(progress);
            DownloadHelper helper = new DownloadHelper();
            // Uses the first attachment's file id, so the comment must carry at least one
            // attachment model.
            helper.fileId = ((AttachmentModel) m.getAttachmentModels().get(0)).getFileId();
            helper.progress = progress;
            helper.state = DownloadHelper.STATE_DOWNLOADING;
            notifyItemChanged(pos, helper);
        }
    }

    /**
     * Mode NORMAL with a file set sends a later full bind into the branch that checks the file on
     * disk and shows it.
     */
    public void fileDownloaded(ChatItemModel model, File file) {
        int pos = mCommentModels.indexOf(model);
        if (pos != -1) {
            ChatItemModel m = (ChatItemModel) mCommentModels.get(pos);
            m.setFile(file);
            m.setAttachmentMode(ChatItemModel.ATTACHMENT_MODE_NORMAL);
            notifyItemChanged(pos, "fileDownloaded");
        }
    }

    /**
     * Finds the row by equals and resets progress and the downloading flag so a full bind shows
     * the download icon again. The error text goes to the model passed in by the caller.
     */
    public void downloadFailed(ChatItemModel model, FileDownloader.DownloadException exception) {
        int pos = mCommentModels.indexOf(model);
        if (pos != -1) {
            ChatItemModel m = (ChatItemModel) mCommentModels.get(pos);
            // Order matters: instanceof is false for null, so a null exception skips this branch
            // and reaches the explicit null check. A server error adds the server response on a
            // second line after the message.
            if (exception instanceof FileDownloader.ServerException) {
                model.setErrorInfo(exception.getMessage() + "\n" + ((FileDownloader.ServerException) exception).getServerResponse());
            } else if (exception == null) {
                model.setErrorInfo(null);
            } else {
                model.setErrorInfo(exception.getMessage());
            }
            m.setProgress(0);
            m.setDownloading(false);
            notifyItemChanged(pos, "downloadedFailed");
        }
    }

    /**
     * Zero progress with downloading true makes a later full bind show the indeterminate spinner
     * and cancel view, the same as the "downloadingFile" payload.
     */
    public void downloadStarted(ChatItemModel model) {
        int pos = mCommentModels.indexOf(model);
        if (pos != -1) {
            ChatItemModel m = (ChatItemModel) mCommentModels.get(pos);
            m.setProgress(0);
            m.setDownloading(true);
            notifyItemChanged(pos, "downloadingFile");
        }
    }

    /**
     * Post attachments keep no progress on the post model here; only the payload carries it, and
     * fileId tells the nested adapter which attachment it belongs to.
     */
    public void attachmentProgress(String fileId, ChannelPostModel postModel, int progress) {
        int pos = mCommentModels.indexOf(postModel);
        if (pos != -1) {
            DownloadHelper helper = new DownloadHelper();
            helper.fileId = fileId;
            helper.progress = progress;
            helper.state = DownloadHelper.STATE_DOWNLOADING;
            notifyItemChanged(pos, helper);
        }
    }

    /**
     * The downloaded file travels inside the helper so the nested adapter can attach it to the
     * attachment with the same fileId.
     */
    public void attachmentDownloaded(String fileId, ChannelPostModel postModel, File file) {
        int pos = mCommentModels.indexOf(postModel);
        if (pos != -1) {
            DownloadHelper helper = new DownloadHelper();
            helper.fileId = fileId;
            helper.file = file;
            helper.state = DownloadHelper.STATE_DOWNLOADED;
            notifyItemChanged(pos, helper);
        }
    }

    /**
     * STATE_NOT_DOWNLOADED sends the post holder to attachmentDownloadFailed.
     */
    public void attachmentDownloadedFailed(String fileId, ChannelPostModel postModel) {
        int pos = mCommentModels.indexOf(postModel);
        if (pos != -1) {
            DownloadHelper helper = new DownloadHelper();
            helper.fileId = fileId;
            helper.state = DownloadHelper.STATE_NOT_DOWNLOADED;
            notifyItemChanged(pos, helper);
        }
    }

    /**
     * This overload is chosen when the caller's argument has the static type ChannelPostModel,
     * because Java picks the more specific parameter type. It builds the same PLAY helper as the
     * Object overload.
     */
    public void audioStarted(String fileId, ChannelPostModel postModel) {
        int pos = mCommentModels.indexOf(postModel);
        if (pos != -1) {
            PlayerHelper helper = new PlayerHelper();
            helper.playType= PlayerHelper.PLAY_TYPE_PLAY;
            helper.fileId = fileId;
            notifyItemChanged(pos,helper);
        }
    }
    /**
     * Unlike the Object overload, this one stores no helper on the model, so a full bind of the
     * post will not know about the pause.
     */
    public void audioPaused(String fileId, ChannelPostModel postModel) {
        int pos = mCommentModels.indexOf(postModel);
        if (pos != -1) {
            PlayerHelper helper = new PlayerHelper();
            helper.playType= PlayerHelper.PLAY_TYPE_PAUSE;
            helper.fileId = fileId;
            notifyItemChanged(pos,helper);
        }
    }

    public void setOnDownloadClickListener(OnDownloadClickListener onDownloadClickListener) {
        mOnDownloadClickListener = onDownloadClickListener;
    }

    public void setOnAttachmentItemClickListener(HomeworkCommentsAdapter.OnAttachmentItemClickListener onAttachmentItemClickListener) {
        mOnAttachmentItemClickListener = onAttachmentItemClickListener;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        mOnPlayListener = onPlayListener;
    }

    public void setOnMoreClickListener(OnListItemClickListener<List<AttachmentModel>> onMoreClickListener) {
        mOnMoreClickListener = onMoreClickListener;
    }

    /**
     * pos is the playback position in milliseconds. The helper is stored on the comment model so
     * that a full bind can restore the seek position and the stop icon; post models are skipped
     * and get no payload.
     */
    public void seekPlayer(int pos, String fileId, Object model, long duration) {
        int position = mCommentModels.indexOf(model);
        if (position != -1) {
            Object modelObject = mCommentModels.get(position);
            if (modelObject instanceof ChatItemModel) {
                PlayerHelper helper = new PlayerHelper();
                helper.seekPos = pos;
                helper.playType = PlayerHelper.PLAY_TYPE_PLAYING;
                helper.fileId = fileId;
                helper.duration = duration;
                // Integer division drops the remainder, for example pos 9999 gives 9 seconds.
                helper.currentTime = pos / 1000;
                ((ChatItemModel) modelObject).setPlayerHelper(helper);
                notifyItemChanged(position, helper);
            }
        }
    }

    public void setOnPlayerSeekChangeListener(OnPlayerSeekChangeListener onPlayerSeekChangeListener) {
        mOnPlayerSeekChangeListener = onPlayerSeekChangeListener;
    }

    /**
     * Stores a STOP helper and zero progress on comments so a full bind shows the player rewound.
     * The payload is sent for posts as well, where it reaches attachmentAudioPlayEnded.
     */
    public void audioEnded(String fileId, Object model) {
        int pos = mCommentModels.indexOf(model);
        if (pos != -1) {
            Object m = mCommentModels.get(pos);
            PlayerHelper helper = new PlayerHelper();
            helper.playType = PlayerHelper.PLAY_TYPE_STOP;
            helper.fileId = fileId;
            helper.currentTime = 0;
            helper.seekPos = 0;
            if (m instanceof ChatItemModel) {
                ((ChatItemModel) m).setPlayerHelper(helper);
                ((ChatItemModel) m).setProgress(0);
            }
            notifyItemChanged(pos, helper);
        }
    }

    /**
     * Stores nothing on the model; a comment row gets no visible change from PLAY through the
     * payload loop.
     */
    public void audioStarted(String fileId, Object model) {
        int pos = mCommentModels.indexOf(model);
        if (pos != -1) {
            PlayerHelper helper = new PlayerHelper();
            helper.playType = PlayerHelper.PLAY_TYPE_PLAY;
            helper.fileId = fileId;
            notifyItemChanged(pos, helper);
        }
    }

    /**
     * Stores the PAUSE helper on comments so a full bind shows the play icon at the last recorded
     * seek position.
     */
    public void audioPaused(String fileId, Object model) {
        int pos = mCommentModels.indexOf(model);
        if (pos != -1) {
            Object m = mCommentModels.get(pos);
            PlayerHelper helper = new PlayerHelper();
            helper.playType = PlayerHelper.PLAY_TYPE_PAUSE;
            helper.fileId = fileId;
            if (m instanceof ChatItemModel) {
                ((ChatItemModel) (mCommentModels.get(pos))).setPlayerHelper(helper);
            }
            notifyItemChanged(pos, helper);
        }
    }

    /**
     * Checks presence first so that notifyItemRemoved gets a real position.
     */
    public void removeComment(ChatItemModel model) {
        int pos = mCommentModels.indexOf(model);
        if(pos!=-1){
            // remove(Object) drops the first element equal to model, which is the element at the
            // pos just found by indexOf.
            mCommentModels.remove(model);
            notifyItemRemoved(pos);
        }
    }

    public void setOnErrorInfoClickListener(OnListItemClickListener<ChatItemModel> onErrorInfoClickListener) {
        mOnErrorInfoClickListener = onErrorInfoClickListener;
    }

    public void setOnAttachmentLongClickListener(OnListItemLongClickListener<AttachmentModel> onAttachmentLongClickListener) {
        mOnAttachmentLongClickListener = onAttachmentLongClickListener;
    }

    /**
     * Binds a post row. Its attachments live in a nested grid RecyclerView backed by
     * HorizontalAttachmentsAdapter2, and the attachment methods below pass download and playback
     * events on to that nested adapter.
     */
    public class ChannelPostViewHolder extends RecyclerView.ViewHolder {
        TextView txtUserFullName;
        TextView txtPostText;
        TextView txtDate;
        SmartProfileImageView imgProfile;
        RecyclerView attachmentsRecyclerView;
        FrameLayout mAttachmentContainer;
        View containerRipple;
        /**
         * Column count of the attachments grid, read from an integer resource once per holder.
         */
        int spanCount;

        public ChannelPostViewHolder(@NonNull View itemView) {
            super(itemView);
            txtUserFullName = itemView.findViewById(R.id.item_channel_post_txtFullName);
            txtPostText = itemView.findViewById(R.id.item_channel_post_txtPostText);
            txtDate = itemView.findViewById(R.id.item_channel_post_txtDate);
            imgProfile = itemView.findViewById(R.id.item_channel_post_imgProfile);
            attachmentsRecyclerView = itemView.findViewById(R.id.item_channel_post_attachmentsRecyclerView);
            mAttachmentContainer = itemView.findViewById(R.id.item_channel_post_attachmentsContainer);
            containerRipple = itemView.findViewById(R.id.item_channel_post_contentRipple);
            txtDate = itemView.findViewById(R.id.item_channel_post_txtDate);
            // Loaded in the constructor so that every bind of this holder reuses the same grid
            // width.
            spanCount = itemView.getResources().getInteger(R.integer.attachment_span_count);

        }

        /**
         * The name and profile image views are null-checked so that a post layout lacking them
         * still binds; text and date are required in both post layouts.
         */
        void bindView(ChannelPostModel postModel) {
            if (txtUserFullName != null) {
                txtUserFullName.setText(postModel.getUserFullName());
            }
            txtPostText.setText(postModel.getPostText());
            txtDate.setText(postModel.getDate());
            if (imgProfile != null) {
                imgProfile.setImageId(postModel.getProfileImageId());
            }
            // A new layout manager and a new nested adapter are created on every bind, so nested
            // adapter state such as download progress lasts only until this row is bound again.
            if (postModel.hasAttachment()) {
                mAttachmentContainer.setVisibility(View.VISIBLE);
                attachmentsRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), spanCount));
                HorizontalAttachmentsAdapter2 adapter = new HorizontalAttachmentsAdapter2(itemView.getContext(), postModel.getAttachments());
                adapter.setOnAttachmentLongClickListener(mOnAttachmentLongClickListener);
                // Wraps the nested play events to add the post model that was bound here, so the
                // outer listener knows which post the audio belongs to.
                adapter.setOnPlayListener(new OnPlayListener() {
                    @Override
                    public void onPlay(String fileId, File file, PlayButton button) {
                        if (mOnPlayListener != null)mOnPlayListener.onPlay(fileId,file,button,postModel);
                    }

                    @Override
                    public void onStop(String fileId, File file, PlayButton button) {
                        if (mOnPlayListener != null) mOnPlayListener.onStop(fileId,file,button,postModel);
                    }
                });
                adapter.setOnMoreClickListener(mOnMoreClickListener);
                // Same pattern for downloads, cancels and clicks: each is forwarded with the post
                // model captured at bind time.
                adapter.setOnAttachmentListener(new HorizontalAttachmentsAdapter2.OnAttachmentItemListener() {
                    @Override
                    public void onDownload(AttachmentModel attachmentModel) {
                        if (mOnAttachmentItemClickListener != null)
                            mOnAttachmentItemClickListener.onAttachmentDownloadClicked(attachmentModel, postModel);
                    }

                    @Override
                    public void onCancelDownload(AttachmentModel attachmentModel) {
                        if (mOnAttachmentItemClickListener != null)
                            mOnAttachmentItemClickListener.onAttachmentCancelClicked(attachmentModel, postModel);
                    }

                    @Override
                    public void onClicked(AttachmentModel attachmentModel) {
                        if (mOnAttachmentItemClickListener != null)
                            mOnAttachmentItemClickListener.onAttachmentClicked(attachmentModel, postModel);
                    }
                });
                attachmentsRecyclerView.setAdapter(adapter);
                attachmentsRecyclerView.setFocusable(false);
            } else {
                mAttachmentContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Re-reads the post at the holder's current position; the hasAttachment and adapter type
         * checks skip posts whose nested list was never given an attachments adapter.
         */
        void attachmentProgressChanged(DownloadHelper helper) {
            if (((ChannelPostModel) mCommentModels.get(getAdapterPosition())).hasAttachment()) {
                if (attachmentsRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) attachmentsRecyclerView.getAdapter()).progressChanged(helper);
                }
            }
        }

        /**
         * Passes the finished download on so the nested adapter can swap the matching attachment
         * to its downloaded state.
         */
        void attachmentDownloaded(DownloadHelper helper) {
            if (((ChannelPostModel) mCommentModels.get(getAdapterPosition())).hasAttachment()) {
                if (attachmentsRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) attachmentsRecyclerView.getAdapter()).fileDownloaded(helper);
                }
            }
        }

        void attachmentDownloadFailed(DownloadHelper helper) {
            if (((ChannelPostModel) mCommentModels.get(getAdapterPosition())).hasAttachment()) {
                if (attachmentsRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) attachmentsRecyclerView.getAdapter()).downloadFailed(helper);
                }
            }
        }

        /**
         * Also used for PAUSE, so a paused attachment shows the same state as one that finished
         * playing.
         */
        void attachmentAudioPlayEnded(PlayerHelper helper) {
            if (((ChannelPostModel) mCommentModels.get(getAdapterPosition())).hasAttachment()) {
                if (attachmentsRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) attachmentsRecyclerView.getAdapter()).audioEnded(helper);
                }
            }
        }
        void attachmentAudioPlayStarted(PlayerHelper helper) {
            if (((ChannelPostModel) mCommentModels.get(getAdapterPosition())).hasAttachment()) {
                if (attachmentsRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) attachmentsRecyclerView.getAdapter()).audioPlayed(helper);
                }
            }
        }
    }

    /**
     * Base holder for every comment row: text, date, seen ticks, the reply preview, the left-side
     * profile header, deleted styling and the send indicator. The click listeners set in the
     * constructor look the model up through getAdapterPosition when tapped, so they stay correct
     * after rows move without being rebound.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        Typeface originalTypeFace;
        TextView txtComment;
        /**
         * The send indicator and reply button are null-checked everywhere, since a layout may not
         * contain them.
         */
        SmartProgressImageView sendLoading;
        ImageButton btnReply;
        public View focusedView;
        /**
         * Radius read from a dimension resource at construction.
         */
        float contentCornerRadius;
        /**
         * Pixel size of the margin8 dimension, used by the reply-width calculation in bindView.
         */
        int margin8;
        TextView txtDateTime;
        FrameLayout replyContainer;
        ImageView imgErrorInfo;

        SmartRoundConstraintLayout contentContainer;
        View contentRipple;
        SmartRoundClippingLayout mRippleRoot;
        ImageView imgSeenState;

        /**
         * Views that every comment layout must contain (text, date, containers, ripple, error
         * icon) are used without null checks, so a new comment layout has to provide those ids.
         */
        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            txtComment = itemView.findViewById(R.id.item_homework_answers_students_txtComment);
            txtDateTime = itemView.findViewById(R.id.item_homework_answers_students_txtDateTime);

            contentContainer = itemView.findViewById(R.id.item_homework_answers_students_contentContainer);
            contentRipple = itemView.findViewById(R.id.item_homework_answers_students_contentRipple);
            replyContainer = itemView.findViewById(R.id.item_chat_replySection_replyContainer);
            btnReply = itemView.findViewById(R.id.item_homework_answers_students_btnReply);
            sendLoading = itemView.findViewById(R.id.item_homework_answers_students_sendLoading);
            mRippleRoot = itemView.findViewById(R.id.item_homework_answers_students_contentRippleRoot);
            focusedView = itemView.findViewById(R.id.item_homework_answers_students_focusCommentView);
            imgSeenState = itemView.findViewById(R.id.item_homework_answers_students_imgSeenState);
            imgErrorInfo = itemView.findViewById(R.id.item_homework_answers_students_imgErrorInfo);

            if (contentCornerRadius == 0) {
                contentCornerRadius = itemView.getResources().getDimension(R.dimen.chatItemBigRadius);
            }
            // Taps on the bubble and on the text both report the comment at this row's current
            // position.
            contentRipple.setOnClickListener(v -> {
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onItemClicked(getAdapterPosition(), (ChatItemModel) mCommentModels.get(getAdapterPosition()));
                }
            });
            txtComment.setOnClickListener(v -> {
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onItemClicked(getAdapterPosition(), (ChatItemModel) mCommentModels.get(getAdapterPosition()));
                }
            });
            // The regular font is kept so that bindView can switch between its italic and normal
            // styles for deleted and normal comments.
            if (originalTypeFace == null) {
                originalTypeFace = ResourcesCompat.getFont(itemView.getContext(), R.font.iransans_regular);
            }
            if (margin8 == 0) {
                margin8 = itemView.getResources().getDimensionPixelSize(R.dimen.margin8);
            }
            // Both the error icon and the send indicator, which shows the failure drawable after a
            // failed send, open the error-info callback for this row.
            imgErrorInfo.setOnClickListener(v -> {
                if (mOnErrorInfoClickListener!=null){
                    mOnErrorInfoClickListener.onItemClicked(getAdapterPosition(),(ChatItemModel) mCommentModels.get(getAdapterPosition()));
                }
            });
            if (sendLoading!=null){
                sendLoading.setOnClickListener(v -> {
                    if (mOnErrorInfoClickListener!=null){
                        mOnErrorInfoClickListener.onItemClicked(getAdapterPosition(),(ChatItemModel) mCommentModels.get(getAdapterPosition()));
                    }
                });
            }
        }

        /**
         * Flashes the highlight overlay: it fades in over 150 ms, waits 300 ms, fades out over
         * 2000 ms and is then hidden, about 2.45 seconds in all.
         */
        public void commentFocused() {
            focusedView.setAlpha(0f);
            focusedView.setVisibility(View.VISIBLE);
            focusedView.animate().setDuration(150).alpha(1f).setStartDelay(0).withEndAction(() -> {
                focusedView.animate().setDuration(2000).setStartDelay(300).alpha(0f).withEndAction(() -> {
                    focusedView.setVisibility(View.GONE);
                }).start();
            }).start();
        }

        /**
         * Holders are recycled, so each visual state below is set in both directions (shown and
         * hidden, dimmed and opaque) rather than only when it applies; otherwise state from the
         * previous comment would leak into this one.
         */
        void bindView(ChatItemModel chatItemModel) {
            if (TextUtils.isEmpty(chatItemModel.getCommentText())) {
                txtComment.setVisibility(View.GONE);
            } else {
                txtComment.setVisibility(View.VISIBLE);
                txtComment.setText(chatItemModel.getCommentText());
            }
            // Matches the "commentIsDeleting" and "commentDeleteFailed" payloads, so a full bind
            // and a partial update agree.
            if(chatItemModel.isDeleting()){
                itemView.setAlpha(0.5f);
                itemView.setEnabled(false);
            }else {
                itemView.setAlpha(1f);
                itemView.setEnabled(true);
            }
            // The error icon always starts hidden on a full bind; only the "downloadedFailed"
            // payload shows it.
            imgErrorInfo.setVisibility(View.GONE);
            if (chatItemModel.getSide() == ChatItemModel.SIDE_RIGHT) {
                if (imgSeenState != null) {
                    // Only right-side rows show ticks: a receive date with no seen date gives one
                    // tick, any seen date gives two, and neither gives INVISIBLE, which keeps the
                    // icon's space in the layout.
                    if (!TextUtils.isEmpty(chatItemModel.getReceiveDate()) && TextUtils.isEmpty(chatItemModel.getSeenDate())) {
                        imgSeenState.setVisibility(View.VISIBLE);
                        imgSeenState.setImageResource(R.drawable.ic_single_tick);
                    } else if (!TextUtils.isEmpty(chatItemModel.getSeenDate())) {
                        imgSeenState.setVisibility(View.VISIBLE);
                        imgSeenState.setImageResource(R.drawable.ic_double_tick);
                    } else {
                        imgSeenState.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // The model supplies the formatted date string; nothing is converted here.
            txtDateTime.setText(chatItemModel.getPersianDateTime());

            int sendStatus = chatItemModel.getSendStatus();
            // The same four radii go to the bubble and to the ripple root so that the touch ripple
            // is clipped to the bubble's shape.
            contentContainer.setRadius(chatItemModel.getContentRadius()[0], chatItemModel.getContentRadius()[1], chatItemModel.getContentRadius()[2], chatItemModel.getContentRadius()[3]);
            mRippleRoot.setRadius(chatItemModel.getContentRadius()[0], chatItemModel.getContentRadius()[1], chatItemModel.getContentRadius()[2], chatItemModel.getContentRadius()[3]);

            // An empty reply id clears the section so a recycled holder does not keep an old reply
            // preview.
            if (TextUtils.isEmpty(chatItemModel.getReplyId())) {
                replyContainer.removeAllViews();
                replyContainer.setVisibility(View.GONE);
            } else {
                View view;
                // The reply layout is inflated once and then reused from the first child on later
                // binds.
                if (replyContainer.getChildCount() > 0) {
                    view = replyContainer.getChildAt(0);

                } else {
                    LayoutInflater.from(replyContainer.getContext()).inflate(R.layout.item_chat_reply_section, replyContainer, true);
                    view = replyContainer.getChildAt(0);
                }
                replyContainer.setVisibility(View.VISIBLE);

                TextView txtReplyText = view.findViewById(R.id.item_chat_replySection_txtReplyText);
                ImageView imgReplyImage = view.findViewById(R.id.item_chat_replySection_imgReplyImage);

                // stretch the reply section to the content width once it has been measured
                view.post(() -> {
                    int replyWidth = view.getMeasuredWidth();
                    // The target width is the content bubble's width minus two and a half margins.
                    // With margin8 = 16 px and a 400 px bubble, targetWidth = 400 - (32 + 8) = 360.
                    // The reply section stretches to 360 only if it measured narrower; otherwise it
                    // goes back to WRAP_CONTENT.
                    int targetWidth = contentContainer.getMeasuredWidth() - (margin8 * 2 + margin8 / 2);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    if (targetWidth > replyWidth) {
                        layoutParams.width = targetWidth;
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    view.setLayoutParams(layoutParams);
                    // Sends the "replyViewUpdate" payload, whose branch only requests a new layout
                    // of the reply container.
                    notifyItemChanged(getAdapterPosition(), "replyViewUpdate");
                });

                // Glide shows the placeholder until the reply image is loaded; without a reply
                // image the whole image container is hidden.
                SmartRoundClippingLayout imgContainer = view.findViewById(R.id.item_chat_replySection_imgReplyImageContainer);
                if (chatItemModel.hasReplyImage()) {
                    imgContainer.setVisibility(View.VISIBLE);
                    Glide.with(itemView).load(chatItemModel.getReplyImageFile()).placeholder(R.drawable.placeholder).into(imgReplyImage);
                } else {
                    imgContainer.setVisibility(View.GONE);
                }
                txtReplyText.setText(chatItemModel.getReplyToText());
                // Unlike the constructor listeners, this one reports the model captured at bind
                // time.
                replyContainer.setOnClickListener(v -> {
                    if (mOnReplySectionClickListener != null) {
                        mOnReplySectionClickListener.onItemClicked(getAdapterPosition(), chatItemModel);
                    }
                });
            }
            // The header views are looked up on each bind. Only the first comment of a group shows
            // the avatar and name; later ones hide the name and make the group INVISIBLE, which
            // keeps them indented like the first.
            if (chatItemModel.getSide() == ChatItemModel.SIDE_LEFT) {
                SmartProfileImageView imgProfile = itemView.findViewById(R.id.item_homework_answers_students_imgProfile);
                TextView txtFullName = itemView.findViewById(R.id.item_homework_answers_students_txtFullName);
                Group profileGroup = itemView.findViewById(R.id.item_homework_answers_students_profileGroup);
                if (chatItemModel.isFirstInGroup()) {
                    profileGroup.setVisibility(View.VISIBLE);
                    txtFullName.setVisibility(View.VISIBLE);
                    imgProfile.setImageId(chatItemModel.getProfileImageId());
                    // Formats the full name with the Persian locale and a plain %s pattern.
                    txtFullName.setText(String.format(new Locale("fa"), "%s", chatItemModel.getFullName()));
                } else {
                    txtFullName.setVisibility(View.GONE);
                    profileGroup.setVisibility(View.INVISIBLE);
                }
            }
            // Deleted comments lose the reply button and get italic text with a fixed colour per
            // side; the normal branch below puts the usual colour and style back for recycled
            // holders.
            if (chatItemModel.getCommentStatus() == ChatItemModel.COMMENT_STATUS_DELETED) {
                btnReply.setVisibility(View.GONE);
                if (chatItemModel.getSide() == ChatItemModel.SIDE_RIGHT) {
                    txtComment.setTextColor(Color.parseColor("#79000000"));
                } else {
                    txtComment.setTextColor(Color.parseColor("#79FFFFFF"));
                }
                txtComment.setTypeface(originalTypeFace, Typeface.ITALIC);
            } else {
                if (chatItemModel.getSide() == ChatItemModel.SIDE_RIGHT) {
                    txtComment.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorText));
                } else {
                    txtComment.setTextColor(Color.parseColor("#FFFFFF"));
                }
                txtComment.setTypeface(originalTypeFace, Typeface.NORMAL);
                // The reply listener is set on every bind so that it reports the model bound now
                // and not one from an earlier use of this holder.
                if (btnReply != null) {
                    btnReply.setOnClickListener(v -> {
                        if (mOnReplyButtonClickListener != null) {
                            mOnReplyButtonClickListener.onItemClicked(getAdapterPosition(), chatItemModel);
                        }
                    });
                    // Reply is hidden while the comment is still sending or after its send failed,
                    // and shown in every other send status.
                    if (chatItemModel.getSendStatus() == ChatItemModel.SEND_STATUS_FAILED || chatItemModel.getSendStatus() == ChatItemModel.SEND_STATUS_SENDING) {
                        btnReply.setVisibility(View.GONE);
                    } else {
                        btnReply.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Only right-side rows with a send indicator show it: animated while sending, the
            // failure drawable after a failed send, and hidden otherwise.
            if (chatItemModel.getSide() == ChatItemModel.SIDE_RIGHT && sendLoading != null) {
                if (sendStatus == ChatItemModel.SEND_STATUS_SENDING) {
                    sendLoading.setVisibility(View.VISIBLE);
                    sendLoading.startLoading();
                } else if (sendStatus == ChatItemModel.SEND_STATUS_FAILED) {
                    sendLoading.setVisibility(View.VISIBLE);
                    // This drawable is what the tap handler on sendLoading sits behind, leading to
                    // the error-info callback.
                    sendLoading.setImageResource(R.drawable.ic_send_failed);
                } else {
                    sendLoading.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Returns null when the holder has no adapter position, for example while its row is being
         * removed, instead of indexing the list with -1.
         */
        public ChatItemModel getChatItemModel() {
            if(getAdapterPosition() == RecyclerView.NO_POSITION) return null;
            return (ChatItemModel) mCommentModels.get(getAdapterPosition());
        }
    }

    /**
     * Comment row whose attachment is an image, with an overlay button that switches between
     * download and upload modes.
     */
    class CommentWithImageViewHolder extends CommentViewHolder {
        ImageView imgCommentImage;
        SmartRoundClippingLayout imageClippingLayout;
        ChatImageDownloadUploadButton chatImageDownloadUploadButton;
        float imageSquareCornerRadius, imageWithReplySectionCorner;

        /**
         * Both image corner radii are read from dimension resources at construction.
         */
        public CommentWithImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageClippingLayout = itemView.findViewById(R.id.item_homework_answers_students_chatImageContainer);
            imgCommentImage = itemView.findViewById(R.id.item_homework_answers_students_imgChatImage);
            chatImageDownloadUploadButton = itemView.findViewById(R.id.item_homework_answers_students_imageDownloadButton);

            if (imageSquareCornerRadius == 0) {
                imageSquareCornerRadius = itemView.getResources().getDimension(R.dimen.chatImageSquareCorenrRadius);
            }
            if (imageWithReplySectionCorner == 0) {
                imageWithReplySectionCorner = itemView.getResources().getDimension(R.dimen.chatImageWithReplySectionCorner);
            }
        }

        @Override
        void bindView(ChatItemModel chatItemModel) {
            // The base bind runs first, so the text, reply and status parts are set before the
            // image parts.
            super.bindView(chatItemModel);
            // Every image row gets the same shared-element transition name, read from a string
            // resource.
            ViewCompat.setTransitionName(imageClippingLayout, itemView.getResources().getString(R.string.single_image_transition_name));
            imageClippingLayout.setRadius(chatItemModel.getContentImageRadius()[0], chatItemModel.getContentImageRadius()[1], chatItemModel.getContentImageRadius()[2], chatItemModel.getContentImageRadius()[3]);
            imgCommentImage.setOnClickListener(v -> {
                if (mOnCommentAttachmentClickListener != null) {
                    mOnCommentAttachmentClickListener.onItemClicked(getAdapterPosition(), chatItemModel);
                }
            });
            // The button listener captures the model bound now. Uploads are identified to
            // listeners by the sending id and downloads by the model itself.
            chatImageDownloadUploadButton.setListener(new ChatImageDownloadUploadButton.Listener() {
                @Override
                public void onUploadCancelClicked() {
                    if (mCancelListener != null) mCancelListener.onUploadCanceled(chatItemModel.getSendingId());
                }

                @Override
                public void onDownloadCancelClicked() {
                    if (mCancelListener != null) mCancelListener.onDownloadCanceled(chatItemModel);
                }

                @Override
                public void onUploadClicked() {
                    if (mOnUploadClickListener != null) {
                        mOnUploadClickListener.onUploadClicked(chatItemModel.getSendingId());
                    }
                }

                @Override
                public void onDownloadClicked() {
                    if (mOnDownloadClickListener != null) {
                        mOnDownloadClickListener.onDownloadClicked(chatItemModel);
                    }
                    // Switches the button to loading with cancel at once, without waiting for the
                    // first "downloadingFile" or progress payload.
                    chatImageDownloadUploadButton.showLoading();
                    chatImageDownloadUploadButton.showCancelView();
                }
            });

            // Progress 0 or 100 shows an indeterminate spinner and 1 to 99 shows a determinate
            // bar, for example 42 gives setProgress(42). A row that is not downloading shows the
            // download icon over a placeholder.
            if (chatItemModel.getAttachmentMode() == ChatItemModel.ATTACHMENT_MODE_DOWNLOAD) {
                chatImageDownloadUploadButton.setVisibility(View.VISIBLE);
                chatImageDownloadUploadButton.setMode(ChatImageDownloadUploadButton.MODE_DOWNLOAD);
                Glide.with(imgCommentImage).load(R.drawable.placeholder).into(imgCommentImage);
                if (chatItemModel.isDownloading()) {
                    if (chatItemModel.getProgress() == 0 || chatItemModel.getProgress() == 100) {
                        chatImageDownloadUploadButton.showLoading();
                        chatImageDownloadUploadButton.showCancelView();
                    } else if (chatItemModel.getProgress() < 100 && chatItemModel.getProgress() > 0) {
                        chatImageDownloadUploadButton.setProgress(chatItemModel.getProgress());
                    }
                } else {
                    chatImageDownloadUploadButton.showDownloadIcon();
                }
            } else if (chatItemModel.getAttachmentMode() == ChatItemModel.ATTACHMENT_MODE_UPLOAD) {
                // While sending, the same progress split applies but with the cancel view always
                // shown; a failed send shows the upload icon so that onUploadClicked can retry.
                chatImageDownloadUploadButton.setVisibility(View.VISIBLE);
                chatImageDownloadUploadButton.setMode(ChatImageDownloadUploadButton.MODE_UPLOAD);
                if (chatItemModel.getSendStatus() == ChatItemModel.SEND_STATUS_SENDING) {
                    if (chatItemModel.getProgress() == 0 || chatItemModel.getProgress() == 100) {
                        chatImageDownloadUploadButton.showLoading();
                        chatImageDownloadUploadButton.showCancelView();
                    } else if (chatItemModel.getProgress() < 100 && chatItemModel.getProgress() > 0) {
                        chatImageDownloadUploadButton.setProgress(chatItemModel.getProgress());
                        chatImageDownloadUploadButton.showCancelView();
                    }

                } else if (chatItemModel.getSendStatus() == ChatItemModel.SEND_STATUS_FAILED) {
                    chatImageDownloadUploadButton.showUploadIcon();
                    chatImageDownloadUploadButton.hideCancelView();
                }
                // The local file being uploaded serves as the preview image when present.
                if (chatItemModel.getUploadingFile() != null) {
                    Glide.with(itemView).load(chatItemModel.getUploadingFile()).into(imgCommentImage);
                }
            } else {
                // In normal mode an existing file is displayed directly. A file that is gone from
                // disk sends the model back to DOWNLOAD mode and drops the file reference, so
                // later binds show the download path.
                if (chatItemModel.getFile() != null) {
                    if (chatItemModel.getFile().exists()) {
                        chatImageDownloadUploadButton.setVisibility(View.GONE);
                        Glide.with(itemView).load(chatItemModel.getFile()).into(imgCommentImage);
                    } else {
                        chatImageDownloadUploadButton.setVisibility(View.VISIBLE);
                        Glide.with(itemView).load(R.drawable.placeholder).into(imgCommentImage);
                        // Changes the model during bind, so this decision persists and the next
                        // bind goes through the download branch above.
                        chatItemModel.setAttachmentMode(ChatItemModel.ATTACHMENT_MODE_DOWNLOAD);
                        chatItemModel.setFile(null);
                    }
                }
            }
        }
    }

    /**
     * Comment row for a non-image attachment. Each bind inflates either the file section or the
     * audio player section into a container and reassigns the widget fields from it.
     */
    class CommentWithFileViewHolder extends CommentViewHolder {
        FrameLayout mFileSectionContainer;
        View fileSectionView;
        TextView txtFileName, txtFileSize;
        ChatDownloadableFileView mChatDownloadableFileView;
        SmartChatPlayer mSmartPlayer;

        /**
         * Only the container is found here; the file and player widgets are created in bindView.
         */
        public CommentWithFileViewHolder(@NonNull View itemView) {
            super(itemView);
            mFileSectionContainer = itemView.findViewById(R.id.item_chat_fileSection_fileContainer);
        }

        @Override
        void bindView(ChatItemModel chatItemModel) {
            // The base bind runs first, then the attachment section is rebuilt.
            super.bindView(chatItemModel);
            // Clears the section inflated by the previous bind so a recycled holder does not stack
            // sections or keep a widget of the wrong kind.
            mFileSectionContainer.removeAllViewsInLayout();
            // The attachment type picks the section: file, audio, or none, in which case the
            // container is hidden at the end.
            if (chatItemModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                mFileSectionContainer.setVisibility(View.VISIBLE);
                fileSectionView = LayoutInflater.from(mFileSectionContainer.getContext()).inflate(R.layout.item_chat_file_section, mFileSectionContainer, true);
                mChatDownloadableFileView = fileSectionView.findViewById(R.id.item_chat_fileSection_fileDownloadButton);
                txtFileName = fileSectionView.findViewById(R.id.item_chat_fileSection_txtFileName);
                txtFileSize = fileSectionView.findViewById(R.id.item_chat_fileSection_txtFileSize);
                // A tap on the file widget reports an attachment click; its own listener below
                // handles the upload, download and cancel buttons separately.
                mChatDownloadableFileView.setOnClickListener(v -> {
                    if (mOnCommentAttachmentClickListener != null) {
                        mOnCommentAttachmentClickListener.onItemClicked(getAdapterPosition(), chatItemModel);
                    }
                });
                // Same identity rules as the image button: uploads by sending id, downloads and
                // download cancels by model.
                mChatDownloadableFileView.setListener(new ChatDownloadableFileView.Listener() {
                    @Override
                    public void onUploadClicked() {
                        if (mOnUploadClickListener != null) mOnUploadClickListener.onUploadClicked(chatItemModel.getSendingId());
                    }

                    @Override
                    public void onDownloadClicked() {
                        if (mOnDownloadClickListener != null) mOnDownloadClickListener.onDownloadClicked(chatItemModel);
                        mChatDownloadableFileView.showLoading();
                        mChatDownloadableFileView.showCancelView();
                    }

                    @Override
                    public void onUploadCancelClicked() {
                        if (mCancelListener != null) mCancelListener.onUploadCanceled(chatItemModel.getSendingId());
                    }

                    @Override
                    public void onDownloadCancelClicked() {
                        if (mCancelListener != null) mCancelListener.onDownloadCanceled(chatItemModel);
                    }
                });
                // Download mode reads the name and size from the first attachment model, so it
                // requires at least one; the size is formatted by FileUtil.getFileSizeToString.
                if (chatItemModel.getAttachmentMode() == ChatItemModel.ATTACHMENT_MODE_DOWNLOAD) {
                    mChatDownloadableFileView.setMode(ChatDownloadableFileView.MODE_DOWNLOAD);
                    txtFileName.setText(chatItemModel.getAttachmentModels().get(0).getOriginalFileName());
                    txtFileSize.setText(FileUtil.getFileSizeToString(chatItemModel.getAttachmentModels().get(0).getFileSize(), true));
                    // Same progress split as the image row: 0 or 100 is indeterminate with cancel,
                    // and 1 to 99 is a determinate bar.
                    if (chatItemModel.isDownloading()) {
                        if (chatItemModel.getProgress() == 0 || chatItemModel.getProgress() == 100) {
                            mChatDownloadableFileView.showLoading();
                            mChatDownloadableFileView.showCancelView();
                        } else if (chatItemModel.getProgress() < 100 && chatItemModel.getProgress() > 0) {
                            mChatDownloadableFileView.setProgress(chatItemModel.getProgress());
                        }
                    } else {
                        mChatDownloadableFileView.showDownloadIcon();
                    }
                } else if (chatItemModel.getAttachmentMode() == ChatItemModel.ATTACHMENT_MODE_UPLOAD) {
                    // During upload the label comes from the local file when one is set, otherwise
                    // from the first attachment model when the list is non-empty.
                    if (chatItemModel.getUploadingFile() == null) {
                        if (chatItemModel.getAttachmentModels() != null && chatItemModel.getAttachmentModels().size() > 0) {
                            txtFileName.setText(chatItemModel.getAttachmentModels().get(0).getOriginalFileName());
                            txtFileSize.setText(FileUtil.getFileSizeToString(chatItemModel.getAttachmentModels().get(0).getFileSize(), true));
                        }
                    } else {
                        txtFileName.setText(chatItemModel.getUploadingFile().getName());
                        txtFileSize.setText(FileUtil.getFileSizeToString(chatItemModel.getUploadingFile().length(), true));
                    }
                    // Mode is set after the labels; a failed send shows the upload icon with no
                    // cancel, as in the image row.
                    mChatDownloadableFileView.setMode(ChatDownloadableFileView.MODE_UPLOAD);
                    if (chatItemModel.getSendStatus() == ChatItemModel.SEND_STATUS_SENDING) {
                        if (chatItemModel.getProgress() == 0 || chatItemModel.getProgress() == 100) {
                            mChatDownloadableFileView.showLoading();
                            mChatDownloadableFileView.showCancelView();
                        } else if (chatItemModel.getProgress() < 100 && chatItemModel.getProgress() > 0) {
                            mChatDownloadableFileView.setProgress(chatItemModel.getProgress());
                            mChatDownloadableFileView.showCancelView();
                        }

                    } else if (chatItemModel.getSendStatus() == ChatItemModel.SEND_STATUS_FAILED) {
                        mChatDownloadableFileView.showUploadIcon();
                        mChatDownloadableFileView.hideCancelView();
                    }
                } else {
                    // An existing file is shown and labelled from the attachment model when there
                    // is one, otherwise from the file's own name and length.
                    if (chatItemModel.getFile() != null) {
                        if (chatItemModel.getFile().exists()) {
                            mChatDownloadableFileView.setFile(chatItemModel.getFile());
                            if (chatItemModel.getAttachmentModels() != null && chatItemModel.getAttachmentModels().size() > 0) {
                                txtFileName.setText(chatItemModel.getAttachmentModels().get(0).getOriginalFileName());
                                txtFileSize.setText(FileUtil.getFileSizeToString(chatItemModel.getAttachmentModels().get(0).getFileSize(), true));
                            } else {
                                txtFileName.setText(chatItemModel.getFile().getName());
                                txtFileSize.setText(FileUtil.getFileSizeToString(chatItemModel.getFile().length(), true));
                            }
                        } else {
                            if (chatItemModel.getAttachmentModels() != null && chatItemModel.getAttachmentModels().size() > 0) {
                                txtFileName.setText(chatItemModel.getAttachmentModels().get(0).getOriginalFileName());
                                txtFileSize.setText(FileUtil.getFileSizeToString(chatItemModel.getAttachmentModels().get(0).getFileSize(), true));
                            }
                            // A file missing from disk switches the model to DOWNLOAD mode so
                            // later binds offer the download again.
                            chatItemModel.setAttachmentMode(ChatItemModel.ATTACHMENT_MODE_DOWNLOAD);
                            mChatDownloadableFileView.showDownloadIcon();
                        }
                    }
                }

            } else if (chatItemModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                // Audio comments inflate the player section and take their file id from the first
                // attachment model in the download, sent and normal paths below.
                mFileSectionContainer.setVisibility(View.VISIBLE);
                fileSectionView = LayoutInflater.from(mFileSectionContainer.getContext()).inflate(R.layout.item_chat_player_section, mFileSectionContainer, true);
                mSmartPlayer = fileSectionView.findViewById(R.id.item_chat_player_section_smartPlayer);
                // Before each play the player's current position is copied into the model's
                // PlayerHelper, so getPlayerHelper must not be null. A position of 12345 ms is
                // stored as seekPos 12345 and currentTime 12.
                mSmartPlayer.setOnPlayListener(new OnPlayListener() {
                    @Override
                    public void onPlay(String fileId, File file, PlayButton button) {
                        chatItemModel.getPlayerHelper().seekPos = mSmartPlayer.getSeekPosition();
                        chatItemModel.getPlayerHelper().currentTime = mSmartPlayer.getSeekPosition() / 1000;
                        mOnPlayListener.onPlay(fileId, chatItemModel.getFile(), button, chatItemModel);
                    }

                    @Override
                    public void onStop(String fileId, File file, PlayButton button) {
                        mOnPlayListener.onStop(fileId, chatItemModel.getFile(), button, chatItemModel);
                    }
                });
                // lastState belongs to this listener object and survives between the start and end
                // of one drag.
                mSmartPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    SmartChatPlayer.State lastState;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags are reported; positions set by the PLAYING payload or
                        // bindView do not send a seek event.
                        if (fromUser) {
                            Log.v("TTT", "onProgressChanged");
                            chatItemModel.getPlayerHelper().seekPos = progress;
                            chatItemModel.getPlayerHelper().currentTime = progress / 1000;
                            if (mOnPlayerSeekChangeListener != null) {
                                mOnPlayerSeekChangeListener.onAudioSeekChanged(progress, chatItemModel.getAttachmentModels().get(0).getFileId(), chatItemModel);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        Log.v("TTT", "onStartTrackingTouch");
                        // A drag that starts during playback stops it first, and lastState records
                        // that it had been playing.
                        if (mSmartPlayer.getState() == SmartChatPlayer.State.PLAYING)
                            mOnPlayListener.onStop(chatItemModel.getAttachmentModels().get(0).getFileId(), chatItemModel.getFile(), mSmartPlayer.getPlayButton(), chatItemModel);
                        lastState = mSmartPlayer.getState();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        Log.v("TTT", "onStopTrackingTouch");
                        // On release, playback resumes only if it was playing when the drag began;
                        // a paused player stays paused at the new position.
                        if (Objects.equals(lastState, SmartChatPlayer.State.PLAYING))
                            mOnPlayListener.onPlay(chatItemModel.getAttachmentModels().get(0).getFileId(), chatItemModel.getFile(), mSmartPlayer.getPlayButton(), chatItemModel);
                    }
                });
                // The player's own buttons map to the same download, upload and cancel callbacks
                // as the file widget.
                mSmartPlayer.setOnButtonListener(new PlayButton.OnButtonSimpleListener() {
                    @Override
                    public void onDownloadButtonClicked() {
                        if (mOnDownloadClickListener != null) {
                            mOnDownloadClickListener.onDownloadClicked(chatItemModel);
                        }
                    }

                    @Override
                    public void onLoadingCancelClicked() {
                        if (mCancelListener != null) {
                            // Which cancel callback runs depends on the player's state:
                            // DOWNLOADING cancels by model, UPLOADING cancels by sending id, and
                            // any other state does nothing.
                            if (mSmartPlayer.getState() == SmartChatPlayer.State.DOWNLOADING) {
                                mCancelListener.onDownloadCanceled(chatItemModel);
                            } else if (mSmartPlayer.getState() == SmartChatPlayer.State.UPLOADING) {
                                mCancelListener.onUploadCanceled(chatItemModel.getSendingId());
                            }
                        }
                    }

                    @Override
                    public void onProgressCancelClicked() {
                        if (mCancelListener != null) {
                            // Same state-based choice for cancels raised from the progress view.
                            if (mSmartPlayer.getState() == SmartChatPlayer.State.DOWNLOADING) {
                                mCancelListener.onDownloadCanceled(chatItemModel);
                            } else if (mSmartPlayer.getState() == SmartChatPlayer.State.UPLOADING) {
                                mCancelListener.onUploadCanceled(chatItemModel.getSendingId());
                            }
                        }
                    }

                    @Override
                    public void onUploadButtonClicked() {
                        if (mOnUploadClickListener != null) {
                            mOnUploadClickListener.onUploadClicked(chatItemModel.getSendingId());
                        }
                    }
                });
                // Download mode loads the file id and file from the first attachment, then shows
                // indeterminate loading for progress 0 or 100, a bar for 1 to 99, or the download
                // icon when not downloading.
                if (chatItemModel.getAttachmentMode() == ChatItemModel.ATTACHMENT_MODE_DOWNLOAD) {
                    mSmartPlayer.setFileId(chatItemModel.getAttachmentModels().get(0).getFileId());
                    mSmartPlayer.setAudioFile(chatItemModel.getAttachmentModels().get(0).getFile());
                    if (chatItemModel.isDownloading()) {
                        if (chatItemModel.getProgress() == 0 || chatItemModel.getProgress() == 100) {
                            mSmartPlayer.showLoading();
                        } else if (chatItemModel.getProgress() < 100 && chatItemModel.getProgress() > 0) {
                            mSmartPlayer.setProgress(chatItemModel.getProgress());
                        }
                    } else {
                        mSmartPlayer.showDownloadIcon();
                    }
                } else if (chatItemModel.getAttachmentMode() == ChatItemModel.ATTACHMENT_MODE_UPLOAD) {
                    // While sending the same progress split applies. A failed send shows the
                    // player's cancelled-upload look, and any other status loads the sent file and
                    // restores the stored seek position.
                    if (chatItemModel.getSendStatus() == ChatItemModel.SEND_STATUS_SENDING) {
                        if (chatItemModel.getProgress() == 0 || chatItemModel.getProgress() == 100) {
                            mSmartPlayer.showLoading();
                        } else if (chatItemModel.getProgress() < 100 && chatItemModel.getProgress() > 0) {
                            mSmartPlayer.setProgress(chatItemModel.getProgress());
                        }
                    } else if (chatItemModel.getSendStatus() == ChatItemModel.SEND_STATUS_FAILED) {
                        mSmartPlayer.uploadCanceled();
                    } else {
                        // Requires a non-null PlayerHelper on the model for the seekTo call.
                        mSmartPlayer.setFileId(chatItemModel.getAttachmentModels().get(0).getFileId());
                        mSmartPlayer.setAudioFile(chatItemModel.getAttachmentModels().get(0).getFile());
                        mSmartPlayer.seekTo(chatItemModel.getPlayerHelper().seekPos);
                    }

                } else {
                    // With a file present the stored seek position is restored, and the icon
                    // follows the stored play type: PLAYING shows stop, anything else shows play.
                    if (chatItemModel.getFile() != null) {
                        mSmartPlayer.setAudioFile(chatItemModel.getFile());
                        mSmartPlayer.setFileId(chatItemModel.getAttachmentModels().get(0).getFileId());
                        // This is where the PlayerHelper saved by seekPlayer, audioPaused and
                        // audioEnded is read back after a full bind.
                        if (chatItemModel.getPlayerHelper().playType == PlayerHelper.PLAY_TYPE_PLAYING) {
                            mSmartPlayer.seekTo(chatItemModel.getPlayerHelper().seekPos);
                            mSmartPlayer.showStopIcon();
                        } else {
                            mSmartPlayer.seekTo(chatItemModel.getPlayerHelper().seekPos);
                            mSmartPlayer.showPlayIcon();
                        }
                    }
                }
            } else {
                // Comments with no file or audio attachment hide the section entirely, leaving
                // only the text bubble.
                mFileSectionContainer.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Uploads are identified by a sending id string rather than by the model.
     */
    public interface OnUploadClickListener {
        void onUploadClicked(String sendingId);
    }

    /**
     * Downloads are requested with the comment model itself.
     */
    public interface OnDownloadClickListener {
        void onDownloadClicked(ChatItemModel model);
    }

    /**
     * Split identity: upload cancels carry the sending id and download cancels carry the model, as
     * in the button listeners above.
     */
    public interface OnCancelListener {
        void onUploadCanceled(String sendingId);

        void onDownloadCanceled(ChatItemModel model);
    }

    /**
     * pos is the seek bar value in milliseconds, the same unit stored as seekPos. The model is
     * typed as Object, and the only caller here passes the ChatItemModel being played.
     */
    public interface OnPlayerSeekChangeListener {
        void onAudioSeekChanged(int pos, String fileId, Object model);
    }
}
