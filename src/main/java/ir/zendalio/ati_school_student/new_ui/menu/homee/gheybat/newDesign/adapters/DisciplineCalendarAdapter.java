/*
 * Draws calendar day cells for the discipline view, reusing the attendance cell layout and the
 * same selection handling. Selection and active, inactive and holiday colours are applied exactly
 * as in the attendance calendar. A day is then marked as having discipline records whenever its
 * event list is non-empty, whatever the events contain. The base calendar adapter holds the cell
 * models and the selected date, and clicks update both that date and the highlighted root view.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.adapters;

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
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.models.DisciplineEventModel;
import ir.belmevik.smartcalendar.SmartCalendarCellAdapter;
import ir.belmevik.smartcalendar.SmartCalendarCellModel;

import java.util.List;

public class DisciplineCalendarAdapter extends SmartCalendarCellAdapter<DisciplineCalendarAdapter.CellViewHolder> {

    /**
     * Root of the cell currently drawn as selected. It is shared by all holders so a click can
     * reset the previous one, and it is also set when a selected, active cell is bound.
     */
    private View mSelectedView;
    class CellViewHolder extends RecyclerView.ViewHolder{
        TextView txtDate;
        ConstraintLayout root;
        public CellViewHolder(View view) {
            super(view);
            txtDate = view.findViewById(R.id.item_attendance_cell_txtDate);
            root = view.findViewById(R.id.item_attendance_cell_root);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the model at the holder's position when clicked, because this listener
                    // outlives any single bind.
                    SmartCalendarCellModel calendarCellModel = getCellModels()
                            .get(getAdapterPosition());
                    if (calendarCellModel.isInactivate()) {
                        return;
                    }
                    SmartCalendarCellModel selectedDate = getSelectedDate();
                    // Clears the old highlight only when a date was already selected, and it
                    // relies on mSelectedView having been recorded for that date.
                    if (selectedDate != null) {
                        mSelectedView.getBackground().setLevel(0);
                    }
                    setSelectedDate(calendarCellModel);
                    mSelectedView = root;
                    root.getBackground().setLevel(1);
                }
            });
        }

        /**
         * Later steps override the earlier text colour. A holiday with events shows orange text on
         * the LEVEL_HAS_DISCIPLINE background, not the holiday colour.
         */
        void bindView(SmartCalendarCellModel smartCalendarCellModel){
            txtDate.setText(String.valueOf(smartCalendarCellModel.getPersianDay()));
            // Resets the recycled root before the model's selection state is applied.
            root.getBackground().setLevel(0);
            if (smartCalendarCellModel.isSelected()&& !smartCalendarCellModel.isInactivate()) {
                root.getBackground().setLevel(1);
                mSelectedView = root;
                txtDate.getBackground().setLevel(0);
                txtDate.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorText));
            }else if (!smartCalendarCellModel.isSelected()&& !smartCalendarCellModel.isInactivate()){
                txtDate.getBackground().setLevel(0);
                txtDate.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorText));
            }
            if (smartCalendarCellModel.isInactivate()) {
                txtDate.setTextColor(Color.parseColor("#C9C9C9"));
            }
            if (smartCalendarCellModel.isHoliday() && !smartCalendarCellModel.isInactivate()) {
                txtDate.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.colorHoliday));
            }else if (smartCalendarCellModel.isHoliday()&&smartCalendarCellModel.isInactivate()){
                // An inactive holiday keeps the holiday colour at alpha 50 of 255.
                txtDate.setTextColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(itemView.getContext(),R.color.colorHoliday),50));
            }
            List<?> smartCalendarEventModels = smartCalendarCellModel.getEventModels();
            // Event contents are never read here. One or more events of any type give the same
            // mark and orange text, even on inactive days.
            if (smartCalendarEventModels!=null && smartCalendarEventModels.size()>0) {
                //delayed
                txtDate.getBackground().setLevel(DisciplineEventModel.LEVEL_HAS_DISCIPLINE);
                txtDate.setTextColor(Color.parseColor("#FF6F00"));

            }
        }
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attendance_calendar_cell_layout, parent, false);
        return new CellViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CellViewHolder holder, int position) {
        SmartCalendarCellModel model = getCellModels().get(position);
        holder.bindView(model);
    }

    @Override
    protected void onDateSelected(SmartCalendarCellModel model, int position) {
        super.onDateSelected(model, position);
    }
}
