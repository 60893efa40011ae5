/*
 * Builds Material snackbars on a given view, mostly with right-to-left layout and custom colours.
 * Success, Info, Danger and Warning each pick a background colour resource plus white text and
 * pass them to simpleSnackbarColor. ActionSnackbar and ActionDurationSnackbar style their snackbar
 * through utilSnackbarAction, then show it and return it so the caller can add an action or
 * dismiss it. showExceptionMessage shows a message that stays until it is dismissed and whose
 * action opens the exception screen.
 */
package ir.zendalio.ati_school_student.Class;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.activities.ExceptionActivity;

public class MySnackbar {
    public MySnackbar() {
    }

    /**
     * Colours are resolved through the view's context on every call, not cached.
     */
    public void Success(View view, String myMessage) {
        simpleSnackbarColor(view, myMessage, ContextCompat.getColor(view.getContext(), R.color.Snackbar_Success), ContextCompat.getColor(view.getContext(), R.color.White));
    }

    public void Info(View view, String myMessage) {
        simpleSnackbarColor(view, myMessage, ContextCompat.getColor(view.getContext(), R.color.Snackbar_Info), ContextCompat.getColor(view.getContext(), R.color.White));
    }

    public void Danger(View view, String myMessage) {
        simpleSnackbarColor(view, myMessage, ContextCompat.getColor(view.getContext(), R.color.Snackbar_Danger), ContextCompat.getColor(view.getContext(), R.color.White));
    }

    public void Warning(View view, String myMessage) {
        simpleSnackbarColor(view, myMessage, ContextCompat.getColor(view.getContext(), R.color.Snackbar_Warning), ContextCompat.getColor(view.getContext(), R.color.White));
    }

    /**
     * This method is static, so it needs no instance. The exception text is captured by the
     * listener and written to the log file only when the user taps the action, not when the
     * snackbar appears.
     */
    public static void showExceptionMessage(View view,String exceptionMessage) {
        Snackbar snackbar = Snackbar.make(view, R.string.snack_bar_unknown_message_text, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.show, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(view.getContext(), ExceptionActivity.class);
                        FileUtil.writeLogToFile(view.getContext(), exceptionMessage);
                        view.getContext().startActivity(intent);
                    }
                })
                .setActionTextColor(ContextCompat.getColor(view.getContext(), R.color.colorMaterialRed));
        snackbar.getView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        snackbar.show();
    }

    /**
     * The message TextView is found by the Material library's snackbar_text id, and only its text
     * colour is changed.
     */
    public void simpleSnackbarColor(View view, String myMessage, int getColor, int getTextColor) {
        Snackbar snckbar = Snackbar.make(view, myMessage, Snackbar.LENGTH_LONG);

        View contentView = snckbar.getView();
        contentView.setBackgroundColor(getColor);
        contentView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        TextView tv = contentView.findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setTextColor(getTextColor);

        snckbar.setActionTextColor(ContextCompat.getColor(view.getContext(), R.color.colorMaterialRed));
        snckbar.show();
    }

    public void simpleSnackbar(View view, String myMessage) {
        Snackbar snackbar;
        snackbar = Snackbar.make(view, myMessage, Snackbar.LENGTH_LONG);
        snackbar.getView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        snackbar.show();
    }

    /**
     * The action colour passed in is set in utilSnackbarAction and then replaced by
     * colorMaterialRed, so the action text always ends up red.
     */
    public Snackbar ActionSnackbar(View view, String Message, int getColor, int getTextColor, int getActionTextColor) {
        Snackbar snack;
        snack = utilSnackbarAction(view, Message, getColor, getTextColor, getActionTextColor);
        snack.setActionTextColor(ContextCompat.getColor(view.getContext(), R.color.colorMaterialRed));
        snack.show();
        return snack;
    }

    /**
     * Unlike ActionSnackbar, this keeps the caller's action colour. Duration may be a LENGTH_
     * constant or a time in milliseconds, for example 5000 for about five seconds.
     */
    public Snackbar ActionDurationSnackbar(View view, String Message, int getColor, int getTextColor, int getActionTextColor, int Duration) {
        Snackbar snack;
        snack = utilSnackbarAction(view, Message, getColor, getTextColor, getActionTextColor);
        snack.setDuration(Duration);
        snack.show();
        return snack;
    }

    /**
     * The LENGTH_LONG given to make is overridden right away by Duration.
     */
    public Snackbar ActionDurationSnackbarSimple(View view, String Message, int Duration) {
        Snackbar snack = Snackbar.make(view, Message, Snackbar.LENGTH_LONG);
        snack.setDuration(Duration);
        snack.setActionTextColor(ContextCompat.getColor(view.getContext(), R.color.colorMaterialRed));
        snack.getView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        snack.show();
        return snack;
    }

    /**
     * Builds and styles the snackbar without showing it and without setting right-to-left layout;
     * each caller decides when to call show.
     */
    private Snackbar utilSnackbarAction(View view, String Message, int getColor, int getTextColor, int getActionTextColor) {
        Snackbar snack;
        View contentView;
        snack = Snackbar.make(view, Message, Snackbar.LENGTH_LONG);

        contentView = snack.getView();
        contentView.setBackgroundColor(getColor);

        TextView tv = contentView.findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setTextColor(getTextColor);
        snack.setActionTextColor(getActionTextColor);
        return snack;
    }
}
