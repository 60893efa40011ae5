/*
 * Shows a help text with a title in a dialog that has no window title, is sized by the
 * Dialog90PercentWidth style and has one button that dismisses it. getInstance stores both strings
 * in the fragment arguments, so they survive recreation. onViewCreated reads them back into the
 * views, and onStart gives the window its background once the dialog exists.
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

/**
 * Explains one field of the login form: a title, a text and a button that closes it.
 */
public class HelpDialog extends DialogFragment {

    /**
     * getInstance writes these keys and onViewCreated reads them. Renaming one without the other
     * makes the read return null, so the text view stays blank.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";

    private TextView txtTitle;
    private TextView txtContent;
    private Button btnOk;

    public static HelpDialog getInstance(String title, String content) {
        HelpDialog dialog = new HelpDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_CONTENT, content);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate and not in onViewCreated.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog90PercentWidth);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_help_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtTitle = view.findViewById(R.id.dialog_help_txtTitle);
        txtContent = view.findViewById(R.id.dialog_help_txtContent);
        btnOk = view.findViewById(R.id.dialog_help_btnOk);

        // requireArguments throws IllegalStateException when the fragment was made with the bare
        // constructor instead of getInstance.
        txtTitle.setText(requireArguments().getString(KEY_TITLE));
        txtContent.setText(requireArguments().getString(KEY_CONTENT));
        btnOk.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is shown embedded and not as a dialog. The window
        // only exists once the dialog has been created, so the background is set here in onStart.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dialog_help_bg);
            }
        }
    }
}
