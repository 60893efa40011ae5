/*
 * Loads the active student's profile from the server, shows it in editable text fields, and sends
 * only the values the user changed as an update request. onCreate looks up the views, wires the
 * toolbar and starts fetchInformation. A successful fetch stores the parsed InformationHelper in
 * mInformationHelper and fills the fields; a failed fetch shows a message panel chosen by error
 * code. The done menu item runs performSaveInformation, which opens a ProgressDialog and calls
 * saveInformation. saveInformation compares each field against mInformationHelper, so it expects a
 * fetch to have succeeded first. Both requests go through myVolley with the session and a status
 * action, and count a reply whose result is "ok" as success.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Lifecycle;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the field views, the profile as last loaded and the save dialog in instance fields, which
 * the fetch callbacks, the save flow and the toolbar listeners all share.
 */
public class EditInformationActivity extends AppCompatActivity {

    /**
     * Read once in onCreate. The fetch sends it as student__id, and both requests pass it to the
     * myVolley constructor.
     */
    private String mActiveUserId;

    /**
     * Each field is filled by fillInformation from the InformationHelper field of the same
     * meaning. saveInformation reads all of them except the full name and the national code.
     */
    private TextInputEditText edtStudentFullName, edtStudentMobileNumber, edtStudentEmail, edtStudentBirthDay, edtStudentAddress,
            edtFatherEducation, edtFatherJob, edtFatherMobileNumber, edtFatherWorkPhoneNumber, edtStudentPhoneNumber, edtNationalCode, edtFatherName,
            edtMotherName, edtMotherLastName, edtMotherMobileNumber, edtMotherWorkPhoneNumber, edtMotherEducation, edtMotherJob;

    /**
     * showLoading and hideLoading switch between this bar and mEditTextContainer, so only one of
     * the two is visible at a time.
     */
    private ProgressBar mProgressBar;
    private LinearLayout mEditTextContainer;
    private Toolbar mToolbar;

    /**
     * The error views shown in place of the form. They are passed to the Util helpers in the fetch
     * error branch and are also used by showNoItem.
     */
    private LinearLayout mNoItemContainer;
    private TextView txtNoItem;
    private ImageView imgNoItem;

    /**
     * The server values that saveInformation uses as its baseline for change detection. It is null
     * until the first fetch succeeds, and the code never changes it after a save.
     */
    private InformationHelper mInformationHelper;

    /**
     * Assigned only in showProgress. The save callbacks and both progressFailed helpers call into
     * it, so showProgress must run before saveInformation can report back.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, or every findViewById call would return null.
        setContentView(R.layout.activity_edit_information);

        // Read before fetchInformation, which puts this id into the request parameters.
        mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());

        // The views must be looked up before initViews, because initViews puts listeners and a
        // tint on mToolbar.
        findViews();

        initViews();

        // Hides the form until the fetch callback calls hideLoading, so empty fields are never
        // shown while the request is running.
        showLoading();
        fetchInformation(new OnVolleyResponseCallback<InformationHelper>() {
            @Override
            public void onSuccess(InformationHelper data) {
                // The reply can arrive after the activity has been destroyed. Returning early
                // stops the callback from touching views that no longer exist.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }

                hideLoading();

                // Stored before the fields are filled, so the save compares the user's edits
                // against the server values rather than against the edited text.
                mInformationHelper = data;

                fillInformation(data);
            }

            @Override
            public void onError(ErrorHelper error) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }

                hideLoading();


                // hideLoading has already shown the form. An error code with no case below leaves
                // the empty fields visible and shows no message.
                switch (error.getCode()) {
                    // message reported by the server
                    case ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE:
                        // A server-side refusal shows the server's own text with the user icon.
                        Util.showNoItemWithCustomMessage(mNoItemContainer, mEditTextContainer, txtNoItem, imgNoItem, error.getMessage(), R.drawable.ic_user);
                        break;

                    // no network
                    case ErrorHelper.ErrorCode.CODE_NO_NETWORK:
                        Util.showNoNetwork(mNoItemContainer, mEditTextContainer, txtNoItem, imgNoItem);
                        break;

                    // server could not be reached
                    case ErrorHelper.ErrorCode.CODE_TIME_OUT:
                        Util.showNoItemWithCustomMessage(mNoItemContainer, mEditTextContainer, txtNoItem, imgNoItem,
                                R.string.can_not_connect_to_server, R.drawable.ic_sad_cloud);
                        break;

                    // exception while handling the response
                    case ErrorHelper.ErrorCode.CODE_UNKNOWN:
                        Util.showNoItemWithCustomMessage(mNoItemContainer, mEditTextContainer, txtNoItem, imgNoItem, error.getMessage(), R.drawable.ic_sad_cloud);
                        // Besides the panel, an unexpected exception also puts the raw exception
                        // text in a snackbar anchored to the toolbar.
                        MySnackbar.showExceptionMessage(mToolbar, error.getExceptionMessage());
                        break;

                }
            }
        });

    }

    /**
     * Hides the form and shows the no-item panel with the given text and icon. The visibility
     * checks only skip calls when a view is already in the wanted state.
     */
    private void showNoItem(String msg, int icon) {
        if (mEditTextContainer.getVisibility() == View.VISIBLE) {
            mEditTextContainer.setVisibility(View.GONE);
        }

        if (mNoItemContainer.getVisibility() != View.VISIBLE) {
            mNoItemContainer.setVisibility(View.VISIBLE);
        }

        txtNoItem.setText(msg);
        imgNoItem.setImageResource(icon);
    }

