/*
 * Lists payable turnover items, each with a pay button, plus a multi-select edit mode. A long
 * press on a row turns edit mode on and selects that row. After that, the checkbox toggles each
 * model's selected flag and reports the full selected list to the select listener. Each bind
 * stores a per-position lambda in a SparseArray, and setEditMode calls every stored lambda to swap
 * the pay icon and the checkbox with a short fade. Selection lives on the models, so it survives
 * scrolling and rebinding, and leaving edit mode clears it for every model.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.adapters;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.models.TurnoverModel;

import java.util.ArrayList;
import java.util.List;

public class TurnoverAdapter extends RecyclerView.Adapter<TurnoverAdapter.TurnoverViewHolder> {

    private List<TurnoverModel> mTurnoverModels;
    private OnListItemClickListener<TurnoverModel> mOnPayClickListener;
    private OnListItemClickListener<List<TurnoverModel>> mOnSelectListener;
    /**
     * Read at click time and in bindView; while true, pay clicks are ignored and rows show the
     * checkbox instead of the pay icon.
     */
    private boolean isEditMode ;
    /**
     * Keyed by the adapter position at bind time; a later bind at the same position overwrites the
     * entry, so each key holds the lambda of the holder most recently bound there.
     */
    private SparseArray<OnStateChangeListener> mStateChangeListenerHolder = new SparseArray<>();

    public TurnoverAdapter(List<TurnoverModel> turnoverModels) {
        this.mTurnoverModels = turnoverModels;
    }

    @Override
    public TurnoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_turnover_layout, parent, false);
        TurnoverViewHolder holder = new TurnoverViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(TurnoverViewHolder holder, int position) {
        holder.bindView(mTurnoverModels.get(position));
    }

    @Override
    public int getItemCount() {
        return mTurnoverModels.size();
    }



    public void setOnPayClickListener(OnListItemClickListener<TurnoverModel> clickListener) {
        mOnPayClickListener = clickListener;
    }

    public void setList(List<TurnoverModel> list) {
        mTurnoverModels = list;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * The flag is stored before notifying, so rows bound during or after the switch read the new
     * mode in bindView.
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        notifyEditMode(editMode);
    }

    public void setOnSelectListener(OnListItemClickListener<List<TurnoverModel>> listener) {
        mOnSelectListener = listener;
    }

    /**
     * Scans the whole current list on each call and returns a new list, which is empty when
     * nothing is selected.
     */
    public List<TurnoverModel> getSelectedItems() {
        List<TurnoverModel> list = new ArrayList<>();
        for (TurnoverModel model : mTurnoverModels) {
            if (model.isSelected()) {
                list.add(model);
            }
        }
        return list;
    }
    public void notifyEditMode(boolean active) {

        // Every stored lambda is called, whether or not its holder is on screen; null entries are
        // skipped.
        for (int i = 0; i < mStateChangeListenerHolder.size(); i++) {
            if (mStateChangeListenerHolder.valueAt(i) != null) {
                mStateChangeListenerHolder.valueAt(i).onStateChanged(active);
            }
        }


        // Flags are cleared only when leaving edit mode; entering keeps them, so the row picked by
        // a long press stays selected.
        if (!active) {
            for (TurnoverModel model :  mTurnoverModels) {
                model.setSelected(false);
            }
        }
    }

    /**
     * Callback each bound row registers to react to mode changes; isActive true means edit mode
     * has just been turned on.
     */
    private interface OnStateChangeListener {
        void onStateChanged(boolean isActive);
    }

    class TurnoverViewHolder extends RecyclerView.ViewHolder {
        TextView txtPaymentCauseDescription;
        TextView txtDebtStatus;
        TextView txtPaymentCost;
        ImageView imgPay;
        CheckBox chbSelect;
        LinearLayout btnPay;
        ConstraintLayout root;


        public TurnoverViewHolder(View itemView) {
            super(itemView);
            txtPaymentCauseDescription = itemView.findViewById(R.id.payment_item_txtPaymentCause);
            txtDebtStatus = itemView.findViewById(R.id.payment_item_txtDebtStatus);
            txtPaymentCost = itemView.findViewById(R.id.payment_item_txtPaymentCost);
            imgPay = itemView.findViewById(R.id.payment_item_imgPay);
            chbSelect = itemView.findViewById(R.id.payment_item_chbSelect);
            btnPay = itemView.findViewById(R.id.payment_item_btnPay);
            root = itemView.findViewById(R.id.payment_item_root);

            btnPay.setOnClickListener(view -> {

                if (isEditMode) {
                    return;
                }

                if (mOnPayClickListener != null) {
                    // The position is read at click time, not captured at bind time, so the click
                    // maps to the model the row currently shows.
                    mOnPayClickListener.onItemClicked(getAdapterPosition(), mTurnoverModels.get(getAdapterPosition()));
                }
            });

            // A long press starts edit mode with this row chosen; then the checkboxes choose rows.
            root.setOnLongClickListener(view -> {
                // While already in edit mode, the long press is left unconsumed; otherwise it is
                // consumed by returning true.
                if (isEditMode) return false;
                // Edit mode is switched on first so the checkboxes appear, then the row is
                // selected; a long press on row 3 with nothing selected gives edit mode on, model
                // 3 selected and the listener called with 3 and a one-item list.
                setEditMode(true);
                selectCurrentItem();
                return true;
            });
            chbSelect.setOnClickListener(view -> selectCurrentItem());
        }

        /**
         * Flips the model's selected flag and sets the checkbox to match; for a checkbox click
         * this overrides the checkbox's own toggle with the model's new state.
         */
        private void selectCurrentItem() {
            TurnoverModel model = mTurnoverModels.get(getAdapterPosition());
            if (model.isSelected()) {
                model.setSelected(false);
                chbSelect.setChecked(false);
            } else {
                model.setSelected(true);
                chbSelect.setChecked(true);
            }
            // The listener receives the row position and a freshly built list of all selected
            // models.
            if (mOnSelectListener != null) mOnSelectListener.onItemClicked(getAdapterPosition(), getSelectedItems());
        }

        public void bindView(TurnoverModel model) {

            txtDebtStatus.setText(model.getDebtStatus());

            // A cost above zero is shown in the debt color; zero or a negative cost is shown in
            // green.
            if (model.getCost() > 0) {
                txtDebtStatus.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorTextDebt));
            } else {
                txtDebtStatus.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.light_green));
            }

            txtPaymentCost.setText(model.getFormattedDebt());
            txtPaymentCauseDescription.setText(model.getCauseDescription());

            // The lambda captures this holder's views, so a mode change animates whichever holder
            // registered it.
            OnStateChangeListener listener = isActive -> {
                if (isActive) {
                    switchView(imgPay, chbSelect);
                    btnPay.setEnabled(false);
                } else {
                    switchView(chbSelect, imgPay);
                    btnPay.setEnabled(true);
                    chbSelect.setChecked(false);
                }
            };

            mStateChangeListenerHolder.put(getAdapterPosition(), listener);

            // Show the current mode's views at once, without the switch animation.
            imgPay.animate().cancel();
            // Cancelling a running fade stops its end action from hiding the view after this bind,
            // and the alpha reset undoes a fade stopped midway.
            chbSelect.animate().cancel();
            imgPay.setAlpha(1f);
            chbSelect.setAlpha(1f);
            imgPay.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
            chbSelect.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            btnPay.setEnabled(!isEditMode);

            chbSelect.setChecked(model.isSelected());

            // Skips the checkbox's check animation, so a recycled row shows its state at once.
            chbSelect.jumpDrawablesToCurrentState();
        }

        /**
         * Fades hidedView out over 100 ms and then sets it GONE, while showView starts at alpha 0
         * and fades in over the same time.
         */
        private void switchView(View hidedView, View showView) {
            hidedView.animate().alpha(0f).setDuration(100).withEndAction(() -> hidedView.setVisibility(View.GONE)).start();
            showView.setAlpha(0f);
            showView.setVisibility(View.VISIBLE);
            showView.animate().alpha(1f).setDuration(100).start();
        }
    }
}
