/*
 * A bottom sheet of actions for one weekly-program lesson. It shows the lesson, teacher and class,
 * and offers two actions: open the class videos or enter the virtual classroom. The lesson is
 * given through getInstance; onViewCreated restores it from the argument JSON when the field is
 * empty, then calls findViews and initViews in that order. Each action starts an activity with the
 * lesson's weekly program id and then dismisses the sheet. getVirtualClassUrl sends the
 * enter-class request through myVolley and turns the reply into a class URL or an ErrorHelper for
 * the callback. showProgress creates the shared mProgressDialog, which the two failure helpers
 * update.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.activities.VirtualClassVideosActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.activities.VirualClassStarterActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models.WeeklyProgramContentModel;

import java.util.HashMap;
import java.util.Map;

public class WeeklyProgramContentMenuBottomSheet extends BottomSheetDialogFragment {

    private LinearLayout mVirtualClassRoomContainer;
    private LinearLayout mOpenVirtualClassVideosContainer;

    private WeeklyProgramContentModel.Lesson mSelectedLesson;
    /**
     * Read in onViewCreated and passed to myVolley when the class URL is requested.
     */
    private String mActiveUserId;

    /**
     * Only showProgress assigns this field. progressFailed and progressFailedNoNetwork use it
     * directly, so showProgress must run before either of them.
     */
    private ProgressDialog mProgressDialog;

    private TextView txtLessonName;
    private TextView txtTeacherName;

    /**
     * mSelectedLesson is set here and also stored in the arguments as JSON, so a re-created sheet
     * can read it back. initViews and both open methods need it to be non-null.
     */
    public static WeeklyProgramContentMenuBottomSheet getInstance(WeeklyProgramContentModel.Lesson lesson) {
        WeeklyProgramContentMenuBottomSheet bottomSheet = new WeeklyProgramContentMenuBottomSheet();
        bottomSheet.mSelectedLesson = lesson;
        Bundle args = new Bundle();
        args.putString("lesson_json", new Gson().toJson(lesson));
        bottomSheet.setArguments(args);
        return bottomSheet;
    }

    /**
     * The sheet is shown only when no fragment with this tag is already present, so a fast double
     * tap does not stack two sheets. A null manager does nothing.
     */
    public void showDialog(FragmentManager fragmentManager, String tag) {
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                show(fragmentManager, tag);
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_class_weekly_program_content_menu_bottom_sheet_layout,
                container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The user id is read before the lesson is restored; neither step depends on the other.
        mActiveUserId = MCS.getMYActiveUser__Id(getContext());

        // The field is empty after the framework re-creates the fragment, because only the
        // arguments survive. The lesson is then rebuilt from the JSON that getInstance stored.
        if (mSelectedLesson == null && getArguments() != null) {
            mSelectedLesson = new Gson().fromJson(getArguments().getString("lesson_json"),
                    WeeklyProgramContentModel.Lesson.class);
        }

        findViews(view);
        // findViews must run first, because initViews uses the views it sets.
        initViews();
    }

    /**
     * A new dialog object is made on every call. The tag check only prevents a second dialog from
     * being shown while one with that tag is present.
     */
    private void showProgress(String callerName, String loadingMessage) {
        mProgressDialog = ProgressDialog.getInstance(callerName, loadingMessage);

        final String PROGRESS_TAG = "send_news_progress_dialog";
        if (getParentFragmentManager().findFragmentByTag(PROGRESS_TAG) == null) {
            mProgressDialog.show(getParentFragmentManager(), PROGRESS_TAG);
        }
    }

    private void progressFailed(String message) {
        // A null or empty message falls back to the generic failure text.
        if (TextUtils.isEmpty(message))
            message = getString(R.string.failed_message);

        mProgressDialog.setProgressFailed(message, null, true);
    }

    private void progressFailedNoNetwork() {
        String message = getString(R.string.no_network_failed_message);
        mProgressDialog.setProgressFailedNoNetwork(message, true);
    }

    private void findViews(View view) {
        mVirtualClassRoomContainer = view.findViewById(R.id.dialog_weekly_program_content_menu_virtualClassRoomContainer);
        mOpenVirtualClassVideosContainer = view.findViewById(R.id.dialog_weekly_program_content_menu_openVirtualVideosActivityContainer);
        txtLessonName = view.findViewById(R.id.dialog_weekly_program_content_menu_txtLessonName);
        txtTeacherName = view.findViewById(R.id.dialog_weekly_program_content_menu_txtTeacherName);
    }

    private void initViews() {
        mVirtualClassRoomContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVirtualClassRoom();
            }
        });

        mOpenVirtualClassVideosContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVirtualClassVideosActivity();
            }
        });

        txtLessonName.setText(mSelectedLesson.getLessonName());

        // An empty or null teacher name shows a fixed placeholder. Otherwise the text reads
        // "teacher - class", for example "T - C".
        if (TextUtils.isEmpty(mSelectedLesson.getTeacherName())) {
            txtTeacherName.setText(getString(R.string.no_teacher_for_this_lesson));
        } else {
            txtTeacherName.setText(mSelectedLesson.getTeacherName() + " - "
                    + mSelectedLesson.getClassName());
        }
    }

    private void openVirtualClassVideosActivity() {
        Intent intent = new Intent(getContext(), VirtualClassVideosActivity.class);
        intent.putExtra("wp_id", mSelectedLesson.getWeeklyProgramId());
        intent.putExtra("lesson_name", mSelectedLesson.getLessonName());
        startActivity(intent);
        // The sheet closes right after the videos activity is launched.
        dismiss();
    }

    private void openVirtualClassRoom() {
        Intent intent = new Intent(getContext(), VirualClassStarterActivity.class);
        // When the host activity exists, it starts the starter activity for result with request
        // code 320, so the result reaches the activity's onActivityResult, not this fragment. The
        // else branch starts the intent without the wp_id or lesson_model extras.
        if (getActivity() != null) {
            intent.putExtra("wp_id", mSelectedLesson.getWeeklyProgramId());

            // set lesson model
            intent.putExtra("lesson_model", mSelectedLesson);
            getActivity().startActivityForResult(intent, 320);
        } else {
            startActivity(intent);
        }

        dismiss();
    }

    /**
     * Builds the form parameters: the session, a fixed status value and the weekly program id. The
     * myVolley subclass handles the reply in its onResponse and onErrorResponse overrides, and
     * each outcome ends in exactly one callback call unless the guard returns first.
     */
    private void getVirtualClassUrl(String wpId, OnVolleyResponseCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getContext()));
        params.put("status", "enter_virtual_class_student");
        params.put("wp_id", wpId);

        new myVolley(getContext(), mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                // If the fragment no longer has a context or is detached, the reply is dropped and
                // the callback is never called.
                if (WeeklyProgramContentMenuBottomSheet.this.getContext() == null
                        || WeeklyProgramContentMenuBottomSheet.this.isDetached())
                    return;

                try {
                    Gson gson = new Gson();
                    // The reply is parsed twice: once into response_structure to get result and
                    // data, and once as a JsonObject to walk data.info_class.urlclass.
                    Connection.response_structure responseStructure = gson.fromJson(response, Connection.response_structure.class);
                    String result = responseStructure.result;
                    Object o = responseStructure.data;

                    // Only the exact string "ok" counts as success. A null result throws here and
                    // is reported through the catch below.
                    if (result.equals("ok")) {
                        String urlClass = gson.fromJson(response, JsonObject.class)
                                .get("data")
                                .getAsJsonObject()
                                .get("info_class")
                                .getAsJsonObject()
                                .get("urlclass")
                                .getAsString();

                        callback.onSuccess(urlClass);
                    } else {
                        // On failure, data is expected to be a JSON object, which Gson holds as a
                        // LinkedTreeMap. Its "message" value is passed on as a server-message
                        // error.
                        String code = ((LinkedTreeMap<?, ?>) o).get("message").toString();
                        callback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, code));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (WeeklyProgramContentMenuBottomSheet.this.getContext() == null)
                        return;

                    // generate error helper
                    ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromException(WeeklyProgramContentMenuBottomSheet.this.getContext(), e,
                            "دریافت لینک کلاس مجازی", params, response, WeeklyProgramContentMenuBottomSheet.class);

                    callback.onError(errorHelper);
                }
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);

                // The same detach guard as in onResponse, so network errors are not reported to a
                // fragment that has gone away.
                if (WeeklyProgramContentMenuBottomSheet.this.getContext() == null
                        || WeeklyProgramContentMenuBottomSheet.this.isDetached())
                    return;

                // generate error helper
                ErrorHelper errorHelper = ErrorHandlerUtil.generateErrorHelperFromVolleyError(WeeklyProgramContentMenuBottomSheet.this.getContext(), e,
                        "دریافت لینک کلاس مجازی", params, WeeklyProgramContentMenuBottomSheet.class);

                callback.onError(errorHelper);
            }
        };
    }


    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // get BottomSheet's window
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);

                // Unlike the browser sheet, this one removes the container background entirely
                // instead of setting a transparent color.
                View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                // make BottomSheet's background transparent
                bottomSheet.setBackground(null);
            }
        }
    }

}
