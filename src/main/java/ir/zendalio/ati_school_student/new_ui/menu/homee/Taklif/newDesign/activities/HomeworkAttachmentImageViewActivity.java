/*
 * Shows one homework attachment image at full display height in a zoomable view, with an editable
 * comment, and returns the comment and image path to the caller when send is pressed. The image
 * path, file name and starting comment arrive as intent extras. Toolbar items open an image
 * editor, share the file, or save it to the gallery after a storage permission check. When the
 * editor reports an edit, the stored path and file switch to its output, so any later share, save
 * or send uses the edited image.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.ortiz.touchview.TouchImageView;

import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity;
import iamutkarshtiwari.github.io.ananas.editimage.ImageEditorIntentBuilder;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.PermissionUtil;
import ir.zendalio.ati_school_student.Util.Util;

import java.io.File;

public class HomeworkAttachmentImageViewActivity extends AppCompatActivity implements PermissionUtil.OnPermissionCallback {
    /**
     * These three keys hold the same strings as the literals read in onCreate and written in
     * sendResultBackAndClose, so callers can use either form.
     */
    public static final String KEY_COMMENT_TEXT = "key_comment_text";
    public static final String KEY_IMAGE_FILE_NAME = "image_name";
    public static final String KEY_IMAGE_PATH = "key_image_path";
    /**
     * Request code for the editor, matched in onActivityResult. REQ_CODE_STORAGE is only passed to
     * PermissionUtil for the storage check.
     */
    private static final int REQ_CODE_EDITOR = 653;
    private static final int REQ_CODE_STORAGE = 363;
    private EditText edtComment;
    private TouchImageView imageViewTouch;
    /**
     * Null when no path extra was given. In that case share and save-to-gallery return without
     * doing anything.
     */
    private File mImageFile;
    private String mImageFileName;
    private String mImagePath;
    private PermissionUtil mPermissionUtil;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home_work_attachmnet_image_view);
        // This activity is passed as PermissionUtil's callback, so the storage check ends in
        // onPermissionGranted or onPermissionDenied below.
        this.mPermissionUtil = new PermissionUtil(this, this);
        this.imageViewTouch = findViewById(R.id.activity_chat_send_image_imgImage);
        ImageButton btnSend = findViewById(R.id.activity_chat_send_image_btnSend);
        this.edtComment = findViewById(R.id.activity_chat_send_image_edtCommentText);
        this.mToolbar = findViewById(R.id.toolbar);
        FrameLayout frameLayout = findViewById(R.id.activity_chat_send_image_imageRoot);
        // The image view is forced to the full display height. When it has no layout params yet,
        // new ones use match-parent width.
        int height = getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams layoutParams = this.imageViewTouch.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
            this.imageViewTouch.setLayoutParams(layoutParams);
        } else {
            this.imageViewTouch.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        this.mImagePath = getIntent().getStringExtra("key_image_path");
        if (!TextUtils.isEmpty(this.mImagePath)) {
            this.mImageFile = new File(this.mImagePath);
        }
        this.mImageFileName = getIntent().getStringExtra("image_name");
        String commentText = getIntent().getStringExtra("key_comment_text");
        Glide.with(this).load(this.mImagePath).into(this.imageViewTouch);
        this.edtComment.setText(commentText);
        btnSend.setOnClickListener(view -> sendResultBackAndClose());
        this.mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                // Unmatched item ids return false. Edit also returns false, while save and share
                // return true.
                if (itemId == R.id.action_edit) {
                    HomeworkAttachmentImageViewActivity.this.openEditActivity();
                    return false;
                } else if (itemId == R.id.save_to_gallery) {
                    HomeworkAttachmentImageViewActivity.this.checkPermissionAndSaveImageToGallery();
                    return true;
                } else if (itemId != R.id.action_share) {
                    return false;
                } else {
                    HomeworkAttachmentImageViewActivity.this.openSharePanel();
                    return true;
                }
            }
        });
        this.mToolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void openEditActivity() {
        // The editor's output goes to the app temp folder, under a name FileUtil derives from the
        // current image path.
        File file = new File(FileUtil.getTempFolder(this), FileUtil.getFileNameFromUrl(this.mImagePath, true));
        try {
            // Opens the editor for a result under REQ_CODE_EDITOR with text, paint, rotate, crop
            // and sticker tools, locked to portrait. Any exception during launch is logged and
            // shown as a toast instead of crashing.
            EditImageActivity.start(this, new ImageEditorIntentBuilder(this, this.mImagePath, file.getPath()).withAddText().withPaintFeature().withRotateFeature().withCropFeature().withStickerFeature().forcePortrait(true).build(), REQ_CODE_EDITOR);
        } catch (Exception e) {
            Log.e("ttt", String.valueOf(e.getMessage()), e);
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void openSharePanel() {
        File file = this.mImageFile;
        if (file == null) {
            return;
        }
        Util.shareFile(this, file);
    }

    private void sendResultBackAndClose() {
        Intent intent = new Intent();
        // Sends back whatever is in the comment field now, so edits the user made to the passed-in
        // comment are kept.
        intent.putExtra("key_comment_text", this.edtComment.getText().toString());
        intent.putExtra("key_image_path", this.mImagePath);
        // The returned path is the editor output if an edit happened.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void checkPermissionAndSaveImageToGallery() {
        // Saving starts only after the permission outcome arrives. The actual save happens in
        // onPermissionGranted.
        this.mPermissionUtil.checkPermission(REQ_CODE_STORAGE, PermissionUtil.storagePermissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result so PermissionUtil can match REQ_CODE_STORAGE and call back
        // into this activity.
        this.mPermissionUtil.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only editor results with data are handled. resultCode is not checked, and an unedited
        // result leaves the current image in place.
        if (requestCode == REQ_CODE_EDITOR && intent != null) {
            boolean isImageEdited = intent.getBooleanExtra("is_image_edited", false);
            intent.getStringExtra("source_path");
            String outputPath = intent.getStringExtra("output_path");
            if (isImageEdited) {
                // mImagePath and mImageFile move to the edited output, so share and
                // save-to-gallery use the edited image.
                this.mImagePath = outputPath;
                this.mImageFile = new File(this.mImagePath);
                Glide.with(this).load(this.mImagePath).into(this.imageViewTouch);
            }
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        File file = this.mImageFile;
        if (file == null) {
            return;
        }
        // Uses the passed-in name when there is one, otherwise the file's own name. For example,
        // with no name and path /tmp/a.jpg, the gallery name is a.jpg.
        String name = TextUtils.isEmpty(this.mImageFileName) ? this.mImageFile.getName() : this.mImageFileName;
        FileUtil.saveImageToGallery(this, name, file);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }
}
