/*
 * Shows a warning with an optional title, a message and cancel/confirm buttons. The Builder writes
 * these into the fragment's arguments, and onCreate uses the usedIn value to pick the button
 * listener from either the host activity or the target fragment. If the chosen host does not
 * implement OnButtonsClickListener, onCreate throws. Button clicks are forwarded to that listener,
 * which then decides whether to dismiss the dialog.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ir.zendalio.ati_school_student.R;

public class WarningDialog extends DialogFragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_USED_IN = "used_in";

    /**
     * Any other usedIn value, including the default 0 when the Builder's setUsedIn is never
     * called, leaves the listener null.
     */
    public static final int USED_IN_ACTIVITY = 1;
    public static final int USED_IN_FRAGMENT = 2;

    private TextView txtTitle;
    private TextView txtMessage;
    private Button btnCancel;
    private Button btnConfirm;
    private ImageView imgWarning;

    private OnButtonsClickListener mOnButtonsClickListener;

    /**
     * Both callbacks receive the dialog so the host can dismiss it or tell several warnings apart.
     */
    public interface OnButtonsClickListener {
        void onCancelClicked(WarningDialog dialog);
        void onConfirmClicked(WarningDialog dialog);
    }

    public void showWarning(FragmentManager fm, String tag) {
        // Checking the tag first keeps repeated calls from stacking several copies of the same
        // warning.
        if (fm.findFragmentByTag(tag) == null) {
            show(fm, tag);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog90PercentWidth);
        // Because the choice comes from the arguments, it is made again when the fragment is
        // recreated, and the listener is re-read from the new host.
        Bundle args = getArguments();
        if (args != null) {
            int usedIn = args.getInt(KEY_USED_IN);
            switch (usedIn) {
                case USED_IN_ACTIVITY:
                    if (getActivity() instanceof OnButtonsClickListener) {
                        mOnButtonsClickListener = (OnButtonsClickListener) getActivity();
                    } else {
                        // Thrown during onCreate, so a host that lacks the interface fails as soon
                        // as the dialog is created.
                        throw new IllegalArgumentException("Your activity must implement OnButtonsClickListener");
                    }
                    break;
                case USED_IN_FRAGMENT:
                    // The caller must have set a target fragment on this dialog before showing it.
                    if (getTargetFragment() instanceof OnButtonsClickListener) {
                        mOnButtonsClickListener = (OnButtonsClickListener) getTargetFragment();
                    } else {
                        throw new IllegalArgumentException("You mase set target fragment and your fragment must implement OnButtonsClickListener");
                    }
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_warning_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        init();
    }


    private void findViews(View view) {
        txtTitle = view.findViewById(R.id.dialog_warning_txtTitle);
        txtMessage = view.findViewById(R.id.dialog_warning_txtMessage);
        btnCancel = view.findViewById(R.id.dialog_warning_btn_cancel);
        btnConfirm = view.findViewById(R.id.dialog_warning_btn_confirm);
        imgWarning = view.findViewById(R.id.dialog_warning_img_warning);
    }

    private void init() {
        String title = getArguments().getString(KEY_TITLE);
        // A null or empty title hides the title view entirely instead of leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setText(title);
        }
        txtMessage.setText(getArguments().getString(KEY_MESSAGE));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a listener the dialog stays open until the listener dismisses it; without
                // one, cancel closes the dialog itself.
                if (mOnButtonsClickListener != null) {
                    mOnButtonsClickListener.onCancelClicked(WarningDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike cancel, confirm has no fallback, so with no listener it does nothing and
                // the dialog stays open.
                if (mOnButtonsClickListener != null) {
                    mOnButtonsClickListener.onConfirmClicked(WarningDialog.this);
                }
            }
        });

    }

    /**
     * Unset fields remain null or 0, which gives a hidden title and no listener.
     */
    public static class Builder {
        private String title;
        private String message;
        private int usedIn;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setUsedIn(int usedIn) {
            this.usedIn = usedIn;
            return this;
        }

        public WarningDialog build() {
            WarningDialog warningDialog = new WarningDialog();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_TITLE, title);
            bundle.putString(KEY_MESSAGE, message);
            bundle.putInt(KEY_USED_IN, usedIn);
            warningDialog.setArguments(bundle);
            return warningDialog;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Set in onStart, once the dialog window exists, and again each time the dialog
                // starts.
                window.setBackgroundDrawableResource(R.drawable.progress_dialog_bg);
            }
        }
    }
}
