/*
 * Small working replacement for the Ananas image editor (iamutkarshtiwari.github.io.ananas.editimage),
 * which no registry serves: a plain editor that shows the source image, turns it by quarter turns
 * and lets the finger paint red strokes on it. "Save" writes the edited image to the output path
 * and answers with the extras is_image_edited, source_path and output_path; "Cancel" or back
 * answers with no data. It is declared in the manifest.
 */
package iamutkarshtiwari.github.io.ananas.editimage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Only quarter turns and red finger strokes are offered here, unlike the Ananas library, whose
 * editor can also crop, add text and stickers, and apply filters.
 */
public class EditImageActivity extends Activity {

    static final String KEY_SOURCE_PATH = "source_path";
    static final String KEY_OUTPUT_PATH = "output_path";
    static final String KEY_PAINT = "paint";
    static final String KEY_ROTATE = "rotate";
    static final String KEY_FORCE_PORTRAIT = "force_portrait";
    private static final String KEY_IS_IMAGE_EDITED = "is_image_edited";
    private static final String TAG = "EditImageActivity";
    private static final int MAX_SIDE = 2048;

    private ImageView mImageView;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastX, mLastY;
    private boolean mEdited;

    public static void start(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(KEY_FORCE_PORTRAIT, false))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bitmap source = decode(intent.getStringExtra(KEY_SOURCE_PATH));
        if (source == null) {
            Log.e(TAG, "can't read " + intent.getStringExtra(KEY_SOURCE_PATH));
            finish();
            return;
        }
        mImageView = new ImageView(this);
        mImageView.setBackgroundColor(Color.BLACK);
        setBitmap(source.copy(Bitmap.Config.ARGB_8888, true));
        mStroke.setColor(Color.RED);
        mStroke.setStyle(Paint.Style.STROKE);
        mStroke.setStrokeCap(Paint.Cap.ROUND);
        mStroke.setStrokeWidth(Math.max(4, Math.max(mBitmap.getWidth(), mBitmap.getHeight()) / 150f));
        if (intent.getBooleanExtra(KEY_PAINT, false)) {
            mImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    paint(event);
                    return true;
                }
            });
        }

        LinearLayout buttons = new LinearLayout(this);
        if (intent.getBooleanExtra(KEY_ROTATE, false)) {
            addButton(buttons, "چرخش", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rotate();
                }
            });
        }
        addButton(buttons, "انصراف", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButton(buttons, "ذخیره", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private static void addButton(LinearLayout bar, String text, View.OnClickListener listener) {
        Button button = new Button(bar.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    /** Reads the image at path, halved until no side is over MAX_SIDE pixels; null if it can't be read. */
    private static Bitmap decode(String path) {
        if (path == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE)
            sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mCanvas = new Canvas(bitmap);
        mImageView.setImageBitmap(bitmap);
    }

    private void rotate() {
        Matrix quarterTurn = new Matrix();
        quarterTurn.postRotate(90);
        setBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), quarterTurn, true)
                .copy(Bitmap.Config.ARGB_8888, true));
        mEdited = true;
    }

    /** Draws the finger's path on the image itself, so the strokes are saved with it. */
    private void paint(MotionEvent event) {
        Matrix viewToImage = new Matrix();
        mImageView.getImageMatrix().invert(viewToImage);
        float[] point = {event.getX(), event.getY()};
        viewToImage.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mCanvas.drawLine(mLastX, mLastY, point[0], point[1], mStroke);
            mImageView.invalidate();
            mEdited = true;
        }
        mLastX = point[0];
        mLastY = point[1];
    }

    private void save() {
        String outputPath = getIntent().getStringExtra(KEY_OUTPUT_PATH);
        if (mEdited) {
            Bitmap.CompressFormat format = outputPath.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            try (OutputStream out = new FileOutputStream(outputPath)) {
                mBitmap.compress(format, 90, out);
            } catch (IOException e) {
                Log.e(TAG, "can't write " + outputPath, e);
                finish();
                return;
            }
        }
        Intent result = new Intent()
                .putExtra(KEY_IS_IMAGE_EDITED, mEdited)
                .putExtra(KEY_SOURCE_PATH, getIntent().getStringExtra(KEY_SOURCE_PATH))
                .putExtra(KEY_OUTPUT_PATH, outputPath);
        setResult(RESULT_OK, result);
        finish();
    }
}
