/*
 * Plain stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): crash reporting
 * needs Google's servers and Play services, which can't run here. Keys, user id and messages go
 * to the log only.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "key " + key + " = " + value);
    }

    public void setUserId(String id) {
        Log.i(TAG, "user " + id);
    }

    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
