/*
 * Small working replacement of the maker's smartcalendar helper library, which no registry
 * serves; written from the app's callers.
 */
package ir.belmevik.smartcalendar;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes the cell adapter of a SmartCalendarView; the calendar asks for a new one for every month
 * it shows.
 */
public interface SmartCalendarCellAdapterFactory {
    SmartCalendarCellAdapter<? extends RecyclerView.ViewHolder> getInstance(Context context);
}
