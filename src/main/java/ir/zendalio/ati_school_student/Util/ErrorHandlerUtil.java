/*
 * Turns Volley failures and caught exceptions into user-facing error states and detailed
 * diagnostic text. A Volley error is sorted into re-login (HTTP 404), no connection, timeout or
 * server error, or unknown. That result is either applied straight to a ProgressDialog or wrapped
 * in an ErrorHelper, which handleNoItem later draws onto an empty-state layout. Unknown cases
 * carry a report from generateUnknownError, which combines a context block from
 * generateErrorExtraMassage or generateExtraMessageForLogin with the stack trace.
 * sendExceptionMessageToSupportTeam posts such a report and passes its outcome back through the
 * same ErrorHelper path.
 */
package ir.zendalio.ati_school_student.Util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.GeneralVolley;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities.PatternLoginActivity;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.fragments.PatternLoginFragment;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import persiandatepicker.util.PersianCalendar;

/**
 * Holds no fields; every method is static, so calls share no state beyond what MCS reads from the
 * given Context.
 */
public class ErrorHandlerUtil {

    /**
     * Applies a Volley failure directly to an open progress dialog; extraMessage is only used in
     * the unknown branch, where it becomes the "more info" part of the report.
     */
    public static void handleProgressDialogError(ProgressDialog progressDialog , VolleyError error , Class<?> className ,String extraMessage){
        // A dialog that is missing or already detached from its context is left alone, since every
        // branch below needs getString on it.
        if (progressDialog == null || progressDialog.getContext() == null){
            return;
        }
        // The 404 test runs before the error-type tests, so a 404 response always ends in
        // re-login, whatever class the VolleyError has.
        if (error.networkResponse != null && error.networkResponse.statusCode == 404){
            // Re-login is deferred until the user closes the dialog, unlike
            // generateErrorHelperFromVolleyError, which starts it at once.
            progressDialog.setOnCloseButtonClickListener(v -> {
                loginAgain(progressDialog.getContext());
            });
            progressDialog.setProgressFailed(progressDialog.getString(R.string.server_not_found_message) , null , true);
            return;
        }
        if (error instanceof NoConnectionError){
            progressDialog.setProgressFailedNoNetwork(progressDialog.getString(R.string.no_network_failed_message),true);
        }else if (error instanceof TimeoutError || error instanceof ServerError) {
           progressDialog.setProgressFailed(progressDialog.getString(R.string.can_not_connect_to_server) , null ,true);
        }else {
            progressDialog.setProgressFailed(progressDialog.getString(R.string.unknown_error_message),null,true);
            // Fixed Persian title for a Volley failure that carried no server message; it fills
            // the server-information section of the report.
            String message = "خطا در onError کلاس Volley اتفاق افتاده است و پیغامی از طرف سرور وجود ندارد";
            String errorMessage = generateUnknownError(error,message,className,extraMessage);
            // Only this branch offers the full report, so the user can see or send the diagnostic
            // text.
            progressDialog.showExceptionButton(errorMessage);
        }
    }

    /**
     * Builds the context block (feature, params, profile data) from the dialog's context and then
     * delegates to the overload above. progressDialog is dereferenced here before that overload's
     * null guard runs.
     */
    public static void handleProgressDialogError(ProgressDialog progressDialog , VolleyError error , Class<?> className ,Map<String,String> params , String errorFeatures){
        String extraMessage = generateErrorExtraMassage(progressDialog.getContext() , errorFeatures , params);
        handleProgressDialogError(progressDialog , error , className , extraMessage);
    }


