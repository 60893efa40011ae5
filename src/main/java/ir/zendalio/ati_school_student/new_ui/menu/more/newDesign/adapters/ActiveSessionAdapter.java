/*
 * Lists active login sessions, each row showing last activity, device type, device serial and IP.
 * The adapter keeps whatever list it is given; setList swaps that list and itemRemoved edits it,
 * and each change is announced so the rows follow. A tap on a row's root view passes that row's
 * current position and model to the registered listener.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.models.ActiveSessionModel;

import java.util.List;

public class ActiveSessionAdapter extends RecyclerView.Adapter<ActiveSessionAdapter.ActiveSessionViewHolder> {
    private List<ActiveSessionModel> mActiveSessionModels;
    private OnListItemClickListener<ActiveSessionModel> mOnListItemClickListener;

    /**
     * Stores the caller's list reference, so later changes to it by either side affect the rows
     * shown.
     */
    public ActiveSessionAdapter(List<ActiveSessionModel> models) {
        mActiveSessionModels = models;
    }

    @NonNull
    @Override
    public ActiveSessionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_active_session_layout, viewGroup, false);
        return new ActiveSessionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ActiveSessionViewHolder activeSessionViewHolder, int i) {
        activeSessionViewHolder.bindView(mActiveSessionModels.get(i));
    }

    @Override
    public int getItemCount() {
        return mActiveSessionModels.size();
    }

    public void setOnListItemClickListener(OnListItemClickListener<ActiveSessionModel> listener) {
        mOnListItemClickListener = listener;
    }

    /**
     * Swaps in a new list and redraws every row, because no per-item difference is computed.
     */
    public void setList(List<ActiveSessionModel> models) {
        this.mActiveSessionModels = models;
        notifyDataSetChanged();
    }

    /**
     * The model must be in the list. indexOf finds it by equals, then that index is removed and
     * announced so RecyclerView animates only that row away.
     */
    public void itemRemoved(ActiveSessionModel model) {
        int index = mActiveSessionModels.indexOf(model);
        mActiveSessionModels.remove(index);
        notifyItemRemoved(index);
    }

    class ActiveSessionViewHolder extends RecyclerView.ViewHolder {
        TextView txtLastActivity;
        TextView txtDeviceType;
        TextView txtDeviceSerial;
        TextView txtIP;
        ConstraintLayout root;

        public ActiveSessionViewHolder(@NonNull View itemView) {
            super(itemView);
            txtLastActivity = itemView.findViewById(R.id.active_session_item_txtLastActivity);
            txtDeviceSerial = itemView.findViewById(R.id.active_session_item_txtDeviceSerial);
            txtDeviceType = itemView.findViewById(R.id.active_session_item_txtDeviceType);
            txtIP = itemView.findViewById(R.id.active_session_item_txtDeviceIP);
            root = itemView.findViewById(R.id.active_session_item_root);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder that is being removed or not yet laid out reports NO_POSITION. Such
                    // clicks are dropped rather than indexing the list with -1.
                    int position = getAdapterPosition();
                    if (mOnListItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        mOnListItemClickListener.onItemClicked(position, mActiveSessionModels.get(position));
                    }
                }
            });
        }

        void bindView(ActiveSessionModel model) {
            txtLastActivity.setText(model.getLastActivity());
            txtDeviceType.setText(model.getDeviceType());

            // A serial that is empty or only whitespace shows as "--", and a non-blank one is
            // shown untrimmed. The getter must not return null, since trim is called on it.
            String deviceSerial = !TextUtils.isEmpty(model.getDeviceSerial().trim()) ? model.getDeviceSerial() : "--";
            txtDeviceSerial.setText(deviceSerial);

            // The IP follows the same rule: a blank value becomes "--".
            String ip = !TextUtils.isEmpty(model.getDeviceIp().trim()) ? model.getDeviceIp() : "--";
            txtIP.setText(ip);
        }
    }
}
