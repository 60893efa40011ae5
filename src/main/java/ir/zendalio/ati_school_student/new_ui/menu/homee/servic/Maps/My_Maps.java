/*
 * Shows a map and, once its tiles have loaded, asks a server every 15 seconds for a latitude and
 * longitude, then moves a single marker and the camera there. onCreate shows a progress dialog and
 * requests the map asynchronously. onMapReady places a starting marker and installs the callbacks.
 * The map-loaded callback closes the dialog and starts the polling loop. pollLiveLocation and
 * onDestroy share the handler and its current runnable, and the camera-move listener stores the
 * user's zoom so each live update keeps it.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.servic.Maps;

import android.app.ProgressDialog;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;

import java.util.HashMap;
import java.util.Map;

public class My_Maps extends FragmentActivity implements OnMapReadyCallback {


    /**
     * Created on the main thread, so posted runnables, and the map calls they lead to, run on the
     * UI thread.
     */
    Handler handler = new Handler();
    private GoogleMap mMap;
    LocationManager locationManager;
    Location mLastLocation;
    Marker mCurrLocationMarker;
    Double Befor_Latitude, Befor_Longitude;
    /**
     * Last zoom level seen while the camera moved; it starts at 11 and is reused by every live
     * update.
     */
    float zoom = 11;

    private ProgressDialog myProgress;
    LocationListener myLL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failure while inflating the layout or finding the map fragment closes the activity and
        // shows a Persian toast asking the user to contact support.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.my_maps);
            myProgress = new ProgressDialog(this);
            myProgress.setTitle("Map Loading ...");
            myProgress.setMessage("Please wait...");
            myProgress.setCancelable(true);
            myProgress.show();

            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // onMapReady is called later, on the main thread, once the map is ready; until then
            // mMap is null.
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            finish();
            Toast.makeText(this, "مشکلی در نمایش این قسمت به وجود آمده \n با پشتیبانی تماس بگیرید", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;


        LatLng startPosition = new LatLng(35.326116, 51.641398);
        mMap.addMarker(new MarkerOptions().position(startPosition).title("fffffffffffffffffffffff"));
        // The camera jumps to the start point, and the second animateCamera call supersedes the
        // zoom-13 one, so the view ends at zoom 15 with bearing 90 and tilt 40.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(startPosition));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(startPosition, 13));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(startPosition).zoom(15).bearing(90).tilt(40).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Polling starts only after the map has rendered, so the first request goes out 15 seconds
        // after loading finishes.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                myProgress.dismiss();
                pollLiveLocation();
            }
        });
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // Keeps zoom in step with the user's pinches, so later live updates don't reset it to a
        // fixed level.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            public void onCameraMove() {
                zoom = mMap.getCameraPosition().zoom;
            }
        });

    }

    public static final int REQUEST_ID_ACCESS_COURSE_FINE_LOCATION = 100;

    @Override
    public void onBackPressed() {
        finish();
    }

    Runnable runnable;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each run reassigns runnable before posting again, so at this point the field refers to
        // the post that is still pending.
        handler.removeCallbacks(runnable);
    }

    // Polls the live location every 15 seconds until the activity is destroyed
    private void pollLiveLocation() {
        // Each run first requests a location and then reschedules itself through pollLiveLocation,
        // which forms the repeating chain.
        runnable = new Runnable() {
            public void run() {
                getVolley_Location();
                pollLiveLocation();
            }
        };
        handler.postDelayed(runnable, 15000);
    }

    private void getVolley_Location() {
        // Empty string when no user id has been stored; the id is passed to myVolley together with
        // the session value.
        String user__id = MCS.mySharedPreferences(getApplicationContext()).getString("active_user__id", "");


        Map<String, String> map = new HashMap<>();
        map.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        map.put("status", "get_live_map");

        new myVolley(getApplicationContext(), user__id, map) {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Gson gson = new Gson();
                    // The reply is parsed into an envelope with a result string and an untyped
                    // data field; Gson turns JSON objects in data into LinkedTreeMap.
                    Connection.response_structure obj = gson.fromJson(response, Connection.response_structure.class);
                    String result = obj.result;
                    Object object = obj.data;

                    // Both coordinates go through toString and then parseDouble, so string and
                    // numeric JSON values both work. Any result other than "ok" leaves the map as
                    // it is.
                    if (result.equals("ok")) {
                        String latitude = ((LinkedTreeMap) object).get("latitude").toString();
                        String longitude = ((LinkedTreeMap) object).get("longitude").toString();

                        // Clearing removes the previous marker, including the start marker, so
                        // only one marker is shown at a time.
                        mMap.clear();

                        LatLng livePosition = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

                        mMap.addMarker(new MarkerOptions().position(livePosition).title("Live"));
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(livePosition));
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(livePosition, 13));
                        // Bearing 0 faces north, unlike the start view. Zoom comes from the field,
                        // so a user who zoomed to 17 stays at 17.
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(livePosition).zoom(zoom).bearing(0).tilt(40).build();
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }

                } catch (Surface.OutOfResourcesException e) {
                    e.printStackTrace();
                    Toast.makeText(My_Maps.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error, a missing key or a null result shows the exception message
                    // with the raw response appended.
                    Toast.makeText(My_Maps.this.getApplicationContext(), e.getMessage() + "Response : " + response, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

                Toast.makeText(My_Maps.this.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();


            }

        };
    }
}
