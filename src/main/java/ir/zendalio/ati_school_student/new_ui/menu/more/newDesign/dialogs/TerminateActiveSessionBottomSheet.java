/*
 * Shows one active session's last activity, IP and device type in a bottom sheet, with cancel and
 * terminate buttons. getInstance puts the session model and an OnTerminateListener into the
 * arguments inside a Binder subclass, and onCreate takes both back out before the views are built.
 * Terminate only reports to the listener, passing the sheet itself so the caller can act on it and
 * dismiss it. Cancel simply dismisses the sheet.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.dialogs;

import android.app.Dialog;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.models.ActiveSessionModel;

public class TerminateActiveSessionBottomSheet extends BottomSheetDialogFragment {

    private TextView txtDeviceType;
    private TextView txtIp;
    private TextView txtLastActivity;
    private RelativeLayout btnCancel;
    private RelativeLayout btnTerminate;
    private OnTerminateListener mOnTerminateListener;
    private ActiveSessionModel mActiveSessionModel;

    public static TerminateActiveSessionBottomSheet getInstance(ActiveSessionModel activeSessionModel, OnTerminateListener onTerminateListener) {
        TerminateActiveSessionBottomSheet terminateActiveSessionBottomSheet = new TerminateActiveSessionBottomSheet();

        Bundle args = new Bundle();
        // putBinder keeps a live object reference instead of serialized data, so neither the
        // listener nor the model has to be Parcelable, and the same instances come back in
        // onCreate.
        args.putBinder("binder", new ListenerHolder(onTerminateListener, activeSessionModel));
        terminateActiveSessionBottomSheet.setArguments(args);
        return terminateActiveSessionBottomSheet;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The type check covers a missing or different binder. In that case both fields stay
            // null: no session text is filled in and a terminate tap does nothing.
            ListenerHolder binder = args.getBinder("binder") instanceof ListenerHolder ? (ListenerHolder) args.getBinder("binder") : null;
            if (binder != null) {
                mActiveSessionModel = binder.getActiveSessionModel();
                mOnTerminateListener = binder.getOnTerminateListener();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_terminate_active_session_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void initViews() {
        if (mActiveSessionModel != null) {
            txtLastActivity.setText(mActiveSessionModel.getLastActivity());
            // An IP that is null or empty shows as "--"; the device type below follows the same
            // rule.
            String ip = !TextUtils.isEmpty(mActiveSessionModel.getDeviceIp()) ? mActiveSessionModel.getDeviceIp() : "--";
            txtIp.setText(ip);
            String deviceType = !TextUtils.isEmpty(mActiveSessionModel.getDeviceType()) ? mActiveSessionModel.getDeviceType() : "--";
            txtDeviceType.setText(deviceType);
        }
        btnTerminate.setOnClickListener(v -> {
            // The sheet does not dismiss itself here; closing it is up to the listener, which
            // receives this sheet.
            if (mOnTerminateListener != null)
                mOnTerminateListener.onTerminate(this);
        });
        btnCancel.setOnClickListener((v) -> dismiss());
    }

    private void findViews(View view) {
        txtDeviceType = view.findViewById(R.id.dialog_terminate_session_txtDeviceType);
        txtIp = view.findViewById(R.id.dialog_terminate_session_txtIp);
        txtLastActivity = view.findViewById(R.id.dialog_terminate_session_txtLastActivity);
        btnCancel = view.findViewById(R.id.dialog_terminate_session_cancel_container);
        btnTerminate = view.findViewById(R.id.dialog_terminate_session_terminateContainer);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                View bottomSheetView = dialog.findViewById(R.id.design_bottom_sheet);
                // Removing the Material container's background, along with the transparent window,
                // lets the layout's own background define the sheet's look.
                bottomSheetView.setBackground(null);

            }
        }
    }

    /**
     * Called when terminate is tapped; the argument is the sheet showing the session.
     */
    public interface OnTerminateListener {
        void onTerminate(TerminateActiveSessionBottomSheet terminateActiveSessionBottomSheet);
    }

    /**
     * Plain holder for the listener and the model; it overrides no Binder behavior and is used
     * only to carry both objects through the arguments Bundle.
     */
    private static class ListenerHolder extends Binder {
        OnTerminateListener mOnTerminateListener;
        ActiveSessionModel activeSessionModel;

        public ListenerHolder(OnTerminateListener mOnTerminateListener, ActiveSessionModel activeSessionModel) {
            this.mOnTerminateListener = mOnTerminateListener;
            this.activeSessionModel = activeSessionModel;
        }

        public OnTerminateListener getOnTerminateListener() {
            return mOnTerminateListener;
        }

        public ActiveSessionModel getActiveSessionModel() {
            return activeSessionModel;
        }
    }
}
