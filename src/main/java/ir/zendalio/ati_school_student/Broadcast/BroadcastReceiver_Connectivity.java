/*
 * Accepts a broadcast and takes no action in onReceive.
 */
package ir.zendalio.ati_school_student.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class BroadcastReceiver_Connectivity extends BroadcastReceiver {

    Context my_context;
    /**
     * Bound to the Looper of the thread that constructs the receiver.
     */
    Handler handler = new Handler();
    Runnable wait4TO;

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
    }
}
