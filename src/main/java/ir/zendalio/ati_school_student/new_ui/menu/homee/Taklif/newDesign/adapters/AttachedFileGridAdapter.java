/*
 * Shows a list of attached files, each row showing only the file's name, and sends taps, long
 * presses and delete-button taps to whichever listeners the host has set. As a ListAdapter it
 * receives whole lists through submitList, and the diff callback at the bottom decides which rows
 * stay, move or rebind. Each view holder wires its three handlers once, when it is created, and
 * reads the listener fields only when a tap happens, so a listener set after rows exist still
 * takes effect. A null listener makes that gesture do nothing, and an unhandled long press returns
 * false so the event is not consumed.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedFileModel;

public class AttachedFileGridAdapter extends ListAdapter<AttachedFileModel, AttachedFileGridAdapter.AttachmentFileViewHolder> {

    private Context mContext;

    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemClickListener mOnItemClickListener;
    private OnDeleteListener mOnDeleteListener;


    /**
     * The superclass gets the shared static diff callback; the context is only stored.
     */
    public AttachedFileGridAdapter(Context context) {
        super(diffCallback);
        mContext = context;
    }

    @NonNull
    @Override
    public AttachmentFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attached_file_layout, parent, false);
        return new AttachmentFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentFileViewHolder holder, int position) {
        // Only the name is bound; click handling was attached once in the holder's constructor, so
        // rebinding a recycled row never adds listeners.
        holder.txtName.setText(getItem(position).getName());
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.mOnDeleteListener = onDeleteListener;
    }

    public class AttachmentFileViewHolder extends RecyclerView.ViewHolder {

        TextView txtName;
        ImageView btnDelete;

        AttachmentFileViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.attached_file_txt_name);
            btnDelete = itemView.findViewById(R.id.attached_file_img_delete);

            // The position is read with getAdapterPosition when the tap happens rather than
            // captured at bind time, so it reflects the list after earlier inserts or removals.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClicked(getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null)
                        return mOnItemLongClickListener.onLongClicked(getAdapterPosition(), getItem(getAdapterPosition()));
                    return false;
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A row that is being removed reports NO_POSITION, and this check keeps that
                    // value from reaching getItem.
                    if (mOnDeleteListener != null && position != RecyclerView.NO_POSITION) {
                        mOnDeleteListener.onDelete(position, getItem(position));
                    }
                }
            });
        }
    }

    public interface OnItemLongClickListener {
        boolean onLongClicked(int position, AttachedFileModel item);
    }

    public interface OnDeleteListener {
        void onDelete(int position, AttachedFileModel item);
    }

    public interface OnItemClickListener {
        void onClicked(int position, AttachedFileModel item);
    }


    /**
     * Example: an old item with id 5 named a.pdf and a new item with id 5 named b.pdf count as the
     * same item with changed contents, so the row is rebound in place instead of being removed and
     * inserted.
     */
    private static DiffUtil.ItemCallback<AttachedFileModel> diffCallback = new DiffUtil.ItemCallback<AttachedFileModel>() {
        @Override
        public boolean areItemsTheSame(@NonNull AttachedFileModel oldItem, @NonNull AttachedFileModel newItem) {
            return (oldItem.getId() == newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull AttachedFileModel oldItem, @NonNull AttachedFileModel newItem) {
            // The id is compared again here, although DiffUtil only asks about contents for pairs
            // that areItemsTheSame already matched by id.
            return (oldItem.getName().equals(newItem.getName()) && oldItem.getId() == newItem.getId());
        }
    };
}
