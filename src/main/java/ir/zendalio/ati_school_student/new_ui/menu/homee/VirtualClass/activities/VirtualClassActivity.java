/*
 * Hosts an online class page in a full-screen WebView. onCreate reads the class id, the weekly
 * program id and the page URL from the launching intent, or from saved state on recreation, and
 * loads that URL. MyWebViewClient shows the progress bar while a page loads and sends launch links
 * to external apps. ChromeClient handles full-screen video, file picking and camera or microphone
 * grants. onStart and onStop enqueue WorkManager jobs that report the student entering or leaving
 * the class, and the back key asks for confirmation before the activity closes.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.webkit.WebViewClientCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.WarningDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.services.VirtualClassTrafficManagerWorkService;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the drawer's item listener in initViews, and as the warning dialog's button
 * listener, so the dialog's confirm action can finish this activity.
 */
public class VirtualClassActivity extends AppCompatActivity implements View.OnTouchListener, NavigationView.OnNavigationItemSelectedListener, WarningDialog.OnButtonsClickListener {
    private static final String TAG = "TTT";

    //variables
    private ValueCallback<Uri[]> mUploadMessage;
    private String weeklyProgramId;
    private static final int AUDIO_PERMISSION_REQ_CODE = 102;
    private static final int CAMERA_PERMISSION_REQ_CODE = 101;
    private static final int CLICK_ON_WEBVIEW = 1;
    private static final int CLICK_ON_URL = 2;

    /**
     * Intent extra keys that callers use to pass in the class data; two of them are also reused as
     * saved-state keys.
     */
    public static final String KEY_WP_ID = "wp_id";
    public static final String KEY_VIRTUAL_CLASS_URL = "virtual_class_url";
    public static final String KEY_VIRTUAL_CLASS_ID = "virtual_class_id";

    /**
     * Request code that links the chooser started in onShowFileChooser to its result in
     * onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 103;

    private AudioManager mAudioManager;

    /**
     * When true, the back key shows the exit warning instead of closing; showNoNetwork clears it
     * and hideNoItem sets it again.
     */
    private boolean shouldPreventClosing = true;
    private String mActiveUserId;
    private WarningDialog mWarningDialog;

    private String mVirtualClassId;
    private String mUrl;

    /**
     * Lets onStart skip the "student in" report on the first start, so only restarts after an
     * onStop report re-entry.
     */
    private boolean firstTime = true;


    //UI views
    private LinearLayout mNoNetworkContainer;
    private Button btnTryAgain;
    private ProgressBar mProgressBar;
    private TextView txtNoItem;
    private LottieAnimationView mAnimationView;
    private WebView mWebView;
    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;

    //activity life cycle method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds a WebView, so inflation can throw when the device's WebView provider
        // can't be loaded.
        try {
            setContentView(R.layout.activity_virtual_class_2);
        } catch (Exception e) {
            //probably device not support this activity
            Toast.makeText(this, R.string.webview_not_found_message, Toast.LENGTH_LONG).show();

            // Logs the failure message to Firebase Analytics, then finishes and returns so no
            // later step touches views that were never created.
            Bundle bundle = new Bundle();
            bundle.putString("error", e.getMessage());

            FirebaseAnalytics.getInstance(this).logEvent("web_view_inflate", bundle);

            finish();
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The active user id is used when clearing the class notifications and as the request
        // owner in getVirtualClassUrl.
        mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        findViews();
        initViews(savedInstanceState);

        // Clears in-app and system notifications tagged "virtual_class" for this user, since the
        // user is now inside the class.
        InAppNotificationUtil.clearInAppNotification(getApplicationContext(), mActiveUserId, "virtual_class");
        NotificationUtil.clearNotifications(this, 2006, "virtual_class", mActiveUserId);

        // Only a fresh launch reads the intent and loads the URL. On recreation the ids come back
        // from the bundle and the WebView's own state is restored in onRestoreInstanceState, so
        // the page is not reloaded from scratch.
        if (savedInstanceState == null) {
            // The dialog is only built here on a fresh launch; onBackPressed builds it on demand
            // after recreation.
            initWarningDialog();

            Intent intent = getIntent();
            weeklyProgramId = intent.getStringExtra(KEY_WP_ID);
            mVirtualClassId = intent.getStringExtra(KEY_VIRTUAL_CLASS_ID);
            mUrl = intent.getStringExtra(KEY_VIRTUAL_CLASS_URL);

            getvirtualClassUrlAndUpdateUi();
        } else {
            weeklyProgramId = savedInstanceState.getString(KEY_WP_ID);
            // Read under the literal "url" key, which matches what onSaveInstanceState writes, not
            // KEY_VIRTUAL_CLASS_URL.
            mUrl = savedInstanceState.getString("url");
            mVirtualClassId = savedInstanceState.getString(KEY_VIRTUAL_CLASS_ID);
        }
    }

