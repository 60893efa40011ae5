/*
 * Previews one image full-screen in a zoomable view, either from a URL (view-only) or from a local
 * path that can be edited and then confirmed. Callers start it through the static lunch method,
 * which stores the result listener in a static field before starting the activity. That listener
 * must be set before the buttons are used. Tapping the image slides the top bar and the bottom
 * button bar out of view or back in. An edit replaces the shown image and the output path, and
 * confirming reports both the source and the output paths.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.ortiz.touchview.TouchImageView;
import com.squareup.picasso.Picasso;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.AnimationUtil;
import ir.zendalio.ati_school_student.Util.ImageUtil;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.OnPreviewResultListener;

import java.io.File;

public class SelectedImagePreviewActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String KEY_LOAD_FROM_URL = "load_from_url";
    private static final String KEY_SOURCE_PATH = "source_path";
    /**
     * Static, so it is shared by all instances. Each call to lunch replaces it.
     */
    private static OnPreviewResultListener mOnPreviewResultListener;
    private AppBarLayout appBarLayout;
    private Button btnEdit;
    private boolean loadFromUrl;
    /**
     * Starts equal to mSourcePath and is replaced only by a successful edit.
     */
    private String mOutputPath;
    private String mSourcePath;
    private TouchImageView mTouchImageView;
    private ImageButton btnSave = null;
    private ImageButton btnBack = null;
    private LinearLayout buttonBarContainer = null;
    /**
     * Tracks whether the bars are currently slid off screen. The image tap handler uses it to
     * toggle.
     */
    private boolean isHidden = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_selected_image_preview);
        this.btnSave = findViewById(R.id.preview_activity_btn_save);
        this.btnEdit = findViewById(R.id.preview_activity_btn_edit);
        this.btnBack = findViewById(R.id.preview_activity_btn_back);
        this.buttonBarContainer = findViewById(R.id.preview_activity_button_container);
        this.appBarLayout = findViewById(R.id.preview_activity_appbar_layout);
        this.mTouchImageView = findViewById(R.id.preview_activity_img_preview);
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            this.mSourcePath = intent.getStringExtra(KEY_SOURCE_PATH);
            this.loadFromUrl = intent.getBooleanExtra(KEY_LOAD_FROM_URL, false);
            // Without an edit, confirming reports the same path as both source and output.
            this.mOutputPath = this.mSourcePath;
            // URL images are view-only, so the edit and confirm buttons are hidden.
            if (this.loadFromUrl) {
                Picasso.get().load(this.mSourcePath).into(this.mTouchImageView);
                this.btnEdit.setVisibility(View.GONE);
                this.btnSave.setVisibility(View.GONE);
                return;
            }
            // Local images go through ImageUtil, while URL images use Picasso above.
            ImageUtil.loadImage(this.mOutputPath, this.mTouchImageView);
        }
    }

    private void initViews() {
        this.btnBack.setOnClickListener(this);
        this.btnSave.setOnClickListener(this);
        this.btnEdit.setOnClickListener(this);
        this.mTouchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SelectedImagePreviewActivity.this.isHidden) {
                    SelectedImagePreviewActivity.this.showButtons();
                } else {
                    SelectedImagePreviewActivity.this.hideButtons();
                }
            }
        });
    }

    private void hideButtons() {
        // The top bar slides up and the button bar slides down. Both come back through
        // showButtons.
        AnimationUtil.hideOutViewToTop(this.appBarLayout, true, null);
        AnimationUtil.hideOutViewToBottom(this.buttonBarContainer, true, null);
        this.isHidden = true;
    }

    private void showButtons() {
        AnimationUtil.showViewFromOutOfDisplay(this.appBarLayout, null);
        AnimationUtil.showViewFromOutOfDisplay(this.buttonBarContainer, null);
        this.isHidden = false;
    }

    /**
     * Stores the listener first, because the started activity reads it only from the static field.
     */
    public static void lunch(Context context, String sourcePath, boolean loadFromUrl, OnPreviewResultListener onPreviewResultListener) {
        mOnPreviewResultListener = onPreviewResultListener;
        Intent intent = new Intent(context, SelectedImagePreviewActivity.class);
        intent.putExtra(KEY_SOURCE_PATH, sourcePath);
        intent.putExtra(KEY_LOAD_FROM_URL, loadFromUrl);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.preview_activity_btn_save) {
            chooseImage();
        } else if (id == R.id.preview_activity_btn_edit) {
            EditImage();
        } else if (id == R.id.preview_activity_btn_back) {
            performBack();
        }
    }

    private void performBack() {
        finish();
        // The activity finishes first and then the listener hears about the cancel.
        mOnPreviewResultListener.onCancel();
    }

    private void EditImage() {
        // The editor always gets the original source path, not mOutputPath, so editing twice
        // starts again from the unedited image.
        EditorLauncherActivity.lunch(this, this.mSourcePath, new EditorLauncherActivity.OnEditorResultListener() {
            @Override
            public void onImageEdited(String sourcePath, String outputPath) {
                SelectedImagePreviewActivity.this.setImage(outputPath);
            }

            @Override
            public void onCancel(String sourcePath, String outputPath) {
            }
        });
        // Runs right after the editor launches, without waiting for its result.
        this.mTouchImageView.resetZoom();
    }

    private void setImage(String imagePath) {
        // The edited file is shown by its file URI, and mOutputPath records it for chooseImage.
        this.mTouchImageView.setImageURI(getUri(imagePath));
        this.mOutputPath = imagePath;
    }

    private void chooseImage() {
        finish();
        // Reports the source and the current output. For example, after one edit these are the
        // picked path and the editor's output path.
        mOnPreviewResultListener.onImageChoosed(this.mSourcePath, this.mOutputPath);
    }

    private Uri getUri(String path) {
        return Uri.fromFile(new File(path));
    }
}
