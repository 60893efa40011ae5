/*
 * Reports which events a student has seen. Send reads every ati_event row flagged sync=1 from that
 * student's database, serializes each row's event id, seen date and seen time into a Gson JSON
 * array, and posts it with status set_seen_event. The post's callbacks are empty, so nothing here
 * resets the flags. Until update_Seen_News_Async sets sync=0 for those ids, every Send picks up
 * the same rows again.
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Send_Seen_News_Async implements Response.ErrorListener,Response.Listener<String> {

    Context context;
    String big_data="";
    MyClass_Database Database;
    MyClass_DB myClass_db;
    String mActiveUserID = "";

    public Send_Seen_News_Async(Context aContext, String aActiveUserID) {
        this.context=aContext;
        this.mActiveUserID=aActiveUserID;
        myClass_db=new MyClass_DB(this.context);
        Database=new MyClass_Database(this.context, mActiveUserID);
    }

    /**
     * Returns true only when at least one flagged row exists and a request was queued. With no
     * rows, big_data stays "" and nothing is sent.
     */
    public boolean Send() {
        boolean Result=false;
        List<String> SS=new ArrayList<String>();


        List<Map<String, String>> arr = new ArrayList<Map<String, String>>();

        String sql = "SELECT event__id,seen_date,seen_time FROM ati_event WHERE sync=1 ";
        Cursor cursor = Database.RUN_Query(sql);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            // Column indexes are looked up once and reused for every row.
            int iEvent__id =cursor.getColumnIndex("event__id");
            int iSeen_date =cursor.getColumnIndex("seen_date");
            int iSeen_time =cursor.getColumnIndex("seen_time");
            do{
                Map<String, String> v = new HashMap<String, String>();
                v.put("event__id",cursor.getString(iEvent__id));
                v.put("seen_date",cursor.getString(iSeen_date));
                v.put("seen_time",cursor.getString(iSeen_time));
                arr.add(v);
            }while(cursor.moveToNext());
        }
        cursor.close();
        // Resetting big_data on each call keeps a previous call's payload out of this one.
        this.big_data="";
        if(arr.size()>0) {
            Gson json=new Gson();
            // Each map becomes one JSON object with the keys event__id, seen_date and seen_time,
            // one object per flagged row.
            big_data=json.toJson(arr);
            Result = true;
        }



        if(Result){
            Map<String, String> v = new HashMap<String, String>();
                v.put("status", "set_seen_event");
                v.put("active_user", MCS.mySharedPreferences(context).getString("active_user_session", ""));
                v.put("arr_event__id", big_data);
            Volley(v,mActiveUserID);
        }
        return Result;
    }

    /**
     * Clears the sync flag with one UPDATE per id. An empty list changes nothing, and true is
     * returned either way.
     */
    public boolean update_Seen_News_Async(List<String> eventIds) {
        for(int i=0;i<eventIds.size();i++){
            // quotes are doubled so the id stays inside the SQL literal
            String sql = "UPDATE ati_event SET sync=0 " +
                    " WHERE event__id = '"+String.valueOf(eventIds.get(i)).replace("'", "''")+"'";
            Database.execSQL(sql);
        }
        return true;
    }

    /**
     * Posts to the address MCS.getAPIServerAddress returns for this id. The timeout is 60000 ms
     * with zero retries, and both outcomes reach this object's callbacks.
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
     * Failures are ignored and the rows keep sync=1.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String response) {

    }
}
