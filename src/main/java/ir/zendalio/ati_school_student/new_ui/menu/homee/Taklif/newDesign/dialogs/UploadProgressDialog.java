/*
 * Shows a non-cancelable dialog that compresses a list of files, uploads them in chunks, and then
 * posts the resulting attachment records to the server. When the view is created it either starts
 * compression and upload or, if the list is empty, posts data straight away. Compression runs on a
 * background executor and hands its result back through LiveData. ChunkFileUploader then passes
 * each server reply to checkServerResponse, which adds an AttachmentModel to mAttachmentModels for
 * every file confirmed with code 200. After all files finish, sendDataToServer builds its request
 * from the host listener's getParams over those models and reports success through
 * onSendCompleted. The retry button compares file and model counts to choose between resuming the
 * upload, compressing again and re-posting.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.customClasses.ChunkFileUploader;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.ImageUtil;
import ir.zendalio.ati_school_student.Util.ServerUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.activities.ExceptionActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;
import ir.belmevik.playstopdwonloadbutton.CircularProgressBar;
import ir.belmevik.smartprogressimageview.SmartProgressImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadProgressDialog extends AppCompatDialogFragment {
    /**
     * Background pool used only by getCompressedFiles, so image compression stays off the main
     * thread.
     */
    private ExecutorService mExecutorService = Executors.newCachedThreadPool();
    private CircularProgressBar mCircularProgressBar;
    private SmartProgressImageView mProgressImageView;
    private TextView txtPercent;
    private TextView txtUploadCount;
    private TextView txtFileName;
    /**
     * Read from the arguments in onCreateView and used by the start path, the retry check,
     * compression and the file-size lookup in checkServerResponse.
     */
    private ArrayList<File> mUploadingFiles;
    private int mUploadingFileNumber = 1;
    private TextView txtTitle;
    private TextView txtSubTitle;
    private AppCompatButton btnCancel;
    private ImageView btnTryAgain;
    private OnUploadCompleteListener mOnUploadCompleteListener;
    /**
     * Grows by one entry each time the server confirms a whole file (code 200). Its size, compared
     * with mUploadingFiles, tells the retry button whether any uploads are still pending.
     */
    private ArrayList<AttachmentModel> mAttachmentModels = new ArrayList<>();
    private String mActiveUserId;
    /**
     * Static, so the count is shared by every instance of this dialog. It counts session refreshes
     * after invalid-session replies, and once it passes 3 checkServerResponse forces failure. Only
     * the retry button resets it.
     */
    private static int tryGetSessionCount;
    private ChunkFileUploader mChunkFileUploader;
    private AppCompatButton btnShowException;
    /**
     * Stored under the "used_in" argument key so onCreateView knows whether the listener is the
     * host activity or the target fragment.
     */
    private static final int USED_IN_ACTIVITY = 1;
    private static final int USED_IN_FRAGMENT = 2;
    /**
     * Modes for checkServerResponse. They differ only in whether a reply with an expired session
     * lets the upload carry on after the session is refreshed.
     */
    private static final int MODE_MUST_CONTINUE = 1;
    private static final int MODE_MUST_CHUNK_SUCCESS = 2;

    public UploadProgressDialog() {

    }

    /**
     * The host activity is not stored here. onCreateView later requires getActivity() to implement
     * OnUploadCompleteListener and throws IllegalArgumentException if it does not.
     */
    public static UploadProgressDialog getInstance(ArrayList<File> files, FragmentActivity fragmentActivity) {
        UploadProgressDialog uploadProgressDialog = new UploadProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mUploadingFiles", files);
        bundle.putInt("used_in", USED_IN_ACTIVITY);
        uploadProgressDialog.setArguments(bundle);
        return uploadProgressDialog;
    }

    /**
     * The fragment is registered as the target fragment with request code 30. onCreateView reads
     * it back as the listener and throws if it does not implement OnUploadCompleteListener.
     */
    public static UploadProgressDialog getInstance(ArrayList<File> files, Fragment fragment) {
        UploadProgressDialog uploadProgressDialog = new UploadProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mUploadingFiles", files);
        bundle.putInt("used_in", USED_IN_FRAGMENT);
        uploadProgressDialog.setArguments(bundle);
        uploadProgressDialog.setTargetFragment(fragment, 30);
        return uploadProgressDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog90PercentWidth);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments and the listener are resolved here, before onViewCreated reads mUploadingFiles
        // and before any request needs mOnUploadCompleteListener.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mUploadingFiles = (ArrayList<File>) arguments.getSerializable("mUploadingFiles");
            int usedIn = arguments.getInt("used_in");
            if (usedIn == USED_IN_ACTIVITY) {
                if (getActivity() instanceof OnUploadCompleteListener == false) {
                    throw new IllegalArgumentException("You must implement yor activity from OnUploadCompleteListener");
                }
                this.mOnUploadCompleteListener = (OnUploadCompleteListener) getActivity();
            } else if (usedIn == USED_IN_FRAGMENT) {
                if (getTargetFragment() instanceof OnUploadCompleteListener == false) {
                    throw new IllegalArgumentException("You must implement yor fragment from OnUploadCompleteListener");
                }
                this.mOnUploadCompleteListener = (OnUploadCompleteListener) getTargetFragment();
            }
        }
        return inflater.inflate(R.layout.dialog_upload_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActiveUserId = MCS.getMYActiveUser__Id(getContext());
        findViews(view);
        initViews();
        // With no files there is nothing to upload, so the dialog goes straight to posting the
        // (empty) attachment list with the generic sending title.
        if (mUploadingFiles.size() > 0) {
            compressFilesAndUpload();
        } else {
            sendDataToServer(R.string.sending_data_to_server_title);
        }

    }

    private void initViews() {
        txtTitle.setText(R.string.uploading_files_title);
        txtSubTitle.setText(R.string.please_wait);
        // The uploader is cancelled before dismissing so its callbacks stop. onDestroyView cancels
        // it again, which covers other ways the view can be torn down.
        btnCancel.setOnClickListener(v -> {
            if (mChunkFileUploader != null) {
                mChunkFileUploader.cancel();
            }
            dismiss();
        });
        btnTryAgain.setOnClickListener(v -> {
            hideTryAgain();
            showLoading();
            // Unequal counts mean some files were never confirmed, so the upload must be resumed,
            // or restarted from compression if no uploader was ever created. Equal counts mean
            // only the final post failed. Example: with 3 files and 2 models the uploader retries.
            // With 3 files and 3 models only sendDataToServer runs again.
            if (mUploadingFiles.size() != mAttachmentModels.size()) {
                if (mChunkFileUploader != null) {
                    txtTitle.setText(R.string.trying_agin);
                    txtSubTitle.setText(R.string.please_wait);
                    mChunkFileUploader.retry();
                } else {
                    compressFilesAndUpload();
                }
            } else {
                sendDataToServer(R.string.sending_data_to_server_title);
            }
            // Gives each manual retry a fresh budget of session refreshes in checkServerResponse.
            tryGetSessionCount = 0;
        });
        // Back presses and outside touches no longer dismiss the dialog, so only the cancel and
        // show-exception buttons close it.
        setCancelable(false);
        btnShowException.setOnClickListener(v -> {
            openExceptionActivity();
            dismiss();
        });
    }

    private void openExceptionActivity() {
        Intent intent = new Intent(getContext(), ExceptionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Stops any running chunk upload, then deletes the temp folder, so nothing keeps writing
        // to or reading from it after the view is gone.
        if (mChunkFileUploader != null) {
            mChunkFileUploader.cancel();
        }
        clearTempFolder();
        super.onDestroyView();
    }

    private void findViews(View view) {
        mCircularProgressBar = view.findViewById(R.id.dialog_upload_progressBar);
        mProgressImageView = view.findViewById(R.id.dialog_upload_loadingBar);
        txtPercent = view.findViewById(R.id.dialog_upload_txtPercent);
        txtUploadCount = view.findViewById(R.id.dialog_upload_txtUploadCounter);
        txtTitle = view.findViewById(R.id.dialog_upload_txtTitle);
        txtSubTitle = view.findViewById(R.id.dialog_upload_txtSubTitle);
        btnCancel = view.findViewById(R.id.dialog_upload_btnCancel);
        btnTryAgain = view.findViewById(R.id.dialog_upload_btnTryAgain);
        txtFileName = view.findViewById(R.id.dialog_upload_txtFileName);
        btnShowException = view.findViewById(R.id.dialog_upload_btnShowException);
    }

    public void clearTempFolder() {
        // Once the fragment is detached there is no context, so the folder is left in place.
        if (getContext() == null) return;
        File tempFolder = FileUtil.getTempFolder(getContext().getApplicationContext());
        FileUtil.deleteDirectory(tempFolder);

    }

    /**
     * compress all files and upload files to server
     */
    private void compressFilesAndUpload() {
        txtTitle.setText(R.string.prepring_files_title);
        // Switches to the indeterminate image while compression runs, because no percentage is
        // known yet.
        changeToLoadingView();
        mProgressImageView.startLoading();
        // Observed with this fragment as the lifecycle owner, so the posted list is delivered on
        // the main thread and only while the fragment is active. Compression and upload therefore
        // run only after the list arrives.
        getCompressedFiles()
                .observe(this, files -> startUploadFiles(files.toArray(new File[0])));
    }

    /**
     * start upload all files
     */
    private void startUploadFiles(File[] files) {
        String uploadAddress = ServerUtil.getArchiveUploadAddress(getContext());
        // Held weakly so the uploader subclass and its hooks do not keep the fragment's context
        // alive.
        WeakReference<Context> wContext = new WeakReference<>(getContext());
        mUploadingFileNumber = 1;
        txtPercent.setVisibility(View.VISIBLE);
        txtPercent.setText(getString(R.string.percent_S, 0));
        (mChunkFileUploader = new ChunkFileUploader(uploadAddress, null, files) {
            @Override
            protected ChunkResult isPreviousChunkSuccessfullyUploaded(String resultJson,
                                                                      Object extraResultData) {
                // In this mode an expired-session reply marks the chunk as failed, even after the
                // session is refreshed.
                return checkServerResponse(resultJson, MODE_MUST_CHUNK_SUCCESS);
            }

            @Override
            public ChunkResult mustContinueSendingFile(String resultJson,
                                                       Object extraResultData) {
                // In this mode an expired-session reply still lets sending continue with the
                // refreshed session, until the retry budget runs out.
                return checkServerResponse(resultJson, MODE_MUST_CONTINUE);
            }

            @Override
            public ChunkResult runBeforeStartingUpload(Object extraData) {
                // A null session fails the setup step. The message says whether the device is
                // offline or the session could not be fetched, and onCancel can show that message.
                String session = getApiSession();
                ChunkResult chunkResult = new ChunkResult();
                ResultResponse resultResponse = new ResultResponse();
                if (session == null) {
                    chunkResult.resultOk = false;
                    if (!MCS.isOnline(getContext().getApplicationContext())) {
                        resultResponse.message = getString(R.string.no_network_failed_message);
                    } else {
                        resultResponse.message = getString(R.string.can_not_get_session_message);
                    }
                    chunkResult.resultData = resultResponse;
                    return chunkResult;
                }

                //-----------------GENERATE EXTRA DATA-------------------------------
                String extraDetail = wContext.get() != null ? MCS.getExtraDetail(wContext.get()) : "";
                Map<String, String> params = new HashMap<>();
                params.put("Session_id", session);
                params.put("extra_data", extraDetail);
                // These params go with the uploader's requests, which is how the server receives
                // the session id and extra data.
                setExtraRequestParams(params);
                chunkResult.resultOk = true;
                resultResponse.message = "ok";
                chunkResult.resultData = resultResponse;
                return chunkResult;
            }
        }).sendFiles(new ChunkFileUploader.Callback() {
            @Override
            public void onFileUploaded(File file, Object extraData) {
                if (getContext() == null || isDetached()) {
                    return;
                }
                Log.v("TTT", "onUploadCompleted");
                // This relies on checkServerResponse having just appended the model for this file,
                // so the last entry is taken to belong to it. The file is copied under
                // "fileId.extension", and the model's download state then reflects whether the
                // copy succeeded.
                if (mAttachmentModels.size() > 0) {
                    AttachmentModel attachmentModel = mAttachmentModels.get(mAttachmentModels.size() - 1);
                    attachmentModel.setFileSize(file.length());
                    attachmentModel.setOriginalFileName(file.getName());
                    copyUploadedFileToItsFolder(file, attachmentModel.getFileId() + "." + attachmentModel.getExtension(), new OnCompleteCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            attachmentModel.setDownloadState(AttachmentModel.DOWNLOAD_STATE_DOWNLOADED);
                        }

                        @Override
                        public void onError(String error) {
                            attachmentModel.setDownloadState(AttachmentModel.DOWNLOAD_STATE_NOT_DOWNLOADED);
                        }
                    });
                }
            }

            @Override
            public void onStartUploading(File uploadingFile, int index, Object extraData) {
                if (getContext() == null || isDetached()) {
                    return;
                }
                txtTitle.setText(R.string.uploading_files_title);
                txtSubTitle.setText(R.string.please_wait);
                // Formats as "index/total" with a width of 2 under the "fa" locale, so digits
                // follow that locale. Example: the first of 3 files shows as " 1/ 3" with padding.
                txtUploadCount.setText(String.format(new Locale("fa"), "%2d/%2d", index, files.length));
                txtFileName.setText(uploadingFile.getName());
            }

            @Override
            public void onUploadError(ChunkFileUploader.MultiPartException exc,
                                      Object extraData) {
                if (getContext() == null || isDetached()) {
                    return;
                }
                // Errors are sorted three ways: no internet, failed connection, and anything else.
                // Only the last shows the exception button and writes a log.
                changeToLoadingView();
                txtTitle.setText(R.string.error_in_upload);
                if (exc instanceof ChunkFileUploader.NoInternetException) {
                    mProgressImageView.startNoWifiAnimation();
                    txtSubTitle.setText(R.string.no_network_failed_message);
                } else if (exc instanceof ChunkFileUploader.ConnectionException) {
                    mProgressImageView.startNoWifiAnimation();
                    txtSubTitle.setText(R.string.can_not_connect_to_server);
                } else {
                    mProgressImageView.startFailedAnimation();
                    txtSubTitle.setText(R.string.unknown_error_message);
                    showExceptionButton(ErrorHandlerUtil.generateErrorHelperFromException(
                            getContext(),
                            exc,
                            "ارسال اطلاعات بعد از آپلود فایل ها به سرور",
                            UploadProgressDialog.class).getExceptionMessage()
                    );
                }
                showTryAgain();
                Log.v("TTT", "onUploadError", exc);
            }

            @Override
            public void onProgress(File uploadingFile,
                                   int percent, long uploadedSize, long totalSize, Object extraData) {
                if (getContext() == null || isDetached()) {
                    return;
                }
                // Called on every progress tick, so the view switches back to the ring even after
                // a loading state.
                changeToProgressView();
                txtPercent.setText(getString(R.string.percent_S, percent));
                mCircularProgressBar.setProgress(percent);
                txtFileName.setText(uploadingFile.getName());
            }

            @Override
            public void onFinished(File[] files, Object extraData) {
                if (getContext() == null || isDetached()) {
                    return;
                }
                // After the last file, the dialog moves straight on to posting the attachment
                // models, with a title saying the files uploaded.
                changeToLoadingView();
                mProgressImageView.startLoading();
                txtFileName.setText("");
                txtUploadCount.setText("");
                sendDataToServer(R.string.files_are_uploded_sucessfully);

                Log.v("TTT", "onFinished");
            }

            @Override
            public void onCancel(File failedUploadFile, ChunkFileUploader.ChunkResult cancelReason, Object extraData) {
                if (getContext() == null || isDetached()) {
                    return;
                }
                changeToLoadingView();
                // Connectivity is checked again at cancel time to pick the no-wifi animation or
                // the failure animation.
                if (!MCS.isOnline(getContext().getApplicationContext())) {
                    mProgressImageView.startNoWifiAnimation();
                } else {
                    mProgressImageView.startFailedAnimation();
                }
                txtTitle.setText(R.string.error_in_upload);
                if (failedUploadFile != null) {
                    txtFileName.setText(failedUploadFile.getName());
                }
                if (cancelReason != null) {
                    Log.v("TTT", "onCancel :" + cancelReason.resultData.toString());
                    try {
                        // Code 4013 gets a localized message about an unsupported format, and
                        // other ResultResponse codes show the server's own message. Any exception
                        // while reading the reason falls back to the generic unknown-error text.
                        if (cancelReason.resultData instanceof ResultResponse) {
                            ResultResponse resultResponse = (ResultResponse) cancelReason.resultData;

                            if (resultResponse.code == 4013) {
                                txtSubTitle.setText(R.string.file_format_is_incorrect);
                            } else {
                                txtSubTitle.setText(resultResponse.message);
                            }
                        } else {
                            txtSubTitle.setText(cancelReason.resultData.toString());
                        }
                    } catch (Exception ignore) {
                        txtSubTitle.setText(R.string.unknown_error_message);
                    }
                }
                showTryAgain();
            }

            @Override
            public void onChunkError(String chunkErrorMessage,
                                     Object extraData) {
                // Chunk errors are only logged here. The visible failure state comes from
                // onUploadError or onCancel.
                Log.v("TTT", "onChunkError : " + chunkErrorMessage);
            }
        });
    }

    /**
     * send file models to the server
     */
    private void sendDataToServer(int title) {
        // Resets the view to the loading animation, because this method is reached from the start
        // path, the retry button and onFinished alike.
        changeToLoadingView();
        mProgressImageView.startLoading();
        txtSubTitle.setText(R.string.sending_to_server_message);
        txtTitle.setText(title);

        // The host decides the request fields, built from every attachment confirmed so far.
        Map<String, String> params = mOnUploadCompleteListener.getParams(mAttachmentModels);

        new myVolley(getContext().getApplicationContext(), mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                // Replies that arrive after the fragment is destroyed are dropped, because they
                // would touch views and call dismiss on a dead fragment.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                super.onResponse(response);
                try {
                    Gson gson = new Gson();
                    // Gson turns the untyped data field into a LinkedTreeMap. That map is cast
                    // here and passed to the listener unchanged.
                    Connection.response_structure responseObject = gson.fromJson(response, Connection.response_structure.class);
                    String result = responseObject.result;
                    LinkedTreeMap data = (LinkedTreeMap) responseObject.data;

                    if ("ok".equals(result)) {
                        // The listener is set before loadingDone so dismissal and onSendCompleted
                        // wait for the done animation to finish. The dialog is dismissed before
                        // the host is notified.
                        mProgressImageView.setOnEndAnimationCompleteListener(new SmartProgressImageView.OnEndAnimationCompleteListener() {
                            @Override
                            public void onAnimationEnd(SmartProgressImageView.EndAnimType endType) {
                                if (endType == SmartProgressImageView.EndAnimType.TYPE_DONE) {
                                    dismiss();
                                    mOnUploadCompleteListener.onSendCompleted(data);
                                }
                            }
                        });
                        mProgressImageView.loadingDone(SmartProgressImageView.EndAnimType.TYPE_DONE);
                    } else {
                        // A non-ok reply must carry data.message. If data or message is missing,
                        // the exception goes to the catch block below, which shows the exception
                        // button.
                        String message = data.get("message").toString();
                        progressFailed();
                        txtTitle.setText(R.string.error_in_upload);
                        txtSubTitle.setText(message);
                        showTryAgain();
                    }

                } catch (Exception exc) {
                    progressFailed();
                    txtTitle.setText(R.string.error_in_upload);
                    showTryAgain();
                    showExceptionButton(ErrorHandlerUtil.generateErrorHelperFromException(
                            getContext(),
                            exc,
                            "ارسال اطلاعات بعد از آپلود فایل ها به سرور",
                            params,
                            response,
                            UploadProgressDialog.class).getExceptionMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                super.onErrorResponse(error);
                ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromVolleyError(
                        getContext(),
                        error,
                        "ارسال اطلاعات به سرور بعد از آپلود فایل ها",
                        params,
                        UploadProgressDialog.class);
                // Time-outs and no-network errors show the no-wifi animation. Unknown errors also
                // offer the exception screen, and other codes show the plain failure animation. In
                // every case the helper's message and the retry button are shown.
                if (errorHelper.getCode() == ErrorHelper.ErrorCode.CODE_TIME_OUT || errorHelper.getCode() == ErrorHelper.ErrorCode.CODE_NO_NETWORK) {
                    mProgressImageView.startNoWifiAnimation();
                } else if (errorHelper.getCode() == ErrorHelper.ErrorCode.CODE_UNKNOWN) {
                    mProgressImageView.startFailedAnimation();
                    showExceptionButton(errorHelper.getExceptionMessage());
                } else {
                    progressFailed();
                }
                txtSubTitle.setText(errorHelper.getMessage());
                txtTitle.setText(R.string.error_in_upload);
                showTryAgain();
            }
        };
    }

    private void copyUploadedFileToItsFolder(File sourceFile, String destinationFileName, OnCompleteCallback<Boolean> callback) {
        // The application context is taken on the main thread, because the fragment may be
        // detached by the time the background task runs.
        Context appContext = getContext().getApplicationContext();
        Util.EXECUTOR_SERVICE.execute(() -> {
            File file = FileUtil.getLocalUploadedFile(appContext, destinationFileName);
            // When no destination file is available the task returns without calling the callback,
            // so the model's download state is not changed.
            if (file == null)
                return;
            // Both streams are closed by try-with-resources. The callback runs on the executor's
            // thread, not the main thread.
            try (BufferedSink sink = Okio.buffer(Okio.sink(file)); Source source = Okio.source(sourceFile)) {
                sink.writeAll(source);
                callback.onSuccess(true);
            } catch (IOException exc) {
                exc.printStackTrace();
                callback.onError(exc.getMessage());
            }
        });
    }

    private void showExceptionButton(String exceptionMessage) {
        // Starts at zero scale and alpha, then animates in after a post so the view has been laid
        // out. The message is also written to a log file for ExceptionActivity to show.
        btnShowException.setAlpha(0f);
        btnShowException.setScaleX(0f);
        btnShowException.setScaleY(0f);
        btnShowException.setVisibility(View.VISIBLE);
        btnShowException.post(() -> btnShowException
                .animate()
                .scaleY(1f)
                .scaleX(1f)
                .alpha(1f)
                .withStartAction(() -> {

                })
                .start());
        FileUtil.writeLogToFile(getContext(), exceptionMessage);
    }

    private void showTryAgain() {
        // The counter and file name are hidden while the retry button shows, and hideTryAgain
        // brings them back.
        btnTryAgain.setVisibility(View.VISIBLE);
        txtUploadCount.setVisibility(View.INVISIBLE);
        txtFileName.setVisibility(View.INVISIBLE);
    }

    private void hideTryAgain() {
        btnTryAgain.setVisibility(View.INVISIBLE);
        txtUploadCount.setVisibility(View.VISIBLE);
        txtFileName.setVisibility(View.VISIBLE);
        hideExceptionButton();
    }

    private void hideExceptionButton() {
        btnShowException
                .animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .withEndAction(() -> {
                    btnShowException.setVisibility(View.GONE);
                })
                .start();
    }


    private void showLoading() {
        // Unlike changeToLoadingView, this keeps txtPercent visible while the loading image runs.
        txtPercent.setVisibility(View.VISIBLE);
        mCircularProgressBar.setVisibility(View.INVISIBLE);
        mProgressImageView.setVisibility(View.VISIBLE);
        mProgressImageView.startLoading();
    }


    private void progressFailed() {
        changeToLoadingView();
        mProgressImageView.startFailedAnimation();
    }

    private void changeToLoadingView() {
        // Loading and progress states are exclusive: one shows the indeterminate image, the other
        // the percentage ring and text.
        mCircularProgressBar.setVisibility(View.INVISIBLE);
        mProgressImageView.setVisibility(View.VISIBLE);
        txtPercent.setVisibility(View.GONE);
    }

    private void changeToProgressView() {
        mCircularProgressBar.setVisibility(View.VISIBLE);
        mProgressImageView.setVisibility(View.INVISIBLE);
        txtPercent.setVisibility(View.VISIBLE);
    }

    private MutableLiveData<List<File>> getCompressedFiles() {
        MutableLiveData<List<File>> mutableLiveData = new MutableLiveData<>();
        // Only the application context is held, and weakly, so the background task does not keep
        // the fragment's context alive.
        WeakReference<Context> wContext = new WeakReference<>(getContext().getApplicationContext());
        mExecutorService.execute(() -> {
            List<File> imagesList = new ArrayList<>();
            List<File> outPutList = new ArrayList<>();
            // Files whose MIME type contains "image" but not "gif" are compressed, and every other
            // file passes through unchanged. The compressed images are appended after the others,
            // so the order changes. Example: [a.jpg, b.pdf, c.gif] becomes [b.pdf, c.gif,
            // compressed a.jpg].
            for (File file : mUploadingFiles) {
                String mimeType = FileUtil.getMimeType(file.getPath());
                if (Util.contains(mimeType, "image") && !Util.contains(mimeType, "gif")) {
                    imagesList.add(file);
                } else {
                    outPutList.add(file);
                }
            }
            List<File> compressedImage = ImageUtil.compressedImageFiles(wContext.get(), imagesList);
            outPutList.addAll(compressedImage);
            // postValue is needed because this runs on a pool thread. The observer in
            // compressFilesAndUpload receives the list on the main thread.
            mutableLiveData.postValue(outPutList);
        });
        return mutableLiveData;
    }

    /**
     * Reply summary that checkServerResponse and runBeforeStartingUpload store in
     * ChunkResult.resultData, which onCancel reads for the code and message.
     */
    static class ResultResponse {
        int code;
        String message;
    }

    /**
     * Parses a chunk reply of the form {Result, ResultCode, Data}. Result "ok" with code 200 means
     * a whole file is stored and its model is recorded. Code 201 means a chunk was accepted and
     * sending goes on. Error results are sorted into session expiry (4001/4002) and all other
     * codes.
     */
    private ChunkFileUploader.ChunkResult checkServerResponse(String response, int mode) {
        ChunkFileUploader.ChunkResult chunkResult = new ChunkFileUploader.ChunkResult();
        WeakReference<Context> wContext = new WeakReference<>(getContext());
        ResultResponse resultResponse = new ResultResponse();
        try {
            JSONObject responseObject = new JSONObject(response);
            String result = responseObject.getString("Result");
            int resultCode = responseObject.getInt("ResultCode");
            JSONObject data = responseObject.getJSONObject("Data");
            if ("ok".equals(result.toLowerCase())) {
                if (resultCode == 200) {
                    // file uploaded
                    String fileId = data.getString("File_id");
                    String originalFileName = data.getString("source_file_name");
                    String extension = FileUtil.getFileExtension(originalFileName);
                    AttachmentModel attachmentModel = new AttachmentModel(originalFileName, fileId, extension, "");
                    attachmentModel.setOriginalFileName(originalFileName);
                    // The size is taken from the original file whose name matches the server's
                    // source_file_name. onFileUploaded overwrites it later with the uploaded
                    // file's length.
                    for (File file : mUploadingFiles) {
                        if (Objects.equals(file.getName(), originalFileName)) {
                            attachmentModel.setFileSize(file.length());
                            break;
                        }
                    }
                    mAttachmentModels.add(attachmentModel);
                    chunkResult.resultOk = true;
                    resultResponse.code = 200;
                    resultResponse.message = "ok";
                } else if (resultCode == 201) {
                    resultResponse.code = 201;
                    resultResponse.message = "ok";
                    chunkResult.resultOk = true;
                }
            } else {
                String message = data.getString("Message");
                // The session is marked invalid, fetched again and put back on the uploader before
                // the result is decided. The counter is checked before it is incremented, so
                // attempts at counts 0 to 3 follow the mode, and the fifth expired reply (count 4)
                // always fails.
                if (resultCode == 4002 || resultCode == 4001) {
                    // session is not correct :)
                    ServerUtil.setSessionIsInvalid(mActiveUserId);
                    String session = getApiSession();
                    //-----------------GENERATE EXTRA DATA-------------------------------
                    String extraData = wContext.get() != null ? MCS.getExtraDetail(wContext.get()) : "";
                    Map<String, String> params = new HashMap<>();
                    params.put("Session_id", session);
                    params.put("extra_data", extraData);
                    mChunkFileUploader.setExtraRequestParams(params);
                    if (mode == MODE_MUST_CHUNK_SUCCESS) {
                        chunkResult.resultOk = false;
                    } else if (mode == MODE_MUST_CONTINUE) {
                        chunkResult.resultOk = true;
                    }
                    if (tryGetSessionCount > 3) {
                        chunkResult.resultOk = false;
                    }
                    tryGetSessionCount++;
                } else {
                    // Code 4013 is only logged here. onCancel turns it into the unsupported-format
                    // message.
                    if (resultCode == 4013) {
                        Log.v("TTT", "type not support");
                        // not support type
                    }
                    chunkResult.resultOk = false;
                    chunkResult.resultData = resultCode;
                }
                resultResponse.code = resultCode;
                resultResponse.message = message;

            }
        } catch (JSONException exc) {
            exc.printStackTrace();
            chunkResult.resultOk = false;
            chunkResult.resultData = "unknown exception";
            resultResponse.code = 33;
            resultResponse.message = exc.getMessage();
        }
        // resultData is always a ResultResponse on return, which is the type onCancel checks for
        // first.
        chunkResult.resultData = resultResponse;
        return chunkResult;
    }

    private String getApiSession() {
        // Can return null. runBeforeStartingUpload treats null as a failed setup.
        return ServerUtil.getSession(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Makes the window background transparent so the dialog layout's own background
                // and shape show instead of the default frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * Must be implemented by the activity or target fragment. getParams builds the final request
     * from the confirmed attachments, and onSendCompleted receives the server's data map after the
     * done animation.
     */
    public interface OnUploadCompleteListener {
        Map<String, String> getParams(List<AttachmentModel> attachmentModels);

        void onSendCompleted(LinkedTreeMap data);

    }

}
