/*
 * Shows a list of attachment file ids as rows, each holding a DownloadableFileView that starts
 * with a PDF icon. When that view reports a finished download, the row swaps in an icon and
 * extension based on the downloaded file's extension. Row taps go to an optional listener with the
 * file id at the row's current adapter position. The adapter keeps the list it was given rather
 * than a copy, so changes to that list show up here.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.customViews.DownloadableFileView;

import java.io.File;
import java.util.List;

public class DetailAttachmentAdapter extends RecyclerView.Adapter<DetailAttachmentAdapter.DetailAttachmentViewHolder> {
    /**
     * Holds one file id per row, in display order; getItemCount and both the bind and click paths
     * index into it.
     */
    private List<String> filesIdLis;
    private OnItemClickListener mOnItemClickListener;

    public DetailAttachmentAdapter(List<String> filesIdLis) {
        this.filesIdLis = filesIdLis;
    }

    @NonNull
    @Override
    public DetailAttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_detail_attachment_layout, parent, false);
        return new DetailAttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailAttachmentViewHolder holder, int position) {
        holder.bindView(filesIdLis.get(position));
    }

    @Override
    public int getItemCount() {
        return filesIdLis.size();
    }


    class DetailAttachmentViewHolder extends RecyclerView.ViewHolder {
        DownloadableFileView mDownloadableFileView;

        public DetailAttachmentViewHolder(@NonNull View itemView) {
            super(itemView);
            mDownloadableFileView = itemView.findViewById(R.id.item_news_detail_attachments_file);
            // The listener is attached once per holder and reads the position when the tap
            // happens, so a recycled holder reports the id it currently shows.
            mDownloadableFileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClicked(filesIdLis.get(getAdapterPosition()));
                    }
                }
            });

        }

        void bindView(String fileId) {
            // Every row first shows the PDF icon, whatever the real type; the icon is corrected
            // only after a download completes.
            mDownloadableFileView.setFileId(fileId, R.drawable.ic_file_icon_pdf_file);
            // A new callback is set on each bind so that it captures this bind's fileId.
            mDownloadableFileView.setDownloadCallback(new DownloadableFileView.DownloadCallback() {
                @Override
                public void onStartDownload() {

                }

                @Override
                public void onCancelDownload() {

                }

                @Override
                public void onDownloadCompleted(File file) {
                    // The type is taken from the downloaded file's path. For example, a path
                    // ending in an audio extension maps to TYPE_VOICE and gets the blue audio
                    // icon, a PDF keeps the PDF icon, and any other type gets the generic cerulean
                    // file icon.
                    String extension = FileUtil.getFileExtension(file.getPath());
                    int fileType = FileUtil.getFileModelTypeFromExtension(extension);
                    int drawableId;
                    switch (fileType) {
                        case FileUtil.FileType.TYPE_PDF:
                            drawableId = R.drawable.ic_file_icon_pdf_file;
                            break;
                        case FileUtil.FileType.TYPE_VOICE:
                            drawableId = R.drawable.ic_file_icon_blue_audio;
                            break;
                        default:
                            drawableId = R.drawable.ic_file_icon_cerulean_file;
                            break;
                    }
                    // Sets the same file id again, this time with the icon chosen above.
                    mDownloadableFileView.setFileId(fileId, drawableId);
                    mDownloadableFileView.setExtension(extension);
                }
            });

        }
    }
    public interface OnItemClickListener {
        void onItemClicked(String fileId);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
