/*
 * Wraps Volley to POST a form parameter map to the URL fixed at construction, either with
 * caller-supplied listeners (requestAsync) or by blocking until the body string arrives
 * (requestSync). Both modes build the same anonymous StringRequest: getParams returns the caller's
 * map, getHeaders sets Content-Type from mContentType, and a retry policy allows a single attempt
 * limited by timeOutMillis. The request is then added to the static queue from getRequestQueue.
 * The content type and timeout fields are read when a request is built.
 */
package ir.zendalio.ati_school_student.Class;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Sends a form POST to a single URL. All requests share one Volley queue, and content type
 * and timeout apply to requests started after they are set.
 */
public class GeneralVolley {
  private String mContentType = "application/x-www-form-urlencoded";
  private String mUrl;
  /**
   * 60 * 1000 = 60000 ms; it serves as the per-request timeout and, in requestSync, also as the
   * limit for waiting on the future.
   */
  private int timeOutMillis = 60*1000;
  /**
   * Static so every GeneralVolley instance adds to the same queue; it is created on first use.
   */
  private static RequestQueue sRequestQueue;

  /** The app's one started Volley queue, bound to the application context. */
  public static synchronized RequestQueue getRequestQueue(Context context) {
    // The method is synchronized so two threads calling it at once cannot each create a separate
    // queue.
    if (sRequestQueue == null) {
      sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }
    return sRequestQueue;
  }

  public GeneralVolley(String url) {
    mUrl = url;
  }

  public void requestAsync( final Context context,
                            final Map<String, String> Params,
                            Response.Listener<String> responseListener,
                            Response.ErrorListener errorListener) {
    // One started queue, bound to the application context, is reused for all requests.
    RequestQueue requestQueue = getRequestQueue(context);
    StringRequest stringRequest =
            new StringRequest(Request.Method.POST, mUrl,
                    responseListener, errorListener) {

              @Override
              protected Map<String, String> getParams ()
              {
                // Volley form-encodes this map into the request body, so the keys must match the
                // field names the server expects.
                return Params;
              }

              @Override
              public Map<String, String> getHeaders () throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type", mContentType );
                return headers;
              }

            };
    // A retry count of 0 means one attempt only, so the backoff multiplier has no effect here.
    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
            timeOutMillis,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    requestQueue.add(stringRequest);
  }

  /**
   * Blocks the calling thread until a response, an error or the timeout. Volley delivers results
   * on the main thread, so calling this from the main thread would keep the future from completing
   * until it times out.
   */
  public String requestSync(final Context context,
                          final Map<String, String> Params) throws InterruptedException, ExecutionException, TimeoutException {
    WeakReference<Context>wContext=new WeakReference<>(context);
    RequestFuture<String> requestFuture = RequestFuture.newFuture();
    RequestQueue requestQueue;
    requestQueue = getRequestQueue(wContext.get());
    StringRequest stringRequest =
            new StringRequest(Request.Method.POST, mUrl,
                    requestFuture, requestFuture) {

              @Override
              protected Map<String, String> getParams()
              {
                return Params;
              }

              @Override
              public Map<String, String> getHeaders () throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type", mContentType );
                return headers;
              }

            };

    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
            timeOutMillis,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    requestQueue.add(stringRequest);
    // A VolleyError surfaces wrapped in ExecutionException, and no reply within timeOutMillis
    // raises TimeoutException.
    return requestFuture.get(timeOutMillis, TimeUnit.MILLISECONDS);
  }
  public void setContentType(String contentType) {
    mContentType = contentType;
  }

  public int getTimeOutMillis() {
    return timeOutMillis;
  }

  public void setTimeOutMillis(int timeOutMillis) {
    this.timeOutMillis = timeOutMillis;
  }

  private interface ResponseListener{
  }
}
