/*
 * Small working replacement of the maker's smartcalendar helper library, which no registry
 * serves; written from the app's callers.
 */
package ir.belmevik.smartcalendar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the day cell adapters of a SmartCalendarView. It holds the month's cells and the one
 * selected cell; subclasses create and bind the cell views and style them.
 */
public abstract class SmartCalendarCellAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private List<SmartCalendarCellModel> mCellModels = new ArrayList<>();
    private SmartCalendarCellModel mSelectedDate;
    private OnCellSelectListener mOnCellSelectListener;

    interface OnCellSelectListener {
        void onCellSelected(SmartCalendarCellModel cellModel);
    }

    public List<SmartCalendarCellModel> getCellModels() {
        return mCellModels;
    }

    public SmartCalendarCellModel getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * Moves the selection to the given cell. The caller restyles the cells itself, as a click
     * handler does.
     */
    public void setSelectedDate(SmartCalendarCellModel selectedDate) {
        if (mSelectedDate != null)
            mSelectedDate.setSelected(false);
        mSelectedDate = selectedDate;
        selectedDate.setSelected(true);
        onDateSelected(selectedDate, mCellModels.indexOf(selectedDate));
    }

    /**
     * Moves the selection to the cell at the position and rebinds the old and the new cell.
     */
    public void setSelectedDate(int position) {
        int oldPosition = mCellModels.indexOf(mSelectedDate);
        setSelectedDate(mCellModels.get(position));
        if (oldPosition != -1)
            notifyItemChanged(oldPosition);
        notifyItemChanged(position);
    }

    /**
     * Called after the selection moved; tells the calendar, which reports it to its listener.
     */
    protected void onDateSelected(SmartCalendarCellModel selectedDate, int position) {
        if (mOnCellSelectListener != null)
            mOnCellSelectListener.onCellSelected(selectedDate);
    }

    @Override
    public int getItemCount() {
        return mCellModels.size();
    }

    void setCellModels(List<SmartCalendarCellModel> cellModels) {
        mCellModels = cellModels;
        mSelectedDate = null;
        for (SmartCalendarCellModel cellModel : cellModels) {
            if (cellModel.isSelected())
                mSelectedDate = cellModel;
        }
        notifyDataSetChanged();
    }

    void setOnCellSelectListener(OnCellSelectListener onCellSelectListener) {
        mOnCellSelectListener = onCellSelectListener;
    }
}