    /**
     * Copies every fetched string into its field. A null value shows as an empty field, because
     * TextView.setText treats null as empty text. The status values are not displayed.
     */
    private void fillInformation(InformationHelper data) {
        edtStudentFullName.setText(data.studentFullName);
        edtStudentMobileNumber.setText(data.studentMobileNumber);
        edtStudentPhoneNumber.setText(data.studentPhoneNumber);
        edtStudentAddress.setText(data.studentAddress);
        edtStudentBirthDay.setText(data.studentBirthDay);
        edtStudentEmail.setText(data.studentEmail);
        edtNationalCode.setText(data.studentNationalCode);
        edtFatherName.setText(data.fatherName);
        edtFatherJob.setText(data.fatherJob);
        edtFatherEducation.setText(data.fatherEducation);
        edtFatherMobileNumber.setText(data.fatherMobileNumber);
        edtFatherWorkPhoneNumber.setText(data.fatherWorkNumber);
        edtMotherName.setText(data.motherName);
        edtMotherLastName.setText(data.motherLastName);
        edtMotherJob.setText(data.motherJob);
        edtMotherEducation.setText(data.motherEducation);
        edtMotherMobileNumber.setText(data.motherMobileNumber);
        edtMotherWorkPhoneNumber.setText(data.motherWorkNumber);
    }

    private void initViews() {
        // Only the done action starts a save and consumes the click. Any other menu item returns
        // false, so the default handling still applies to it.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_done) {
                    performSaveInformation();
                    return true;
                }

