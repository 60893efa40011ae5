/*
 * Shows the current user's shopping cart. It loads the cart rows and their total from the server,
 * fills a list it shares with AdapterSabadeKharid, and switches between the list with its total
 * panel, an empty-cart message and a loading view. onCreate must bind views through finds before
 * getVolley and onClicks run, since both use those views. The list, the total panel and the empty
 * text are public because the adapter changes them after a delete. The checkout control opens
 * KharidNahaee only when the adapter holds entries.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.sabadeKharid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.DialogKharidNahaee.KharidNahaee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class SabadeKharid extends AppCompatActivity {
    public TextView txt_no_data_listkharid;
    /**
     * Stays null until the first "ok" response builds it.
     */
    AdapterSabadeKharid adapterSabadeKharid;
    /**
     * A single list instance for the activity's lifetime: getVolley clears and refills it, and the
     * adapter removes from it, so both depend on it never being reassigned.
     */
    public ArrayList<ModelSabadeKharid> list_kharid = new ArrayList<>();
    ListView lst_SabadeKharid;
    public ConstraintLayout cons_sabade_Kharid,constraintLayout11,refresh_layout_news;
    TextView txt_totalAll_cost;
    CoordinatorLayout coordinatorLayout;
    String user_id;
    MySnackbar mySnackbar;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sabade_kharid);
        try {
            mySnackbar = new MySnackbar();
            // Falls back to an empty id when the preference is missing; getVolley sends it as
            // customer__id.
            user_id = MCS.mySharedPreferences(getApplicationContext()).getString("active_user__id", "");
            ConstraintLayout constraintLayout_back = findViewById(R.id.toolbar_back);
            constraintLayout_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onBackPressed runs first and then finish, so the screen closes through both
                    // calls.
                    onBackPressed();
                    finish();
                }
            });
            // finds must come first, because getVolley and onClicks use the views it binds.
            finds();
            getVolley();
            onClicks();
            // These run right after the request is issued. The response handler later shows either
            // the list panel or the empty text.
            refresh_layout_news.setVisibility(View.GONE);
            txt_no_data_listkharid.setVisibility(View.GONE);
            constraintLayout11.setVisibility(View.GONE);
        }
        catch (Exception e){
            mySnackbar.simpleSnackbar(coordinatorLayout,getString(R.string.messageCatch_onCreate));
        }
    }
    private void onClicks() {
        cons_sabade_Kharid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try {
                   // Before the first "ok" response, adapterSabadeKharid is null. isEmpty then
                   // throws, and the catch shows the click error snackbar instead of opening
                   // checkout.
                   if (adapterSabadeKharid.isEmpty()){
                       mySnackbar.simpleSnackbar(coordinatorLayout,"لیست خرید خالی میباشد");
                   }else {
                       Intent intent = new Intent(SabadeKharid.this, KharidNahaee.class);
                       startActivity(intent);
                   }
               }catch (Exception e){
                   mySnackbar.simpleSnackbar(coordinatorLayout,getString(R.string.messageCatch_onClick));
               }
            }
        });
    }

    private void finds() {
        coordinatorLayout= findViewById(R.id.crd_layout);
        refresh_layout_news = findViewById(R.id.refresh_layout_news);
        lst_SabadeKharid = findViewById(R.id.lst_sabadeKharid);
        txt_totalAll_cost = findViewById(R.id.txt_totalAll_cost);
        cons_sabade_Kharid = findViewById(R.id.cons_sabade_Kharid);
        constraintLayout11 = findViewById(R.id.constraintLayout11);
        txt_no_data_listkharid = findViewById(R.id.no_data_listkharid);
    }

    public void getVolley() {
        // The loading view is hidden again in the finally block or in onErrorResponse.
        refresh_layout_news.setVisibility(View.VISIBLE);
        String url = "http://shop.example/visitor/db_android_student.php";
        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "get_store_data");
        params.put("customer__id", user_id);
        new myVolley(getApplicationContext(), url, user_id, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure structure = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = structure.result;
                    Object data_lst = structure.data;
                    if (result.equals("ok")) {
                        // data must arrive as a Gson map; any other type throws
                        // ClassCastException, which the generic catch turns into a snackbar.
                        LinkedTreeMap obj = (LinkedTreeMap) data_lst;
                        // The rows are serialized back to JSON text so that org.json can parse
                        // them. The empty test compares the exact text "[]".
                        String datarows = new Gson().toJson(obj.get("rows"));
                        list_kharid.clear();
                        if (datarows.equals("[]")) {
                            // An empty cart shows the no-data text and hides the total panel,
                            // leaving list_kharid cleared.
                            txt_no_data_listkharid.setVisibility(View.VISIBLE);
                            constraintLayout11.setVisibility(View.GONE);
                            adapterSabadeKharid = new AdapterSabadeKharid(getApplicationContext(), R.layout.item_sabade_kharid, list_kharid,user_id,SabadeKharid.this);
                            adapterSabadeKharid.notifyDataSetChanged();

                        } else {
                            constraintLayout11.setVisibility(View.VISIBLE);
                            txt_no_data_listkharid.setVisibility(View.GONE);
                            list_kharid.clear();
                            // The sum gets the same treatment as prices: "1,250,000" becomes
                            // "1250000" and then "1,250,000". A value above 2147483647 throws
                            // NumberFormatException and shows the snackbar.
                            String total_all = String.valueOf(obj.get("sum"));
                            String total_all_replace = total_all.replaceAll(",","");
                            String total_all_cost = String.format("%,d", Integer.parseInt(total_all_replace));
                            txt_totalAll_cost.setText(total_all_cost);


                            // Each row must carry all nine keys. A missing key throws
                            // JSONException into the generic catch, and rows added before the
                            // failure stay in the list. The argument order is image, name, price,
                            // total_gross, amount, group_name, date, time and store detail id.
                            JSONArray jsonArray = new JSONArray(datarows);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list_kharid.add(new ModelSabadeKharid(
                                        jsonArray.getJSONObject(i).get("image").toString(),
                                        jsonArray.getJSONObject(i).get("name").toString(),
                                        jsonArray.getJSONObject(i).get("price").toString(),
                                        jsonArray.getJSONObject(i).get("total_gross").toString(),
                                        jsonArray.getJSONObject(i).get("store_detail_amount").toString(),
                                        jsonArray.getJSONObject(i).get("group_name").toString(),
                                        jsonArray.getJSONObject(i).get("datee").toString(),
                                        jsonArray.getJSONObject(i).get("timee").toString(),
                                        jsonArray.getJSONObject(i).get("store_detail__id").toString()
                                ));

                            }
                            // The adapter is rebuilt on each load and given this activity, so a
                            // delete can reach the list, the panels and this field.
                            adapterSabadeKharid = new AdapterSabadeKharid(getApplicationContext(), R.layout.item_sabade_kharid, list_kharid,user_id,SabadeKharid.this);
                            lst_SabadeKharid.setAdapter(adapterSabadeKharid);
                            adapterSabadeKharid.notifyDataSetChanged();
                        }
                    }
                } catch (Surface.OutOfResourcesException e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
                } catch (Exception e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
                } finally {
                    // Hides the loading view on every onResponse outcome, including a non-"ok"
                    // result, which otherwise changes nothing.
                    refresh_layout_news.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A network failure leaves the current list and its visibility states as they
                // were.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                refresh_layout_news.setVisibility(View.GONE);
            }
        };
    }

}
