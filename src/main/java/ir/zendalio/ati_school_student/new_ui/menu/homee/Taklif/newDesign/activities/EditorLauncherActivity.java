/*
 * Opens the Ananas image editor on a source file through an invisible pass-through activity and
 * reports the outcome through a static listener. A caller uses lunch, which stores the listener
 * and starts this activity with the source path. onCreate builds a timestamped output path under
 * the app's external pictures directory and starts the editor for a result. onActivityResult tells
 * the listener whether the image was edited, drops the listener and finishes. The paths survive
 * recreation through the saved state, but the static listener does not survive a restart of the
 * process.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity;
import iamutkarshtiwari.github.io.ananas.editimage.ImageEditorIntentBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditorLauncherActivity extends AppCompatActivity {


    private static final String KEY_OUT_PUT_PATH = "output_path";
    private static final String KEY_SOURCE_PATH = "source_path";

    /**
     * Links the editor's result back to this activity in onActivityResult.
     */
    private static final int EDITOR_REQ_CODE = 632;

    private String mSourcePath;
    private String mOutputPath;

    private static final String APP_DIR_NAME = "Example-Studio";

    /**
     * Kept static so lunch can hand it over without putting it in the intent. All instances share
     * it, and it is cleared after each editor result.
     */
    private static OnEditorResultListener mOnEditorResultListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Transitions are turned off here and in finish so this pass-through window never visibly
        // animates.
        overridePendingTransition(0,0);
        super.onCreate(savedInstanceState);
        // The window ignores touches, so the blank activity never takes taps while the editor is
        // starting or closing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);



        Intent intent = getIntent();

        // After recreation, only the saved paths are restored and the editor is not launched
        // again. The editor's result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            mSourcePath = savedInstanceState.getString(KEY_SOURCE_PATH);
            mOutputPath = savedInstanceState.getString(KEY_OUT_PUT_PATH);
        } else if (intent!=null){
            mSourcePath = intent.getStringExtra(KEY_SOURCE_PATH);

            File pictureDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File myDir = new File(pictureDir, APP_DIR_NAME);
            if (!myDir.exists())
                myDir.mkdir();


            File sourceFile = new File(mSourcePath);
            String fileName = sourceFile.getName();
            // The extension keeps its dot: photo.jpg gives .jpg, and edited-<timestamp>.jpg is
            // then written into the app directory.
            String extension = fileName.substring(fileName.lastIndexOf("."));

            // The timestamp runs from a two-digit year down to seconds, so output names differ per
            // second.
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
            String time = sdf.format(new Date(System.currentTimeMillis()));
            mOutputPath = new File(myDir,"edited-"+time+extension).getPath();

            lunchEditor();


        }else {
            // With neither saved state nor an intent, the listener is told of a cancel with both
            // paths null.
            mOnEditorResultListener.onCancel(null,null);
            finish();
        }

    }

    /**
     * Callers use this method rather than starting the activity directly, because it is what
     * stores the listener that onActivityResult reports to.
     */
    public static void lunch(Context context, String sourcePath, OnEditorResultListener onEditorResultListener){
        mOnEditorResultListener = onEditorResultListener;

        Intent intent = new Intent(context,EditorLauncherActivity.class);
        intent.putExtra(KEY_SOURCE_PATH,sourcePath);
        context.startActivity(intent);

    }


    public void lunchEditor() {




            // The editor gets text, paint, rotate, crop and sticker tools, locked to portrait, and
            // writes its result to mOutputPath. Failures are only logged, under the tag ttt.
            try {
                Intent intent = new ImageEditorIntentBuilder(this, mSourcePath, mOutputPath)
                        .withAddText()
                        .withPaintFeature()
                        .withRotateFeature()
                        .withCropFeature()
                        .withStickerFeature()
                        .forcePortrait(true)
                        .build();

                EditImageActivity.start(this, intent, EDITOR_REQ_CODE);
            }catch (Exception e){
                Log.e("ttt", String.valueOf(e.getMessage()), e);
            }


    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SOURCE_PATH, mSourcePath);
        outState.putString(KEY_OUT_PUT_PATH, mOutputPath);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == EDITOR_REQ_CODE){



            if (mOnEditorResultListener == null) {
                // The listener is gone after the process was restarted; nothing to notify.
            } else if(data==null) {
                mOnEditorResultListener.onCancel(mSourcePath,mOutputPath);

            } else {
                // Only the editor's is_image_edited flag decides between onImageEdited and
                // onCancel. The paths the editor returns are read, but the listener receives this
                // activity's own source and output paths.
                boolean isImageEdited = data.getBooleanExtra("is_image_edited", false);
                String sourcePath = data.getStringExtra("source_path");
                String outPutPath = data.getStringExtra("output_path");

                if (!isImageEdited){
                    mOnEditorResultListener.onCancel(mSourcePath,mOutputPath);

                }
                else {
                    mOnEditorResultListener.onImageEdited(mSourcePath,mOutputPath);


                }
            }

            // The listener is dropped before finishing, so a later result can't call it again and
            // the caller isn't kept referenced.
            mOnEditorResultListener = null;
            finish();

        }


    }

    /**
     * Both callbacks receive the source path and the planned output path. The only call that
     * passes nulls is onCancel from the no-intent branch of onCreate.
     */
    interface OnEditorResultListener {

        void onCancel(String sourcePath, String OutPutPath);
        void onImageEdited(String sourcePath, String OutPutPath);

    }
}