    /**
     * Renders an ErrorHelper that was built earlier onto the dialog. Codes without their own case
     * show the helper's message as a plain failure.
     */
    public static void handleProgressDialogError(ProgressDialog progressDialog, ErrorHelper errorHelper){
        if (progressDialog == null || progressDialog.getContext() == null){
            return;
        }
        switch (errorHelper.getCode()){
            case ErrorHelper.ErrorCode.CODE_NO_NETWORK:{
                progressDialog.setProgressFailedNoNetwork(progressDialog.getString(R.string.no_network_failed_message),true);
                break;
            }
            case ErrorHelper.ErrorCode.CODE_UNKNOWN:{
                progressDialog.setProgressFailed(progressDialog.getString(R.string.unknown_error_message),null,true);
                // The unknown case is the only one that attaches the exception text as a report
                // button.
                progressDialog.showExceptionButton(errorHelper.getExceptionMessage());
                break;
            }
            // For code 10 the helper's message is shown, and closing the dialog ends the app's own
            // process through its pid.
            case 10:{
                progressDialog.setOnCloseButtonClickListener(v -> {
                    int pid = android.os.Process.myPid();
                    android.os.Process.killProcess(pid);
                });
                progressDialog.setProgressFailed(errorHelper.getMessage(),null,true);
                break;
            }
            default:{
                progressDialog.setProgressFailed(errorHelper.getMessage(),null,true);
            }
        }
    }



    /**
     * Full variant: the report gets the params and profile block from generateErrorExtraMassage,
     * with errorTitle in the server-information section.
     */
    public static ErrorHelper generateErrorHelperFromException(Context context , Exception e ,String errorFeatures,
                                                               Map<String , String> params , String errorTitle ,Class<?> className) {
        if (context == null){
            // With no context the string resource cannot be resolved, so a fixed English message
            // and an empty report are returned instead.
            return new ErrorHelper(ErrorHelper.ErrorCode.CONTEXT_IS_NULL,"context is null" , "");
        }
        String logErrorMessage = generateErrorExtraMassage(context , errorFeatures , params);

        String fullExceptionMessage = generateUnknownError(e,errorTitle,className,logErrorMessage);
        return new ErrorHelper(ErrorHelper.ErrorCode.CODE_UNKNOWN,context.getString(R.string.unknown_error_message),fullExceptionMessage);
    }

    public static ErrorHelper generateErrorHelperFromException(Context context , Exception e ,String errorFeatures,
                                                               Class<?> className) {
        if (context == null){
            return new ErrorHelper(ErrorHelper.ErrorCode.CONTEXT_IS_NULL,"context is null" , "");
        }
        // Light variant: the title is a single space and the extra text is only the feature
        // sentence. No params or profile fields are read here, so this overload also works where
        // MCS data is unavailable.
        String fullExceptionMessage = generateUnknownError(e," ",className,
                "خطا هنگام "+errorFeatures+" رخ داده است");
        return new ErrorHelper(ErrorHelper.ErrorCode.CODE_UNKNOWN,context.getString(R.string.unknown_error_message),fullExceptionMessage);
    }

    /**
     * Caller-built variant: both the title and the context text are supplied ready-made and passed
     * through unchanged.
     */
    public static ErrorHelper generateErrorHelperFromException(Context context , Exception e , String errorTitle , String logErrorMessage , Class<?> className){
        if (context == null){
            return new ErrorHelper(ErrorHelper.ErrorCode.CONTEXT_IS_NULL,"context is null" , "");
        }
        String fullExceptionMessage = generateUnknownError(e,errorTitle,className,logErrorMessage);
        return new ErrorHelper(ErrorHelper.ErrorCode.CODE_UNKNOWN,context.getString(R.string.unknown_error_message),fullExceptionMessage);
    }

