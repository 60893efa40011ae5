/*
 * A comment action sheet that offers either reply or resend, depending on the comment's send
 * status, plus delete for the current user's own comments and copy for anyone. The comment travels
 * as JSON in the arguments and is parsed in onCreateView before initViews reads it. Reply, resend
 * and delete are only reported to the hosting activity through OnDialogButtonClickListener,
 * passing the sheet itself; the sheet does not dismiss itself on those paths. Copy is handled here
 * and closes the sheet.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.ChatItemModel;

import java.util.Objects;

public class CommentMoreBottomSheet extends BottomSheetDialogFragment {
    private LinearLayout mReplyContainer;
    private LinearLayout mDeleteContainer;
    private LinearLayout mResendContainer;
    private LinearLayout mCopyContainer;

    private ChatItemModel mChatItemModel;

    ///----- listener
    private OnDialogButtonClickListener mOnDialogButtonClickListener;

    /**
     * Implemented by the host activity; each callback receives this sheet and the parsed comment
     * so the receiver can act on both.
     */
    public interface OnDialogButtonClickListener {
        void onReplyClicked(CommentMoreBottomSheet dialog, ChatItemModel itemModel);

        void onResendClicked(CommentMoreBottomSheet dialog, ChatItemModel itemModel);

        void onDeleteClicked(CommentMoreBottomSheet dialog, ChatItemModel itemModel);
    }

    public CommentMoreBottomSheet() {
    }

    /**
     * Serializing the model into arguments lets the system recreate the sheet through the empty
     * constructor.
     */
    public static CommentMoreBottomSheet getInstance(ChatItemModel itemModel) {
        CommentMoreBottomSheet fragment = new CommentMoreBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putString("mChatItemModel", new Gson().toJson(itemModel));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Parsed here, before onViewCreated, because initViews dereferences mChatItemModel right
        // away.
        Bundle bundle = getArguments();
        if(bundle != null){
            String json = bundle.getString("mChatItemModel");
            mChatItemModel = new Gson().fromJson(json, ChatItemModel.class);
        }

        // Only an activity host is checked; if it does not implement the interface, the listener
        // stays null and reply, resend and delete taps do nothing.
        if (getActivity() instanceof OnDialogButtonClickListener) {
            mOnDialogButtonClickListener = (OnDialogButtonClickListener) getActivity();
        }

        return inflater.inflate(R.layout.dialog_comment_more_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void initViews() {
        //----- if sending is failed(offline message so we should be able to resend it)
        if(mChatItemModel.getSendStatus() == ChatItemModel.SEND_STATUS_FAILED) {
            // Exactly one of reply and resend is visible: a failed send offers resend only.
            mReplyContainer.setVisibility(View.GONE);
            mResendContainer.setVisibility(View.VISIBLE);
            mResendContainer.setOnClickListener(v -> {
                if (mOnDialogButtonClickListener != null)
                    mOnDialogButtonClickListener.onResendClicked(CommentMoreBottomSheet.this, mChatItemModel);
            });
        }else{
            //----- if message isn't offline message so we should be able to reply it
            mReplyContainer.setVisibility(View.VISIBLE);
            mResendContainer.setVisibility(View.GONE);
            mReplyContainer.setOnClickListener(v -> {
                if (mOnDialogButtonClickListener != null)
                    mOnDialogButtonClickListener.onReplyClicked(CommentMoreBottomSheet.this,
                            mChatItemModel);
            });
        }

        // Objects.equals makes a null user id on either side compare without throwing; when the
        // ids match, the delete row keeps its layout visibility and becomes clickable.
        if(Objects.equals(mChatItemModel.getUserId(), MCS.getMYActiveUser__Id(getContext())))
        // its my comment
        {
            mDeleteContainer.setOnClickListener(// delete my comment
                    v -> {
                        if (mOnDialogButtonClickListener != null)
                            mOnDialogButtonClickListener.onDeleteClicked(CommentMoreBottomSheet.this,
                                    mChatItemModel);
                    });
        }else {
            mDeleteContainer.setVisibility(View.GONE);
        }


        // Copy works for every comment regardless of owner or send status, and it is the only
        // action that dismisses the sheet itself.
        mCopyContainer.setOnClickListener(v -> {
            Util.copyToClipboard(getContext(), mChatItemModel.getCommentText());
            Toast.makeText(getContext(), R.string.text_copied, Toast.LENGTH_SHORT).show();
            dismiss();
        });
    }

    private void findViews(View view) {
        mReplyContainer = view.findViewById(R.id.dialog_comment_more_replyContainer);
        mDeleteContainer = view.findViewById(R.id.dialog_comment_more_deleteCommentContainer);
        mResendContainer = view.findViewById(R.id.dialog_comment_more_resendContainer);
        mCopyContainer = view.findViewById(R.id.dialog_comment_more_copyContainer);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // As in the attachment sheet, both the window and the Material container are made
                // transparent, and tablets get 65% of the screen width.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);

                if (getResources().getBoolean(R.bool.isTablet)) {
                    double width = getResources().getDisplayMetrics().widthPixels * 0.65;
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.width = (int) width;
                    window.setAttributes(attributes);
                }
            }
        }
    }
}
