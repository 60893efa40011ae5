/*
 * Decodes image files into bitmaps that are downsampled to about screen size and rotated to match
 * their EXIF orientation tag. The decode runs on a one-off background thread that delivers to an
 * ImageView or a callback, or synchronously on the caller's thread. Each loader reads the
 * orientation, turns it into degrees with exifToDegrees, decodes through getScaledBitmap, and then
 * applies the rotation through Bitmap.createBitmap with a matrix. Finished bitmaps can be encoded
 * as a Base64 JPEG string or written as JPEG copies into the app's temp folder.
 */
package ir.zendalio.ati_school_student.Util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageUtil {

    /**
     * Screen size is read on the calling thread before the task is queued. If the file cannot be
     * decoded, the view is left unchanged. An IOException from reading EXIF is only printed.
     */
    public static void loadImage(final String sourcePath, ImageView imageView) {
        // Each call gets its own executor. The shutdown after submit does not cancel the queued
        // task; it only stops the executor from taking new work, so the thread ends once the image
        // is loaded.
        ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
        Resources resources = imageView.getResources();
        final int w = resources.getDisplayMetrics().widthPixels;
        final int h = resources.getDisplayMetrics().heightPixels;
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ExifInterface exif = new ExifInterface(sourcePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    int angle = exifToDegrees(orientation);
                    Matrix matrix = new Matrix();
                    // The default passed above is ORIENTATION_NORMAL, so UNDEFINED appears only
                    // when the tag holds it explicitly. exifToDegrees gives 0 in that case anyway,
                    // and without a rotation the matrix stays identity.
                    if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                        matrix.preRotate(angle);
                    }
                    // The angle is passed so the sample size is measured against swapped bounds
                    // for 90 and 270 degrees, because the width and height trade places after
                    // rotation.
                    Bitmap src = getScaledBitmap(sourcePath, w, h, angle);
                    if (src == null) {
                        return;
                    }
                    // Filtering is on, so rotated pixels are interpolated. With angle 0 the
                    // identity matrix only copies the bitmap.
                    Bitmap scaledRotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                    // The bitmap is built off the main thread, and the view may only be touched on
                    // the UI thread, so the assignment is queued on the view.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(scaledRotatedBitmap);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        mExecutorService.shutdown();
    }

    /**
     * Same decode as loadImage, but the result goes to callback.onSuccess on the main looper. When
     * EXIF reading throws IOException, the callback is never invoked.
     */
    public static void loadBitmap(final Resources resources, final String sourcePath, final OnCompleteCallback<Bitmap> callback) {
        ExecutorService service = Executors.newSingleThreadExecutor();
        final int w = resources.getDisplayMetrics().widthPixels;
        final int h = resources.getDisplayMetrics().heightPixels;
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ExifInterface exif = new ExifInterface(sourcePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    int angle = exifToDegrees(orientation);
                    Matrix matrix = new Matrix();
                    if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                        matrix.preRotate(angle);
                    }
                    final Bitmap src = getScaledBitmap(sourcePath, w, h, angle);
                    final Bitmap scaledRotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                            src.getHeight(), matrix, true);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(scaledRotatedBitmap);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        service.shutdown();
    }

    /**
     * Runs entirely on the calling thread, so the decode blocks the caller. Returns null when EXIF
     * reading throws IOException.
     */
    public static Bitmap loadBitmap(Resources resources, String sourcePath) {
        final int w = resources.getDisplayMetrics().widthPixels;
        final int h = resources.getDisplayMetrics().heightPixels;
        try {
            ExifInterface exif = new ExifInterface(sourcePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int angle = exifToDegrees(orientation);
            Matrix matrix = new Matrix();
            if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                matrix.preRotate(angle);
            }
            Bitmap src = getScaledBitmap(sourcePath, w, h, angle);
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Two passes: the first, with inJustDecodeBounds, only fills outWidth and outHeight without
     * allocating pixels. The second decodes at the computed sample size. decodeFile returns null
     * for a file it cannot decode.
     */
    private static Bitmap getScaledBitmap(String path, int w, int h, int angle) {
        Bitmap bm;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, w, h, angle);
        options.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(path, options);
        return bm;
    }

    /**
     * Returns a power of two, 1 or more. Example: image 4000x3000 and screen 1080x1920 at angle 90
     * gives reqWidth 1920 and reqHeight 1080. The halves are 1500 and 2000; at size 1, 1500 >=
     * 1080, so the size doubles to 2. Then 750 < 1080 and 1000 < 1920, so it returns 2 and decodes
     * 2000x1500. Because the loop continues while either half is still at or above its target,
     * each decoded side ends below twice its target.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int angle) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int temp;
        // The bitmap is rotated after decoding, so at 90 or 270 degrees the image's height is what
        // fills the screen's width.
        if (angle == 90 || angle == 270) {
            temp = reqHeight;
            reqHeight = reqWidth;
            reqWidth = temp;
        }
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight || (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    /**
     * Encodes at JPEG quality 50. Base64.DEFAULT inserts line breaks into the output. Any
     * exception, including a null bitmap, yields an empty string.
     */
    public static String getStringImage(Bitmap bmp) {
        String encodedImage;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
            byte[] imageBytes = byteArrayOutputStream.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        } catch (Exception e) {
            encodedImage = "";
        }

        return encodedImage;
    }

    /**
     * Writes a quality-80 JPEG of each input into the temp folder under the input's file name. The
     * returned list follows input order and skips files whose output stream could not be opened or
     * whose image could not be loaded.
     */
    public static List<File> compressedImageFiles(Context context, List<File> files) {
        File tempFolder = FileUtil.getTempFolder(context);
        List<File> compressedFiles = new ArrayList<>();
        for (File file : files) {
            // Output keeps the input's file name. Two inputs with the same name write to the same
            // temp file, so the later one overwrites the earlier and the list holds that file
            // twice.
            File compressFile = new File(tempFolder, file.getName());
            FileOutputStream fileOutputStream;
            try {
                // The output file is created, or truncated, before the image is loaded. A failed
                // load therefore still leaves an empty file behind, but it is not added to the
                // list.
                fileOutputStream = new FileOutputStream(compressFile);
                // Uses the synchronous loadBitmap, so the whole batch decodes on the caller's
                // thread.
                Bitmap bitmap = loadBitmap(context.getResources(), file.getPath());
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                    compressedFiles.add(compressFile);
                }
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return compressedFiles;
    }

    /**
     * Only the three pure rotation tags map to an angle. Normal, undefined, and the flip or
     * transpose tags all give 0, so mirrored images are never flipped.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        } else {
            return 0;
        }
    }


}
