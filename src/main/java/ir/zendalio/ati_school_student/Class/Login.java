/*
 * Logs a student in through two chained network calls: MCS.getServerName resolves the school code
 * to a server address, then a form POST to check_login_rest.php on that server sends credentials
 * and device details. The JSON reply is parsed into Connection.response_structure. On result "ok"
 * its data map is copied into an InterFace.retLogin_Sync given to callback.onSuccess, and
 * otherwise the server's error code is mapped to an ErrorHelper code. Lookup errors, Volley errors
 * and parse or missing-field exceptions are all reported through callback.onError, with the
 * password masked in any parameter map attached to the error.
 */
package ir.zendalio.ati_school_student.Class;

import android.content.Context;
import android.os.Build;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.InterFace;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.Util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Login
{
  /**
   * Placeholder that replaces the password wherever request parameters are included in error
   * details.
   */
  private static final String MASKED_VALUE = "***";

  /**
   * Works on a copy, so the map actually sent in the request keeps the real password; only the
   * "password" entry is replaced, and a map without that key is returned unchanged.
   */
  private static Map<String, String> maskPassword (Map<String, String> params)
  {
    Map<String, String> copy = new HashMap<>(params);
    if (copy.containsKey("password")) {
      copy.put("password", MASKED_VALUE);
    }
    return copy;
  }

  /**
   * When the weakly held application context has been cleared, the inner callbacks return early
   * and the caller receives neither onSuccess nor onError.
   */
  public static void loginAsync (
          Context context,
          String schoolCode2,
          String userName,
          String password,
          OnVolleyResponseCallback<InterFace.retLogin_Sync> callback
          )
  {

    // Holds the application context rather than the caller's context, and only weakly, so a
    // pending network call does not keep it alive.
    final WeakReference<Context> wContext = new WeakReference<>(context.getApplicationContext());

    MCS.getServerName(
            wContext.get(),
            schoolCode2,
            new OnVolleyResponseCallback<InterFace.retServerName>() {
              @Override
              public void onSuccess (InterFace.retServerName aReturn)
              {

                if(wContext.get()==null) return;

                // For a Server_Address value X, the request goes to X/check_login_rest.php.
                String webServiceUrl = aReturn.Server_Address+"/check_login_rest.php";
                boolean debug = MCS.isDebugModeEnabled(wContext.get());
                // Debug mode only appends a query parameter to the URL; the form parameters are
                // the same either way.
                if (debug){
                  webServiceUrl = webServiceUrl+"?XDEBUG_SESSION_START=14965";
                }
                final Map<String, String> Params = new HashMap<String, String>();

                Params.put("username", userName);
                Params.put("password", password);
                Params.put("devise_name", MCS.getDeviceName());
                Params.put("device_android_version", Build.VERSION.RELEASE);
                Params.put("devise_serial", MCS.getDeviceSerial());
                Params.put("last_version", MCS.getCurrent_Version(wContext.get()));
                Params.put("pushid", MCS.getFirebaseToken(wContext.get()));
                Params.put("type_device", "android_student");

                // A new GeneralVolley is built per login, but its requests go through the shared
                // Volley queue.
                GeneralVolley generalVolley =  new GeneralVolley(webServiceUrl);

                generalVolley.requestAsync(
                        wContext.get(),
                        Params,
                        new Response.Listener<String>() {
                          @Override
                          public void onResponse (String response)
                          {
                            if(wContext.get()==null) return;

                            try {
                              // Malformed JSON, or a reply that parses to nothing, makes the
                              // following field accesses throw; the catch below turns that into an
                              // error callback.
                              Connection.response_structure response_structure_list = new Gson().fromJson(response, Connection.response_structure.class);
                              String result=response_structure_list.result;
                              // The cast requires data to be a JSON object, which Gson
                              // deserializes as a LinkedTreeMap; any other shape throws into the
                              // catch.
                              LinkedTreeMap data= (LinkedTreeMap) response_structure_list.data;
                              if(result.equals("ok")){
                                String  server_version;
                                // A missing server_version makes toString throw, so the value
                                // falls back to "0" instead of failing the login at this point.
                                try {
                                  server_version=data.get("server_version").toString();
                                }
                                catch(Exception e){
                                  server_version ="0";
                                }

                                // Unlike server_version, a missing active_user__id is not
                                // defaulted; the exception ends in the catch branch.
                                String Active_User__Id=data.get("active_user__id").toString();

                                // Stored per user before the version check, so the server version
                                // is saved even when the login is then refused.
                                MCS.writeStringInMySharedPreferences(wContext.get(),Active_User__Id,"server_version",server_version);
                                // A negative comparison against 17.5.3 stops the login with error
                                // code 10 and a message naming the school, and onSuccess is never
                                // called.
                                if(Util.compareVersionNames(server_version,"17.5.3")<0){
                                  // server version mismatch
                                  callback.onError(
                                          new ErrorHelper(
                                                  10,
                                                  context.getString(R.string.server_version_is_not_match_message,aReturn.School_Name)));
                                  return;
                                }

                                // Each of these keys is required; any missing one throws, so the
                                // caller gets an error rather than a partly filled result.
                                String Active_User_Session=data.get("active_session_id").toString();
                                String Active_User_NameFam=data.get("active_user_namefam").toString();
                                String userType = data.get("user_type").toString();
                                String Pattern=data.get("pattern").toString();
                                String Active_User_address=data.get("active_user_address").toString();
                                String Active_User_Name=data.get("active_user_name").toString();
                                String Active_User_Family=data.get("active_user_family").toString();
                                String Active_User_mobile=data.get("active_user_mobile").toString();
                                String className  =data.get("name_class").toString();
                                String branchName =data.get("branch_name").toString();
                                String fatherName =data.get("father").toString();
                                String nationalCode =data.get("mellicode").toString();
                                String profileImageId =data.get("profile_image_id").toString();

                                // The result combines server data, the username and password as
                                // typed by the user, and the school details from the server-name
                                // lookup.
                                InterFace.retLogin_Sync responseSeverNameObject=new InterFace.retLogin_Sync();

                                responseSeverNameObject.Active_User__Id=Active_User__Id;
                                responseSeverNameObject.Active_User_NameFam=Active_User_NameFam;
                                responseSeverNameObject.Active_User_Session=Active_User_Session;

                                responseSeverNameObject.Login_Password=password;
                                responseSeverNameObject.Login_UserName=userName;
                                responseSeverNameObject.Pattern=Pattern;
                                responseSeverNameObject.User_Type=userType;
                                responseSeverNameObject.Server_Address=aReturn.Server_Address;
                                responseSeverNameObject.Active_User_address=Active_User_address;
                                responseSeverNameObject.Active_User_Name=Active_User_Name;
                                responseSeverNameObject.Active_User_Family=Active_User_Family;
                                responseSeverNameObject.Active_User_mobile=Active_User_mobile;

                                responseSeverNameObject.School_Code=aReturn.School_Code;
                                responseSeverNameObject.School_Code2=aReturn.School_Code2;
                                responseSeverNameObject.School_Name=aReturn.School_Name;
                                responseSeverNameObject.className=className;
                                responseSeverNameObject.branchName=branchName;
                                responseSeverNameObject.fatherName=fatherName;
                                responseSeverNameObject.nationalCode=nationalCode;
                                responseSeverNameObject.profileImageId=profileImageId;

                                callback.onSuccess(responseSeverNameObject);


                              }else {
                                // Failure replies must carry both message and error_code; if
                                // either is missing, the exception goes to the catch branch.
                                String message=data.get("message").toString();
                                String error_code=data.get("error_code").toString();

                                // map server error codes to ErrorHelper codes
                                int errorCode;
                                // Known codes map to ErrorHelper constants or a literal code; any
                                // other string falls to CODE_SERVER_MESSAGE, so the server's own
                                // message text is shown.
                                switch (error_code){
                                  case "invaled_userpass" : errorCode=ErrorHelper.ErrorCode.CODE_INVALID_USER_PASS; break;
                                  case "not_active_status" : errorCode=ErrorHelper.ErrorCode.CODE_NOT_ACTIVE_STATUS; break;
                                  case "error_min_version" : errorCode=6; break;
                                  default : errorCode=ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE;
                                }
                                callback.onError(
                                        new ErrorHelper(
                                                errorCode,
                                                message
                                        ));
                              }


                            } catch (Exception e) {
                              // Parse and missing-field failures are reported with the raw
                              // response and login context: the masked parameter map, school code,
                              // username, and MASKED_VALUE in place of the password.
                              callback.onError(
                                      ErrorHandlerUtil.generateErrorHelperFromException(
                                              wContext.get(),
                                              e,
                                              response,
                                              ErrorHandlerUtil.generateExtraMessageForLogin(
                                                      maskPassword(Params),
                                                      schoolCode2,
                                                      userName,
                                                      MASKED_VALUE
                                              ),Login.class
                                      )
                              );
                            }
                          }
                        },
                        new Response.ErrorListener() {
                          @Override
                          public void onErrorResponse (VolleyError error)
                          {
                            // Returns without calling back if the context is gone, the same as the
                            // success path.
                            if(wContext.get()==null) return;

                            // HTTP and network failures go through the login-specific Volley error
                            // mapper, again given only the masked copy of the parameters.
                            callback.onError(
                                    ErrorHandlerUtil.generateErrorHelperFromVolleyErrorWhenLogin(
                                            wContext.get(),
                                            error,
                                            maskPassword(Params),schoolCode2, Login.class
                                    )
                            );
                          }
                        }
                );

              }

              @Override
              public void onError (ErrorHelper errorObj)
              {
                // A failed server-name lookup is forwarded unchanged, and no login request is
                // sent.
                callback.onError(errorObj);
              }
            }
    );
  }

}
