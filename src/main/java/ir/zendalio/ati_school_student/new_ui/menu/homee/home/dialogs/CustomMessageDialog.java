/*
 * Dialog fragment that shows a text message with an optional icon and a single OK button, carrying
 * its inputs in fragment arguments. getInstance packs the OK listener, the icon resource and the
 * message into the arguments; onCreate reads them back, and onViewCreated finds the views and
 * fills them. An empty message makes the dialog show the stored custom message, and OK then clears
 * that message and its notification. Otherwise OK just closes. The dialog can't be cancelled by
 * back or an outside tap, so OK is the only way out.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.home.dialogs;

import android.app.Dialog;
import android.os.Binder;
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
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;

public class CustomMessageDialog extends AppCompatDialogFragment {

    public static final String KEY_CUSTOM_MESSAGE_DATA = "custom_message_data";
    public static final String KEY_SHOULD_SHOW_CUSTOM_MESSAGE = "should_show_message";

    private TextView txtMessage;
    private Button btnOk;
    private ImageView imgIcon;
    private OnOkButtonClickListener mOnOkButtonClickListener;
    /**
     * 0 means no icon, and the layout's own image is left as it is.
     */
    private int mIconRes;

    private String mMessage;

    public interface OnOkButtonClickListener{
        void onClicked();
    }

    /**
     * A Bundle can hold an IBinder but not an arbitrary listener, so the listener rides in a
     * Binder subclass as a plain in-process reference.
     */
    public static CustomMessageDialog getInstance(OnOkButtonClickListener mOnOkButtonClickListener, String mMessage, int iconRes){
        CustomMessageDialog dialog = new CustomMessageDialog();

        Bundle bundle = new Bundle();
        bundle.putBinder("binder", new ListenerHolder(mOnOkButtonClickListener));
        bundle.putInt("icon_res", iconRes);
        bundle.putString("message", mMessage);

        dialog.setArguments(bundle);

        return dialog;
    }

    public static CustomMessageDialog getInstance(OnOkButtonClickListener mOnOkButtonClickListener){
        // An empty message and icon 0 make the dialog show the stored custom message with no icon
        // set.
        return getInstance(mOnOkButtonClickListener, "", 0);
    }

    /**
     * Binder wrapper whose only job is to carry the OK listener through the arguments Bundle.
     */
    private static class ListenerHolder extends Binder{

        OnOkButtonClickListener mOnOkButtonClickListener;

        public ListenerHolder(OnOkButtonClickListener onOkButtonClickListener) {
            mOnOkButtonClickListener = onOkButtonClickListener;
        }

        public OnOkButtonClickListener getOnOkButtonClickListener() {
            return mOnOkButtonClickListener;
        }
    }

    private String mActiveUSerId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No title bar, with the Dialog90PercentWidth style applied.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog90PercentWidth);

        Bundle bundle = getArguments();

        if(bundle != null){
            // Only a "binder" entry put there by getInstance in this process is used.
            ListenerHolder holder = bundle.getBinder("binder") instanceof ListenerHolder ? (ListenerHolder) bundle.getBinder("binder") : null;
            // The defaults cover arguments built without these keys: 0 leaves the icon unset, and
            // "" falls back to the stored message.
            mIconRes = bundle.getInt("icon_res", 0);
            mMessage = bundle.getString("message", "");

            if(holder != null) {
                this.mOnOkButtonClickListener = holder.getOnOkButtonClickListener();
            }
            // Recreated by the framework, the listener still belongs to the old host, so the
            // dialog closes.
            if (savedInstanceState != null) dismiss();
        }
    }

    public CustomMessageDialog() {
    }

    /**
     * Built without arguments: the bundle is null, so the listener stays null and mMessage stays
     * null. TextUtils.isEmpty(null) is true, so the stored message is shown and cleared on OK.
     */
    public static CustomMessageDialog getInstance() {

        return new CustomMessageDialog();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_custom_message_layout, container, false);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActiveUSerId = MCS.getMYActiveUser__Id(getContext());

        findViews(view);
        initViews();
    }

    private void initViews(){
        // Blocks back and outside taps, so the OK handler below is the only place the dialog
        // closes.
        setCancelable(false);

        if(mIconRes != 0){
            imgIcon.setImageResource(mIconRes);
        }

        boolean shouldClearNotificationAndWorkManager = false;

        // No message passed in: show the stored custom message and clear it once confirmed
        if(TextUtils.isEmpty(mMessage)){
            shouldClearNotificationAndWorkManager = true;
            mMessage = MCS.getCustomMessage(getContext());
        }

        txtMessage.setText(mMessage);

        // Copied into an effectively final local so the click lambda can capture it.
        boolean shouldClear = shouldClearNotificationAndWorkManager;
        btnOk.setOnClickListener(view -> {
            // The listener runs before the dialog closes. In TransparentActivity it finishes the
            // host activity.
            if(this.mOnOkButtonClickListener != null){
                this.mOnOkButtonClickListener.onClicked();
            }

            if(shouldClear)
                setResultOkAndClose();
            else
                dismiss();
        });
    }

    private void setResultOkAndClose(){
        // Clears the stored message first, then the notification with id 888 and tag
        // "custom_message" for the active user.
        MCS.clearCustomMessage(getContext());
        NotificationUtil.clearNotifications(getContext(), 888, "custom_message", MCS.getMYActiveUser__Id(getContext()));
        dismiss();
    }

    private void findViews( View v){
        txtMessage = v.findViewById(R.id.dialog_custom_message_txtMessage);
        btnOk = v.findViewById(R.id.dialog_custom_message_btnOk);
        imgIcon = v.findViewById(R.id.dialog_custom_message_imgIcon);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window exists only once the dialog has started. getDialog and getWindow can both
        // return null, hence the checks.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dialog_help_bg);
            }
        }
    }
}
