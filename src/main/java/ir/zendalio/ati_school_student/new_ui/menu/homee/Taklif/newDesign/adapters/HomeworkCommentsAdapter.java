/*
 * Drives a RecyclerView that shows a homework question, the student's answer and a chat-style
 * thread of comments under them. Each comment is a left or right bubble that may carry an image, a
 * file or an audio attachment. getItemViewType picks a view type from the model's class, side and
 * attachment type, and onCreateViewHolder inflates the matching layout into one of four holder
 * classes. Outside code reports upload, download, deletion and playback events through the public
 * methods. Each of them finds the row with indexOf and sends a DownloadHelper, PlayerHelper or
 * string payload, and the payload overload of onBindViewHolder then changes only the affected
 * views. Taps go the other way, from holder listeners to the listener fields set through the
 * setters, and every holder reads the shared mCommentModels list.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.Answer;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.ChatItemModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.DownloadHelper;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.HomeworkQuestionModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.PlayerHelper;
import ir.belmevik.playstopdwonloadbutton.PlayButton;
import ir.belmevik.smartprogressimageview.SmartProgressImageView;
import ir.belmevik.smartroundviewgroup.SmartRoundClippingLayout;
import ir.belmevik.smartroundviewgroup.SmartRoundConstraintLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Uses three holder families. QuestionViewHolder and AnswerViewHolder serve the two header rows.
 * CommentViewHolder and its subclasses serve comments: CommentWithImageViewHolder and
 * CommentWithFileViewHolder bind the attachment area after the shared bubble binding. The holders
 * are inner classes, so they read the adapter's list and listener fields directly instead of
 * receiving them as arguments.
 */
