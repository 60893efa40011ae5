/*
 * Reads the answered rows of one student's ati_survey table and posts them to that student's API
 * server in a single form-encoded request. send_nomreh takes every row with a non-empty
 * response_option__id, packs its survey__id and response_option__id into a JSON array, and hands
 * it to Volley with the stored active_user_session. Both request callbacks are empty, so no row is
 * marked or removed after sending. delete_survey removes rows only when it is called separately.
 */
package ir.zendalio.ati_school_student.Class;

import android.content.Context;
import android.database.Cursor;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.zendalio.ati_school_student.Class.InterfaceProject.InterFace;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Send_Async_Survey implements Response.ErrorListener,Response.Listener<String> {

    Context context;
    String big_data="";
    MyClass_Database Database;
    MyClass_DB myClass_db;
    MyClass_Messaging_Volley.Function_Class F;
    /**
     * The same id selects the local database (see the constructor) and the server address used by
     * Volley.
     */
    String Student__id="";

    public Send_Async_Survey(Context aContext, String aStudent__id) {
        this.context=aContext;
        this.Student__id=aStudent__id;
        myClass_db=new MyClass_DB(this.context);
        Database=new MyClass_Database(this.context, Student__id);
    }

    /**
     * Returns true only when at least one answered row was found and a request was queued. With no
     * answered rows nothing is sent and the result is false. A row whose JSON object cannot be
     * built is printed and left out.
     */
    public boolean send_nomreh() {
        boolean Result=false;
        InterFace.update_survey Arr = new InterFace.update_survey();
        JSONArray ja = new JSONArray();
        String sql = "SELECT ati_survey.survey__id, \n" +
                "ati_survey.question, \n" +
                "ati_survey.comment, \n" +
                "ati_survey.options, \n" +
                "ati_survey.response_option__id, \n" +
                "ati_survey.sync \n" +
                "FROM  \n" +
                "ati_survey WHERE ati_survey.response_option__id != ''";
        Cursor mydata = Database.RUN_Query(sql);
        // moveToFirst is false for an empty result, so Result stays false and no request is made.
        if(mydata.moveToFirst()){
            do {
                String A_survey__id  = mydata.getString(mydata.getColumnIndex("survey__id"));
                String A_response_option__id  = mydata.getString(mydata.getColumnIndex("response_option__id"));
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("survey__id", A_survey__id);
                    jo.put("response_option__id", A_response_option__id);
                    ja.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }while (mydata.moveToNext());
            Result=true;
        }
        mydata.close();
        String data = ja.toString();
        // The array string is built even when empty, but it is posted only when rows were found.
        if(Result){
            Map<String, String> v = new HashMap<String, String>();
                v.put("status", "responc_survey");
                v.put("active_user", MCS.mySharedPreferences(context).getString("active_user_session", ""));
                v.put("responc_survey_option", data);
            Volley(v,Student__id);
        }
        return Result;
    }

    /**
     * Deletes every ati_survey row with this id and always returns true.
     */
    public boolean delete_survey(String survey) {
        // quotes are doubled so the id stays inside the SQL literal
        String sql = "DELETE FROM ati_survey WHERE ati_survey.survey__id = '" + String.valueOf(survey).replace("'", "''") + "' ";
        Database.execSQL(sql);
        return true;
    }



    /**
     * Posts the map to the address MCS.getAPIServerAddress returns for the given id. The socket
     * timeout is 60000 ms with zero retries, so each request is tried once. Success and failure
     * both go to this object's callbacks.
     */
    private void Volley(final Map<String, String> v, String mActiveUserID) {
        RequestQueue requestQueue = GeneralVolley.getRequestQueue(context);
        String URL = MCS.getAPIServerAddress(context, mActiveUserID);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, URL, this,this) {
            @Override
            protected Map<String, String> getParams() {
                return v;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Errors are ignored. The answers stay in the table, and the next send_nomreh posts them
     * again.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(String response) {
    }
}
