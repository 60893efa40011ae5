/*
 * Prints every entry of one SharedPreferences file, named by the KEY_STUDENT_ID extra, as plain
 * text. Without the extra, the detail view keeps its layout text.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;

import java.util.Map;

public class HiddenPreferenceViewActivity extends AppCompatActivity {

    /**
     * HiddenStudentListActivity fills this extra with a student id, which also serves as the
     * preferences file name.
     */
    public static final String KEY_STUDENT_ID = "key_stu_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_preference_view);
        TextView txtDetail = findViewById(R.id.activity_hidden_prefs_detail_txtDetail);

        String id = getIntent().getStringExtra(KEY_STUDENT_ID);
        if (id != null) {
            txtDetail.setText(getDetail(id));
        }
    }

    /**
     * Writes one block per key: key "level" holding 3 gives level = "3" and then a dashed line.
     * The order follows the map from getAll and is not sorted.
     */
    private String getDetail(String prefsName) {
        StringBuilder builder = new StringBuilder();
        SharedPreferences sharedPreferences = MCS.SharedPreferences(this, prefsName);
        Map<String, ?> values = sharedPreferences.getAll();
        for (String key : values.keySet()) {
            Object obj = values.get(key);
            builder.append(key + " = \"" + obj + "\"");
            builder.append(System.lineSeparator());
            builder.append("------------------");
            builder.append(System.lineSeparator());
        }
        return builder.toString();
    }
}
