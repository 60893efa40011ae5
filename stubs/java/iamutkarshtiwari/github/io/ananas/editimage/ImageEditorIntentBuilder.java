/*
 * Small working replacement for the Ananas image editor's intent builder
 * (iamutkarshtiwari.github.io.ananas.editimage), which no registry serves: makes the intent that
 * opens EditImageActivity on a source image and names the file the edited image goes to.
 */
package iamutkarshtiwari.github.io.ananas.editimage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ImageEditorIntentBuilder {

    private final Context mContext;
    private final String mSourcePath;
    private final String mOutputPath;
    private boolean mPaint;
    private boolean mRotate;
    private boolean mForcePortrait;

    public ImageEditorIntentBuilder(Context context, String sourcePath, String outputPath) {
        mContext = context;
        mSourcePath = sourcePath;
        mOutputPath = outputPath;
    }

    /** The plain editor has no text tool. */
    public ImageEditorIntentBuilder withAddText() {
        return this;
    }

    public ImageEditorIntentBuilder withPaintFeature() {
        mPaint = true;
        return this;
    }

    public ImageEditorIntentBuilder withRotateFeature() {
        mRotate = true;
        return this;
    }

    /** The plain editor has no crop tool. */
    public ImageEditorIntentBuilder withCropFeature() {
        return this;
    }

    /** The plain editor has no stickers. */
    public ImageEditorIntentBuilder withStickerFeature() {
        return this;
    }

    public ImageEditorIntentBuilder forcePortrait(boolean forcePortrait) {
        mForcePortrait = forcePortrait;
        return this;
    }

    /** Throws IllegalArgumentException when the source or the output path is missing. */
    public Intent build() {
        if (TextUtils.isEmpty(mSourcePath) || TextUtils.isEmpty(mOutputPath))
            throw new IllegalArgumentException("The image editor needs a source and an output path");
        return new Intent(mContext, EditImageActivity.class)
                .putExtra(EditImageActivity.KEY_SOURCE_PATH, mSourcePath)
                .putExtra(EditImageActivity.KEY_OUTPUT_PATH, mOutputPath)
                .putExtra(EditImageActivity.KEY_PAINT, mPaint)
                .putExtra(EditImageActivity.KEY_ROTATE, mRotate)
                .putExtra(EditImageActivity.KEY_FORCE_PORTRAIT, mForcePortrait);
    }
}
