/*
 * Collects a delivery address and postal code, saves them to the server, and on success moves on
 * to the payment web view. onCreate reads the stored user id and address from shared preferences,
 * binds the views, wires the submit button and hides the progress layout. The click handler checks
 * that both fields are filled before calling getProductsVolley. That method shows the progress
 * layout, posts the address with status "insert_address", and hides the layout again once a
 * response or error arrives. The user_id read in onCreate is reused as the customer id in the
 * request.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.DialogKharidNahaee;

import android.content.Intent;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.WebViewPeyment.WebViewPeyment;

import java.util.HashMap;
import java.util.Map;

public class KharidNahaee extends AppCompatActivity {

    EditText edit_address_kharidNahaee;
    MaskedEditText edit_CodePosti;
    ConstraintLayout refresh_layout_news, cons_sabade_Kharid;
    CoordinatorLayout coordinatorLayout;
    MySnackbar mySnackbar;
    String user_id;
    String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kharid_nahaee);

        try {
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.crd_layout);
            mySnackbar = new MySnackbar();

            // Both preference reads default to an empty string, so a missing value gives "" rather
            // than null, and the equals check below does not throw.
            user_id = MCS.mySharedPreferences(getApplicationContext()).getString("active_user__id", "");
            address = MCS.mySharedPreferences(getApplicationContext()).getString("active_user_address", "");

            // Find
            finds();

            // OnClik
            onClicks();

            // The progress layout starts hidden, and only getProductsVolley makes it visible while
            // a request is pending.
            refresh_layout_news.setVisibility(View.GONE);


            // The address is prefilled only when one is stored, and the user can still edit it
            // before submitting.
            if (!address.equals("")) {
                edit_address_kharidNahaee.setText(address);
            }

        } catch (Exception e) {
            // Any exception during setup is reported as a generic message instead of closing the
            // activity.
            mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
        }

    }

    private void onClicks() {
        cons_sabade_Kharid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String address_active_user;
                    String codepost;

                    address_active_user = edit_address_kharidNahaee.getText().toString();
                    codepost = edit_CodePosti.getText().toString();
                    edit_CodePosti.getMask();


                    // The address is checked first, then the postal code, and the request is sent
                    // only when both are non-empty. Otherwise the handler shows a message and
                    // stops.
                    if (address_active_user.equals("")) {
                        mySnackbar.simpleSnackbar(coordinatorLayout, "لطفا ادرس را وارد کنید");
                    } else if (codepost.equals("")) {
                        mySnackbar.simpleSnackbar(coordinatorLayout, "لطفا کدپستی را وارد کنید");
                    } else {
                        getProductsVolley(address_active_user, codepost);
                    }

                } catch (Exception e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onClick));
                }
            }
        });
    }

    /**
     * This must run before onClicks and before refresh_layout_news is used, since those fields
     * stay null until they are assigned here.
     */
    private void finds() {
        edit_address_kharidNahaee = (EditText) findViewById(R.id.edit_address_kharidNahaee);
        edit_CodePosti = (MaskedEditText) findViewById(R.id.edit_CodePosti);
        refresh_layout_news = (ConstraintLayout) findViewById(R.id.refresh_layout_news);
        cons_sabade_Kharid = (ConstraintLayout) findViewById(R.id.cons_sabade_Kharid);
    }

    private void getProductsVolley(final String address_active_user, final String codepost) {
        refresh_layout_news.setVisibility(View.VISIBLE);

        String URL = "https://shop.example/visitor/db_android_student.php";
        Map<String, String> params = new HashMap<>();
        // The session value from MCS is sent along with the form fields, and user_id goes both in
        // the params and to the myVolley constructor.
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "insert_address");
        params.put("address", address_active_user);
        params.put("postal_code", codepost);
        params.put("customer__id", user_id);


        myVolley myVolley = new myVolley(getApplicationContext(), URL, user_id, params) {
            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                try {

                    Gson gson = new Gson();
                    // Only the result field of the parsed response is used. Malformed JSON or a
                    // missing result ends in the catch blocks below.
                    Connection.response_structure response_structure = gson.fromJson(result, Connection.response_structure.class);

                    String result_my = response_structure.result;
                    Object data = response_structure.data;


                    // Only an exact "ok" opens WebViewPeyment, and finish() removes this screen so
                    // Back from payment does not return here. Any other result leaves the user on
                    // this screen with no message.
                    if (result_my.equals("ok")) {
                        Intent intent = new Intent(KharidNahaee.this, WebViewPeyment.class);
                        startActivity(intent);
                        finish();
                    }

                } catch (Surface.OutOfResourcesException e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
                } catch (Exception e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
                } finally {
                    // The finally block hides the progress layout whether parsing succeeds or
                    // throws.
                    refresh_layout_news.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // On a network or server error the typed address and postal code stay in their
                // fields, so the user can tap again.
                mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
                refresh_layout_news.setVisibility(View.GONE);
            }
        };
    }



}
