/*
 * Shows a bottom sheet listing the lessons it is given and hands the tapped lesson on to a content
 * menu sheet. getInstance stores the list in the argument Bundle. onCreate reads it back and
 * closes the sheet when it is null or empty, and onViewCreated binds it to the RecyclerView
 * through SelectWeeklyProgramLessonAdapter. Tapping a lesson shows
 * WeeklyProgramContentMenuBottomSheet for that lesson and dismisses this sheet. onStart clears the
 * window and sheet backgrounds and, on tablets, narrows the window.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.activities.VirtualClassActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.adapters.SelectWeeklyProgramLessonAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models.WeeklyProgramContentModel;

import java.io.Serializable;
import java.util.List;

public class WeeklyProgramSelectLessonBottomSheet extends BottomSheetDialogFragment {

    /**
     * Filled only from the arguments in onCreate, and the adapter is built on this same reference.
     */
    private List<WeeklyProgramContentModel.Lesson> mLessonList;
    private RecyclerView mLessonListRecyclerView;

    /**
     * Callers use this instead of show(). It does nothing when the manager is null or a fragment
     * already sits under the tag, so repeated taps cannot stack two copies.
     */
    public void showDialog(FragmentManager fragmentManager, String tag) {
        if (fragmentManager == null || fragmentManager.findFragmentByTag(tag) != null) return;
        show(fragmentManager, tag);
    }

    /**
     * Keeping the list in the arguments rather than only in a field lets it survive the fragment
     * being recreated by the framework.
     */
    public static WeeklyProgramSelectLessonBottomSheet getInstance(List<WeeklyProgramContentModel.Lesson> lessonList){
        WeeklyProgramSelectLessonBottomSheet weeklyProgramSelectLessonBottomSheet = new WeeklyProgramSelectLessonBottomSheet();
        Bundle bundle = new Bundle();
        // The cast needs a list implementation that is Serializable, such as ArrayList; any other
        // type throws ClassCastException here.
        bundle.putSerializable("mLessonList", (Serializable) lessonList);
        weeklyProgramSelectLessonBottomSheet.setArguments(bundle);
        return weeklyProgramSelectLessonBottomSheet;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        if (data != null){
            // This is an unchecked cast back to the list type that getInstance stored under the
            // same key.
            mLessonList = (List<WeeklyProgramContentModel.Lesson>) data.getSerializable("mLessonList");
        }

        // With nothing to choose from, the sheet closes straight away.
        if (mLessonList == null || mLessonList.size() == 0) dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_class_weekly_program_select_lesson_bottom_sheet_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);

        SelectWeeklyProgramLessonAdapter adapter = new SelectWeeklyProgramLessonAdapter(mLessonList);
        // A tap replaces this sheet with the content menu for the chosen lesson. The menu is shown
        // first, and then this sheet is dismissed.
        adapter.setOnSelectLessonListener(new OnListItemClickListener<WeeklyProgramContentModel.Lesson>() {
            @Override
            public void onItemClicked(int position, WeeklyProgramContentModel.Lesson model) {
                openClassWeekLyProgramContentMenuBottomSheet(model);
                dismiss();
            }
        });

        mLessonListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mLessonListRecyclerView.setAdapter(adapter);
    }

    private void openVirtualClassActivity(WeeklyProgramContentModel.Lesson model){
        Intent intent = new Intent(getContext(), VirtualClassActivity.class);
        intent.putExtra("wp_id", model.getWeeklyProgramId());
        startActivity(intent);

        dismiss();
    }

    private void openClassWeekLyProgramContentMenuBottomSheet(WeeklyProgramContentModel.Lesson model){
        WeeklyProgramContentMenuBottomSheet bottomSheet = WeeklyProgramContentMenuBottomSheet.getInstance(model);
        // The fixed tag makes showDialog's duplicate check refuse a second menu while one is
        // already showing.
        bottomSheet.showDialog(getFragmentManager(), "content_menu_bottom_sheet");
    }

    private void findViews(View v) {
        mLessonListRecyclerView = v.findViewById(R.id.dialog_select_lesson_bottom_sheet_recyclerView);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window changes are made here because by onStart the dialog and its window have been
        // created.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // design_bottom_sheet is the Material container that wraps the inflated layout.
                // Clearing both its background and the window background leaves only the layout's
                // own background visible.
                View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);

                // On tablets the sheet takes only part of the screen width
                boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                if (isTablet) {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    int width = displayMetrics.widthPixels;
                    // Example: a screen 1280 px wide gives (int)(1280 × 0.65) = 832 px. Only the
                    // width attribute is changed; the other window attributes stay as they were.
                    int bottomSheetWidth = (int) ((double) width * 0.65);
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = bottomSheetWidth;
                    window.setAttributes(layoutParams);
                }
            }
        }
    }
}
