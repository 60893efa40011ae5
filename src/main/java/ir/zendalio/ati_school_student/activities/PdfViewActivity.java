/*
 * Displays a PDF whose path comes from intent extras. It can optionally block screenshots and can
 * replace the title with an exam-end notice. When screenshots are allowed, the toolbar becomes the
 * action bar with download and share items. Download asks PermissionUtil for storage access, and
 * PermissionUtil reports back through onPermissionGranted and onPermissionDenied. Granting access
 * copies the file to device storage under the display name, or under the file's own name if there
 * is none.
 */
package ir.zendalio.ati_school_student.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rajat.pdfviewer.PdfQuality;
import com.rajat.pdfviewer.PdfRendererView;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.PermissionUtil;
import ir.zendalio.ati_school_student.Util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import persiandatepicker.util.PersianCalendar;
import persiandatepicker.util.TimeZones;

public class PdfViewActivity extends AppCompatActivity implements PermissionUtil.OnPermissionCallback {
    private PdfRendererView mPDFView;
    private Toolbar mToolbar;
    private TextView txtExpireDate;
    public static final String KEY_PDF_PATH = "pdf_path";
    public static final String KEY_PDF_NAME = "pdf_name";
    public static final String KEY_SHOW_EXPIRE_TIME = "show_expire_timer";
    public static final String KEY_EXPIRE_DATE_TIME = "expire_date_time";
    public static final String KEY_DISABLE_SCREENSHOT = "disable_screenshot";
    private boolean mDisableScreenShot;
    private File mPdfFile;
    private String mPdfFileName;
    private static final int REQ_CODE_STORAGE = 635;
    private PermissionUtil mPermissionUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // This flag is read before initViews and before the options menu is built, because both
        // branch on it.
        mDisableScreenShot = intent.getBooleanExtra(KEY_DISABLE_SCREENSHOT, false);
        if (mDisableScreenShot) {
            // FLAG_SECURE keeps the window out of screenshots and screen recordings.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_pdf_view);
        mPermissionUtil = new PermissionUtil(this, this);
        findViews();
        initViews();

        String pdfFilePath = intent.getStringExtra(KEY_PDF_PATH);
        // With a missing or empty path, mPdfFile stays null. The viewer is not initialised, and
        // both share and download do nothing.
        if (!TextUtils.isEmpty(pdfFilePath)) {
            mPdfFile = new File(pdfFilePath);
            mPDFView.initWithPath(mPdfFile.getPath(), PdfQuality.NORMAL);
        }

    }

    private void initViews() {
        Intent intent = getIntent();
        boolean shouldShowTimer = intent.getBooleanExtra(KEY_SHOW_EXPIRE_TIME, false);
        mPdfFileName = intent.getStringExtra(KEY_PDF_NAME);
        // In timer mode the expiry notice takes the place of the title, so the title is cleared.
        if (shouldShowTimer) {
            txtExpireDate.setVisibility(View.VISIBLE);
            txtExpireDate.setText(getEntExamTimeText());
            mToolbar.setTitle("");
        } else {
            txtExpireDate.setVisibility(View.GONE);

            mToolbar.setTitle(mPdfFileName);
        }
        // The toolbar only becomes the action bar in unprotected mode. Together with the check in
        // onCreateOptionsMenu, this keeps the share and download actions away from protected
        // documents.
        if (!mDisableScreenShot) {
            setSupportActionBar(mToolbar);
        }

        mToolbar.setNavigationOnClickListener(v -> onBackPressed());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mDisableScreenShot) {
            getMenuInflater().inflate(R.menu.share_download_menu, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_download) {
            checkPermissionAndSaveFile();
            return true;
        } else if (id == R.id.action_share) {
            openSharePanel();
            return true;
        }
        // Any other item, including ones handled elsewhere, is reported as not consumed.
        return false;
    }

    private void checkPermissionAndSaveFile() {
        // The outcome arrives later through the OnPermissionCallback methods. REQ_CODE_STORAGE is
        // what ties the result back to this request.
        mPermissionUtil.checkPermission(REQ_CODE_STORAGE, PermissionUtil.storagePermissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil needs the raw result to decide whether to call onPermissionGranted or
        // onPermissionDenied.
        mPermissionUtil.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (mPdfFile != null) {
            String title = mPdfFileName;
            // A missing or empty display name falls back to the file's own name on disk.
            title = TextUtils.isEmpty(title) ? mPdfFile.getName() : title;
            FileUtil.saveFileToDeviceStorage(this, title, mPdfFile);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    private void findViews() {
        mPDFView = (PdfRendererView) findViewById(R.id.pdf_view);
        txtExpireDate = (TextView) findViewById(R.id.timer_text_view);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void openSharePanel() {
        if (mPdfFile == null)
            return;
        Util.shareFile(this, mPdfFile);
    }

    private String getEntExamTimeText() {
        String expireDate = getIntent().getStringExtra(KEY_EXPIRE_DATE_TIME);
        // An English locale makes the parser expect ASCII digits whatever the device language is.
        // The extra must match "yyyy-MM-dd HH:mm:ss" exactly.
        Locale locale = new Locale("en");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        try {
            Date now = Calendar.getInstance(TimeZones.ASIA_TEHRAN.getTimeZone()).getTime();
            Date expireDateTime = dateFormat.parse(expireDate);
            // If the expiry is in the past, the "ended" text is shown. Otherwise the expiry is
            // shown as a Persian short date plus hour and minute.
            if (now.after(expireDateTime)) {
                return getString(R.string.exam_time_ended);
            } else {
                PersianCalendar calendar = new PersianCalendar(expireDateTime.getTime());
                return getString(R.string.exam_end_time_text_S, calendar.getPersianShortDate(),
                        Util.formatTime(calendar.get(PersianCalendar.HOUR_OF_DAY), calendar.get(PersianCalendar.MINUTE)));
            }
        } catch (Exception e) {
            return getString(R.string.exam_time_ended);
        }

    }
}
