/*
 * RecyclerView adapter for a news feed that mixes three row kinds, picked by each NewsItem's item
 * type: rows with an image slider, text-only rows, and date header rows. It keeps two lists:
 * mNewsItems is what is shown, and mNewsItemsCopy is the full set that searches filter from.
 * setNewsItems fills both; the constructor leaves the copy null, so setNewsItems must run before
 * searching or deleting. Clicks, long clicks and views-count taps go to optional listeners with
 * the item at the holder's current position. Binding an item not yet seen marks it seen and tells
 * the seen listener.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ortiz.touchview.TouchImageView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.NewsItem;
import ir.belmevik.photoslider.BaseSmartPhotoSliderAdapter;
import ir.belmevik.photoslider.SmartIndicator;
import ir.belmevik.photoslider.SmartPhotoSliderView;

import java.util.ArrayList;
import java.util.List;

public class NewsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private Context mContext;
    /**
     * mNewsItems is the list currently displayed and may be a filtered one. mNewsItemsCopy is a
     * separate snapshot of the full list that every search starts from.
     */
    private List<NewsItem> mNewsItems, mNewsItemsCopy;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnViewsCountClickListener mOnViewsCountClickListener;
    private OnSearchListener mOnSearchListener;
    private OnSeenListener mOnSeenListener;
    private int lastSize = 0;

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView.ViewHolder holder, NewsItem newsItem);
    }

    public interface OnItemLongClickListener {
        /**
         * The returned boolean is passed back as the row's long-click result, so returning true
         * consumes the event.
         */
        boolean onItemLongClicked(RecyclerView.ViewHolder holder, NewsItem newsItem);
    }

    public interface OnViewsCountClickListener {
        void onViewsCountClicked(RecyclerView.ViewHolder holder, NewsItem newsItem);
    }

    public interface OnSeenListener {
        /**
         * Called from bind the first time an unseen item is shown while this listener is set.
         */
        void onSeen(RecyclerView.ViewHolder holder, NewsItem newsItem);
    }

    /**
     * Only the displayed list is set here; mNewsItemsCopy stays null until setNewsItems is called.
     */
    public NewsItemAdapter(Context context, List<NewsItem> newsItems) {
        mNewsItems = newsItems;
        lastSize = newsItems.size();
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view types: 1 = news with images, 4 = date header, anything else = text-only news
        switch (viewType) {
            case NewsItem.ItemType.TYPE_WITH_SLIDER:
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_news_list_with_slider, parent, false);
                return new NewsItemViewHolderWithSlider(view);
            case NewsItem.ItemType.TYPE_DATE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_layout, parent, false);
                return new NewsItemDateHolder(view);
            // The default branch covers TYPE_WITH_TEXT_ONLY and any other value the item reports.
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_news_list_with_content_text, parent, false);
                return new NewsItemViewHolderWithTextOnly(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's view type, which came from getItemViewType for this position,
        // so each cast matches the holder that onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case NewsItem.ItemType.TYPE_WITH_SLIDER:
                NewsItemViewHolderWithSlider viewHolderWithSlider = (NewsItemViewHolderWithSlider) holder;
                viewHolderWithSlider.bindView(mNewsItems.get(position));
                break;
            case NewsItem.ItemType.TYPE_WITH_TEXT_ONLY:
                NewsItemViewHolderWithTextOnly viewHolderWithTextOnly = (NewsItemViewHolderWithTextOnly) holder;
                viewHolderWithTextOnly.bindView(mNewsItems.get(position));
                break;
            case NewsItem.ItemType.TYPE_DATE:
                NewsItemDateHolder dateHolder = (NewsItemDateHolder) holder;
                dateHolder.bindView(mNewsItems.get(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own type code, so the item types are also the RecyclerView
        // view types.
        return mNewsItems.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return mNewsItems.size();
    }

    public void newsDeleted(NewsItem newsItem) {
        // The index is read before removing, so notifyItemRemoved gets the row's old position.
        int index = mNewsItems.indexOf(newsItem);
        mNewsItems.remove(newsItem);
        // The item is also removed from the snapshot, so a later search cannot bring a deleted
        // item back.
        mNewsItemsCopy.remove(newsItem);
        notifyItemRemoved(index);
    }

    public void newsInserted(NewsItem newsItem) {
        // Prepends to the displayed list only and notifies position 0, so the new item shows at
        // the top.
        mNewsItems.add(0, newsItem);
        notifyItemInserted(0);
    }

    public void setNewsItems(List<NewsItem> newsItems) {
        mNewsItems = newsItems;
        // Takes a separate ArrayList snapshot, so swapping mNewsItems for filtered results leaves
        // the full set unchanged.
        mNewsItemsCopy = new ArrayList<>(newsItems);
        lastSize = newsItems.size();
        notifyItemRangeInserted(0, newsItems.size());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                List<NewsItem> filteredList = new ArrayList<>();
                for (NewsItem listItem : mNewsItemsCopy) {
                    if (charSequence.length() > 0) {
                        // date headers never match a search
                        if (listItem.getItemType() != NewsItem.ItemType.TYPE_DATE) {
                            if (listItem.getTitle().contains(charSequence) || listItem.getContent().contains(charSequence)) {
                                filteredList.add(listItem);
                            }
                        }
                    } else filteredList.add(listItem);
                }
                // The count is the number of matches before any regeneration, and it is what the
                // search listener receives. For example, a snapshot of 10 entries (2 headers and 8
                // news) with 3 matches gives count 3. Since 3 is not 10, the list is rebuilt by
                // NewsListGenerator.generate().
                results.count = filteredList.size();
                // When every entry matched, as with an empty query, the list is used as-is, so the
                // original date headers stay in place.
                if (filteredList.size() == mNewsItemsCopy.size())
                    results.values = filteredList;
                else
                    results.values = new NewsItem.NewsListGenerator(filteredList).generate();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                //noinspection unchecked
                List<?> items = (List<?>) filterResults.values;
                // The helper gets the displayed list, the new results and a lambda that does the
                // actual swap of mNewsItems, together with this adapter.
                Util.manageFilterablePublishResult(mNewsItems, items, () -> mNewsItems = (List<NewsItem>) items, NewsItemAdapter.this);
                if (mOnSearchListener != null) {
                    // Reports how many items matched, not how many rows are shown.
                    mOnSearchListener.onSearch(filterResults.count);
                }
            }
        };
    }


    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    public void setOnItemClickListener(OnItemClickListener onViewClickListener) {
        mOnItemClickListener = onViewClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    public void setOnViewsCountClickListener(OnViewsCountClickListener onViewsCountClickListener) {
        mOnViewsCountClickListener = onViewsCountClickListener;
    }

    public void setOnSeenListener(OnSeenListener onSeenListener) {
        mOnSeenListener = onSeenListener;
    }


    public class NewsItemViewHolderWithSlider extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        TextView txtTime, txtSendCount, txtAttachmentCount;
        public TextView txtContent;
        LinearLayout mAttachmentContainer, mViewsCountContainer;
        public SmartPhotoSliderView mPhotoSlider;
        public SmartIndicator mIndicator;

        NewsItemViewHolderWithSlider(View view) {
            super(view);
            txtSendCount = view.findViewById(R.id.news_list_item_txt_send_count);
            txtTime = view.findViewById(R.id.news_list_item_txt_time);
            txtTitle = view.findViewById(R.id.news_list_item_txt_title);
            mPhotoSlider = view.findViewById(R.id.news_list_item_with_slider_photoSlider);
            mIndicator = view.findViewById(R.id.news_list_item_with_slider_indicator);
            mAttachmentContainer = view.findViewById(R.id.news_list_item_attachments_container);
            txtAttachmentCount = view.findViewById(R.id.news_list_item_txt_attachments_count);
            mViewsCountContainer = view.findViewById(R.id.news_list_item_bottom_bar_views_count_container);
            txtContent = view.findViewById(R.id.news_list_item_txt_content);

            // Listeners are attached once per holder and read the position when the event happens.
            // The NO_POSITION check skips events on a row that is no longer in the adapter, for
            // example one being removed.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        return mOnItemLongClickListener.onItemLongClicked(NewsItemViewHolderWithSlider.this, mNewsItems.get(getAdapterPosition()));
                    }
                    return false;
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClicked(NewsItemViewHolderWithSlider.this, mNewsItems.get(getAdapterPosition()));
                    }
                }
            });

            mViewsCountContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnViewsCountClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnViewsCountClickListener.onViewsCountClicked(NewsItemViewHolderWithSlider.this, mNewsItems.get(getAdapterPosition()));
                    }
                }
            });
        }

        /**
         * Fills the text views, shows the attachment count only when the item has files, and then
         * builds a fresh slider for the item's images.
         */
        void bindView(NewsItem item) {
            txtTitle.setText(item.getTitle());
            txtContent.setText(item.getContent());
            txtTime.setText(item.getFullDate());
            txtSendCount.setText(item.getSendCountToString());
            if (item.hasFiles()) {
                mAttachmentContainer.setVisibility(View.VISIBLE);
                txtAttachmentCount.setText(String.valueOf(item.getFilesIdList().size()));
            } else mAttachmentContainer.setVisibility(View.GONE);
            // The flag is set before the callback, so rebinding the same item does not fire onSeen
            // again. With no listener set, the item stays unseen.
            if (!item.isSeen() && mOnSeenListener != null) {
                item.setSeen(true);
                mOnSeenListener.onSeen(this, item);
            }

            // Each model gets only a file id and no path, so DownloadablePhotoSlider finds images
            // by searching its image folders.
            List<DownloadablePhotoSlider.SliderModel> sliderModels = new ArrayList<>();
            for (String fileId : item.getImagesIdList()) {
                DownloadablePhotoSlider.SliderModel sliderModel = new DownloadablePhotoSlider.SliderModel();
                sliderModel.setFileId(fileId);
                sliderModels.add(sliderModel);
            }
            // A new slider adapter is created and set on every bind, replacing the one from this
            // holder's previous item.
            DownloadablePhotoSlider photoSliderPhotoAdapter = new DownloadablePhotoSlider(mContext, sliderModels);
            photoSliderPhotoAdapter.setAutoDownloadEnabled(false);
            mPhotoSlider.setZoomEnable(false);
            mPhotoSlider.setIndicator(mIndicator);
            photoSliderPhotoAdapter.setOnItemClickListener(new BaseSmartPhotoSliderAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(int position, TouchImageView view) {
                    // A tap on a slide is redirected to the row's own click handler, so it reaches
                    // OnItemClickListener as if the row had been tapped.
                    itemView.performClick();
                }
            });
            photoSliderPhotoAdapter.setOnItemLongClickListener(new BaseSmartPhotoSliderAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClicked(int position, TouchImageView view) {
                    // A long press on a slide triggers the row's long click and returns that
                    // result.
                    return itemView.performLongClick();
                }
            });
            mPhotoSlider.setAdapter(photoSliderPhotoAdapter);
        }

    }

    public class NewsItemViewHolderWithTextOnly extends RecyclerView.ViewHolder {
        public TextView txtTitle, txtContent;
        TextView txtTime, txtSendCount, txtAttachmentCount;
        LinearLayout mAttachmentContainer, mViewsCountContainer;

        NewsItemViewHolderWithTextOnly(View view) {
            super(view);
            txtSendCount = view.findViewById(R.id.news_list_item_txt_send_count);
            txtTime = view.findViewById(R.id.news_list_item_txt_time);
            txtTitle = view.findViewById(R.id.news_list_item_txt_title);
            txtContent = view.findViewById(R.id.news_list_item_with_text_only_txt_content);
            mAttachmentContainer = view.findViewById(R.id.news_list_item_attachments_container);
            txtAttachmentCount = view.findViewById(R.id.news_list_item_txt_attachments_count);
            mViewsCountContainer = view.findViewById(R.id.news_list_item_bottom_bar_views_count_container);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClicked(NewsItemViewHolderWithTextOnly.this, mNewsItems.get(getAdapterPosition()));
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        return mOnItemLongClickListener.onItemLongClicked(NewsItemViewHolderWithTextOnly.this, mNewsItems.get(getAdapterPosition()));
                    }
                    return false;
                }
            });

            mViewsCountContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnViewsCountClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnViewsCountClickListener.onViewsCountClicked(NewsItemViewHolderWithTextOnly.this, mNewsItems.get(getAdapterPosition()));
                    }
                }
            });

        }

        void bindView(NewsItem item) {
            txtTitle.setText(item.getTitle());
            txtTime.setText(item.getFullDate());
            txtSendCount.setText(item.getSendCountToString());
            txtContent.setText(item.getContent());
            if (item.hasFiles()) {
                mAttachmentContainer.setVisibility(View.VISIBLE);
                txtAttachmentCount.setText(String.valueOf(item.getFilesIdList().size()));
            } else mAttachmentContainer.setVisibility(View.GONE);
            if (!item.isSeen() && mOnSeenListener != null) {
                item.setSeen(true);
                mOnSeenListener.onSeen(this, item);
            }
            // The transition name adds the adapter position to a shared string; position 5 gives
            // that string followed by "5". Each visible row's title therefore gets its own name.
            ViewCompat.setTransitionName(txtTitle, mContext.getString(R.string.title_transition_name) + getAdapterPosition());

        }

    }

    public static class NewsItemDateHolder extends RecyclerView.ViewHolder {
        TextView txtDate;

        NewsItemDateHolder(View view) {
            super(view);
            txtDate = view.findViewById(R.id.news_list_item_txtDate);
        }

        void bindView(NewsItem item) {
            // A date header row shows the item's title as its date text.
            txtDate.setText(item.getTitle());

        }

    }

}
