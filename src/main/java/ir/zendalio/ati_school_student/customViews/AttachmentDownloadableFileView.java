/*
 * Shows one attachment as a file-type icon with an overlay for one of three download states:
 * downloaded, with the extension label shown; not downloaded, with a download arrow; or
 * downloading, with a circular progress bar and a clear icon. A caller binds an AttachmentModel
 * through setAttachment. That call picks the icon and then does one of three things: shows the
 * model's file, shows the model's stored state, or searches the type's folders on a background
 * executor and posts the result back to the main thread. setFile, showDownloadIcon and setProgress
 * each set mDownloadState together with the views. Taps on the file icon are routed to the
 * Listener by that state.
 */
package ir.zendalio.ati_school_student.customViews;

import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Service.DownloadService;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;
import ir.belmevik.playstopdwonloadbutton.CircularProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;

public class AttachmentDownloadableFileView extends ConstraintLayout {
    /**
     * mDownloadState is compared against these and is also copied straight from
     * AttachmentModel.getDownloadState(), so these values must match the codes the model uses.
     */
    private static final int STATE_DOWNLOADED = 1;
    private static final int STATE_NOT_DOWNLOADED = 2;
    private static final int STATE_DOWNLOADING = 3;
    private AttachmentModel mAttachmentModel;
    private File mFile;
    private Listener mListener;
    private AppCompatImageView imgDownloadIcon;
    private AppCompatImageView imgFileIcon;
    private AppCompatTextView txtExtension;
    private CircularProgressBar mCircularProgressBar;
    /**
     * Holds the drawable the layout gave imgFileIcon, so setFileIcon can put it back when a reused
     * view is bound to a type without its own icon.
     */
    private Drawable mDefaultFileIcon;
    private int mDownloadState;
    private FileDownloader.DownloadCallback mDownloadCallback;
    private DownloadService mDownloadService;
    private ServiceConnection mServiceConnection;

