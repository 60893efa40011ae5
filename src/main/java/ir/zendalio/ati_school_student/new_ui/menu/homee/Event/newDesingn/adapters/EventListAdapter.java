/*
 * Backs a RecyclerView list of events, where each row shows an event's title and its start and end
 * times. The adapter keeps the caller's list itself: setEventModels swaps that list, and
 * eventDeleted removes from it in place. Click and long-click listeners can be set after
 * construction. They receive the row's position and its EventModel, both looked up at tap time
 * through getAdapterPosition.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemLongClickListener;
import ir.zendalio.ati_school_student.Class.PersianNumberChanger;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.models.EventModel;

import java.util.List;
import java.util.Locale;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventListViewHolder> {

    /**
     * The caller's list reference, not a copy, so removals made by eventDeleted are seen by the
     * caller; it must not be null, since getItemCount calls size on it.
     */
    private List<EventModel> mEventModels;
    private OnListItemClickListener<EventModel> mOnItemClickListener;
    private OnListItemLongClickListener<EventModel> mOnItemLongClickListener;

    public EventListAdapter(List<EventModel> eventModels) {
        mEventModels = eventModels;
    }

    @NonNull
    @Override
    public EventListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_list_layout, parent, false);
        return new EventListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull EventListViewHolder holder, int position) {
        holder.bindView(mEventModels.get(position));
    }

    @Override
    public int getItemCount() {
        return mEventModels.size();
    }

    /***
     * Set and Update list of event models.
     * @param eventModels list of event models to show.
     */
    public void setEventModels(List<EventModel> eventModels) {
        mEventModels = eventModels;
        // notifyDataSetChanged rebinds every row, because the new list may differ from the old one
        // anywhere.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnListItemClickListener<EventModel> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnListItemLongClickListener<EventModel> onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    public void eventDeleted(EventModel eventModel) {
        // The index is read before remove because the element can no longer be found afterwards;
        // notifyItemRemoved then animates out just that row. Both indexOf and remove(Object) match
        // with equals, so they act on the first equal element.
        int position = mEventModels.indexOf(eventModel);

        mEventModels.remove(eventModel);

        notifyItemRemoved(position);
    }

    class EventListViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout root;
        TextView txtTitle;
        TextView txtDate;

        public EventListViewHolder(@NonNull View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.event_list_txtTitle);
            txtDate = itemView.findViewById(R.id.event_list_txtDate);

            root = itemView.findViewById(R.id.event_list_root);
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true, consuming the long press, only when a listener is set; with no
                    // listener it returns false and leaves the event unconsumed.
                    if (mOnItemLongClickListener != null) {
                        // getAdapterPosition is read at tap time, so the model passed matches the
                        // row's current place even if removals have shifted it since it was bound.
                        mOnItemLongClickListener.onItemLongClick(getAdapterPosition(), mEventModels.get(getAdapterPosition()));
                        return true;
                    }

                    return false;
                }
            });
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the long click, a tap with no listener set simply does nothing.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClicked(getAdapterPosition(), mEventModels.get(getAdapterPosition()));
                    }
                }
            });
        }

        /**
         * Rows show only the title and a time range, with no date. Each time is passed through
         * PersianNumberChanger.convertENGtoPER, and the two are joined with " - " in the fa
         * locale.
         */
        void bindView(EventModel eventModel) {
            txtTitle.setText(eventModel.getTitle());
            txtDate.setText(String.format(new Locale("fa"),
                    "%s - %s",
                    PersianNumberChanger.convertENGtoPER(eventModel.getStartTime()),
                    PersianNumberChanger.convertENGtoPER(eventModel.getEndTime())));
        }
    }
}