public class HomeworkCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType. onCreateViewHolder has no case for TYPE_ANSWER,
     * so that code, like any unlisted value, falls to its default branch and gets the answer
     * layout.
     */
    private static final int TYPE_QUESTION = 1;
    private static final int TYPE_ANSWER = 2;
    private static final int TYPE_COMMENT_RIGHT_SIDE_NORMAL = 3;
    private static final int TYPE_COMMENT_RIGHT_SIDE_HAS_IMAGE = 4;
    private static final int TYPE_COMMENT_LEFT_SIDE_NORMAL = 5;
    private static final int TYPE_COMMENT_LEFT_SIDE_HAS_IMAGE = 6;
    /**
     * Holds, in order: one HomeworkQuestionModel, one Answer, then the ChatItemModel comments.
     */
    private List<Object> mCommentModels = new ArrayList<>();
    /**
     * Listener fields stay null until their setter is called. Almost every use below first checks
     * for null, so an unset listener simply turns the matching tap into a no-op.
     */
    private OnListItemClickListener<ChatItemModel> mOnReplyButtonClickListener;
    /**
     * Receives cancel taps from image, file and audio attachments. Uploads are named by the
     * comment's sending id, while downloads pass the whole comment model.
     */
    private OnCancelListener mCancelListener;
    /**
     * Called with the comment's sending id when the upload button of an image, file or audio
     * attachment is tapped.
     */
    private OnUploadClickListener mOnUploadClickListener;
    /**
     * Fired with the adapter position and the bound comment when the image of an image comment or
     * the file view of a file comment is tapped.
     */
    private OnListItemClickListener<ChatItemModel> mOnCommentAttachmentClickListener;
    /**
     * Fired by taps on both the bubble's ripple area and the comment text. The comment is read
     * from the list at the holder's position at click time.
     */
    private OnListItemClickListener<ChatItemModel> mOnCommentClickListener;
    /**
     * Fired when the reply preview inside a bubble is tapped. It receives the comment that holds
     * the preview, not the comment being replied to.
     */
    private OnListItemClickListener<ChatItemModel> mOnReplySectionClickListener;
    /**
     * Called when a download button is tapped on an image, file or audio comment. The image and
     * file views show a loader right away, without waiting for downloadStarted.
     */
    private OnDownloadClickListener mOnDownloadClickListener;
    /**
     * Passed unchanged to each nested attachment adapter of the question and answer rows.
     */
    private OnListItemLongClickListener<AttachmentModel> mOnAttachmentLongClickListener;
    private OnListItemClickListener<Answer> mOnEditAnswerClickListener;
    /**
     * Tapping the add-answer button reports the answer row's position and its Answer model.
     */
    private OnListItemClickListener<Answer> mOnAddAnswerButtonClickListener;
    /**
     * The ask-question button of the answer row reports position 0 and a null answer, so this
     * listener cannot use its arguments.
     */
    private OnListItemClickListener<Answer> mOnAddCommentButtonClickListener;
    /**
     * Shared by the error icon and the send loader of a comment bubble. It receives the comment at
     * the holder's current position.
     */
    private OnListItemClickListener<ChatItemModel> mOnErrorInfoClickListener;
    /**
     * Gets download, click and cancel events from the attachment grids of the question and answer
     * rows. The owning model is passed along, so callers can route progress back with the same
     * owner.
     */
    private OnAttachmentItemClickListener mOnAttachmentItemClickListener;
    /**
     * Told when the user drags an audio comment's seek bar, with the position, the first
     * attachment's file id and the comment as owner.
     */
    private OnPlayerSeekChangeListener mOnPlayerSeekChangeListener;
    /**
     * Header rows check this for null. The audio player and seek bar callbacks of file-layout
     * holders call it without a check, so it must be set before audio comments are played or
     * seeked.
     */
    private OnPlayListener mOnPlayListener;
    /**
     * Handed to the nested attachment adapters, which decide when to fire it.
     */
    private OnListItemClickListener<List<AttachmentModel>> mOnMoreClickListener;
    private OnListItemClickListener<AttachmentModel> mOnImageClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Left and right variants of one kind share a holder class and differ only in layout. The
        // holder code null-checks btnReply, sendLoading and imgSeenState before use, so a layout
        // may leave these views out.
        switch (viewType) {
            case TYPE_QUESTION:
                // attachToRoot is false because RecyclerView adds the item view to the parent
                // itself.
                View questionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_answers_question_layout,
                        parent, false);
                return new QuestionViewHolder(questionView);
            case TYPE_COMMENT_LEFT_SIDE_NORMAL:
                View commentNormalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_answers_left_side_comment_layout,
                        parent, false);
                return new CommentWithFileViewHolder(commentNormalView);
            case TYPE_COMMENT_LEFT_SIDE_HAS_IMAGE:
                View commentImageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_answers_left_side_comment_with_image_layout,
                        parent, false);
                return new CommentWithImageViewHolder(commentImageView);
            case TYPE_COMMENT_RIGHT_SIDE_NORMAL:
                View rightCommentNormalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_answers_right_side_comment_layout,
                        parent, false);
                return new CommentWithFileViewHolder(rightCommentNormalView);
            case TYPE_COMMENT_RIGHT_SIDE_HAS_IMAGE:
                View rightCommentImageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_answers_right_side_comment_with_image_layout,
                        parent, false);
                return new CommentWithImageViewHolder(rightCommentImageView);
            // Handles TYPE_ANSWER and every value without its own case, including the 0 that
            // getItemViewType returns for objects of other classes.
            default:
                View answerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_answers_comment_student_answer_layout,
                        parent, false);
                return new AnswerViewHolder(answerView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The three model classes are tested in turn. Within ChatItemModel, SIDE_LEFT selects the
        // left layouts and any other side value is treated as right. For example, a left comment
        // with an image maps to TYPE_COMMENT_LEFT_SIDE_HAS_IMAGE.
        Object model = mCommentModels.get(position);
        if (model instanceof HomeworkQuestionModel) {
            return TYPE_QUESTION;
        } else if (model instanceof Answer) {
            return TYPE_ANSWER;
        } else if (model instanceof ChatItemModel) {
            ChatItemModel chatItemModel = (ChatItemModel) model;
            if (chatItemModel.getSide() == ChatItemModel.SIDE_LEFT) {
                // Only ATTACHMENT_TYPE_IMAGE gets an image layout. File, audio and text-only
                // comments share the normal layout, whose holder decides at bind time what to
                // inflate into its file section.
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

        }
        // An object of any other class gets the base adapter's default type, 0, which
        // onCreateViewHolder turns into an answer holder.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView passes the payloads of all pending partial changes for this row, and each
        // is applied in the order given. An empty list instead means a full rebind through the
        // base implementation, which calls the two-argument onBindViewHolder.
        if (payloads.size() > 0) {
            for (Object payload : payloads) {
                // DownloadHelper payloads come from downloadProgress and from the three attachment
                // methods. Their state field picks what to update.
                if (payload instanceof DownloadHelper) {
                    DownloadHelper downloadHelper = (DownloadHelper) payload;
                    // For progress, the header rows pass the helper to their nested attachment
                    // adapter, which can match the item by fileId. Comment rows show the helper's
                    // progress directly, with the cancel control for image and file views, and
                    // only the progress for an audio player.
                    if (downloadHelper.state == DownloadHelper.STATE_DOWNLOADING) {
                        if (holder instanceof AnswerViewHolder) {
                            ((AnswerViewHolder) holder).attachmentProgressChanged(downloadHelper);
                        } else if (holder instanceof QuestionViewHolder) {
                            ((QuestionViewHolder) holder).attachmentProgressChanged(downloadHelper);
                        } else if (holder instanceof CommentWithImageViewHolder) {
                            ChatItemModel commentItemModel = (ChatItemModel) mCommentModels.get(position);
                            CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                            viewHolder.chatImageDownloadUploadButton.setProgress(downloadHelper.progress);
                            viewHolder.chatImageDownloadUploadButton.showCancelView();
                        } else if (holder instanceof CommentWithFileViewHolder) {
                            ChatItemModel commentItemModel = (ChatItemModel) mCommentModels.get(position);
                            CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                            // One file-layout holder serves both file and audio comments, so the
                            // attachment type decides which inflated view to touch. A text-only
                            // comment in this layout is left unchanged. The same check recurs in
                            // the string payloads below.
                            if (commentItemModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                                viewHolder.mChatDownloadableFileView.setProgress(downloadHelper.progress);
                                viewHolder.mChatDownloadableFileView.showCancelView();
                            } else if (commentItemModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                                viewHolder.mSmartPlayer.setProgress(downloadHelper.progress);
                            }
                        }

                    } else if (downloadHelper.state == DownloadHelper.STATE_DOWNLOADED) {
                        if (holder instanceof AnswerViewHolder) {
                            ((AnswerViewHolder) holder).attachmentDownloaded(downloadHelper);
                        } else if (holder instanceof QuestionViewHolder) {
                            ((QuestionViewHolder) holder).attachmentDownloaded(downloadHelper);
                        }
                    } else if (downloadHelper.state == DownloadHelper.STATE_NOT_DOWNLOADED) {
                        if (holder instanceof AnswerViewHolder) {
                            ((AnswerViewHolder) holder).attachmentDownloadFailed(downloadHelper);
                        } else if (holder instanceof QuestionViewHolder) {
                            ((QuestionViewHolder) holder).attachmentDownloadFailed(downloadHelper);
                        }
                    }
                } else if (payload instanceof PlayerHelper) {
                    PlayerHelper playerHelper = (PlayerHelper) payload;
                    if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = ((CommentWithFileViewHolder) holder);
                        // mSmartPlayer is assigned only by a bind that inflated the audio section.
                        // It is null for holders that have shown only text or file comments.
                        if (viewHolder.mSmartPlayer != null) {
                            // PLAYING carries a live position, so duration, seek position and
                            // elapsed time from seekPlayer are pushed into the player. STOP calls
                            // stopToPlay and seeks back to 0. PAUSE calls only stopToPlay, which
                            // leaves the position where it was. PLAY is not handled for comment
                            // rows.
                            if (playerHelper.playType == PlayerHelper.PLAY_TYPE_PLAYING) {
                                viewHolder.mSmartPlayer.setMaxDuration(playerHelper.duration);
                                viewHolder.mSmartPlayer.seekTo(playerHelper.seekPos);
                                viewHolder.mSmartPlayer.setTime(playerHelper.currentTime);
                            } else if (playerHelper.playType == PlayerHelper.PLAY_TYPE_STOP) {
                                viewHolder.mSmartPlayer.stopToPlay();
                                viewHolder.mSmartPlayer.seekTo(0, true);
                            } else if (playerHelper.playType == PlayerHelper.PLAY_TYPE_PAUSE) {
                                viewHolder.mSmartPlayer.stopToPlay();
                            }
                        }

                    } else if (holder instanceof AnswerViewHolder) {
                        // For header rows, PLAY and PLAYING both mean playback is running, and
                        // STOP and PAUSE both mean it has ended. The nested attachment adapter
                        // updates the matching item.
                        if (playerHelper.playType == PlayerHelper.PLAY_TYPE_PLAY || playerHelper.playType == PlayerHelper.PLAY_TYPE_PLAYING) {
                            ((AnswerViewHolder) holder).attachmentAudioPlayStarted(playerHelper);
                        } else if (playerHelper.playType == PlayerHelper.PLAY_TYPE_STOP || playerHelper.playType == PlayerHelper.PLAY_TYPE_PAUSE) {
                            ((AnswerViewHolder) holder).attachmentAudioPlayEnded(playerHelper);
                        }
                    } else if (holder instanceof QuestionViewHolder) {
                        if (playerHelper.playType == PlayerHelper.PLAY_TYPE_PLAY || playerHelper.playType == PlayerHelper.PLAY_TYPE_PLAYING) {
                            ((QuestionViewHolder) holder).attachmentAudioPlayStarted(playerHelper);
                        } else if (playerHelper.playType == PlayerHelper.PLAY_TYPE_STOP || playerHelper.playType == PlayerHelper.PLAY_TYPE_PAUSE) {
                            ((QuestionViewHolder) holder).attachmentAudioPlayEnded(playerHelper);
                        }
                    }
                } else if (payload.equals("corners")) {
                    if (mCommentModels.get(position) instanceof ChatItemModel) {
                        float[] radius = ((ChatItemModel) (mCommentModels.get(position))).getContentRadius();
                        if (holder instanceof CommentViewHolder) {
                            CommentViewHolder viewHolder = (CommentViewHolder) holder;
                            viewHolder.contentContainer.setRadius(radius[0], radius[1], radius[2], radius[3]);
                        }
                    }
                } else if (payload.equals("progress")) {
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        ChatItemModel commentModel = (ChatItemModel) mCommentModels.get(position);
                        viewHolder.chatImageDownloadUploadButton.setProgress(commentModel.getProgress());
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        ChatItemModel commentModel = (ChatItemModel) mCommentModels.get(position);
                        if (commentModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.setProgress(commentModel.getProgress());
                        } else if (commentModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.setProgress(commentModel.getProgress());
                        }
                    }

                } else if (payload.equals("showLoading_show_cancel")) {
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.showLoading();
                        viewHolder.chatImageDownloadUploadButton.showCancelView();
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        ChatItemModel commentModel = (ChatItemModel) mCommentModels.get(position);
                        if (commentModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.showLoading();
                            viewHolder.mChatDownloadableFileView.showCancelView();
                        } else if (commentModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.showLoading();
                        }
                    }

                } else if (payload.equals("showLoading_do_not_show_cancel")) {
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.showLoading();
                        viewHolder.chatImageDownloadUploadButton.hideCancelView();
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        ChatItemModel commentModel = (ChatItemModel) mCommentModels.get(position);
                        if (commentModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.showLoading();
                            viewHolder.mChatDownloadableFileView.hideCancelView();
                        } else if (commentModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.showLoading();
                        }
                    }

                } else if (payload.equals("downloadFailed")) {
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.showDownloadIcon();
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        ChatItemModel commentModel = (ChatItemModel) mCommentModels.get(position);
                        if (commentModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.showDownloadIcon();
                        } else if (commentModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.downloadFailed();
                        }
                    }

                } else if (payload.equals("uploadFailed")) {
                    if (holder instanceof CommentViewHolder) {
                        CommentViewHolder viewHolder = (CommentViewHolder) holder;
                        if (viewHolder.sendLoading != null) {
                            viewHolder.sendLoading.loadingDone(SmartProgressImageView.EndAnimType.TYPE_FAILED);
                        }
                    }
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.showUploadIcon();
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        ChatItemModel commentModel = (ChatItemModel) mCommentModels.get(position);
                        if (commentModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.showUploadIcon();
                        } else if (commentModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.uploadCanceled();
                        }
                    }

                } else if (payload.equals("commentSent")) {
                    ChatItemModel chatItemModel = (ChatItemModel) mCommentModels.get(position);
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
                    // Hiding the upload button and loading the model's file with Glide shows the
                    // image in its sent state in place of the upload preview.
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.setVisibility(View.GONE);
                        Glide.with(viewHolder.itemView)
                                .load(chatItemModel.getFile())
                                .into(viewHolder.imgCommentImage);
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        if (chatItemModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.setFile(chatItemModel.getFile());
                        } else if (chatItemModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.setFileId(chatItemModel
                                    .getAttachmentModels()
                                    .get(0)
                                    .getFileId());
                            viewHolder.mSmartPlayer.setAudioFile(chatItemModel
                                    .getAttachmentModels()
                                    .get(0)
                                    .getFile());
                        }
                    }

                } else if (payload.equals("sendingComment")) {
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
                        ChatItemModel commentModel = (ChatItemModel) mCommentModels.get(position);
                        if (commentModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.showLoading();
                            viewHolder.mChatDownloadableFileView.hideCancelView();
                        } else if (commentModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.showLoading();
                        }
                    }

                } else if (payload.equals("commentIsDeleting")) {
                    if (holder instanceof CommentViewHolder) {
                        CommentViewHolder viewHolder = (CommentViewHolder) holder;
                        viewHolder.itemView.setAlpha(0.5f);
                        viewHolder.itemView.setEnabled(false);
                    }
                } else if (payload.equals("commentDeleteFailed")) {
                    if (holder instanceof CommentViewHolder) {
                        CommentViewHolder viewHolder = (CommentViewHolder) holder;
                        viewHolder.itemView.setAlpha(1f);
                        viewHolder.itemView.setEnabled(true);
                    }
                } else if (payload.equals("fileDownloaded")) {
                    ChatItemModel chatItemModel = (ChatItemModel) mCommentModels.get(position);
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.setVisibility(View.GONE);
                        viewHolder.chatImageDownloadUploadButton.setProgress(0);
                        Glide.with(holder.itemView)
                                .load(chatItemModel.getFile())
                                .into(viewHolder.imgCommentImage);
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        if (chatItemModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.setFile(chatItemModel.getFile());
                        } else if (chatItemModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.setAudioFile(chatItemModel.getFile());
                        }
                    }

                } else if (payload.equals("downloadedFailed")) {
                    ChatItemModel chatItemModel = (ChatItemModel) mCommentModels.get(position);
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.setProgress(chatItemModel.getProgress());
                        viewHolder.chatImageDownloadUploadButton.showDownloadIcon();
                        if (chatItemModel.getErrorInfo() != null) {
                            viewHolder.imgErrorInfo.setVisibility(View.VISIBLE);
                        }
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        if (chatItemModel.getErrorInfo() != null) {
                            viewHolder.imgErrorInfo.setVisibility(View.VISIBLE);
                        }
                        if (chatItemModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.showDownloadIcon();
                        } else if (chatItemModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.downloadFailed();
                        }
                    }
                } else if (payload.equals("downloadingFile")) {
                    ChatItemModel chatItemModel = (ChatItemModel) mCommentModels.get(position);
                    if (holder instanceof CommentWithImageViewHolder) {
                        CommentWithImageViewHolder viewHolder = (CommentWithImageViewHolder) holder;
                        viewHolder.chatImageDownloadUploadButton.showLoading();
                        viewHolder.chatImageDownloadUploadButton.showCancelView();
                    } else if (holder instanceof CommentWithFileViewHolder) {
                        CommentWithFileViewHolder viewHolder = (CommentWithFileViewHolder) holder;
                        if (chatItemModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                            viewHolder.mChatDownloadableFileView.showLoading();
                            viewHolder.mChatDownloadableFileView.showCancelView();
                        } else if (chatItemModel.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                            viewHolder.mSmartPlayer.showLoading();
                        }
                    }

                } else if (payload.equals("visible_divider")) {
                    if (holder instanceof AnswerViewHolder) {
                        ((AnswerViewHolder) holder).divider.setVisibility(View.VISIBLE);
                    }
                } else if (payload.equals("hide_divider")) {
                    if (holder instanceof AnswerViewHolder) {
                        ((AnswerViewHolder) holder).divider.setVisibility(View.GONE);
                    }

                } else if (payload.equals("replyViewUpdate")) {
                    if (holder instanceof CommentViewHolder) {
                        CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                        commentViewHolder.replyContainer.requestLayout();
                    }

                } else if (payload.equals("hide_add_comment_button")) {
                    if (mCommentModels.size() <= 3) {
                        super.onBindViewHolder(holder, position, payloads);
                    }
                }
            }

        } else {
            // No payloads: the base method performs the full bind through the two-argument
            // overload.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Full bind. It casts the model at this position to the type the holder expects, which relies
     * on getItemViewType having chosen the holder from that same model. Both comment subclasses go
     * through the CommentViewHolder branch and run their own bindView overrides.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuestionViewHolder) {
            ((QuestionViewHolder) holder).bindView((HomeworkQuestionModel) mCommentModels.get(position));
        } else if (holder instanceof AnswerViewHolder) {
            ((AnswerViewHolder) holder).bindView((Answer) mCommentModels.get(position));
        } else if (holder instanceof CommentViewHolder) {
            CommentViewHolder viewHolder = (CommentViewHolder) holder;
            viewHolder.bindView((ChatItemModel) mCommentModels.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Counts the header rows too. With the layout in the field comment, a thread with two
        // comments reports 4.
        return mCommentModels.size();
    }

    /**
     * Returns the live backing list, not a copy. Changes made through it are not announced to
     * RecyclerView unless the caller also sends a notification.
     */
    public List<Object> getCurrentList() {
        return mCommentModels;
    }

    public void setOnReplyButtonClickListener(OnListItemClickListener<ChatItemModel> onReplyButtonClickListener) {
        this.mOnReplyButtonClickListener = onReplyButtonClickListener;
    }

    /**
     * Appends the comment at the end and animates the insertion. The previous last row gets a
     * corners payload so its bubble radius can be applied again. Example: from [question, answer]
     * the size becomes 3. Position 1, the answer, gets corners, which it ignores because it is not
     * a ChatItemModel, and then visible_divider, which shows its divider.
     */
    public void commentAdded(ChatItemModel commentModel) {
        mCommentModels.add(commentModel);
        notifyItemInserted(mCommentModels.size() - 1);
        notifyItemChanged(mCommentModels.size() - 2, "corners");
        if (mCommentModels.size() == 3) {
            notifyItemChanged(1, "visible_divider");
        }
    }

    /**
     * Sends two partial updates: one to the sent row, and one to the answer row at position 1,
     * whose hide_add_comment_button handling rebinds it only while at most one comment exists.
     */
    public void commentSent(int position) {
        Log.v("TTT", "commentSent");
        notifyItemChanged(position, "commentSent");
        notifyItemChanged(1, "hide_add_comment_button");
    }

    /**
     * Switches the row at this position to its failed-upload look through the uploadFailed
     * payload.
     */
    public void commentSendingFailed(int position) {
        notifyItemChanged(position, "uploadFailed");
        Log.v("TTT", "commentSendingFailed");
    }

    /**
     * Keeps the loader but removes the cancel control once the attachment itself is uploaded.
     */
    public void fileUploaded(int position) {
        notifyItemChanged(position, "showLoading_do_not_show_cancel");
        Log.v("TTT", "fileUploaded");
    }

    /**
     * Only sends a notification. The value shown is the model's stored progress, so set it on the
     * model first.
     */
    public void uploadProgress(int position) {
        notifyItemChanged(position, "progress");
    }

    /**
     * Shows the loader with a cancel control for the row being uploaded.
     */
    public void uploadStarted(int position) {
        notifyItemChanged(position, "showLoading_show_cancel");
        Log.v("TTT", "uploadStarted");
    }

    public void setCancelListener(OnCancelListener mCancelListener) {
        this.mCancelListener = mCancelListener;
    }

    /**
     * Drops the row by index, so position must be the row's current index. Neighbouring rows get
     * no corners payload, unlike in commentAdded.
     */
    public void uploadCanceled(int position) {
        Log.v("TTT", "uploadCanceled");
        mCommentModels.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnUploadClickListener(OnUploadClickListener mOnUploadClickListener) {
        this.mOnUploadClickListener = mOnUploadClickListener;
    }

    /**
     * Starts the sending animation. A later commentSent or commentSendingFailed ends it.
     */
    public void commentIsSending(int position) {
        notifyItemChanged(position, "sendingComment");
    }

    public void setOnCommentAttachmentClickListener(OnListItemClickListener<ChatItemModel> onCommentAttachmentClickListener) {
        this.mOnCommentAttachmentClickListener = onCommentAttachmentClickListener;
    }

    public void setOnReplySectionClickListener(OnListItemClickListener<ChatItemModel> onReplySectionClickListener) {
        this.mOnReplySectionClickListener = onReplySectionClickListener;
    }

    /**
     * indexOf uses equals, so the argument may be a different but equal instance. The deleting
     * flag is set on the stored instance, so a later full bind keeps the dimmed look. Comments not
     * in the list are ignored.
     */
    public void commentIsDeleting(ChatItemModel comment) {
        int pos = mCommentModels.indexOf(comment);
        if (pos >= 0) {
            ((ChatItemModel) mCommentModels.get(pos)).setDeleting(true);
            notifyItemChanged(pos, "commentIsDeleting");
        }
    }

    /**
     * Clears the deleting flag on the stored instance and restores the row. A comment that is not
     * found is ignored.
     */
    public void deleteCommentFailed(ChatItemModel comment) {
        int pos = mCommentModels.indexOf(comment);
        if (pos >= 0) {
            ((ChatItemModel) mCommentModels.get(pos)).setDeleting(false);
            notifyItemChanged(pos, "commentDeleteFailed");
        }
    }

    /**
     * Turns the stored comment into a plain deleted-text item: attachment, file and reply data are
     * cleared, the mode is set to NORMAL, the type to 0, and the text replaced. The notification
     * carries no payload, so RecyclerView rebinds the row fully and asks getItemViewType again,
     * which chooses the layout from the cleared type.
     */
    public void commentDeleted(ChatItemModel model, String deletedText) {
        int position = mCommentModels.indexOf(model);
        if (position != -1) {
            ChatItemModel comment = (ChatItemModel) mCommentModels.get(position);
            comment.setCommentStatus(ChatItemModel.COMMENT_STATUS_DELETED);
            comment.setAttachmentModels(null);
            comment.setFile(null);
            comment.setReplyId(null);
            comment.setReplyToText(null);
            comment.setDeleting(false);
            comment.setAttachmentMode(ChatItemModel.ATTACHMENT_MODE_NORMAL);
            comment.setAttachmentType(0);
            comment.setCommentText(deletedText);
            notifyItemChanged(position);
        }
    }

    public void setOnCommentClickListener(OnListItemClickListener<ChatItemModel> onCommentClickListener) {
        this.mOnCommentClickListener = onCommentClickListener;
    }

    /**
     * Stores the progress on the model so a full rebind shows it, then sends a DownloadHelper
     * tagged with the first attachment's file id. getAttachmentModels must be non-null and
     * non-empty here.
     */
    public void downloadProgress(ChatItemModel model, int progress) {
        int position = mCommentModels.indexOf(model);
        if (position != -1) {
            ChatItemModel comment = (ChatItemModel) mCommentModels.get(position);
            comment.setProgress(progress);
            DownloadHelper helper = new DownloadHelper();
            helper.fileId = comment.getAttachmentModels().get(0).getFileId();
            helper.progress = progress;
            helper.state = DownloadHelper.STATE_DOWNLOADING;
            notifyItemChanged(position, helper);
        }
    }

    /**
     * Saves the downloaded file and switches the comment to NORMAL mode before notifying, so the
     * payload handler and any later full bind both read the new file.
     */
    public void fileDownloaded(ChatItemModel model, File file) {
        int position = mCommentModels.indexOf(model);
        if (position != -1) {
            ChatItemModel comment = (ChatItemModel) mCommentModels.get(position);
            comment.setFile(file);
            comment.setAttachmentMode(ChatItemModel.ATTACHMENT_MODE_NORMAL);
            notifyItemChanged(position, "fileDownloaded");
        }
    }

    /**
     * Resets the download state and stores a readable error text for the error icon and its
     * listener. The text is written to the passed model, and the progress and downloading flag to
     * the stored instance found by indexOf.
     */
    public void downloadFailed(ChatItemModel model, FileDownloader.DownloadException e) {
        int position = mCommentModels.indexOf(model);
        if (position != -1) {
            ChatItemModel comment = (ChatItemModel) mCommentModels.get(position);
            if (e instanceof FileDownloader.ServerException) {
                // For a ServerException the stored text is the message, a newline, then the server
                // response. Other exceptions store only their message, and a null exception clears
                // the text, so the error icon stays hidden.
                model.setErrorInfo(e.getMessage() + "\n" + ((FileDownloader.ServerException) e).getServerResponse());
            } else {
                if (e == null) {
                    model.setErrorInfo(null);
                } else {
                    model.setErrorInfo(e.getMessage());
                }
            }
            comment.setProgress(0);
            comment.setDownloading(false);
            notifyItemChanged(position, "downloadedFailed");
        }
    }

    /**
     * Sets the progress to 0 and the downloading flag on, so a full bind during the download shows
     * the indeterminate loader.
     */
    public void downloadStarted(ChatItemModel model) {
        int position = mCommentModels.indexOf(model);
        if (position != -1) {
            ChatItemModel comment = (ChatItemModel) mCommentModels.get(position);
            comment.setProgress(0);
            comment.setDownloading(true);
            notifyItemChanged(position, "downloadingFile");
        }
    }

    /**
     * Serves attachments of the question and answer rows, found through their owner. Owners that
     * are comments, or that are not in the list, are ignored. The helper carries only fileId,
     * progress and state, and the nested adapter finds the item by fileId.
     */
    public void attachmentProgress(String fileId, Object owner, int progress) {
        int position = mCommentModels.indexOf(owner);
        if (position != -1) {
            Object comment = mCommentModels.get(position);
            DownloadHelper helper = new DownloadHelper();
            helper.fileId = fileId;
            helper.progress = progress;
            helper.state = DownloadHelper.STATE_DOWNLOADING;
            if (comment instanceof Answer || comment instanceof HomeworkQuestionModel) {
                notifyItemChanged(position, helper);
            }
        }
    }

    /**
     * Same routing as attachmentProgress, but the helper also carries the downloaded file and the
     * DOWNLOADED state for the nested adapter.
     */
    public void attachmentDownloaded(String fileId, Object owner, File file) {
        int position = mCommentModels.indexOf(owner);
        if (position != -1) {
            Object comment = mCommentModels.get(position);
            DownloadHelper helper = new DownloadHelper();
            helper.fileId = fileId;
            helper.file = file;
            helper.state = DownloadHelper.STATE_DOWNLOADED;
            if (comment instanceof Answer || comment instanceof HomeworkQuestionModel) {
                notifyItemChanged(position, helper);
            }
        }
    }

    /**
     * Reports a failed attachment download to the header row that owns it. The helper carries no
     * file or progress.
     */
    public void attachmentDownloadedFailed(String fileId, Object owner) {
        int position = mCommentModels.indexOf(owner);
        if (position != -1) {
            Object comment = mCommentModels.get(position);
            DownloadHelper helper = new DownloadHelper();
            helper.fileId = fileId;
            helper.state = DownloadHelper.STATE_NOT_DOWNLOADED;
            if (comment instanceof Answer || comment instanceof HomeworkQuestionModel) {
                notifyItemChanged(position, helper);
            }
        }
    }

    public void setOnDownloadClickListener(OnDownloadClickListener onDownloadClickListener) {
        this.mOnDownloadClickListener = onDownloadClickListener;
    }

    public void setOnAttachmentItemClickListener(OnAttachmentItemClickListener onAttachmentItemClickListener) {
        this.mOnAttachmentItemClickListener = onAttachmentItemClickListener;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.mOnPlayListener = onPlayListener;
    }

    public void setOnMoreClickListener(OnListItemClickListener<List<AttachmentModel>> onMoreClickListener) {
        this.mOnMoreClickListener = onMoreClickListener;
    }

    public void setOnImageClickListener(OnListItemClickListener<AttachmentModel> onImageClickListener) {
        this.mOnImageClickListener = onImageClickListener;
    }

    /**
     * Only comment rows are updated. The helper is saved on the model so a later full bind can
     * restore the position. Example: a location of 65432 gives seekPos 65432 and currentTime 65,
     * through integer division.
     */
    public void seekPlayer(int location, String fileId, Object owner, long duration) {
        int pos = mCommentModels.indexOf(owner);
        if (pos != -1) {
            Object object = mCommentModels.get(pos);
            if (object instanceof ChatItemModel) {
                PlayerHelper helper = new PlayerHelper();
                helper.seekPos = location;
                helper.playType = PlayerHelper.PLAY_TYPE_PLAYING;
                helper.fileId = fileId;
                helper.duration = duration;
                helper.currentTime = location / 1000;
                ((ChatItemModel) object).setPlayerHelper(helper);
                notifyItemChanged(pos, helper);
            }
        }
    }

    public void setOnPlayerSeekChangeListener(OnPlayerSeekChangeListener onPlayerSeekChangeListener) {
        this.mOnPlayerSeekChangeListener = onPlayerSeekChangeListener;
    }

    /**
     * Unlike seekPlayer, this notifies for any owner that is found, so question and answer rows
     * also get the STOP helper and treat it as playback ended. For comments, the saved helper and
     * the model's progress are reset to 0.
     */
    public void audioEnded(String fileId, Object owner) {
        int pos = mCommentModels.indexOf(owner);
        if (pos != -1) {
            Object object = mCommentModels.get(pos);
            PlayerHelper helper = new PlayerHelper();
            helper.playType = PlayerHelper.PLAY_TYPE_STOP;
            helper.fileId = fileId;
            helper.currentTime = 0;
            helper.seekPos = 0;
            if (object instanceof ChatItemModel) {
                ((ChatItemModel) (mCommentModels.get(pos))).setPlayerHelper(helper);
                ((ChatItemModel) (mCommentModels.get(pos))).setProgress(0);
            }
            notifyItemChanged(pos, helper);
        }
    }

    /**
     * Nothing is stored on the model. Only header rows react to a PLAY payload, since the comment
     * branch handles just PLAYING, STOP and PAUSE.
     */
    public void audioStarted(String fileId, Object owner) {
        int pos = mCommentModels.indexOf(owner);
        if (pos != -1) {
            PlayerHelper helper = new PlayerHelper();
            helper.playType = PlayerHelper.PLAY_TYPE_PLAY;
            helper.fileId = fileId;
            notifyItemChanged(pos, helper);
        }
    }

    /**
     * The saved helper of a comment is replaced by one that sets only playType and fileId. A later
     * full bind therefore seeks to whatever seek value PlayerHelper starts with. Header rows treat
     * PAUSE as playback ended.
     */
    public void audioPaused(String fileId, Object owner) {
        int pos = mCommentModels.indexOf(owner);
        if (pos != -1) {
            Object object = mCommentModels.get(pos);
            PlayerHelper helper = new PlayerHelper();
            helper.playType = PlayerHelper.PLAY_TYPE_PAUSE;
            helper.fileId = fileId;
            if (object instanceof ChatItemModel) {
                ((ChatItemModel) (mCommentModels.get(pos))).setPlayerHelper(helper);
            }
            notifyItemChanged(pos, helper);
        }
    }

    /**
     * remove(Object) drops the first element equal to the comment, which is the same index that
     * indexOf found and that is then announced.
     */
    public void removeComment(ChatItemModel comment) {
        int pos = mCommentModels.indexOf(comment);
        if (pos != -1) {
            mCommentModels.remove(comment);
            notifyItemRemoved(pos);
        }
    }

    public void setOnAttachmentLongClickListener(OnListItemLongClickListener<AttachmentModel> onAttachmentLongClickListener) {
        this.mOnAttachmentLongClickListener = onAttachmentLongClickListener;
    }

    /**
     * Returns the adapter so the three answer-row setters can be chained.
     */
    public HomeworkCommentsAdapter setOnEditAnswerClickListener(OnListItemClickListener<Answer> onEditAnswerClickListener) {
        this.mOnEditAnswerClickListener = onEditAnswerClickListener;
        return this;
    }

    public HomeworkCommentsAdapter setOnAddAnswerButtonClickListener(OnListItemClickListener<Answer> onAddAnswerButtonClickListener) {
        this.mOnAddAnswerButtonClickListener = onAddAnswerButtonClickListener;
        return this;
    }

    public HomeworkCommentsAdapter setOnAddCommentButtonClickListener(OnListItemClickListener<Answer> onAddCommentButtonClickListener) {
        this.mOnAddCommentButtonClickListener = onAddCommentButtonClickListener;
        return this;
    }

    public void setOnErrorInfoClickListener(OnListItemClickListener<ChatItemModel> onErrorInfoClickListener) {
        this.mOnErrorInfoClickListener = onErrorInfoClickListener;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, then redraws every row. The list
     * must follow the order question, answer, comments, because the header holders cast the models
     * at their positions.
     */
    public void setCommentModels(List<Object> commentModels) {
        this.mCommentModels = commentModels;
        notifyDataSetChanged();
    }

    /**
     * Shows the question text, or the homework title when the text is empty, plus an attachment
     * grid. The grid's events are reported with the question model as owner.
     */
    class QuestionViewHolder extends RecyclerView.ViewHolder {

        TextView txtQuestion;
        FrameLayout mQuestionAttachmentContainer;
        RecyclerView mAttachmentRecyclerView;
        int spanCount;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            txtQuestion = itemView.findViewById(R.id.item_homework_answers_question_txtQuestion);
            mQuestionAttachmentContainer = itemView.findViewById(R.id.item_homework_answers_question_attachmentsContainer);
            mAttachmentRecyclerView = itemView.findViewById(R.id.item_homework_answers_question_attachmentsRecyclerView);
            // Loaded from resources when the holder is created, and used as the column count of
            // the attachment grid.
            if (spanCount == 0) {
                spanCount = itemView.getResources().getInteger(R.integer.attachment_span_count);
            }

        }

        void bindView(HomeworkQuestionModel homeworkQuestionModel) {
            if (TextUtils.isEmpty(homeworkQuestionModel.getQuestionText())) {
                txtQuestion.setText(homeworkQuestionModel.getHomeworkTitle());
            } else {
                txtQuestion.setText(homeworkQuestionModel.getQuestionText());
            }
            if (homeworkQuestionModel.hasAttachment()) {
                mQuestionAttachmentContainer.setVisibility(View.VISIBLE);
                // Each full bind creates a new grid layout manager and a new nested adapter.
                // Partial updates reach that adapter through getAdapter, so they take effect only
                // after a full bind has installed it.
                mAttachmentRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), spanCount));
                HorizontalAttachmentsAdapter2 adapter = new HorizontalAttachmentsAdapter2(itemView.getContext(), homeworkQuestionModel.getAttachments());
                adapter.setOnAttachmentLongClickListener(mOnAttachmentLongClickListener);
                // The nested adapter reports plays without an owner. This wrapper adds the
                // question model, so outside code can send playback state back through the audio
                // methods with the same owner.
                adapter.setOnPlayListener(new OnPlayListener() {
                    @Override
                    public void onPlay(String fileId, File file, PlayButton playButton) {
                        if (mOnPlayListener != null) {
                            mOnPlayListener.onPlay(fileId, file, playButton, homeworkQuestionModel);
                        }
                    }

                    @Override
                    public void onStop(String fileId, File file, PlayButton playButton) {
                        if (mOnPlayListener != null) {
                            mOnPlayListener.onStop(fileId, file, playButton, homeworkQuestionModel);
                        }
                    }
                });
                adapter.setOnMoreClickListener(mOnMoreClickListener);
                // Download, cancel and click events from the grid are forwarded with the question
                // model as owner, and are dropped while no attachment listener is set.
                adapter.setOnAttachmentListener(new HorizontalAttachmentsAdapter2.OnAttachmentItemListener() {
                    @Override
                    public void onDownload(AttachmentModel model) {
                        if (mOnAttachmentItemClickListener != null) {
                            mOnAttachmentItemClickListener.onAttachmentDownloadClicked(model, homeworkQuestionModel);
                        }
                    }

                    @Override
                    public void onCancelDownload(AttachmentModel model) {
                        if (mOnAttachmentItemClickListener != null) {
                            mOnAttachmentItemClickListener.onAttachmentCancelClicked(model, homeworkQuestionModel);
                        }
                    }

                    @Override
                    public void onClicked(AttachmentModel model) {
                        if (mOnAttachmentItemClickListener != null) {
                            mOnAttachmentItemClickListener.onAttachmentClicked(model, homeworkQuestionModel);
                        }
                    }
                });
                mAttachmentRecyclerView.setAdapter(adapter);
                mAttachmentRecyclerView.setFocusable(false);
            } else {
                // Without attachments the whole container is hidden. The grid keeps its old
                // adapter, but attachment updates check hasAttachment first and do not reach it.
                mQuestionAttachmentContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Reads the model again at the holder's current position and forwards only when the
         * question still has attachments and the grid holds the nested adapter type. Otherwise the
         * update is dropped.
         */
        void attachmentProgressChanged(DownloadHelper helper) {
            if (((HomeworkQuestionModel) mCommentModels.get(getAdapterPosition())).hasAttachment()) {
                if (mAttachmentRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) mAttachmentRecyclerView.getAdapter()).progressChanged(helper);
                }

            }

        }

        /**
         * Passes a completed download to the nested adapter under the same checks as
         * attachmentProgressChanged.
         */
        void attachmentDownloaded(DownloadHelper helper) {
            if (((HomeworkQuestionModel) mCommentModels.get(getAdapterPosition())).hasAttachment()) {
                if (mAttachmentRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) mAttachmentRecyclerView.getAdapter()).fileDownloaded(helper);
                }
            }
        }

        /**
         * Passes a failed download to the nested adapter so the matching attachment can show its
         * download state again.
         */
        void attachmentDownloadFailed(DownloadHelper helper) {
            if (((HomeworkQuestionModel) mCommentModels.get(getAdapterPosition())).hasAttachment()) {
                if (mAttachmentRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) mAttachmentRecyclerView.getAdapter()).downloadFailed(helper);
                }
            }
        }

        /**
         * Tells the nested adapter that playback of the helper's file stopped or paused.
         */
        void attachmentAudioPlayEnded(PlayerHelper helper) {
            if (((HomeworkQuestionModel) mCommentModels.get(getAdapterPosition())).hasAttachment()) {
                if (mAttachmentRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) mAttachmentRecyclerView.getAdapter()).audioEnded(helper);
                }
            }
        }

        /**
         * Tells the nested adapter that playback of the helper's file is running.
         */
        void attachmentAudioPlayStarted(PlayerHelper helper) {
            if (((HomeworkQuestionModel) mCommentModels.get(getAdapterPosition())).hasAttachment()) {
                if (mAttachmentRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) mAttachmentRecyclerView.getAdapter()).audioPlayed(helper);
                }
            }
        }

    }

    /**
     * Shows the student's answer, with its date, attachments and buttons to edit it, add an answer
     * or ask a question. Its look depends both on the answer's content and on whether any comments
     * follow it in the list.
     */
    public class AnswerViewHolder extends RecyclerView.ViewHolder {

        TextView txtAnswerText;
        TextView txtNoAnswer;
        TextView txtEditAnswer;
        TextView txtAnswerDate;
        Button btnAskQuestion;
        Button btnAnswer;
        RecyclerView attachmentsRecyclerView;
        FrameLayout mAttachmentContainer;
        View contentContainer;
        View divider;
        int spanCount;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            txtAnswerText = itemView.findViewById(R.id.item_homework_answers_students_txtAnswer);
            txtNoAnswer = itemView.findViewById(R.id.item_homework_answers_students_txtNoAnswer);
            txtEditAnswer = itemView.findViewById(R.id.item_homework_answers_students_txtEditAnswer);
            txtAnswerDate = itemView.findViewById(R.id.item_homework_answers_students_txtAnswerDate);
            btnAskQuestion = itemView.findViewById(R.id.item_homework_answers_students_btnAddComment);
            btnAnswer = itemView.findViewById(R.id.item_homework_answers_students_btnAddAnswer);
            attachmentsRecyclerView = itemView.findViewById(R.id.item_homework_answers_students_attachmentsRecyclerView);
            mAttachmentContainer = itemView.findViewById(R.id.item_homework_answers_students_attachmentsContainer);
            contentContainer = itemView.findViewById(R.id.item_homework_answers_students_contentContainer);
            divider = itemView.findViewById(R.id.divider);
            spanCount = itemView.getResources().getInteger(R.integer.attachment_span_count);

            // Reports the Answer at the holder's current position, read at click time.
            txtEditAnswer.setOnClickListener(v -> {
                if (mOnEditAnswerClickListener != null) {
                    mOnEditAnswerClickListener.onItemClicked(getAdapterPosition(), (Answer) mCommentModels.get(getAdapterPosition()));
                }
            });
            // Always passes position 0 and null, so the listener must not depend on its arguments.
            btnAskQuestion.setOnClickListener(v -> {
                if (mOnAddCommentButtonClickListener != null) {
                    mOnAddCommentButtonClickListener.onItemClicked(0, null);
                }
            });
            btnAnswer.setOnClickListener(v -> {
                if (mOnAddAnswerButtonClickListener != null) {
                    mOnAddAnswerButtonClickListener.onItemClicked(getAdapterPosition(),
                            (Answer) mCommentModels.get(getAdapterPosition()));
                }
            });
        }

        /**
         * The list size shows whether comments exist. Above 2 items, meaning at least one comment,
         * the divider shows and the ask button hides. Example: [question, answer] shows the ask
         * button. After one comment is added the size is 3, so the next rebind shows the divider
         * and hides the button.
         */
        void bindView(Answer answer) {
            if (mCommentModels.size() > 2) {
                divider.setVisibility(View.VISIBLE);
                btnAskQuestion.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.GONE);
                btnAskQuestion.setVisibility(View.VISIBLE);
            }
            // An answer counts as empty when it has no attachments, no text and no score. Then the
            // content is hidden and the add-answer button shown, and the no-answer label appears
            // only when comments exist.
            if ((answer.getAttachments() == null || answer.getAttachments().size() == 0)
                    && TextUtils.isEmpty(answer.getAnswerText()) && TextUtils.isEmpty(answer.getScore())) {
                contentContainer.setVisibility(View.GONE);
                btnAnswer.setVisibility(View.VISIBLE);
                if (mCommentModels.size() > 2) {
                    txtNoAnswer.setVisibility(View.VISIBLE);
                } else {
                    txtNoAnswer.setVisibility(View.GONE);
                }
            } else {
                txtNoAnswer.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                btnAnswer.setVisibility(View.GONE);
            }

            // The text view falls back to a string resource when the answer text is empty. This
            // shows only if the answer has attachments or a score, since otherwise the content is
            // hidden.
            if (TextUtils.isEmpty(answer.getAnswerText())) {
                txtAnswerText.setText(R.string.no_answer);
            } else {
                txtAnswerText.setText(answer.getAnswerText());
            }
            txtAnswerDate.setText(answer.getAnswerDate());

            // The attachment grid is set up only when the content is visible. An empty answer
            // leaves mAttachmentContainer and the grid as the previous bind left them.
            if (contentContainer.getVisibility() == View.VISIBLE) {
                if (answer.hasAttachment()) {
                    mAttachmentContainer.setVisibility(View.VISIBLE);
                    attachmentsRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), spanCount));
                    HorizontalAttachmentsAdapter2 adapter = new HorizontalAttachmentsAdapter2(itemView.getContext(), answer.getAttachments());
                    adapter.setOnAttachmentLongClickListener(mOnAttachmentLongClickListener);
                    // Wraps the nested adapter's play events with this Answer as owner, as the
                    // question row does with its own model.
                    adapter.setOnPlayListener(new OnPlayListener() {
                        @Override
                        public void onPlay(String fileId, File file, PlayButton playButton) {
                            if (mOnPlayListener != null) {
                                mOnPlayListener.onPlay(fileId, file, playButton, answer);
                            }
                        }

                        @Override
                        public void onStop(String fileId, File file, PlayButton playButton) {
                            if (mOnPlayListener != null) {
                                mOnPlayListener.onStop(fileId, file, playButton, answer);
                            }
                        }
                    });
                    adapter.setOnMoreClickListener(mOnMoreClickListener);
                    // Attachment download, cancel and click events from the answer's grid are
                    // forwarded with the Answer as owner.
                    adapter.setOnAttachmentListener(new HorizontalAttachmentsAdapter2.OnAttachmentItemListener() {
                        @Override
                        public void onDownload(AttachmentModel model) {
                            if (mOnAttachmentItemClickListener != null) {
                                mOnAttachmentItemClickListener.onAttachmentDownloadClicked(model, answer);
                            }
                        }

                        @Override
                        public void onCancelDownload(AttachmentModel model) {
                            if (mOnAttachmentItemClickListener != null) {
                                mOnAttachmentItemClickListener.onAttachmentCancelClicked(model, answer);
                            }
                        }

                        @Override
                        public void onClicked(AttachmentModel model) {
                            if (mOnAttachmentItemClickListener != null) {
                                mOnAttachmentItemClickListener.onAttachmentClicked(model, answer);
                            }
                        }
                    });
                    attachmentsRecyclerView.setAdapter(adapter);
                    attachmentsRecyclerView.setFocusable(false);
                } else {
                    mAttachmentContainer.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Reads the Answer again at the current position and forwards only when it has attachments
         * and the grid holds the nested adapter type.
         */
        void attachmentProgressChanged(DownloadHelper helper) {
            if (((Answer) mCommentModels.get(getAdapterPosition())).hasAttachment()) {
                if (attachmentsRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) attachmentsRecyclerView.getAdapter()).progressChanged(helper);
                }

            }

        }

        /**
         * Passes a completed download to the answer's nested adapter.
         */
        void attachmentDownloaded(DownloadHelper helper) {
            if (((Answer) mCommentModels.get(getAdapterPosition())).hasAttachment()) {
                if (attachmentsRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) attachmentsRecyclerView.getAdapter()).fileDownloaded(helper);
                }
            }
        }

        /**
         * Passes a failed download to the answer's nested adapter.
         */
        void attachmentDownloadFailed(DownloadHelper helper) {
            if (((Answer) mCommentModels.get(getAdapterPosition())).hasAttachment()) {
                if (attachmentsRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) attachmentsRecyclerView.getAdapter()).downloadFailed(helper);
                }
            }
        }

        /**
         * Tells the answer's nested adapter that playback stopped or paused.
         */
        void attachmentAudioPlayEnded(PlayerHelper helper) {
            if (((Answer) mCommentModels.get(getAdapterPosition())).hasAttachment()) {
                if (attachmentsRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) attachmentsRecyclerView.getAdapter()).audioEnded(helper);
                }
            }
        }

        /**
         * Tells the answer's nested adapter that playback started.
         */
        void attachmentAudioPlayStarted(PlayerHelper helper) {
            if (((Answer) mCommentModels.get(getAdapterPosition())).hasAttachment()) {
                if (attachmentsRecyclerView.getAdapter() instanceof HorizontalAttachmentsAdapter2) {
                    ((HorizontalAttachmentsAdapter2) attachmentsRecyclerView.getAdapter()).audioPlayed(helper);
                }
            }
        }

    }

    /**
     * Binds the parts every comment bubble shares: text, the dimmed state while deleting, seen
     * ticks, date, corner radii, an optional reply preview, the sender's profile on the left side,
     * deleted styling and send status. The subclasses call this bindView first and then fill in
     * their attachment area.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        TextView txtComment;
        TextView txtDateTime;
        ImageView imgSeenState;
        ImageView imgErrorInfo;
        SmartRoundConstraintLayout contentContainer;
        View contentRipple;
        FrameLayout replyContainer;
        ImageButton btnReply;
        SmartProgressImageView sendLoading;
        SmartRoundClippingLayout mRippleRoot;
        /**
         * Values loaded from resources when the holder is built: a bubble radius, a margin used in
         * the reply-width calculation, and the typeface applied with normal or italic style.
         */
        float contentCornerRadius;
        int margin8;
        Typeface originalTypeFace;
        /**
         * Overlay that commentFocused fades in and out. It is public so outside code holding the
         * holder can reach it.
         */
        public View focusedView;

        public CommentViewHolder(View itemView) {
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
            // The resource values are loaded in the constructor, so a recycled holder does not
            // look them up again.
            if (contentCornerRadius == 0) {
                contentCornerRadius = itemView.getResources().getDimension(R.dimen.chatItemBigRadius);
            }

            // Both the ripple area and the text report a comment tap. The model is read at the
            // current adapter position when the tap happens, not captured, so the callback follows
            // the row if it moves.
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
            if (originalTypeFace == null) {
                originalTypeFace = ResourcesCompat.getFont(itemView.getContext(), R.font.iransans_regular);
            }
            if (margin8 == 0) {
                margin8 = itemView.getResources().getDimensionPixelSize(R.dimen.margin8);
            }
            // The error icon reports the comment at its current position so the listener can show
            // the stored error text.
            imgErrorInfo.setOnClickListener(v -> {
                if (mOnErrorInfoClickListener != null) {
                    mOnErrorInfoClickListener.onItemClicked(getAdapterPosition(), (ChatItemModel) mCommentModels.get(getAdapterPosition()));
                }
            });
            // The send loader shares the error-info listener. Layouts without a loader leave it
            // null, and no listener is set.
            if (sendLoading != null) {
                sendLoading.setOnClickListener(v -> {
                    if (mOnErrorInfoClickListener != null) {
                        mOnErrorInfoClickListener.onItemClicked(getAdapterPosition(), (ChatItemModel) mCommentModels.get(getAdapterPosition()));
                    }
                });
            }

        }

        /**
         * Highlights the bubble. The overlay fades in over 150 ms, waits 300 ms, fades out over
         * 2000 ms and is then set to GONE, about 2.45 s in all.
         */
        public void commentFocused() {
            focusedView.setAlpha(0f);
            focusedView.setVisibility(View.VISIBLE);
            focusedView.animate()
                    .setDuration(150)
                    .alpha(1f)
                    .setStartDelay(0)
                    .withEndAction(() ->
                            focusedView.animate()
                                    .setDuration(2000)
                                    .setStartDelay(300)
                                    .alpha(0f)
                                    .withEndAction(() -> focusedView.setVisibility(View.GONE))
                                    .start())
                    .start();
        }

        void bindView(ChatItemModel chatModel) {
            // An empty comment text hides the text view, as for an attachment-only comment.
            if (TextUtils.isEmpty(chatModel.getCommentText())) {
                txtComment.setVisibility(View.GONE);
            } else {
                txtComment.setVisibility(View.VISIBLE);
                txtComment.setText(chatModel.getCommentText());
            }

            // Full binds repeat what the deleting payloads do, so a recycled or rebound row shows
            // the model's deleting flag.
            if (chatModel.isDeleting()) {
                itemView.setAlpha(0.5f);
                itemView.setEnabled(false);
            } else {
                itemView.setAlpha(1f);
                itemView.setEnabled(true);
            }

            // The error icon is hidden on every full bind. Only the downloadedFailed payload shows
            // it, so a full rebind clears it.
            imgErrorInfo.setVisibility(View.GONE);
            // Right side only. A receive date without a seen date gives a single tick, and any
            // seen date gives a double tick. With neither, the icon is INVISIBLE, so it keeps its
            // space in the layout.
            if (chatModel.getSide() == ChatItemModel.SIDE_RIGHT && imgSeenState != null) {
                if (!TextUtils.isEmpty(chatModel.getReceiveDate()) && TextUtils.isEmpty(chatModel.getSeenDate())) {
                    imgSeenState.setVisibility(View.VISIBLE);
                    imgSeenState.setImageResource(R.drawable.ic_single_tick);
                } else if (!TextUtils.isEmpty(chatModel.getSeenDate())) {
                    imgSeenState.setVisibility(View.VISIBLE);
                    imgSeenState.setImageResource(R.drawable.ic_double_tick);
                } else {
                    imgSeenState.setVisibility(View.INVISIBLE);
                }
            }
            txtDateTime.setText(chatModel.getPersianDateTime());

            // The same four radii from the model go to the bubble and to its ripple clip, so both
            // share one corner shape.
            contentContainer.setRadius(chatModel.getContentRadius()[0], chatModel.getContentRadius()[1], chatModel.getContentRadius()[2], chatModel.getContentRadius()[3]);
            mRippleRoot.setRadius(chatModel.getContentRadius()[0], chatModel.getContentRadius()[1], chatModel.getContentRadius()[2], chatModel.getContentRadius()[3]);
            // Without a reply id the container is emptied and hidden, so a recycled holder does
            // not keep an old preview. With one, the preview inflated earlier is reused, or the
            // preview is inflated once into the container.
            if (TextUtils.isEmpty(chatModel.getReplyId())) {
                replyContainer.removeAllViews();
                replyContainer.setVisibility(View.GONE);
            } else {
                View reply = null;
                if (replyContainer.getChildCount() > 0) {
                    reply = replyContainer.getChildAt(0);
                } else {
                    LayoutInflater.from(replyContainer.getContext()).inflate(R.layout.item_chat_reply_section, replyContainer, true);
                    reply = replyContainer.getChildAt(0);
                }
                replyContainer.setVisibility(View.VISIBLE);
                TextView txtReplyText = reply.findViewById(R.id.item_chat_replySection_txtReplyText);
                ImageView imgReplyImage = reply.findViewById(R.id.item_chat_replySection_imgReplyImage);
                View finalReply = reply;
                // Once measured, stretch the reply section to the bubble width when it is narrower
                reply.post(() -> {

                    int replyWidth = finalReply.getMeasuredWidth();
                    int chatItemWidth = contentContainer.getMeasuredWidth();
                    // Example: with margin8 at 16 px the margin is 16 + 8 + 16 = 40. A bubble 300
                    // px wide gives a size of 260, so a 200 px reply is widened to 260, while a
                    // 280 px reply goes back to WRAP_CONTENT.
                    int margin = margin8 + margin8 / 2 + margin8;
                    int size = chatItemWidth - margin;
                    ViewGroup.LayoutParams lp = finalReply.getLayoutParams();
                    if (size > replyWidth) {
                        lp.width = size;
                    } else {
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    finalReply.setLayoutParams(lp);
                    // The partial update makes the container lay out again with the new width. The
                    // position is read when the runnable runs.
                    notifyItemChanged(getAdapterPosition(), "replyViewUpdate");
                });

                SmartRoundClippingLayout imgReplyImageContainer = reply.findViewById(R.id.item_chat_replySection_imgReplyImageContainer);
                // The reply image container is shown only when the replied comment has an image.
                // Glide shows the placeholder until the file loads.
                if (chatModel.hasReplyImage()) {
                    imgReplyImageContainer.setVisibility(View.VISIBLE);
                    Glide.with(itemView)
                            .load(chatModel.getReplyImageFile())
                            .placeholder(R.drawable.placeholder)
                            .into(imgReplyImage);
                } else {
                    imgReplyImageContainer.setVisibility(View.GONE);
                }

                txtReplyText.setText(chatModel.getReplyToText());
                // Captures the bound model, unlike the tap listeners set in the constructor, and
                // is replaced on every bind that has a reply.
                replyContainer.setOnClickListener(v -> {
                    if (mOnReplySectionClickListener != null) {
                        mOnReplySectionClickListener.onItemClicked(getAdapterPosition(), chatModel);
                    }
                });
            }

            // On left bubbles only the first comment of a group shows the avatar and name. Later
            // ones hide the name and make the profile group INVISIBLE, so it still takes up its
            // space.
            if (chatModel.getSide() == ChatItemModel.SIDE_LEFT) {
                SmartProfileImageView imgCommentImage = itemView.findViewById(R.id.item_homework_answers_students_imgProfile);
                TextView txtFullName = itemView.findViewById(R.id.item_homework_answers_students_txtFullName);
                Group profileGroup = itemView.findViewById(R.id.item_homework_answers_students_profileGroup);
                if (chatModel.isFirstInGroup()) {
                    profileGroup.setVisibility(View.VISIBLE);
                    txtFullName.setVisibility(View.VISIBLE);
                    imgCommentImage.setImageId(chatModel.getProfileImageId());
                    // Formats the full name under the fa locale before setting it.
                    txtFullName.setText(String.format(new Locale("fa"), "%s", chatModel.getFullName()));
                } else {
                    txtFullName.setVisibility(View.GONE);
                    profileGroup.setVisibility(View.INVISIBLE);
                }
            }


            // A deleted comment loses its reply button and shows its text in italics, in a fixed
            // ARGB color chosen by side.
            if (chatModel.getCommentStatus() == ChatItemModel.COMMENT_STATUS_DELETED) {
                btnReply.setVisibility(View.GONE);
                if (chatModel.getSide() == ChatItemModel.SIDE_RIGHT) {
                    txtComment.setTextColor(Color.parseColor("#79000000"));
                } else {
                    txtComment.setTextColor(Color.parseColor("#79FFFFFF"));
                }

                txtComment.setTypeface(originalTypeFace, Typeface.ITALIC);
            } else {
                // Restores the normal color and style, because a recycled holder may have shown a
                // deleted comment before.
                if (chatModel.getSide() == ChatItemModel.SIDE_RIGHT) {
                    txtComment.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorText));
                } else {
                    txtComment.setTextColor(Color.parseColor("#FFFFFF"));
                }
                txtComment.setTypeface(originalTypeFace, Typeface.NORMAL);
                // The reply button is rebound on every bind with the current model and is hidden
                // while the comment is sending or has failed to send.
                if (btnReply != null) {
                    btnReply.setOnClickListener(v -> {
                        if (mOnReplyButtonClickListener != null) {
                            mOnReplyButtonClickListener.onItemClicked(getAdapterPosition(), chatModel);
                        }
                    });

                    if (chatModel.getSendStatus() == ChatItemModel.SEND_STATUS_FAILED || chatModel.getSendStatus() == ChatItemModel.SEND_STATUS_SENDING) {
                        btnReply.setVisibility(View.GONE);
                    } else {
                        btnReply.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Right side only. A sending comment shows a spinning loader, a failed one shows the
            // failed icon, and any other status hides the loader.
            if (chatModel.getSide() == ChatItemModel.SIDE_RIGHT && sendLoading != null) {
                if (chatModel.getSendStatus() == ChatItemModel.SEND_STATUS_SENDING) {
                    sendLoading.setVisibility(View.VISIBLE);
                    sendLoading.startLoading();
                } else if (chatModel.getSendStatus() == ChatItemModel.SEND_STATUS_FAILED) {
                    sendLoading.setVisibility(View.VISIBLE);
                    sendLoading.setImageResource(R.drawable.ic_send_failed);
                } else {
                    sendLoading.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Returns null once the holder is no longer tied to a position. Otherwise it returns the
         * model currently stored at its position.
         */
        public ChatItemModel getChatItemModel() {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return null;
            } else {
                return (ChatItemModel) mCommentModels.get(getAdapterPosition());
            }
        }
    }

    /**
     * Adds an image area to the bubble, with a combined download/upload button over it, driven by
     * the model's attachment mode, send status and progress.
     */
    class CommentWithImageViewHolder extends CommentViewHolder {

        ChatImageDownloadUploadButton chatImageDownloadUploadButton;
        ImageView imgCommentImage;
        SmartRoundClippingLayout imageClippingLayout;
        float imageSquareCornerRadius;
        float imageWithReplySectionCorner;

        public CommentWithImageViewHolder(View itemView) {
            super(itemView);
            imageClippingLayout = itemView.findViewById(R.id.item_homework_answers_students_chatImageContainer);
            imgCommentImage = itemView.findViewById(R.id.item_homework_answers_students_imgChatImage);
            chatImageDownloadUploadButton = itemView.findViewById(R.id.item_homework_answers_students_imageDownloadButton);
            // Corner radii loaded from resources once per holder.
            if (imageSquareCornerRadius == 0) {
                imageSquareCornerRadius = itemView.getResources().getDimension(R.dimen.chatImageSquareCorenrRadius);
            }
            if (imageWithReplySectionCorner == 0) {
                imageWithReplySectionCorner = itemView.getResources().getDimension(R.dimen.chatImageWithReplySectionCorner);
            }
        }

        @Override
        void bindView(ChatItemModel model) {
            super.bindView(model);
            // Gives the image container the transition name from resources, so a shared-element
            // transition can match it.
            ViewCompat.setTransitionName(imageClippingLayout, itemView.getResources().getString(R.string.single_image_transition_name));
            // The image gets its own corner radii from the model, separate from the bubble radii
            // set in the base bind.
            imageClippingLayout.setRadius(model.getContentImageRadius()[0], model.getContentImageRadius()[1], model.getContentImageRadius()[2], model.getContentImageRadius()[3]);
            imgCommentImage.setOnClickListener(view -> {
                if (mOnCommentAttachmentClickListener != null) {
                    mOnCommentAttachmentClickListener.onItemClicked(getAdapterPosition(), model);
                }
            });

            // Every callback captures the model of this bind. Upload actions pass its sending id,
            // and download actions pass the model.
            chatImageDownloadUploadButton.setListener(new ChatImageDownloadUploadButton.Listener() {
                @Override
                public void onUploadCancelClicked() {
                    if (mCancelListener != null) {
                        mCancelListener.onUploadCanceled(model.getSendingId());
                    }
                }

                @Override
                public void onDownloadCancelClicked() {
                    if (mCancelListener != null) {
                        mCancelListener.onDownloadCanceled(model);
                    }
                }

                @Override
                public void onUploadClicked() {
                    if (mOnUploadClickListener != null) {
                        mOnUploadClickListener.onUploadClicked(model.getSendingId());
                    }
                }

                // Shows loading and cancel straight away, before any downloadStarted payload
                // arrives.
                @Override
                public void onDownloadClicked() {
                    if (mOnDownloadClickListener != null) {
                        mOnDownloadClickListener.onDownloadClicked(model);
                    }
                    chatImageDownloadUploadButton.showLoading();
                    chatImageDownloadUploadButton.showCancelView();
                }
            });

            // DOWNLOAD mode shows the placeholder with the download button. Progress 0 and 100
            // both show an indeterminate loader with cancel, and 1 to 99 show the number. Values
            // outside 0 to 100 leave the button as it was.
            if (model.getAttachmentMode() == ChatItemModel.ATTACHMENT_MODE_DOWNLOAD) {
                chatImageDownloadUploadButton.setVisibility(View.VISIBLE);
                chatImageDownloadUploadButton.setMode(ChatImageDownloadUploadButton.MODE_DOWNLOAD);
                Glide.with(imgCommentImage)
                        .load(R.drawable.placeholder)
                        .into(imgCommentImage);
                if (model.isDownloading()) {
                    if (model.getProgress() == 0 || model.getProgress() == 100) {
                        chatImageDownloadUploadButton.showLoading();
                        chatImageDownloadUploadButton.showCancelView();
                    } else if (model.getProgress() < 100 && model.getProgress() > 0) {
                        chatImageDownloadUploadButton.setProgress(model.getProgress());
                    }
                } else {
                    chatImageDownloadUploadButton.showDownloadIcon();
                }
            } else if (model.getAttachmentMode() == ChatItemModel.ATTACHMENT_MODE_UPLOAD) {
                chatImageDownloadUploadButton.setVisibility(View.VISIBLE);
                chatImageDownloadUploadButton.setMode(ChatImageDownloadUploadButton.MODE_UPLOAD);
                if (model.getSendStatus() == ChatItemModel.SEND_STATUS_SENDING) {
                    if (model.getProgress() == 0 || model.getProgress() == 100) {
                        chatImageDownloadUploadButton.showLoading();
                        chatImageDownloadUploadButton.showCancelView();
                    } else if (model.getProgress() < 100 && model.getProgress() > 0) {
                        chatImageDownloadUploadButton.setProgress(model.getProgress());
                        chatImageDownloadUploadButton.showCancelView();
                    }
                } else if (model.getSendStatus() == ChatItemModel.SEND_STATUS_FAILED) {
                    chatImageDownloadUploadButton.showUploadIcon();
                    chatImageDownloadUploadButton.hideCancelView();
                }
                // Shows the local file being uploaded as a preview while the upload runs.
                if (model.getUploadingFile() != null) {
                    Glide.with(itemView)
                            .load(model.getUploadingFile())
                            .into(imgCommentImage);
                }
            } else {
                if (model.getFile() != null) {
                    if (model.getFile().exists()) {
                        chatImageDownloadUploadButton.setVisibility(View.GONE);
                        Glide.with(itemView)
                                .load(model.getFile())
                                .into(imgCommentImage);
                    } else {
                        chatImageDownloadUploadButton.setVisibility(View.VISIBLE);
                        Glide.with(itemView)
                                .load(R.drawable.placeholder)
                                .into(imgCommentImage);
                        // A file that has gone from disk is forgotten and the comment is moved to
                        // DOWNLOAD mode. This bind only shows the button and the placeholder, and
                        // the next full bind renders the download branch.
                        model.setAttachmentMode(ChatItemModel.ATTACHMENT_MODE_DOWNLOAD);
                        model.setFile(null);
                    }
                }
            }
        }
    }

    /**
     * Serves file, audio and text-only comments. On each full bind, its file section container
     * gets a newly inflated file or player layout, or is hidden.
     */
    class CommentWithFileViewHolder extends CommentViewHolder {
        TextView txtFileName;
        TextView txtFileSize;
        FrameLayout mFileSectionContainer;
        ChatDownloadableFileView mChatDownloadableFileView;
        SmartChatPlayer mSmartPlayer;
        /**
         * These fields are reassigned whenever a file or player section is inflated. They are not
         * cleared for text-only comments.
         */
        View fileSectionView;

        public CommentWithFileViewHolder(View itemView) {
            super(itemView);
            mFileSectionContainer = itemView.findViewById(R.id.item_chat_fileSection_fileContainer);
        }

        @Override
        void bindView(ChatItemModel model) {
            super.bindView(model);
            // Removes the previous bind's section before inflating a new one, so the container
            // never holds two sections.
            mFileSectionContainer.removeAllViewsInLayout();
            if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_FILE) {
                mFileSectionContainer.setVisibility(View.VISIBLE);
                fileSectionView = LayoutInflater.from(mFileSectionContainer.getContext())
                        .inflate(R.layout.item_chat_file_section,
                                mFileSectionContainer,
                                true);
                mChatDownloadableFileView = fileSectionView.findViewById(R.id.item_chat_fileSection_fileDownloadButton);
                txtFileName = fileSectionView.findViewById(R.id.item_chat_fileSection_txtFileName);
                txtFileSize = fileSectionView.findViewById(R.id.item_chat_fileSection_txtFileSize);

                // Tapping the file view reports the comment as an attachment click, separate from
                // the download and upload buttons inside it.
                mChatDownloadableFileView.setOnClickListener(v -> {
                    if (mOnCommentAttachmentClickListener != null) {
                        mOnCommentAttachmentClickListener.onItemClicked(getAdapterPosition(), model);
                    }
                });

                // The callbacks capture this bind's model. Download clicks also switch the view to
                // loading with cancel at once.
                mChatDownloadableFileView.setListener(new ChatDownloadableFileView.Listener() {
                    @Override
                    public void onUploadClicked() {
                        if (mOnUploadClickListener != null) {
                            mOnUploadClickListener.onUploadClicked(model.getSendingId());
                        }
                    }

                    @Override
                    public void onDownloadClicked() {
                        if (mOnDownloadClickListener != null) {
                            mOnDownloadClickListener.onDownloadClicked(model);
                        }
                        mChatDownloadableFileView.showLoading();
                        mChatDownloadableFileView.showCancelView();
                    }

                    @Override
                    public void onUploadCancelClicked() {
                        if (mCancelListener != null) {
                            mCancelListener.onUploadCanceled(model.getSendingId());
                        }
                    }

                    @Override
                    public void onDownloadCancelClicked() {
                        if (mCancelListener != null) {
                            mCancelListener.onDownloadCanceled(model);
                        }
                    }
                });

                // DOWNLOAD mode reads the name and size from the first attachment model, so that
                // list must be non-empty. Progress 0 or 100 shows the loader with cancel, 1 to 99
                // show the number, and no active download shows the download icon.
                if (model.getAttachmentMode() == ChatItemModel.ATTACHMENT_MODE_DOWNLOAD) {
                    mChatDownloadableFileView.setMode(ChatDownloadableFileView.MODE_DOWNLOAD);
                    txtFileName.setText(model.getAttachmentModels().get(0).getOriginalFileName());
                    txtFileSize.setText(FileUtil.getFileSizeToString(model.getAttachmentModels().get(0).getFileSize(), true));
                    if (model.isDownloading()) {
                        if (model.getProgress() == 0 || model.getProgress() == 100) {
                            mChatDownloadableFileView.showLoading();
                            mChatDownloadableFileView.showCancelView();
                        } else if (model.getProgress() < 100 && model.getProgress() > 0) {
                            mChatDownloadableFileView.setProgress(model.getProgress());
                        }
                    } else {
                        mChatDownloadableFileView.showDownloadIcon();
                    }
                } else if (model.getAttachmentMode() == ChatItemModel.ATTACHMENT_MODE_UPLOAD) {
                    // While uploading, the name and size come from the local uploading file when
                    // there is one, and otherwise from the first attachment model, if any.
                    if (model.getUploadingFile() == null) {
                        if (model.getAttachmentModels() != null && model.getAttachmentModels().size() > 0) {
                            txtFileName.setText(model.getAttachmentModels().get(0).getOriginalFileName());
                            txtFileSize.setText(FileUtil.getFileSizeToString(model.getAttachmentModels().get(0).getFileSize(), true));
                        }
                    } else {
                        txtFileName.setText(model.getUploadingFile().getName());
                        txtFileSize.setText(FileUtil.getFileSizeToString(model.getUploadingFile().length(), true));
                    }
                    mChatDownloadableFileView.setMode(ChatDownloadableFileView.MODE_UPLOAD);
                    if (model.getSendStatus() == ChatItemModel.SEND_STATUS_SENDING) {
                        if (model.getProgress() == 0 || model.getProgress() == 100) {
                            mChatDownloadableFileView.showLoading();
                            mChatDownloadableFileView.showCancelView();
                        } else if (model.getProgress() < 100 && model.getProgress() > 0) {
                            mChatDownloadableFileView.setProgress(model.getProgress());
                            mChatDownloadableFileView.showCancelView();
                        }
                    } else if (model.getSendStatus() == ChatItemModel.SEND_STATUS_FAILED) {
                        mChatDownloadableFileView.showUploadIcon();
                        mChatDownloadableFileView.hideCancelView();
                    }
                } else {
                    // NORMAL mode: when the file exists it is handed to the view, and the name and
                    // size come from the attachment model or else from the file itself. When it is
                    // missing, the comment moves to DOWNLOAD mode and shows the download icon.
                    if (model.getFile() != null) {
                        if (!model.getFile().exists()) {
                            if (model.getAttachmentModels() != null && model.getAttachmentModels().size() > 0) {
                                txtFileName.setText(model.getAttachmentModels().get(0).getOriginalFileName());
                                txtFileSize.setText(FileUtil.getFileSizeToString(model.getAttachmentModels().get(0).getFileSize(), true));
                            }
                            model.setAttachmentMode(ChatItemModel.ATTACHMENT_MODE_DOWNLOAD);
                            mChatDownloadableFileView.showDownloadIcon();
                        } else {
                            mChatDownloadableFileView.setFile(model.getFile());
                            if (model.getAttachmentModels() != null && model.getAttachmentModels().size() > 0) {
                                txtFileName.setText(model.getAttachmentModels().get(0).getOriginalFileName());
                                txtFileSize.setText(FileUtil.getFileSizeToString(model.getAttachmentModels().get(0).getFileSize(), true));
                            } else {
                                txtFileName.setText(model.getFile().getName());
                                txtFileSize.setText(FileUtil.getFileSizeToString(model.getFile().length(), true));
                            }
                        }
                    }
                }
            } else if (model.getAttachmentType() == ChatItemModel.ATTACHMENT_TYPE_AUDIO) {
                mFileSectionContainer.setVisibility(View.VISIBLE);
                fileSectionView = LayoutInflater.from(mFileSectionContainer.getContext())
                        .inflate(R.layout.item_chat_player_section,
                                mFileSectionContainer,
                                true);
                mSmartPlayer = fileSectionView.findViewById(R.id.item_chat_player_section_smartPlayer);
                mSmartPlayer.setOnPlayListener(new OnPlayListener() {
                    @Override
                    public void onPlay(String fileId, File file, PlayButton playButton) {
                        // Before a play is forwarded, the model's player helper gets the player's
                        // current seek position and its whole thousands as time. getPlayerHelper
                        // must not be null.
                        model.getPlayerHelper().seekPos = mSmartPlayer.getSeekPosition();
                        model.getPlayerHelper().currentTime = mSmartPlayer.getSeekPosition() / 1000;
                        mOnPlayListener.onPlay(fileId, model.getFile(), playButton, model);
                    }

                    @Override
                    public void onStop(String fileId, File file, PlayButton playButton) {
                        mOnPlayListener.onStop(fileId, model.getFile(), playButton, model);
                    }
                });
                // lastState belongs to this listener instance. It remembers whether audio was
                // playing when a drag began.
                mSmartPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    SmartChatPlayer.State lastState;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user update the model and call the seek listener.
                        // Changes made by code, such as seekTo from payloads, are ignored.
                        if (fromUser) {
                            Log.v("TTT", "onProgressChanged");
                            model.getPlayerHelper().seekPos = progress;
                            model.getPlayerHelper().currentTime = progress / 1000;
                            if (mOnPlayerSeekChangeListener != null) {
                                mOnPlayerSeekChangeListener.onAudioSeekChanged(progress,
                                        model.getAttachmentModels().get(0).getFileId(),
                                        model);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        Log.v("TTT", "onStartTrackingTouch");
                        if (mSmartPlayer.getState() == SmartChatPlayer.State.PLAYING) {
                            mOnPlayListener.onStop(model.getAttachmentModels().get(0).getFileId(),
                                    model.getFile(),
                                    mSmartPlayer.getPlayButton(),
                                    model);
                        }
                        lastState = mSmartPlayer.getState();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Playback resumes only if it was running when the drag began.
                        Log.v("TTT", "onStopTrackingTouch");
                        if (Objects.equals(lastState, SmartChatPlayer.State.PLAYING)) {
                            mOnPlayListener.onPlay(model.getAttachmentModels().get(0).getFileId(),
                                    model.getFile(),
                                    mSmartPlayer.getPlayButton(),
                                    model);
                        }
                    }
                });

                mSmartPlayer.setOnButtonListener(new PlayButton.OnButtonSimpleListener() {
                    @Override
                    public void onDownloadButtonClicked() {
                        if (mOnDownloadClickListener != null) {
                            mOnDownloadClickListener.onDownloadClicked(model);
                        }
                    }

                    @Override
                    public void onLoadingCancelClicked() {
                        // The player's state tells whether a cancel stops a download or an upload.
                        // In any other state the tap does nothing.
                        if (mCancelListener != null) {
                            if (mSmartPlayer.getState() == SmartChatPlayer.State.DOWNLOADING) {
                                mCancelListener.onDownloadCanceled(model);
                            } else if (mSmartPlayer.getState() == SmartChatPlayer.State.UPLOADING) {
                                mCancelListener.onUploadCanceled(model.getSendingId());
                            }
                        }
                    }

                    @Override
                    public void onProgressCancelClicked() {
                        if (mCancelListener != null) {
                            if (mSmartPlayer.getState() == SmartChatPlayer.State.DOWNLOADING) {
                                mCancelListener.onDownloadCanceled(model);
                            } else if (mSmartPlayer.getState() == SmartChatPlayer.State.UPLOADING) {
                                mCancelListener.onUploadCanceled(model.getSendingId());
                            }
                        }
                    }

                    @Override
                    public void onUploadButtonClicked() {
                        if (mOnUploadClickListener != null) {
                            mOnUploadClickListener.onUploadClicked(model.getSendingId());
                        }
                    }
                });

                // DOWNLOAD mode gives the player the first attachment's id and file, then shows
                // loading for progress 0 or 100, a number for 1 to 99, or the download icon when
                // idle.
                if (model.getAttachmentMode() == ChatItemModel.ATTACHMENT_MODE_DOWNLOAD) {
                    mSmartPlayer.setFileId(model.getAttachmentModels().get(0).getFileId());
                    mSmartPlayer.setAudioFile(model.getAttachmentModels().get(0).getFile());
                    if (model.isDownloading()) {
                        if (model.getProgress() == 0 || model.getProgress() == 100) {
                            mSmartPlayer.showLoading();
                        } else if (model.getProgress() < 100 && model.getProgress() > 0) {
                            mSmartPlayer.setProgress(model.getProgress());
                        }
                    } else {
                        mSmartPlayer.showDownloadIcon();
                    }
                } else if (model.getAttachmentMode() == ChatItemModel.ATTACHMENT_MODE_UPLOAD) {

                    // UPLOAD mode shows progress while sending and the cancelled state after a
                    // failure. Any other status treats the audio as sent, loads it from the first
                    // attachment and restores the saved seek position.
                    if (model.getSendStatus() == ChatItemModel.SEND_STATUS_SENDING) {
                        if (model.getProgress() == 0 || model.getProgress() == 100) {
                            mSmartPlayer.showLoading();
                        } else if (model.getProgress() < 100 && model.getProgress() > 0) {
                            mSmartPlayer.setProgress(model.getProgress());
                        }
                    } else if (model.getSendStatus() == ChatItemModel.SEND_STATUS_FAILED) {
                        mSmartPlayer.uploadCanceled();
                    } else {
                        mSmartPlayer.setFileId(model.getAttachmentModels().get(0).getFileId());
                        mSmartPlayer.setAudioFile(model.getAttachmentModels().get(0).getFile());
                        mSmartPlayer.seekTo(model.getPlayerHelper().seekPos);
                    }
                } else {
                    // NORMAL mode needs a local file. The saved player helper restores the seek
                    // position and shows the stop icon if it was PLAYING, or the play icon
                    // otherwise.
                    if (model.getFile() != null) {
                        mSmartPlayer.setAudioFile(model.getFile());
                        mSmartPlayer.setFileId(model.getAttachmentModels().get(0).getFileId());
                        if (model.getPlayerHelper().playType == PlayerHelper.PLAY_TYPE_PLAYING) {
                            mSmartPlayer.seekTo(model.getPlayerHelper().seekPos);
                            mSmartPlayer.showStopIcon();
                        } else {
                            mSmartPlayer.seekTo(model.getPlayerHelper().seekPos);
                            mSmartPlayer.showPlayIcon();
                        }

                    }
                }

            } else {
                // Text-only comments hide the file section, which the removal above has already
                // emptied.
                mFileSectionContainer.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Receives the sending id of a comment whose upload button was tapped.
     */
    public interface OnUploadClickListener {

        void onUploadClicked(String id);
    }

    /**
     * Receives the comment whose download button was tapped.
     */
    public interface OnDownloadClickListener {
        void onDownloadClicked(ChatItemModel model);
    }

    /**
     * Upload cancels name the comment by sending id, download cancels by the model itself.
     */
    public interface OnCancelListener {
        void onUploadCanceled(String sendingId);

        void onDownloadCanceled(ChatItemModel model);
    }

    /**
     * Events from the question and answer attachment grids. owner is the HomeworkQuestionModel or
     * Answer that holds the attachment.
     */
    public interface OnAttachmentItemClickListener {
        void onAttachmentDownloadClicked(AttachmentModel model, Object owner);

        void onAttachmentClicked(AttachmentModel model, Object owner);

        void onAttachmentCancelClicked(AttachmentModel model, Object owner);
    }

    /**
     * location is the seek bar progress from a user drag. owner is the comment, so seekPlayer can
     * be called back with the same owner.
     */
    public interface OnPlayerSeekChangeListener {
        void onAudioSeekChanged(int location, String fileId, Object owner);
    }
}
