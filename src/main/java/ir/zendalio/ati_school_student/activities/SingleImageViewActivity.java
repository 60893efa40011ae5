/*
 * Shows one zoomable image, taken either from a file path in the intent or found by id in the
 * app's image folders on a background thread. In protected mode, screenshots are blocked and the
 * app bar is removed. Otherwise the toolbar menu offers save-to-gallery and share, and tapping the
 * image slides the app bar out of view or back in. Saving goes through PermissionUtil and its
 * callbacks. The activity owns one background executor and shuts it down in onDestroy.
 */
package ir.zendalio.ati_school_student.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.ortiz.touchview.TouchImageView;

import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.PermissionUtil;
import ir.zendalio.ati_school_student.Util.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleImageViewActivity extends AppCompatActivity implements PermissionUtil.OnPermissionCallback {
    private TouchImageView mTouchImageView;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    public static final String KEY_IMAGE_ID = "image_id";
    public static final String KEY_IMAGE_PATH = "image_path";
    public static final String KEY_IMAGE_FILE_NAME = "image_name";
    public static final String KEY_DISABLE_SCREENSHOT = "disable_screenshot";
    private File mImageFile;
    private String mImageFileName;
    private static final int REQ_CODE_STORAGE = 363;
    private PermissionUtil mPermissionUtil;
    /**
     * A single worker thread for id lookups, owned by the activity and shut down in onDestroy.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean disableScreenShot = intent.getBooleanExtra(KEY_DISABLE_SCREENSHOT, false);
        if (disableScreenShot) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // requestFeature has to run before setContentView, otherwise Android throws, so this block
        // must stay above it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.requestFeature(android.view.Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        setContentView(R.layout.activity_single_image_view);
        mTouchImageView = findViewById(R.id.single_imageView);
        mAppBarLayout = findViewById(R.id.appbar);
        mToolbar = findViewById(R.id.toolbar);
        mPermissionUtil = new PermissionUtil(this, this);
        initViews();
        String imageId = intent.getStringExtra(KEY_IMAGE_ID);
        mImageFileName = intent.getStringExtra(KEY_IMAGE_FILE_NAME);
        // Only the path branch sets mImageFile. An image found by id leaves it null, so share and
        // save do nothing for that image.
        if (TextUtils.isEmpty(imageId)) {
            String imageFilePath = intent.getStringExtra(KEY_IMAGE_PATH);
            if (!TextUtils.isEmpty(imageFilePath))
                mImageFile = new File(imageFilePath);
            Glide.with(SingleImageViewActivity.this).load(imageFilePath).into(mTouchImageView);
        } else {
            loadImage(imageId);
        }

    }

    private void initViews() {
        Intent intent = getIntent();
        boolean disableScreenShot = intent.getBooleanExtra(KEY_DISABLE_SCREENSHOT, false);
        if (disableScreenShot) {
            mAppBarLayout.setVisibility(View.GONE);
        } else {
            // The toolbar is never set as the action bar here, so its menu clicks are handled
            // directly by this listener and not by onOptionsItemSelected.
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.save_to_gallery) {
                        checkPermissionAndSaveImageToGallery();
                        return true;
                    } else if (id == R.id.action_share) {
                        openSharePanel();
                        return true;
                    }
                    return false;
                }
            });
            mTouchImageView.setOnClickListener(v -> {
                // When no tag has been set, the image counts as "showing", so the first tap hides
                // the bar. After that, each tap alternates the tag and the bar's position.
                if (Objects.equals("hidden", mTouchImageView.getTag())) {
                    mTouchImageView.setTag("showing");
                    showAppBar();
                } else {
                    mTouchImageView.setTag("hidden");
                    hideAppbar();
                }
            });
        }
    }

    private void showAppBar() {
        mAppBarLayout.animate()
                .setDuration(300)
                .translationY(0)
                .start();
    }

    private void hideAppbar() {
        // The bar slides up by its own height over 300 ms, so it ends fully above the top edge.
        // showAppBar returns the translation to 0.
        mAppBarLayout.animate()
                .setDuration(300)
                .translationY(-mAppBarLayout.getHeight())
                .start();
    }

    private void openSharePanel() {
        if (mImageFile == null)
            return;
        Util.shareFile(this, mImageFile);
    }

    private void checkPermissionAndSaveImageToGallery() {
        mPermissionUtil.checkPermission(REQ_CODE_STORAGE, PermissionUtil.storagePermissions);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionUtil.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (mImageFile != null) {
            String title = mImageFileName;
            // A missing or empty name falls back to the file's own name on disk.
            title = TextUtils.isEmpty(title) ? mImageFile.getName() : title;
            FileUtil.saveImageToGallery(this, title, mImageFile);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    protected void onDestroy() {
        // After shutdown no new lookups start. A search already running still finishes, and its
        // main-thread post is guarded by the weak reference.
        mExecutorService.shutdown();
        super.onDestroy();
    }

    private void loadImage(String id) {
        // The background task holds the view only weakly, and Glide is given the application
        // context, so a result that arrives after the activity is gone does not keep the activity
        // alive.
        WeakReference<TouchImageView> weakReference = new WeakReference<>(mTouchImageView);
        // The folder list is resolved on the calling thread. Only the file search runs on the
        // worker.
        File[] searchPaths = FileDownloader.getImageFolders(this);
        mExecutorService.execute(() -> {
            File file = FileUtil.findFileByFileId(id, searchPaths);
            // If no file matches the id, nothing is posted and the view stays empty.
            if (file != null) {
                Util.postOnMainThread(() -> {
                    if (weakReference.get() != null)
                        Glide.with(getApplicationContext())
                                .load(file)
                                .into(weakReference.get());
                });
            }
        });
    }
}