    private void startLoadingAnim() {
        mAnimationView.playAnimation();
    }

    private void stopLoadingAnim() {
        mAnimationView.cancelAnimation();
    }

    /**
     * Shared by the first load and the try-again button. It shows the progress bar (which also
     * hides the WebView), starts the Lottie animation and loads mUrl.
     */
    private void getvirtualClassUrlAndUpdateUi() {
        showProgress();
        startLoadingAnim();

        loadUrl(mUrl);
    }

    /**
     * Starts the button fully transparent and fades it to opaque over 200 ms.
     */
    private void showTryAgainButton() {
        btnTryAgain.setAlpha(0f);
        btnTryAgain.setVisibility(View.VISIBLE);
        btnTryAgain.animate().alpha(1f).setDuration(200).start();
    }

    private void hideTryAgainButton() {
        btnTryAgain.setVisibility(View.GONE);
    }

    /**
     * Builds a mobile Chrome-style user agent from the device's Android release and
     * getChromeVersion, then sets it on the WebView, replacing the one set in initViews.
     */
    private void setAdobeConnectSettings() {
        String androidOSVersion = Build.VERSION.RELEASE;
        String model = Build.ID;
        String mobile = " Mobile";
        String webkitVersion = "537.36 (KHTML, like Gecko)";
        String appleVersion = "Version/4.0";

        final String newUA = "Mozilla/5.0 (Linux; Android " + androidOSVersion + "; Nexus 5 Build/LMY48B; wv) AppleWebKit/" + webkitVersion + " " + appleVersion + " Chrome/"
                + getChromeVersion() + mobile + " Safari/537.36";

        mWebView.getSettings().setUserAgentString(newUA);
    }

    private void findViews() {
        mWebView = findViewById(R.id.virtual_class_Activity_webView);

        mNoNetworkContainer = findViewById(R.id.virtual_class_Activity_no_network_container);

        mNavigationView = findViewById(R.id.virtual_class_Activity_nav_view);
        mDrawerLayout = findViewById(R.id.virtual_class_Activity_drawerLayout);

        mProgressBar = findViewById(R.id.virtual_class_Activity_loading);
        mAnimationView = findViewById(R.id.virtual_class_Activity_imgNoItem);
        txtNoItem = findViewById(R.id.virtual_class_Activity_txtNoItem);
        btnTryAgain = findViewById(R.id.virtual_class_Activity_btnTryAgain);
    }

