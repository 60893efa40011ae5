/*
 * Renders the day cells of a SmartCalendar month grid for the date picker and keeps track of which
 * cell is painted as selected. Each cell's look comes from its model flags (inactive, holiday,
 * current day, selected), applied as a background drawable level plus a text color. Tapping a cell
 * repaints the previously selected TextView to its unselected look, paints the tapped one, and
 * records the choice in the base adapter through setSelectedDate. The field mSelectedView is
 * shared by every holder and is written both while binding and on click. setSelectedDay finds a
 * cell by its Persian day number and selects that position.
 */
package ir.zendalio.ati_school_student.customViews.datePiker;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.R;
import ir.belmevik.smartcalendar.SmartCalendarCellAdapter;
import ir.belmevik.smartcalendar.SmartCalendarCellModel;

public class DatePickerCalendarAdapter extends SmartCalendarCellAdapter<DatePickerCalendarAdapter.CellViewHolder> {
    /**
     * Values passed to the cell background's Drawable.setLevel to choose its look: plain, today,
     * or selected.
     */
    private static final int LEVEL_NORMAL = 0;
    private static final int LEVEL_CURRENT_DAY = 1;
    private static final int LEVEL_SELECTED = 2;
    private int mSelectedDay;
    /**
     * View last painted as selected, shared by all holders; the click handler restores its
     * unselected look before painting the new cell. Because views are recycled, it refers to a
     * view rather than a date.
     */
    private TextView mSelectedView;
    private int mSelectedLastBackgroundLevel;
    private int mSelectedLastTextColor;

    public DatePickerCalendarAdapter(int selectedDay) {
        mSelectedDay = selectedDay;
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_picker_calendar_cell_layout, parent, false);

        return new CellViewHolder(cellView);
    }

    @Override
    public void onBindViewHolder(CellViewHolder holder, int position) {

        holder.bindView(getCellModels().get(position));

    }

    /**
     * Scans the cells in order and selects the first one whose Persian day equals day, then stops;
     * if no cell matches, the selection is left unchanged.
     */
    public void setSelectedDay(int day) {
        int count = getCellModels().size();
        for (int i = 0; i < count; i++) {
            if (getCellModels().get(i).getPersianDay() == day) {
                setSelectedDate(i);
                break;
            }

        }
    }

    @Override
    protected void onDateSelected(SmartCalendarCellModel selectedDate, int position) {

        super.onDateSelected(selectedDate, position);
    }

    class CellViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate;
        ConstraintLayout root;

        public CellViewHolder(final View itemView) {
            super(itemView);

            txtDate = itemView.findViewById(R.id.item_date_piker_cell_txtDate);
            root = itemView.findViewById(R.id.item_date_piker_cell_root);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmartCalendarCellModel cellModel = getCellModels().get(getAdapterPosition());
                    SmartCalendarCellModel selectedDate = getSelectedDate();
                    // Taps on inactive cells are ignored, so the current selection and its
                    // highlight stay as they are.
                    if (cellModel.isInactivate())
                        return;
                    // Restores the old cell to the look it has when unselected. Current day is
                    // checked before holiday.
                    if (mSelectedView != null && selectedDate != null) {
                        if (selectedDate.isCurrentDay()) {
                            mSelectedView.getBackground().setLevel(LEVEL_CURRENT_DAY);
                            mSelectedView.setTextColor(Color.WHITE);
                        } else if (selectedDate.isHoliday()) {
                            mSelectedView.getBackground().setLevel(LEVEL_NORMAL);
                            mSelectedView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorHoliday));
                        } else {
                            mSelectedView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorText));
                            mSelectedView.getBackground().setLevel(LEVEL_NORMAL);
                        }
                    }
                    // Today keeps its own level-1 highlight and white text even when tapped; only
                    // other days get the selected level and blue text.
                    if (!cellModel.isCurrentDay()) {
                        txtDate.getBackground().setLevel(LEVEL_SELECTED);
                        txtDate.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.textColorBlueNormal));
                    }

                    // The base adapter records the chosen model, and this view becomes the one the
                    // next tap will restore.
                    DatePickerCalendarAdapter.this.setSelectedDate(cellModel);
                    mSelectedView = txtDate;

                }
            });

        }

        /**
         * Later blocks override earlier ones, so the order matters. A selected current day skips
         * the first three blocks and ends at level 1 with white text. An inactive holiday is first
         * painted grey, then repainted in the holiday color with alpha 50 out of 255.
         */
        void bindView(SmartCalendarCellModel cellModel) {
            txtDate.setText(String.valueOf(cellModel.getPersianDay()));
            if (cellModel.isSelected() && !cellModel.isInactivate() && !cellModel.isCurrentDay()) {
                txtDate.getBackground().setLevel(LEVEL_SELECTED);
                txtDate.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.textColorBlueNormal));
                // Setting mSelectedView while binding lets a later tap restore this cell even
                // after it has been recycled and rebound.
                mSelectedView = txtDate;
            } else if (!cellModel.isSelected() && !cellModel.isInactivate()) {
                txtDate.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorText));
                txtDate.getBackground().setLevel(LEVEL_NORMAL);
            }
            if (cellModel.isInactivate()) {
                txtDate.getBackground().setLevel(LEVEL_NORMAL);
                txtDate.setTextColor(Color.parseColor("#C9C9C9"));

            }
            if (cellModel.isHoliday() && !cellModel.isInactivate() && !cellModel.isSelected() && !cellModel.isCurrentDay()) {
                txtDate.getBackground().setLevel(LEVEL_NORMAL);
                txtDate.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorHoliday));
            } else if (cellModel.isHoliday() && cellModel.isInactivate()) {
                txtDate.getBackground().setLevel(LEVEL_NORMAL);
                txtDate.setTextColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(itemView.getContext(), R.color.colorHoliday), 50));
            }
            if (cellModel.isCurrentDay() && !cellModel.isInactivate()) {
                txtDate.getBackground().setLevel(LEVEL_CURRENT_DAY);
                txtDate.setTextColor(Color.WHITE);
            }
            // Saves the final level and color of the selected cell after all the blocks above have
            // run.
            if (cellModel.isSelected()) {
                mSelectedLastBackgroundLevel = txtDate.getBackground().getLevel();
                mSelectedLastTextColor = txtDate.getCurrentTextColor();
            }
        }
    }
}
