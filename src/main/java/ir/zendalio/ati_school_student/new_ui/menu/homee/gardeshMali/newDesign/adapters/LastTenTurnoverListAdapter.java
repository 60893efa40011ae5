/*
 * Shows a list of turnover records in a RecyclerView, with one inflated row per model.
 * onCreateViewHolder inflates the row layout, and the holder looks up its child views once.
 * onBindViewHolder passes the model at a position to bindView, which fills the texts and picks the
 * colors and icon from isDebtor. setList swaps the backing list and redraws every row. The adapter
 * keeps the list it is given by reference, so outside changes to that list show only after a
 * notify call.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.models.LastTenTurnoverModel;

import java.util.List;

public class LastTenTurnoverListAdapter extends RecyclerView.Adapter<LastTenTurnoverListAdapter.LastTenViewHolder> {

    /**
     * This list is not null-checked: getItemCount and onBindViewHolder call size() and get() on it
     * directly, so a null list throws as soon as the RecyclerView asks for items.
     */
    private List<LastTenTurnoverModel> mLastTenTurnoverModels;

    public LastTenTurnoverListAdapter(List<LastTenTurnoverModel> lastTenTurnoverModels) {
        this.mLastTenTurnoverModels = lastTenTurnoverModels;
    }

    @Override
    public LastTenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_last_ten_turnover_list_layout, parent, false);
        return new LastTenViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LastTenViewHolder holder, int position) {
        holder.bindView(mLastTenTurnoverModels.get(position));
    }

    @Override
    public int getItemCount() {
        return mLastTenTurnoverModels.size();
    }

    public void setList(List<LastTenTurnoverModel> modelList) {
        mLastTenTurnoverModels = modelList;
        // No positions are known for the new list, so every visible row is rebound rather than
        // only changed ones.
        notifyDataSetChanged();
    }


    class LastTenViewHolder extends RecyclerView.ViewHolder {

        TextView txtDate, txtCost, txtDebtStatus, txtDocumentNumber, txtDescription, txtCostUnit ;
        ImageView imgPayIcon ;
        FrameLayout mPayIconContainer;
        public LastTenViewHolder(View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.last_ten_turnover_txtDate);
            txtCost = itemView.findViewById(R.id.last_ten_turnover_txtCost);
            txtCostUnit = itemView.findViewById(R.id.last_ten_turnover_txtCostUnit);
            txtDebtStatus = itemView.findViewById(R.id.last_ten_turnover_txtDebtStatus);
            txtDocumentNumber = itemView.findViewById(R.id.last_ten_turnover_txtDocumentNumber);
            txtDescription = itemView.findViewById(R.id.last_ten_turnover_txtDescription);
            imgPayIcon = itemView.findViewById(R.id.last_ten_turnover_imgPayIcon);
            mPayIconContainer = itemView.findViewById(R.id.last_ten_turnover_payIconContainer);
        }

        public void bindView(LastTenTurnoverModel model) {
            txtDate.setText(model.getDate());
            txtCost.setText(model.getCost());
            txtDebtStatus.setText(model.getDebtStatus());
            txtDescription.setText(model.getDescription());
            txtDocumentNumber.setText(model.getDocumentNumber());

            // Both branches set the colors and the icon because holders are recycled; a row last
            // bound to a debtor would otherwise stay red when rebound to a paid record.
            if (model.isDebtor()) {
                changeColor(R.color.colorMaterialRedDark);
                imgPayIcon.setImageResource(R.drawable.ic_payment_recorded);
            } else {
                changeColor(R.color.light_green);
                imgPayIcon.setImageResource(R.drawable.ic_payed);
            }
        }

        /**
         * The color argument is a color resource id, not an ARGB value: the text colors resolve it
         * through ContextCompat, while setBackgroundResource takes the id as is.
         */
        private void changeColor(int color) {
            txtDebtStatus.setTextColor(ContextCompat.getColor(itemView.getContext(), color));
            txtCostUnit.setTextColor(ContextCompat.getColor(itemView.getContext(), color));
            txtCost.setTextColor(ContextCompat.getColor(itemView.getContext(), color));
            mPayIconContainer.setBackgroundResource(color);
        }
    }
}
