/*
 * Small working replacement for TedPermission's 2.x builder (com.gun0912.tedpermission.TedPermission),
 * which no registry serves (the served 3.3.0 keeps only PermissionListener in this package):
 * checks the permissions with Android and asks for the missing ones through
 * PermissionRequestActivity, then tells the listener.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class TedPermission {

    private final Context mContext;
    private PermissionListener mListener;
    private String[] mPermissions = new String[0];

    private TedPermission(Context context) {
        mContext = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        mListener = listener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    /** Grants at once when Android already gives every permission, else asks the user. */
    public void check() {
        List<String> denied = deniedPermissions(mContext, mPermissions);
        if (denied.isEmpty()) {
            mListener.onPermissionGranted();
            return;
        }
        Intent intent = new Intent(mContext, PermissionRequestActivity.class)
                .putExtra(PermissionRequestActivity.KEY_PERMISSIONS, denied.toArray(new String[0]))
                .putExtra(PermissionRequestActivity.KEY_LISTENER_ID, PermissionRequestActivity.keepListener(mListener))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    static List<String> deniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                denied.add(permission);
        }
        return denied;
    }
}
