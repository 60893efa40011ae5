/*
 * Draws one cell per calendar day for the attendance view and keeps track of which day is
 * selected. The base calendar adapter supplies the cell models and the selected date. Each
 * holder's bindView styles a cell in layers: first selection, then inactive and holiday colours,
 * then the first attendance event's score, with each later step overriding the text colour set
 * before it. A click on an active cell moves the highlight from the previously selected cell to
 * the clicked one and records the new date in the base adapter.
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
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.models.AttendanceEventModel;
import ir.belmevik.smartcalendar.SmartCalendarCellAdapter;
import ir.belmevik.smartcalendar.SmartCalendarCellModel;

import java.util.List;

public class AttendanceCalendarAdapter extends SmartCalendarCellAdapter<AttendanceCalendarAdapter.CellViewHolder> {

    /**
     * Root view of the cell last shown as selected. It is shared by every holder so that a click
     * can reset the old highlight. It is written both by clicks and by bindView whenever a
     * selected, active cell is bound.
     */
    private View mSelectedView;
   class CellViewHolder extends RecyclerView.ViewHolder{
        TextView txtDate;
       ConstraintLayout root;
        public CellViewHolder(View view) {
            super(view);
            txtDate = view.findViewById(R.id.item_attendance_cell_txtDate);
            root = view.findViewById(R.id.item_attendance_cell_root);
            // The listener is attached once per holder, so it looks up the model by the holder's
            // current adapter position at click time rather than holding a model captured at bind
            // time.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmartCalendarCellModel calendarCellModel = getCellModels()
                            .get(getAdapterPosition());
                    // Inactive cells, such as days outside the shown month, cannot be selected and
                    // leave the current highlight untouched.
                    if (calendarCellModel.isInactivate()) {
                        return;
                    }
                    SmartCalendarCellModel selectedDate = getSelectedDate();
                    // The old cell's background is cleared only when a date was already selected.
                    // mSelectedView is expected to point at that cell's root by then.
                    if (selectedDate != null) {
                        mSelectedView.getBackground().setLevel(0);
                    }
                    // The base adapter is updated first, and then the clicked root becomes the
                    // tracked view at background level 1, so the model and the highlight agree.
                    setSelectedDate(calendarCellModel);
                    mSelectedView = root;
                    root.getBackground().setLevel(1);
                }
            });
        }

        /**
         * Applies styles in a fixed order so the last matching rule decides the text colour. For
         * example, a selected holiday with score -4 gets root level 1, then holiday colour, then
         * white text on the LEVEL_NOT_ACCEPTABLE background.
         */
        void bindView(SmartCalendarCellModel smartCalendarCellModel){
            txtDate.setText(String.valueOf(smartCalendarCellModel.getPersianDay()));
            // Holders are recycled, so the root highlight is reset before the model's own
            // selection state is reapplied.
            root.getBackground().setLevel(0);
            if (smartCalendarCellModel.isSelected()&& !smartCalendarCellModel.isInactivate()) {
                root.getBackground().setLevel(1);
                // Rebinding the selected cell re-points mSelectedView at this holder's root, so a
                // later click clears the right view after scrolling or rebinding.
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
                // An inactive holiday keeps the holiday hue but with an alpha of 50 out of 255,
                // which fades it much like the grey used for other inactive days.
                txtDate.setTextColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(itemView.getContext(),R.color.colorHoliday),50));
            }
            // Only the first event of a day is drawn. Each list entry must be an
            // AttendanceEventModel, or the cast below throws ClassCastException.
            List<?> smartCalendarEventModels = smartCalendarCellModel.getEventModels();
            if (smartCalendarEventModels!=null && smartCalendarEventModels.size()>0) {
                AttendanceEventModel eventModel = (AttendanceEventModel) smartCalendarEventModels.get(0);
                txtDate.setTextColor(Color.WHITE);
                // The score is stored as text. A value that is not an integer throws
                // NumberFormatException while the cell is being bound.
                switch (Integer.parseInt(eventModel.getAttendanceModel().getScore())) {
                    case -3:
                        //delayed
                        txtDate.getBackground().setLevel(AttendanceEventModel.LEVEL_DELAYED);
                        txtDate.setTextColor(Color.parseColor("#FF6F00"));
                        break;
                    case -4:
                        //absent not acceptable
                        txtDate.getBackground().setLevel(AttendanceEventModel.LEVEL_NOT_ACCEPTABLE);
                        break;
                    case -5:
                        //absent acceptable
                        txtDate.getBackground().setLevel(AttendanceEventModel.LEVEL_ACCEPTABLE);
                        break;
                    // Any other numeric score still marks the day with the default level but
                    // restores the normal text colour in place of the white set above.
                    default:
                        txtDate.getBackground().setLevel(AttendanceEventModel.LEVEL_DEFAULT);
                        txtDate.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorText));
                }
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
