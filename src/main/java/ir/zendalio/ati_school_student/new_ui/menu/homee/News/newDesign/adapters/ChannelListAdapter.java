package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemLongClickListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.customViews.SmartProfileImageView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelListModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the channels with their picture, last post and unread count, and filters them by name.
 * mChannelListModels is what is shown and mChannelListModelsCopy the full list every search runs
 * against. A channel without a loaded picture shows its name abbreviation on a coloured circle;
 * the colour of row n is CHANNEL_PIC_COLORS[n % CHANNEL_PIC_COLORS.length], the same index the
 * channel screen gets.
 */
public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public static int[] CHANNEL_PIC_COLORS = {
            0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00897B
    };

    private List<ChannelListModel> mChannelListModels = new ArrayList<>();
    private List<ChannelListModel> mChannelListModelsCopy = new ArrayList<>();
    private OnListItemClickListener<ChannelListModel> mOnChannelItemClickListener;
    private OnListItemLongClickListener<ChannelListModel> mOnListItemLongClickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_list_adapter, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ChannelViewHolder) holder).bindView(mChannelListModels.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mChannelListModels.size();
    }

    public void setChannelListModels(List<ChannelListModel> channelListModels) {
        mChannelListModels = channelListModels;
        mChannelListModelsCopy = channelListModels;
        notifyDataSetChanged();
    }

    public void setOnChannelItemClickListener(OnListItemClickListener<ChannelListModel> onChannelItemClickListener) {
        mOnChannelItemClickListener = onChannelItemClickListener;
    }

    public void setOnListItemLongClickListener(OnListItemLongClickListener<ChannelListModel> onListItemLongClickListener) {
        mOnListItemLongClickListener = onListItemLongClickListener;
    }

    public void channelDeleted(ChannelListModel channelListModel) {
        // The shown list may be a filter result, so the channel is removed from both lists.
        if (mChannelListModelsCopy != mChannelListModels)
            mChannelListModelsCopy.remove(channelListModel);
        int index = mChannelListModels.indexOf(channelListModel);
        if (index != -1) {
            mChannelListModels.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void updateChannelInfo(String channelId, String channelName, String channelDescription, String channelImageId, boolean isCommentEnabled) {
        ChannelListModel model = findChannel(channelId);
        if (model == null) return;
        model.setChannelName(channelName);
        model.setChannelDescription(channelDescription);
        model.setChannelImageId(channelImageId);
        model.setCommentEnabled(isCommentEnabled);
        notifyChannelChanged(model);
    }

    public void updateLastMessage(String channelId, String lastMessage) {
        ChannelListModel model = findChannel(channelId);
        if (model == null) return;
        model.setLastMessage(lastMessage);
        notifyChannelChanged(model);
    }

    /**
     * The channel has just been read, so its unread count goes back to zero. A non-empty last
     * message replaces the preview as well.
     */
    public void clearPostCount(String channelId, String lastMessage) {
        ChannelListModel model = findChannel(channelId);
        if (model == null) return;
        model.setMessageCount(0);
        if (!TextUtils.isEmpty(lastMessage))
            model.setLastMessage(lastMessage);
        notifyChannelChanged(model);
    }

    private ChannelListModel findChannel(String channelId) {
        for (ChannelListModel model : mChannelListModelsCopy) {
            if (TextUtils.equals(model.getChannelId(), channelId))
                return model;
        }
        return null;
    }

    private void notifyChannelChanged(ChannelListModel model) {
        int index = mChannelListModels.indexOf(model);
        if (index != -1)
            notifyItemChanged(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<ChannelListModel> filteredList = new ArrayList<>();
                if (TextUtils.isEmpty(constraint)) {
                    filteredList = mChannelListModelsCopy;
                } else {
                    for (ChannelListModel channelListModel : mChannelListModelsCopy) {
                        if (Util.contains(channelListModel.getChannelName(), constraint)) {
                            filteredList.add(channelListModel);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                List<ChannelListModel> filterResult = (List<ChannelListModel>) results.values;
                Util.manageFilterablePublishResult(mChannelListModels, filterResult,
                        () -> mChannelListModels = filterResult,
                        ChannelListAdapter.this);
            }
        };
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {

        View root;
        SmartProfileImageView imgChannelPic;
        ImageView imgChannelPicColor;
        TextView txtChannelPicName;
        TextView txtChannelName;
        TextView txtLastMessage;
        TextView txtMessageCount;

        ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.item_channel_list_root);
            imgChannelPic = itemView.findViewById(R.id.item_channel_list_imgChannelPic);
            imgChannelPicColor = itemView.findViewById(R.id.item_channel_list_imgChannelPicColor);
            txtChannelPicName = itemView.findViewById(R.id.item_channel_list_txtChannelPicName);
            txtChannelName = itemView.findViewById(R.id.item_channel_list_txtChannelName);
            txtLastMessage = itemView.findViewById(R.id.item_channel_list_txtLastMessage);
            txtMessageCount = itemView.findViewById(R.id.item_channel_list_txtMessageCount);

            root.setOnClickListener(v -> {
                if (mOnChannelItemClickListener != null)
                    mOnChannelItemClickListener.onItemClicked(getAdapterPosition(), mChannelListModels.get(getAdapterPosition()));
            });
            root.setOnLongClickListener(v -> {
                if (mOnListItemLongClickListener == null) return false;
                mOnListItemLongClickListener.onItemLongClick(getAdapterPosition(), mChannelListModels.get(getAdapterPosition()));
                return true;
            });
            // Once the real picture is set, the abbreviation and its circle step aside.
            imgChannelPic.setOnImageSetListener((file, imageId) -> {
                txtChannelPicName.setVisibility(View.GONE);
                imgChannelPicColor.setVisibility(View.GONE);
            });
        }

        void bindView(ChannelListModel model, int position) {
            txtChannelName.setText(model.getChannelName());
            txtLastMessage.setText(model.getLastMessage());
            if (model.getMessageCount() > 0) {
                txtMessageCount.setVisibility(View.VISIBLE);
                txtMessageCount.setText(String.format(new Locale("fa"), "%d", model.getMessageCount()));
            } else {
                txtMessageCount.setVisibility(View.GONE);
            }

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(CHANNEL_PIC_COLORS[position % CHANNEL_PIC_COLORS.length]);
            gradientDrawable.setShape(GradientDrawable.OVAL);
            imgChannelPicColor.setImageDrawable(gradientDrawable);
            imgChannelPicColor.setVisibility(View.VISIBLE);
            txtChannelPicName.setVisibility(View.VISIBLE);
            txtChannelPicName.setText(Util.getChannelNameAbbreviation(model.getChannelName()));
            imgChannelPic.setImageId(model.getChannelImageId());
        }
    }
}
