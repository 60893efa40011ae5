/*
 * Shows log entries in a RecyclerView, each row with a message and a time. addLog appends at the
 * end and caps the list at 50 entries by dropping the oldest one. setLogs swaps in a caller's list
 * wholesale.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.models.LogModel;

import java.util.LinkedList;

public class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {

    /**
     * A LinkedList keeps removal of the head entry in addLog cheap.
     */
    private LinkedList<LogModel> mLogs;

    public LogAdapter() {
        mLogs = new LinkedList<>();
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = R.layout.item_simple_list_text_view;
        View view = LayoutInflater.from(parent.getContext()).
                inflate(layout, parent, false);

        return new LogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        holder.txtLog.setText(mLogs.get(position).getMessage());
        holder.txtTime.setText(mLogs.get(position).getTime());
    }

    @Override
    public int getItemCount() {
        return mLogs.size();
    }


    /**
     * Keeps the caller's list itself, so later addLog calls change that same list.
     */
    public void setLogs(LinkedList<LogModel> logs) {
        mLogs = logs;
        notifyDataSetChanged();
    }

    /**
     * With 50 entries, adding one inserts it at position 50, then removes position 0, and the
     * count returns to 50. Each step is notified separately, so the view can animate both changes.
     */
    public void addLog(LogModel logModel) {
        mLogs.add(logModel);
        notifyItemInserted(mLogs.size() - 1);

        // keep at most 50 entries, dropping the oldest
        if (mLogs.size() > 50) {
            mLogs.remove(0);
            notifyItemRemoved(0);
        }
    }

    static class LogViewHolder extends RecyclerView.ViewHolder {
        TextView txtLog;
        TextView txtTime;

        public LogViewHolder(@NonNull View itemView) {
            super(itemView);

            txtLog = itemView.findViewById(R.id.item_log_textView);
            txtTime = itemView.findViewById(R.id.item_log_txtTime);
        }

    }

}
