package ir.zendalio.ati_school_student.new_ui.wizard.newDesign.dialogs;

import android.content.DialogInterface;
import android.os.Binder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.zendalio.ati_school_student.R;

/**
 * Asks to confirm a deletion. "Delete" reports onDelete; the cancel button, Back and a tap
 * outside report onCancel. The sheet closes in every case.
 */
public class DeleteBottomSheetDialog extends BottomSheetDialogFragment {

    private Button btnDelete;
    private Button btnCancel;
    private OnResultListener mOnResultListener;

    public interface OnResultListener {
        void onDelete();

        void onCancel();
    }

    /**
     * The listener rides in the arguments wrapped in a Binder, so it holds within this process.
     */
    public static DeleteBottomSheetDialog getInstance(OnResultListener onResultListener) {
        DeleteBottomSheetDialog dialog = new DeleteBottomSheetDialog();
        Bundle args = new Bundle();
        args.putBinder("binder", new ListenerHolder(onResultListener));
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Shows the sheet unless one with this tag is already there.
     */
    public void showDeleteDialog(FragmentManager fm, String tag) {
        if (fm.findFragmentByTag(tag) == null) {
            show(fm, tag);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            ListenerHolder holder = args.getBinder("binder") instanceof ListenerHolder ? (ListenerHolder) args.getBinder("binder") : null;
            if (holder != null) {
                mOnResultListener = holder.mOnResultListener;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_delete_bottom_sheet_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnDelete = view.findViewById(R.id.dialog_delete_btnDelete);
        btnCancel = view.findViewById(R.id.dialog_delete_btnCancel);

        btnDelete.setOnClickListener(v -> {
            dismiss();
            if (mOnResultListener != null) {
                mOnResultListener.onDelete();
            }
        });
        btnCancel.setOnClickListener(v -> {
            dismiss();
            if (mOnResultListener != null) {
                mOnResultListener.onCancel();
            }
        });
    }

    /**
     * Back or a tap outside the sheet; dismiss() from the buttons does not come here.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnResultListener != null) {
            mOnResultListener.onCancel();
        }
    }

    private static class ListenerHolder extends Binder {
        OnResultListener mOnResultListener;

        ListenerHolder(OnResultListener onResultListener) {
            mOnResultListener = onResultListener;
        }
    }
}
