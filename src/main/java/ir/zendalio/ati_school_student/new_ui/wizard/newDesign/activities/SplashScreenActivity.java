/*
 * Launch screen that sets up notifications, crash reporting and the messaging token, then decides
 * where to go. getLastVersion schedules a background update check and compares the installed
 * version with the newest one already stored. If the installed version is older, an UpdateDialog
 * offers the store page; otherwise the user is sent after two seconds to pattern login or normal
 * login. Returning from the store restarts this activity, so the check runs again. A second
 * getLastVersion overload checks directly against the server and reports through a callback.
 */
package ir.zendalio.ati_school_student.new_ui.wizard.newDesign.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Broadcast.AppUpdateReceiver;
import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.SHP_General;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Service.AppUpdateJobService;
import ir.zendalio.ati_school_student.Util.Logger;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities.PatternLoginActivity;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.fragments.PatternLoginFragment;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.dialogs.UpdateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SplashScreenActivity extends AppCompatActivity implements UpdateDialog.OnButtonClickListener {

    private ProgressBar mProgressBar;

    /**
     * Set by either listener of the direct version request. The 3 s timer reports an error only if
     * this is still false when it fires.
     */
    private boolean checkVersionDone=false;

    /**
     * Request code that lets onActivityResult recognise the return from the store app.
     */
    private static final int REQ_CODE_BAZAAR = 32;

    static {
        // AppCompat needs this flag on pre-Lollipop devices to inflate vector drawables from
        // resources. A static block sets it before any view is inflated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        findViews();


        NotificationUtil.createNotificationChannel(this, "ati_school_teacher_NotificationChannel", "Channel",
                NotificationManager.IMPORTANCE_HIGH, "NotificationChannel");

        MCS.Crashlytics(getApplicationContext());
        // The token arrives asynchronously and is stored whenever it comes, independent of the
        // navigation below.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        MCS.setFirebaseToken(getApplicationContext(), token);
                        Logger.LogV("token is :" + token);
                    }
                });

        showLoading();

        // Chooses between the update dialog and login navigation; the version label below is set
        // either way.
        getLastVersion();

        TextView splashScreen_txtVersion = findViewById(R.id.splashScreen_txtVersion);
        splashScreen_txtVersion.setText(MCS.getCurrent_Version(getApplicationContext()));
    }

    private void findViews() {
        mProgressBar = findViewById(R.id.splashScreen_progressBar);
    }

    private void showLoading() {
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void showUpdateDialog(ArrayList<String> newAppFeature) {
        UpdateDialog updateDialog = UpdateDialog.getInstance(newAppFeature, 1);

        FragmentManager fm = getSupportFragmentManager();
        // Checking the tag first avoids stacking a second dialog, e.g. when the fragment manager
        // has restored one after recreation.
        Fragment updateFragment = fm.findFragmentByTag("update_dialog");

        if (updateFragment == null) {
            updateDialog.show(fm, "update_dialog");
        }
    }

    /**
     * Update goes to the store page; cancel continues to login with the installed version.
     */
    @Override
    public void onUpdateDialogUpdateButtonClicked(UpdateDialog updateDialog) {
        openBazaar();
    }

    @Override
    public void onUpdateDialogCancelButtonClicked(UpdateDialog updateDialog) {
        openSuitableActivity();
    }

    private void sendAppUpdateBroadcast() {
        sendBroadcast(new Intent(getApplicationContext(), AppUpdateReceiver.class));
    }


    /**
     * A non-empty saved pattern sends the user to pattern login in login mode; otherwise the
     * regular login opens. Both paths finish this activity, so Back does not return to the splash.
     */
    private void openSuitableActivity() {
        if (shouldOpenPatternLoginActivity()) {
            openPatternLoginActivity();
        } else {
            openLoginActivity();
        }
    }

    private void openPatternLoginActivity() {
        Intent intent = new Intent(getApplicationContext(), PatternLoginActivity.class);
        intent.putExtra("mode", PatternLoginFragment.MODE_LOGIN);
        startActivity(intent);
        finish();
    }

    private void openLoginActivity() {
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    private boolean shouldOpenPatternLoginActivity() {
        SHP_General shp_general = new SHP_General(getApplicationContext());
        String pattern = shp_general.getPattern();

        return !TextUtils.isEmpty(pattern);
    }

    /**
     * Enqueues a one-off AppUpdateJobService run that waits for a network connection. enqueue does
     * not block, so the comparison right after reads the newest version MCS already holds, not the
     * result of this run. A compareVersionNames result below zero means the installed version is
     * older.
     */
    private void getLastVersion() {
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest checkUpdateRequest = new OneTimeWorkRequest.Builder(AppUpdateJobService.class)
                .setConstraints(constraints)
                .build();

        workManager.enqueue(checkUpdateRequest);

        String newAppVersion = MCS.getNewAppVersion(getApplicationContext());
        int result = Util.compareVersionNames(
                MCS.getCurrent_Version(getApplicationContext()),
                newAppVersion
        );
        // The 2 s delay keeps the splash visible when no update is needed; the dialog path instead
        // waits for a button.
        if (result < 0) {
            // Need update
            hideLoading();
            showUpdateDialog(new ArrayList<>(MCS.getNewAppFeature(getApplicationContext())));
        } else {
            // Have newest version
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    openSuitableActivity();
                }
            }, 2000);
        }
    }

    /**
     * Direct check against the server. onSuccess(null) means an update is needed. onError carries
     * an empty string when up to date, the server's message, a generic error, or "errr" when 3 s
     * pass without any answer.
     */
    void getLastVersion(final String current_ver, final OnCompleteCallback<Void> callback) {
        {
            //check limit
            android.os.Handler h = new android.os.Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!checkVersionDone) {
                        callback.onError("errr");
                    }
                }
            }, 3000L);

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            StringRequest request = new StringRequest(Request.Method.POST,
                    "http://www.school-vendor.example/software/ati_school/student_android/last_version.php?XDEBUG_SESSION_START=19201",
                    new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        Gson gson = new Gson();
                        Connection.response_structure jsonResponse = gson.fromJson(response, Connection.response_structure.class);
                        String  result = jsonResponse.result;
                        Object  dataResponse = jsonResponse.data;
                        if (result.equals("ok")) {
                            LinkedTreeMap<String,Object> data = (LinkedTreeMap<String,Object>)dataResponse;


                            String newVersion = data.get("last_version").toString();
                            String[] new_version_items = newVersion.split("\\.");
                            String[] current_version_items = current_ver.split("\\.");

                            // Each of the first three dot-separated parts goes through MCS.LeftPad
                            // with width 3 and fill '0', and the pieces are joined and parsed as
                            // one number. If LeftPad fills on the left, "1.2.10" becomes 001002010
                            // and "1.2.9" becomes 001002009, so an update is needed. A version
                            // with fewer than three parts throws inside the try and ends in the
                            // generic error.
                            double _new = Double.parseDouble(MCS.LeftPad(new_version_items[0], 3, '0') + MCS.LeftPad(new_version_items[1], 3, '0') + MCS.LeftPad(new_version_items[2], 3, '0'));
                            double _current = Double.parseDouble(MCS.LeftPad(current_version_items[0], 3, '0') + MCS.LeftPad(current_version_items[1], 3, '0') + MCS.LeftPad(current_version_items[2], 3, '0'));

                            if (_current < _new) {
                                // update needed
                                callback.onSuccess(null);

                            } else {
                                //good!
                                callback.onError("");
                            }

                            checkVersionDone = true;
                        } else {

                            // A reply whose result is not "ok" carries its reason under
                            // data.message.
                            LinkedTreeMap<String,Object> data = (LinkedTreeMap<String,Object>)dataResponse;
                            String messageRespond = data.get("message").toString();
                            callback.onError(messageRespond);
                        }
                    } catch (Exception ae) {
                        callback.onError(SplashScreenActivity.this.getString(R.string.unknown_error_message));
                        ae.printStackTrace();

                    } finally {
                        // Set on every path through this listener, so the watchdog no longer
                        // reports once an outcome has been delivered before it fires.
                        checkVersionDone = true;
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    checkVersionDone = true;
                    callback.onError(SplashScreenActivity.this.getString(R.string.unknown_error_message));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    final Map<String, String> params = new HashMap<>();
                    params.put("current_version", current_ver);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };
            // A 1000 ms timeout with zero retries lets a dead connection fail well inside the 3 s
            // watchdog window.
            request.setRetryPolicy(new DefaultRetryPolicy(1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }
    }

    /**
     * Opens this app's details page, restricted to the store package set below. resolveActivity
     * returns null when that package has no matching activity, e.g. when it is not installed; then
     * a toast is shown and navigation continues to login so the user is not stuck.
     */
    private void openBazaar() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("bazaar://details?id=" + MCS.getPackageName(getApplicationContext())));
        intent.setPackage("com.farsitel.bazaar");

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQ_CODE_BAZAAR);
        } else {
            Toast.makeText(getApplicationContext(), R.string.bazaar_app_not_installed, Toast.LENGTH_SHORT).show();
            openSuitableActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the store returns, the splash restarts in a fresh task with the old one
        // cleared, so the version check runs again from scratch.
        if (requestCode == REQ_CODE_BAZAAR) {
            Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
