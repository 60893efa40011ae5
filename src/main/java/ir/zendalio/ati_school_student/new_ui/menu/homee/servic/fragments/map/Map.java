/*
 * Lets the student set an SMS alarm distance in metres and a phone number, and saves them on the
 * server. onCreateView inflates the layout, looks up the views through finds(), attaches listeners
 * in onClicks() and pre-fills both fields from shared preferences. The OK button checks the input
 * and then calls getVolley. getVolley posts the values and, when the server answers "ok", writes
 * them back to the same preference keys. A later visit therefore shows the last values the server
 * accepted. The refresh_layout_news overlay is shown while a request is in flight and hidden when
 * it ends.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.servic.fragments.map;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;

import java.util.HashMap;

/**
 * Fragment whose view fields are filled by finds() and then shared by the click listeners and the
 * request callbacks.
 */
public class Map extends Fragment {


    ImageView img_help_metr, img_help_phoneNmber;
    EditText edit_metr_sms_hoshdar, edit_number_sms_hoshdar;
    ConstraintLayout btn_ok;
    CoordinatorLayout coordinatorLayout;
    MySnackbar mySnackbar;
    View rootView;
    /**
     * Loading overlay: getVolley makes it visible, and both response paths hide it again.
     */
    ConstraintLayout refresh_layout_news;
    float zoom = 11.0f;
    private ProgressDialog myProgress;

    /**
     * Sent with each request. An empty string is used when no active user id has been stored.
     */
    String user_id;

    /**
     * The order matters here: rootView must exist before finds() runs, and finds() must run before
     * onClicks() and the setText calls, or those would act on null fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            getActivity().getLayoutInflater();
            rootView = inflater.inflate(R.layout.fragment_map, container, false);
            mySnackbar = new MySnackbar();
            SharedPreferences sharedPreferences = MCS.mySharedPreferences(rootView.getContext());
            user_id = sharedPreferences.getString("active_user__id", "");
            refresh_layout_news = rootView.findViewById(R.id.refresh_layout_news);
            // Stays hidden until a request is actually sent.
            refresh_layout_news.setVisibility(View.GONE);
            finds();
            onClicks();

            // Shows the last values saved after a successful request, or empty text if nothing has
            // been saved yet.
            edit_metr_sms_hoshdar.setText(MCS.mySharedPreferences(rootView.getContext()).getString("send_sms_alarm_area", ""));
            edit_number_sms_hoshdar.setText(MCS.mySharedPreferences(rootView.getContext()).getString("sms_tel_alarm", ""));

        } catch (Exception e) {
            // Any failure during setup shows the generic message instead of crashing, and rootView
            // is still returned.
            mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
        }


        return rootView;
    }


    /**
     * Both help icons open the same borderless dialog layout and differ only in the string
     * resource shown. The OK button runs the validation chain before any network call.
     */
    private void onClicks() {
        img_help_metr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The transparent window background and no title let the layout draw its own
                // frame. Tapping outside the dialog dismisses it.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_help_wizard);
                dialog.show();
                TextView txt_help_wizard = dialog.findViewById(R.id.txt_help_wizard);
                txt_help_wizard.setText(getString(R.string.txt_help_metr));
            }
        });
        img_help_phoneNmber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_help_wizard);
                dialog.show();
                TextView txt_help_wizard = dialog.findViewById(R.id.txt_help_wizard);
                txt_help_wizard.setText(getString(R.string.img_help_phoneNmber));
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are read as raw text at click time, with no trimming.
                String mobile=edit_number_sms_hoshdar.getText().toString();
                String metr=edit_metr_sms_hoshdar.getText().toString();
                // There are three checks in order: the length must be under 12 characters (an
                // 11-digit number passes, 12 is rejected), then neither field may be empty, then
                // the distance must be at most 1000. For example, 1000 is sent but 1001 only shows
                // the limit message.
                if(mobile.toCharArray().length<12){if(!mobile.equals("")&&!metr.equals("")) {
                    if (Integer.parseInt(edit_metr_sms_hoshdar.getText().toString()) > 1000) {
                        mySnackbar.simpleSnackbar(coordinatorLayout, "نباید فاصله بیشتر از 1000 متر باشد");
                    } else {
                       // The raw strings are sent as typed. The metre value has only been parsed
                       // for the range check.
                       getVolley(mobile,metr);
                    }
                }
                else {
                    mySnackbar.simpleSnackbar(coordinatorLayout, "فیلدهای مشخص شده را کامل کنید");
                }}
                else {
                    mySnackbar.simpleSnackbar(coordinatorLayout, "شماره همراه نامعتبر هست");

                }
            }
        });
    }

    private void finds() {
        edit_metr_sms_hoshdar = rootView.findViewById(R.id.edit_metr_sms_hoshdar);
        edit_number_sms_hoshdar = rootView.findViewById(R.id.edit_number_sms_hoshdar);
        img_help_metr = rootView.findViewById(R.id.img_help_metr);
        img_help_phoneNmber = rootView.findViewById(R.id.img_help_phoneNmber);
        btn_ok = rootView.findViewById(R.id.btn_ok);
        coordinatorLayout = rootView.findViewById(R.id.crd_layout);
    }



    /**
     * Builds the form body from the session token, the operation name and the two values. The
     * anonymous myVolley subclass then receives the reply in onResponse or onErrorResponse.
     */
    public void getVolley(final String mobile, final String metr) {
        // Shown first so the overlay covers the whole request. Both callbacks hide it again.
        refresh_layout_news.setVisibility(View.VISIBLE);
        java.util.Map<String, String> postData = new HashMap<>();
        postData.put("active_user", MCS.getActiveUserSession(rootView.getContext()));
        postData.put("status", "send_sms_alarm_area_service");
        postData.put("sms_tel_alarm", mobile);
        postData.put("send_sms_alarm_area", metr);

        new myVolley(rootView.getContext(), user_id, postData) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                try {
                    Connection.response_structure responseStructure = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = responseStructure.result;
                    Object data = responseStructure.data;

                    // Only "ok" saves and confirms. Any other result changes nothing and shows no
                    // message, apart from hiding the overlay.
                    if (result.equals("ok")) {

                        // The saved values are the ones sent, not values echoed by the server.
                        // These keys are what onCreateView reads to pre-fill the fields.
                        MCS.mySharedPreferences(rootView.getContext()).edit().putString("send_sms_alarm_area",metr).apply();
                        MCS.mySharedPreferences(rootView.getContext()).edit().putString("sms_tel_alarm",mobile).apply();

                        mySnackbar.simpleSnackbar(coordinatorLayout, "اطلاعات با موفقیت ثبت شد" );

                    }

                } catch (Surface.OutOfResourcesException e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, rootView.getContext().getString(R.string.messageCatch_onCreate));
                } catch (Exception e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, rootView.getContext().getString(R.string.messageCatch_onCreate));
                } finally {


                    // In finally, so the overlay is hidden after success, after a non-"ok" result
                    // and after a parse failure.
                    refresh_layout_news.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A network or server error gets the same generic message, and the overlay is
                // hidden here because onResponse does not run.
                mySnackbar.simpleSnackbar(coordinatorLayout, rootView.getContext().getString(R.string.messageCatch_onCreate));
                refresh_layout_news.setVisibility(View.GONE);

            }
        };
    }

}
