/*
 * Shows a profile photo picked by an id string. setImageId first looks for a matching file in a
 * profile-photos folder under the external cache directory, using a background executor. Back on
 * the main thread it either loads that file with Glide or shows the placeholder and starts a
 * download. The download asks ServerUtil for a session, then passes the id to a FileDownloader. A
 * finished file is copied into the profile folder on another executor and is displayed only if the
 * view still holds the id that was requested. Round mode applies a circle crop to both the photo
 * and the placeholder.
 */
package ir.zendalio.ati_school_student.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.ServerUtil;
import ir.zendalio.ati_school_student.Util.Util;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class SmartProfileImageView extends AppCompatImageView {

    /**
     * Subfolder of the external cache directory; both getProfilePhotoFolder and the lookup in
     * setImageId depend on this name.
     */
    private static final String DIRECTORY_PROFILE_PHOTOS = "profilePhotos";
    private OnImageSetListener mOnImageSetListener;
    private FileDownloader mFileDownloader;
    private FileDownloader.DownloadCallback mDownloadCallback;

    /**
     * Read only when a load starts in setImage or showPlaceHolder, so changing it does not redraw
     * an image already shown.
     */
    private boolean mIsRound = true;

    private File mProfilePhotoFolder;

    /**
     * The id most recently passed to setImageId; download completion compares its own requested id
     * against this to drop results that are no longer wanted.
     */
    private String mImageId;

    /**
     * Set by setImage, including for a copied download; stays null until the first file is shown.
     */
    private File mImageFile;
    /**
     * Changing this through setPlaceHolderResource takes effect only at the next placeholder load.
     */
    private int mPlaceHolderResource = R.drawable.profile_square;

    public SmartProfileImageView(Context context) {
        super(context);
        init(context);
    }

    public SmartProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmartProfileImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor runs this, so the folder and the downloader exist before setImageId can
     * use them.
     */
    private void init(Context context) {
        mProfilePhotoFolder = getProfilePhotoFolder(getContext());
        mFileDownloader = new FileDownloader(getContext(), ServerUtil.getArchiveDownloadAddress(context));
    }

    /**
     * If needed this function will create and return the profile photo folder where other
     * files are downloaded
     *
     * @param context a valid context
     *
     * @return returns the folder
     * */
    public static File getProfilePhotoFolder(Context context) {
        File cacheDirectoryFile = context.getExternalCacheDir();
        File file = new File(cacheDirectoryFile, DIRECTORY_PROFILE_PHOTOS);
        if(!file.exists())
            file.mkdirs();

        // An empty .nomedia file tells Android's media scanner to skip the folder, which keeps the
        // cached photos out of gallery listings.
        File nomediaFile = new File(file, ".nomedia");
        if(!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                // A failure to create the marker is only logged; the folder is still returned and
                // used.
                e.printStackTrace();
            }
        }

        return file;
    }

    public void setRound(boolean round) {
        mIsRound = round;
    }

    public String getImageId() {
        return mImageId;
    }

    /**
     * Set profile image id. This method will try to find the file if downloaded earlier
     * , otherwise will download the file by the given id
     *
     * @param id the file id
     * */
    public void setImageId(String id) {
        // Stored before the empty check so that an empty id also makes any pending download for an
        // older id fail the id comparison and leave the view alone.
        mImageId = id;
        if(TextUtils.isEmpty(id)) {
            showPlaceHolder();
            return;
        }

        // The lambda reads mImageId when it runs rather than the id argument, so after two quick
        // calls both lookups may use the newer id.
        Util.EXECUTOR_SERVICE2.execute(() -> {
            File file = FileUtil.findFileByFileId(mImageId, mProfilePhotoFolder);

            // Glide requests and view updates are posted back to the main thread.
            Util.postOnMainThread(() -> {
                if(file != null) {
                    setImage(file);
                    return;
                }

                showPlaceHolder();
                // The placeholder stays up while the download runs and remains if it fails.
                downloadImage();
            });
        });
    }

    public File getImageFile() {
        return mImageFile;
    }

    /**
     * The listener fires as soon as the Glide request is started, because into() loads
     * asynchronously; the image may not be decoded yet.
     */
    private void setImage(File file) {
        try {
            mImageFile = file;
            RequestBuilder<Drawable> requestBuilder = Glide
                    .with(this)
                    .load(file);
            if(mIsRound)
                requestBuilder = requestBuilder.circleCrop();

            requestBuilder
                    .into(this);

            if(mOnImageSetListener != null)
                mOnImageSetListener.onImageSet(file, mImageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPlaceHolder() {
        try {
            RequestBuilder<Drawable> requestBuilder = Glide
                    .with(this)
                    .load(mPlaceHolderResource);
            if(mIsRound)
                requestBuilder = requestBuilder.circleCrop();

            requestBuilder
                    .into(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadImage() {
        WeakReference<SmartProfileImageView> weakReference = new WeakReference<>(this);
        // Captured at request time. Example: setImageId("a") then setImageId("b") before a's
        // download ends; a's file is still copied into the folder, but the view keeps showing b.
        final String requestedImageId = mImageId;
        ServerUtil.getSession(getContext().getApplicationContext(), new OnCompleteCallback<String>() {
            @Override
            public void onSuccess(String session) {
                mFileDownloader.downloadSingleFile(session, requestedImageId, new FileDownloader.DownloadCallback() {
                    @Override
                    public void onSingleFileDownloadCompleted(File file, String imageAddress, String imageId) {
                        // When the ids differ, null is passed, so the copy is only cached for a
                        // later lookup and no view is updated.
                        copyImageToProfileFolder(file, TextUtils.equals(requestedImageId, mImageId) ? weakReference.get() : null);
                        // The external callback hears of completion right away, before the copy
                        // into the profile folder has finished.
                        if(mDownloadCallback != null)
                            mDownloadCallback.onSingleFileDownloadCompleted(file, imageAddress, imageId);
                    }

                    @Override
                    public void onSingleFileDownloadFailed(String address, FileDownloader.DownloadException exception) {
                        if(mDownloadCallback != null)
                            mDownloadCallback.onSingleFileDownloadFailed(address, exception);
                    }
                });
            }

            @Override
            public void onError(String message) {
                // A session failure is reported as a download failure keyed by the current
                // mImageId, which can differ from requestedImageId if the id changed meanwhile.
                if(mDownloadCallback != null)
                    mDownloadCallback.onSingleFileDownloadFailed(mImageId, new FileDownloader.DownloadException(message));
            }
        });
    }

    /**
     * The copy keeps the downloaded file's name and overwrites any file of that name already in
     * the folder.
     */
    private void copyImageToProfileFolder(File file, SmartProfileImageView profileImageView) {
        Util.EXECUTOR_SERVICE.execute(() -> {
            File copiedImageFile = new File(mProfilePhotoFolder, file.getName());
            // try-with-resources closes both the source and the buffered sink, which flushes the
            // written bytes.
            try (Source source = Okio.source(file);
                 BufferedSink sink = Okio.buffer(Okio.sink(copiedImageFile))) {
                sink.writeAll(source);

                // The view is updated only after the whole file has been written.
                Util.postOnMainThread(() -> {
                    if(profileImageView != null)
                        profileImageView.setImage(copiedImageFile);
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    public void setOnImageSetListener(OnImageSetListener onImageSetListener) {
        mOnImageSetListener = onImageSetListener;
    }

    public void setPlaceHolderResource(int placeHolderResource) {
        mPlaceHolderResource = placeHolderResource;
    }

    public void setDownloadCallback(FileDownloader.DownloadCallback downloadCallback) {
        mDownloadCallback = downloadCallback;
    }

    /**
     * setImage calls this with the loaded file and the current id each time it starts a load.
     */
    public interface OnImageSetListener {
        void onImageSet(File file, String imageId);
    }

}
