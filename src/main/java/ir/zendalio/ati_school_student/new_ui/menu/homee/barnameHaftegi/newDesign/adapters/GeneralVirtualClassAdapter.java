/*
 * Shows lesson names as cards and marks active classes with a border. A card whose status equals
 * "1" gets a 1dp stroke in colorActiveClassRoom. Any other status gets no stroke. Clicks on a
 * row's root layout report the position and model to the listener set through
 * setOnGeneralVirtualClassModelClickListener; with no listener set, clicks do nothing.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.adapters;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models.GeneralVirtualClassModel;

import java.util.List;

public class GeneralVirtualClassAdapter extends RecyclerView.Adapter<GeneralVirtualClassAdapter.GeneralVirtualClassViewHolder> {

    /**
     * The adapter reads this list by index for binding and for clicks, so its size must stay in
     * step with the notify calls made on the adapter.
     */
    private List<GeneralVirtualClassModel> mGeneralVirtualClassModels;

    private OnListItemClickListener<GeneralVirtualClassModel> mOnGeneralVirtualClassModelClickListener;

    public GeneralVirtualClassAdapter(List<GeneralVirtualClassModel> generalVirtualClassModels) {
        mGeneralVirtualClassModels = generalVirtualClassModels;
    }

    @NonNull
    @Override
    public GeneralVirtualClassViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        View view = inflater.inflate(R.layout.item_general_virtual_class_layout, viewGroup, false);

        return new GeneralVirtualClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GeneralVirtualClassViewHolder generalVirtualClassViewHolder, int i) {
        GeneralVirtualClassModel generalVirtualClassModel = mGeneralVirtualClassModels.get(i);
        generalVirtualClassViewHolder.bindView(generalVirtualClassModel);
    }


    @Override
    public int getItemCount() {
        return mGeneralVirtualClassModels.size();
    }

    class GeneralVirtualClassViewHolder extends RecyclerView.ViewHolder {

        TextView txtLessonName;
        MaterialCardView cardRoot;
        RelativeLayout root;

        public GeneralVirtualClassViewHolder(@NonNull View itemView) {
            super(itemView);

            txtLessonName = itemView.findViewById(R.id.general_virtual_class_item_txtLessonName);
            cardRoot = itemView.findViewById(R.id.general_virtual_class_item_card_root);
            root = itemView.findViewById(R.id.general_virtual_class_item_root);

            // The listener is attached once per holder, not on each bind. The model is looked up
            // by the current adapter position at click time.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnGeneralVirtualClassModelClickListener != null) {
                        mOnGeneralVirtualClassModelClickListener.onItemClicked(getAdapterPosition(), mGeneralVirtualClassModels.get(getAdapterPosition()));
                    }
                }
            });
        }

        void bindView(GeneralVirtualClassModel generalVirtualClassModel) {
            txtLessonName.setText(generalVirtualClassModel.getLessonName());
            // getStatus() must not be null here, or equals throws. Only the exact string "1"
            // counts as active.
            if (generalVirtualClassModel.getStatus().equals("1")) {
                // active class
                int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        1, itemView.getResources().getDisplayMetrics());
                cardRoot.setStrokeWidth(strokeWidth);
                cardRoot.setStrokeColor(ContextCompat.getColor(itemView.getContext(), R.color.colorActiveClassRoom));
            } else {
                // deactive class
                cardRoot.setStrokeWidth(0);
            }
        }
    }

    public void setOnGeneralVirtualClassModelClickListener(OnListItemClickListener<GeneralVirtualClassModel> onGeneralVirtualClassModelClickListener) {
        mOnGeneralVirtualClassModelClickListener = onGeneralVirtualClassModelClickListener;
    }
}
