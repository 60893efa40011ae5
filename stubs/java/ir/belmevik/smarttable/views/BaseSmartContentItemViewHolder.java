/*
 * Small working replacement of the maker's smarttable helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.smarttable.views;

import android.view.View;

/**
 * A content cell of a SmartTableView.
 */
public class BaseSmartContentItemViewHolder extends BaseSmartItemViewHolder {

    public BaseSmartContentItemViewHolder(View itemView) {
        super(itemView);
    }
}
