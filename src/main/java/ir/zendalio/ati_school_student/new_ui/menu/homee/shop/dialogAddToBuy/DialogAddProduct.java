/*
 * Shows one product whose name, price, crossed-out price and item type id arrive as extras on the
 * launching intent, lets the user pick a quantity with a live total, and on confirm sends a
 * purchase request and closes with a result. The quantity lives in the field tedad. The plus/minus
 * buttons change it and write it into the quantity field, and a text watcher on that field parses
 * it back, so both paths end in the same total: quantity times the price with its commas stripped.
 * onCreate must call finds before the other setup steps, because each of them uses the views it
 * looks up. A loading overlay is visible only while a purchase request is pending and is hidden in
 * both server callbacks.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.dialogAddToBuy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;

import java.util.HashMap;
import java.util.Map;

public class DialogAddProduct extends AppCompatActivity {
    MySnackbar mySnackbar;
    CoordinatorLayout coordinatorLayout;
    Button btn_positive, btn_nagative;
    EditText edit_tedad;
    /**
     * Selected quantity, kept at zero or above by the buttons, and reset to 0 when the quantity
     * field is emptied.
     */
    int tedad = 0;
    TextView txt_nameProduct, txt_Fakecost, txt_cost, all_cost;
    String nameProduct, cost_product, fakCost_product;

    /**
     * Profile values copied from shared preferences at the moment the basket area is tapped, not
     * at creation.
     */
    String name, family, mobile, user_id, address_active_user, countText, thing__id_type;
    ConstraintLayout refresh_layout_news, cons_sabade_Kharid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_add_product);
        // A missing or non-numeric price extra makes setTextToTextView throw, and this catch turns
        // that into a snackbar instead of a crash; mySnackbar is created first so the catch can
        // use it.
        try {
            mySnackbar = new MySnackbar();
            coordinatorLayout = findViewById(R.id.crd_layout);
            Intent intent = getIntent();
            nameProduct = intent.getStringExtra("name_product");
            cost_product = intent.getStringExtra("cost_product");
            thing__id_type = intent.getStringExtra("thing__id_type");
            fakCost_product = intent.getStringExtra("fakCost_product");

            // Each creation starts the count at zero, so the buy action is refused until a
            // quantity is chosen.
            tedad = 0;
            finds();
            setTextToTextView();
            handlePositiveAndNegative();
            onClicks();
            calculateCost2();
            // The overlay stays hidden until sendVolleyBuyThing shows it.
            refresh_layout_news.setVisibility(View.GONE);

        } catch (Exception e) {
            mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));

        }
    }

    /**
     * Typing into the quantity field updates tedad and the total, for example price "12,500" and
     * text "3" give 3 * 12500, shown as "37,500"; an empty field sets tedad to 0 and clears the
     * total.
     */
    private void calculateCost2() {
        edit_tedad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countText = s.toString();
                try {
                    if (!countText.equals("") && !countText.equals(null)) {
                        if (!countText.equals("") || countText.contains("")) {
                            // Non-numeric or out-of-range text makes parseInt throw, and the empty
                            // catch then leaves tedad and the shown total as they were.
                            tedad = Integer.parseInt(countText);
                            // The int count is multiplied by a long price, so the product is
                            // computed in long; %,d adds grouping separators for the default
                            // locale.
                            all_cost.setText(String.format("%,d", tedad * Long.parseLong(cost_product.replaceAll(",", ""))));
                        }
                    } else {
                        tedad = 0;
                        all_cost.setText("");
                    }
                } catch (Exception E) {
                }
            }
        });
    }

    /**
     * Tapping the basket area reads the active user's name, family, id, address and mobile (empty
     * when unset) and sends the purchase only when tedad is at least 1; otherwise it shows a
     * snackbar.
     */
    private void onClicks() {
        cons_sabade_Kharid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    name = MCS.mySharedPreferences(getApplicationContext()).getString("active_user_name", "");
                    family = MCS.mySharedPreferences(getApplicationContext()).getString("active_user_family", "");
                    user_id = MCS.mySharedPreferences(getApplicationContext()).getString("active_user__id", "");
                    address_active_user = MCS.mySharedPreferences(getApplicationContext()).getString("active_user_address", "");
                    mobile = MCS.mySharedPreferences(getApplicationContext()).getString("active_user_mobile", "");

                    if (tedad < 1) {
                        mySnackbar.simpleSnackbar(coordinatorLayout, "تعداد کالا نباید از صفر کمتر باشد");
                    } else {
                        sendVolleyBuyThing(name, user_id, family, address_active_user, mobile, String.valueOf(tedad));
                    }
                } catch (Exception e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onClick));

                }
            }
        });
    }

    /**
     * Recomputes the total from the field's text rather than from tedad, so it relies on the
     * buttons having just written a plain integer there.
     */
    private void calculateCost() {
        all_cost.setText(String.format("%,d", Integer.parseInt(edit_tedad.getText().toString()) * Long.parseLong(cost_product.replaceAll(",", ""))));
    }

    /**
     * Plus raises tedad with no upper limit; minus lowers it only while it is above zero, so the
     * buttons never go below 0. Each setText also fires the watcher from calculateCost2, which
     * parses the same value back into tedad.
     */
    private void handlePositiveAndNegative() {
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tedad = ++tedad;
                edit_tedad.setText(String.valueOf(tedad));
                calculateCost();
            }
        });
        btn_nagative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tedad>0){
                    tedad = --tedad;
                    edit_tedad.setText(String.valueOf(tedad));
                    calculateCost();
                }

            }
        });
    }

    /**
     * Both prices may arrive with comma separators; they are stripped, parsed as int and
     * regrouped, so "1250000" becomes "1,250,000".
     */
    private void setTextToTextView() {
        String formattedCost = String.format("%,d", Integer.parseInt(cost_product.replaceAll(",", "")));
        String formattedFakeCost = String.format("%,d", Integer.parseInt(fakCost_product.replaceAll(",", "")));
        txt_nameProduct.setText(nameProduct);
        txt_cost.setText(formattedCost);
        txt_Fakecost.setText(formattedFakeCost);
    }

    /**
     * Binds every view field used later; the other setup methods and the click handlers depend on
     * this having run.
     */
    private void finds() {
        txt_nameProduct = findViewById(R.id.txt_nameProduct);
        txt_Fakecost = findViewById(R.id.txt_Fakecost);
        txt_cost = findViewById(R.id.txt_cost);
        all_cost = findViewById(R.id.all_cost);
        edit_tedad = findViewById(R.id.edit_tedad);
        btn_positive = findViewById(R.id.btn_positive);
        btn_nagative = findViewById(R.id.btn_nagative);
        cons_sabade_Kharid = findViewById(R.id.cons_sabade_Kharid);
        refresh_layout_news = findViewById(R.id.refresh_layout_news);
    }

    /**
     * Posts a form with the session, action "insert_factor_app", the buyer's profile, the item
     * type id from the intent and the count as text. The myVolley constructor gets the field
     * this.user_id, which onClicks has just set to the same preference value passed in as user_id.
     */
    public void sendVolleyBuyThing(final String name, String user_id, final String family, final String address, final String mobile, final String tedad) {
        refresh_layout_news.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "insert_factor_app");
        params.put("name", name);
        params.put("customer__id", user_id);
        params.put("family", family);
        params.put("address", address);
        params.put("mobile", mobile);
        params.put("thing__id", thing__id_type);
        params.put("count", tedad);

        new myVolley(this.getApplicationContext(), "https://app.example/ati_visitor/db_android_student.php", this.user_id, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Gson gson = new Gson();
                    Connection.response_structure responseStructure = gson.fromJson(response, Connection.response_structure.class);
                    String result = responseStructure.result;
                    Object data = responseStructure.data;

                    // Only result "ok" does anything: it returns a result carrying a confirmation
                    // message and finishes. Any other result only hides the overlay, so the dialog
                    // stays open for another try.
                    switch (result) {
                        case "ok":
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("response", "خرید شما با موفقیت ثبت شد");
                            setResult(444, returnIntent);
                            finish();
                            break;
                    }

                } catch (Surface.OutOfResourcesException e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
                } catch (java.lang.Exception e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
                } finally {
                    // Hides the overlay whether the reply parsed, failed or matched no case.
                    refresh_layout_news.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Volley's error message is shown as a toast; the dialog stays open.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                refresh_layout_news.setVisibility(View.GONE);
            }
        };
    }
}
