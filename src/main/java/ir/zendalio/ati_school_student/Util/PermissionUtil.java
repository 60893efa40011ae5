/*
 * Runs the runtime permission flow for either a Fragment or an AppCompatActivity, whichever
 * constructor was used; the other field stays null and every branch tests for that.
 * checkPermission reports success at once when all requested permissions are already held, and
 * otherwise starts the system request. The host must pass its permission result to
 * onPermissionResult. That method calls the callback, or, when every permission in the request has
 * been blocked from asking again, shows a dialog that leads to the app's settings page.
 */
package ir.zendalio.ati_school_student.Util;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ir.zendalio.ati_school_student.R;

public class PermissionUtil {


    /**
     * Preset groups meant to be passed as the varargs of checkPermission.
     */
    public static final String[] storageAndCameraPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    public static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    public static String[] recordAudioPermission = new String[]{
            Manifest.permission.RECORD_AUDIO
    };

    private static PermissionUtil instance;
    private Fragment mFragment;
    private AppCompatActivity mActivity;
    private OnPermissionCallback mOnPermissionCallback;

    /**
     * With this constructor, the context comes from fragment.getContext(), which is null while the
     * fragment is detached.
     */
    public PermissionUtil(Fragment fragment, OnPermissionCallback callback) {
        mFragment = fragment;
        mOnPermissionCallback = callback;
    }

    public PermissionUtil(AppCompatActivity activity, OnPermissionCallback callback) {
        mActivity = activity;
        mOnPermissionCallback = callback;
    }

    public void checkPermission(int requestCode, String... permissions) {

        Context context = mActivity == null ? mFragment.getContext() : mActivity;
        boolean isAllPermissionGranted = true;
        for (String permission : permissions) {
            // Stops at the first denied permission. With no permissions passed, the loop never
            // runs and onPermissionGranted fires immediately.
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                isAllPermissionGranted = false;
                break;
            }
        }
        if (isAllPermissionGranted) {
            mOnPermissionCallback.onPermissionGranted(requestCode);
        } else {
            if (mFragment != null) {
                // Requesting through the fragment routes the result to the fragment's own
                // permission-result callback, which must then call onPermissionResult.
                mFragment.requestPermissions(permissions, requestCode);
            } else {
                ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
            }
        }

    }

    /**
     * An empty grantResults array, as delivered when the request is interrupted, counts as not
     * granted.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Context context = mActivity == null ? mFragment.getContext() : mActivity;

        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;
            }
        }

        if (granted) {
            mOnPermissionCallback.onPermissionGranted(requestCode);
        } else {
            int deniedCount = 0;
            for (String permission : permissions) {
                // After a denial, a false rationale flag means the system will no longer show the
                // request dialog for that permission.
                boolean shouldNotShowAgain;
                if (mFragment != null) {
                    shouldNotShowAgain = !mFragment.shouldShowRequestPermissionRationale(permission);
                } else {
                    shouldNotShowAgain = !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
                }

                if (shouldNotShowAgain) {
                    deniedCount++;
                }
            }
            // The settings dialog appears only when every permission in the request reports no
            // rationale. Example: camera blocked and storage merely denied gives 1 of 2, so
            // onPermissionDenied fires instead. When the dialog is shown, neither callback method
            // is called.
            if (deniedCount > 0 && deniedCount == permissions.length) {
                showPermissionDenySettingDialog(context);
            } else {
                mOnPermissionCallback.onPermissionDenied(requestCode);
            }
        }
    }


    /**
     * Neither button reports back to the callback. The positive button opens the system's
     * application details screen for this app's package, where the user can grant the permission
     * by hand.
     */
    public void showPermissionDenySettingDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.permission_denied_message)
                .setNegativeButton(R.string.cancel_, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                })
                .show();

    }


    public interface OnPermissionCallback {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

}