    /**
     * Produces the context block that follows the feature sentence: params, then app, school and
     * user data read through MCS. params must be non-null; an empty map gives "{}".
     */
    public static String generateErrorExtraMassage(Context context ,String errorFeatures,Map<String , String> params) {
        StringBuilder paramsString = new StringBuilder();
        paramsString.append("{");
        int i = 1;
        for (String param : params.keySet()) {
            paramsString.append("\"").append(param).append("\"");
            paramsString.append(" = ");
            paramsString.append("\"").append(params.get(param)).append("\"");
            // i runs from 1 to size, so a comma follows every entry except the last. For example,
            // {a=1, b=2} renders as {"a" = "1","b" = "2"} (in map order).
            if (i < params.size()) {
                paramsString.append(",");
            }
            i++;
        }
        paramsString.append("}");
        String schoolName = "";
        String profileName = "";
        String schoolCode = "";
        String schoolId = "";
        String currentVersion = "";
        String userId = "";
        // Without a context, the profile fields stay as empty strings and the block keeps its
        // layout.
        if (context != null){
            schoolName = MCS.getSchoolName(context);
            profileName = MCS.getActiveUserNameFam(context);
            schoolCode = MCS.getSchoolCode2(context, MCS.getMYActiveUser__Id(context));
            schoolId = MCS.getSchoolCode(context);
            currentVersion = MCS.getCurrent_Version(context);
            userId = MCS.getMYActiveUser__Id(context);
        }
        // The '#'-wrapped params and school-id lines and the '********' separators split the text
        // into sections; lines are joined with the platform line separator.
        return "خطا هنگام "+errorFeatures+" رخ داده است" + System.lineSeparator()
                +"#params: " + paramsString.toString() + "#" + System.lineSeparator() + "********" + System.lineSeparator() +
                "نام نرم افزار :مدرسه هوشمند من" + System.lineSeparator() +
                "اطلاعات فردی و مدرسه :" + System.lineSeparator() +
                "نام مدرسه : " + schoolName + System.lineSeparator() +
                "نام و نام خانوادگی : " + profileName + System.lineSeparator() +
                "کد مدرسه : " + schoolCode + System.lineSeparator() +
                "ورژن برنامه : " + currentVersion + System.lineSeparator() +
                "آیدی یوزر : " + userId +  System.lineSeparator() +
                "#آیدی مدرسه : " + schoolId+ "#" + System.lineSeparator();
    }

    /**
     * Login counterpart of generateErrorExtraMassage. Nothing is read from MCS, since the user may
     * not be stored yet; school code, username and password come from the caller.
     */
    public static String generateExtraMessageForLogin(Map<String, String> params , String schoolCode,String username , String password) {
        StringBuilder paramsString = new StringBuilder();
        paramsString.append("{");
        int i = 1;
        for (String param : params.keySet()) {
            paramsString.append("\"").append(param).append("\"");
            paramsString.append(" = ");
            // Only a key spelled exactly "password" is masked; other values, including the
            // username, are written as given.
            String value = "password".equals(param) ? maskSecret(params.get(param)) : params.get(param);
            paramsString.append("\"").append(value).append("\"");
            if (i < params.size()) {
                paramsString.append(",");
            }
            i++;
        }
        paramsString.append("}");
        return "خطا هنگام لاگین کردن رخ داده است" + System.lineSeparator()
                +"#params: " + paramsString.toString() + "#" + System.lineSeparator() + "********" + System.lineSeparator() +
                "نام نرم افزار :مدرسه هوشمند من" + System.lineSeparator() +
                "اطلاعات فردی و مدرسه :" + System.lineSeparator() +
                "کد مدرسه : " + schoolCode + System.lineSeparator() +
                "نام کاربری وارد شده : " + username + System.lineSeparator() +
                "رمز وارد وارد شده : " + maskSecret(password) + System.lineSeparator();
    }

    /**
     * Returns "" for null or empty input and eight asterisks otherwise, so the report shows
     * whether a secret was given but not its length or content.
     */
    private static String maskSecret(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return "********";
    }

