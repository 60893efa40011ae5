/*
 * Builds its content from two arguments. The mode picks the message and the cancel button's label,
 * and the feature list becomes a bulleted block, or is hidden when it is null or empty. The
 * listener is looked up once in onCreate. Each click handler calls it only when it was found, so a
 * host that implements the interface neither as target fragment nor as activity gets buttons that
 * do nothing beyond the dismissal. Both callbacks receive the dialog itself, so the host can
 * dismiss or keep it.
 */
package ir.zendalio.ati_school_student.new_ui.wizard.newDesign.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ir.zendalio.ati_school_student.R;

import java.util.ArrayList;

/**
 * Asks the user to update the app from the store and lists what the new version brings. Only
 * its buttons close it. The host does the work: the target fragment, if one is set, else the
 * activity, receives the buttons when it implements OnButtonClickListener.
 */
public class UpdateDialog extends DialogFragment {

    /**
     * getInstance writes these keys and initViews reads them back, so both must change together.
     */
    private static final String KEY_FEATURES = "features";
    private static final String KEY_MODE = "mode";

    /**
     * A newer version is out; this one still works, so cancel means "later".
     */
    public static final int MODE_NEW_VERSION = 1;
    /**
     * The server refuses this version (login error 6), so cancel means "exit".
     */
    public static final int MODE_VERSION_NOT_SUPPORTED = 2;

    private TextView txtMessage;
    private TextView txtFeatures;
    private Button btnUpdate;
    private Button btnCancel;

    /**
     * The listener is null when neither the target fragment nor the activity implements the
     * interface. After recreation, onCreate resolves it again.
     */
    private OnButtonClickListener mOnButtonClickListener;

    public interface OnButtonClickListener {
        void onUpdateDialogUpdateButtonClicked(UpdateDialog dialog);

        void onUpdateDialogCancelButtonClicked(UpdateDialog dialog);
    }

    /**
     * features may be null or empty, and initViews then hides the list. Any mode other than
     * MODE_VERSION_NOT_SUPPORTED, including 0 or an unknown number, gets the new-version texts.
     */
    public static UpdateDialog getInstance(ArrayList<String> features, int mode) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_FEATURES, features);
        args.putInt(KEY_MODE, mode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog90PercentWidth);
        // The class does not override onCancel, so without this Back would close the dialog and
        // neither callback would run. A host showing MODE_VERSION_NOT_SUPPORTED would then never
        // learn that the user left.
        setCancelable(false);
        // The target fragment is checked first, so it wins even when the activity also implements
        // the interface.
        if (getTargetFragment() instanceof OnButtonClickListener) {
            mOnButtonClickListener = (OnButtonClickListener) getTargetFragment();
        } else if (getActivity() instanceof OnButtonClickListener) {
            mOnButtonClickListener = (OnButtonClickListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_update_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        txtMessage = view.findViewById(R.id.dialog_update_txtMessage);
        txtFeatures = view.findViewById(R.id.dialog_update_txtFeatures);
        btnUpdate = view.findViewById(R.id.dialog_update_btnUpdate);
        btnCancel = view.findViewById(R.id.dialog_update_btnCancel);
    }

    private void initViews() {
        Bundle args = requireArguments();
        // A missing mode key reads as 0, which falls to the else branch and shows "later" rather
        // than "exit".
        if (args.getInt(KEY_MODE) == MODE_VERSION_NOT_SUPPORTED) {
            txtMessage.setText(R.string.update_dialog_version_not_supported_message);
            btnCancel.setText(R.string.update_dialog_exit);
        } else {
            txtMessage.setText(R.string.update_dialog_new_version_message);
            btnCancel.setText(R.string.update_dialog_later);
        }

        ArrayList<String> features = args.getStringArrayList(KEY_FEATURES);
        if (features == null || features.isEmpty()) {
            txtFeatures.setVisibility(View.GONE);
        } else {
            // A newline goes in only before the second and later items. For example, ["A", "B"]
            // becomes "• A\n• B" with no trailing line.
            StringBuilder builder = new StringBuilder();
            for (String feature : features) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append("• ").append(feature);
            }
            txtFeatures.setText(builder);
        }

        // Update leaves the dialog open: the host opens the store, and the user who comes back
        // without updating still has the choice.
        btnUpdate.setOnClickListener(v -> {
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onUpdateDialogUpdateButtonClicked(this);
            }
        });
        btnCancel.setOnClickListener(v -> {
            // dismiss runs before the callback, so a host that finishes its activity on "exit"
            // does so after the dialog's removal is already requested.
            dismiss();
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onUpdateDialogCancelButtonClicked(this);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The window gets the same background drawable as HelpDialog.
                window.setBackgroundDrawableResource(R.drawable.dialog_help_bg);
            }
        }
    }
}
