/*
 * Shows a list of students by full name, one row per student in the held list, and reports a tap
 * on a row to the registered listener with that row's position and student.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.Student;
import ir.zendalio.ati_school_student.R;

import java.util.List;

public class HiddenStudentListAdapter extends RecyclerView.Adapter<HiddenStudentListAdapter.HiddenListViewHolder> {
    private List<Student> mStudents;
    private OnListItemClickListener<Student> mStudentOnListItemClickListener;

    /**
     * Keeps the caller's list by reference. This class has no method to replace the list or
     * announce changes to it.
     */
    public HiddenStudentListAdapter(List<Student> mStudents) {
        this.mStudents = mStudents;
    }

    @NonNull
    @Override
    public HiddenListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hidden_student_list_item, viewGroup, false);
        return new HiddenListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HiddenListViewHolder hiddenListViewHolder, int i) {
        hiddenListViewHolder.bindView(mStudents.get(i));
    }

    @Override
    public int getItemCount() {
        return mStudents.size();
    }

    public void setStudentOnListItemClickListener(OnListItemClickListener<Student> listener) {
        this.mStudentOnListItemClickListener = listener;
    }

    class HiddenListViewHolder extends RecyclerView.ViewHolder {
        TextView txtStudentName;
        RelativeLayout root;

        public HiddenListViewHolder(@NonNull View itemView) {
            super(itemView);
            txtStudentName = itemView.findViewById(R.id.hidden_student_list_item_txtName);
            root = itemView.findViewById(R.id.hidden_student_list_item_root);
            // The position is read at click time, so it reflects any moves since binding. With no
            // listener set, taps are ignored.
            root.setOnClickListener(view -> {
                if (mStudentOnListItemClickListener != null) {
                    mStudentOnListItemClickListener.onItemClicked(getAdapterPosition(), mStudents.get(getAdapterPosition()));
                }
            });
        }

        void bindView(Student student) {
            // Only the full name is bound, and it is reset on every bind, so a recycled holder
            // never shows the previous student's name.
            txtStudentName.setText(student.getFullName());
        }
    }
}
