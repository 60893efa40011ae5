/*
 * Bottom sheet offering two actions on one channel member: toggling their admin role and removing
 * them. getInstance stores the member as a JSON string in the fragment arguments. onCreateView
 * parses it back and takes the hosting activity as the listener, and onViewCreated labels the
 * admin row and wires both rows to that listener. Clicks only report the choice, passing the sheet
 * itself and the member, so the activity decides what to do and whether to close the sheet.
 * onStart makes the sheet's frame transparent and narrows it on tablets.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelMemberModel;

public class ChannelInfoMemberActionBottomSheet extends BottomSheetDialogFragment {

    /**
     * Member restored from the arguments in onCreateView, and null if they lack it. Its admin flag
     * picks both the row label and which callback a click sends.
     */
    private ChannelMemberModel mChannelMemberModel;
    /**
     * The hosting activity, set by an unchecked cast in onCreateView, so the activity must
     * implement OnMemberActionListener.
     */
    private OnMemberActionListener mOnMemberActionListener;

    /**
     * Serializes the member to JSON under the key "mChannelMemberModel", the same key onCreateView
     * reads. Keeping it in the arguments lets the framework hand it back if the fragment is
     * recreated.
     */
    public static ChannelInfoMemberActionBottomSheet getInstance(ChannelMemberModel channelMemberModel) {

        ChannelInfoMemberActionBottomSheet channelInfoMemberActionBottomSheet = new ChannelInfoMemberActionBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putString("mChannelMemberModel", new Gson().toJson(channelMemberModel));
        channelInfoMemberActionBottomSheet.setArguments(bundle);
        return channelInfoMemberActionBottomSheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast runs on each view creation, so a recreated sheet picks up the current activity
        // instance.
        mOnMemberActionListener = (OnMemberActionListener) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            String modelJson = bundle.getString("mChannelMemberModel");
            // A missing or empty string leaves the model unset.
            if (!TextUtils.isEmpty(modelJson))
                mChannelMemberModel = new Gson().fromJson(modelJson, ChannelMemberModel.class);
        }
        return inflater.inflate(R.layout.dialog_channel_member_action_bottom_sheet_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View makeAdminContainer = view.findViewById(R.id.dialog_channel_member_action_makeAdminContainer);
        View kickOutContainer = view.findViewById(R.id.dialog_channel_member_action_kickOutContainer);
        TextView txtMakeAdmin = view.findViewById(R.id.dialog_channel_member_action_txtMakeAdmin);
        // The label reflects the admin flag when the sheet opens. The model is never updated here,
        // so the label does not change while the sheet stays open.
        if (mChannelMemberModel.isAdmin())
            txtMakeAdmin.setText(R.string.make_non_admin);
        else
            txtMakeAdmin.setText(R.string.make_admin);

        // The same flag routes the click: an admin gets onMakeNoneAdmin, anyone else gets
        // onMakeAdmin. With no listener the tap does nothing.
        makeAdminContainer.setOnClickListener(view1 -> {
            if (mOnMemberActionListener != null) {
                if (mChannelMemberModel.isAdmin())
                    mOnMemberActionListener.onMakeNoneAdmin(this, mChannelMemberModel);
                else
                    mOnMemberActionListener.onMakeAdmin(this, mChannelMemberModel);
            }
        });

        // Removal is offered whatever the member's admin status.
        kickOutContainer.setOnClickListener(view1 -> {
            if (mOnMemberActionListener != null)
                mOnMemberActionListener.onRemoveUser(this, mChannelMemberModel);
        });


    }

    /**
     * Clears the backgrounds of the window and of the Material bottom sheet container
     * (design_bottom_sheet), so only the inflated layout's own background shows. When the isTablet
     * resource is true, the window width becomes 65% of the screen width. For example, 1200 px
     * gives 780 px after truncation to int.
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
     * Implemented by the hosting activity. Every method receives the sheet, so the host can act on
     * it, and the member it was opened for.
     */
    public interface OnMemberActionListener {
        void onRemoveUser(ChannelInfoMemberActionBottomSheet channelInfoMemberActionBottomSheet, ChannelMemberModel channelMemberModel);

        void onMakeAdmin(ChannelInfoMemberActionBottomSheet channelInfoMemberActionBottomSheet, ChannelMemberModel channelMemberModel);

        void onMakeNoneAdmin(ChannelInfoMemberActionBottomSheet channelInfoMemberActionBottomSheet, ChannelMemberModel channelMemberModel);
    }
}
