/*
 * Lets a user view and change whether their outgoing and return trips are cancelled for a chosen
 * Persian date. On creation it shows today's Jalali date in Persian digits and calls
 * getVolley_cancel_travel, which fetches that date's cancellation row and ticks the two check
 * boxes; picking a new date reloads them. The OK button calls setVolley, which posts both
 * check-box states with the date converted back to English digits and closes the host activity
 * when the server answers "ok". The overlay refresh_layout_news is shown before each request and
 * hidden on every response and error path.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.servic.fragments.cancle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.PersianNumberChanger;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import persiandatepicker.util.PersianCalendar;

public class Cancel extends Fragment {
    /**
     * Root view, kept so the request methods can reach a context through it.
     */
    View v;

    TextView txt_show_date;
    CheckBox chk_goo;
    CheckBox chk_return;
    ConstraintLayout refresh_layout_news;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {

            v = inflater.inflate(R.layout.fragment_cancel, container, false);
            refresh_layout_news = v.findViewById(R.id.refresh_layout_news);
            // The overlay starts hidden; the requests below show it as a busy indicator.
            refresh_layout_news.setVisibility(View.GONE);
            chk_goo = v.findViewById(R.id.chk_goo);
            chk_return = v.findViewById(R.id.txt_lastName);

            ConstraintLayout btn_ok = v.findViewById(R.id.btn_ok);
            txt_show_date = v.findViewById(R.id.txt_show_date);
            // The text holds Persian digits; both requests convert them back with
            // ConverPersian2English before sending.
            txt_show_date.setText(PersianNumberChanger.convertENGtoPER(MCS.getJalaliDate()));
            ConstraintLayout btn_show_date = v.findViewById(R.id.btn_show_date);

            btn_show_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Today's date is the default, used when the shown text is not exactly 10
                    // characters long.
                    PersianCalendar now = new PersianCalendar();
                    int year_newly_date = now.getPersianYear();
                    int month_newly_date = now.getPersianMonth();
                    int day_newly_date = now.getPersianDay();
                    // Start the picker from the date already shown (yyyy/MM/dd)
                    if (txt_show_date.length() == 10) {
                        // Positions 0-4, 5-7 and 8-10 hold year, month and day in yyyy/MM/dd.
                        // Integer.valueOf reads Persian digits too, because Java parses any
                        // Unicode decimal digit.
                        year_newly_date = Integer.valueOf(txt_show_date.getText().toString().substring(0, 4));
                        month_newly_date = Integer.valueOf(txt_show_date.getText().toString().substring(5, 7));
                        day_newly_date = Integer.valueOf(txt_show_date.getText().toString().substring(8, 10));
                    }
                    DatePickerDialog datePickerDialog =
                            DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                    // The picker's month is zero-based, so it is advanced by one
                                    // here, and month - 1 is passed when the dialog is built;
                                    // picked index 6 becomes "07".
                                    int month = monthOfYear + 1;
                                    // Month and day are zero-padded to two digits, so day 5
                                    // becomes "05". This keeps the text at 10 characters, which
                                    // the length check relies on the next time the picker opens.
                                    String date = String.valueOf(year) + "/" + ((month >= 10) ? (month) : ("0" + month)) + "/" + ((dayOfMonth >= 10) ? (dayOfMonth) : ("0" + dayOfMonth));
                                    txt_show_date.setText(PersianNumberChanger.convertENGtoPER(date));
                                    // Reloading right after a pick shows the saved state for the
                                    // new date.
                                    getVolley_cancel_travel();
                                }
                            }, year_newly_date, month_newly_date - 1, day_newly_date);
                    // Shown through the activity's platform FragmentManager, because this
                    // DatePickerDialog takes that one rather than the support manager.
                    datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVolley();
                }
            });


            // Initial load for today's date, made after both listeners are attached.
            getVolley_cancel_travel();

        } catch (Exception e) {
            // Any failure in inflation or the lookups shows a toast and still returns v, which is
            // null if inflation itself threw.
            Toast.makeText(getActivity(), getString(R.string.messageCatch_onCreate), Toast.LENGTH_SHORT).show();
        }


        return v;
    }

    /**
     * Sends both flags as "1" or "0" together with the date in English digits; the status value
     * asks the server to insert or update the row.
     */
    private void setVolley() {
        refresh_layout_news.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("active_user", MCS.getActiveUserSession(getContext()));
        map.put("status", "insert_upadte_cancel_travel");
        map.put("goo", chk_goo.isChecked() ? "1" : "0");
        map.put("return", chk_return.isChecked() ? "1" : "0");
        map.put("datee", MCS.ConverPersian2English(txt_show_date.getText().toString()));
        String user__id = MCS.mySharedPreferences(v.getContext()).getString("active_user__id", "");
        new myVolley(getContext(), user__id, map) {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {

                    Gson gson = new Gson();
                    Connection.response_structure obj = gson.fromJson(response, Connection.response_structure.class);
                    String result = obj.result;
                    Object object = obj.data;

                    // On "ok" the host activity finishes and the user returns to the previous
                    // screen; any other result leaves the form open.
                    if (result.equals("ok")) {
                        String message = ((LinkedTreeMap) object).get("message").toString();
                        getActivity().finish();
                    }

                } catch (Surface.OutOfResourcesException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), e.getMessage() + "Response : " + response, Toast.LENGTH_LONG).show();
                } finally {
                    // Hides the overlay whether parsing succeeded or threw.
                    refresh_layout_news.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

                // Network errors skip onResponse and its finally block, so the overlay is hidden
                // here as well.
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                refresh_layout_news.setVisibility(View.GONE);

            }
        };
    }

    private void getVolley_cancel_travel() {
        // Stored id, empty when none is saved; it is sent both to myVolley and as student__id.
        String user__id = MCS.mySharedPreferences(v.getContext()).getString("active_user__id", "");
        refresh_layout_news.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("active_user", MCS.getActiveUserSession(getContext()));
        map.put("status", "get_cancel_travel");
        map.put("student__id", user__id);
        map.put("datee", MCS.ConverPersian2English(txt_show_date.getText().toString()));

        new myVolley(getContext(), user__id, map) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {

                    Gson gson = new Gson();
                    Connection.response_structure obj = gson.fromJson(response, Connection.response_structure.class);
                    String result = obj.result;
                    Object object = obj.data;

                    if (result.equals("ok")) {


                        JSONArray jsonArray;
                        // "rows" is re-read with org.json from its toString form, and only the
                        // first row is used.
                        jsonArray = new JSONArray(((LinkedTreeMap) object).get("rows").toString());
                        // No row for the date means nothing is cancelled, so both boxes are
                        // cleared. Otherwise each box is ticked only when its field equals "1",
                        // and any other value clears it.
                        if (jsonArray.length() == 0) {
                            chk_goo.setChecked(false);
                            chk_return.setChecked(false);

                        } else {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            if (jsonObject.getString("go_cancel").equals("1")) {
                                chk_goo.setChecked(true);
                            } else {
                                chk_goo.setChecked(false);
                            }
                            if (jsonObject.getString("return_cancel").equals("1")) {
                                chk_return.setChecked(true);
                            } else {
                                chk_return.setChecked(false);
                            }

                        }

                    }

                } catch (Surface.OutOfResourcesException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Missing keys or malformed rows land here and show the message together with
                    // the raw response.
                    Toast.makeText(getContext(), e.getMessage() + "Response : " + response, Toast.LENGTH_LONG).show();
                } finally {
                    refresh_layout_news.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                refresh_layout_news.setVisibility(View.GONE);

            }
        };
    }
}
