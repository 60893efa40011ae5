/*
 * Full-screen swipeable image viewer. It is launched with a JSON list of slider models, a start
 * position and flags for the toolbar and for blocking screenshots. onCreate decodes the list,
 * builds a DownloadablePhotoSlider adapter with auto-download on, and attaches a tap listener that
 * slides the app bar in or out. The menu's save action goes through PermissionUtil, whose granted
 * callback resolves the current image to a local file on a background thread and copies it into
 * the public Pictures folder. The share action resolves the file the same way and hands it to
 * Util.shareFile on the main thread.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ortiz.touchview.TouchImageView;

import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.AnimationUtil;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.PermissionUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.DownloadablePhotoSlider;
import ir.belmevik.photoslider.BaseSmartPhotoSliderAdapter;
import ir.belmevik.photoslider.SmartPhotoSliderView;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FullScreenSliderActivity extends AppCompatActivity implements PermissionUtil.OnPermissionCallback {
    /**
     * Intent extra keys. The slider JSON should come from generateSliderModelJason so it decodes
     * back into the same model list.
     */
    public static final String KEY_SLIDER_MODEL_JSON = "slider_model_json";
    public static final String KEY_SHOW_TOOLBAR = "show_toolbar";
    public static final String KEY_IMAGE_POSITION = "image_position";
    public static final String KEY_DISABLE_SCREENSHOT = "disable_screenshot";
    private SmartPhotoSliderView mPhotoSliderView;
    private DownloadablePhotoSlider mAdapter;
    private List<DownloadablePhotoSlider.SliderModel> mSliderModels;
    private int position;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    /**
     * True while the app bar is animated out of view; each image tap flips it.
     */
    private boolean isAppbarHidden = false;
    private BaseSmartPhotoSliderAdapter.OnItemClickListener mImageClickListener;
    private View.OnClickListener mOnBtnDownloadClickListener;
    private PermissionUtil mPermissionUtil;
    /**
     * Folders searched when an image is resolved by file id; filled once in onCreate.
     */
    private File[] imageFolder;
    /**
     * Runs file lookup and copying off the main thread; results return through
     * Util.postOnMainThread.
     */
    private ExecutorService mExecutorService = Executors.newCachedThreadPool();
    private boolean mDisableScreenShot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, because requesting a feature
        // after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FullScreenSliderActivity.this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDisableScreenShot = getIntent().getBooleanExtra(KEY_DISABLE_SCREENSHOT, false);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        if (mDisableScreenShot)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_full_screen_slider);
        mPermissionUtil = new PermissionUtil(this, this);
        imageFolder = FileDownloader.getImageFolders(getApplicationContext());

        mPhotoSliderView = findViewById(R.id.full_screen_sliderView);
        mAppBarLayout = findViewById(R.id.full_screen_slider_appbar);
        mToolbar = findViewById(R.id.full_screen_slider_toolbar);
        Intent intent = getIntent();
        // The toolbar is shown by default; when the extra is false the app bar is gone and the
        // toolbar is never set as the action bar.
        boolean showToolbar = intent.getBooleanExtra(KEY_SHOW_TOOLBAR,true);
        if(showToolbar){
            setSupportActionBar(mToolbar);
            // Clearing the title leaves the toolbar showing only its menu actions.
            setTitle(null);
        }else {
            mAppBarLayout.setVisibility(View.GONE);
        }
        // Must run before the adapter is built below, since setOnItemClickListener takes whatever
        // mImageClickListener holds at that moment.
        initListeners();
        if (intent != null) {
            String sliderJson = intent.getStringExtra(KEY_SLIDER_MODEL_JSON);
            // A missing JSON extra gives an empty list instead of null, so the adapter and the
            // later get(currentPosition) calls see a list.
            if (null != sliderJson)
                mSliderModels = getSliderModelFromJson(sliderJson);
            else
                mSliderModels = new ArrayList<>();
            // Index of the first image shown, default 0; an extra of 2 opens the third model.
            position = intent.getIntExtra(KEY_IMAGE_POSITION, 0);
        }else
            Log.v("TTT"," intent is null");
        List<String> models = new ArrayList<>();
        mAdapter = new DownloadablePhotoSlider(this, mSliderModels);
        mAdapter.setAutoDownloadEnabled(true);
        mAdapter.setOnItemClickListener(mImageClickListener);
        mPhotoSliderView.setCurrentPosition(position);
        mPhotoSliderView.setAdapter(mAdapter);

    }

    /**
     * Serializes the model list with Gson, in the form getSliderModelFromJson reads back.
     */
    public static String generateSliderModelJason(List<DownloadablePhotoSlider.SliderModel> sliderModels) {
        Gson gson = new Gson();
        return gson.toJson(sliderModels);
    }

    public static List<DownloadablePhotoSlider.SliderModel> getSliderModelFromJson(String jsonStr) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type that erasure would drop,
        // so Gson builds SliderModel objects rather than generic maps.
        Type listType = new TypeToken<List<DownloadablePhotoSlider.SliderModel>>() {
        }.getType();
        return gson.fromJson(jsonStr, listType);
    }



    private void initListeners() {
        // Any tap on an image toggles the app bar, whichever item was tapped.
        mImageClickListener = new BaseSmartPhotoSliderAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, TouchImageView touchImageView) {
                if (isAppbarHidden)
                    showAppbar();
                else
                    hideAppbar();
            }
        };
        mOnBtnDownloadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadImage();
            }
        };

    }

    /**
     * Saving begins with a storage permission check under request code 20. The copy itself runs in
     * onPermissionGranted, and a refusal lands in onPermissionDenied.
     */
    private void downloadImage() {
        mPermissionUtil.checkPermission(20, PermissionUtil.storagePermissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to the helper, which invokes the granted or denied callback.
        mPermissionUtil.onPermissionResult(requestCode, permissions, grantResults);
    }


    /**
     * The flag is set when the animation starts, so the next tap reverses it.
     */
    private void hideAppbar() {
        AnimationUtil.hideOutViewToTop(mAppBarLayout, true, null);
        isAppbarHidden = true;
    }

    private void showAppbar() {
        AnimationUtil.showViewFromOutOfDisplay(mAppBarLayout, null);
        isAppbarHidden = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_view_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Save consumes the event. Share starts its work, then falls through to the superclass
        // handler.
        if (itemId == R.id.save_to_gallery) {
            downloadImage();
            return true;
        } else if (itemId == R.id.action_share) {
            openSharePanel();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openSharePanel() {
        // The position and file id are read on the main thread and captured by the background
        // task, so later swipes do not change which image is shared.
        int currentPosition = mPhotoSliderView.getCurrentPosition();
        String fileId = mSliderModels.get(currentPosition).getFileId();
        mExecutorService.execute(() -> {
            File imageFileRef = null;
            // An empty file id means the model carries a direct path; otherwise the id is looked
            // up in the image folders. If neither yields a file, nothing is shared and no message
            // is shown.
            if (TextUtils.isEmpty(fileId)) {
                String filePath = mSliderModels.get(currentPosition).getFilePath();
                if (!TextUtils.isEmpty(filePath))
                    imageFileRef = new File(filePath);
            } else
                imageFileRef = FileUtil.findFileByFileId(fileId, imageFolder);
            if (null != imageFileRef) {
                File finalImageFile = imageFileRef;
                // The share step is posted back to the main thread, since it starts UI from the
                // activity.
                Util.postOnMainThread(() -> Util.shareFile(FullScreenSliderActivity.this, finalImageFile));
            }
        });
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        int currentPosition = mPhotoSliderView.getCurrentPosition();
        // Same capture-then-resolve steps as openSharePanel, so save and share act on the same
        // image.
        String fileId = mSliderModels.get(currentPosition).getFileId();
        mExecutorService.execute(() -> {
            File imageFileRef = null;
            if (TextUtils.isEmpty(fileId)) {
                String filePath = mSliderModels.get(currentPosition).getFilePath();
                if (!TextUtils.isEmpty(filePath))
                    imageFileRef = new File(filePath);
            } else
                imageFileRef = FileUtil.findFileByFileId(fileId, imageFolder);
            if (null != imageFileRef) {
                File finalImageFile = imageFileRef;
                File imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                Date currentDate = Calendar.getInstance().getTime();
                // The copy is named from the current time in the pattern yyyy-MM-dd-HHmmss plus
                // the source extension; a ".png" source saved at 14:05:09 ends in "-140509.png".
                // The "en" locale keeps the digits ASCII on any device.
                @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HHmmss", new Locale("en"))
                        .format(currentDate);
                String extension = FileUtil.getFileExtension(finalImageFile.getPath());
                File imageFile = new File(imagesDir, timeStamp + "." + extension);
                // Try-with-resources closes both streams even on failure; writeAll copies until
                // the source is exhausted.
                try (BufferedSink outputSink = Okio.buffer(Okio.sink(imageFile));
                     Source inputSource = Okio.source(finalImageFile)) {
                    outputSink.writeAll(inputSource);
                    Util.postOnMainThread(() -> {
                        Toast.makeText(FullScreenSliderActivity.this, R.string.saved_in_gallery, Toast.LENGTH_SHORT).show();
                        // The scan broadcast asks the media scanner to index the new file so it
                        // shows up in the gallery.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(Uri.fromFile(imageFile));
                        sendBroadcast(mediaScanIntent);
                    });
                } catch (Exception e) {
                    // A failed copy is logged and the user is told the image was not saved.
                    e.printStackTrace();
                    Util.postOnMainThread(() -> Toast.makeText(FullScreenSliderActivity.this, R.string.image_not_saved, Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // A refusal only shows the not-saved message; the save is not retried.
        Toast.makeText(FullScreenSliderActivity.this, getString(R.string.image_not_saved), Toast.LENGTH_SHORT).show();
    }
}
