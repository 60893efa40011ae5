/*
 * A bottom sheet that lists the resolved activities it was given and passes the user's pick to its
 * host activity. getInstance stores the list in the arguments under "mResolveInfos". onCreate
 * reads the list back and casts the host activity to BrowserSelectCallback, so the host must
 * implement that interface. onViewCreated builds a CustomActionViewAdapter with the list and the
 * PackageManager. A row click sends the item to the host callback and then dismisses the sheet.
 * onStart makes the window and the sheet container transparent. On tablets it also narrows the
 * window to 65% of the screen width.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.dialogs;

import android.app.Dialog;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.adapters.CustomActionViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomActionViewBottomSheet extends BottomSheetDialogFragment {

    private RecyclerView mRecyclerView;

    /**
     * The adapter reads this key to decide which row starts out checked.
     */
    public static final String KEY_SELECTED_BROWSER_NAME = "selected_browser";
    public static final String KEY_SELECTED_BROWSER_PACKAGE = "selected_package";

    private CustomActionViewAdapter mActionViewAdapter;
    private List<ResolveInfo> mResolveInfos;

    private BrowserSelectCallback mDialogSelectCallback;

    public interface BrowserSelectCallback {
        void onSelectOtherBrowser(ResolveInfo resolveInfo);
    }

    public static CustomActionViewBottomSheet getInstance(ArrayList<ResolveInfo> resolveInfos) {
        CustomActionViewBottomSheet actionViewBottomSheet = new CustomActionViewBottomSheet();
        Bundle bundle = new Bundle();
        // Passing the list through the arguments lets the framework restore it when the fragment
        // is re-created.
        bundle.putParcelableArrayList("mResolveInfos", resolveInfos);
        actionViewBottomSheet.setArguments(bundle);
        return actionViewBottomSheet;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the sheet was made without getInstance, there are no arguments and mResolveInfos
            // stays null. The adapter then fails when it asks for the item count.
            mResolveInfos = bundle.getParcelableArrayList("mResolveInfos");
        }

        if (getActivity() != null) {
            // If the host activity does not implement BrowserSelectCallback, this cast throws
            // ClassCastException.
            mDialogSelectCallback = (BrowserSelectCallback) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_custom_action_view_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        // The PackageManager comes from the context, which is attached while onViewCreated runs.
        mActionViewAdapter = new CustomActionViewAdapter(mResolveInfos, getContext().getPackageManager());
        mActionViewAdapter.setOnListItemClickListener(new OnListItemClickListener<ResolveInfo>() {
            @Override
            public void onItemClicked(int position, ResolveInfo item) {
                if (mDialogSelectCallback != null) {
                    mDialogSelectCallback.onSelectOtherBrowser(item);
                }

                // The sheet is dismissed after every pick, even when there is no callback to
                // notify.
                dismiss();
            }
        });
        mRecyclerView.setAdapter(mActionViewAdapter);
    }


    private void findViews(View view) {
        mRecyclerView = view.findViewById(R.id.dialog_custom_action_view_recyclerView);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // get BottomSheet's window
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);

                // design_bottom_sheet is the Material container that holds this layout. Clearing
                // its color lets the layout's own shape show through.
                View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                // make BottomSheet's background transparent
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);

                if (getResources().getBoolean(R.bool.isTablet)) {
                    // On a tablet the width is 65% of the screen: 1600px wide gives 1040px after
                    // the int cast. Phones keep the default width.
                    double desiredWidth = getResources().getDisplayMetrics().widthPixels * 0.65d;
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = (int) desiredWidth;
                    window.setAttributes(params);
                }
            }
        }
    }
}
