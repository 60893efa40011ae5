/*
 * Backs a searchable list of strings shown in a RecyclerView. It keeps the full list and a
 * filtered view, shows the filtered one as rows with a shared icon, and reports picks in full-list
 * terms. The Filter builds the filtered list from the full one, and publishResults swaps it in and
 * reports the match count to the search listener. A row click maps its filtered position back to
 * the full list before calling each item-selected listener, so getItem and the listeners both work
 * with full-list indexes.
 */
package ir.zendalio.ati_school_student.customViews.smartModalSpinner;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;

import java.util.ArrayList;
import java.util.List;

public class SimpleSmartSpinnersAdapter extends SmartSpinnerAdapter<SimpleSmartSpinnersAdapter.SpinnerViewHolder> {

    /**
     * Rows currently shown; it starts as the same list object as namesCopy, and the callback
     * passed in publishResults assigns each filter result to it.
     */
    private List<String> names;
    /**
     * Full list: filtering reads from it and getItem indexes into it, and it is not reassigned
     * after the constructor.
     */
    private List<String> namesCopy;
    private int lastListSize = 0;
    private Drawable icon;
    private int excludePosition = -1;

    /**
     * Both fields start as the same list, so until a filter runs, row positions and full-list
     * indexes agree.
     */
    public SimpleSmartSpinnersAdapter(Drawable icon, List<String> names) {
        this.icon = icon;
        this.names = names;
        this.namesCopy = names;
        this.lastListSize = names.size();
    }


    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence c) {
                List<String> filteredList = new ArrayList<>();
                // Matching is a case-sensitive substring test; for example, the query "ma" keeps
                // "Grammar" but not "Math".
                if (c.length() > 0) {
                    for (String name : namesCopy) {
                        if (name.contains(c)) {
                            filteredList.add(name);

                        }
                    }
                } else {
                    // An empty query returns the full list itself, not a copy, so clearing the
                    // search brings back every row.
                    filteredList = namesCopy;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence c, FilterResults results) {
                // Hands the old list, the new one, a callback that makes the new list the shown
                // one, and this adapter to the shared helper.
                List<String> tmpList = (List<String>) results.values;
                Util.manageFilterablePublishResult(names, tmpList, () -> names = tmpList, SimpleSmartSpinnersAdapter.this);
                // The match count lets the dialog show or hide its empty-results view.
                if(getOnSearchListener()!=null){
                    getOnSearchListener().onSearch(results.count);
                }
            }
        };
    }

    @NonNull
    @Override
    public SpinnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_simple_list_smart_spinner_layout, parent, false);
        return new SpinnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SpinnerViewHolder holder, int position) {
        holder.bindView(names.get(position));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    /**
     * Takes a full-list index, not a row position; the click handler converts row positions with
     * toFullListIndex before listeners that call this receive them.
     */
    @Override
    public String getItem(int position) {
        return namesCopy.get(position);
    }


    /**
     * Finds which copy of the clicked name this row is among the shown rows, then returns the
     * index of that same copy in the full list. This holds because a filter keeps or drops equal
     * names together. Example: full [A, B, A], filter "A" gives rows [A, A]; row 1 has one earlier
     * A, so the scan skips full index 0 and returns 2.
     */
    private int toFullListIndex(int position) {
        String name = names.get(position);
        int occurrence = 0;
        for (int i = 0; i < position; i++)
            if (TextUtils.equals(names.get(i), name)) occurrence++;
        // The && short-circuits, so occurrence only counts down on equal names; -1 comes back when
        // no copy is found.
        for (int i = 0; i < namesCopy.size(); i++)
            if (TextUtils.equals(namesCopy.get(i), name) && occurrence-- == 0) return i;
        return -1;
    }

    public int getExcludePosition() {
        return excludePosition;
    }

    public void setExcludePosition(int excludePosition) {
        this.excludePosition = excludePosition;
    }



    /**
     * Inner rather than static so it can read the adapter's icon, listeners and index mapping.
     */
    class SpinnerViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;
        TextView mTextView;
        ConstraintLayout root;

        public SpinnerViewHolder(@NonNull View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.simple_list_smart_spinner_image);
            mTextView = itemView.findViewById(R.id.simple_list_smart_spinner_txtName);
            root = itemView.findViewById(R.id.simple_list_smart_spinner_root);

            // Every row gets the same icon, set once per holder rather than in bindView.
            mImageView.setImageDrawable(icon);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Turns the row's filtered position into its full-list index. With duplicate
                    // names, the matching occurrence in the full list is reported.
                    for (int i = 0; i < getOnItemSelectedListener().size(); i++)
                        getOnItemSelectedListener().get(i).onItemSelected(toFullListIndex(getAdapterPosition()));
                }
            });
        }

        void bindView(String name) {
            mTextView.setText(name);
        }
    }

}
