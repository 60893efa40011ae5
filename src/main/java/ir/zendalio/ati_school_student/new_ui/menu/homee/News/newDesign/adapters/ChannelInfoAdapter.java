/*
 * Renders a channel's info screen as one RecyclerView over a mixed list, choosing each row's
 * layout from the element's runtime type or, for strings, its exact value. Callers build the list,
 * register click listeners through the setters, then apply edits through setList, memberRemoved,
 * infoUpdated, adminStatusChanged and membersAdded. Each of these mutates the shared list and
 * fires the matching notify call. Partial rebinds carry the string payloads "channel_updated" and
 * "admin_changed", so only the description or the admin badge is redrawn. Member rows read the
 * list's layout to decide whether they are the last member and should show a shadow.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelInfoModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelMemberModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.MemberCountModel;

import java.util.List;
import java.util.Objects;

public class ChannelInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; they only
     * need to be distinct from each other and from the default 0.
     */
    private static final int TYPE_DESCRIPTION = 1;
    private static final int TYPE_MEMBER_COUNT = 2;
    private static final int TYPE_MEMBERS = 3;
    private static final int TYPE_DELETE_CHANNEL = 4;
    private static final int TYPE_ADD_MEMBER = 6;

    /**
     * Holds ChannelInfoModel, MemberCountModel and ChannelMemberModel entries plus the marker
     * strings "add_member" and "delete_channel"; the adapter edits this list in place.
     */
    private List<Object> mModelList;
    private OnListItemClickListener<Void> mOnAddDescriptionClickListener;
    private OnListItemClickListener<Void> mOnDeleteChannelClickListener;
    private OnListItemClickListener<ChannelMemberModel> mOnMemberClickListener;
    private OnListItemClickListener<Void> mOnAddMemberClickListener;
    private OnListItemClickListener<Void> mOnSearchClickListener;

    /**
     * The caller's list reference is kept as is, so later edits made through the adapter also
     * change the caller's list.
     */
    public ChannelInfoAdapter(List<Object> modelList) {
        this.mModelList = modelList;
    }

    @Override
    public int getItemViewType(int position) {
        Object model = mModelList.get(position);
        if (model instanceof ChannelInfoModel)
            return TYPE_DESCRIPTION;
        if (model instanceof MemberCountModel)
            return TYPE_MEMBER_COUNT;
        // A string other than the two markers matches neither check and falls through to the
        // default type.
        if (model instanceof String) {
            if (Objects.equals("add_member", model))
                return TYPE_ADD_MEMBER;
            if (Objects.equals("delete_channel", model))
                return TYPE_DELETE_CHANNEL;
        }
        if (model instanceof ChannelMemberModel)
            return TYPE_MEMBERS;
        // RecyclerView's default returns 0, which onCreateViewHolder sends to its default branch.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_MEMBER_COUNT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_info_channel_member_count_layout, parent, false);
                return new MemberCountViewHolder(view);
            case TYPE_DELETE_CHANNEL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_info_delete_channel_layout, parent, false);
                return new DeleteChannelViewHolder(view);
            case TYPE_MEMBERS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_info_channel_member_layout, parent, false);
                return new MembersViewHolder(view);
            case TYPE_ADD_MEMBER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_info_add_member_layout, parent, false);
                return new AddMemberViewHolder(view);
            // Covers the description type and any unrecognised type, including 0 from the fallback
            // in getItemViewType.
            case TYPE_DESCRIPTION:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_info_channel_description_layout, parent, false);
                return new DescriptionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With payloads, only the changed part of the row is rebound; with an empty payload list,
        // super forwards to the two-argument onBindViewHolder for a full bind.
        if (payloads.size() > 0) {
            for (Object payload : payloads) {
                // "channel_updated" rebinds the description text and its click listener; other
                // holder types ignore this payload.
                if (Objects.equals(payload, "channel_updated")) {
                    if (holder instanceof DescriptionViewHolder) {
                        ((DescriptionViewHolder) holder).bindView(((ChannelInfoModel) mModelList.get(position)));
                    }
                } else if (Objects.equals(payload, "admin_changed")) {
                    // "admin_changed" only toggles the admin badge, leaving the icon, name and
                    // shadow as they were.
                    if (holder instanceof MembersViewHolder) {
                        if (((ChannelMemberModel) mModelList.get(position)).isAdmin()) {
                            ((MembersViewHolder) holder).txtAdmin.setVisibility(View.VISIBLE);
                        } else {
                            ((MembersViewHolder) holder).txtAdmin.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Delete-channel and add-member holders are not bound here, because their click listeners
        // are wired once in their constructors.
        if (holder instanceof DescriptionViewHolder) {
            ((DescriptionViewHolder) holder).bindView(((ChannelInfoModel) mModelList.get(position)));
        } else if (holder instanceof MemberCountViewHolder) {
            ((MemberCountViewHolder) holder).bindView(((MemberCountModel) mModelList.get(position)));
        } else if (holder instanceof MembersViewHolder) {
            ((MembersViewHolder) holder).bindView(((ChannelMemberModel) mModelList.get(position)));
        }
    }

    @Override
    public int getItemCount() {
        return mModelList.size();
    }

    public void setOnDeleteChannelClickListener(OnListItemClickListener<Void> mOnDeleteChannelClickListener) {
        this.mOnDeleteChannelClickListener = mOnDeleteChannelClickListener;
    }

    public void setOnAddDescriptionClickListener(OnListItemClickListener<Void> onAddDescriptionClickListener) {
        this.mOnAddDescriptionClickListener = onAddDescriptionClickListener;
    }

    public void setOnMemberClickListener(OnListItemClickListener<ChannelMemberModel> onMemberClickListener) {
        this.mOnMemberClickListener = onMemberClickListener;
    }

    /**
     * Replaces the list reference and redraws every row, with no diffing.
     */
    public void setList(List<Object> list) {
        this.mModelList = list;
        notifyDataSetChanged();
    }

    /**
     * Lookup and removal rely on ChannelMemberModel.equals; the index is taken before removal so
     * notifyItemRemoved points at the row that disappeared.
     */
    public void memberRemoved(ChannelMemberModel data) {
        int indexOf = mModelList.indexOf(data);
        if (indexOf != -1) {
            mModelList.remove(data);
            notifyItemRemoved(indexOf);
        }
    }

    /**
     * Finds the entry equal to data, swaps in the passed instance, and asks for a
     * "channel_updated" partial rebind of that row.
     */
    public void infoUpdated(ChannelInfoModel data) {
        int indexOf = mModelList.indexOf(data);
        if (indexOf != -1) {
            mModelList.set(indexOf, data);
            notifyItemChanged(indexOf, "channel_updated");
        }
    }

    /**
     * Only the admin flag is copied onto the stored instance; its other fields are kept as stored.
     */
    public void adminStatusChanged(ChannelMemberModel data) {
        int indexOf = mModelList.indexOf(data);
        if (indexOf != -1) {
            ((ChannelMemberModel) mModelList.get(indexOf)).setAdmin(data.isAdmin());
            notifyItemChanged(indexOf, "admin_changed");
        }
    }

    public void setOnAddMemberClickListener(OnListItemClickListener<Void> onAddMemberClickListener) {
        this.mOnAddMemberClickListener = onAddMemberClickListener;
    }

    /**
     * New members go in two slots before the end: with 6 entries, index is 4, so they land ahead
     * of the final two entries. A list with fewer than two entries gives a negative index, which
     * addAll rejects.
     */
    public void membersAdded(List<ChannelMemberModel> list) {
        int index = mModelList.size() - 2;
        mModelList.addAll(index, list);
        notifyItemRangeInserted(index, list.size());
    }

    public void setOnSearchClickListener(OnListItemClickListener<Void> onSearchClickListener) {
        this.mOnSearchClickListener = onSearchClickListener;
    }

    public class DescriptionViewHolder extends RecyclerView.ViewHolder {

        TextView txtDescription;

        public DescriptionViewHolder(View itemView) {
            super(itemView);
            txtDescription = itemView.findViewById(R.id.item_channel_info_description_txtDescription);
        }

        /**
         * TextUtils.isEmpty treats both null and "" as empty and shows the placeholder text. The
         * click listener is reattached on each bind and reports the current adapter position with
         * null data.
         */
        void bindView(ChannelInfoModel data) {
            if (TextUtils.isEmpty(data.mChannelDescription)) {
                txtDescription.setText(R.string.no_description_for_this_channel);
            } else {
                txtDescription.setText(data.mChannelDescription);
            }
            txtDescription.setOnClickListener(v -> {
                if (mOnAddDescriptionClickListener != null) {
                    mOnAddDescriptionClickListener.onItemClicked(getAdapterPosition(), null);
                }
            });
        }
    }

    public class DeleteChannelViewHolder extends RecyclerView.ViewHolder {

        TextView txtDeleteChannel;

        public DeleteChannelViewHolder(View itemView) {
            super(itemView);
            txtDeleteChannel = itemView.findViewById(R.id.item_channel_info_description_txtDeleteChannel);
            // The listener field is read at click time, so a listener set after this holder was
            // created still fires; position 0 and null data are always passed.
            txtDeleteChannel.setOnClickListener(view -> {
                if (mOnDeleteChannelClickListener != null)
                    mOnDeleteChannelClickListener.onItemClicked(0, null);
            });
        }
    }

    public class AddMemberViewHolder extends RecyclerView.ViewHolder {

        TextView txtAddMember;

        public AddMemberViewHolder(View itemView) {
            super(itemView);
            txtAddMember = itemView.findViewById(R.id.item_channel_info_description_txtAddNewMember);
            // Like the delete row, the click reports position 0 with null data.
            txtAddMember.setOnClickListener(view -> {
                if (mOnAddMemberClickListener != null)
                    mOnAddMemberClickListener.onItemClicked(0, null);
            });
        }
    }

    public class MembersViewHolder extends RecyclerView.ViewHolder {

        ImageView imgIcon;
        View root;
        TextView txtMemberName;
        TextView txtAdmin;
        View mShadowView;

        public MembersViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.item_channel_info_imgMemberIcon);
            root = itemView.findViewById(R.id.item_channel_info_members_root);
            txtMemberName = itemView.findViewById(R.id.item_channel_info_txtMemberName);
            txtAdmin = itemView.findViewById(R.id.item_channel_info_txtAdmin);
            mShadowView = itemView.findViewById(R.id.shadow);

            // The member is looked up from the list at the holder's current adapter position when
            // the click happens, not at bind time.
            root.setOnClickListener(view -> {
                if (mOnMemberClickListener != null)
                    mOnMemberClickListener.onItemClicked(getAdapterPosition(), ((ChannelMemberModel) mModelList.get(getAdapterPosition())));
            });
        }

        void bindView(ChannelMemberModel data) {
            // Only the three listed person types set an icon here.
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
            // When the "delete_channel" marker is in the list, the last member is taken to sit one
            // slot before the end; otherwise at the end. Example: 5 entries including the marker
            // give last = 3, and without the marker last = 4.
            int last = mModelList.contains("delete_channel") ? mModelList.size() - 2 : mModelList.size() - 1;
            if (getAdapterPosition() == last) {
                mShadowView.setVisibility(View.VISIBLE);
            } else {
                mShadowView.setVisibility(View.GONE);
            }
        }
    }

    public class MemberCountViewHolder extends RecyclerView.ViewHolder {

        TextView txtMemberCount;
        ImageView btnSearch;

        public MemberCountViewHolder(View itemView) {
            super(itemView);
            txtMemberCount = itemView.findViewById(R.id.item_channel_info_memberCount);
            btnSearch = itemView.findViewById(R.id.item_channel_info_btnSearch);
        }

        void bindView(MemberCountModel data) {
            // The member count is formatted into the member_count_S string resource.
            txtMemberCount.setText(itemView.getContext().getString(R.string.member_count_S, data.getCount()));
            // Search clicks report position 0 and null data.
            btnSearch.setOnClickListener(view -> {
                if (mOnSearchClickListener != null) {
                    mOnSearchClickListener.onItemClicked(0, null);
                }
            });
        }
    }
}
