/*
 * Shows a list of SchoolModel rows, each with a name, a checkbox showing the model's selected
 * flag, and a delete button. The list is kept by reference rather than copied, so the owner must
 * notify the adapter after changing it. Row taps and delete taps go to two optional listeners,
 * along with the holder's current adapter position and the model at that position.
 */
package ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.models.SchoolModel;

import java.util.List;

public class ChangeSchoolAdapter extends RecyclerView.Adapter<ChangeSchoolAdapter.ChangeSchoolViewHolder>
{
    /**
     * Shared with the caller; getItemCount and both click handlers read it at call time.
     */
    private List<SchoolModel> mSchoolModels;

    private OnListItemClickListener<SchoolModel> mOnSchoolClickListener;
    private OnListItemClickListener<SchoolModel> mOnDeleteClickListener;

    public ChangeSchoolAdapter(List<SchoolModel> mSchoolModels)
    {
        this.mSchoolModels = mSchoolModels;
    }

    @NonNull
    @Override
    public ChangeSchoolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_change_school_layout, parent, false);

        return new ChangeSchoolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChangeSchoolViewHolder holder, int position)
    {
        // bindView sets both the checkbox and the name from the model, so a recycled holder keeps
        // no state from its previous row.
        holder.bindView(mSchoolModels.get(position));
    }

    @Override
    public int getItemCount()
    {
        return mSchoolModels.size();
    }

    public void setOnSchoolClickListener(OnListItemClickListener<SchoolModel> mOnSchoolClickListener)
    {
        this.mOnSchoolClickListener = mOnSchoolClickListener;
    }

    public void setOnDeleteClickListener(OnListItemClickListener<SchoolModel> mOnDeleteClickListener)
    {
        this.mOnDeleteClickListener = mOnDeleteClickListener;
    }

    class ChangeSchoolViewHolder extends RecyclerView.ViewHolder
    {
        TextView txtSchoolName;
        CheckBox chbSelected;
        ImageButton imgDelete;
        LinearLayout root;

        public ChangeSchoolViewHolder(@NonNull View view)
        {
            super(view);

            txtSchoolName = view.findViewById(R.id.item_change_school_txtName);
            chbSelected = view.findViewById(R.id.item_change_school_chbSelected);
            imgDelete = view.findViewById(R.id.item_change_school_imgDelete);
            root = view.findViewById(R.id.item_change_school_root);

            // Listeners are attached once per holder, not on each bind. They look up the position
            // at click time, so a recycled holder reports whichever row it shows now.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap on the row does nothing.
                    if (mOnSchoolClickListener != null)
                    {
                        mOnSchoolClickListener.onItemClicked(getAdapterPosition(),mSchoolModels.get(getAdapterPosition()));
                    }
                }
            });

            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnDeleteClickListener != null)
                    {
                        mOnDeleteClickListener.onItemClicked(getAdapterPosition(), mSchoolModels.get(getAdapterPosition()));
                    }
                }
            });
        }

        void bindView(SchoolModel schoolModel)
        {
            // Nothing in this adapter writes the checkbox state back into the model, so the
            // checkbox only displays the flag.
            chbSelected.setChecked(schoolModel.isSelected());
            txtSchoolName.setText(schoolModel.getName());
        }
    }
}
