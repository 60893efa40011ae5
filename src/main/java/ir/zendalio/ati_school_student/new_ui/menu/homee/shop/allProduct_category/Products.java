/*
 * Loads one shop group's products from the server and shows them in a grid the user can search.
 * onCreate wires the views and adapter, then requests products only when online.
 * getProductsVolley's response handler refills the product list and notifies the adapter, and both
 * the success and error paths hide the loading view. onActivityResult reports the outcome of
 * adding a product.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.allProduct_category;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import org.json.JSONObject;

/**
 * The products of one shop group, whose id comes in the "thing__id" extra. They are fetched with
 * status get_thing (thing_group__id) from the shop server, shown as a two-column grid and filtered
 * by name from the search box. Tapping a product opens DialogAddProduct; its 444 result message is
 * shown in a snackbar.
 */
public class Products extends AppCompatActivity {
    /**
     * Refilled in place on each successful response; the adapter is created with this list and
     * refreshed with notifyDataSetChanged.
     */
    List<ModelProducts> products = new ArrayList<>();
    AdapterProducts adapterProducts;
    RecyclerView lst_products;
    EditText edit_search;
    ConstraintLayout refresh_layout_news;
    CoordinatorLayout coordinatorLayout;
    MySnackbar mySnackbar;
    /**
     * user_id falls back to an empty string when no active user is stored; thing__id is null if
     * the extra is missing.
     */
    String user_id, thing__id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        mySnackbar = new MySnackbar();
        try {
            findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    finish();
                }
            });
            // The Toolbar callback keeps no state; on tap it calls onBackPressed and then finish.
            user_id = MCS.mySharedPreferences(getApplicationContext()).getString("active_user__id", "");
            thing__id = getIntent().getStringExtra("thing__id");
            finds();
            adapterProducts = new AdapterProducts(getApplicationContext(), products, this);
            lst_products.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
            lst_products.setAdapter(adapterProducts);
            edit_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit re-filters with the full current text, so clearing the box passes
                    // an empty filter string.
                    adapterProducts.getFilter().filter(s.toString());
                }
            });
            // Hidden at start; getProductsVolley shows it only while a request is in progress.
            refresh_layout_news.setVisibility(View.GONE);
            if (MCS.isOnline(getApplicationContext())) {
                getProductsVolley();
            } else {
                // When offline no request is made, and the grid stays empty until the screen is
                // opened again.
                mySnackbar.simpleSnackbar(coordinatorLayout, "اتصال شما به اینترنت قطع شده است دوباره تلاش کنید");
            }
        } catch (Exception e) {
            // Any failure while setting up the screen is reduced to a generic snackbar.
            mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
        }
    }

    private void finds() {
        lst_products = findViewById(R.id.activity_products_recyclerView);
        edit_search = findViewById(R.id.activity_products_edtSearch);
        refresh_layout_news = findViewById(R.id.refresh_layout_news);
        coordinatorLayout = findViewById(R.id.crd_layout);
    }

    public void getProductsVolley() {
        // Shown before the request and hidden in both the finally block and onErrorResponse, so it
        // never stays up after a reply arrives.
        refresh_layout_news.setVisibility(View.VISIBLE);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        parameters.put("status", "get_thing");
        parameters.put("thing_group__id", thing__id);
        new myVolley(getApplicationContext(), "https://school-api.example/ati_visitor/db_android_student.php", user_id, parameters) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    // Only the result "ok" fills the grid; any other result leaves the list as it
                    // was and just hides the loading view.
                    Connection.response_structure myObject = new Gson().fromJson(response, Connection.response_structure.class);
                    if (myObject.result.equals("ok")) {
                        // Rows are a native array with the keys of the special-sale rows: image,
                        // name, price, consumer_price and thing__id.
                        JSONArray jsonArray = new JSONArray(new Gson().toJson(((LinkedTreeMap) myObject.data).get("rows")));
                        // Cleared only after the rows parse, so a bad response keeps the previous
                        // products; a row failing mid-loop leaves the rows added before it.
                        products.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject row = jsonArray.getJSONObject(i);
                            products.add(new ModelProducts(row.get("image").toString(), row.get("name").toString(),
                                    row.get("price").toString(), row.get("consumer_price").toString(), row.get("thing__id").toString()));
                        }
                        if (products.isEmpty())
                            mySnackbar.simpleSnackbar(coordinatorLayout, "اطلاعاتی برای نمایش وجود ندارد");
                        adapterProducts.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onClick));
                } finally {
                    refresh_layout_news.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                refresh_layout_news.setVisibility(View.GONE);
                // Shows the Volley error's message as a long toast.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so a 444 result from any started activity shows its
        // "response" extra.
        if (resultCode == 444) {
            mySnackbar.simpleSnackbar(coordinatorLayout, data.getStringExtra("response"));
        }
    }
}
