/*
 * Displays storage categories as rows of title, subtitle, a level-selected line image and a
 * divider, backed by a list shared with the owning screen. Size changes arrive in two ways:
 * through itemChanged for one model, or by the owner editing the shared list and calling
 * notifyDataSetChanged. getStorageManagerListModels returns that same list so totals can be
 * recomputed from it.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.models.StorageManagerListModel;

import java.util.List;

public class StorageManagerAdapter extends RecyclerView.Adapter<StorageManagerAdapter.StorageManagerItemViewHolder> {
    private List<StorageManagerListModel> mStorageManagerListModels;
    private OnListItemClickListener<StorageManagerListModel> mOnListItemClickListener;

    public StorageManagerAdapter(List<StorageManagerListModel> list) {
        mStorageManagerListModels = list;
    }

    @NonNull
    @Override
    public StorageManagerItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage_manager_list_layout, parent, false);
        return new StorageManagerItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StorageManagerItemViewHolder holder, int position) {
        holder.bindView(mStorageManagerListModels.get(position));
    }

    @Override
    public int getItemCount() {
        return mStorageManagerListModels.size();
    }

    public void setOnListItemClickListener(OnListItemClickListener<StorageManagerListModel> listener) {
        this.mOnListItemClickListener = listener;
    }

    /**
     * Finds the model by equals, writes it back at that index and redraws only that row. The model
     * must already be in the list.
     */
    public void itemChanged(StorageManagerListModel model) {
        int index = mStorageManagerListModels.indexOf(model);
        mStorageManagerListModels.set(index, model);
        notifyItemChanged(index);
    }

    /**
     * Returns the live list rather than a copy, so callers see the adapter's current models.
     */
    public List<StorageManagerListModel> getStorageManagerListModels() {
        return mStorageManagerListModels;
    }

    class StorageManagerItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtSubTitle;
        TextView txtTitle;
        ImageView imgVerticalLine;
        View clickableView;
        View divider;

        public StorageManagerItemViewHolder(@NonNull View itemView) {
            super(itemView);
            txtSubTitle = itemView.findViewById(R.id.item_storage_list_txtSubTitle);
            txtTitle = itemView.findViewById(R.id.item_storage_list_txtTitle);
            imgVerticalLine = itemView.findViewById(R.id.item_storage_list_imgVerticalLine);
            clickableView = itemView.findViewById(R.id.item_storage_list_clickableView);
            divider = itemView.findViewById(R.id.item_storage_list_divider);

            // A tap on the clickable area sends the current adapter position and its model to the
            // listener, if one is set.
            clickableView.setOnClickListener(view -> {
                if (mOnListItemClickListener != null) {
                    mOnListItemClickListener.onItemClicked(getAdapterPosition(), mStorageManagerListModels.get(getAdapterPosition()));
                }
            });
        }

        void bindView(StorageManagerListModel model) {
            txtTitle.setText(model.getTitle());
            txtSubTitle.setText(model.getSubTitle());
            // The type code (1 to 6) is used as the drawable level, so the image's drawable
            // decides how each category looks.
            imgVerticalLine.setImageLevel(model.getType());
            // Hides the divider under the last row only; with six models, position 5 has no
            // divider and positions 0 to 4 show one. Both branches are needed because a recycled
            // holder keeps its previous visibility.
            if (getAdapterPosition() == mStorageManagerListModels.size() - 1)
                divider.setVisibility(View.GONE);
            else
                divider.setVisibility(View.VISIBLE);
        }
    }
}
