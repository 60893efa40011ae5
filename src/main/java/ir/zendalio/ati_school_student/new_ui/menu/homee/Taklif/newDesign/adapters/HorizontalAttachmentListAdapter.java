/*
 * Renders a single row of attachment tiles, capped at the attachment_span_count resource value.
 * When there are more attachments than that, the last visible slot becomes a "more" tile showing
 * how many are hidden. Each slot's type comes from the attachment's file extension through
 * FileUtil. Voice files get a player, images get a round thumbnail, and every other type gets a
 * downloadable file view. The constructor looks up the image and audio folders once; binds then
 * use them to find already-downloaded files by id. Clicks are forwarded with the position, file
 * id, the full attachment list and the file type, so a receiver can work with items beyond the
 * visible ones.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnPlayListener;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.customViews.DownloadableFileView;
import ir.zendalio.ati_school_student.customViews.SmartPlayerWithoutSeekBar;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class HorizontalAttachmentListAdapter extends RecyclerView.Adapter {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_MORE = 1;
    private static final int TYPE_AUDIO = 2;

    private List<AttachmentModel> mAttachmentModels;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private OnMoreItemClickListener mOnMoreItemClickListener;
    /**
     * Both the cap on getItemCount and the slot index of the "more" tile are derived from this
     * value.
     */
    private int maxCount;
    /**
     * Filled once in the constructor and searched on each bind to decide whether an attachment
     * already exists locally.
     */
    private File[] mImageFolders;
    private File[] mVoiceFolders;
    private OnPlayListener mOnPlayListener;

    public HorizontalAttachmentListAdapter(List<AttachmentModel> attachmentModels, Context context) {

        mAttachmentModels = attachmentModels;
        mContext = context;
        mVoiceFolders = FileDownloader.getAudioFolders(mContext);
        mImageFolders = FileDownloader.getImageFolders(mContext);
        maxCount = context.getResources().getInteger(R.integer.attachment_span_count);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The view type fixes which of the three holders is built, and onBindViewHolder relies on
        // that pairing when it casts.
        if(viewType == TYPE_MORE){
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_horizontal_attachment_more_recyclerview, parent, false);

            return new MoreViewHolder(v);
        }
        else if(viewType == TYPE_AUDIO){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_horizontal_attachment_voice_recyclerview, parent, false);

            return new VoiceViewHolder(v);
        }
        else{
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_horizontal_attachment_recyclerview, parent, false);

            return new NormalViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // Switches on the holder's own view type rather than recomputing it, so the cast always
        // matches the holder that onCreateViewHolder made.
        int viewType = viewHolder.getItemViewType();

        switch (viewType) {
            case TYPE_NORMAL: {
                NormalViewHolder holder = (NormalViewHolder) viewHolder;
                holder.bind(mAttachmentModels.get(position));
                break;
            }
            case TYPE_MORE: {
                MoreViewHolder holder = (MoreViewHolder) viewHolder;
                holder.bind(mAttachmentModels.get(position));
                break;
            }
            case TYPE_AUDIO: {
                VoiceViewHolder holder = (VoiceViewHolder) viewHolder;
                holder.bindView(mAttachmentModels.get(position));
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Caps the row, e.g. 6 attachments with maxCount 4 gives 4 items, and 2 attachments gives
        // 2.
        return Math.min(mAttachmentModels.size(), maxCount);
    }


    @Override
    public int getItemViewType(int position) {

        // when there are more attachments than slots, the last visible slot shows the "more" tile
        if(mAttachmentModels.size() > maxCount){
            // For example, with 6 attachments and maxCount 4, positions 0 to 2 are typed by
            // extension and position 3 becomes the more tile; with exactly 4 attachments, no more
            // tile appears.
            if(position == maxCount -1)
                return TYPE_MORE;
            else{
                int type = getType(position);
                if(type == FileUtil.FileType.TYPE_VOICE){
                    return TYPE_AUDIO;
                }
                return TYPE_NORMAL;
            }
        } else{
            int type = getType(position);
            if(type == FileUtil.FileType.TYPE_VOICE){
                return TYPE_AUDIO;
            }
            return TYPE_NORMAL;
        }
    }

    /**
     * A null or empty extension maps to TYPE_UNKNOWN without consulting FileUtil, which
     * NormalViewHolder then shows as a generic file.
     */
    private int getType(int position) {
        String extension = mAttachmentModels.get(position).getExtension();
        if(TextUtils.isEmpty(extension)) return FileUtil.FileType.TYPE_UNKNOWN;
        return FileUtil.getFileModelTypeFromExtension(extension);
    }

    /**
     * The listener is copied into each player when a VoiceViewHolder is constructed, so it must be
     * set before the adapter creates its holders; HomeworkQuestionAdapter2 does this before
     * setAdapter.
     */
    public void setOnPlayListener(OnPlayListener onPlayListener) {
        mOnPlayListener = onPlayListener;
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder {

        CircleImageView mCircleImageView;
        DownloadableFileView mDownloadableFileView;

        public NormalViewHolder(@NonNull View itemView) {
            super(itemView);

            mCircleImageView = itemView.findViewById(R.id.circleImage);
            mDownloadableFileView = itemView.findViewById(R.id.downloadableImageView);
        }

        public void bind(AttachmentModel attachmentModel) {

            // The type is recomputed from the current adapter position, and the click listeners
            // below capture it.
            final int type = getType(getAdapterPosition());

            switch (type){
                case FileUtil.FileType.TYPE_PDF:
                    mDownloadableFileView.setFileId(attachmentModel.getFileId(), R.drawable.ic_file_icon_pdf_file);
                    mDownloadableFileView.setExtension(attachmentModel.getExtension());
                    mCircleImageView.setVisibility(View.GONE);
                    mDownloadableFileView.setVisibility(View.VISIBLE);
                    break;
                case FileUtil.FileType.TYPE_IMAGE:
                    // A thumbnail on the model is used first, then a downloaded file found by id
                    // in the image folders, loaded with Glide, and otherwise the placeholder is
                    // shown.
                    if(attachmentModel.getThumbnail() != null){
                        mCircleImageView.setImageDrawable(attachmentModel.getThumbnail());
                    }
                    else{
                        File file = FileUtil.findFileByFileId(attachmentModel.getFileId(),mImageFolders);
                        if(file == null){
                            mCircleImageView.setImageResource(R.drawable.placeholder);
                        }
                        else{
                            Glide.with(mContext)
                                    .load(file)
                                    .into(mCircleImageView);
                        }
                    }
                    mCircleImageView.setVisibility(View.VISIBLE);
                    mDownloadableFileView.setVisibility(View.GONE);
                    break;
                // Types other than PDF and image, including unknown, use the generic file icon in
                // the downloadable view.
                default:
                    mDownloadableFileView.setFileId(attachmentModel.getFileId(), R.drawable.ic_file_icon_cerulean_file);
                    mDownloadableFileView.setExtension(attachmentModel.getExtension());
                    mCircleImageView.setVisibility(View.GONE);
                    mDownloadableFileView.setVisibility(View.VISIBLE);
            }

            // Listeners are reset on every bind so they capture this bind's model and type, while
            // the position is read at click time.
            mCircleImageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener != null) mOnItemClickListener.onItemClicked(getAdapterPosition(), attachmentModel.getFileId(), mAttachmentModels, type);
                }
            });

            mDownloadableFileView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener != null) mOnItemClickListener.onItemClicked(getAdapterPosition(), attachmentModel.getFileId(), mAttachmentModels, type);
                }
            });
        }
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder {

        CircleImageView mImageView;
        TextView txtMoreCount;
        ImageView imgHover;

        public MoreViewHolder(@NonNull View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.circleImage);
            imgHover = itemView.findViewById(R.id.circleImageViewMore_hover);
            txtMoreCount = itemView.findViewById(R.id.circleImageViewMore_txtCount);
        }

        public void bind(AttachmentModel attachmentModel) {

            // The more tile previews the type of the attachment in its own slot, not of the hidden
            // ones.
            final int type = getType(getAdapterPosition());

            switch (type){
                case FileUtil.FileType.TYPE_PDF:
                    mImageView.setImageResource(R.drawable.ic_file_icon_pdf_file);
                    break;
                case FileUtil.FileType.TYPE_IMAGE:
                    mImageView.setImageDrawable(attachmentModel.getThumbnail());
                    break;
                case FileUtil.FileType.TYPE_VOICE: {
                    Drawable playIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_play_round_circle);
                    DrawableCompat.setTint(playIcon, ContextCompat.getColor(mContext, R.color.colorButtonBlue));
                    mImageView.setImageDrawable(playIcon);
                    break;
                }
                default:
                    mImageView.setImageResource(R.drawable.ic_file_icon_cerulean_file);
            }
            // The count is total minus the maxCount - 1 tiles shown before it, formatted with the
            // fa locale, e.g. 6 attachments with maxCount 4 gives "+ 3".
            txtMoreCount.setText(String.format(new Locale("fa"), "+ %d", mAttachmentModels.size() - (maxCount -1)));

            // Only the hover overlay is clickable on this tile, and it goes to the more listener
            // rather than the item listener.
            imgHover.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(mOnMoreItemClickListener != null) mOnMoreItemClickListener.onMoreClicked(getAdapterPosition(), attachmentModel.getFileId(), mAttachmentModels, type);
                }
            });
        }
    }

    public class VoiceViewHolder extends RecyclerView.ViewHolder {

        SmartPlayerWithoutSeekBar smartPlayer;

        public VoiceViewHolder(View v) {
            super(v);

            smartPlayer = v.findViewById(R.id.item_horizontal_attachment_voice_smartPlayer);
            smartPlayer.setOnPlayListener(mOnPlayListener);
        }

        void bindView(AttachmentModel attachmentModel) {
            File file = null;
            // A failed lookup is logged and leaves file null, so it is handled the same way as a
            // file that was not found.
            try {
                file = FileUtil.findFileByFileId(attachmentModel.getFileId(), mVoiceFolders);
            } catch (Exception e) {
                Log.e("TTT", "can not get file name from url");
            }
            // With a local file, the player gets that file and shows play; otherwise it shows a
            // download button, and the file id is set in both cases.
            boolean fileIsDeleted = file == null;
            smartPlayer.setFileId(attachmentModel.getFileId());
            if (!fileIsDeleted) {
                smartPlayer.setDownloadedFile(file);
                smartPlayer.showPlayButton();
            } else
                smartPlayer.showDownloadButton();

        }
    }

    public interface OnItemClickListener{
        /**
         * Receives the tapped slot's position, the file id, the complete attachment list including
         * hidden items, and the FileUtil type.
         */
        void onItemClicked(int pos, String fileId, List<AttachmentModel> files, int selectedAttachmentType);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnMoreItemClickListener{
        /**
         * Has the same shape as OnItemClickListener but is called only from the more tile.
         */
        void onMoreClicked(int pos, String fileId, List<AttachmentModel> files, int selectedAttachmentType);
    }

    public void setOnMoreItemClickListener(OnMoreItemClickListener onItemClickListener) {
        mOnMoreItemClickListener = onItemClickListener;
    }
}
