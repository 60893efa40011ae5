/*
 * Feeds discipline records into a table-style RecyclerView that can be searched and sorted by date
 * or by type. It holds the full record list and a separate displayed list. The Filter builds the
 * displayed list from matches in the full list, and sortDate and sortDisciplineType rebuild it as
 * a sorted copy of the full list. Because both sort methods start from the full list, sorting
 * clears a search result, and a search runs over the full list in its original order. Rows show
 * type, date, note and zang, with '--' for empty values and alternating background colors.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.customViews.SmartTableHeader;
import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.models.DisciplineModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DisciplineTableRowAdapter extends RecyclerView.Adapter<DisciplineTableRowAdapter.DisciplineViewHolder> implements Filterable {

    private OnSearchListener mOnSearchListener;
    /**
     * Rows are bound from this list; search and sort assign a different list here rather than
     * editing the current one.
     */
    private List<DisciplineModel> mDisciplineModels;
    /**
     * Full list in the order it was given; it is the source for every search and sort and is what
     * MODE_NONE restores.
     */
    private List<DisciplineModel> mDisciplineModelsCopy;
    private int lastListSize;

    /**
     * Stores the caller's list object itself in both fields, without copying it.
     */
    public DisciplineTableRowAdapter(List<DisciplineModel> disciplineModels) {
        this.mDisciplineModels = disciplineModels;
        this.mDisciplineModelsCopy = disciplineModels;
        lastListSize = disciplineModels.size();
    }

    @NonNull
    @Override
    public DisciplineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_discipline_attendace_item_layout, parent, false);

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
     * Resets both lists to the new data, dropping any search result or sort order, and redraws all
     * rows.
     */
    public void setList(List<DisciplineModel> attendances) {
        this.mDisciplineModels = attendances;
        this.mDisciplineModelsCopy = attendances;
        lastListSize = attendances.size();

        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<DisciplineModel> filteredList = new ArrayList<>();

                // A non-empty query keeps records whose type contains it as an exact substring or
                // whose date matches through Util.contains; an empty query gives back the full
                // list object.
                if (charSequence.length() > 0) {
                    for (DisciplineModel disciplineModel : mDisciplineModelsCopy) {
                        if (disciplineModel.getType().contains(charSequence) ||
                                Util.contains(disciplineModel.getDate(),charSequence)) {

                            filteredList.add(disciplineModel);
                        }
                    }
                } else {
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

                // Passes the old and new displayed lists, a callback that stores the new list, and
                // this adapter to Util.manageFilterablePublishResult, then reports the match count
                // to the optional listener.
                Util.manageFilterablePublishResult(
                        mDisciplineModels,
                        publishedList,
                        () -> mDisciplineModels = publishedList,
                        DisciplineTableRowAdapter.this
                );

                if (mOnSearchListener != null)
                    mOnSearchListener.onSearch(filterResults.count);
            }
        };
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    public void sortDate(SmartTableHeader.Mode mode) {

        // Sorting works on a fresh copy of the full list, so mDisciplineModelsCopy keeps its
        // original order for MODE_NONE and for later searches.
        ArrayList<DisciplineModel> filteredList = new ArrayList<>(mDisciplineModelsCopy);

        switch (mode) {
            case MODE_NONE:
                mDisciplineModels = mDisciplineModelsCopy;
                break;
            case MODE_UP:
                // Dates are compared as numbers after removing slashes: '12/34' becomes 1234 and
                // '12/56' becomes 1256, so the first sorts earlier. A date holding any other
                // non-digit character makes Long.parseLong throw NumberFormatException during the
                // sort.
                Collections.sort(filteredList, new Comparator<DisciplineModel>() {
                    @Override
                    public int compare(DisciplineModel o1, DisciplineModel o2) {
                        String s1 = o1.getDate().replace("/","");
                        String s2 = o2.getDate().replace("/","");
                        long time1 = Long.parseLong(s1);
                        long time2 = Long.parseLong(s2);
                        return Long.compare(time1, time2);
                    }
                });

                mDisciplineModels = filteredList;
                break;
            case MODE_DOWN:
                // Same numeric key as MODE_UP, with the arguments to Long.compare swapped so the
                // largest value comes first.
                Collections.sort(filteredList, new Comparator<DisciplineModel>() {
                    @Override
                    public int compare(DisciplineModel o1, DisciplineModel o2) {
                        String s1 = o1.getDate().replace("/","");
                        String s2 = o2.getDate().replace("/","");
                        long time1 = Long.parseLong(s1);
                        long time2 = Long.parseLong(s2);
                        return Long.compare(time2, time1);
                    }
                });

                mDisciplineModels = filteredList;
                break;
        }

        // Redraws every row, since the whole order may have changed.
        notifyDataSetChanged();
    }

    public void sortDisciplineType(SmartTableHeader.Mode mode) {

        ArrayList<DisciplineModel> filteredList = new ArrayList<>(mDisciplineModelsCopy);

        switch (mode) {
            case MODE_NONE:
                mDisciplineModels = mDisciplineModelsCopy;
                break;
            case MODE_UP:
                // Types are ordered by their own compareTo, ascending.
                Collections.sort(filteredList, new Comparator<DisciplineModel>() {
                    @Override
                    public int compare(DisciplineModel o1, DisciplineModel o2) {
                        return o1.getType().compareTo(o2.getType());
                    }
                });

                mDisciplineModels = filteredList;
                break;
            case MODE_DOWN:
                // Descending order, obtained by swapping the operands of compareTo.
                Collections.sort(filteredList, new Comparator<DisciplineModel>() {
                    @Override
                    public int compare(DisciplineModel o1, DisciplineModel o2) {
                        return o2.getType().compareTo(o1.getType());
                    }
                });

                mDisciplineModels = filteredList;
                break;
        }

        notifyDataSetChanged();
    }

    class DisciplineViewHolder extends RecyclerView.ViewHolder {

        TextView txtDisciplineType;
        TextView txtDate;
        TextView txtDescription;
        TextView txtZang;

        /**
         * Row container that receives the striping background color.
         */
        LinearLayout root;

        public DisciplineViewHolder(@NonNull View itemView) {
            super(itemView);

            txtDisciplineType = itemView.findViewById(R.id.item_discipline_attendance_row_disciplineType);
            txtDate = itemView.findViewById(R.id.item_discipline_attendance_row_date);
            txtDescription = itemView.findViewById(R.id.item_discipline_attendance_row_disciplineNote);
            txtZang = itemView.findViewById(R.id.item_discipline_attendance_row_disciplineZang);
            root = itemView.findViewById(R.id.item_discipline_attendance_row_root);
        }

        void bindView(DisciplineModel disciplineModel) {
            txtDisciplineType.setText(disciplineModel.getType());
            txtDate.setText(disciplineModel.getDate());


            // An empty or null note or zang shows '--', so a recycled holder never keeps the
            // previous row's text and no cell is left blank.
            if (TextUtils.isEmpty(disciplineModel.getDescription())){
                txtDescription.setText("--");
            } else {
                txtDescription.setText(disciplineModel.getDescription());
            }

            // Striping follows the adapter position: position 0 gets the even-row color, position
            // 1 the odd-row color, and so on. It is set on every bind because holders are reused
            // across positions.
            if (getAdapterPosition() % 2 == 1)
                root.setBackgroundResource(R.color.smart_table_defaultContentOddRowColor);
            else
                root.setBackgroundResource(R.color.smart_table_defaultContentEvenRowColor);

            if (TextUtils.isEmpty(disciplineModel.getZang())){
                txtZang.setText("--");
            } else {
                txtZang.setText(disciplineModel.getZang());
            }
        }
    }
}
