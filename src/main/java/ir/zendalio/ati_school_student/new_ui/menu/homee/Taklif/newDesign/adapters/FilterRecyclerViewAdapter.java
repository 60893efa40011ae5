/*
 * Shows a FilterModel list given through submitList; DiffUtil compares the old and new lists, and
 * only changed chips are rebound. Only the clear button is wired, and it passes the filter's id,
 * not the model, to the listener set with setOnClearClickListener.
 */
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
import ir.zendalio.ati_school_student.Class.customClasses.FilterModel;
import ir.zendalio.ati_school_student.R;

import java.util.Objects;

/**
 * The chips of the active homework filters. Each chip shows the filter's text, and its clear
 * button reports the filter's id (for example "id_subject") to the clear listener.
 */
public class FilterRecyclerViewAdapter extends ListAdapter<FilterModel, RecyclerView.ViewHolder> {

    /**
     * Receives the chip position and the filter id. While it is null, clear taps do nothing.
     */
    private OnListItemClickListener<String> mOnClearClickListener;

    public FilterRecyclerViewAdapter() {
        super(diffCallback);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_recycler_view_adapter, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((FilterViewHolder) holder).txtText.setText(getItem(position).getText());
    }

    public void setOnClearClickListener(OnListItemClickListener<String> onClearClickListener) {
        mOnClearClickListener = onClearClickListener;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        TextView txtText;
        ImageView btnClear;

        FilterViewHolder(View itemView) {
            super(itemView);
            txtText = itemView.findViewById(R.id.item_filter_txtText);
            btnClear = itemView.findViewById(R.id.item_filter_btnClear);
            btnClear.setOnClickListener(v -> {
                if (mOnClearClickListener != null)
                    mOnClearClickListener.onItemClicked(getAdapterPosition(), getItem(getAdapterPosition()).getId());
            });
        }
    }

    private static final DiffUtil.ItemCallback<FilterModel> diffCallback = new DiffUtil.ItemCallback<FilterModel>() {
        @Override
        public boolean areItemsTheSame(@NonNull FilterModel oldItem, @NonNull FilterModel newItem) {
            // A chip's identity rests on FilterModel.equals, so a replaced filter counts as the
            // same chip only if equals says so.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull FilterModel oldItem, @NonNull FilterModel newItem) {
            // The text is all a chip shows, so only a change in text needs a rebind.
            return Objects.equals(oldItem.getText(), newItem.getText());
        }
    };
}
