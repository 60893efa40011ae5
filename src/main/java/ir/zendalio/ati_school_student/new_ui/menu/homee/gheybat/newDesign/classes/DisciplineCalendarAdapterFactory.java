/*
 * Supplies the SmartCalendar library with its cell adapter: every getInstance call builds a new
 * DisciplineCalendarAdapter, and the given Context is not used.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.classes;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.adapters.DisciplineCalendarAdapter;
import ir.belmevik.smartcalendar.SmartCalendarCellAdapter;
import ir.belmevik.smartcalendar.SmartCalendarCellAdapterFactory;

public class DisciplineCalendarAdapterFactory implements SmartCalendarCellAdapterFactory {
    @Override
    public SmartCalendarCellAdapter<? extends RecyclerView.ViewHolder> getInstance(Context context) {
        return new DisciplineCalendarAdapter();
    }
}
