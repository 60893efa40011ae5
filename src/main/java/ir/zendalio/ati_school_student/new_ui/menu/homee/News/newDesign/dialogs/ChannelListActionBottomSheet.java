/*
 * Bottom sheet with edit and delete actions for one channel in a list. getInstance stores the
 * channel as JSON in the fragment arguments. onCreateView restores it and takes the hosting
 * activity as the listener, and onViewCreated wires the two rows to forward the choice. The sheet
 * neither acts nor closes on these taps; the activity receives the sheet and the channel and
 * handles both. onStart clears the frame's background and narrows it on tablets.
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

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.ChannelListModel;

public class ChannelListActionBottomSheet extends BottomSheetDialogFragment {

    /**
     * Channel restored in onCreateView. It stays null if the argument is missing or empty, and is
     * then passed to the listener as null.
     */
    private ChannelListModel mChannelListModel;

    /**
     * The host activity must implement OnListActionListener, because onCreateView casts it without
     * a check.
     */
    private OnListActionListener mOnListActionListener;

    /**
     * The key "mChannelListModel" must match the one read in onCreateView. Arguments are handed
     * back by the framework when the fragment is recreated, unlike constructor parameters.
     */
    public static ChannelListActionBottomSheet getInstance(ChannelListModel channelListModel) {
        ChannelListActionBottomSheet channelListActionBottomSheet = new ChannelListActionBottomSheet();
        Bundle bundle = new Bundle();
        String modelJson = new Gson().toJson(channelListModel);
        bundle.putString("mChannelListModel", modelJson);

        channelListActionBottomSheet.setArguments(bundle);
        return channelListActionBottomSheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-read on every view creation, so the listener always points at the activity currently
        // hosting the sheet.
        mOnListActionListener = (OnListActionListener) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            String modelJson = bundle.getString("mChannelListModel");
            if (!TextUtils.isEmpty(modelJson))
                mChannelListModel = new Gson().fromJson(modelJson, ChannelListModel.class);
        }
        return inflater.inflate(R.layout.dialog_channel_list_action_menu_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View editView = view.findViewById(R.id.dialog_channel_list_action_edit);
        View deleteView = view.findViewById(R.id.dialog_channel_list_action_delete);

        // Both rows only notify the listener, and a tap with no listener is ignored.
        editView.setOnClickListener(view1 -> {
            if (mOnListActionListener != null)
                mOnListActionListener.onEditChannel(ChannelListActionBottomSheet.this, mChannelListModel);
        });

        deleteView.setOnClickListener(view1 -> {
            if (mOnListActionListener != null)
                mOnListActionListener.onDeleteChannel(ChannelListActionBottomSheet.this, mChannelListModel);
        });


    }

    /**
     * Applies the same frame styling as the other sheets: the window and the design_bottom_sheet
     * container are made transparent. On tablets the width is set to 65% of the screen width; for
     * example, 1080 px becomes 702 px.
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
     * Each callback gets the sheet, so the host can dismiss it, and the channel the sheet was
     * opened for.
     */
    public interface OnListActionListener {
        void onDeleteChannel(ChannelListActionBottomSheet channelListActionBottomSheet, ChannelListModel channelListModel);

        void onEditChannel(ChannelListActionBottomSheet channelListActionBottomSheet, ChannelListModel channelListModel);
    }
}
