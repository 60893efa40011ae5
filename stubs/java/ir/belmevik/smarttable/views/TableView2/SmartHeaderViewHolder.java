/*
 * Small working replacement of the maker's smarttable helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.smarttable.views.TableView2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A header cell of a SmartTableView2; the headers lie in a RecyclerView, so the adapter position
 * is the column.
 */
public class SmartHeaderViewHolder extends RecyclerView.ViewHolder {

    public SmartHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
