/*
 * Lets the user edit a channel's name, description, comment permission and picture, then saves the
 * changes to the server and hands them back to the caller. The starting values arrive as intent
 * extras and fill the views. Tapping the change-image text asks PermissionUtil for storage access,
 * and its granted callback opens the picker. The picked file is uploaded through a bound
 * UploadService, and a finished upload stores the new image id and an AttachmentModel that
 * saveChannelInfo later sends. When the server answers ok, the edited values are returned under
 * the same extra keys used for input, and the activity finishes.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Service.UploadService;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.PermissionUtil;
import ir.zendalio.ati_school_student.customViews.SmartProfileImageView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;
import ir.belmevik.smartfilebrowser.customClasses.SmartFileBrowser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class EditChannelActivity extends AppCompatActivity implements PermissionUtil.OnPermissionCallback {
    /**
     * Used both as the permission request code and as the picker's activity request code, so one
     * value ties onPermissionGranted and onActivityResult to the image flow.
     */
    private static final int REQ_CODE_IMAGE_PICKER = 456;
    private Toolbar mToolbar;
    private TextInputEditText edtChannelDescription, edtChannelName;
    private TextView txtChangeImage;
    private AppCompatCheckBox chbEnableComment;
    /**
     * Holds the values received from the caller. Only mImageId is replaced later, by the id of an
     * uploaded picture; the edited name and description live in the views.
     */
    private String mChannelName, mChannelDescription, mChannelId,mImageId;
    private PermissionUtil mPermissionUtil;
    private SmartProfileImageView mSmartProfileImageView;
    /**
     * Original comment setting. setResultAndFinish compares it with the checkbox to detect whether
     * the user changed it.
     */
    private boolean mCommentEnabled;
    private MySnackbar mMySnackbar;
    private File mSelectedImageFile;
    /**
     * Stays null until an upload finishes. While it is null, the save request sends an empty
     * image_channel value.
     */
    private AttachmentModel mChannelImage;
    private UploadService mUploadService;
    /**
     * Set true in onServiceConnected and false in onServiceDisconnected. It decides whether an
     * upload must bind first or can call mUploadService directly.
     */
    private boolean mServiceBounded;
    private ServiceConnection mServiceConnection;
    /**
     * GUID of the latest upload. Callbacks carrying any other id are ignored, so only the most
     * recent pick changes the picture.
     */
    private String mSendingId;
    private ProgressDialog mProgressDialog;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_channel);
        // The activity is passed as both context and callback, so permission outcomes come back to
        // onPermissionGranted and onPermissionDenied.
        mPermissionUtil=new PermissionUtil(this,this);
        mMySnackbar=new MySnackbar();
        // Views are found and the intent is read before initViews, because initViews copies the
        // intent values into those views.
        findView();
        getDataFromIntent();
        initViews();
    }

    private void getDataFromIntent() {
        Intent intent=getIntent();
        mImageId=intent.getStringExtra("channel_image_id");
        mChannelDescription=intent.getStringExtra("channel_description");
        mChannelName=intent.getStringExtra("channel_name");
        mChannelId=intent.getStringExtra("channel_id");
        // If the extra is missing, comments default to enabled.
        mCommentEnabled=intent.getBooleanExtra("channel_comment_enabled",true);
        mCommentEnabled=intent.getBooleanExtra("channel_comment_enabled",true);
    }

    private void findView() {
        edtChannelDescription=findViewById(R.id.activity_edit_channel_edtChannelDescription);
        edtChannelName=findViewById(R.id.activity_edit_channel_edtChannelName);
        txtChangeImage=findViewById(R.id.activity_edit_channel_txtChangeImage);
        mSmartProfileImageView=findViewById(R.id.activity_edit_channel_imgChannelPic);
        chbEnableComment=findViewById(R.id.activity_edit_channel_chbEnableComments);
        mToolbar=findViewById(R.id.toolbar);
    }
    private void initViews() {
        mToolbar.setNavigationOnClickListener(view -> onBackPressed());
        // Only the done action saves. Other menu ids return false so they are not treated as
        // handled.
        mToolbar.setOnMenuItemClickListener(item -> {
            if(item.getItemId()==R.id.action_done){
               saveChannelInfo();
               return true;
            }
            return false;
        });
        // Tints the toolbar's navigation icon white.
        DrawableCompat.setTint(mToolbar.getNavigationIcon(),Color.WHITE);
        txtChangeImage.setOnClickListener(view->{
            checkPermissionAndOpenImagePicker();
        });
        edtChannelDescription.setText(mChannelDescription);
        edtChannelName.setText(mChannelName);
        mSmartProfileImageView.setRound(true);
        mSmartProfileImageView.setPlaceHolderResource(R.drawable.placeholder);
        // The same call runs again after an upload, so the view switches to the new picture before
        // anything is saved.
        mSmartProfileImageView.setImageId(mImageId);
        chbEnableComment.setChecked(mCommentEnabled);
    }

    private void checkPermissionAndOpenImagePicker() {
        // PermissionUtil answers with this request code. Only the granted path opens the picker;
        // onPermissionDenied does nothing.
        mPermissionUtil.checkPermission(REQ_CODE_IMAGE_PICKER,PermissionUtil.storagePermissions);
    }

    /**
     * override this method for handling permission results
     *
     * @param requestCode  req code for every permissions unique
     * @param result       String[] array of requested permissions
     * @param grantResults int[] array of grant results for the requested permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] result, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, result, grantResults);
        // Forwarding the system result lets PermissionUtil decide which of this activity's
        // callbacks to fire.
        mPermissionUtil.onPermissionResult(requestCode,result,grantResults);
    }

    private void openImagePicker(){
        // The picker is limited to a single gallery selection, with the camera, audio, PDF and
        // files tabs hidden.
        Intent intent = new SmartFileBrowser.IntentBuilder()
                .setCanSelectMultipleInGallery(false)
                .setShowAudioTab(false)
                .setShowPDFTab(false)
                .setShowCamera(false)
                .setShowAudioTab(false)
                .setShowFilesTab(false)
                .build(this);
        // The picked file comes back in onActivityResult under the same code.
        startActivityForResult(intent, REQ_CODE_IMAGE_PICKER);
    }

    private void saveChannelInfo() {
        // A name is required: if it is empty, a snackbar is shown, the field gets focus and no
        // request is sent. An empty description is allowed.
        if(TextUtils.isEmpty(edtChannelName.getText())){
            mMySnackbar.simpleSnackbar(mToolbar,getString(R.string.insert_channel_name));
            edtChannelName.requestFocus();
            return;
        }
        (mProgressDialog=ProgressDialog.getInstance(getString(R.string.edit_channel_info_title),getString(R.string.please_wait))).showProgressDialog(getSupportFragmentManager(),"save_channel_info");
        Map<String,String> params=new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "update_info_channel");
        params.put("channel__id",mChannelId);
        params.put("name",edtChannelName.getText().toString());
        params.put("description",edtChannelDescription.getText().toString());
        // The checkbox is sent as "1" when checked and "0" when not.
        params.put("allow_comment",chbEnableComment.isChecked() ? "1" : "0");
        // Only a freshly uploaded picture is serialized. If the user changed only the name, for
        // example, this field is an empty string.
        params.put("image_channel",mChannelImage!=null ? AttachmentModel.getAttachmentsJson(mChannelImage) : "");
        // The anonymous subclass handles the answer: onResponse receives the reply body, and
        // onErrorResponse receives Volley failures.
        new myVolley(getApplicationContext(), MCS.getMYActiveUser__Id(EditChannelActivity.this),params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure response_structure;
                    LinkedTreeMap data;
                    // A parse failure, a data field that is not a map, or a missing message all
                    // throw into the catch below, which reports the error through the dialog.
                    response_structure = new Gson().fromJson(response, Connection.response_structure.class);
                    String response_string = response_structure.result;
                    data = (LinkedTreeMap) response_structure.data;

                    // On ok, the dialog shows success, and the result is returned only from its
                    // completion listener, so the activity finishes after the dialog is done.
                    if (response_string.equals("ok")) {
                        // update succeeded
                       mProgressDialog.setProgressDone(getString(R.string.channel_info_updated), new ProgressDialog.OnProgressCompleteListener() {
                           @Override
                           public void onProgressDone() {
                              setResultAndFinish();
                           }
                       });
                    } else {
                        // update failed, show the server's message
                      mProgressDialog.setProgressFailed(data.get("message").toString(),null,true);
                    }
                } catch (Exception e) {
                  // The error helper is built from the exception, a fixed operation label, the
                  // request params and the raw response, so the failed request can be reported in
                  // full.
                  ErrorHandlerUtil.handleProgressDialogError(mProgressDialog,ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(),e,"ویرایش اطلاعات کانال",params, response,EditChannelActivity.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
               // Transport and HTTP errors go to the same progress dialog, with the params and the
               // operation label.
               ErrorHandlerUtil.handleProgressDialogError(mProgressDialog, error, EditChannelActivity.class, params,"ویرایش اطلاعات کانال");
            }
        };
    }

    private void setResultAndFinish() {
        // The stored close_comment_for_new_posts preference is cleared only when the checkbox
        // differs from the original. For example, original true and now false clears it; saving
        // without touching the box leaves it as it was.
        if(mCommentEnabled!=chbEnableComment.isChecked()){
            // comment setting changed, so reset the close-comment flag for new posts
            MCS.mySharedPreferences(getApplicationContext()).edit().putBoolean("close_comment_for_new_posts",false).apply();
        }
        // The result uses the same keys as the input extras so the caller can read them back. The
        // image id is the uploaded one, or the original if nothing was uploaded.
        Intent intent=new Intent();
        intent.putExtra("channel_image_id",mImageId);
        // A null text is returned as an empty string instead of failing.
        intent.putExtra("channel_name",edtChannelName.getText()==null ? "" : edtChannelName.getText().toString());
        intent.putExtra("channel_description",edtChannelDescription.getText()!=null ? edtChannelDescription.getText().toString() : "");
        intent.putExtra("channel_id",mChannelId);
        intent.putExtra("channel_comment_enabled",chbEnableComment.isChecked());
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker gives no data and is ignored. Only the first file is used, which
        // matches the single selection set in openImagePicker.
        if(requestCode==REQ_CODE_IMAGE_PICKER && data!=null){
            File[] files = SmartFileBrowser.getResult(data);
            if(files!=null && files.length>0){
                mSelectedImageFile=files[0];
                sendImageFileToArchive(mSelectedImageFile);
            }
        }
    }

    private void sendImageFileToArchive(File selectedImageFile) {
        // A new GUID is made for each pick, so if an earlier upload finishes later, onFileUploaded
        // ignores it.
        mSendingId = MCS.getGUID();
        // The start, progress and cancel callbacks are empty, so no upload progress is shown.
        UploadService.CommentUploadCallback callback = new UploadService.CommentUploadCallback() {
            @Override
            public void onUploadStarted(String sendingId, File file) {

            }

            @Override
            public void onProgress(String sendingId, int progress) {

            }

            @Override
            public void onUploadCanceled(String sendingId, File file) {

            }

            @Override
            public void onFileUploadFailed(String sendingId, Exception error) {
               ErrorHelper errorHelper=ErrorHandlerUtil.generateErrorHelperFromException(EditChannelActivity.this.getApplicationContext(),error,"تعویض عکس کانال",EditChannelActivity.class);
               // An unknown error shows the raw exception message. A known error code shows its
               // prepared message.
               if(errorHelper.getCode()==ErrorHelper.ErrorCode.CODE_UNKNOWN){
                   MySnackbar.showExceptionMessage(mToolbar,errorHelper.getExceptionMessage());
               }
               else mMySnackbar.simpleSnackbar(mToolbar,errorHelper.getMessage());
            }

            @Override
            public void onFileUploaded(String sendingId, File file, String responseId) {
                // Results from uploads other than the latest one are discarded.
                if(Objects.equals(sendingId, mSendingId)){
                        mImageId=responseId;
                        // The model is built from the file name, the server id and the extension.
                        // It is sent only by the next save, so the channel keeps its old picture
                        // until the user taps done.
                        mChannelImage=new AttachmentModel(file.getName(),responseId, FileUtil.getFileExtension(file.getPath()),"");
                        mChannelImage.setFileSize(file.length());
                        mChannelImage.setOriginalFileName(file.getName());
                        mSmartProfileImageView.setImageId(mImageId);
                }
            }
        };
        // The first upload binds with BIND_AUTO_CREATE and starts inside onServiceConnected,
        // because mUploadService exists only after the connection. Later uploads reuse the bound
        // service.
        if (!mServiceBounded) {
            // bind to the service and upload file
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mServiceBounded = true;

                    mUploadService = ((UploadService.UploadBinder) service).getUploadService();
                    // Uses the file and callback captured from this call, but reads mSendingId at
                    // connection time.
                    mUploadService.uploadSingleFile(mSendingId, selectedImageFile, callback);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mServiceBounded = false;
                }
            };
            Intent intent = new Intent(this, UploadService.class);
            bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        } else {
            // service is already bound and we should just send commands to service
            mUploadService.uploadSingleFile(mSendingId, selectedImageFile, callback);
        }
    }

    /**
     * called when permission granted
     *
     * @param requestCode unique code for each permission request
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        // Other request codes are ignored.
        if(requestCode==REQ_CODE_IMAGE_PICKER)
        openImagePicker();
    }

    /**
     * called when permission denied
     *
     * @param requestCode unique code for each permission request
     */
    @Override
    public void onPermissionDenied(int requestCode) {

    }
}
