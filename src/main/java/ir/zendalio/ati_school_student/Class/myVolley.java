/*
 * Sends form-encoded POST requests to a school API server through the shared GeneralVolley queue,
 * putting app_version into every parameter map first. Both constructors send at once, to a given
 * URL or to the address MCS.getAPIServerAddress gives for the user id, and the reply goes to
 * onResponse. requestStringSync and getResponseString instead wait on a RequestFuture and return
 * the reply body. onResponse parses replies as Connection.response_structure; on an
 * Expire_Exception it opens PatternLoginActivity for the student whose session the reply names.
 */
package ir.zendalio.ati_school_student.Class;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities.PatternLoginActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class myVolley implements Response.ErrorListener, Response.Listener<String> {
    private Map<String, String> mParams;
    private String mUrl;
    /**
     * Set from the caller's context in each sending method. onResponse returns at once while it is
     * null, as it is after the empty constructor.
     */
    private Context context;
    private String userId;

    /**
     * Creates an object without sending anything, for use with the blocking methods.
     */
    public myVolley() {

    }

    /**
     * Sends immediately to the given URL. The caller's map itself gains app_version, and getParams
     * returns that same map.
     */
    public myVolley(final Context context, String mUrl, String userId, final Map<String, String> Params) {
        final WeakReference<Context> _context = new WeakReference<Context>(context);
        this.userId=userId;
        this.context = _context.get();
        this.mUrl=mUrl;
        this.mParams=Params;
        Params.put("app_version", MCS.getCurrent_Version(this.context));
        RequestQueue requestQueue = GeneralVolley.getRequestQueue(this.context);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, this.mUrl, this,this) {
            @Override
            protected Map<String, String> getParams() {
                return Params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Field initializers run before this constructor body, so the request gets the default
        // 60000 ms and zero retries. setTimeOut can only affect requests built after it is called.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                getTimeOut(),
                getRetryCount(),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Same as the other constructor, except that the URL is the address MCS.getAPIServerAddress
     * returns for userId.
     */
    public myVolley(final Context context, String userId, final Map<String, String> Params) {
        final WeakReference<Context> _context = new WeakReference<Context>(context);
        this.userId=userId;
        this.context = _context.get();
        RequestQueue requestQueue = GeneralVolley.getRequestQueue(this.context);
        this.mUrl= MCS.getAPIServerAddress(this.context,this.userId);
        this.mParams=Params;
        Params.put("app_version", MCS.getCurrent_Version(this.context));
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, this.mUrl, this,this) {
            @Override
            protected Map<String, String> getParams() {
                return Params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                getTimeOut(),
                getRetryCount(),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Errors from the constructors' requests are dropped.
     */
    @Override
    public void onErrorResponse(VolleyError error) {}

    /**
     * Blocking variant: the future receives both success and error. A network failure reaches the
     * caller as ExecutionException, and a reply slower than the wait below as TimeoutException.
     */
    public String requestStringSync(final Context context,String userId,final Map<String, String> Params) throws InterruptedException, ExecutionException, TimeoutException {
        final WeakReference<Context> _context = new WeakReference<Context>(context);
        this.context = _context.get();
        RequestFuture<String> future = RequestFuture.newFuture();
        RequestQueue requestQueue = GeneralVolley.getRequestQueue(this.context);
        this.mUrl= MCS.getAPIServerAddress(this.context,userId);
        this.mParams=Params;
        Params.put("app_version", MCS.getCurrent_Version(this.context));
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, this.mUrl, future,future) {
            @Override
            protected Map<String, String> getParams() {
                return Params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                getTimeOut(),
                getRetryCount(),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
        // This 20-second wait is fixed here and set separately from the request's own timeout.
        return future.get(20, TimeUnit.SECONDS);
    }

    /**
     * Socket timeout in milliseconds handed to DefaultRetryPolicy: 60000 is 60 s.
     */
    private int mTimeOut = 60000;
    /**
     * Zero retries, so each request is attempted once.
     */
    private int mRetryCount = 0;

    public int getTimeOut() {
        return mTimeOut;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    /**
     * Affects only requests built after this call. The retry count has no setter.
     */
    public void setTimeOut(int timeOut) {
        mTimeOut = timeOut;
    }

    public static final String KEY_STATUS = "status";
    public static final String KEY_ACTIVE_USER_SESION = "active_user";

    /**
     * Like requestStringSync, but interruption, failure and timeout are printed and null is
     * returned, so callers have to check for null.
     */
    public String getResponseString(final Context context,String userId,final Map<String, String> Params) {
        final WeakReference<Context> _context = new WeakReference<Context>(context);
            this.context = _context.get();
            RequestFuture<String> future = RequestFuture.newFuture();
            RequestQueue requestQueue = GeneralVolley.getRequestQueue(this.context);
            this.mUrl= MCS.getAPIServerAddress(this.context,userId);
            this.mParams=Params;
            Params.put("app_version", MCS.getCurrent_Version(this.context));
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, this.mUrl, future,future) {
                @Override
                protected Map<String, String> getParams() {
                    return Params;
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    getTimeOut(),
                    getRetryCount(),
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
            String item =null;
            try {
                // Blocks until the future completes or its wait limit passes. item keeps null on
                // any exception.
                item = future.get(mTimeOut, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
            return item;
    }

    /**
     * Receives replies only for requests made by the constructors; the blocking methods send
     * theirs to the future.
     */
    @Override
    public void onResponse(String response) {
        if(context==null) return;
        SHP_General shp_general=new SHP_General(context);

        try {
            // A parse failure, a missing field, a wrong data type or an unknown session throws
            // inside this try and only reaches the log line below, so such replies are ignored.
            Connection.response_structure a = new Gson().fromJson(response, Connection.response_structure.class);
            String m_result = a.result;
            LinkedTreeMap<String, Object> d = (LinkedTreeMap<String, Object>) a.data;

            // Only a non-ok result with an exception key is acted on, and only Expire_Exception
            // leads anywhere. The reply's session_id is passed to Student.getStudentBySession to
            // find the student it belongs to.
            if(!m_result.equals("ok")){
                if(d.containsKey("exception")){
                    String session_id=d.get("session_id").toString();
                    Student stud=Student.getStudentBySession(context,session_id);
                    if (d.get("exception").toString().equals("Expire_Exception"))
                    {
                        Context context_;
                        {
                            context_ = context;
                        }
                        Intent intent = new Intent(context_, PatternLoginActivity.class);
                        // The combined flags clear the existing task and start the login screen in
                        // a new task. FLAG_ACTIVITY_NEW_TASK is required when the context is not
                        // an Activity.
                        int code = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                        code |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
                        code |= Intent.FLAG_ACTIVITY_NEW_TASK;
                        code |= Intent.FLAG_ACTIVITY_CLEAR_TASK;
                        intent.addFlags(code);
                        // The activity receives mode 2 and the expired student's school id and id
                        // as extras.
                        intent.putExtra("mode",2);
                        intent.putExtra("school_id",stud.getSchoolId());
                        intent.putExtra("student",stud.getId());

                        context_.startActivity(intent);
                        return;
                    }
                }
            }


        } catch (Exception ex) {
            Log.e("TTT", "myVolley onError line 246 + 98654125");
        }
    }
}
