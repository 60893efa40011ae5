/*
 * Shows one expandable row per message receiver, with an icon for the person kind, a status icon,
 * and receive and seen dates and times. onBindViewHolder picks a person-kind layout and then a
 * status layout for each row. The header click flips an expanded flag kept on the model, so a
 * recycled row can restore it. A Filter matches a query against the name, last name, class name
 * and student number of the snapshot that setList stores, and hands the matches back as the shown
 * list. setList replaces both the shown list and that snapshot.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ReceiversDetailModel;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class ReceiversDetailAdapter extends RecyclerView.Adapter<ReceiversDetailAdapter.ReceiversDetailViewHolder> implements Filterable {
    /**
     * List currently shown and indexed by adapter positions; publishing a filter result swaps this
     * reference for the filtered list.
     */
    private List<ReceiversDetailModel> mReceiversDetailModels;
    /**
     * Full snapshot searched by the filter; only setList fills it, as a new ArrayList, so later
     * swaps of the shown list leave it unchanged.
     */
    private List<ReceiversDetailModel> mReceiversDetailModelsCopy = new ArrayList<>();

    private Context mContext;
    private int lastSize = 0;

    public ReceiversDetailAdapter(Context context, List<ReceiversDetailModel> receiversDetailModels) {
        mContext = context;
        mReceiversDetailModels = receiversDetailModels;
        lastSize = mReceiversDetailModels.size();
    }

    @NonNull
    @Override
    public ReceiversDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_receivers_detail_layout, parent, false);
        return new ReceiversDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReceiversDetailViewHolder holder, int position) {
        // The two switches run independently: the first sets the person icon and the student-only
        // rows, the second sets the status icon and the date rows. Because holders are recycled, a
        // value that matches no case leaves those views as they were last bound.
        ReceiversDetailModel current = mReceiversDetailModels.get(position);

        switch (current.getUserType()) { // person type: 1 personnel, 2 student, 3 teacher
            case ReceiversDetailModel.Type.TYPE_PERSONNEL:
                holder.preparePersonnel();
                break;
            case ReceiversDetailModel.Type.TYPE_TEACHER:
                holder.prepareTeacher();
                break;
            case ReceiversDetailModel.Type.TYPE_STUDENT:
                holder.prepareStudent(current);
                break;
        }

        holder.txtName.setText(current.getFullName());

        switch (current.getSeenStatus()) { // view status: 0 not received, 1 not seen, 2 seen
            case ReceiversDetailModel.SeenStatus.NOT_RECEIVE:
                holder.prepareNotReceive(current);
                break;
            case ReceiversDetailModel.SeenStatus.NOT_SEEN:
                holder.prepareNotSeen(current);
                break;
            case ReceiversDetailModel.SeenStatus.SEEN:
                holder.prepareSeen(current);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mReceiversDetailModels.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<ReceiversDetailModel> filterList = new ArrayList<>();

                for (ReceiversDetailModel model : mReceiversDetailModelsCopy) {
                    // An empty constraint keeps every snapshot item; otherwise a model is kept
                    // when Util.contains reports a match on any of the four fields.
                    if (constraint.length() > 0) {
                        if (Util.contains(model.getName(), constraint)
                                || Util.contains(model.getLastName(), constraint)
                                || Util.contains(model.getClassName(), constraint)
                                || Util.contains(model.getStudentNumber(), constraint)) {
                            filterList.add(model);
                        }
                    } else {
                        filterList.add(model);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filterList;
                filterResults.count = filterList.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                List<ReceiversDetailModel> filterList = (List<ReceiversDetailModel>) filterResults.values;

                // The current list, the matches, a callback that makes the matches the shown list,
                // and this adapter are passed on; the shown list changes only through that
                // callback.
                Util.manageFilterablePublishResult(mReceiversDetailModels, filterList, () ->
                        mReceiversDetailModels = filterList, ReceiversDetailAdapter.this);

            }
        };
    }

    /**
     * Replaces the shown list and takes a fresh snapshot for filtering, then reports a full
     * removal followed by a full insertion. oldSize must be read before the field is replaced; for
     * example, going from 5 rows to 3 removes positions 0 to 4 and then inserts 0 to 2.
     */
    public void setList(List<ReceiversDetailModel> receiversDetailModels) {
        int oldSize = mReceiversDetailModels.size();
        mReceiversDetailModels = receiversDetailModels;
        mReceiversDetailModelsCopy = new ArrayList<>(mReceiversDetailModels);

        lastSize = mReceiversDetailModels.size();

        notifyItemRangeRemoved(0, oldSize);
        notifyItemRangeInserted(0, receiversDetailModels.size());
    }

    public class ReceiversDetailViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPersonType;
        ImageView imgSeenStatus;

        TextView txtName;

        TextView txtSeenDate, txtSeenTime, txtReceiveDate, txtReceiveTime,
                txtStudentNumber, txtClassName;

        LinearLayout seenDateContainer, receiveDateContainer, classNameContainer, studentNumberContainer,
                header;

        ExpandableLayout mExpandableLayout;

        public ReceiversDetailViewHolder(View itemView) {
            super(itemView);

            imgPersonType = itemView.findViewById(R.id.dialog_receivers_detail_image);
            imgSeenStatus = itemView.findViewById(R.id.dialog_receivers_detail_receive_status);

            txtName = itemView.findViewById(R.id.dialog_receivers_detail_txtName);
            txtSeenDate = itemView.findViewById(R.id.receivers_detail_seen_date);
            txtSeenTime = itemView.findViewById(R.id.receivers_detail_seen_time);
            txtReceiveDate = itemView.findViewById(R.id.receivers_detail_receive_date);
            txtReceiveTime = itemView.findViewById(R.id.receivers_detail_receive_time);
            txtStudentNumber = itemView.findViewById(R.id.receivers_detail_receiver_student_number);
            txtClassName = itemView.findViewById(R.id.receivers_detail_receive_class_name);

            seenDateContainer = itemView.findViewById(R.id.receivers_detail_seen_date_container);
            receiveDateContainer = itemView.findViewById(R.id.receivers_detail_receive_date_container);
            classNameContainer = itemView.findViewById(R.id.receivers_detail_class_name_container);
            studentNumberContainer = itemView.findViewById(R.id.receivers_detail_student_number_container);

            header = itemView.findViewById(R.id.receivers_detail_header_root);

            mExpandableLayout = itemView.findViewById(R.id.receivers_detail_expandable_layout);

            header.setOnClickListener(v -> {
                // The position is NO_POSITION while the row is being removed or the adapter is
                // between updates, so the click is ignored instead of indexing the list with -1.
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The flag is written to the model as well as to the view, because prepareStudent
                // reads it when this holder is later bound to a row.
                if (mExpandableLayout.isExpanded()) {
                    mReceiversDetailModels.get(pos).setExpanded(false);
                    mExpandableLayout.collapse();
                } else {
                    mReceiversDetailModels.get(pos).setExpanded(true);
                    mExpandableLayout.expand();
                }
            });
        }

        public void prepareStudent(ReceiversDetailModel current) {
            imgPersonType.setImageResource(R.drawable.ic_student_);

            classNameContainer.setVisibility(View.VISIBLE);
            studentNumberContainer.setVisibility(View.VISIBLE);

            txtClassName.setText(current.getClassName());
            txtStudentNumber.setText(current.getStudentNumber());

            // Applied without animation, so a rebound row takes its stored state at once instead
            // of animating while the list scrolls.
            if (current.isExpanded()) {
                mExpandableLayout.expand(false);
            } else {
                mExpandableLayout.collapse(false);
            }
        }

        /**
         * Hides the class and student-number rows, which a recycled student row may have left
         * visible.
         */
        public void prepareTeacher() {
            imgPersonType.setImageResource(R.drawable.ic_teacher);

            classNameContainer.setVisibility(View.GONE);
            studentNumberContainer.setVisibility(View.GONE);
        }

        public void preparePersonnel() {
            imgPersonType.setImageResource(R.drawable.ic_personnel);

            classNameContainer.setVisibility(View.GONE);
            studentNumberContainer.setVisibility(View.GONE);
        }

        public void prepareNotReceive(ReceiversDetailModel current) {
            // mutate gives this drawable its own state, so tinting it does not change the same
            // icon shown elsewhere.
            Drawable wrappedDrawable =
                    ContextCompat.getDrawable(mContext, R.drawable.ic_pending).mutate();

            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(mContext, R.color.iconColor));
            imgSeenStatus.setImageDrawable(wrappedDrawable);

            seenDateContainer.setVisibility(View.GONE);
            receiveDateContainer.setVisibility(View.GONE);
        }

        public void prepareNotSeen(ReceiversDetailModel current) {
            // Unlike the other two states, this icon is set straight from its resource with no
            // tint applied.
            imgSeenStatus.setImageResource(R.drawable.ic_received_);

            seenDateContainer.setVisibility(View.GONE);
            receiveDateContainer.setVisibility(View.VISIBLE);

            txtReceiveDate.setText(current.getReceiveDate());
            txtReceiveTime.setText(current.getReceiveTime());
        }

        /**
         * Seen rows fill both date rows; the mutate-then-tint step keeps the tint on this row's
         * drawable only.
         */
        public void prepareSeen(ReceiversDetailModel current) {
            Drawable wrappedDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_views).mutate();

            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(mContext, R.color.seen_tint));
            imgSeenStatus.setImageDrawable(wrappedDrawable);

            seenDateContainer.setVisibility(View.VISIBLE);
            receiveDateContainer.setVisibility(View.VISIBLE);

            txtSeenDate.setText(current.getSeenDate());
            txtSeenTime.setText(current.getSeenTime());

            txtReceiveDate.setText(current.getReceiveDate());
            txtReceiveTime.setText(current.getReceiveTime());
        }
    }
}
