/*
 * Shows one product passed in through Intent extras, lets the user choose a quantity, keeps a
 * running total, and posts an order. onCreate reads the product's name, id, price, image and
 * consumer price from the Intent, binds the views and fills them in setValueUI. It then attaches
 * the buy button, the plus and minus buttons, and a text watcher on the quantity field. The field
 * tedad holds the current quantity and is shared by all of these: the buttons change it and write
 * it into the field, the watcher parses the field back into it, and the buy button reads it.
 * sendVolleyBuyThing posts that quantity along with profile values read from shared preferences at
 * click time.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GeneralActivityForTypes extends AppCompatActivity {

    ImageView img_thing;
    TextView txt_name, txt_FakeCost, txt_Cost, all_cost;
    EditText edit_tedad;
    Button btn_positive, btn_nagative;
    ConstraintLayout cons_sabade_Kharid;
    String name_type, thing__id_type, price_type, image_type, consumer_price_type;
    String countText;
    MySnackbar mySnackbar;
    CoordinatorLayout coordinatorLayout;
    /**
     * The quantity starts at 0, which matches an empty quantity field. The buy button refuses any
     * value below 1.
     */
    int tedad = 0;

    String name, family, user_id, address_active_user;
    String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_for_types);

        try {
            //back
            final ConstraintLayout back= findViewById(R.id.toolbar_back);
            // The back control calls onBackPressed and then finish.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    finish();
                }
            });

            mySnackbar = new MySnackbar();
            coordinatorLayout = findViewById(R.id.crd_layout);


            // A missing extra comes back as null. setValueUI calls replaceAll on both price
            // strings, so a missing price throws and ends in the catch at the bottom of onCreate.
            Intent intent = getIntent();
            name_type = intent.getStringExtra("name_type");
            thing__id_type = intent.getStringExtra("thing__id_type");
            price_type = intent.getStringExtra("price_type");
            image_type = intent.getStringExtra("image_type");
            consumer_price_type = intent.getStringExtra("consumer_price_type");
            // Find
            finds();

            // Set Value UI
            setValueUI();

            // OnClick
            onClicks();

            // Positive // Nagative
            handlePositiveAndNegative();

            // Calculate cost
            calculateCost2();

        } catch (Exception e) {
            mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
        }
    }

    private void finds() {
        img_thing = findViewById(R.id.img_thing);
        txt_name = findViewById(R.id.txt_name);
        txt_FakeCost = findViewById(R.id.txt_FakeCost);
        txt_Cost = findViewById(R.id.txt_Cost);
        all_cost = findViewById(R.id.all_cost);
        btn_positive = findViewById(R.id.btn_positive);
        btn_nagative = findViewById(R.id.btn_nagative);
        edit_tedad = findViewById(R.id.edit_tedad);
        cons_sabade_Kharid = findViewById(R.id.cons_sabade_Kharid);
    }

    private void onClicks() {
        cons_sabade_Kharid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Profile values are read on every click rather than once in onCreate, so they
                    // reflect whatever is stored at that moment, and missing keys become "".
                    name = MCS.mySharedPreferences(getApplicationContext()).getString("active_user_name", "");
                    family = MCS.mySharedPreferences(getApplicationContext()).getString("active_user_family", "");
                    user_id = MCS.mySharedPreferences(getApplicationContext()).getString("active_user__id", "");
                    address_active_user = MCS.mySharedPreferences(getApplicationContext()).getString("active_user_address", "");
                    mobile = MCS.mySharedPreferences(getApplicationContext()).getString("active_user_mobile", "");

                    // A quantity of 0 is blocked. This covers the starting value and an empty
                    // field, which the watcher turns into 0.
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
     * The watcher keeps tedad and the total in step with what is typed into the quantity field,
     * not only with button taps.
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
                    // An empty field resets the quantity to 0 and clears the total instead of
                    // showing 0.
                    if (countText.equals("") || countText.equals(null)) {
                        tedad = 0;
                        all_cost.setText("");
                    } else {
                        if (countText.equals("") || countText.contains("")) {
                            // Non-numeric text, or a number too large for int, makes parseInt
                            // throw. The catch then shows a message and leaves tedad at its
                            // previous value.
                            tedad = Integer.parseInt(countText);
                            // Commas are stripped before this parse, as in setValueUI.
                            long price = Long.parseLong(price_type.replaceAll(",", ""));
                            // This is long arithmetic. For example, a price of 12500 times 3 gives
                            // 37500, shown as "37,500".
                            long total = tedad * price;

                            // "%,d" groups thousands with the separator of the default locale.
                            all_cost.setText(String.format("%,d", total));
                        }

                    }
                } catch (Exception e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onClick));
                }


            }
        });
    }

    /**
     * The total is computed from the field text rather than from tedad. It is called right after a
     * button writes tedad into the field, so both agree. For example, a count of 4 at a price of
     * 1000 gives 4000, shown as "4,000".
     */
    private void calculateCost() {
        // calculate cost
        int count = Integer.parseInt(edit_tedad.getText().toString());
        long price = Long.parseLong(price_type.replaceAll(",", ""));
        long total = count * price;

        all_cost.setText(String.format("%,d", total));
    }

    private void handlePositiveAndNegative() {
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper limit on this increment. Setting the text also fires the
                // watcher, which parses the same value and computes the total again, so the total
                // is set twice with the same number.
                tedad = tedad + 1;
                edit_tedad.setText(String.valueOf(tedad));

                // calculate cost
                calculateCost();
            }
        });

        btn_nagative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrementing stops at 0, so this button never makes the quantity negative.
                if (tedad > 0) {
                    tedad = tedad - 1;
                    edit_tedad.setText(String.valueOf(tedad));

                    // calculate cost
                    calculateCost();
                }
            }
        });
    }

    private void setValueUI() {
        // Prices may arrive with commas. They are stripped, parsed as int and reformatted, so
        // "12500" and "12,500" both display as "12,500". A value outside the int range throws
        // here, and onCreate's catch handles it.
        int consumerPrice = Integer.parseInt(consumer_price_type.replaceAll(",", ""));

        String formattedConsumerPrice = String.format("%,d", consumerPrice);

        int price = Integer.parseInt(price_type.replaceAll(",", ""));

        String formattedPrice = String.format("%,d", price);


        txt_name.setText(name_type);
        txt_FakeCost.setText(formattedConsumerPrice);
        txt_Cost.setText(formattedPrice);

        // A random number from 0 to 99 is added as a query string to the image URL. Because
        // Picasso keys its cache by URL, the request can differ between visits.
        Random rand = new Random();
        int randomNumber = rand.nextInt(100);

        // An empty image string shows the no-picture drawable directly. The same drawable also
        // serves as Picasso's placeholder and error image.
        if (image_type.equals("")) {
            img_thing.setImageResource(R.drawable.no_pictuer);
        } else {
            Picasso.get().load(image_type + "?" + randomNumber).fit().noFade()
                    .error(R.drawable.no_pictuer)
                    .placeholder(R.drawable.no_pictuer)
                    .into(img_thing, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
        }

    }

    /**
     * Posts an order with status "insert_factor_app", combining the caller's profile values and
     * count with thing__id_type from the Intent.
     */
    public void sendVolleyBuyThing(final String name, final String customer__id, final String family, final String address, final String mobile, final String count) {
        String URL = "https://shop.example/visitor/db_android_student.php";

        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        // Post params
        params.put("status", "insert_factor_app");
        params.put("name", name);
        params.put("customer__id", customer__id);
        params.put("family", family);
        params.put("address", address);
        params.put("mobile", mobile);
        params.put("thing__id", thing__id_type);
        params.put("count", count);


        // The user_id field passed here is set in the click handler from the same preference as
        // the customer__id argument.
        myVolley myVolley = new myVolley(getApplicationContext(), URL, user_id, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Gson gson = new Gson();
                    Connection.response_structure response_structure = gson.fromJson(response, Connection.response_structure.class);

                    String result = response_structure.result;
                    Object data = response_structure.data;

                    // Only "ok" shows a success message. The screen stays open and the quantity is
                    // not reset, so another tap sends another order.
                    if (result.equals("ok")) {
                        mySnackbar.simpleSnackbar(coordinatorLayout, "خرید شما با موفقیت ثبت شد");
                    }
                } catch (Surface.OutOfResourcesException e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
                } catch (Exception e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // On a network or server error only a generic message is shown, and the chosen
                // quantity is kept for a retry.
                mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
            }
        };
    }

}
