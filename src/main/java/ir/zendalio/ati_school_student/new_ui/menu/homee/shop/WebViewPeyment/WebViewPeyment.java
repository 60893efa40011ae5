/*
 * Hosts the online payment page in a WebView and closes itself when the page navigates to one of
 * two marker URLs. onCreate reads the active user id from the preferences returned by
 * MCS.mySharedPreferences and passes getweb a gateway request URL carrying that id as the
 * customer__id parameter. getweb shows a progress dialog, configures the WebView and installs a
 * client that intercepts every navigation. The exit marker returns result code 10405 to the
 * caller, the success marker opens Shop, and any other URL loads in place. The hardware back key
 * is swallowed, so the page is left through the toolbar button or one of the markers.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.WebViewPeyment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.Shop;

public class WebViewPeyment extends AppCompatActivity {
    WebView web_view;
    String user_id;
    ProgressDialog progDailog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_peyment);
        try {
            findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            SharedPreferences share = MCS.mySharedPreferences(getApplicationContext());
            // Defaults to an empty string when the key is absent, and that value is appended to
            // the request URL unchanged.
            user_id = share.getString("active_user__id", "");

            getweb("http://t.school-shop.example/ati_visitor/ati_online_payment/gateways/zarinpal/Request.php?customer__id="+user_id);


        }catch (Exception e){
            Toast.makeText(WebViewPeyment.this,getString(R.string.messageCatch_onCreate),Toast.LENGTH_SHORT).show();

        }


    }

    private void getweb(String url){
        progDailog = ProgressDialog.show(this,
                "Loading"
                ,"Please wait...", true);
        // Cancelable, so the user can close the dialog; onPageFinished and both marker branches
        // also dismiss it.
        progDailog.setCancelable(true);

        web_view = findViewById(R.id.webview_);
        web_view.setVisibility(View.GONE);
        web_view.setVisibility(View.VISIBLE);
        web_view.getSettings().setJavaScriptEnabled(true);
        // Overview mode and a wide viewport together fit the page's width to the screen, and zoom
        // is left to the user.
        web_view.getSettings().setLoadWithOverviewMode(true);
        web_view.getSettings().setUseWideViewPort(true);
        web_view.getSettings().setBuiltInZoomControls(true);
        web_view. getSettings().setSupportZoom(true);

        web_view.setWebViewClient(new WebViewClient() {
            // Every path returns true, so the WebView never navigates on its own. Ordinary links
            // are loaded again through view.loadUrl, which lets each marker be caught before any
            // request is made for it. The dialog is shown first, and onPageFinished or the marker
            // branch dismisses it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progDailog.show();
                if (url.contains("http://exitme")) {
                    // The success branch sets no result, so the caller receives RESULT_CANCELED
                    // there and 10405 only on exit.
                    setResult(10405);
                    progDailog.dismiss();
                    finish();

                } else if (url.contains("http://onsuccess")) {
                    startActivity(new Intent(WebViewPeyment.this, Shop.class));
                    progDailog.dismiss();
                    finish();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progDailog != null) progDailog.dismiss();
            }
        });
        web_view.loadUrl(url);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Consuming both the press and the release of KEYCODE_BACK keeps it from reaching
        // onBackPressed, so the back key never finishes this activity. The toolbar button calls
        // onBackPressed directly and still works.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true; // consume.
        }
        return super.dispatchKeyEvent(event);
    }
}
