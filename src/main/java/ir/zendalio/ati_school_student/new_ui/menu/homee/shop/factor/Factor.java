/*
 * Fetches the active user's invoice history from the server when created and shows it in an
 * expandable list backed by AdapterFactor. The reply is parsed by Gson into a result and a loosely
 * typed data object. On "ok", data's "rows" is serialized back to JSON and walked with org.json:
 * each row becomes a header and its "things" array becomes that header's child items. Both the
 * header list and the header-to-items map are rebuilt on each reply and handed to a new adapter. A
 * loading overlay covers the request and is hidden in both callbacks.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.factor;

import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.widget.ExpandableListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class Factor extends AppCompatActivity {
    /**
     * Maps each header to its line items; keys are the exact header objects held in
     * listDataHeader.
     */
    HashMap<List_Expandab_Student_Header_Search1, List<List_Expandab_Student_Child_Search1>> listDataChild;
    List<List_Expandab_Student_Header_Search1> listDataHeader;
    AdapterFactor adapterFactor;
    MySnackbar mySnackbar;
    CoordinatorLayout coordinatorLayout;
    ExpandableListView lstFactor;
    ConstraintLayout refresh_layout_news;
    String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factor);
        try {
            finds();
            refresh_layout_news.setVisibility(View.GONE);
            // Empty string when no active user id is stored; it is sent as the customer id as is.
            user_id = MCS.mySharedPreferences(getApplicationContext()).getString("active_user__id", "");
            mySnackbar = new MySnackbar();
            ConstraintLayout toolbar_back = findViewById(R.id.toolbar_back);
            toolbar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back area in the toolbar calls onBackPressed and then finish.
                    onBackPressed();
                    finish();
                }
            });
            getVolley();
        } catch (Exception e) {
            mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
        }
    }

    private void finds() {
        lstFactor = findViewById(R.id.lstFactor);
        coordinatorLayout = findViewById(R.id.crd_layout);
        refresh_layout_news = findViewById(R.id.refresh_layout_news);
    }

    /**
     * Requests the invoice history with the session, action "get_factor_history" and the customer
     * id.
     */
    public void getVolley() {
        refresh_layout_news.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "get_factor_history");
        params.put("customer__id", user_id);
        new myVolley(this.getApplicationContext(), "https://app.example/ati_visitor/db_android_student.php", user_id, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Gson gson = new Gson();
                    Connection.response_structure responseStructure = gson.fromJson(response, Connection.response_structure.class);
                    String result = responseStructure.result;
                    Object data = responseStructure.data;

                    String infoApp;
                    switch (result) {
                        case "ok":
                            listDataHeader = new ArrayList<List_Expandab_Student_Header_Search1>();
                            listDataChild = new HashMap<List_Expandab_Student_Header_Search1, List<List_Expandab_Student_Child_Search1>>();

                            // Gson decodes the Object-typed data field as a LinkedTreeMap, so
                            // "rows" is serialized back to a JSON string for org.json to walk. If
                            // data is not a JSON object, the cast throws and the catch shows a
                            // snackbar.
                            infoApp = new Gson().toJson(((LinkedTreeMap) data).get("rows"));

                            // An empty rows array shows a snackbar and sets no adapter.
                            if (infoApp.equals("[]")) {
                                mySnackbar.simpleSnackbar(coordinatorLayout, "فاکتوری برای نمایش وجود ندارد.");
                            } else {
                                JSONArray rows = new JSONArray(infoApp);
                                // Each row needs string fields datee, status and factor_no and an
                                // array things; a missing key makes org.json throw, which stops
                                // the loop before any adapter is set.
                                for (int i = 0; i < rows.length(); i++) {
                                    List<List_Expandab_Student_Child_Search1> list_expandab_student_child_searches = new ArrayList<>();

                                    String date = rows.getJSONObject(i).getString("datee");
                                    String status = rows.getJSONObject(i).getString("status");


                                    String factor_no = rows.getJSONObject(i).getString("factor_no");
                                    JSONArray things = rows.getJSONObject(i).getJSONArray("things");
                                    for (int y = 0; y < things.length(); y++) {
                                        String name = things.getJSONObject(y).getString("name");

                                        String group_name = things.getJSONObject(y).getString("group_name");
                                        String image = things.getJSONObject(y).getString("image");
                                        String price = things.getJSONObject(y).getString("price");
                                        String total_gross = things.getJSONObject(y).getString("total_gross");
                                        String store_detail_amount = things.getJSONObject(y).getString("store_detail_amount");

                                        List_Expandab_Student_Child_Search1 list_expandab_student_child_search = new List_Expandab_Student_Child_Search1();
                                        list_expandab_student_child_search.image = image;
                                        list_expandab_student_child_search.txt_name = name;
                                        list_expandab_student_child_search.txt_amount = store_detail_amount;
                                        // total_gross goes to txt_costNahaee and price goes to
                                        // txt_total_cost, and the adapter displays them under
                                        // those names.
                                        list_expandab_student_child_search.txt_costNahaee = total_gross;
                                        list_expandab_student_child_search.txt_total_cost = price;
                                        list_expandab_student_child_search.txt_group_name = group_name;

                                        list_expandab_student_child_searches.add(list_expandab_student_child_search);
                                    }

                                    List_Expandab_Student_Header_Search1 list_expandab_student_header_searches = new List_Expandab_Student_Header_Search1();
                                    list_expandab_student_header_searches.dateHeader = date;
                                    list_expandab_student_header_searches.factor_no = factor_no;
                                    list_expandab_student_header_searches.status = status;
                                    listDataHeader.add(list_expandab_student_header_searches);
                                    // The header list starts empty and gains one header per row,
                                    // so get(i) is the header added just above.
                                    listDataChild.put(listDataHeader.get(i), list_expandab_student_child_searches);
                                }
                                // A new adapter is built on every successful reply, replacing
                                // whatever list was shown before.
                                adapterFactor = new AdapterFactor(getApplicationContext(), listDataHeader, listDataChild);
                                lstFactor.setAdapter(adapterFactor);
                            }
                            break;
                    }

                } catch (Surface.OutOfResourcesException e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
                } catch (java.lang.Exception e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
                } finally {
                    // Hides the overlay after any outcome of parsing.
                    refresh_layout_news.setVisibility(View.GONE);

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                // Volley's error message is shown as a toast, and the list keeps whatever it
                // showed before.
                refresh_layout_news.setVisibility(View.GONE);
            }
        };
    }
}
