/*
 * Shows the page named by the url intent extra in a WebView, and closes at once with a toast when
 * that extra is missing. A progress dialog covers page loads: getweb opens it before the first
 * load, the WebViewClient reopens it for each link followed inside the view, and onPageFinished
 * dismisses it. The hardware back key is ignored, so the toolbar back button is the way out.
 */
package ir.zendalio.ati_school_student.new_ui.menu.report.webview;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.zendalio.ati_school_student.R;

public class WebViewReport extends AppCompatActivity {

    ProgressDialog progDailog;
    WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_report);


        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getIntent().getStringExtra("url") == null) {
            Toast.makeText(WebViewReport.this, "Not Set URL Extra", Toast.LENGTH_LONG).show();
            // Without a URL there is nothing to load, so the activity closes and getweb is
            // skipped.
            finish();
        } else {
            getweb(getIntent().getStringExtra("url"));
        }


    }

    private void getweb(String url) {


        progDailog = ProgressDialog.show(WebViewReport.this, "Loading", "Please wait...", true);
        progDailog.setCancelable(true);

        web_view = findViewById(R.id.webview_);
        web_view.setVisibility(View.GONE);
        web_view.setVisibility(View.VISIBLE);

        // JavaScript is turned on, the page is fitted to the screen width, and pinch zoom is
        // allowed.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setLoadWithOverviewMode(true);
        web_view.getSettings().setUseWideViewPort(true);
        web_view.getSettings().setBuiltInZoomControls(true);
        web_view.getSettings().setSupportZoom(true);

        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loadUrl keeps every followed link inside this WebView
                // instead of handing it to another app, and the dialog stays up until that page
                // finishes.
                progDailog.show();
                view.loadUrl(url);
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
        // The hardware back key is swallowed; only the toolbar back button leaves the screen
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {


            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
