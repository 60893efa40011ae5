/*
 * Lists every student from Student.getAllStudent with dividers between rows. Tapping a student
 * opens HiddenPreferenceViewActivity with that student's id under KEY_STUDENT_ID, so the screen
 * reads the preferences stored under that id. The toolbar arrow just finishes the activity.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.Student;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.adapters.HiddenStudentListAdapter;

import java.util.List;

public class HiddenStudentListActivity extends AppCompatActivity {

    private RecyclerView mStudentListRecyclerView;
    private HiddenStudentListAdapter mAdapter;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_student_list);

        mStudentListRecyclerView = findViewById(R.id.hidden_student_list_recyclerView);
        mToolbar = findViewById(R.id.hidden_student_list_toolbar);
        // A plain finish, without the custom exit animation; the tint below relies on the layout
        // giving the toolbar a navigation icon.
        mToolbar.setNavigationOnClickListener(view -> finish());
        DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);

        mStudentListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list is vertical, so a 1dp horizontal drawable separates rows and replaces the
        // default divider.
        DividerItemDecoration decoration=new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this,R.drawable.horizontal_divider_1dp));
        mStudentListRecyclerView.addItemDecoration(decoration);
        // Loaded once in onCreate; students added elsewhere show only after the screen is
        // reopened.
        List<Student> list = Student.getAllStudent(this);
        mAdapter = new HiddenStudentListAdapter(list);
        mAdapter.setStudentOnListItemClickListener(new OnListItemClickListener<Student>() {
            @Override
            public void onItemClicked(int position, Student model) {
                openPrefsDetailActivity(model);
            }
        });
        mStudentListRecyclerView.setAdapter(mAdapter);
    }

    private void openPrefsDetailActivity(Student model) {
        Intent intent = new Intent(this, HiddenPreferenceViewActivity.class);
        // getId also serves as the preferences file name that the detail screen reads.
        intent.putExtra(HiddenPreferenceViewActivity.KEY_STUDENT_ID, model.getId());
        startActivity(intent);
    }
}
