/*
 * Small working replacement of the maker's smarttable helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.smarttable.views;

import android.view.View;

/**
 * A sidebar cell of a SmartTableView.
 */
public class BaseSmartSidebarItemViewHolder extends BaseSmartItemViewHolder {

    public BaseSmartSidebarItemViewHolder(View itemView) {
        super(itemView);
    }
}
