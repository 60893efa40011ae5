/*
 * Shows a day's attendance records as rows. Each row has a type label, an optional description and
 * an optional "zang" line. The list is replaced as a whole through setAttendanceModels, which also
 * triggers a full refresh. While binding, the numeric score chooses a colour and an edge-image
 * level: -3 gives level 3, -4 gives level 1 and -5 gives level 2. The colour tints both icons. Any
 * other score shows edge level 0 and restores the icons' layout tints.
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
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.models.AttendanceModel;

import java.util.ArrayList;
import java.util.List;

public class AttendanceListAdapter extends RecyclerView.Adapter<AttendanceListAdapter.AttendanceListViewHolder> {

    /**
     * Starts empty, so the list shows no rows until setAttendanceModels is called.
     */
    private List<AttendanceModel> mAttendanceModels = new ArrayList<>();

    class AttendanceListViewHolder extends RecyclerView.ViewHolder{
        MaterialTextView txtAttendanceType;
        MaterialTextView txtDescription;
        MaterialTextView txtZang;
        ImageView imgEdge;
        ImageView imgDescription;
        ImageView imgZang;
        Group gupDescription;
        Group gupZang;
        /**
         * Captured once from the inflated layout so that recycled rows bound with an unknown score
         * can get the original tint back after a coloured one.
         */
        private final ColorStateList defaultDescriptionTint;
        private final ColorStateList defaultZangTint;
        public AttendanceListViewHolder(View itemView){
            super(itemView);
            txtAttendanceType = itemView.findViewById(R.id.item_attendance_list_txtAttendanceType);
            txtDescription = itemView.findViewById(R.id.item_attendance_list_txtDescription);
            txtZang = itemView.findViewById(R.id.item_attendance_list_txtZang);
            imgEdge = itemView.findViewById(R.id.item_attendance_list_imgEdge);
            imgDescription = itemView.findViewById(R.id.item_attendance_list_imgDescription);
            imgZang = itemView.findViewById(R.id.item_attendance_list_imgZang);
            gupDescription = itemView.findViewById(R.id.item_attendance_list_gupDescription);
            gupZang = itemView.findViewById(R.id.item_attendance_list_gupZang);
            defaultDescriptionTint = ImageViewCompat.getImageTintList(imgDescription);
            defaultZangTint = ImageViewCompat.getImageTintList(imgZang);
        }

        public void bindView(AttendanceModel attendanceModel){
            txtAttendanceType.setText(attendanceModel.getType());
            // TextUtils.isEmpty treats both null and "" as empty, so either one hides the whole
            // description group, both the icon and the text.
            if (TextUtils.isEmpty(attendanceModel.getDescription()))
                gupDescription.setVisibility(View.GONE);
            else {
                gupDescription.setVisibility(View.VISIBLE);
                txtDescription.setText(attendanceModel.getDescription());
            }

            if (TextUtils.isEmpty(attendanceModel.getZang()))
                gupZang.setVisibility(View.GONE);
            else {
                gupZang.setVisibility(View.VISIBLE);
                txtZang.setText(attendanceModel.getZang());
            }
            // Zero here means that no score colour was picked. The edge level stays 0 unless one
            // of the three codes matches.
            int color = 0;
            int imgEdgeLevel = 0;

            // The score string must parse as an integer, or binding throws NumberFormatException.
            // For example, "-5" picks colorAbsentAcceptable and edge level 2.
            switch (Integer.parseInt(attendanceModel.getScore())) {
                case -3:
                    //delayed
                    color = ContextCompat.getColor(itemView.getContext(), R.color.colorDelayed);
                    imgEdgeLevel = 3;
                    break;
                case -4:
                    //absent not acceptable
                    color = ContextCompat.getColor(itemView.getContext(), R.color.colorAbsentNotAcceptable);
                    imgEdgeLevel = 1;
                    break;
                case -5:
                    //absent acceptable
                    color = ContextCompat.getColor(itemView.getContext(), R.color.colorAbsentAcceptable);
                    imgEdgeLevel = 2;
                    break;
            }
            // The level is set on every bind, including 0 for unmatched scores, so a recycled row
            // never keeps a previous row's edge.
            imgEdge.setImageLevel(imgEdgeLevel);
            // For scores outside the three codes, color stays 0 and both icons get back the layout's tint.
            if (color != 0) {
                ImageViewCompat.setImageTintList(imgDescription, ColorStateList.valueOf(color));
                ImageViewCompat.setImageTintList(imgZang, ColorStateList.valueOf(color));
            } else {
                ImageViewCompat.setImageTintList(imgDescription, defaultDescriptionTint);
                ImageViewCompat.setImageTintList(imgZang, defaultZangTint);
            }

        }
    }

    @Override
    public AttendanceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attendance_list_layout, parent, false);
        return new AttendanceListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttendanceListViewHolder holder, int position) {
        holder.bindView(mAttendanceModels.get(position));
    }

    /**
     * Keeps the given list reference and redraws every row. The list must not be null, because
     * getItemCount calls size on it.
     */
    public void setAttendanceModels(List<AttendanceModel> attendanceModels) {
        mAttendanceModels = attendanceModels;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAttendanceModels.size();
    }


}
