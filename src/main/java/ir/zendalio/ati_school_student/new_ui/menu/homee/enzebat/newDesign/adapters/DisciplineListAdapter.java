/*
 * Shows discipline or attendance records as a searchable RecyclerView list. The adapter keeps two
 * list references. One holds the full set given through the constructor or setList. The other
 * holds what is currently displayed, and the Filter replaces it with its matches. A search runs
 * performFiltering over the full list, then publishResults passes the old and new displayed lists
 * to Util.manageFilterablePublishResult and reports the match count to the optional
 * OnSearchListener. Each row shows the type, the date and an optional description, with an
 * attendance icon when the adapter was built for TYPE_ATTENDANCE.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.models.DisciplineModel;

import java.util.ArrayList;
import java.util.List;

public class DisciplineListAdapter extends RecyclerView.Adapter<DisciplineListAdapter.DisciplineViewHolder> implements Filterable {

    private OnSearchListener mOnSearchListener;

    /**
     * List currently bound to rows; getItemCount and onBindViewHolder read it, and publishResults
     * swaps it for the filtered list.
     */
    private List<DisciplineModel> mDisciplineModels;
    /**
     * Full unfiltered list that every search starts from, so a new query still sees every record
     * even after an earlier query narrowed the display.
     */
    private List<DisciplineModel> mDisciplineModelsCopy;
    private DisciplineModel.Type mType;
    private int lastListSize;

    /**
     * Both fields start as the caller's own list object, not a copy, so later changes the caller
     * makes to that list show through here.
     */
    public DisciplineListAdapter(List<DisciplineModel> disciplineModels, DisciplineModel.Type type) {
        mDisciplineModels = disciplineModels;
        mDisciplineModelsCopy = disciplineModels;
        lastListSize = disciplineModels.size();
        this.mType = type;
    }

    @NonNull
    @Override
    public DisciplineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_discipline_list_layout , parent, false);

        return new DisciplineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DisciplineViewHolder holder, int position) {
        holder.bindView(mDisciplineModels.get(position));

    }

    @Override
    public int getItemCount() {
        return mDisciplineModels.size();
    }

    /**
     * Points both fields at the new data, which drops any active search result, then redraws every
     * row.
     */
    public void setList(List<DisciplineModel> attendances) {
        mDisciplineModels = attendances;
        mDisciplineModelsCopy = attendances;
        lastListSize = attendances.size();

        DisciplineListAdapter.this.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<DisciplineModel> filteredList = new ArrayList<>();

                // A non-empty query keeps records whose type contains it as an exact substring
                // (for example 'ab' matches type 'xabc') or whose date matches through
                // Util.contains.
                if (charSequence.length() > 0) {
                    for (DisciplineModel disciplineModel : mDisciplineModelsCopy) {
                        if (disciplineModel.getType().contains(charSequence) ||
                                Util.contains(disciplineModel.getDate(),charSequence)) {

                            filteredList.add(disciplineModel);
                        }
                    }
                } else {
                    // An empty query returns the full list object itself, so the display goes back
                    // to every record.
                    filteredList = mDisciplineModelsCopy;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                List<DisciplineModel> publishedList = (List<DisciplineModel>) filterResults.values;

                // Receives the old displayed list, the new one, a callback that stores the new
                // list in mDisciplineModels, and this adapter.
                Util.manageFilterablePublishResult(
                        mDisciplineModels,
                        publishedList,
                        () -> mDisciplineModels = publishedList,
                        DisciplineListAdapter.this
                );

                // The listener is optional and receives the number of matching records.
                if (mOnSearchListener != null)
                    mOnSearchListener.onSearch(filterResults.count);
            }
        };
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    class DisciplineViewHolder extends RecyclerView.ViewHolder {

        TextView txtDisciplineType;
        TextView txtDate;
        TextView txtDescription;
        Group descriptionGroup;
        ImageView imgType;

        public DisciplineViewHolder(@NonNull View itemView) {
            super(itemView);

            txtDisciplineType = itemView.findViewById(R.id.attendance_discipline_item_txtDisciplineType);
            txtDate = itemView.findViewById(R.id.attendance_discipline_item_txtDate);
            txtDescription = itemView.findViewById(R.id.attendance_discipline_item_txtDescription);
            descriptionGroup = itemView.findViewById(R.id.attendance_discipline_item_descriptionGroup);
            imgType = itemView.findViewById(R.id.attendance_discipline_item_imgType);

            // The icon is chosen once, when the holder is created; for any other type the layout's
            // own image stays.
            if (mType == DisciplineModel.Type.TYPE_ATTENDANCE)
                imgType.setImageResource(R.drawable.ic_attendance_32dp);
        }

        void bindView(DisciplineModel disciplineModel) {
            txtDisciplineType.setText(disciplineModel.getType());
            txtDate.setText(disciplineModel.getDate());

            // Holders are recycled, so the description group is hidden or shown on every bind. A
            // null or empty description hides it. Otherwise the group is made visible only if it
            // is not already, and then the text is set.
            if (TextUtils.isEmpty(disciplineModel.getDescription())){
                descriptionGroup.setVisibility(View.GONE);
            } else {
                if (descriptionGroup.getVisibility() != View.VISIBLE)
                    descriptionGroup.setVisibility(View.VISIBLE);
                txtDescription.setText(disciplineModel.getDescription());
            }
        }
    }
}
