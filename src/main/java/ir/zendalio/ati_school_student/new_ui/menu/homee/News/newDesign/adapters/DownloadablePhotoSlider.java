/*
 * Photo-slider adapter that fetches each slide's image by file id. When the base slider asks for a
 * position, it first gets a session from the server, then downloads the file through a
 * FileDownloader aimed at the archive download address. Success or failure is reported back to the
 * base class by that same position. A local file is found by an explicit filePath if one is set,
 * otherwise by searching the app's image folders for the id. Cancelling a position cancels the
 * download for that position's file id.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters;

import android.content.Context;

import com.ortiz.touchview.TouchImageView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.ServerUtil;
import ir.belmevik.photoslider.SmartPhotoSliderDownloadablePhotoAdapter;

import java.io.File;
import java.util.List;

public class DownloadablePhotoSlider extends SmartPhotoSliderDownloadablePhotoAdapter {
    private List<SliderModel> mSliderModels;
    private FileDownloader mFileDownloader;
    private File[] imageFolders;

    public DownloadablePhotoSlider(Context context, List<SliderModel> sliderModels) {
        // The page count is fixed at construction from the list size, so adding to the list later
        // does not add pages.
        super(context, sliderModels.size());
        mSliderModels = sliderModels;
        // The image folders are looked up once here and reused by every getDownloadedImage call.
        imageFolders = FileDownloader.getImageFolders(context);
        mFileDownloader = new FileDownloader(context, ServerUtil.getArchiveDownloadAddress(context));
    }

    @Override
    protected void startDownload(Context context, TouchImageView view, int position) {
        super.startDownload(context, view, position);
        // A download needs a session first, so a failure to get one is reported as a failed
        // download for this position.
        ServerUtil.getSession(context, new OnCompleteCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mFileDownloader.downloadSingleFile(result, mSliderModels.get(position).fileId, new FileDownloader.DownloadCallback() {
                    @Override
                    public void onSingleFileDownloadCompleted(File file, String fileId, String extraId) {
                        // The position from startDownload is captured, so the result reaches the
                        // slide that asked for it.
                        DownloadablePhotoSlider.this.downloadCompleted(position, file);
                    }

                    @Override
                    public void onSingleFileDownloadFailed(String fileId, FileDownloader.DownloadException exception) {
                        DownloadablePhotoSlider.this.downloadFailed(position);
                    }
                });
            }

            @Override
            public void onError(String error) {
                DownloadablePhotoSlider.this.downloadFailed(position);
            }
        });

    }

    @Override
    protected void cancelDownload(Context context, int position) {
        super.cancelDownload(context, position);
        // Cancels by file id, the same key the download was started with.
        mFileDownloader.cancel(mSliderModels.get(position).fileId);
    }

    @Override
    protected File getDownloadedImage(Context context, int position) {
        // An explicit filePath wins and no search is done; without one, the file is looked up by
        // id in the image folders gathered in the constructor.
        if (mSliderModels.get(position).filePath != null)
            return new File(mSliderModels.get(position).filePath);
        return FileUtil.findFileByFileId(mSliderModels.get(position).fileId, imageFolders);
    }


    /**
     * One slide: the server file id used to download and find the image, and an optional local
     * path that skips the search.
     */
    public static class SliderModel {
        private String fileId, filePath;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
