/*
 * Small working replacement of the maker's smarttable helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.smarttable.views.TableView2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The sidebar cell at the start of a SmartTableView2 row.
 */
public class SmartSidebarViewHolder extends RecyclerView.ViewHolder {

    public SmartSidebarViewHolder(View itemView) {
        super(itemView);
    }
}
