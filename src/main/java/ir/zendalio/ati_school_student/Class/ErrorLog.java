/*
 * Shows an error message passed in the launching intent and, when the floating button is tapped,
 * hands the displayed text plus the optional "code" and "file_name" extras to
 * MCS.Log_CrashToTelegram before closing the screen. The extras are read once in onCreate and kept
 * in fields so the click listener can use them later.
 */
package ir.zendalio.ati_school_student.Class;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.zendalio.ati_school_student.R;

public class ErrorLog extends AppCompatActivity {
  /**
   * Both default to empty strings, so the report call gets "" rather than an unset value when the
   * launching intent lacks these keys.
   */
  String file_name="",code="";
  TextView txt;
  @Override
  protected void onCreate (Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_error_log);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if(extras.containsKey("file_name"))
        file_name=getIntent().getStringExtra("file_name");
      if(extras.containsKey("code"))
        code=getIntent().getStringExtra("code");
    }
    txt=findViewById(R.id.txt_errorLog);
    // The "message" extra is read outside the extras check, so it is shown even though the other
    // two keys are optional.
    txt.setText(getIntent().getStringExtra("message"));
    floatButtonOnClick();
  }
  private void floatButtonOnClick ()
  {
    FloatingActionButton fab=findViewById(R.id.fab_errorLog);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (View v)
      {
        // Sends the text as currently shown in the view, not a separately stored copy of the
        // message extra.
        MCS.Log_CrashToTelegram(getApplicationContext(),txt.getText().toString(),code,file_name);
        finish();
      }
    });
  }

  private void getValue ()
  {
    String  message=getIntent().getStringExtra("message");
    TextView txt=findViewById(R.id.txt_errorLog);
    txt.setText(message);
  }
}
