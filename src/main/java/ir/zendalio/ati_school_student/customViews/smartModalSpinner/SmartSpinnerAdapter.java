/*
 * Base for adapters used by the modal spinner: it holds the item-selected listeners and the single
 * search listener that subclasses call, and requires getItem so the spinner can turn a selected
 * index into display text.
 */
package ir.zendalio.ati_school_student.customViews.smartModalSpinner;

import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;

import java.util.ArrayList;
import java.util.List;

public abstract class SmartSpinnerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable {
    /**
     * A list so several parties, such as the spinner and app code, can each hear a selection;
     * duplicates are allowed.
     */
    private List<OnItemSelectListener> mOnItemSelectedListener = new ArrayList<>();
    /**
     * Only one at a time; each dialog that shows sets its own, replacing the last.
     */
    private OnSearchListener mOnSearchListener ;

    public void addOnItemSelectedListener(OnItemSelectListener onItemSelectedListener) {
        mOnItemSelectedListener.add(onItemSelectedListener);
    }

    /**
     * Returns the live list, not a copy; the spinner removes from it and iterates it directly.
     */
    public List<OnItemSelectListener> getOnItemSelectedListener() {
        return mOnItemSelectedListener;
    }

    void itemSelected(int position) {
        for (OnItemSelectListener listener : mOnItemSelectedListener) {
            listener.onItemSelected(position);
        }
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    public OnSearchListener getOnSearchListener() {
        return mOnSearchListener;
    }

    public abstract String getItem(int position);


    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }
}
