/*
 * Shows a crash log read from a file, with its '#'-wrapped parts hidden, and lets the user send
 * the complete log to support. onCreate binds the views and wires the toolbar and send button,
 * then reads the log on a background thread and posts the filtered text back to the UI thread. The
 * unfiltered text stays in mExceptionMessage. Five quick toolbar taps display that text in full,
 * and the send button uploads it behind a progress dialog that closes the activity when the server
 * answers "ok".
 */
package ir.zendalio.ati_school_student.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExceptionActivity extends AppCompatActivity {
    private TextView txtExceptionMessage;
    private Toolbar mToolbar;
    private Button bntSend;
    private ProgressDialog mProgressDialog;
    private Exception mException;
    /**
     * Full, unfiltered log text. It is only set once the background read in readException has run,
     * so it is null before then.
     */
    private String mExceptionMessage;
    private android.widget.ProgressBar mProgressBar;
    /**
     * tapCount counts toolbar taps within the current two-second window, and schedulerStarted
     * marks that a reset for that window is already queued.
     */
    private int tapCount = 0;
    private boolean schedulerStarted = false;
    public static final String START_HIDDEN_MESSAGE_CHAR = "#";
    public static final String END_HIDDEN_MESSAGE_CHAR = "#";
    public static final String KEY_EXCEPTION = "key_exception";
    public static final String KEY_EXCEPTION_MESSAGE = "key_exception_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception);
        findViews();
        initViews();
        readException();
    }

    private void readException() {
        // A new single-thread executor is made on each call. shutdown below still lets the queued
        // read finish, but it accepts no more tasks, so the thread ends after the read.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            mExceptionMessage = FileUtil.readLogFile(getApplicationContext());
            String textToShow = removeHiddenWords(mExceptionMessage);
            // Views may only be touched on the main thread, so the filtered text and the spinner
            // change are posted back to it.
            Util.postOnMainThread(() -> {
                txtExceptionMessage.setText(textToShow);
                mProgressBar.setVisibility(View.GONE);
            });
        });
        executorService.shutdown();
    }

    private void initViews() {
        mToolbar.setNavigationOnClickListener(v -> finish());
        Drawable navigationIcon = mToolbar.getNavigationIcon();
        // The navigation icon is tinted white so it shows on the toolbar background.
        DrawableCompat.setTint(navigationIcon, Color.WHITE);
        bntSend.setOnClickListener(v -> sendExceptionToSupportTeam());
        mToolbar.setOnClickListener(v -> performOpenHiddenActivity());
    }

    // Five taps on the toolbar within two seconds reveal the full message
    private void performOpenHiddenActivity() {
        // The first tap of a burst queues a reset 2000 ms later. Taps at 0, 0.4, 0.8, 1.2 and 1.6
        // s reach a count of 5 and reveal the message. A sixth tap skips the == 5 check, and after
        // the reset a new burst must start from zero.
        if (!schedulerStarted) {
            new Handler().postDelayed(() -> {
                tapCount = 0;
                schedulerStarted = false;
            }, 2000);
            schedulerStarted = true;
        }
        tapCount++;
        if (tapCount == 5) {
            //show hidden message
            txtExceptionMessage.setText(mExceptionMessage);
        }
    }

    // Strips text enclosed between '#' markers
    private String removeHiddenWords(String message) {
        // The match is non-greedy, so "x#1#y#2#z" becomes "xyz" rather than "xz". A lone unpaired
        // '#' stays. Because '.' does not match line breaks, markers on different lines are not
        // removed.
        return message.replaceAll("#.*?#", "");
    }

    private void sendExceptionToSupportTeam() {
        showProgress();
        ErrorHandlerUtil.sendExceptionMessageToSupportTeam(this, mExceptionMessage, new OnVolleyResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only the exact string "ok" counts as success. Any other reply, including null,
                // is shown as a failure with the reply inserted into the message.
                if ("ok".equals(result)) {
                    // Once the dialog finishes its success state, the activity closes.
                    mProgressDialog.setProgressDone(getString(R.string.log_sent_to_supoort_success), new ProgressDialog.OnProgressCompleteListener() {
                        @Override
                        public void onProgressDone() {
                            finish();
                        }
                    });
                } else {
                    mProgressDialog.setProgressFailed(getString(R.string.sent_to_supoort_failed, result), null, true);
                }

            }

            @Override
            public void onError(ErrorHelper error) {
                // Transport or server errors are passed to the shared handler, which updates the
                // same dialog.
                ErrorHandlerUtil.handleProgressDialogError(mProgressDialog, error);
            }
        });
    }

    private void findViews() {
        txtExceptionMessage = findViewById(R.id.activity_exception_txtExceptionMessage);
        mToolbar = findViewById(R.id.activity_exception_toolbar);
        bntSend = findViewById(R.id.activity_exception_btnSend);
        mProgressBar = findViewById(R.id.activity_exception_progress);
    }

    private void showProgress() {
        // A new dialog is created for each send and kept in the field, so the callbacks above
        // update the dialog that is currently showing.
        mProgressDialog = ProgressDialog.getInstance(
                getString(R.string.sending_to_support_title), getString(R.string.please_wait));
        mProgressDialog.showProgressDialog(getSupportFragmentManager(), "send_to_support");
    }

}
