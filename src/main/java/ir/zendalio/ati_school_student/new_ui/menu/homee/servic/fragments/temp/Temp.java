/*
 * Shows the details of the driver assigned to the active user and opens a map screen from a
 * button. onCreateView inflates the layout and looks up the views in finds(). If the device is
 * online it calls getVolley, which asks the server for "get_driver_info". A reply with an empty
 * "rows" list hides the details and closes the host activity. Otherwise the name, family name,
 * mobile, car name and four plate segments are lowercased and written into the text views, and the
 * photo is loaded with Picasso. Both callbacks return early if the fragment is no longer attached.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.servic.fragments.temp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.alexzh.circleimageview.CircleImageView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.servic.Maps.My_Maps;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * The text view fields are only valid after finds() has run on the inflated rootView.
 */
public class Temp extends Fragment {
    CircleImageView img_driver;
    /**
     * txt_pelakiran, txt_pelakhorof, txt_pelaknumber1 and txt_pelaknumber2 each receive one plate
     * segment from the split in getVolley.
     */
    TextView txt_name_driver,txt_lastName,txt_phone,txt_typeCar,txt_pelakiran,txt_pelaknumber1,txt_pelakhorof,
            txt_pelaknumber2;

    View rootView;
    ConstraintLayout refresh_layout_news, cons_all;
    String user_id;
    MySnackbar mySnackbar;
    CoordinatorLayout coordinatorLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_temp, container, false);
            finds();

            mySnackbar = new MySnackbar();
            coordinatorLayout = rootView.findViewById(R.id.crd_layout);
            /*** user_id ***/
            SharedPreferences sharedPreferences = MCS.mySharedPreferences(rootView.getContext());
            user_id = sharedPreferences.getString("active_user__id", "");

            /**refresh_layout_news**/
            refresh_layout_news = rootView.findViewById(R.id.refresh_layout_news);
            // The overlay starts hidden and is shown only while getVolley is waiting for the
            // reply.
            refresh_layout_news.setVisibility(View.GONE);


            // Offline, no request is made and the views keep their layout defaults. The map button
            // below is still wired.
            if (MCS.isOnline(rootView.getContext())) {

                getVolley();
            } else {
                mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.noInternet));
            }

            ConstraintLayout constraintLayout = rootView.findViewById(R.id.btn_ok);
            constraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the map activity on top of the host. Nothing is passed in the intent.
                    Intent intent = new Intent(getContext(), My_Maps.class);
                    getActivity().startActivity(intent);
                }
            });
        } catch (Exception e) {
            mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));

        }

        return rootView;
    }

    /**
     * Also assigns refresh_layout_news, which onCreateView then looks up again. Both lookups use
     * the same id on the same rootView.
     */
    private void finds() {
        txt_name_driver=rootView.findViewById(R.id.edit_number_sms_hoshdar);
        txt_lastName=rootView.findViewById(R.id.txt_lastName);
        txt_phone=rootView.findViewById(R.id.txt_phone);
        txt_typeCar=rootView.findViewById(R.id.txt_typeCar);
        txt_pelakiran=rootView.findViewById(R.id.txt_pelakiran);
        txt_pelaknumber1=rootView.findViewById(R.id.txt_pelaknumber1);
        txt_pelakhorof=rootView.findViewById(R.id.txt_pelakhorof);
        txt_pelaknumber2=rootView.findViewById(R.id.txt_pelaknumber2);
        img_driver=rootView.findViewById(R.id.img_driver);
        cons_all=rootView.findViewById(R.id.cons_all);
        refresh_layout_news=rootView.findViewById(R.id.refresh_layout_news);
    }


    /**
     * Posts the session token with the "get_driver_info" operation. The result is handled in the
     * anonymous myVolley callbacks below.
     */
    public void getVolley() {
        refresh_layout_news.setVisibility(View.VISIBLE);
        Map<String, String> postData = new HashMap<>();
        postData.put("active_user", MCS.getActiveUserSession(rootView.getContext()));
        postData.put("status", "get_driver_info");

        new myVolley(rootView.getContext(), user_id, postData) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                // If the fragment has lost its context, getString and getActivity could not be
                // used. Returning here skips all view updates, including hiding the overlay.
                if (getContext() == null || isDetached()) {
                    return;
                }

                try {
                    Connection.response_structure responseStructure = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = responseStructure.result;
                    Object data = responseStructure.data;

                    if (result.equals("ok")) {
                        // Re-serializes the "rows" entry of the Gson map back to JSON text, so
                        // that it can be compared as a string and parsed with JSONObject.
                        String mainResult = new Gson().toJson(((LinkedTreeMap<?, ?>) data).get("rows"));
                        // An empty list serializes to exactly "[]", which means no driver is
                        // assigned.
                        if(mainResult.equals("[]")){
                            cons_all.setVisibility(View.GONE);
                            Toast.makeText(rootView.getContext(), "راننده ای برای شما ثبت نشده است", Toast.LENGTH_LONG).show();
                            // Ends the host activity, so the user leaves this screen after the
                            // toast.
                            getActivity().finish();

                        }
                        else {
                            cons_all.setVisibility(View.VISIBLE);
                            // Each getString below throws if its key is missing. The outer catch
                            // turns that into the generic snackbar.
                            JSONObject driver = new JSONObject(mainResult);
                            String name=driver.getString("name");
                            // Every field, including the image URL, is lowercased before display
                            // or loading.
                            name=name.toLowerCase();
                            String family=driver.getString("family");
                            family=family.toLowerCase();
                            String mobile=driver.getString("mobile");
                            mobile=mobile.toLowerCase();
                            String carname=driver.getString("carname");
                            carname=carname.toLowerCase();
                            String img=driver.getString("img");
                            img=img.toLowerCase();
                            String numberplate=driver.getString("numberplate");
                            numberplate=numberplate.toLowerCase();
                            // plate parts are separated by "#*"
                            String plateParts[]=numberplate.split("(\\#\\*)");

                            txt_name_driver.setText(name);
                            txt_lastName.setText(family);
                            txt_phone.setText(mobile);
                            txt_typeCar.setText(carname);
                            // The segments are not written in order: index 3 goes to number1,
                            // index 1 to the letters, index 2 to number2, and index 0 to the
                            // region field.
                            txt_pelaknumber1.setText(plateParts[3]);
                            txt_pelakhorof.setText(plateParts[1]);
                            txt_pelaknumber2.setText(plateParts[2]);
                            txt_pelakiran.setText(plateParts[0]);
                            img_driver.setVisibility(View.VISIBLE);
                            Random random=new Random();
                            // random query parameter so the image is not served from cache
                            int randomNumber=random.nextInt(100);
                            // With the example number 42, the URL becomes "<img>?42". Values range
                            // from 0 to 99, so repeat loads can still reuse a cached response. The
                            // no_picture drawable is shown while loading and on failure.
                            Picasso.get().load(img+"?"+String.valueOf(randomNumber))
                                    .placeholder(R.drawable.no_picture)
                                    .error(R.drawable.no_picture)
                                    .fit()
                                    .noFade()
                                    .into(img_driver);
                        }


                    }

                } catch (Surface.OutOfResourcesException e) {
                    // Parse, cast and lookup failures all end up here or in the next catch with
                    // the same generic message.
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
                } catch (Exception e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
                } finally {


                    // Hides the overlay for every path through the try, including a non-"ok"
                    // result, which otherwise shows nothing.
                    refresh_layout_news.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

                // The same attachment check as in onResponse is done before getString is used.
                if (getContext() == null || isDetached()) {
                    return;
                }

                mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
                // The overlay is hidden here because onResponse does not run after an error.
                refresh_layout_news.setVisibility(View.GONE);

            }
        };
    }
}
