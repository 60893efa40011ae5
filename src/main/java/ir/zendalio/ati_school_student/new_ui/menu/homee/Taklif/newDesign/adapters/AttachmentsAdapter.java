package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedModel;

import java.util.Objects;

/**
 * The attachment strip above a post or answer box: one row per attached file, plus the single
 * voice summary entry that the screens keep at index 0. Each row shows the name and a clear button.
 * Lists go in through submitList and are diffed, so rows are matched by their file or file id.
 */
public class AttachmentsAdapter extends ListAdapter<AttachedModel, RecyclerView.ViewHolder> {

    private OnListItemClickListener<AttachedModel> mOnClearButtonClickListener;
    private OnListItemClickListener<AttachedModel> mOnItemClickListener;

    public AttachmentsAdapter() {
        super(diffCallback);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attached_file_layout, parent, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The "record_count" payload only renames the voice entry, which a full bind also does.
        ((AttachmentViewHolder) holder).txtName.setText(getItem(position).getName());
    }

    public void setOnClearButtonClickListener(OnListItemClickListener<AttachedModel> onClearButtonClickListener) {
        mOnClearButtonClickListener = onClearButtonClickListener;
    }

    public void setOnItemClickListener(OnListItemClickListener<AttachedModel> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    class AttachmentViewHolder extends RecyclerView.ViewHolder {

        TextView txtName;
        ImageView btnClear;

        AttachmentViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.attached_file_txt_name);
            btnClear = itemView.findViewById(R.id.attached_file_img_delete);

            itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClicked(getAdapterPosition(), getItem(getAdapterPosition()));
            });
            btnClear.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (mOnClearButtonClickListener != null && position != RecyclerView.NO_POSITION)
                    mOnClearButtonClickListener.onItemClicked(position, getItem(position));
            });
        }
    }

    private static final DiffUtil.ItemCallback<AttachedModel> diffCallback = new DiffUtil.ItemCallback<AttachedModel>() {
        @Override
        public boolean areItemsTheSame(@NonNull AttachedModel oldItem, @NonNull AttachedModel newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull AttachedModel oldItem, @NonNull AttachedModel newItem) {
            return Objects.equals(oldItem.getName(), newItem.getName());
        }
    };
}
