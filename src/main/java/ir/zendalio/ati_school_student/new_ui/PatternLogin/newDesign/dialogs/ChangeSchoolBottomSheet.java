/*
 * A bottom sheet that lists the given schools and lets the user pick one, delete one or ask to add
 * one. getInstance keeps the list and three callbacks in fields rather than fragment arguments, so
 * the sheet works only as built there. onViewCreated builds a ChangeSchoolAdapter over that list
 * and wraps its callbacks so each action also dismisses the sheet. Picking a school first records
 * its id as the active student through SHP_General, then notifies the caller. onStart makes the
 * backgrounds transparent and narrows the window on tablets.
 */
package ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.SHP_General;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.adapters.ChangeSchoolAdapter;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.models.SchoolModel;

import java.util.List;

public class ChangeSchoolBottomSheet extends BottomSheetDialogFragment
{
    private ChangeSchoolAdapter mSchoolAdapter;
    private List<SchoolModel> mSchoolModels;

    private RecyclerView mSchoolNamesRecyclerView;
    private LinearLayout mAddSchoolContainer;

    private OnCreateClassClickListener mOnCreateSchoolClickListener;
    private OnListItemClickListener<SchoolModel> mOnSchoolClickListener;
    private OnListItemClickListener<SchoolModel> mOnDeleteClickListener;

    /**
     * Nothing is saved in a Bundle, so these values last only as long as this instance; onCreate
     * handles the recreated case.
     */
    public static ChangeSchoolBottomSheet getInstance(List<SchoolModel> schoolModels,
                                                      OnCreateClassClickListener onCreateSchoolClickListener,
                                                      OnListItemClickListener<SchoolModel> onSchoolClickListener,
                                                      OnListItemClickListener<SchoolModel> onDeleteClickListener) {
        ChangeSchoolBottomSheet sheet = new ChangeSchoolBottomSheet();

        sheet.mSchoolModels = schoolModels;
        sheet.mOnCreateSchoolClickListener = onCreateSchoolClickListener;
        sheet.mOnSchoolClickListener = onSchoolClickListener;
        sheet.mOnDeleteClickListener = onDeleteClickListener;

        return sheet;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the framework, the fragment has lost what getInstance set, so it closes.
        if (savedInstanceState != null) dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_change_school_bottom_sheet_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();

        // The adapter is created only after findViews and initViews. It shares the same list
        // object the caller passed to getInstance.
        mSchoolAdapter = new ChangeSchoolAdapter(mSchoolModels);

        mSchoolAdapter.setOnSchoolClickListener(new OnListItemClickListener<SchoolModel>() {
            @Override
            public void onItemClicked(int position, SchoolModel data) {
                // The active student is saved before the caller's listener runs, and the sheet is
                // dismissed only after the listener returns.
                setCurrentStudent(data);

                if (mOnSchoolClickListener != null)
                {
                    mOnSchoolClickListener.onItemClicked(position, data);
                }

                dismiss();
            }
        });

        mSchoolAdapter.setOnDeleteClickListener(new OnListItemClickListener<SchoolModel>() {
            @Override
            public void onItemClicked(int position, SchoolModel data) {
                mOnDeleteClickListener.onItemClicked(position, data);

                // The sheet closes after every delete rather than removing the row itself, and the
                // adapter is not notified here.
                dismiss();
            }
        });

        // A vertical LinearLayoutManager is set before the adapter, so the rows are laid out as a
        // single list.
        mSchoolNamesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSchoolNamesRecyclerView.setAdapter(mSchoolAdapter);
    }

    private void setCurrentStudent(SchoolModel data) {
        new SHP_General(getContext()).set_Active_Student(data.getId());
    }

    private void findViews(View view)
    {
        mSchoolNamesRecyclerView = view.findViewById(R.id.dialog_change_school_recyclerView);
        mAddSchoolContainer = view.findViewById(R.id.dialog_change_school_addSchoolContainer);
    }

    private void initViews()
    {
        mAddSchoolContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no create listener, the tap does nothing and the sheet stays open.
                if (mOnCreateSchoolClickListener != null)
                {
                    mOnCreateSchoolClickListener.onCreateClicked();
                    
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs once the dialog exists, so its window can be styled here, and styling is
        // skipped if either the dialog or the window is null.
        Dialog dialog = getDialog();
        if (null != dialog)
        {

            Window window = dialog.getWindow();
            if (window != null )
            {
                // Both the window and the Material design_bottom_sheet container are cleared, so
                // only the inflated layout's own background is drawn.
                window.setBackgroundDrawableResource(android.R.color.transparent);

                View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);

                // On tablets the sheet takes only part of the screen width
                boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                if (isTablet)
                {
                    double screenWidth = getResources().getDisplayMetrics().widthPixels;
                    WindowManager.LayoutParams params = window.getAttributes();
                    // For example, on a screen 1600 pixels wide the window width becomes
                    // (int)(1600 * 0.65) = 1040 pixels; on phones the width is left as the dialog
                    // sets it.
                    params.width =  (int) (screenWidth * 0.65);

                    window.setAttributes(params);
                }
            }
        }
    }

    /**
     * Fired when the add container is tapped, before the sheet dismisses itself.
     */
    public interface OnCreateClassClickListener
    {
        void onCreateClicked();
    }
}