    /**
     * Assembles the full diagnostic report in this order: Persian timestamp, class name, exception
     * message, the fourth argument as "more info", the title under the server-information heading,
     * then the stack trace. classNameError must be non-null because getName is called on it.
     */
    public static String generateUnknownError(Exception e, String title, Class<?> classNameError, String fullExceptionMessage) {
        StringBuilder exceptionBuilder = new StringBuilder();
        exceptionBuilder.append(new PersianCalendar().getPersianLongDateAndTime())
                .append(System.lineSeparator())
                .append("خطا در کلاس ")
                .append(System.lineSeparator())
                .append(classNameError.getName())
                .append(System.lineSeparator())
                .append(" اتفاق افتاده است")
                .append(System.lineSeparator());
        // A null exception gives an empty cause line and, below, no stack-trace section.
        String exceptionMessage = (e != null ? e.getMessage() : "");
        exceptionBuilder.append("علت خطا : ")
                .append(System.lineSeparator())
                .append(exceptionMessage)
                .append(System.lineSeparator())
                .append("********")
                .append(System.lineSeparator())
                .append("اطلاعات بیشتر : ")
                .append(System.lineSeparator())
                .append(fullExceptionMessage)
                .append(System.lineSeparator())
                .append("********")
                .append(System.lineSeparator())
                .append("اطلاعات ارسالی از طرف سرور :")
                .append(System.lineSeparator())
                .append(title)
                .append(System.lineSeparator())
                .append("********")
                .append(System.lineSeparator());
        if (e != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            // printStackTrace writes into the StringWriter, which captures the full trace,
            // including causes, as text for the report.
            e.printStackTrace(printWriter);
            exceptionBuilder
                    .append("متن خطای سیستم : ")
                    .append(System.lineSeparator())
                    .append(stringWriter.toString());
        }
        return exceptionBuilder.toString();
    }

    /**
     * Draws an ErrorHelper onto an empty-state layout: it reveals fullLayoutContainer, hides
     * parentContainer, and sets the text and image. Codes not listed here, such as CONTEXT_IS_NULL
     * or CODE_LOGIN_AGAIN, leave the views unchanged.
     */
    public static void handleNoItem(ErrorHelper errorHelper, View fullLayoutContainer ,View parentContainer, TextView textViewMessage,
                                    ImageView imageView, int errorImageDrawableId ,int extraMessageForExceptionId){

        switch (errorHelper.getCode()){
            case ErrorHelper.ErrorCode.CODE_NO_NETWORK:{
                showNoNetwork(fullLayoutContainer , parentContainer , textViewMessage , imageView);
                break;
            }
            case ErrorHelper.ErrorCode.CODE_UNKNOWN:{
                String errorMessage = errorHelper.getMessage();
                String customMassageExtra = errorMessage;
                // 0 means no override resource; any other value replaces the helper's generic
                // message with that string resource.
                if (extraMessageForExceptionId != 0){
                    customMassageExtra = fullLayoutContainer.getContext().getString(extraMessageForExceptionId);
                }
                showNoItemWithCustomMessage(fullLayoutContainer , parentContainer , textViewMessage , imageView , customMassageExtra , R.drawable.ic_sad_cloud);
                // The full report also goes to a snackbar so the exception text stays reachable
                // from the empty state.
                MySnackbar.showExceptionMessage(fullLayoutContainer , errorHelper.getExceptionMessage());
                break;
            }
            case ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE:{
                // A server-supplied message is the only case that uses the caller's
                // errorImageDrawableId; the others use fixed images.
                showNoItemWithCustomMessage(fullLayoutContainer , parentContainer , textViewMessage , imageView , errorHelper.getMessage() , errorImageDrawableId);
                break;
            }
            case ErrorHelper.ErrorCode.CODE_TIME_OUT:{
                showNoItemWithCustomMessage(fullLayoutContainer , parentContainer ,
                        textViewMessage , imageView ,R.string.can_not_connect_to_server ,
                        R.drawable.ic_sad_cloud);
                break;
            }
        }

    }

    public static void handleNoItem(ErrorHelper errorHelper, View fullLayoutContainer ,View parentContainer, TextView textViewMessage,
                                    ImageView imageView, int errorImageDrawableId ){
        // Passes 0 as the override id, so unknown errors keep the helper's own message.
        handleNoItem(errorHelper,fullLayoutContainer,parentContainer,textViewMessage,imageView,errorImageDrawableId ,0);
    }

