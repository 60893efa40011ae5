/*
 * Shows discipline records as rows in the same item layout as the attendance list. Each row
 * displays a type, an optional description and an optional "zang" line. Every row is drawn the
 * same way: edge-image level 3 and both icons tinted with colorDelayed, because no score is read.
 * setDisciplineModels swaps in a new list and refreshes every row.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.adapters;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.models.DisciplineModel;

import java.util.ArrayList;
import java.util.List;

public class DisciplineListAdapter extends RecyclerView.Adapter<DisciplineListAdapter.DisciplineListViewHolder> {

    /**
     * Empty at first, so nothing is shown before setDisciplineModels is called.
     */
    private List<DisciplineModel> mDisciplineModels = new ArrayList<>();

    class DisciplineListViewHolder extends RecyclerView.ViewHolder{
        MaterialTextView txtDisciplineType;
        MaterialTextView txtDescription;
        MaterialTextView txtZang;
        ImageView imgEdge;
        ImageView imgDescription;
        ImageView imgZang;
        Group gupDescription;
        Group gupZang;

        /**
         * Looks up views by the attendance list's ids because it inflates that layout. The
         * description icon is replaced with ic_discipline once, at creation, so it also stays in
         * place on recycled rows.
         */
        public DisciplineListViewHolder(View itemView) {
            super(itemView);
            txtDisciplineType = itemView.findViewById(R.id.item_attendance_list_txtAttendanceType);
            txtDescription = itemView.findViewById(R.id.item_attendance_list_txtDescription);
            txtZang = itemView.findViewById(R.id.item_attendance_list_txtZang);
            imgEdge = itemView.findViewById(R.id.item_attendance_list_imgEdge);
            imgDescription = itemView.findViewById(R.id.item_attendance_list_imgDescription);
            imgZang = itemView.findViewById(R.id.item_attendance_list_imgZang);
            gupDescription = itemView.findViewById(R.id.item_attendance_list_gupDescription);
            gupZang = itemView.findViewById(R.id.item_attendance_list_gupZang);
            imgDescription.setImageResource(R.drawable.ic_discipline);
        }

        public void bindView(DisciplineModel disciplineModel){
            txtDisciplineType.setText(disciplineModel.getType());
            // Null or empty text hides both the icon and the text of that group.
            if (TextUtils.isEmpty(disciplineModel.getDescription()))
                gupDescription.setVisibility(View.GONE);
            else {
                gupDescription.setVisibility(View.VISIBLE);
                txtDescription.setText(disciplineModel.getDescription());
            }

            if (TextUtils.isEmpty(disciplineModel.getZang()))
                gupZang.setVisibility(View.GONE);
            else {
                gupZang.setVisibility(View.VISIBLE);
                txtZang.setText(disciplineModel.getZang());
            }
            // Fixed for every record: level 3 and colorDelayed, the same pair the attendance list
            // uses for score -3.
            int color = ContextCompat.getColor(itemView.getContext(), R.color.colorDelayed);
            int imgEdgeLevel =  3;
            imgEdge.setImageLevel(imgEdgeLevel);
            if (color != 0) {
                ImageViewCompat.setImageTintList(imgDescription, ColorStateList.valueOf(color));
                ImageViewCompat.setImageTintList(imgZang, ColorStateList.valueOf(color));
            }

        }
    }

    @Override
    public DisciplineListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attendance_list_layout, parent, false);
        return new DisciplineListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DisciplineListViewHolder holder, int position) {
        holder.bindView(mDisciplineModels.get(position));
    }

    /**
     * Stores the list reference and redraws everything. A null list would make getItemCount throw.
     */
    public void setDisciplineModels(List<DisciplineModel> disciplineModels) {
        mDisciplineModels = disciplineModels;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDisciplineModels.size();
    }


}
