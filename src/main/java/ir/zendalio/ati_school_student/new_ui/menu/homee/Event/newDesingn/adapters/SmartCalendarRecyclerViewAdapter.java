/*
 * Renders one grid of calendar day cells and tracks a single selected day. Each cell model is
 * bound to a SmartCalenderCellViewGroup that shows the Persian day, optionally the English day,
 * and flags for today, holiday, inactive and selected; when showEvents is set it also shows an
 * event indicator. Selection lives in three shared fields: mSelectedDate (the model),
 * mSelectedCellLayout (that cell's view) and mCellChangSate (a callback that toggles that cell's
 * indicator). A tap, or the bind of a model already marked selected (which setSelectedDate
 * triggers), moves all three. notifyCellHasEvent and notifyCellHasNoEvent then update the model,
 * the view and the indicator through these fields.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.customView.SmartCalenderCellViewGroup;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.models.SmartCalendarCellModel;

import java.util.List;
import java.util.Locale;

public class SmartCalendarRecyclerViewAdapter extends RecyclerView.Adapter<SmartCalendarRecyclerViewAdapter.CalendarViewHolder> {

    private Context mContext;
    private List<SmartCalendarCellModel> mCellModels;
    /**
     * The selected model; bind can also set it to today's model before any tap happens.
     */
    private SmartCalendarCellModel mSelectedDate;
    private OnDateSelectListener mOnDateSelectListener;
    private boolean mShowEnglishDay = true;
    private boolean mShowEvents;
    /**
     * View of the currently selected cell; it is deselected before the next selected cell's view
     * takes its place.
     */
    private SmartCalenderCellViewGroup mSelectedCellLayout;

    /**
     * Callback tied to the selected holder's event indicator image. notifyCellHasEvent and
     * notifyCellHasNoEvent call it, so a tap or a selected-cell bind must have set it before
     * either method runs.
     */
    private CellChangSate mCellChangSate;

    /**
     * showEvents decides whether bind touches the event indicator at all; when it is false, the
     * indicator keeps the visibility set by the layout.
     */
    public SmartCalendarRecyclerViewAdapter(Context context,
                                            List<SmartCalendarCellModel> cellModels,
                                            boolean showEvents) {
        mContext = context;
        mCellModels = cellModels;
        mShowEvents = showEvents;
    }

    @NonNull
    @Override
    public CalendarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smart_calendar_cell_layout, parent, false);
        return new CalendarViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CalendarViewHolder holder, int position) {
        holder.bindView(mCellModels.get(position));
    }

    @Override
    public int getItemCount() {
        return mCellModels.size();
    }

    /**
     * Read during bind, so it only affects cells bound after the call; false hides the English day
     * text.
     */
    public void setShowEnglishDay(boolean showEnglishDay) {
        mShowEnglishDay = showEnglishDay;
    }

    /**
     * Notify change for cell when has no event.
     */
    public void notifyCellHasNoEvent(int position) {
        // The position only picks which model to update; the view and indicator changed are those
        // of the selected cell. The position should therefore be the selected cell's, so the model
        // and the view stay in step.
        mCellModels.get(position).setHasEvent(false);
        mSelectedCellLayout.setHasEvent(false);
        mCellChangSate.hasEvent(false);
    }

    /**
     * Notify change for cell with has event.
     */
    public void notifyCellHasEvent(int position) {
        // Same three steps as notifyCellHasNoEvent, with true.
        mCellModels.get(position).setHasEvent(true);
        mSelectedCellLayout.setHasEvent(true);
        mCellChangSate.hasEvent(true);
    }

    public SmartCalendarCellModel getSelectedDate() {
        return mSelectedDate;
    }

    public void setSelectedDate(SmartCalendarCellModel smartCalendarCellModel) {
        // Clears the old model and view flags first, so at most one cell shows as selected.
        if (mSelectedDate != null) {
            mSelectedDate.setSelected(false);
        }
        if (mSelectedCellLayout!=null){
            mSelectedCellLayout.setSelected(false);
        }
        mSelectedDate = smartCalendarCellModel;
        // indexOf matches with equals and gives -1 for a model not in the list. notifyItemChanged
        // rebinds the new cell, and that bind sees isSelected, sets mSelectedCellLayout and
        // mCellChangSate, and calls the date listener.
        int position = mCellModels.indexOf(smartCalendarCellModel);
        mSelectedDate.setSelected(true);
        notifyItemChanged(position);
    }

    public void setCellModels(List<SmartCalendarCellModel> cellModels) {
        // Swapping the list leaves mSelectedDate and mSelectedCellLayout pointing at their old
        // objects until a tap or a selected-cell bind replaces them.
        mCellModels = cellModels;
        notifyDataSetChanged();
    }

    public OnDateSelectListener getOnDateSelectListener() {
        return mOnDateSelectListener;
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        mOnDateSelectListener = onDateSelectListener;
    }

    class CalendarViewHolder extends RecyclerView.ViewHolder {

        SmartCalenderCellViewGroup root;
        TextView txtPersianDay;
        TextView txtEnglishDay;
        ImageView imgHasEvent;

        public CalendarViewHolder(@NonNull View itemView) {
            super(itemView);

            txtPersianDay = itemView.findViewById(R.id.smart_calendar_item_txtPersianDay);
            txtEnglishDay = itemView.findViewById(R.id.smart_calendar_item_txtEnglishDay);
            imgHasEvent = itemView.findViewById(R.id.smart_calendar_item_imgHasEvent);
            root = itemView.findViewById(R.id.smart_calendar_item_root);

            // Only clickable cells receive taps, and bind makes inactive days unclickable.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // update background of Selected
                    if (mSelectedCellLayout != null) {
                        mSelectedCellLayout.setSelected(false);
                    }

                    if (mSelectedDate != null) {
                        mSelectedDate.setSelected(false);
                    }

                    root.setSelected(true);
                    mSelectedCellLayout = root;
                    // The model is read at the adapter position current at tap time, and the same
                    // position is passed to the listener.
                    mSelectedDate = mCellModels.get(getAdapterPosition());
                    mSelectedDate.setSelected(true);

                    if (mOnDateSelectListener != null) {
                        mOnDateSelectListener.onSelect(mCellModels.get(getAdapterPosition()), getAdapterPosition());
                    }
                    // The callback is rebuilt on each tap to capture this holder's imgHasEvent, so
                    // later event notifications toggle the indicator of the cell just tapped.
                    mCellChangSate = new CellChangSate() {
                        @Override
                        public void hasEvent(boolean has_event) {
                            imgHasEvent.setVisibility(has_event ? View.VISIBLE : View.GONE);
                        }
                    };
                }
            });
        }

        /**
         * Current, clickable, holiday and selected states are set in both branches because holders
         * are recycled and would otherwise keep another cell's state.
         */
        void bindView(SmartCalendarCellModel cellModel) {
            // Show Persian Day and English Day
            txtPersianDay.setText(String.format(new Locale("fa"), "%2d", cellModel.getPersianDay()));
            if (mShowEnglishDay) {
                txtEnglishDay.setText(String.valueOf(cellModel.getEnglishDay()));
            } else {
                txtEnglishDay.setVisibility(View.GONE);
            }

            // If is current day
            if (cellModel.isCurrentDay()) {
                root.setCurrent(true);
                // Today becomes mSelectedDate on bind when no date is selected, so
                // getSelectedDate returns today until another cell is picked. The view side,
                // mSelectedCellLayout, is left unchanged here.
                if (mSelectedDate == null) {
                    mSelectedDate = cellModel;
                }
            } else {
                root.setCurrent(false);
            }

            // Inactivate day
            if (cellModel.isInactivate()) {
                // Inactive days get the deactivate color and cannot be tapped; active days go back
                // to white and become clickable.
                txtPersianDay.setTextColor(ContextCompat.getColor(mContext, R.color.colorSmartCalendarTextDeactivate));
                txtEnglishDay.setTextColor(ContextCompat.getColor(mContext, R.color.colorSmartCalendarTextDeactivate));
                root.setClickable(false);
            } else {
                txtPersianDay.setTextColor(Color.WHITE);
                txtEnglishDay.setTextColor(Color.WHITE);
                root.setClickable(true);
            }

            // If has Event
            if (mShowEvents) {
                // The cell's setHasEvent flag and the indicator's visibility are kept together,
                // the same pair that notifyCellHasEvent and notifyCellHasNoEvent change for the
                // selected cell.
                if (cellModel.hasEvent()) {
                    imgHasEvent.setVisibility(View.VISIBLE);
                    root.setHasEvent(true);
                } else {
                    imgHasEvent.setVisibility(View.GONE);
                    root.setHasEvent(false);
                }
            }

            // If is holiday;
            if (cellModel.isHoliday()) {
                root.setHoliday(true);
            } else {
                root.setHoliday(false);
            }

            // Is Selected
            if (cellModel.isSelected()) {
                // The identity check stops a selected cell that is only being rebound from
                // clearing its own model's flag.
                if (mSelectedDate != null && mSelectedDate != cellModel) {
                    mSelectedDate.setSelected(false);
                }
                if (mSelectedCellLayout != null) {
                    mSelectedCellLayout.setSelected(false);
                }

                mSelectedDate = cellModel;
                mSelectedCellLayout = root;
                root.setSelected(true);

                // As on the tap path, the indicator callback is rebound to this holder.
                mCellChangSate = new CellChangSate() {
                    @Override
                    public void hasEvent(boolean has_event) {
                        imgHasEvent.setVisibility(has_event ? View.VISIBLE : View.GONE);
                    }
                };

                // The listener also fires on bind, so it hears selections made through
                // setSelectedDate or through a list with a preselected model, and it can hear the
                // same cell again when that cell is rebound.
                if (mOnDateSelectListener != null) {
                    mOnDateSelectListener.onSelect(cellModel, getAdapterPosition());
                }
            } else {
                // A recycled holder may come from the selected cell.
                root.setSelected(false);
            }
        }
    }

    /**
     * Single-method callback that lets the adapter toggle the selected holder's indicator without
     * keeping a reference to the holder.
     */
    interface CellChangSate {

        void hasEvent(boolean has_event);
    }

    /**
     * Receives the chosen cell model and its adapter position, either on a tap or on the bind of a
     * selected cell.
     */
    public interface OnDateSelectListener {

        void onSelect(SmartCalendarCellModel cellModel, int position);
    }
}