    public static void showNoNetwork(View fullLayoutContainer ,View parentContainer, TextView textViewMessage, ImageView imageView){
        // Visibility is changed only when it differs from the target; the result is the same
        // either way, with the error layout shown and the content hidden.
        if (fullLayoutContainer.getVisibility() != View.VISIBLE){
            fullLayoutContainer.setVisibility(View.VISIBLE);
        }
        if (parentContainer.getVisibility() == View.VISIBLE){
            parentContainer.setVisibility(View.GONE);
        }
        textViewMessage.setText(R.string.no_network_failed_message);
        imageView.setImageResource(R.drawable.ic_no_network);
    }

    public static void showNoItemWithCustomMessage(View fullLayoutContainer , View parentContainer, TextView textViewMessage,
                                                   ImageView imageView,String message ,int imgResId){
        if (fullLayoutContainer.getVisibility() != View.VISIBLE){
            fullLayoutContainer.setVisibility(View.VISIBLE);
        }
        if (parentContainer.getVisibility() == View.VISIBLE){
            parentContainer.setVisibility(View.GONE);
        }
        textViewMessage.setText(message);
        imageView.setImageResource(imgResId);
    }
    /**
     * Same as the String overload, but message is a string resource id that setText(int) resolves.
     */
    public static void showNoItemWithCustomMessage(View fullLayoutContainer , View parentContainer, TextView textViewMessage,
                                                   ImageView imageView,int message ,int imgResId){
        if (fullLayoutContainer.getVisibility() != View.VISIBLE){
            fullLayoutContainer.setVisibility(View.VISIBLE);
        }
        if (parentContainer.getVisibility() == View.VISIBLE){
            parentContainer.setVisibility(View.GONE);
        }
        textViewMessage.setText(message);
        imageView.setImageResource(imgResId);
    }

