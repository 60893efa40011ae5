/*
 * Bottom sheet that lets the user pick one lesson from a list passed in through getInstance. The
 * list travels in the fragment arguments, is read back in onCreate and bound to a RecyclerView in
 * onViewCreated. A tap on a row hands the lesson to the hosting activity, which acts as the
 * callback, and then closes the sheet. onStart restyles the dialog window and widens it on
 * tablets; since the sheet cannot be cancelled, picking a lesson is the only path in this class
 * that dismisses it.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.zendalio.ati_school_student.Class.InterfaceProject.DialogSelectCallback;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.adapters.SelectWeeklyProgramLessonAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models.WeeklyProgramContentModel;

import java.io.Serializable;
import java.util.List;

public class SelectLessonBottomSheet extends BottomSheetDialogFragment {

    /**
     * Lessons shown in the list; stays null when the fragment has no arguments.
     */
    private List<WeeklyProgramContentModel.Lesson> mLessonList;

    private RecyclerView mLessonListRecyclerView;

    //adapter
    private SelectWeeklyProgramLessonAdapter mLessonAdapter;

    //interface:
    private DialogSelectCallback<WeeklyProgramContentModel.Lesson> mCallback;

    public SelectLessonBottomSheet() {
        // Required empty public constructor
    }

    /**
     * Uses the tag to detect an already attached copy; a null manager means nothing is shown.
     */
    public void showDialog(FragmentManager fragmentManager, String tag) {
        //prevent open more than one instance:
        if (fragmentManager != null) {
            if (fragmentManager.findFragmentByTag(tag) == null) {
                this.show(fragmentManager, tag);
            }
        }
    }


    public static SelectLessonBottomSheet getInstance(List<WeeklyProgramContentModel.Lesson> lessonArrayList) {
        SelectLessonBottomSheet fragment = new SelectLessonBottomSheet();
        Bundle args = new Bundle();
        // The cast needs a list that is itself Serializable, such as an ArrayList; any other List
        // type throws ClassCastException here.
        args.putSerializable("mLessonList", (Serializable) lessonArrayList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and taps outside the sheet do not close it.
        this.setCancelable(false);
        if (getArguments() != null) {
            mLessonList = (List<WeeklyProgramContentModel.Lesson>) getArguments().getSerializable("mLessonList");
        }
        if (getActivity() != null) {
            // The hosting activity is expected to implement DialogSelectCallback, otherwise this
            // cast throws ClassCastException when the sheet is created.
            this.mCallback = (DialogSelectCallback<WeeklyProgramContentModel.Lesson>) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_class_weekly_program_select_lesson_bottom_sheet_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first, since it sets the RecyclerView field used below.
        findViews(view);

        //adapter
        mLessonAdapter = new SelectWeeklyProgramLessonAdapter(mLessonList);
        mLessonAdapter.setOnSelectLessonListener(new OnListItemClickListener<WeeklyProgramContentModel.Lesson>() {
            @Override
            public void onItemClicked(int position, WeeklyProgramContentModel.Lesson model) {
                //get callback:
                if (mCallback != null) {
                    // With no activity at creation the callback is skipped, but the sheet still
                    // closes.
                    mCallback.onSelect(model);
                }
                //exit :
                dismiss();
            }
        });
        //recyclerView:
        mLessonListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mLessonListRecyclerView.setAdapter(mLessonAdapter);

    }

    private void findViews(View view) {
        mLessonListRecyclerView = view.findViewById(R.id.dialog_select_lesson_bottom_sheet_recyclerView);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Clears the default backgrounds of both the window and the bottom-sheet container
                // each time the sheet starts.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                dialog.findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);

                // On tablets the width becomes 65% of the screen width, e.g. 1200 px gives
                // (int)(1200 * 0.65) = 780 px; elsewhere the default width stays.
                if (getResources().getBoolean(R.bool.isTablet)) {
                    double widthDialogSize = getResources().getDisplayMetrics().widthPixels;
                    int dialogSize = (int) (widthDialogSize * 0.65);
                    WindowManager.LayoutParams windowParams = window.getAttributes();
                    windowParams.width = dialogSize;
                    window.setAttributes(windowParams);
                }
            }
        }
    }

}
