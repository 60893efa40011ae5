/*
 * Part of the small working replacement for TedPermission's 2.x builder (not served by any
 * registry): a window-less activity that asks Android for the permissions TedPermission.check()
 * found missing, hands the answer to the waiting PermissionListener and closes. It is declared in
 * the manifest with a translucent theme.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionRequestActivity extends Activity {

    static final String KEY_PERMISSIONS = "permissions";
    static final String KEY_LISTENER_ID = "listener_id";
    private static final int REQ_CODE_PERMISSIONS = 10;

    /** Listeners waiting for an answer, by the id their request carries. */
    private static final Map<Integer, PermissionListener> sListeners = new HashMap<>();
    private static int sNextListenerId;

    static synchronized int keepListener(PermissionListener listener) {
        sNextListenerId++;
        sListeners.put(sNextListenerId, listener);
        return sNextListenerId;
    }

    private static synchronized PermissionListener takeListener(int id) {
        return sListeners.remove(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the request is already on screen; its answer still comes here.
        if (savedInstanceState == null)
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(KEY_PERMISSIONS), REQ_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_CODE_PERMISSIONS)
            return;
        PermissionListener listener = takeListener(getIntent().getIntExtra(KEY_LISTENER_ID, 0));
        if (listener != null) {
            List<String> denied = TedPermission.deniedPermissions(this, getIntent().getStringArrayExtra(KEY_PERMISSIONS));
            if (denied.isEmpty())
                listener.onPermissionGranted();
            else
                listener.onPermissionDenied(denied);
        }
        finish();
    }
}
