/*
 * Adapter for virtual class recordings. Each row shows a thumbnail loaded from the video URL, the
 * start time, the duration and a status label, and the rows can be filtered by start time.
 * mVideosModels is what is displayed, and mVideosModelsCopy is the full list that the filter
 * searches; setList points both at the same new list. Filter results are applied through
 * Util.manageFilterablePublishResult, and the result count is reported to the OnSearchListener.
 * Row taps pass the item taken from the displayed list.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.models.VirtualClassVideosModel;

import java.util.ArrayList;
import java.util.List;

public class VirtualClassVideosAdapter
        extends RecyclerView.Adapter<VirtualClassVideosAdapter.VirtualClassVideosViewHolder>
        implements Filterable {

    private List<VirtualClassVideosModel> mVideosModels;
    private List<VirtualClassVideosModel> mVideosModelsCopy;

    private int lastListSize = 0;

    private OnListItemClickListener<VirtualClassVideosModel> mOnVideoClickListener;
    private OnSearchListener mOnSearchListener;

    /**
     * Both references start on the same list; filtering later replaces only mVideosModels.
     */
    public VirtualClassVideosAdapter(List<VirtualClassVideosModel> models) {
        mVideosModels = models;
        mVideosModelsCopy = models;
        lastListSize = models.size();
    }

    @NonNull
    @Override
    public VirtualClassVideosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.item_virtual_class_video_list_layout,
                        parent,
                        false
                );

        return new VirtualClassVideosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VirtualClassVideosViewHolder holder, int position) {
        holder.bindView(mVideosModels.get(position));
    }

    @Override
    public int getItemCount() {
        return mVideosModels.size();
    }

    public void setList(List<VirtualClassVideosModel> videosList) {
        mVideosModels = videosList;
        mVideosModelsCopy = videosList;
        lastListSize = videosList.size();
        notifyDataSetChanged();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<VirtualClassVideosModel> filteredList = new ArrayList<>();
                // An empty query returns the full list reference itself. Otherwise a new list
                // keeps only the items whose record start time matches Util.contains.
                if (charSequence.length() > 0) {

                    for (VirtualClassVideosModel item : mVideosModelsCopy) {
                        if (Util.contains(item.getRecordStartTime(), charSequence)) {
                            filteredList.add(item);
                        }
                    }
                } else {
                    filteredList = mVideosModelsCopy;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // performFiltering always stores a List in values, so this cast matches what it
                // receives.
                List<VirtualClassVideosModel> filteredList = (List<VirtualClassVideosModel>) filterResults.values;

                // The lambda swaps the displayed list to the filtered one. Util decides when it
                // runs and which change notification the adapter gets.
                Util.manageFilterablePublishResult(
                        mVideosModels,
                        filteredList,
                        () -> mVideosModels = filteredList,
                        VirtualClassVideosAdapter.this
                );

                // Reported after publishing, so the activity can show or hide its empty state
                // based on the filtered count.
                if (mOnSearchListener != null) {
                    mOnSearchListener.onSearch(filterResults.count);
                }
            }
        };
    }

    public void setOnVideoClickListener(OnListItemClickListener<VirtualClassVideosModel> listener) {
        mOnVideoClickListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mOnSearchListener = listener;
    }


    class VirtualClassVideosViewHolder extends RecyclerView.ViewHolder {

        ImageView imgVideoThumbnail;
        TextView txtVideoDate;
        TextView txtVideoDuration;
        TextView txtStatus;

        ConstraintLayout root;


        public VirtualClassVideosViewHolder(@NonNull View itemView) {
            super(itemView);


            imgVideoThumbnail = itemView.findViewById(R.id.virtual_class_videos_item_imgThumbnail);
            txtVideoDate = itemView.findViewById(R.id.virtual_class_videos_item_txtDate);
            txtVideoDuration = itemView.findViewById(R.id.virtual_class_videos_item_txtDuration);
            txtStatus = itemView.findViewById(R.id.virtual_class_videos_item_txtStatus);

            root = itemView.findViewById(R.id.virtual_class_videos_item_root);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION occurs while a layout change is pending. The item comes from the
                    // displayed, possibly filtered, list, so the position and the item agree.
                    int position = getAdapterPosition();
                    if (mOnVideoClickListener != null && position != RecyclerView.NO_POSITION) {
                        mOnVideoClickListener.onItemClicked(
                                position,
                                mVideosModels.get(position)
                        );
                    }
                }
            });
        }


        void bindView(VirtualClassVideosModel videosModel) {
            // Glide decodes the video URL as a bitmap for the thumbnail and shows the placeholder
            // until it loads.
            Glide.with(itemView)
                    .asBitmap()
                    .load(videosModel.getUrl())
                    .placeholder(R.drawable.placeholder)
                    .into(imgVideoThumbnail);

            txtVideoDuration.setText(videosModel.getDuration());
            txtVideoDate.setText(videosModel.getRecordStartTime());

            // Only "0", "1" and "2" set a label. Any other value leaves txtStatus with whatever
            // text the recycled holder already had.
            switch (videosModel.getStatus()) {
                case "0":
                    txtStatus.setText(itemView.getContext().getString(R.string.in_process));
                    break;

                case "1":
                    txtStatus.setText(itemView.getContext().getString(R.string.published));
                    break;

                case "2":
                    txtStatus.setText(itemView.getContext().getString(R.string.deleted));
                    break;
            }
        }

    }


}
