package ir.zendalio.ati_school_student.Class;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Blocking form POST to one URL, and the JSON envelope {result, data} that every server of the
 * app answers with.
 */
public class Connection {
    private Context mContext;
    private String mUrl;

    public Connection(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    /**
     * Posts the params and parses the answer as the envelope. It blocks the calling thread, so it
     * must not run on the main thread, where Volley delivers its results.
     */
    public response_structure Sync_PostData(Map<String, String> params) throws InterruptedException, ExecutionException, TimeoutException {
        String response = new GeneralVolley(mUrl).requestSync(mContext, params);
        return new Gson().fromJson(response, response_structure.class);
    }

    public static class response_structure {
        /**
         * "ok" on success; any other value is a failure.
         */
        public String result;
        /**
         * Gson fills this Object field with a LinkedTreeMap for a JSON object (the usual answer,
         * with "message" on failure), an ArrayList for an array, and a String or Double otherwise.
         */
        public Object data;

        public response_structure() {
        }
    }
}
