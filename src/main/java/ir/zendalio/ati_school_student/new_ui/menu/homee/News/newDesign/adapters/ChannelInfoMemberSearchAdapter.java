/*
 * Shows channel members in a RecyclerView and filters them by full name through Android's Filter
 * mechanism. The constructor stores the given list in two fields. mChannelMemberModelsCopy stays
 * the source that every search scans, while mChannelMemberModels is the displayed list that
 * publishResults swaps for each result. After each publish, the number of matches goes to an
 * optional OnSearchListener. Clicks and admin updates look members up in the displayed list.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters;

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
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelMemberModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelInfoMemberSearchAdapter extends RecyclerView.Adapter<ChannelInfoMemberSearchAdapter.MemberViewHolder> implements Filterable {

    /**
     * Displayed list; getItemCount, binding and clicks all read from it.
     */
    private List<ChannelMemberModel> mChannelMemberModels;
    /**
     * Search source; it starts as the same list object as mChannelMemberModels, not a separate
     * copy.
     */
    private List<ChannelMemberModel> mChannelMemberModelsCopy;
    private OnListItemClickListener<ChannelMemberModel> mOnMemberClickListener;
    private OnSearchListener mOnSearchListener;

    public ChannelInfoMemberSearchAdapter(List<ChannelMemberModel> channelMemberModels) {
        this.mChannelMemberModels = channelMemberModels;
        this.mChannelMemberModelsCopy = channelMemberModels;
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_info_channel_member_layout, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        holder.bindView(mChannelMemberModels.get(position));
    }

    @Override
    public int getItemCount() {
        return mChannelMemberModels.size();
    }

    @Override
    public Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the main
        // thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<ChannelMemberModel> filteredList = new ArrayList<>();
                // An empty or null query returns the source list itself, which restores every
                // member.
                if (TextUtils.isEmpty(constraint)) {
                    filteredList = mChannelMemberModelsCopy;
                } else {
                    for (ChannelMemberModel channelMemberModel: mChannelMemberModelsCopy) {
                        // A member is kept when Util.contains accepts its full name against the
                        // query, and members stay in source order.
                        if (Util.contains(channelMemberModel.getFullName(), constraint)) {
                            filteredList.add(channelMemberModel);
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
                List<ChannelMemberModel> filterResult = (List<ChannelMemberModel>) results.values;

                // The lambda is how the helper replaces the displayed list with the new result;
                // the adapter is passed along with the old and new lists.
                Util.manageFilterablePublishResult(mChannelMemberModels, filterResult, () -> mChannelMemberModels = (List<ChannelMemberModel>) results.values,
                        ChannelInfoMemberSearchAdapter.this);

                // Reports how many members matched, for example 0 when no name matched.
                if (mOnSearchListener != null) {
                    mOnSearchListener.onSearch(results.count);
                }
            }
        };
    }

    public void setOnMemberClickListener(OnListItemClickListener<ChannelMemberModel> onMemberClickListener) {
        this.mOnMemberClickListener = onMemberClickListener;
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.mOnSearchListener = onSearchListener;
    }

    /**
     * Searches only the displayed list, so a member filtered out of the current result is not
     * found and nothing changes. The row gets a full rebind, with no payload.
     */
    public void adminStatusChanged(ChannelMemberModel data) {
        int indexOf = mChannelMemberModels.indexOf(data);
        if (indexOf != -1) {
            mChannelMemberModels.get(indexOf).setAdmin(data.isAdmin());
            notifyItemChanged(indexOf);
        }
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {

        ImageView imgIcon;
        View root;
        TextView txtMemberName;
        TextView txtAdmin;
        View mShadowView;

        public MemberViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.item_channel_info_imgMemberIcon);
            root = itemView.findViewById(R.id.item_channel_info_members_root);
            txtMemberName = itemView.findViewById(R.id.item_channel_info_txtMemberName);
            txtAdmin = itemView.findViewById(R.id.item_channel_info_txtAdmin);
            mShadowView = itemView.findViewById(R.id.shadow);

            // The member is read from the displayed list at the holder's current adapter position
            // when the click happens.
            root.setOnClickListener(view -> {
                if (mOnMemberClickListener != null)
                    mOnMemberClickListener.onItemClicked(getAdapterPosition(), (mChannelMemberModels.get(getAdapterPosition())));
            });
        }

        void bindView(ChannelMemberModel data) {
            switch (data.getPersonType()) {
                case ChannelMemberModel.PERSON_TYPE_TEACHER:
                    imgIcon.setImageResource(R.drawable.ic_teacher);
                    break;
                case ChannelMemberModel.PERSON_TYPE_PERSONNEL:
                    imgIcon.setImageResource(R.drawable.ic_personnel);
                    break;
                case ChannelMemberModel.PERSON_TYPE_STUDENT:
                    imgIcon.setImageResource(R.drawable.ic_student_);
                    break;
            }

            if (data.isAdmin()) {
                txtAdmin.setVisibility(View.VISIBLE);
            } else {
                txtAdmin.setVisibility(View.GONE);
            }
            txtMemberName.setText(data.getFullName());
            // The shadow shows only under the final row of the displayed list; for example, with 3
            // results it appears at position 2.
            int last = mChannelMemberModels.size() - 1;
            if (getAdapterPosition() == last) {
                mShadowView.setVisibility(View.VISIBLE);
            } else {
                mShadowView.setVisibility(View.GONE);
            }
        }
    }
}
