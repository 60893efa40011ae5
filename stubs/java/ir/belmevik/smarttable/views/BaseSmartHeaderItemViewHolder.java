/*
 * Small working replacement of the maker's smarttable helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.smarttable.views;

import android.view.View;

/**
 * A header cell of a SmartTableView.
 */
public class BaseSmartHeaderItemViewHolder extends BaseSmartItemViewHolder {

    public BaseSmartHeaderItemViewHolder(View itemView) {
        super(itemView);
    }
}
