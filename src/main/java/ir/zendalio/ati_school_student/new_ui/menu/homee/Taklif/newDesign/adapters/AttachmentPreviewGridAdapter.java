/*
 * Previews a list of attachments in a grid, using one layout for images and another for every
 * other file type. Each position's view type comes from FileUtil's extension lookup.
 * onCreateViewHolder and onBindViewHolder branch on that same value, so a holder is always cast to
 * the class that was created for it. The list is kept by reference and never copied here, so the
 * caller must call the notify methods after changing it. Taps report the position, the item and
 * the whole list. Long presses report the position and item, and are consumed only while a
 * long-click listener is set.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemLongClickListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.customViews.DownloadableFileView;
import ir.zendalio.ati_school_student.customViews.DownloadableImageView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;

import java.util.List;

public class AttachmentPreviewGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AttachmentModel> mAttachmentModels;


    private OnListItemLongClickListener<AttachmentModel> mOnAttachmentLongClickListener;
    private OnItemClickListener mOnItemClickListener;

    public AttachmentPreviewGridAdapter(List<AttachmentModel> list) {
        this.mAttachmentModels = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view type 1 is an image, anything else is shown as a file
        if (viewType == FileUtil.FileType.TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_attachment_preview_images_layout, parent, false);
            return new ImageViewHolder(view);
        } else {
            // PDFs and every other non-image extension share this layout; the file holder picks
            // their icon later, in bindView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_attachment_preview_file_layout, parent, false);
            return new FileViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Type 1 is bound as an image; every other type got a FileViewHolder and is bound as a file.
        switch (holder.getItemViewType()) {
            case FileUtil.FileType.TYPE_IMAGE: {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                imageViewHolder.bindView(mAttachmentModels.get(position));
                break;
            }
            default: {
                FileViewHolder fileViewHolder = (FileViewHolder) holder;
                fileViewHolder.bindView(mAttachmentModels.get(position));
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the caller's list, so it changes as soon as that list
        // does, before any notify call.
        return mAttachmentModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This value is both the view type and RecyclerView's key for recycling, so holders are
        // reused only among positions whose extensions map to the same type.
        return FileUtil.getFileModelTypeFromExtension(mAttachmentModels.get(position).getExtension());
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        DownloadableImageView mImageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.attached_image_img);
            // Taps are wired on the image view rather than the whole row, and the listener also
            // receives the full attachment list.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, so it matches the current list
                    // index used for the lookup.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClicked(getAdapterPosition(), mAttachmentModels.get(getAdapterPosition()), mAttachmentModels);
                    }
                }
            });
        }

        void bindView(AttachmentModel data) {
            mImageView.setFileId(data.getFileId());
            // The long-click handler is replaced on every bind because it captures this bind's
            // model; the item reported is that captured model, while the position is read at press
            // time.
            mImageView.setOnLongClickListener(view -> {
                if (mOnAttachmentLongClickListener != null) {
                    mOnAttachmentLongClickListener.onItemLongClick(getAdapterPosition(), data);
                    return true;
                } else {
                    return false;
                }
            });
        }
    }

    class FileViewHolder extends RecyclerView.ViewHolder {

        TextView mTextView;
        DownloadableFileView mDownloadableFileView;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);

            mTextView = itemView.findViewById(R.id.attached_file_txt_name);
            mDownloadableFileView = itemView.findViewById(R.id.attached_file_downloadableImageView);
            mDownloadableFileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClicked(getAdapterPosition(), mAttachmentModels.get(getAdapterPosition()), mAttachmentModels);
                    }
                }
            });
        }

        void bindView(AttachmentModel data) {
            // The text shows the file id, not a display name.
            mTextView.setText(data.getFileId());
            // The extension is looked up again here to pick the icon: extensions of the PDF type
            // get the PDF drawable, and every other non-image type gets the generic file drawable.
            int placeHolder = FileUtil.getFileModelTypeFromExtension(data.getExtension()) == FileUtil.FileType.TYPE_PDF ? R.drawable.ic_file_icon_pdf_file : R.drawable.ic_file_icon_cerulean_file;
            mDownloadableFileView.setFileId(data.getFileId(), placeHolder);
            mDownloadableFileView.setExtension(data.getExtension());
            // As in the image holder, the handler is rebuilt on each bind so that it reports the
            // model bound most recently.
            mDownloadableFileView.setOnLongClickListener(view -> {
                if (mOnAttachmentLongClickListener != null) {
                    mOnAttachmentLongClickListener.onItemLongClick(getAdapterPosition(), data);
                    return true;
                } else {
                    return false;
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int position, AttachmentModel item, List<AttachmentModel> items);
    }

    /**
     * Both setters only store the listener; the handlers read it when an event happens, so it can
     * be set or replaced at any time.
     */
    public void setOnAttachmentLongClickListener(OnListItemLongClickListener<AttachmentModel> onAttachmentLongClickListener) {
        this.mOnAttachmentLongClickListener = onAttachmentLongClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
