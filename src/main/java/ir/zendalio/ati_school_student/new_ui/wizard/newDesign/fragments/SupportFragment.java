/*
 * Shows support contacts, the app and Android versions, and turns each tap into an action outside
 * this screen: dialing a number, opening the website in a custom tab, opening social or chat
 * links, or starting NetworkTroubleshootActivity. All clickable views send their taps to one
 * onClick method, which branches on the view id to a dedicated opener. The phone and app-link
 * openers catch the failure raised when no app can handle the intent, and show a toast or log it
 * instead of crashing.
 */
package ir.zendalio.ati_school_student.new_ui.wizard.newDesign.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.troubleshoot.NetworkTroubleshootActivity;

public class SupportFragment extends Fragment {
    private Toolbar mToolbar;
    private TextView txtSaleManagerPhoneNumber1, txtSaleManagerPhoneNumber2, txtSupportPhoneNumber1,
            txtSupportPhoneNumber2, txtAppVersion, txtAndroidVersion;
    private ImageView imgInstagram, imgTelegram, imgWhatsapp, btnTroubleshoot;
    private TextView txtWebSiteAddress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the host activity's window to resize when the keyboard opens.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void initViews() {
        Drawable navIcon = mToolbar.getNavigationIcon();
        DrawableCompat.setTint(navIcon, Color.WHITE);
        // Prefers the activity's back dispatcher so any registered back callbacks run. Without an
        // activity it tries the NavController, and if the view has none, it falls back to the
        // fragment manager's back stack.
        mToolbar.setNavigationOnClickListener(view -> {
            if (getActivity() != null) {
                getActivity().getOnBackPressedDispatcher().onBackPressed();
            } else {
                try {
                    Navigation.findNavController(view).popBackStack();
                } catch (Exception ignored) {
                    getParentFragmentManager().popBackStack();
                }
            }
        });
        // Every tap goes through onClick, which picks the action by view id; a new clickable view
        // needs both a listener here and a branch there.
        txtSupportPhoneNumber1.setOnClickListener(view -> onClick(view));
        txtSupportPhoneNumber2.setOnClickListener(view -> onClick(view));
        txtSaleManagerPhoneNumber1.setOnClickListener(view -> onClick(view));
        txtSaleManagerPhoneNumber2.setOnClickListener(view -> onClick(view));
        txtWebSiteAddress.setOnClickListener(view -> onClick(view));
        imgInstagram.setOnClickListener(view -> onClick(view));
        imgTelegram.setOnClickListener(view -> onClick(view));
        imgWhatsapp.setOnClickListener(view -> onClick(view));
        btnTroubleshoot.setOnClickListener(view -> onClick(view));

        // Both version lines are filled through string resources with format arguments;
        // Build.VERSION.RELEASE is the user-visible Android version string.
        txtAppVersion.setText(getString(R.string.app_version_S, MCS.getCurrent_Version(getContext())));
        txtAndroidVersion.setText(getString(R.string.android_version_, Build.VERSION.RELEASE));
    }

    private void findViews(View view) {
        mToolbar = view.findViewById(R.id.support_fragment_toolbar);
        txtSupportPhoneNumber1 = view.findViewById(R.id.txt_support_phone_number_1);
        txtSupportPhoneNumber2 = view.findViewById(R.id.txt_support_phone_number_2);
        txtSaleManagerPhoneNumber1 = view.findViewById(R.id.txt_saleManagement_phone_number_1);
        txtSaleManagerPhoneNumber2 = view.findViewById(R.id.txt_saleManagement_phone_number_2);
        txtWebSiteAddress = view.findViewById(R.id.support_fragment_txtWebSiteAddress);
        imgInstagram = view.findViewById(R.id.support_fragment_img_instagram);
        imgTelegram = view.findViewById(R.id.support_fragment_img_telegram);
        imgWhatsapp = view.findViewById(R.id.support_fragment_img_whatsapp);
        txtAppVersion = view.findViewById(R.id.support_fragment_txtAppVersion);
        txtAndroidVersion = view.findViewById(R.id.support_fragment_txtAndroidVersion);
        btnTroubleshoot = view.findViewById(R.id.support_fragment_btnTroubleshoot);
    }

    private void onClick(View v) {
        int id = v.getId();
        // The phone entries dial whatever text the view shows at that moment, so the number in the
        // layout is the number that gets dialed.
        if (id == R.id.txt_support_phone_number_1) {
            openPhoneNumberInDevicePhoneApp(txtSupportPhoneNumber1.getText().toString());

        } else if (id == R.id.txt_support_phone_number_2) {
            openPhoneNumberInDevicePhoneApp(txtSupportPhoneNumber2.getText().toString());

        } else if (id == R.id.txt_saleManagement_phone_number_1) {
            openPhoneNumberInDevicePhoneApp(txtSaleManagerPhoneNumber1.getText().toString());

        } else if (id == R.id.txt_saleManagement_phone_number_2) {
            openPhoneNumberInDevicePhoneApp(txtSaleManagerPhoneNumber2.getText().toString());

        } else if (id == R.id.support_fragment_txtWebSiteAddress) {
            openWebSite();

        } else if (id == R.id.support_fragment_img_instagram) {
            openInstagram();

        } else if (id == R.id.support_fragment_img_telegram) {
            openTelegram();

        } else if (id == R.id.support_fragment_img_whatsapp) {
            openWhatsApp();

        } else if (id == R.id.support_fragment_btnTroubleshoot) {
            openTroubleShootActivity();
        }
    }

    private void openTroubleShootActivity() {
        // An explicit intent to an activity in this app, so no app lookup or catch is needed.
        Intent intent = new Intent(getContext(), NetworkTroubleshootActivity.class);
        startActivity(intent);
    }

    private void openWhatsApp() {
        try {
            // The package lookup only checks that the app is present; its result is not used.
            PackageManager packageManager = requireActivity().getPackageManager();
            // Throws NameNotFoundException when WhatsApp is not installed
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            String url = "https://chat.whatsapp.com/EXAMPLEINVITE";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            // Limiting the intent to that package makes resolveActivity return null when the app
            // cannot open the link, which leads to the same toast as a missing app.
            i.setPackage("com.whatsapp");
            if (i.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(i);
            } else {
                Toast.makeText(getContext(), getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getContext(), getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void openTelegram() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_support"));
            // With a package set, startActivity throws ActivityNotFoundException when that app is
            // missing instead of opening a browser; the broad catch shows the not-installed toast
            // for that or any other failure.
            intent.setPackage("org.telegram.messenger");
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(getContext(), getString(R.string.telegram_app_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    private void openInstagram() {
        try {
            Uri uri = Uri.parse("https://www.instagram.com/example_account/");
            // No package is set, so any app that handles the link, a browser included, may open
            // it; the catch runs only when nothing can.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getString(R.string.instagra_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    private void openWebSite() {
        // Util handles the custom tab; requireActivity throws if the fragment is no longer
        // attached.
        Util.openUrlInCustomTabBrowser(requireActivity(), "http://support.example");
    }

    private void openPhoneNumberInDevicePhoneApp(String phoneNumber) {
        // Removes every non-digit character, a leading plus included; for example "021-555 0123"
        // becomes "0215550123".
        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        final Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        try {
            startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            // If there is no dialer app, the tap has no visible effect; only the stack trace is
            // logged.
            e.printStackTrace();
        }
    }
}