                return false;
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the overridden onBackPressed, so the back arrow plays the same closing
                // animation as the system back key.
                onBackPressed();
            }
        });

        // The navigation icon comes from the toolbar set in the layout and is tinted white in
        // place.
        DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);
    }


    /**
     * The view ids come from activity_edit_information. The student mobile field is bound to
     * edtMobileNumber, and the full name field is bound to edtUserName.
     */
    private void findViews() {
        edtStudentMobileNumber = findViewById(R.id.activity_edit_information_edtMobileNumber);
        edtStudentPhoneNumber = findViewById(R.id.activity_edit_information_edtPhoneNumber);
        edtStudentFullName = findViewById(R.id.activity_edit_information_edtUserName);
        edtStudentBirthDay = findViewById(R.id.activity_edit_information_edtBirthDay);
        edtStudentEmail = findViewById(R.id.activity_edit_information_edtEmail);
        edtStudentAddress = findViewById(R.id.activity_edit_information_edtHomeAddress);
        edtNationalCode = findViewById(R.id.activity_edit_information_edtNationalCode);

        edtFatherName = findViewById(R.id.activity_edit_information_edtFatherName);
        edtFatherMobileNumber = findViewById(R.id.activity_edit_information_edtFatherMobile);
        edtFatherJob = findViewById(R.id.activity_edit_information_edtFatherJob);
        edtFatherWorkPhoneNumber = findViewById(R.id.activity_edit_information_edtFatherWorkPhoneNumber);
        edtFatherEducation = findViewById(R.id.activity_edit_information_edtFatherEducation);

        edtMotherName = findViewById(R.id.activity_edit_information_edtMotherName);
        edtMotherLastName = findViewById(R.id.activity_edit_information_edtMotherLastName);
        edtMotherMobileNumber = findViewById(R.id.activity_edit_information_edtMotherMobile);
        edtMotherJob = findViewById(R.id.activity_edit_information_edtMotherJob);
        edtMotherWorkPhoneNumber = findViewById(R.id.activity_edit_information_edtMotherWorkPhoneNumber);
        edtMotherEducation = findViewById(R.id.activity_edit_information_edtMotherEducation);

        mProgressBar = findViewById(R.id.activity_edit_information_loading);
        mEditTextContainer = findViewById(R.id.activity_edit_information_container);
        mToolbar = findViewById(R.id.activity_edit_information_toolbar);

        mNoItemContainer = findViewById(R.id.activity_edit_information_noItemContainer);
        txtNoItem = findViewById(R.id.activity_edit_information_txtNoItem);
        imgNoItem = findViewById(R.id.activity_edit_information_imgNoItem);
    }

    /**
     * Opens the blocking progress dialog first, then starts the request. Each outcome is reported
     * through mProgressDialog, which showProgress has just assigned.
     */
    private void performSaveInformation() {
        showProgress(getString(R.string.saving_information_title), getString(R.string.saving_information_message));

        saveInformation(new OnVolleyResponseCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // After a save is accepted, the dialog shows a success message. Once it signals
                // completion, onBackPressed closes this screen.
                mProgressDialog.setProgressDone(getString(R.string.information_saved_successfully), new ProgressDialog.OnProgressCompleteListener() {
                    @Override
                    public void onProgressDone() {
                        onBackPressed();
                    }
                });
            }

            @Override
            public void onError(ErrorHelper error) {
                switch (error.getCode()) {
                    // A server message and a timeout are handled the same way: error.getMessage()
                    // goes to progressFailed, which uses a stock message when that text is empty.
                    case ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE:
                    case ErrorHelper.ErrorCode.CODE_TIME_OUT:
                        progressFailed(error.getMessage());
                        break;

                    case ErrorHelper.ErrorCode.CODE_NO_NETWORK:
                        progressFailedNoNetwork();
                        break;

                    // An unexpected exception marks the dialog as failed and also adds a button
                    // that shows the exception text.
                    case ErrorHelper.ErrorCode.CODE_UNKNOWN:
                        progressFailed(error.getMessage());
                        mProgressDialog.showExceptionButton(error.getExceptionMessage());
                        break;
                }
            }
        });

    }

    /**
     * Builds one change entry per edited field, serializes the list as JSON and posts it. The
     * reply is turned into onSuccess(null) or onError on the given callback.
     */
    private void saveInformation(OnVolleyResponseCallback<Void> callback) {

        // Entries are added in a fixed order: the student fields, then the father's, then the
        // mother's. That order is the array order in the JSON that is sent.
        List<Map<String, String>> arrInfo = new ArrayList<>();

        // Only fields that are non-empty and differ from the values loaded by fetchInformation go
        // into the request. Clearing a field never sends a change, and a compared field of
        // mInformationHelper may be null. Each change carries field_name, a display label,
        // the new text as "comment", and a type that names the owning record.
        if (!TextUtils.isEmpty(edtStudentBirthDay.getText()) && !TextUtils.equals(mInformationHelper.studentBirthDay, edtStudentBirthDay.getText())) {
            Map<String, String> studentBirthDay = new HashMap<>();
            studentBirthDay.put("field_name", "birthday");
            studentBirthDay.put("field_name_fa", "تاریخ تولد");
            studentBirthDay.put("comment", edtStudentBirthDay.getText().toString());
            studentBirthDay.put("type", "student");

            arrInfo.add(studentBirthDay);
        }

        if (!TextUtils.isEmpty(edtStudentAddress.getText()) && !TextUtils.equals(mInformationHelper.studentAddress, edtStudentAddress.getText())) {
            Map<String, String> studentAddress = new HashMap<>();
            studentAddress.put("field_name", "address");
            studentAddress.put("field_name_fa", "آدرس");
            studentAddress.put("comment", edtStudentAddress.getText().toString());
            studentAddress.put("type", "student");

            arrInfo.add(studentAddress);
        }

        if (!TextUtils.isEmpty(edtStudentMobileNumber.getText()) && !TextUtils.equals(mInformationHelper.studentMobileNumber, edtStudentMobileNumber.getText())) {
            Map<String, String> studentMobileNumber = new HashMap<>();
            // The field_name values match the keys that InformationHelper reads. The student
            // mobile number is read as "tel2" and sent as "tel2".
            studentMobileNumber.put("field_name", "tel2");
            studentMobileNumber.put("field_name_fa", "تلفن همراه دانش آموز");
            studentMobileNumber.put("comment", edtStudentMobileNumber.getText().toString());
            studentMobileNumber.put("type", "student");

            arrInfo.add(studentMobileNumber);
        }

        if (!TextUtils.isEmpty(edtStudentPhoneNumber.getText()) && !TextUtils.equals(mInformationHelper.studentPhoneNumber, edtStudentPhoneNumber.getText())) {
            Map<String, String> studentPhoneNumber = new HashMap<>();
            studentPhoneNumber.put("field_name", "tel_home");
            studentPhoneNumber.put("field_name_fa", "تلفن ثابت");
            studentPhoneNumber.put("comment", edtStudentPhoneNumber.getText().toString());
            studentPhoneNumber.put("type", "student");

            arrInfo.add(studentPhoneNumber);
        }

        if (!TextUtils.isEmpty(edtStudentEmail.getText()) && !TextUtils.equals(mInformationHelper.studentEmail, edtStudentEmail.getText())) {
            Map<String, String> studentEmail = new HashMap<>();
            studentEmail.put("field_name", "email");
            studentEmail.put("field_name_fa", "ایمیل");
            studentEmail.put("comment", edtStudentEmail.getText().toString());
            studentEmail.put("type", "student");

            arrInfo.add(studentEmail);
        }

        if (!TextUtils.isEmpty(edtFatherName.getText()) && !TextUtils.equals(mInformationHelper.fatherName, edtFatherName.getText())) {
            Map<String, String> fatherName = new HashMap<>();
            // The father and the mother share the same field_name values, such as "name", "job"
            // and "mobile". Only the type value ("student_parent_f" or "student_parent_m") tells
            // the server which parent a change belongs to.
            fatherName.put("field_name", "name");
            fatherName.put("field_name_fa", "نام پدر");
            fatherName.put("comment", edtFatherName.getText().toString());
            fatherName.put("type", "student_parent_f");

            arrInfo.add(fatherName);
        }

        if (!TextUtils.isEmpty(edtFatherJob.getText()) && !TextUtils.equals(mInformationHelper.fatherJob, edtFatherJob.getText())) {
            Map<String, String> fatherJob = new HashMap<>();
            fatherJob.put("field_name", "job");
            fatherJob.put("field_name_fa", "شغل پدر");
            fatherJob.put("comment", edtFatherJob.getText().toString());
            fatherJob.put("type", "student_parent_f");

            arrInfo.add(fatherJob);
        }

        if (!TextUtils.isEmpty(edtFatherMobileNumber.getText()) && !TextUtils.equals(mInformationHelper.fatherMobileNumber, edtFatherMobileNumber.getText())) {
            Map<String, String> fatherMobileNumber = new HashMap<>();
            fatherMobileNumber.put("field_name", "mobile");
            fatherMobileNumber.put("field_name_fa", "تلفن همراه پدر");
            fatherMobileNumber.put("comment", edtFatherMobileNumber.getText().toString());
            fatherMobileNumber.put("type", "student_parent_f");

            arrInfo.add(fatherMobileNumber);
        }

        if (!TextUtils.isEmpty(edtFatherWorkPhoneNumber.getText()) && !TextUtils.equals(mInformationHelper.fatherWorkNumber, edtFatherWorkPhoneNumber.getText())) {
            Map<String, String> fatherWorkPhoneNumber = new HashMap<>();
            fatherWorkPhoneNumber.put("field_name", "tel_work");
            fatherWorkPhoneNumber.put("field_name_fa", "تلفن محل کار پدر");
            fatherWorkPhoneNumber.put("comment", edtFatherWorkPhoneNumber.getText().toString());
            fatherWorkPhoneNumber.put("type", "student_parent_f");

            arrInfo.add(fatherWorkPhoneNumber);
        }

        if (!TextUtils.isEmpty(edtFatherEducation.getText()) && !TextUtils.equals(mInformationHelper.fatherEducation, edtFatherEducation.getText())) {
            Map<String, String> fatherEducation = new HashMap<>();
            fatherEducation.put("field_name", "education");
            fatherEducation.put("field_name_fa", "تحصیلات پدر");
            fatherEducation.put("comment", edtFatherEducation.getText().toString());
            fatherEducation.put("type", "student_parent_f");

            arrInfo.add(fatherEducation);
        }

        if (!TextUtils.isEmpty(edtMotherName.getText()) && !TextUtils.equals(mInformationHelper.motherName, edtMotherName.getText())) {
            Map<String, String> motherName = new HashMap<>();
            motherName.put("field_name", "name");
            motherName.put("field_name_fa", "نام مادر");
            motherName.put("comment", edtMotherName.getText().toString());
            motherName.put("type", "student_parent_m");

            arrInfo.add(motherName);
        }

        if (!TextUtils.isEmpty(edtMotherLastName.getText()) && !TextUtils.equals(mInformationHelper.motherLastName, edtMotherLastName.getText())) {
            Map<String, String> motherLastName = new HashMap<>();
            motherLastName.put("field_name", "family");
            motherLastName.put("field_name_fa", "نام خانوادگی مادر");
            motherLastName.put("comment", edtMotherLastName.getText().toString());
            motherLastName.put("type", "student_parent_m");

            arrInfo.add(motherLastName);
        }

        if (!TextUtils.isEmpty(edtMotherJob.getText()) && !TextUtils.equals(mInformationHelper.motherJob, edtMotherJob.getText())) {
            Map<String, String> motherJob = new HashMap<>();
            motherJob.put("field_name", "job");
            motherJob.put("field_name_fa", "شغل مادر");
            motherJob.put("comment", edtMotherJob.getText().toString());
            motherJob.put("type", "student_parent_m");

            arrInfo.add(motherJob);
        }

        if (!TextUtils.isEmpty(edtMotherMobileNumber.getText()) && !TextUtils.equals(mInformationHelper.motherMobileNumber, edtMotherMobileNumber.getText())) {
            Map<String, String> motherMobileNumber = new HashMap<>();
            motherMobileNumber.put("field_name", "mobile");
            motherMobileNumber.put("field_name_fa", "تلفن همراه مادر");
            motherMobileNumber.put("comment", edtMotherMobileNumber.getText().toString());
            motherMobileNumber.put("type", "student_parent_m");

            arrInfo.add(motherMobileNumber);
        }

        if (!TextUtils.isEmpty(edtMotherWorkPhoneNumber.getText()) && !TextUtils.equals(mInformationHelper.motherWorkNumber, edtMotherWorkPhoneNumber.getText())) {
            Map<String, String> motherWorkPhoneNumber = new HashMap<>();
            motherWorkPhoneNumber.put("field_name", "tel_work");
            motherWorkPhoneNumber.put("field_name_fa", "تلفن محل کار مادر");
            motherWorkPhoneNumber.put("comment", edtMotherWorkPhoneNumber.getText().toString());
            motherWorkPhoneNumber.put("type", "student_parent_m");

            arrInfo.add(motherWorkPhoneNumber);
        }

        if (!TextUtils.isEmpty(edtMotherEducation.getText()) && !TextUtils.equals(mInformationHelper.motherEducation, edtMotherEducation.getText())) {
            Map<String, String> motherEducation = new HashMap<>();
            motherEducation.put("field_name", "education");
            motherEducation.put("field_name_fa", "تحصیلات مادر");
            motherEducation.put("comment", edtMotherEducation.getText().toString());
            motherEducation.put("type", "student_parent_m");

            arrInfo.add(motherEducation);
        }

        // Gson turns the list into a JSON array of objects. If nothing changed the array is "[]",
        // and it is still sent; no check on arrInfo.size() stops the request.
        String json = new Gson().toJson(arrInfo);

        Map<String, String> params = new HashMap<>();
        // The session value identifies the user, and the status value selects the server action,
        // here a request to update the information.
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "request_update_info");
        params.put("arr_info", json);

        // The request is set up by constructing this anonymous myVolley subclass with params. Its
        // two overrides turn the reply into a call on the callback.
        new myVolley(getApplicationContext(), mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    // The reply is parsed into the shared Connection.response_structure envelope,
                    // which holds a result string and an untyped data value.
                    Connection.response_structure responseStructure = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = responseStructure.result;
                    Object data = responseStructure.data;

                    // Gson stores an untyped JSON object as a LinkedTreeMap, which is why data is
                    // cast before reading "message". A null result, a data value that is not an
                    // object, or a missing message throws here and ends in the catch below.
                    if (result.equals("ok")) {
                        callback.onSuccess(null);
                    } else {
                        callback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, ((LinkedTreeMap) data).get("message").toString()));
                    }

                } catch (Exception e) {
                    // Exceptions from parsing, casting or null values become an ErrorHelper. It is
                    // built from the exception, a Persian action label, the sent params, the raw
                    // reply and this class.
                    callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(), e, " ویرایش اطلاعات ", params, response, EditInformationActivity.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Transport failures such as no network or a timeout are turned into an
                // ErrorHelper by the Volley-specific helper, with the same label and params.
                callback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(getApplicationContext(), error, " ویرایش اطلاعات ", params, EditInformationActivity.class));
            }
        };

    }

    /**
     * When no dialog is showing, mProgressDialog is replaced with a new instance made from the
     * given title and message.
     */
    private void showProgress(String progressTitle, String progressMessage) {

        // The tag check stops a second dialog from stacking when done is tapped again while a save
        // is still running. In that case mProgressDialog keeps the instance that is already
        // showing.
        if (getSupportFragmentManager().findFragmentByTag("save_info_user_dialog") == null) {
            mProgressDialog = ProgressDialog.getInstance(progressTitle, progressMessage);
            mProgressDialog.show(getSupportFragmentManager(), "save_info_user_dialog");
        }
    }

    private void progressFailed(String errorMsg) {
        // Falls back to the generic failure string when the server message is null or empty, so
        // the dialog never shows a blank error.
        if (TextUtils.isEmpty(errorMsg)){
            errorMsg = getString(R.string.failed_message);
        }

        mProgressDialog.setProgressFailed(errorMsg, null, true);
    }

    private void progressFailedNoNetwork() {
        // The no-network message comes from a string resource, not from the error object.
        mProgressDialog.setProgressFailedNoNetwork(getString(R.string.no_network_failed_message), true);
    }

    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mEditTextContainer.setVisibility(View.GONE);
    }

    private void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
        mEditTextContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server for the student's record using the session, the get_info_student action and
     * the active user id. It passes the parsed InformationHelper, or an ErrorHelper, to the
     * callback.
     */
    private void fetchInformation(OnVolleyResponseCallback<InformationHelper> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "get_info_student");
        params.put("student__id", mActiveUserId);

        new myVolley(getApplicationContext(), mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure responseStructure = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = responseStructure.result;
                    // The cast happens before the result check. A reply whose data is not a JSON
                    // object therefore fails here and is reported through the exception path, even
                    // when the result is not "ok".
                    LinkedTreeMap data = (LinkedTreeMap) responseStructure.data;

                    if (result.equals("ok")) {

                        // data is already a LinkedTreeMap, so its "rows" entry is turned back into
                        // JSON text and parsed again. That second pass is what applies the
                        // SerializedName mapping of InformationHelper.
                        String rows = new Gson().toJson(data.get("rows"));
                        InformationHelper informationHelper = new Gson().fromJson(rows, InformationHelper.class);
                        callback.onSuccess(informationHelper);
                    } else {
                        // On a non-ok result, the server's message is read from the same data map
                        // and reported as a server message, which onCreate shows in the no-item
                        // panel.
                        callback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, data.get("message").toString()));
                    }

                } catch (Exception e) {
                    callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(), e, " دریافت اطلاعات کاربر ", params, response, EditInformationActivity.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                callback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(getApplicationContext(), error, " دریافت اطلاعات کاربر ", params, EditInformationActivity.class));
            }
        };
    }

    /**
     * Used by the toolbar back arrow and by the save success callback. It adds a custom closing
     * animation after the normal back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.noting_anim, R.anim.fragment_slide_fade_pop_exit_anim);
    }

    /**
     * Gson target for the "rows" object, with keys mapped through SerializedName. Missing string
     * keys stay null, which the comparisons in saveInformation accept.
     */
    private static class InformationHelper {

        @SerializedName("name_father")
        private String fatherName;

        /**
         * Some status keys are typed int and others String. If the server sends a non-numeric
         * value for an int-typed key, Gson throws while parsing, and the fetch reports an
         * exception error.
         */
        @SerializedName("status_name_father")
        private int fatherNameStatus;

        @SerializedName("job_father")
        private String fatherJob;

        @SerializedName("status_job_father")
        private String fatherJobStatus;

        @SerializedName("mobile_father")
        private String fatherMobileNumber;

        @SerializedName("status_mobile_father")
        private String fatherMobileNumberStatus;

        @SerializedName("tel_work_father")
        private String fatherWorkNumber;

        @SerializedName("status_tel_work_father")
        private String fatherWorkNumberStatus;

        @SerializedName("education_father")
        private String fatherEducation;

        @SerializedName("status_education_father")
        private String fatherEducationStatus;


        @SerializedName("tel_home")
        private String studentPhoneNumber;

        @SerializedName("status_tel_home")
        private int studentPhoneStatus;

        @SerializedName("birthday")
        private String studentBirthDay;

        @SerializedName("status_birthday")
        private String studentBirthDayStatus;

        @SerializedName("address")
        private String studentAddress;

        @SerializedName("status_address")
        private String studentAddressStatus;

        @SerializedName("tel2")
        private String studentMobileNumber;

        @SerializedName("status_tel2")
        private int studentMobilePhoneStatus;

        @SerializedName("email")
        private String studentEmail;

        @SerializedName("status_email")
        private String studentEmailStatus;

        /**
         * The national code and the full name are only displayed. saveInformation builds no change
         * entry for either of them.
         */
        @SerializedName("mellicode")
        private String studentNationalCode;

        @SerializedName("namefam")
        private String studentFullName;

        // mother

        @SerializedName("name_mother")
        private String motherName;

        /**
         * Like the other status fields, this one is filled by Gson but never read by any of the
         * shown methods.
         */
        @SerializedName("status_name_mother")
        private int motherNameStatus;

        @SerializedName("job_mother")
        private String motherJob;

        @SerializedName("status_job_mother")
        private String motherJobStatus;

        @SerializedName("mobile_mother")
        private String motherMobileNumber;

        @SerializedName("status_mobile_mother")
        private String motherMobileNumberStatus;

        @SerializedName("tel_work_mother")
        private String motherWorkNumber;

        @SerializedName("status_tel_work_mother")
        private String motherWorkNumberStatus;

        @SerializedName("education_mother")
        private String motherEducation;

        @SerializedName("status_education_mother")
        private String motherEducationStatus;

        /**
         * Sent back under field_name "family" with type "student_parent_m" when the user edits the
         * mother's last name.
         */
        @SerializedName("family_mother")
        private String motherLastName;

        @SerializedName("status_family_mother")
        private String motherLastNameStatus;

    }
}
