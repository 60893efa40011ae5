/*
 * Reacts to a custom-message broadcast by checking whether the app is in the foreground. If it is,
 * it opens TransparentActivity as the custom-message dialog; otherwise it restarts the app from
 * SplashScreenActivity. Each branch is logged under the tag TTT.
 */
package ir.zendalio.ati_school_student.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.activities.TransparentActivity;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.activities.SplashScreenActivity;

public class CustomMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v("TTT","custom receiver");

        boolean isAppOnForeground = Util.isAppInForeground();

        if (isAppOnForeground) {

            Log.v("TTT","custom receiver isAppInForeground");

            // app is in foreground & show custom message
            openCustomMessageActivity(context);



        } else {

            Log.v("TTT","custom receiver not forground");

            // if app is in background
            openSplashActivity(context);
        }
    }

    /**
     * CLEAR_TASK combined with NEW_TASK finishes the app's existing task, so the splash screen
     * starts as its only activity.
     */
    private void openSplashActivity(Context context) {

        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

    }

    private void openCustomMessageActivity(Context context) {

        Intent activityIntent = new Intent(context, TransparentActivity.class);
        // NEW_TASK is required because a receiver's Context is not an Activity.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("dialog_type",TransparentActivity.DIALOG_TYPE_CUSTOM_MESSAGE);
        context.startActivity(activityIntent);
    }
}
