/*
 * Gathers network diagnostics when its view is created. It shows each result in a text view and
 * appends a matching line to the view model shared with the hosting activity, which later sends
 * those lines to support. The SIM operator, VPN state, network type and app version are read
 * synchronously. The public IP lookup is a Volley request, and the connectivity check runs on a
 * background thread when the device reports being online, so those lines arrive later and in no
 * fixed order. A progress dialog stays up until the IP request ends, and a button opens the trace
 * route screen on top of this one.
 */
package ir.zendalio.ati_school_student.new_ui.troubleshoot.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ir.zendalio.ati_school_student.Class.GeneralVolley;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.troubleshoot.viewModel.TroubleShootViewModel;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows and collects app version, user ip, VPN status, network type, SIM operator
 * and network connection status.
 */
public class NetworkTroubleshootMainFragment extends Fragment {

    private TextView txtCurrentIp, txtVPNStatus, txtSIMOperator, txtNetworkType, txtInternetConnectionStatus, txtAppVersion;
    private RelativeLayout btnTraceRout;
    private TroubleShootViewModel mTroubleShootViewModel;
    /**
     * Created in showProgressDialog and dismissed only by the IP request callbacks.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_troubleshoot_main_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Obtained with the activity as owner, so this is the instance the activity sends. It must
        // exist before the checks below, since each of them appends to it.
        mTroubleShootViewModel = new ViewModelProvider(getActivity()).get(TroubleShootViewModel.class);
        findViews(view);
        initViews();
        // The dialog is shown here and handed to checkIpAddress, whose callbacks dismiss it, so it
        // stays up until the IP request succeeds or fails.
        showProgressDialog();
        getOperator();
        checkVpn();
        checkNetworkType();
        // Appends at once when offline, otherwise from a background task later, so its line may
        // land after the version and IP lines.
        checkInternetConnection(txtInternetConnectionStatus);

        String versionName = MCS.getCurrent_Version(getContext());

        // Set the version name text
        txtAppVersion.setText(versionName);
        mTroubleShootViewModel.append("App version = " + versionName);
        checkIpAddress(txtCurrentIp, mProgressDialog);

    }

    /**
     * Looks up the public ip through ipstack and dismisses the progress dialog when done.
     */
    private void checkIpAddress(TextView txtCurrentIp, ProgressDialog progressDialog) {
        String url = "http://api.ipstack.com/check?access_key=YOUR_IPSTACK_ACCESS_KEY";
        // The pending request holds the view and dialog only weakly, so it does not keep them
        // alive after the screen goes away; each is checked for null before use.
        WeakReference<TextView> weakReference = new WeakReference<>(txtCurrentIp);
        WeakReference<ProgressDialog> wProgressDialog = new WeakReference<>(progressDialog);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String ip;
                        // A reply that is not JSON, or that has no "ip" field, throws inside the
                        // try: Gson's get returns null for a missing field, so getAsString fails.
                        // In that case the report records "---" and the view is left unchanged.
                        try {
                            JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                            ip = jsonObject.get("ip").getAsString();
                            if (weakReference.get() != null) {
                                weakReference.get().setText(ip);
                            }
                            mTroubleShootViewModel.append("user ip = " + ip);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mTroubleShootViewModel.append("user ip = " + "---");
                        }

                        // The dialog is dismissed here after both parse success and failure, and
                        // again in the error listener, so it closes whichever way the request
                        // ends.
                        if (wProgressDialog.get() != null) {
                            wProgressDialog.get().dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request error the ip text view is not touched; only the placeholder goes
                // into the report.
                mTroubleShootViewModel.append("user ip = " + "---");
                if (wProgressDialog.get() != null) {
                    wProgressDialog.get().dismiss();
                }
            }
        });
        // The app's one queue, reached through the ip text view's context, read through the weak
        // reference right after it was created.
        GeneralVolley.getRequestQueue(weakReference.get().getContext()).add(stringRequest);
    }

    private void initViews() {
        btnTraceRout.setOnClickListener(view -> openTraceRoutFragment());
    }

    private void openTraceRoutFragment() {
        // add rather than replace keeps this fragment beneath the trace route screen, and
        // addToBackStack lets Back remove it. The tag is the one the activity looks up to block
        // sending during a trace.
        getParentFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_enter_anim, R.anim.fragment_slide_exit_anim,
                        R.anim.fragment_slide_pop_enter_anim, R.anim.fragment_slide_fade_pop_exit_anim)
                .add(R.id.activity_troubleshoot_fragmentContainer, TraceRouteFragment.class,
                        null, "trace_rout_fragment")
                .addToBackStack(null)
                .commit();
    }

    private void findViews(View view) {
        txtCurrentIp = view.findViewById(R.id.fragment_troubleshoot_txtIp);
        txtVPNStatus = view.findViewById(R.id.fragment_troubleshoot_txtVPNStatus);
        txtSIMOperator = view.findViewById(R.id.fragment_troubleshoot_txtOperator);
        txtNetworkType = view.findViewById(R.id.fragment_troubleshoot_txtNetworkConnectionWay);
        txtInternetConnectionStatus = view.findViewById(R.id.fragment_troubleshoot_txtConnectionStatus);
        txtAppVersion = view.findViewById(R.id.fragment_troubleshoot_txtAppVersion);
        btnTraceRout = view.findViewById(R.id.fragment_troubleshoot_btnTraceNetwork);
    }

    private void showProgressDialog() {
        mProgressDialog = ProgressDialog.getInstance(getString(R.string.getting_info), getString(R.string.please_wait));
        mProgressDialog.showProgressDialog(getParentFragmentManager(), "progress");
    }

    private void getOperator() {
        // The operator name is read twice, once for the view and once for the report line.
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        txtSIMOperator.setText(telephonyManager.getNetworkOperatorName());
        mTroubleShootViewModel.append("Operator = " + telephonyManager.getNetworkOperatorName());
    }

    private void checkVpn() {
        boolean vpnInUse = false;
        try {
            String iface = "";
            // Walks the device's network interfaces and tests the names of those that are up for
            // "tun", "ppp" or "pptp"; any match marks a VPN as in use. If listing the interfaces
            // throws, the check reports no VPN.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp())
                    iface = networkInterface.getName();
                Log.d("DEBUG", "IFACE NAME: " + iface);
                if (iface.contains("tun") || iface.contains("ppp") || iface.contains("pptp")) {
                    vpnInUse = true;
                }
            }

        } catch (SocketException e1) {
            e1.printStackTrace();
        }
        // An active VPN is shown in red and its absence in green, with a matching English line in
        // the report.
        if (vpnInUse) {
            txtVPNStatus.setText(R.string.active);
            mTroubleShootViewModel.append("VPN status = " + "VPN is connected");
            txtVPNStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorMaterialRed));
        } else {
            txtVPNStatus.setText(R.string.deactivated);
            mTroubleShootViewModel.append("VPN status = " + "VPN is NOT connected");
            txtVPNStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.light_green));
        }
    }

    private void checkNetworkType() {
        // getContext is null once the fragment is detached, so the check is skipped then.
        if (getContext() == null) {
            return;
        }

        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network nothing is shown or appended, so the report then has no network
        // type line.
        if (activeNetwork != null) {
            if (activeNetwork.isConnected()) {

                // connected to the internet
                int type = activeNetwork.getType();
                // Wi-Fi and mobile map to fixed labels; any other type shows and records the
                // platform's type name.
                if (type == ConnectivityManager.TYPE_WIFI) {
                    // connected to wifi
                    txtNetworkType.setText(R.string.WIFI);
                    mTroubleShootViewModel.append("Network type = " + "WIFI");
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    // connected to mobile data
                    txtNetworkType.setText(R.string.GPRS);
                    mTroubleShootViewModel.append("Network type = " + "GPRS");
                } else {
                    txtNetworkType.setText(activeNetwork.getTypeName());
                    mTroubleShootViewModel.append("Network type = " + activeNetwork.getTypeName());
                }
            } else {
                txtNetworkType.setText("---");
                mTroubleShootViewModel.append("Network type = " + "Not connected");
                // not connected to the internet
            }
        }
    }

    private void checkInternetConnection(final TextView txtInternetConnectionStatus) {
        // The quick MCS.isOnline check comes first. When it fails, the status is set and appended
        // synchronously, and no DNS lookup is made.
        if (!MCS.isOnline(txtInternetConnectionStatus.getContext())) {
            txtInternetConnectionStatus.setText(R.string.network_unavailable);
            txtInternetConnectionStatus
                    .setTextColor(ContextCompat.getColor(txtInternetConnectionStatus.getContext(),
                            R.color.colorMaterialRed));
            mTroubleShootViewModel.append("Network availability status = " + txtInternetConnectionStatus.getText());
            return;
        }
        final WeakReference<TextView> weakReference = new WeakReference<>(txtInternetConnectionStatus);
        // The DNS lookup blocks and Android forbids network access on the main thread, so it runs
        // on a new single-thread executor.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            if (isInternetAvailable()) {
                // If the view has been collected by the time the lookup returns, nothing is shown
                // and no status line is appended.
                final TextView textView = weakReference.get();
                if (textView != null) {
                    // The view update and the append run through Util.postOnMainThread. The
                    // appended text is read back from the view after setText, so it is the string
                    // resource just set.
                    Util.postOnMainThread(() -> {
                        textView.setText(R.string.network_available);
                        textView.setTextColor(ContextCompat.getColor(textView.getContext(),
                                R.color.light_green));
                        mTroubleShootViewModel.append("Network availability status = " + textView.getText());
                    });
                }
            } else {
                final TextView textView = weakReference.get();
                if (textView != null) {
                    Util.postOnMainThread(() -> {
                        textView.setText(R.string.network_unavailable);
                        textView.setTextColor(ContextCompat.getColor(textView.getContext(),
                                R.color.colorMaterialRed));
                        mTroubleShootViewModel.append("Network availability status = " + textView.getText());
                    });
                }
            }
        });
        // shutdown stops new tasks but lets the queued lookup finish, after which the executor's
        // thread ends.
        executor.shutdown();
    }

    /**
     * Checks whether a well-known host name can be resolved.
     */
    public static boolean isInternetAvailable() {
        // Blocks while the name resolves. Only UnknownHostException counts as unavailable, and any
        // other exception propagates to the caller.
        try {
            InetAddress.getByName("www.google.com");
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
