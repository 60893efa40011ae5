/*
 * Displays one attachment's details (original name, formatted size, file id and upload date) in a
 * dialog with a close button. getInstance uses Gson to serialize the AttachmentModel to JSON in
 * the arguments bundle. onCreateView parses it back before inflating, and onViewCreated fills the
 * text views from that parsed model. onStart replaces the window background with a drawable.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.gson.Gson;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;

public class AttachmentDetailDialog extends AppCompatDialogFragment {

    private AttachmentModel mAttachmentModel;

    public static AttachmentDetailDialog getInstance(AttachmentModel attachmentModel) {

        AttachmentDetailDialog attachmentDetailDialog = new AttachmentDetailDialog();

        Bundle bundle = new Bundle();
        // Because the model is kept as JSON in the arguments, it can be rebuilt from the Bundle
        // when the fragment is recreated, since the fragment manager keeps arguments.
        bundle.putString("mAttachmentModel", new Gson().toJson(attachmentModel));
        attachmentDetailDialog.setArguments(bundle);

        return attachmentDetailDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, which is why it sits in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.Dialog90PercentWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key matches the one written in getInstance; a missing or empty string leaves
            // mAttachmentModel unset.
            String modelJson = bundle.getString("mAttachmentModel");
            if (!TextUtils.isEmpty(modelJson))
                mAttachmentModel = new Gson().fromJson(modelJson, AttachmentModel.class);
        }

        return inflater.inflate(
                R.layout.dialog_attachment_detail, container, false
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView txtAttachmentRealName = view.findViewById(R.id.dialog_attachment_info_txtAttachmentRealName);
        TextView txtFileSize = view.findViewById(R.id.dialog_attachment_info_txtFileSize);
        TextView txtFileId = view.findViewById(R.id.dialog_attachment_info_txtFileId);
        TextView txtUploadDate = view.findViewById(R.id.dialog_attachment_info_txtUploadDate);
        Button btnClose = view.findViewById(R.id.dialog_attachment_info_btnClose);


        // This needs mAttachmentModel to have been parsed in onCreateView, which runs before
        // onViewCreated.
        txtAttachmentRealName.setText(mAttachmentModel.getOriginalFileName());
        txtFileSize.setText(
                FileUtil.getFileSizeToString(mAttachmentModel.getFileSize(), true)
        );
        txtFileId.setText(mAttachmentModel.getFileId());
        txtUploadDate.setText(mAttachmentModel.getPersianUploadDate());

        // set click listeners
        btnClose.setOnClickListener(view1 -> {
            dismiss();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The drawable replaces the default window background, so the dialog's outer shape
                // comes from it.
                window.setBackgroundDrawableResource(
                        R.drawable.dialog_help_bg);
            }
        }
    }
}
