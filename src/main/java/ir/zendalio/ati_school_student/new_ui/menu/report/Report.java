/*
 * Builds the report screen: a photo slider fed from the server's archive, and three tiles that
 * each open a report page for the active user in a Custom Tab. onCreateView inflates the layout,
 * reads the user id and server address from shared preferences, attaches the indicator to the
 * slider, then wires the tiles. The slider list lives in a field, so a later onCreateView of the
 * same fragment shows the cached list without a network call. Otherwise getVolly_Slider posts the
 * archive request, and its success callback fills the list and calls initImageSlider.
 */
package ir.zendalio.ati_school_student.new_ui.menu.report;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.DownloadablePhotoSlider;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.PhotoSliderAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;
import ir.belmevik.photoslider.BaseSmartPhotoSliderAdapter;
import ir.belmevik.photoslider.SmartIndicator;
import ir.belmevik.photoslider.SmartPhotoSliderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Report extends Fragment {
    /**
     * Root view of the fragment. finds, onClicks, getVolly_Slider and initImageSlider all look up
     * views and contexts through it, so it must be set before any of them runs.
     */
    View v;
    String Server_Address;
    MySnackbar mySnackbar;
    String user_id;
    CoordinatorLayout coordinatorLayout;

    private SmartPhotoSliderView mSmartPhotoSliderView;

    private BaseSmartPhotoSliderAdapter mPhotoSliderAdapter;

    private SmartIndicator mSmartIndicator;

    /**
     * Archive entries from the last successful fetch. Null means no fetch has succeeded yet; an
     * empty list means the server returned none, and the placeholder image is shown.
     */
    private List<AttachmentModel> mSliderAttachmentModels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            LayoutInflater Inflater = getActivity().getLayoutInflater();
            v = Inflater.inflate(R.layout.fragment_report, container, false);

            // Empty string when no user is active; this value is handed to myVolley along with the
            // post parameters.
            user_id = MCS.mySharedPreferences(v.getContext())
                    .getString("active_user__id", "");
            mySnackbar = new MySnackbar();

            // Base of every report URL built in onClicks. It is read once here, so a change to the
            // setting takes effect the next time the view is created.
            Server_Address = MCS.mySharedPreferences(v.getContext()).getString("setting_server_address", "");


            mSmartPhotoSliderView = v.findViewById(R.id.slider_report);
            mSmartIndicator = v.findViewById(R.id.reports_slider_indicator);

            mSmartPhotoSliderView.setIndicator(mSmartIndicator);
            mSmartPhotoSliderView.setZoomEnable(false);

            // finds must run before anything that reports through mySnackbar, because
            // coordinatorLayout is the view each snackbar is given.
            finds();
            onClicks();

            // When offline with no cached list, the slider is left without an adapter until the
            // view is created again.
            if (mSliderAttachmentModels == null) {
                if (MCS.isOnline(v.getContext())) {
                    getVolly_Slider();
                }
            } else {
                initImageSlider();
            }
        } catch (Exception ex) {
            mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onCreate));
        }

        return v;
    }

    private void finds() {
        coordinatorLayout = v.findViewById(R.id.crd_layout);
    }

    private void onClicks() {


        v.findViewById(R.id.constraintLayout9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Context.getColor(int), used for the toolbar colour below, exists only from
                    // API 23 (Marshmallow), so older devices get a toast instead of the report.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Toast.makeText(view.getContext(), "به دلیل پایین بودن ورژن سیستم عامل اندروید شما این گزارش قابل نمایش نیست", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The report is chosen by filename and the student by keys; with server
                    // address S and stored id 42 this gives
                    // S/ati_report/report/index.php?filename=dars_exam_stu&keys=42. The id is read
                    // again here rather than taken from user_id, so it reflects the preference at
                    // click time.
                    String url = Server_Address + "/ati_report/report/index.php?filename=dars_exam_stu&keys=" + MCS.mySharedPreferences(view.getContext()).getString("active_user__id", "");

                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(view.getContext().getColor(R.color.toolbar_newUI));
                    builder.setShowTitle(false);
                    builder.enableUrlBarHiding();

                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(getActivity(), Uri.parse(url));

                } catch (Exception e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onClick));
                }
            }
        });

        v.findViewById(R.id.con_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Toast.makeText(view.getContext(), "به دلیل پایین بودن ورژن سیستم عامل اندروید شما این گزارش قابل نمایش نیست", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Same flow as the first tile, but asks for the parvandeh_tahsili_stu report.
                    String url = Server_Address + "/ati_report/report/index.php?filename=parvandeh_tahsili_stu&keys=" + MCS.mySharedPreferences(view.getContext()).getString("active_user__id", "");

                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(view.getContext().getColor(R.color.toolbar_newUI));
                    builder.setShowTitle(false);
                    builder.enableUrlBarHiding();

                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(getActivity(), Uri.parse(url));

                } catch (Exception e) {
                    mySnackbar.simpleSnackbar(coordinatorLayout, getString(R.string.messageCatch_onClick));
                }

            }
        });

        v.findViewById(R.id.con_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Toast.makeText(view.getContext(), "به دلیل پایین بودن ورژن سیستم عامل اندروید شما این گزارش قابل نمایش نیست", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Same flow again, for the karname_student report.
                String url = Server_Address + "/ati_report/report/index.php?filename=karname_student&keys=" + MCS.mySharedPreferences(view.getContext()).getString("active_user__id", "");

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(view.getContext().getColor(R.color.toolbar_newUI));
                builder.setShowTitle(false);
                builder.enableUrlBarHiding();

                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(getActivity(), Uri.parse(url));

            }
        });
    }


    /**
     * Requests the slider_student archive. The post carries the session from
     * MCS.getActiveUserSession, status get_archive and extra__id slider_student. The callbacks
     * below handle the reply, and only a result of ok changes the slider.
     */
    public void getVolly_Slider() {
        Map<String, String> postParam = new HashMap<>();
        postParam.put("active_user", MCS.getActiveUserSession(v.getContext()));
        postParam.put("status", "get_archive");
        postParam.put("extra__id", "slider_student");


        new myVolley(v.getContext(), user_id, postParam) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                try {

                    // The reply is parsed twice: first into response_structure to read result,
                    // then as a raw JsonObject to reach data.list_archive.
                    Connection.response_structure responseObject =
                            new Gson().fromJson(response, Connection.response_structure.class);
                    String result = responseObject.result;
                    Object data = responseObject.data;

                    if (result.equals("ok")) {

                        JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                        // Expects a reply shaped like
                        // {"result":"ok","data":{"list_archive":[...]}}. A missing data object
                        // throws and lands in the catch below, which toasts the message together
                        // with the raw response. A missing list_archive makes Gson return null,
                        // which initImageSlider treats like an empty list.
                        JsonElement jsonElement_data = jsonObject.get("data").getAsJsonObject().get("list_archive");

                        mSliderAttachmentModels = new Gson().fromJson(jsonElement_data, new TypeToken<List<AttachmentModel>>() {
                        }.getType());

                        // Runs from the network callback and replaces the slider's adapter with
                        // one built from the new list.
                        initImageSlider();


                    }


                } catch (Surface.OutOfResourcesException e) {
                    e.printStackTrace();
                    Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(v.getContext(), e.getMessage() + "Response : " + response, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                Toast.makeText(v.getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };

    }


    /**
     * Picks the adapter: a one-image placeholder when there is nothing to show, otherwise a
     * downloadable slider with one entry per archive item, in server order. Any exception is
     * swallowed, and the slider keeps whatever adapter it had before.
     */
    public void initImageSlider() {
        try {
            // An empty archive falls back to the bundled placeholder image
            if (mSliderAttachmentModels == null || mSliderAttachmentModels.size() == 0) {
                int[] images = {R.drawable.slider};
                mPhotoSliderAdapter = new PhotoSliderAdapter(getContext(), images);

            } else {

                List<DownloadablePhotoSlider.SliderModel> downloadablePhotoSliders = new ArrayList<>();


                for (AttachmentModel sliderAttachmentModel : mSliderAttachmentModels) {
                    DownloadablePhotoSlider.SliderModel downloadablePhotoSlider = new DownloadablePhotoSlider.SliderModel();
                    // Only the file id is carried over from each attachment; no other
                    // AttachmentModel field is read here.
                    downloadablePhotoSlider.setFileId(sliderAttachmentModel.getFileId());
                    downloadablePhotoSliders.add(downloadablePhotoSlider);
                }

                DownloadablePhotoSlider photoSlider = new DownloadablePhotoSlider(getContext(), downloadablePhotoSliders);
                // Each entry carries only a file id, and auto-download is switched on for the
                // slider built from them.
                photoSlider.setAutoDownloadEnabled(true);
                mPhotoSliderAdapter = photoSlider;

            }

            mSmartPhotoSliderView.setAdapter(mPhotoSliderAdapter);

        } catch (Exception e) {

        }
    }


}
