/*
 * Shows a horizontally scrolling strip of attachments, capped at a count read from resources. Each
 * item is drawn as a generic file, an image or an audio play button depending on its extension,
 * and the last capped slot becomes a "more" tile. Full binds read the download state stored on
 * each AttachmentModel and repair it when a file marked downloaded is gone. Download and playback
 * events come in through the public event methods, which find the model by file id, update it and
 * request a partial rebind with a payload that the payload-aware onBindViewHolder applies to the
 * existing view. Clicks go to listeners given through the setters, and each listener is checked
 * for null when the click happens.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemLongClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnPlayListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.customViews.AttachmentDownloadableFileView;
import ir.zendalio.ati_school_student.customViews.AttachmentDownloadableImageView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.DownloadHelper;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.PlayerHelper;
import ir.belmevik.playstopdwonloadbutton.PlayButton;

import java.util.List;
import java.util.Objects;

public class HorizontalAttachmentsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the adapter's own view types. getItemViewType translates FileUtil's file
     * categories into them, and onCreateViewHolder picks a layout from them.
     */
    private static final int TYPE_FILE = 0;
    private static final int TYPE_MORE = 1;
    private static final int TYPE_VOICE = 2;
    private static final int TYPE_IMAGE = 3;

    /**
     * The list is stored by reference, so the caller shares it. The event methods change models in
     * it, and the bind methods may reset a model's download state, so the caller sees those
     * changes.
     */
    private final List<AttachmentModel> mAttachmentModels;
    private OnAttachmentItemListener mOnAttachmentListener;
    private OnPlayListener mOnPlayListener;
    private OnListItemClickListener<List<AttachmentModel>> mOnMoreClickListener;
    private OnListItemLongClickListener<AttachmentModel> mOnAttachmentLongClickListener;
    /**
     * Read once from resources in the constructor. Both the item count cap and the position of the
     * more tile are derived from it.
     */
    private final int MAX_COUNT;

    public HorizontalAttachmentsAdapter2(Context context,List<AttachmentModel> attachmentModels) {
        mAttachmentModels = attachmentModels;
        MAX_COUNT = context.getResources().getInteger(R.integer.max_horizontal_attachment_count);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_FILE and any unrecognised view type share the generic file layout.
        switch (viewType) {
            case TYPE_MORE: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal_attachment2_more_view, parent, false);
                return new MoreViewHolder(v);
            }
            case TYPE_IMAGE: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal_attachment2_image_view, parent, false);
                return new ImageViewHolder(v);
            }
            case TYPE_VOICE: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal_attachment_auodio_layout, parent, false);
                return new AudioViewHolder(v);
            }
            case TYPE_FILE:
            default: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal_attachment2_file_view, parent, false);
                return new FileViewHolder(v);
            }
        }
    }



    /**
     * A partial rebind: when payloads are present, only the affected widget is updated, and the
     * listeners and other state from the last full bind stay in place. A DownloadHelper payload
     * carries progress, and the string payloads are the markers sent by the event methods below. A
     * holder that matches no branch, such as the more tile, is left unchanged. With no payloads,
     * RecyclerView's base implementation falls through to the two-argument full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.size() > 0) {
            // Only the fileDownloaded branch reads the model, to pick up the file that
            // fileDownloaded stored on it.
            AttachmentModel model = mAttachmentModels.get(position);
            for (Object payload : payloads) {
                if (payload instanceof DownloadHelper) {
                    DownloadHelper helper = (DownloadHelper) payload;
                    if (holder instanceof FileViewHolder) {
                        FileViewHolder fileViewHolder = (FileViewHolder) holder;
                        fileViewHolder.mAttachmentDownloadableFileView.setProgress(helper.progress);
                    } else if (holder instanceof ImageViewHolder) {
                        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                        imageViewHolder.mDownloadableImageView.setProgress(helper.progress);
                    } else if (holder instanceof AudioViewHolder) {
                        AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                        audioViewHolder.mPlayButton.setProgress(helper.progress, false);
                    }
                } else if (Objects.equals("fileDownloaded", payload)) {
                    if (holder instanceof FileViewHolder) {
                        FileViewHolder fileViewHolder = (FileViewHolder) holder;
                        fileViewHolder.mAttachmentDownloadableFileView.setFile(model.getFile());
                    } else if (holder instanceof ImageViewHolder) {
                        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                        imageViewHolder.mDownloadableImageView.setImageFile(model.getFile());
                    } else if (holder instanceof AudioViewHolder) {
                        AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                        audioViewHolder.mPlayButton.showPlayButton();
                    }
                } else if (Objects.equals("downloadedFailed", payload)) {
                    if (holder instanceof FileViewHolder) {
                        FileViewHolder fileViewHolder = (FileViewHolder) holder;
                        fileViewHolder.mAttachmentDownloadableFileView.showDownloadIcon();
                    } else if (holder instanceof ImageViewHolder) {
                        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                        imageViewHolder.mDownloadableImageView.showDownloadIcon();
                    } else if (holder instanceof AudioViewHolder) {
                        AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                        audioViewHolder.mPlayButton.showDownloadButton();
                    }
                } else if (Objects.equals("audioEnded", payload)) {
                    if (holder instanceof AudioViewHolder) {
                        AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                        audioViewHolder.mPlayButton.stopToPlay();
                    }
                } else if (Objects.equals("audioPlayed", payload)) {
                    if (holder instanceof AudioViewHolder) {
                        AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                        audioViewHolder.mPlayButton.playToStop();
                    }
                }
            }
        } else
            super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Each holder fills itself through its own bindView. The more tile takes no model because it
     * counts from the whole list.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FileViewHolder) {
            FileViewHolder fileViewHolder = (FileViewHolder) holder;
            fileViewHolder.bindView(mAttachmentModels.get(position));
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.bindView(mAttachmentModels.get(position));
        } else if (holder instanceof AudioViewHolder) {
            AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
            audioViewHolder.bindView(mAttachmentModels.get(position));
        } else if (holder instanceof MoreViewHolder) {
            MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
            moreViewHolder.bindView();
        }
    }


    @Override
    public int getItemCount() {
        // Example: 12 attachments with MAX_COUNT 5 show 5 items. 3 attachments show all 3 and no
        // more tile, because position MAX_COUNT - 1 is never reached.
        return Math.min(mAttachmentModels.size(), MAX_COUNT);
    }

    @Override
    public int getItemViewType(int position) {
        // The last capped slot is the more tile even when the list holds exactly MAX_COUNT items.
        // With 5 items and MAX_COUNT 5, position 4 becomes a more tile whose count is 5 - 4 = 1.
        if (position == MAX_COUNT - 1) {
            return TYPE_MORE;
        } else {
            AttachmentModel model = mAttachmentModels.get(position);
            // Only the voice and image categories get their own holders. Every other category,
            // including unknown extensions, is drawn as a file.
            int type = FileUtil.getFileModelTypeFromExtension(model.getExtension());
            switch (type) {
                case FileUtil.FileType.TYPE_VOICE:
                    return TYPE_VOICE;
                case FileUtil.FileType.TYPE_IMAGE:
                    return TYPE_IMAGE;
                default:
                    return TYPE_FILE;
            }
        }
    }


    /**
     * Binds an attachment that is neither image nor audio to an AttachmentDownloadableFileView,
     * which shows the file, a progress value or a download icon.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        AttachmentDownloadableFileView mAttachmentDownloadableFileView;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            mAttachmentDownloadableFileView = itemView.findViewById(R.id.item_horizontal_attachment_fileView);
        }

        void bindView(AttachmentModel model) {
            mAttachmentDownloadableFileView.setAttachment(model);
            // DOWNLOADED is accepted only if the file reference is non-null and the file exists on
            // disk. Otherwise the model itself is reset to NOT_DOWNLOADED with progress 0, so
            // later binds and the event methods start from the corrected state. DOWNLOADING
            // restores the last stored progress, and any other state shows the download icon.
            if (model.getDownloadState() == AttachmentModel.DOWNLOAD_STATE_DOWNLOADED) {
                if (model.getFile() != null) {
                    if (model.getFile().exists())
                        mAttachmentDownloadableFileView.setFile(model.getFile());
                    else {
                        model.setDownloadState(AttachmentModel.DOWNLOAD_STATE_NOT_DOWNLOADED);
                        model.setProgress(0);
                        mAttachmentDownloadableFileView.showDownloadIcon();
                    }
                } else {
                    model.setDownloadState(AttachmentModel.DOWNLOAD_STATE_NOT_DOWNLOADED);
                    model.setProgress(0);
                    mAttachmentDownloadableFileView.showDownloadIcon();
                }
            } else if (model.getDownloadState() == AttachmentModel.DOWNLOAD_STATE_DOWNLOADING) {
                mAttachmentDownloadableFileView.setProgress(model.getProgress());
            } else
                mAttachmentDownloadableFileView.showDownloadIcon();

            // The listener is replaced on every bind so that it captures the model now shown by
            // this recycled holder. mOnAttachmentListener is read at click time, so it can be set
            // after binding; while it is null, clicks do nothing.
            mAttachmentDownloadableFileView.setListener(new AttachmentDownloadableFileView.Listener() {
                @Override
                public void onDownloadClicked() {
                    if (mOnAttachmentListener == null)
                        return;
                    mOnAttachmentListener.onDownload(model);
                }

                @Override
                public void onCancelClicked() {
                    if (mOnAttachmentListener == null)
                        return;
                    mOnAttachmentListener.onCancelDownload(model);
                }

                @Override
                public void onClicked() {
                    if (mOnAttachmentListener == null)
                        return;
                    mOnAttachmentListener.onClicked(model);
                }
            });
            // The long press is consumed (true) only when a listener exists. Otherwise false is
            // returned and the view's normal handling continues.
            mAttachmentDownloadableFileView.setOnLongClickListener(v -> {
                if (mOnAttachmentLongClickListener != null) {
                    mOnAttachmentLongClickListener.onItemLongClick(getAdapterPosition(), model);
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * Works like FileViewHolder, except that a downloaded file is shown as an image through
     * setImageFile.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        AttachmentDownloadableImageView mDownloadableImageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            mDownloadableImageView = itemView.findViewById(R.id.item_horizontal_attachment_imageView);
        }

        void bindView(AttachmentModel model) {
            // Same check as the file holder: a null or missing file downgrades the model to
            // NOT_DOWNLOADED with progress 0 and brings back the download icon.
            if (model.getDownloadState() == AttachmentModel.DOWNLOAD_STATE_DOWNLOADED) {
                if (model.getFile() != null) {
                    if (model.getFile().exists())
                        mDownloadableImageView.setImageFile(model.getFile());
                    else {
                        model.setDownloadState(AttachmentModel.DOWNLOAD_STATE_NOT_DOWNLOADED);
                        model.setProgress(0);
                        mDownloadableImageView.showDownloadIcon();
                    }
                } else {
                    model.setDownloadState(AttachmentModel.DOWNLOAD_STATE_NOT_DOWNLOADED);
                    model.setProgress(0);
                    mDownloadableImageView.showDownloadIcon();
                }
            } else if (model.getDownloadState() == AttachmentModel.DOWNLOAD_STATE_DOWNLOADING)
                mDownloadableImageView.setProgress(model.getProgress());
            else
                mDownloadableImageView.showDownloadIcon();

            mDownloadableImageView.setListener(new AttachmentDownloadableImageView.Listener() {
                @Override
                public void onDownloadClicked() {
                    if (mOnAttachmentListener == null)
                        return;
                    mOnAttachmentListener.onDownload(model);
                }

                @Override
                public void onCancelClicked() {
                    if (mOnAttachmentListener == null)
                        return;
                    mOnAttachmentListener.onCancelDownload(model);
                }

                @Override
                public void onClicked() {
                    if (mOnAttachmentListener == null)
                        return;
                    mOnAttachmentListener.onClicked(model);
                }
            });
            mDownloadableImageView.setOnLongClickListener(v -> {
                if (mOnAttachmentLongClickListener != null) {
                    mOnAttachmentLongClickListener.onItemLongClick(getAdapterPosition(), model);
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * Shows an audio attachment as a single PlayButton, whose face moves between download,
     * progress, play and stop.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {
        PlayButton mPlayButton;

        public AudioViewHolder(@NonNull View itemView) {
            super(itemView);
            mPlayButton = itemView.findViewById(R.id.attachment_file_view_playButton);
        }


        void bindView(AttachmentModel model) {
            if (model.getDownloadState() == AttachmentModel.DOWNLOAD_STATE_DOWNLOADED) {
                if (model.getFile() != null) {
                    if (model.getFile().exists()) {
                        // When the file is present, the play state stored by audioPlayed or
                        // audioEnded decides the face. PLAY_TYPE_PLAYING or PLAY_TYPE_PLAY shows
                        // the stop button; any other type, or no helper at all, shows the play
                        // button.
                        if (model.getPlayerHelper() != null) {
                            if (model.getPlayerHelper().playType == PlayerHelper.PLAY_TYPE_PLAYING || model.getPlayerHelper().playType == PlayerHelper.PLAY_TYPE_PLAY)
                                mPlayButton.showStopButton();
                            else
                                mPlayButton.showPlayButton();
                        } else
                            mPlayButton.showPlayButton();
                    } else {
                        // A missing file sends the button back to its download face and resets the
                        // model, as in the other holders.
                        model.setDownloadState(AttachmentModel.DOWNLOAD_STATE_NOT_DOWNLOADED);
                        model.setProgress(0);
                        mPlayButton.showDownloadButton();
                    }
                } else {
                    model.setDownloadState(AttachmentModel.DOWNLOAD_STATE_NOT_DOWNLOADED);
                    model.setProgress(0);
                    mPlayButton.showDownloadButton();
                }
            } else if (model.getDownloadState() == AttachmentModel.DOWNLOAD_STATE_DOWNLOADING)
                mPlayButton.setProgress(model.getProgress());
            else
                mPlayButton.showDownloadButton();

            // Play and stop go to mOnPlayListener, which receives the button itself so it can
            // change the button's face; returning true marks the click as handled. Without that
            // listener, the simple listener's default result is returned. Download and both cancel
            // actions go to mOnAttachmentListener instead.
            mPlayButton.setOnButtonListener(new PlayButton.OnButtonSimpleListener() {
                @Override
                public boolean onPlayClicked() {
                    if (mOnPlayListener != null)
                        mOnPlayListener.onPlay(model.getFileId(), model.getFile(), mPlayButton);
                    else
                        return super.onPlayClicked();
                    return true;
                }

                @Override
                public boolean onStopButtonClicked() {
                    if (mOnPlayListener != null)
                        mOnPlayListener.onStop(model.getFileId(), model.getFile(), mPlayButton);
                    else
                        return super.onStopButtonClicked();
                    return true;
                }

                @Override
                public void onDownloadButtonClicked() {
                    if (mOnAttachmentListener == null)
                        return;
                    mOnAttachmentListener.onDownload(model);
                }

                @Override
                public void onLoadingCancelClicked() {
                    if (mOnAttachmentListener == null)
                        return;
                    mOnAttachmentListener.onCancelDownload(model);
                }

                @Override
                public void onProgressCancelClicked() {
                    if (mOnAttachmentListener == null)
                        return;
                    mOnAttachmentListener.onCancelDownload(model);
                }
            });
            mPlayButton.setOnLongClickListener(v -> {
                if (mOnAttachmentLongClickListener != null) {
                    mOnAttachmentLongClickListener.onItemLongClick(getAdapterPosition(), model);
                    return true;
                }
                return false;
            });
        }
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {
        View mHoverView;
        AppCompatTextView txtCount;

        public MoreViewHolder(@NonNull View itemView) {
            super(itemView);
            mHoverView = itemView.findViewById(R.id.hover_view);
            txtCount = itemView.findViewById(R.id.attachment_more_txtCount);
        }

        /**
         * MAX_COUNT - 1 real attachments appear before this tile, so the hidden count is the list
         * size minus that number.
         */
        void bindView() {
            // Example: 7 attachments with MAX_COUNT 5 give moreCount 3, shown as "+ 3" because %2d
            // pads to two characters. When moreCount is 0 or less, the text is left untouched.
            int moreCount = mAttachmentModels.size() - (MAX_COUNT - 1);
            if (moreCount > 0) txtCount.setText(String.format("+%2d", moreCount));
            // The click hands the listener the full attachment list, including items beyond the
            // cap, along with this tile's adapter position.
            mHoverView.setOnClickListener(view -> {
                if (mOnMoreClickListener != null) {
                    mOnMoreClickListener.onItemClicked(getAdapterPosition(), mAttachmentModels);
                }
            });
        }
    }


    public void setOnAttachmentListener(OnAttachmentItemListener onAttachmentItemClickListener) {
        mOnAttachmentListener = onAttachmentItemClickListener;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        mOnPlayListener = onPlayListener;
    }

    public void setOnMoreClickListener(OnListItemClickListener<List<AttachmentModel>> onItemClickListener) {
        mOnMoreClickListener = onItemClickListener;
    }

    public void setOnAttachmentLongClickListener(OnListItemLongClickListener<AttachmentModel> attachmentLongClickListener) {
        mOnAttachmentLongClickListener = attachmentLongClickListener;
    }

    /**
     * Each event method finds the first model whose file id equals helper.fileId, comparing with
     * Objects.equals so a null id matches a null id. It records the new state on that model and
     * calls notifyItemChanged with a payload, so only that row's widget changes. An id that
     * matches nothing changes nothing.
     */
    public void audioEnded(PlayerHelper helper) {

        int finalI = -1;
        for (int i = 0, size = mAttachmentModels.size(); i < size; i++) {
            if (Objects.equals(mAttachmentModels.get(i).getFileId(), helper.fileId)) {
                finalI = i;
                break;
            }
        }

        if (finalI != -1) {
            // Storing the helper lets a later full bind restore the play or stop face from its
            // playType.
            mAttachmentModels.get(finalI).setPlayerHelper(helper);
            notifyItemChanged(finalI, "audioEnded");
        }
    }

    public void audioPlayed(PlayerHelper helper) {

        int finalI = -1;
        for (int i = 0, size = mAttachmentModels.size(); i < size; i++) {
            if (Objects.equals(mAttachmentModels.get(i).getFileId(), helper.fileId)) {
                finalI = i;
                break;
            }
        }

        if (finalI != -1) {
            mAttachmentModels.get(finalI).setPlayerHelper(helper);
            notifyItemChanged(finalI, "audioPlayed");
        }
    }

    public void progressChanged(DownloadHelper helper) {

        int finalI = -1;
        for (int i = 0, mAttachmentModelsSize = mAttachmentModels.size(); i < mAttachmentModelsSize; i++) {
            if (Objects.equals(mAttachmentModels.get(i).getFileId(), helper.fileId)) {
                finalI = i;
                break;
            }
        }

        if (finalI != -1) {
            // The state becomes DOWNLOADING so that a full rebind, for example after scrolling,
            // restores the same progress instead of the download icon. The helper itself is the
            // payload read by the DownloadHelper branch.
            mAttachmentModels.get(finalI).setProgress(helper.progress);
            mAttachmentModels.get(finalI).setDownloadState(AttachmentModel.DOWNLOAD_STATE_DOWNLOADING);
            notifyItemChanged(finalI, helper);
        }
    }

    public void fileDownloaded(DownloadHelper helper) {

        int finalI = -1;
        for (int i = 0, mAttachmentModelsSize = mAttachmentModels.size(); i < mAttachmentModelsSize; i++) {
            if (Objects.equals(mAttachmentModels.get(i).getFileId(), helper.fileId)) {
                finalI = i;
                break;
            }
        }

        if (finalI != -1) {
            // With the file stored and the state set to DOWNLOADED, a later full bind shows the
            // file, as long as it still exists on disk.
            mAttachmentModels.get(finalI).setFile(helper.file);
            mAttachmentModels.get(finalI).setDownloadState(AttachmentModel.DOWNLOAD_STATE_DOWNLOADED);
            notifyItemChanged(finalI, "fileDownloaded");
        }
    }

    public void downloadFailed(DownloadHelper helper) {

        int finalI = -1;
        for (int i = 0, mAttachmentModelsSize = mAttachmentModels.size(); i < mAttachmentModelsSize; i++) {
            if (Objects.equals(mAttachmentModels.get(i).getFileId(), helper.fileId)) {
                finalI = i;
                break;
            }
        }

        if (finalI != -1) {
            // Clearing the file and marking the model NOT_DOWNLOADED makes later full binds show
            // the download icon again. The stored progress is left unchanged.
            mAttachmentModels.get(finalI).setFile(null);
            mAttachmentModels.get(finalI).setDownloadState(AttachmentModel.DOWNLOAD_STATE_NOT_DOWNLOADED);
            notifyItemChanged(finalI, "downloadedFailed");
        }
    }

    /**
     * Receives taps, download requests and cancel requests from the file, image and audio items.
     */
    public interface OnAttachmentItemListener {
        void onClicked(AttachmentModel attachment);

        void onDownload(AttachmentModel attachment);

        void onCancelDownload(AttachmentModel attachment);
    }
}
