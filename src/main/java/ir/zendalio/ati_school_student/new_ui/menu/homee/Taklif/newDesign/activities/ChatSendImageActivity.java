/*
 * Shows one image at full screen height with an editable comment and hands both back to the
 * caller. The caller starts it for a result, passing the image path and an optional comment as
 * extras, plus an optional flag that blocks screenshots. Pressing send puts the edited comment and
 * the unchanged path into the result intent with RESULT_OK and finishes. Going back finishes
 * without setting a result, so the caller gets the default canceled result.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ortiz.touchview.TouchImageView;

import ir.zendalio.ati_school_student.R;

public class ChatSendImageActivity extends AppCompatActivity {

    /**
     * Each key is used in both directions: it is read from the starting intent and written again
     * into the result intent.
     */
    public static final String KEY_IMAGE_PATH = "key_image_path";
    public static final String KEY_COMMENT_TEXT = "key_comment_text";
    public static final String KEY_DISABLE_SCREENSHOT = "disable_screenshot";


    private String mImagePath;


    private EditText edtComment;
    private TextView txtComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The literal here matches KEY_DISABLE_SCREENSHOT. When the flag is set, FLAG_SECURE keeps
        // the window out of screenshots and screen recordings.
        if(getIntent().getBooleanExtra("disable_screenshot",false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);


        setContentView(R.layout.activity_chat_send_image);




        TouchImageView imgImage = findViewById(R.id.activity_chat_send_image_imgImage);
        ImageButton btnSend = findViewById(R.id.activity_chat_send_image_btnSend);
        edtComment = findViewById(R.id.activity_chat_send_image_edtCommentText);
        FrameLayout flImageRoot= findViewById(R.id.activity_chat_send_image_imageRoot);


        // The image view is forced to the display height in pixels, for example 1920 on a
        // 1080x1920 screen. When the layout supplied no params, new ones are created with that
        // height.
        int height = getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams layoutParams = imgImage.getLayoutParams();
        if(layoutParams!=null){

            layoutParams.height=height;
            imgImage.setLayoutParams(layoutParams);
        }else {

            imgImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
        }




        mImagePath=getIntent().getStringExtra(KEY_IMAGE_PATH);
        String commentText=getIntent().getStringExtra(KEY_COMMENT_TEXT);








        // Glide loads the path asynchronously and ties the request to this activity's lifecycle.
        Glide.with(this)
                .load(mImagePath)
                .into(imgImage);

        // A missing comment extra gives null, which leaves the field empty.
        edtComment.setText(commentText);

        btnSend.setOnClickListener(view -> sendResultBackAndClose());

    }


   @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Returns the comment as it is currently edited and the same image path the activity received.
     */
    private void sendResultBackAndClose() {
        Intent intent = new Intent();
        intent.putExtra(KEY_COMMENT_TEXT,edtComment.getText().toString());
        intent.putExtra(KEY_IMAGE_PATH,mImagePath);

        setResult(RESULT_OK,intent);
        finish();
    }
}
