/*
 * Bottom sheet of actions for one channel post, shaped by the post's send state and by whether the
 * current user is a channel admin. getInstance stores the post and the channel's admin list as
 * JSON arguments. onCreateView restores both and attaches the host activity as the listener only
 * if it implements OnDialogButtonClickListener. onViewCreated looks up the rows, then initViews
 * shows either resend or comment, shows the receivers row and comment toggle only to admins, and
 * wires delete and copy for everyone. Most taps just report to the listener; copying text is
 * handled here and closes the sheet.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelAdminModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelPostModel;

import java.lang.reflect.Type;
import java.util.List;

public class ChannelPostMoreBottomSheet extends BottomSheetDialogFragment {


    /**
     * Post restored from the arguments. initViews reads its send status, comment flag and text.
     */
    private ChannelPostModel mChannelPostModel;

    /**
     * Row containers filled by findViews. initViews dereferences them, so findViews must run
     * first.
     */
    private LinearLayout mCommentContainer, mDeleteContainer, mResendContainer,
            mReceiversContainer, mEnableCommentContainer, mCopyTextContainer;

    /**
     * Null when the host activity does not implement the interface. Every listener-based tap then
     * does nothing, while copying text still works.
     */
    private OnDialogButtonClickListener mOnDialogButtonClickListener;
    /**
     * Admins of the post's channel, used only to decide whether the current user sees the admin
     * rows.
     */
    private List<ChannelAdminModel> mChannelAdminModels;

    /**
     * Both values are stored under the keys "mChatItemModel" and "mChannelAdminModels", which
     * onCreateView reads back, so the names must stay in step.
     */
    public static ChannelPostMoreBottomSheet getInstance(ChannelPostModel chatItemModel, List<ChannelAdminModel> channelAdminModels) {

        ChannelPostMoreBottomSheet channelCommentMoreBottomSheet = new ChannelPostMoreBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putString("mChatItemModel", new Gson().toJson(chatItemModel));
        bundle.putString("mChannelAdminModels", new Gson().toJson(channelAdminModels));
        channelCommentMoreBottomSheet.setArguments(bundle);
        return channelCommentMoreBottomSheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mChannelPostModel = new Gson().fromJson(bundle.getString("mChatItemModel"), ChannelPostModel.class);
            // The TypeToken carries the full List<ChannelAdminModel> type past erasure, so Gson
            // builds ChannelAdminModel elements instead of generic maps.
            Type type = new TypeToken<List<ChannelAdminModel>>() {
            }.getType();
            mChannelAdminModels = new Gson().fromJson(bundle.getString("mChannelAdminModels"), type);
        }

        // A checked cast: a host without the interface leaves the listener null rather than
        // failing.
        if (getActivity() instanceof OnDialogButtonClickListener)
            mOnDialogButtonClickListener = (OnDialogButtonClickListener) getActivity();

        return inflater.inflate(R.layout.dialog_channel_post_more_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters, because initViews uses the fields that findViews assigns.
        findViews(view);
        initViews();
    }

    /**
     * Two independent conditions set which rows appear: the send status chooses resend or comment,
     * and admin status chooses whether the receivers row and comment toggle appear. Delete and
     * copy text are wired in every case.
     */
    private void initViews() {
        // The post was not sent, so offer a resend instead of commenting
        if (mChannelPostModel.getSendStatus() == ChannelPostModel.SEND_STATUS_SENDING_FAILED) {
            mCommentContainer.setVisibility(View.GONE);
            mResendContainer.setVisibility(View.VISIBLE);
            mResendContainer.setOnClickListener(view1 -> {
                if (mOnDialogButtonClickListener != null)
                    mOnDialogButtonClickListener.onResendClicked(ChannelPostMoreBottomSheet.this, mChannelPostModel);
            });
        } else {
            mCommentContainer.setVisibility(View.VISIBLE);
            mResendContainer.setVisibility(View.GONE);
            mCommentContainer.setOnClickListener(view1 -> {
                if (mOnDialogButtonClickListener != null)
                    mOnDialogButtonClickListener.onAddCommentClicked(ChannelPostMoreBottomSheet.this, mChannelPostModel);
            });

        }

        // Non-admins lose the receivers and comment-toggle rows, and those rows never get click
        // listeners.
        if (!ChannelAdminModel.isCurrentUserAdmin(getContext(), mChannelAdminModels)) {
            mReceiversContainer.setVisibility(View.GONE);
            mEnableCommentContainer.setVisibility(View.GONE);
        } else {
            mReceiversContainer.setOnClickListener(view1 -> {
                if (mOnDialogButtonClickListener != null)
                    mOnDialogButtonClickListener.onViewReceiversClicked(ChannelPostMoreBottomSheet.this, mChannelPostModel);
            });
            // The label names the action a tap would take: enabled comments read as "disable" and
            // disabled ones read as "enable".
            if (mChannelPostModel.isCommentEnabled()) {
                TextView txtEnableComment = mEnableCommentContainer.findViewById(R.id.dialog_comment_more_txtEnableComments);
                txtEnableComment.setText(R.string.disable_comments);
            } else {
                TextView txtEnableComment = mEnableCommentContainer.findViewById(R.id.dialog_comment_more_txtEnableComments);
                txtEnableComment.setText(R.string.enable_comments);
            }
            // Passes the requested new state, the opposite of the current flag. For example,
            // comments enabled (true) sends false. The model itself is not changed here.
            mEnableCommentContainer.setOnClickListener(view1 -> {
                if (mOnDialogButtonClickListener != null)
                    mOnDialogButtonClickListener.onEnableCommentsClicked(ChannelPostMoreBottomSheet.this, mChannelPostModel, !mChannelPostModel.isCommentEnabled());

            });
        }

        // Delete is wired for every user and every send state, and no admin check is made here.
        mDeleteContainer.setOnClickListener(view1 -> {
            if (mOnDialogButtonClickListener != null)
                mOnDialogButtonClickListener.onDeleteClicked(ChannelPostMoreBottomSheet.this, mChannelPostModel);

        });

        // Handled inside the sheet rather than through the listener. It is the only action that
        // dismisses the sheet itself.
        mCopyTextContainer.setOnClickListener(view1 -> {
            Util.copyToClipboard(getContext(), mChannelPostModel.getPostText());
            Toast.makeText(getContext(), R.string.text_copied, Toast.LENGTH_SHORT).show();
            dismiss();
        });
    }

    private void findViews(View view) {
        mCommentContainer = view.findViewById(R.id.dialog_comment_more_commentContainer);
        mDeleteContainer = view.findViewById(R.id.dialog_comment_more_deleteCommentContainer);
        mResendContainer = view.findViewById(R.id.dialog_comment_more_resendContainer);
        mReceiversContainer = view.findViewById(R.id.dialog_comment_more_receiverContainer);
        mEnableCommentContainer = view.findViewById(R.id.dialog_comment_more_enableCommentsContainer);
        mCopyTextContainer = view.findViewById(R.id.dialog_comment_more_copyTextContainer);
    }

    /**
     * Clears the window and Material container backgrounds so the layout's own background shows.
     * On tablets the width becomes 65% of the screen width; for example, 1600 px gives 1040 px.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                if (getResources().getBoolean(R.bool.isTablet)) {
                    double width = getResources().getDisplayMetrics().widthPixels * 0.65;
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = (int) width;
                    window.setAttributes(params);
                }
            }
        }
    }

    /**
     * Callbacks for the host activity. Each receives the sheet, so the host can dismiss it, and
     * the post. onEnableCommentsClicked also gets the requested comment state.
     */
    public interface OnDialogButtonClickListener {
        void onAddCommentClicked(ChannelPostMoreBottomSheet channelCommentMoreBottomSheet, ChannelPostModel channelPostModel);

        void onResendClicked(ChannelPostMoreBottomSheet channelCommentMoreBottomSheet, ChannelPostModel channelPostModel);

        void onViewReceiversClicked(ChannelPostMoreBottomSheet channelCommentMoreBottomSheet, ChannelPostModel channelPostModel);

        void onEnableCommentsClicked(ChannelPostMoreBottomSheet channelCommentMoreBottomSheet, ChannelPostModel channelPostModel, boolean enableComment);

        void onDeleteClicked(ChannelPostMoreBottomSheet channelCommentMoreBottomSheet, ChannelPostModel channelPostModel);


    }
}