    public AttachmentDownloadableFileView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public AttachmentDownloadableFileView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AttachmentDownloadableFileView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public AttachmentDownloadableFileView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.attachment_file_view_layout, this, true);
        mCircularProgressBar = view.findViewById(R.id.attachment_file_view_progressBar);
        imgDownloadIcon = view.findViewById(R.id.attachment_file_view_imgDownloadIcon);
        imgFileIcon = view.findViewById(R.id.attachment_file_view_imgFile);
        // Read before any setFileIcon call, so this is the layout's own drawable rather than a
        // type icon.
        mDefaultFileIcon = imgFileIcon.getDrawable();
        txtExtension = view.findViewById(R.id.attachment_file_view_txtExtension);
        mCircularProgressBar.setVisibility(GONE);
        // A tap in the downloaded state does nothing unless a file is set. Any value other than
        // downloaded or downloading asks for a download, including 0 before setAttachment runs.
        imgFileIcon.setOnClickListener(v -> {
            if (mDownloadState==STATE_DOWNLOADED){
                if (mFile!=null){
                    if (mListener!=null){
                        mListener.onClicked();
                    }
                }
            }else if (mDownloadState==STATE_DOWNLOADING){
                if (mListener!=null){
                    mListener.onCancelClicked();
                }
            }else {
                if (mListener!=null){
                    mListener.onDownloadClicked();
                }
            }
        });
    }

    public void setAttachment(AttachmentModel model){
        this.mAttachmentModel = model;
        // The state is copied before any view changes, and checkIfFileAvailable snapshots this
        // value to detect later changes.
        this.mDownloadState = model.getDownloadState();
        String extension = model.getExtension();
        setFileIcon(extension);
        // A file on the model wins over its stored state, because setFile forces STATE_DOWNLOADED.
        if (model.getFile()==null){
            if (mDownloadState==STATE_NOT_DOWNLOADED){
                showDownloadIcon();
            }else if (mDownloadState==STATE_DOWNLOADING){
                setProgress(model.getProgress());
            }else {
                // Reached for STATE_DOWNLOADED without a file, or for any unrecognised state. For
                // example, state 1 with a null file triggers the disk search, and the views keep
                // their previous look until the result is posted.
                checkIfFileAvailable(mAttachmentModel);
            }
        }else {
            setFile(mAttachmentModel.getFile());
        }
    }

    /**
     * Long clicks go to the file icon, which takes the touches because it has its own click
     * listener, rather than to this container.
     */
    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        imgFileIcon.setOnLongClickListener(l);
    }

    // Looks for an already downloaded copy of the attachment in the folders for its file type
    private void checkIfFileAvailable(AttachmentModel model) {
        // The weak reference keeps the background task from holding the view and its Context
        // alive, and the task stops early if the view is already gone.
        WeakReference<AttachmentDownloadableFileView> reference = new WeakReference<>(this);
        // This snapshot and the model identity are compared on the main thread. A view rebound to
        // another attachment, or one whose download started meanwhile, is then not overwritten by
        // a stale result.
        int state = mDownloadState;
        Util.EXECUTOR_SERVICE2.execute(() -> {
            int modelType = FileUtil.getFileModelTypeFromExtension(model.getExtension());
            if (reference.get() == null) {
                return;
            }
            File[] listFolder;
            // Image types search the image folders. Any type without a case, unknown included,
            // searches the generic file folders.
            switch (modelType) {
                case FileUtil.FileType.TYPE_PDF:
                    listFolder = FileDownloader.getPDFFolders(reference.get().getContext());
                    break;
                case FileUtil.FileType.TYPE_IMAGE:
                    listFolder = FileDownloader.getImageFolders(reference.get().getContext());
                    break;
                case FileUtil.FileType.TYPE_VIDEO:
                    listFolder = FileDownloader.getVideoFolders(reference.get().getContext());
                    break;
                default:
                    listFolder = FileDownloader.getFileFolders(reference.get().getContext());
                    break;
            }
            // Matches the model's file id within the chosen folders. A null result means no local
            // copy, which shows the download icon.
            File file = FileUtil.findFileByFileId(model.getFileId(), listFolder);
            if (file != null) {
                Util.postOnMainThread(() -> {
                    AttachmentDownloadableFileView view = reference.get();
                    if (view != null && view.mAttachmentModel == model && view.mDownloadState == state) {
                        view.setFile(file);
                    }
                });
            } else {
                Util.postOnMainThread(() -> {
                    AttachmentDownloadableFileView view = reference.get();
                    if (view != null && view.mAttachmentModel == model && view.mDownloadState == state) {
                        view.showDownloadIcon();
                    }
                });
            }
        });
    }

    /**
     * Resets the progress to 0 and hides both overlays. The extension label comes from the file's
     * path, not from the model, and the type icon is left as it was.
     */
    public void setFile(File file) {
        mDownloadState = STATE_DOWNLOADED;
        mFile = file;
        mCircularProgressBar.setVisibility(GONE);
        mCircularProgressBar.setProgress(0);
        imgDownloadIcon.setVisibility(GONE);
        String extension = FileUtil.getFileExtension(file.getPath());
        txtExtension.setVisibility(VISIBLE);
        txtExtension.setText(extension);
    }

    /**
     * Clears mFile so a later tap cannot report a stale file.
     */
    public void showDownloadIcon() {
        mFile = null;
        txtExtension.setVisibility(GONE);
        mDownloadState = STATE_NOT_DOWNLOADED;
        mCircularProgressBar.setVisibility(GONE);
        mCircularProgressBar.setProgress(0);
        imgDownloadIcon.setVisibility(VISIBLE);
        imgDownloadIcon.setImageResource(R.drawable.ic_download_white);
    }

    /**
     * Swaps the arrow for the clear icon, which a tap turns into onCancelClicked. mFile is not
     * cleared here.
     */
    public void setProgress(int progress) {
        txtExtension.setVisibility(GONE);
        mDownloadState = STATE_DOWNLOADING;
        mCircularProgressBar.setVisibility(VISIBLE);
        mCircularProgressBar.setProgress(progress);
        imgDownloadIcon.setVisibility(VISIBLE);
        imgDownloadIcon.setImageResource(R.drawable.ic_clear_24_white);
    }

    /**
     * Any type not listed shows the icon the layout gave imgFileIcon.
     */
    private void setFileIcon(String extension) {
        int modelType = FileUtil.getFileModelTypeFromExtension(extension);
        switch (modelType) {
            // Image types have no case here, so they take the default branch.
            case FileUtil.FileType.TYPE_UNKNOWN:
            case FileUtil.FileType.TYPE_FILE:
                imgFileIcon.setImageResource(R.drawable.ic_file_icon_cerulean_file);
                break;
            case FileUtil.FileType.TYPE_PDF:
                imgFileIcon.setImageResource(R.drawable.ic_file_icon_pdf_file);
                break;
            case FileUtil.FileType.TYPE_VIDEO:
                imgFileIcon.setImageResource(R.drawable.ic_file_icon_purple_video);
                break;
            default:
                imgFileIcon.setImageDrawable(mDefaultFileIcon);
                break;
        }
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * onClicked fires only when downloaded with a file set, onCancelClicked fires while
     * downloading, and onDownloadClicked fires in every other state.
     */
    public interface Listener {
        void onCancelClicked();

        void onClicked();

        void onDownloadClicked();
    }
}