    /**
     * Sets up the WebView with JavaScript, DOM storage, file and content access, and media
     * autoplay without a user gesture. Then it attaches the Chrome and page clients and sets a
     * Chrome-style user agent.
     */
    private void initViews(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            showProgress();
        }

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getvirtualClassUrlAndUpdateUi();
            }
        });

        mNavigationView.setNavigationItemSelectedListener(this);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        // getDir creates directories on disk from the main thread, so disk writes are allowed
        // briefly and the previous StrictMode policy is put back right after.
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
        File appCache = this.getDir("appcache", MODE_PRIVATE);
        File geolocationDatabase = this.getDir("geolocation", MODE_PRIVATE);
        StrictMode.setThreadPolicy(oldThreadPolicy);

        webSettings.setAppCachePath(appCache.getPath());
        webSettings.setGeolocationDatabasePath(geolocationDatabase.getPath());

        webSettings.setAppCacheEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // LOAD_NO_CACHE makes each load fetch from the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebChromeClient(new ChromeClient());

        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookie control exists only from Lollipop on; older versions keep their
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }

        mWebView.setWebViewClient(new MyWebViewClient());

        String androidOSVersion = Build.VERSION.RELEASE;
        String model = Build.ID;
        String manufacturer = Build.TAGS;
        String mobile;
        // The tablet resource flag decides whether " Mobile" is added, so tablets get a
        // desktop-style layout and phones the mobile one.
        if (getResources().getBoolean(R.bool.isTablet)) {
            mobile = "";
        } else {
            mobile = " Mobile";
        }

        // The Chrome part comes from getChromeVersion, which falls back to a fixed version when
        // the installed Chrome is missing or older than major version 80.
        final String newUA = "Mozilla/5.0 (Linux; Android 7.1.1; SAMSUNG SM-G935F Build/NRD90M) AppleWebKit/537.36 (KHTML, like Gecko)  Chrome/" + getChromeVersion() + mobile + " Safari/537.36";

        webSettings.setUserAgentString(newUA);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        //handle navigation component menu action from here;
        if (item.getItemId() == R.id.virtual_class_nav_menu_action_refresh) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            refreshWebView();
        }
        // Returning false leaves the refresh item unchecked in the drawer.
        return false;
    }

    /**
     * Reports whether audio can go to a headset. From Marshmallow on, it scans the current output
     * devices for wired headphones, a wired headset or a Bluetooth SCO or A2DP device; older
     * versions use the AudioManager state flags.
     */
    private boolean isHeadsetOn() {
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager == null)
            return false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // for android 6 (marshmallow) and bigger we check the type of devices connected to android
            final AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS
            );
            for (AudioDeviceInfo device : devices) {
                final int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    return true;
                }
            }
            return false;
        } else {
            if (audioManager.isWiredHeadsetOn() ||
                    audioManager.isBluetoothScoOn() ||
                    audioManager.isBluetoothA2dpOn()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Reloads the class URL kept in mUrl, not the page currently shown.
     */
    private void refreshWebView() {
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the page history that onSaveInstanceState put into the same bundle.
        mWebView.restoreState(savedInstanceState);
    }

    private void loadUrl(String virtualClassUrl) {
        mWebView.loadUrl(virtualClassUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the file-chooser result is handled here. The stored callback gets the parsed URIs
        // (null when the user cancelled) and is then cleared, so it receives at most one value.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage == null)
                return;
            Uri result = intent == null || resultCode != AppCompatActivity.RESULT_OK ? null : intent.getData();
            // From Lollipop on, parseResult turns the result code and intent into the URI array
            // the page expects. On older versions the callback is cleared without being called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mUploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }
            mUploadMessage = null;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the WebView history along with the three ids that onCreate reads back when it gets
        // a non-null bundle.
        mWebView.saveState(outState);
        outState.putString(KEY_WP_ID, weeklyProgramId);
        outState.putString("url", mUrl);
        outState.putString(KEY_VIRTUAL_CLASS_ID, mVirtualClassId);
    }

    @Override
    public void onBackPressed() {
        // With closing blocked, back opens the confirmation dialog; only its confirm button
        // (onConfirmClicked) finishes the activity.
        if (shouldPreventClosing) {
            if (mWarningDialog == null) {
                initWarningDialog();
            }

            mWarningDialog.showWarning(getSupportFragmentManager(), "exit_from_virtual_class_warning");
        } else {
            super.onBackPressed();
        }
    }

    private void initWarningDialog() {
        mWarningDialog = new WarningDialog.Builder()
                .setMessage(getString(R.string.exit_virtual_class_warning_message))
                .setUsedIn(WarningDialog.USED_IN_ACTIVITY)
                .build();
    }

    @Override
    public void onCancelClicked(WarningDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirmClicked(WarningDialog dialog) {
        dialog.dismiss();
        finish();
    }

    /**
     * Enqueues a one-time job that sends traffic status "0" (student left) for this class. The
     * connected-network constraint holds the job until the device is online, and WorkManager keeps
     * it after the activity is gone.
     */
    private void performStudentOut() {
        Log.v(TAG, "student oust from activity");

        final String trafficOutStatus = "0";
        Data.Builder builder = new Data.Builder()
                .putString("command", "traffic")
                .putString("traffic_status", trafficOutStatus)
                .putString(KEY_VIRTUAL_CLASS_ID, mVirtualClassId);
        Data data = builder.build();

        Constraints.Builder constraintsBuilder = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = constraintsBuilder.build();

        OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(VirtualClassTrafficManagerWorkService.class);
        workBuilder.setInputData(data);
        workBuilder.setConstraints(constraints);

        WorkRequest workRequest = workBuilder.build();

        WorkManager.getInstance(getApplicationContext()).enqueue(workRequest);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //tracks the finger state across touch events

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (fingerState == FINGER_RELEASED) {
                    fingerState = FINGER_TOUCHED;
                } else {
                    fingerState = FINGER_UNDEFINED;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (fingerState != FINGER_DRAGGING) {
                    fingerState = FINGER_RELEASED;
                } else if (fingerState == FINGER_DRAGGING) {
                    fingerState = FINGER_RELEASED;
                } else {
                    fingerState = FINGER_UNDEFINED;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (fingerState == FINGER_TOUCHED || fingerState == FINGER_DRAGGING) {
                    fingerState = FINGER_DRAGGING;
                } else {
                    fingerState = FINGER_UNDEFINED;
                }
                break;

            default:
                fingerState = FINGER_UNDEFINED;
        }

        return false;
    }

    /**
     * Like performStudentOut, but sends traffic status "1" to report that the student came back
     * into the class.
     */
    private void performStudentIn() {
        final String trafficInStatus = "1";
        Data.Builder builder = new Data.Builder()
                .putString("command", "traffic")
                .putString("traffic_status", trafficInStatus)
                .putString(KEY_VIRTUAL_CLASS_ID, mVirtualClassId);
        Data data = builder.build();

        Constraints.Builder constraintsBuilder = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = constraintsBuilder.build();

        OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(VirtualClassTrafficManagerWorkService.class);
        workBuilder.setInputData(data);
        workBuilder.setConstraints(constraints);

        WorkRequest workRequest = workBuilder.build();

        WorkManager.getInstance(getApplicationContext()).enqueue(workRequest);
    }

    /**
     * Handles page requests that need the activity: full-screen video, file picking and camera or
     * microphone access.
     */
    private class ChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {

        }

        /**
         * Returns no poster while no full-screen view is showing; otherwise it decodes an app
         * resource by its numeric id.
         */
        public Bitmap getDefaultVideoPoster() {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
        }

        /**
         * Undoes onShowCustomView. It removes the full-screen view from the decor view, restores
         * the saved system UI flags and orientation, and tells the page the view was hidden.
         */
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);

            setRequestedOrientation(this.mOriginalOrientation);

            this.mCustomViewCallback.onCustomViewHidden();

            this.mCustomViewCallback = null;
        }

        /**
         * A second show request while a view is already up hides the current one instead.
         * Otherwise it saves the current UI flags and orientation for onHideCustomView and adds
         * the view over the whole window.
         */
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();

            this.mCustomViewCallback = callback;

            ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            getWindow().getDecorView().setSystemUiVisibility(3846);
        }

        /**
         * Stores the page's callback for onActivityResult and opens a chooser for any openable
         * file type. Returning true tells the WebView the app will deliver the result.
         */
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
            mUploadMessage = uploadMsg;
            Intent i = fileChooserParams.createIntent();
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "title"), FILECHOOSER_RESULTCODE);
            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onPermissionRequest(final PermissionRequest request) {
            // The request is handled on the UI thread. If the runtime permissions are granted,
            // every resource the page asked for is granted; if some are denied, the whole request
            // is denied.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TedPermission.with(getApplicationContext())
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    request.grant(request.getResources());
                                }

                                @Override
                                public void onPermissionDenied(List<String> deniedPermissions) {
                                    request.deny();
                                }
                            })
                            .setPermissions(
                                    "android.permission.READ_EXTERNAL_STORAGE",
                                    "android.permission.WRITE_EXTERNAL_STORAGE",
                                    "android.permission.CAMERA",
                                    "android.permission.RECORD_AUDIO")
                            .check();
                }
            });
        }
    }

    /**
     * Returning true from the URL hooks stops the WebView from loading that URL because an
     * external app was asked to open it. Returning false lets the WebView load it.
     */
    class MyWebViewClient extends WebViewClientCompat {

        // Adobe Connect links and intent: URLs are handed to external apps.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, @NonNull WebResourceRequest request) {
            Uri uri = request.getUrl();
            if (mustOpenWithAdobeConnect(uri.toString())) {
                openWithAdobeConnect(uri.toString());
                return true;
            } else if (uri.toString().startsWith("intent")) {
                openUriWithIntent(uri);
                return true;
            }
            return false;
        }

        // Same handling for the deprecated string-based callback.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mustOpenWithAdobeConnect(url)) {
                openWithAdobeConnect(url);
                return true;
            } else if (url.startsWith("intent")) {
                openUriWithIntent(Uri.parse(url));
                return true;
            }
            return false;
        }

        /**
         * Each navigation, including redirects and in-page reloads, hides the WebView behind the
         * progress bar until onPageFinished.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            showProgress();
            startLoadingAnim();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            hideProgress();
        }
    }

    /**
     * Gson target for the class info object in the server response; the annotations map the JSON
     * keys "virtualclass__id" and "urlclass".
     */
    static class VirtualClassUrlHelper {
        @SerializedName("virtualclass__id")
        String virtualClassId;

        @SerializedName("urlclass")
        String virtualClassUrl;

        String operator;
    }

    /**
     * String constants for values the operator field can hold.
     */
    static class Operator {
        public static final String ADOBE_CONNECT = "AdobeConnect";
        public static final String SKY_ROOM = "SkyRoom";
        public static final String TELEWORK = "TeleWork";
    }

    /**
     * Returns the installed Chrome version, or the fallback when Chrome is missing, its major part
     * is not a number, or the major part is below 80. For example, "120.0.6099.43" gives a first
     * section of 120, so the full string is returned, while "79.0.3945.136" returns the fallback.
     */
    private String getChromeVersion() {
        final String defaultChromeVersion = "80.0.3987.149";

        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo("com.android.chrome", 0);

            if (pInfo == null) {
                return defaultChromeVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return defaultChromeVersion;
        }

        String versions[] = pInfo.versionName.split("\\.");
        int firstSection;
        try {
            firstSection = Integer.parseInt(versions[0]);

            if (firstSection < 80) {
                return defaultChromeVersion;
            }
            return pInfo.versionName;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultChromeVersion;
        }

    }

    private void openWithAdobeConnect(String url) {
        int launchStart = url.toLowerCase().indexOf("launchParams=".toLowerCase()) + "launchParams=".length();
        int launchEnd = url.toLowerCase().indexOf("&appPackage".toLowerCase(), launchStart);
        if (launchEnd == -1) {
            launchEnd = url.length();
        }
        String launchKey = url.substring(launchStart, launchEnd);

        Uri uri = Uri.parse("intent://" + launchKey + "#Intent;scheme=connectpro;package=air.com.adobe.connectpro;end");
        openUriWithIntent(uri);
    }

    /**
     * Both substrings must be present, and the check is case-sensitive.
     */
    private boolean mustOpenWithAdobeConnect(String uri) {
        return uri.contains("air.com.adobe.connectpro")
                && uri.contains("launchParams");
    }

    /**
     * Parses an intent: URI into an Intent and opens it. Clearing the component and selector and
     * adding BROWSABLE means only activities whose intent filters accept browsable links can
     * handle it. When no app matches or the URI is malformed, a toast is shown instead.
     */
    private void openUriWithIntent(Uri uri) {
        try {
            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        } catch (ActivityNotFoundException | URISyntaxException no_activity_exception) {
            Toast.makeText(VirtualClassActivity.this, R.string.no_suitanle_app_insstalled, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * States used by onTouch; fingerState starts at RELEASED, so the first DOWN counts as a touch.
     */
    public static final int FINGER_RELEASED = 0;
    public static final int FINGER_TOUCHED = 1;
    public static final int FINGER_DRAGGING = 2;
    public static final int FINGER_UNDEFINED = 3;

    private int fingerState = FINGER_RELEASED;

    /**
     * Hides the offline panel and the try-again button and blocks closing by back again.
     */
    private void hideNoItem() {
        mNoNetworkContainer.setVisibility(View.GONE);
        hideTryAgainButton();

        shouldPreventClosing = true;
    }

    /**
     * Offline mode: the panel replaces the WebView, and back closes the activity without a
     * warning.
     */
    private void showNoNetwork() {
        mNoNetworkContainer.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);

        shouldPreventClosing = false;
    }

    /**
     * Slides the progress bar back to its resting position over 300 ms and hides the WebView while
     * the page loads.
     */
    private void showProgress() {
        mProgressBar.animate()
                .setDuration(300)
                .translationY(0)
                .setInterpolator(new AccelerateInterpolator())
                .withStartAction(() -> mProgressBar.setVisibility(View.VISIBLE))
                .start();

        if (mWebView.getVisibility() == View.VISIBLE) {
            mWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the bar up by its own bottom edge and removes it when the animation ends, then shows
     * the WebView. The Lottie animation is stopped only when the offline panel was visible.
     */
    private void hideProgress() {
        mProgressBar.animate()
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .translationY(-mProgressBar.getBottom())
                .withEndAction(() -> {
                    mProgressBar.setVisibility(View.GONE);
                })
                .start();

        if (mWebView.getVisibility() != View.VISIBLE) {
            mWebView.setVisibility(View.VISIBLE);
        }

        if (mNoNetworkContainer.getVisibility() == View.VISIBLE) {
            stopLoadingAnim();
            mNoNetworkContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // pauseTimers pauses JavaScript timers for every WebView in the process, so onResume must
        // call resumeTimers.
        mWebView.onPause();
        mWebView.pauseTimers();
        performStudentOut();
        // If the page set window.localStream, stopping it releases the camera and microphone while
        // the student is away.
        mWebView.evaluateJavascript("if(window.localStream){window.localStream.stop();}", null);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // The first start follows a fresh launch; each later start comes after an onStop report,
        // so the student is reported back in.
        if (firstTime) {
            firstTime = false;
        } else {
            performStudentIn();
        }

        super.onStart();
    }

    @Override
    protected void onResume() {
        mWebView.onResume();
        mWebView.resumeTimers();

        // Sends audio to the loudspeaker when no headset is connected, and unmutes the microphone
        // so the class can hear the student.
        if (!isHeadsetOn() && !mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(true);
        }

        if (mAudioManager.isMicrophoneMute()) {
            mAudioManager.setMicrophoneMute(false);
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "destroy");
        // Destroys the WebView and drops the reference.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }

        if (mAnimationView != null) {
            mAnimationView.cancelAnimation();
        }
        super.onDestroy();
    }

    /**
     * Posts an enter-class request for the given weekly program and reports the result to the
     * callback. On result "ok", data.info_class is mapped to a VirtualClassUrlHelper. Otherwise
     * data.message is sent as a server error; Gson maps the untyped data field to a LinkedTreeMap,
     * which is why the cast works.
     */
    private void getVirtualClassUrl(String weeklyProgramId, OnVolleyResponseCallback<VirtualClassUrlHelper> onVolleyResponseCallback) {
        final Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "enter_virtual_class_student");
        params.put("wp_id", weeklyProgramId);

        new myVolley(VirtualClassActivity.this, mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                // Any parse error, missing key or failed cast falls into the catch, which builds
                // an ErrorHelper from the exception together with the params and raw response.
                try {
                    Connection.response_structure response_schema = new Gson().fromJson(response, Connection.response_structure.class);

                    String result = response_schema.result;
                    Object data = response_schema.data;

                    if (result.equals("ok")) {
                        // The response is parsed again as a JsonObject, because response_structure
                        // types data as Object and info_class has to be read as a JSON element.
                        JsonObject resultObject = new Gson().fromJson(response, JsonObject.class);
                        JsonObject jsonData = resultObject.get("data").getAsJsonObject();
                        JsonElement infoClass = jsonData.get("info_class");

                        VirtualClassUrlHelper virtualClassUrlHelper = new Gson().fromJson(infoClass.toString(), VirtualClassUrlHelper.class);
                        onVolleyResponseCallback.onSuccess(virtualClassUrlHelper);
                    } else {
                        String errorMessage = ((LinkedTreeMap) data).get("message").toString();
                        onVolleyResponseCallback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, errorMessage));
                    }
                } catch (Exception exception) {
                    onVolleyResponseCallback.onError(
                            ErrorHandlerUtil.generateErrorHelperFromException(
                                    getApplicationContext(),
                                    exception,
                                    "دریافت لینک کلاس مجازی",
                                    params,
                                    response,
                                    VirtualClassActivity.class
                            )
                    );
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);

                onVolleyResponseCallback.onError(
                        ErrorHandlerUtil.generateErrorHelperFromVolleyError(
                                getApplicationContext(),
                                volleyError,
                                "دریافت لینک کلاس مجازی",
                                params,
                                VirtualClassActivity.class
                        )
                );
            }
        };
    }
}