    /**
     * Turns a Volley failure into an ErrorHelper for callers that render it later, usually with
     * handleNoItem. The order matters: context check, then 404, then connection type, then unknown
     * with a full report.
     */
    public static ErrorHelper generateErrorHelperFromVolleyError(Context context , VolleyError error ,String errorFeatures , Map<String ,String> params , Class<?> className){
        if (context == null){
            return new ErrorHelper(ErrorHelper.ErrorCode.CONTEXT_IS_NULL,"خطای نا مشخصی رخ داده است");
        }
        if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
            // Unlike the dialog path, the login screen is started right away, as a side effect,
            // and the returned helper carries an empty message.
            loginAgain(context);
            return new ErrorHelper(ErrorHelper.ErrorCode.CODE_LOGIN_AGAIN,"");
        }
        if (error instanceof NoConnectionError){
            return new ErrorHelper(ErrorHelper.ErrorCode.CODE_NO_NETWORK,context.getString(R.string.no_network_failed_message));
        }else if (error instanceof TimeoutError || error instanceof ServerError){
            return new ErrorHelper(ErrorHelper.ErrorCode.CODE_TIME_OUT ,context.getString(R.string.can_not_connect_to_server));
        }
        // Fixed Persian title naming the Volley error handler; it becomes the server-information
        // section of the report.
        String message = "خطا در OnError بخش myVolley اتفاق افتاده است";
        String logErrorMessage = generateErrorExtraMassage(context , errorFeatures , params);
        String fullExceptionMessage = generateUnknownError(error,message,className,logErrorMessage);
        return new ErrorHelper(ErrorHelper.ErrorCode.CODE_UNKNOWN , context.getString(R.string.unknown_error_message),fullExceptionMessage);
    }

    // Opens the pattern login screen in a fresh task, clearing the current back stack
    private static void loginAgain(Context context) {
        Intent intent = new Intent(context, PatternLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The login screen receives the re-login mode together with the stored school code and
        // active user id, so it can reopen for the same account.
        intent.putExtra("mode", PatternLoginFragment.MODE_LOGIN_AGAIN);
        intent.putExtra("school_id", MCS.getSchoolCode(context));
        intent.putExtra("student", MCS.getMYActiveUser__Id(context));
        context.startActivity(intent);
    }

    /**
     * Login-time variant. It has no 404 re-login branch, because the user is already logging in,
     * and its report comes from generateExtraMessageForLogin instead of MCS profile data.
     */
    public static ErrorHelper generateErrorHelperFromVolleyErrorWhenLogin(Context context , VolleyError error ,Map<String ,String> params , String schoolID, Class<?> className){
        if (context == null){
            return new ErrorHelper(ErrorHelper.ErrorCode.CONTEXT_IS_NULL,"خطای نا مشخصی رخ داده است");
        }
        if (error instanceof TimeoutError || error instanceof ServerError){
            return new ErrorHelper(ErrorHelper.ErrorCode.CODE_TIME_OUT ,context.getString(R.string.can_not_connect_to_server));
        }else if (error instanceof NoConnectionError){
            return new ErrorHelper(ErrorHelper.ErrorCode.CODE_NO_NETWORK,context.getString(R.string.no_network_failed_message));
        }

        String message = "خطا در OnError بخش myVolley اتفاق افتاده است";
        // username and password are looked up by those exact keys; a missing username prints as
        // "null", and a missing password masks to an empty string.
        String fullParams = generateExtraMessageForLogin(params,schoolID,params.get("username"),params.get("password"));
        String fullExceptionMessage = generateUnknownError(error,message,className,fullParams);
        return new ErrorHelper(ErrorHelper.ErrorCode.CODE_UNKNOWN , context.getString(R.string.unknown_error_message),fullExceptionMessage);
    }

    /**
     * Posts a report text to the support log endpoint as the "content_message" parameter. The
     * callback gets "ok", the server's message text, or an ErrorHelper. A null callback turns both
     * listeners into no-ops, but the request is still sent.
     */
    public static void sendExceptionMessageToSupportTeam(Context context , String content , OnVolleyResponseCallback<String> onVolleyResponseCallback){
        String URL = "http://logs.example/data/logfile/index.php";
        GeneralVolley generalVolley = new GeneralVolley(URL);
        Map<String,String> params = new HashMap<>();
        params.put("content_message", content);
        WeakReference<Context> weakReference = new WeakReference<Context>(context);
        // The context is resolved once here and captured by both listeners; a null result makes
        // the helper builders return CONTEXT_IS_NULL.
        Context weakContext = weakReference.get();
        Response.Listener<String> listener = response -> {
            if (onVolleyResponseCallback == null){
                return;
            }
            Gson gson = new Gson();
            String message;
            try {
                Connection.response_structure response_structure = gson.fromJson(response, Connection.response_structure.class);
                String result = response_structure.result;
                // Gson turns an untyped JSON object field into a LinkedTreeMap, which is why data
                // can be cast to one and read by key.
                LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) response_structure.data;
                if ("ok".equals(result)) {
                    message = "ok";
                } else {
                    // A missing data object or "message" key, a bad JSON body or a failed cast
                    // throws a RuntimeException, which the catch below reports as an unknown
                    // error.
                    message = data.get("message").toString();
                }
            } catch (RuntimeException e) {
                onVolleyResponseCallback.onError(generateErrorHelperFromException(weakContext, e,
                        "ارسال متن خطا برای تیم پشتیبانی", ErrorHandlerUtil.class));
                return;
            }
            // onSuccess runs outside the try, so an exception thrown inside the callback is not
            // mistaken for a parse failure.
            onVolleyResponseCallback.onSuccess(message);

        };

        Response.ErrorListener errorListener = error -> {
            if (onVolleyResponseCallback == null){
                return ;
            }
            // Network failures go through the general classifier, so a 404 from the log endpoint
            // also starts the re-login screen.
            ErrorHelper errorHelper = generateErrorHelperFromVolleyError(
                    weakContext ,
                    error,
                    "ارسال متن خطا برای تیم پشتیبانی",
                    params,
                    ErrorHandlerUtil.class
            );
            onVolleyResponseCallback.onError(errorHelper);
        };

        // context must be non-null here; the request uses the application context, so it is not
        // tied to an activity's lifetime.
        generalVolley.requestAsync(context.getApplicationContext() , params , listener , errorListener);

    }
}
