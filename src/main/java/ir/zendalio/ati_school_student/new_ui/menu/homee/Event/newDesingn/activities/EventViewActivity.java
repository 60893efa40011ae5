/*
 * Shows one event read-only. onCreate inflates the layout and sets up the toolbar so its
 * navigation icon closes the screen. It then fills the title, note, reminder, start and end fields
 * from an EventModel passed as a serializable intent extra. Each date string is parsed by
 * PersianDateParser into a PersianCalendar, and formatDate joins its day, month name and year with
 * the matching time string. After the fields are filled, the active user's "events" notifications
 * are cleared, both the system ones and the in-app ones.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.PersianNumberChanger;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.models.EventModel;

import java.util.Locale;

import persiandatepicker.util.PersianCalendar;
import persiandatepicker.util.PersianDateParser;

public class EventViewActivity extends AppCompatActivity {

    /**
     * Intent extra key under which callers must put a Serializable EventModel; onCreate casts
     * whatever it finds there to EventModel.
     */
    public static final String KEY_EVENT_MODEL = "event_model";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_view);

        Toolbar toolbar = findViewById(R.id.event_view_activity_toolbar);
        TextView txtTitle = findViewById(R.id.event_view_activity_txtTitle);
        TextView txtNote = findViewById(R.id.event_view_activity_txtNote);
        TextView txtReminder = findViewById(R.id.event_view_activity_txtReminder);
        TextView txtStart = findViewById(R.id.event_view_activity_txtStart);
        TextView txtEnd = findViewById(R.id.event_view_activity_txtEnd);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The tint is applied to whatever icon getNavigationIcon returns, so the toolbar layout
        // must supply a navigation icon, which is then drawn white.
        DrawableCompat.setTint(toolbar.getNavigationIcon(), Color.WHITE);
        // Clears the action bar's default title so only the layout's own title text is shown.
        setTitle(null);

        EventModel eventModel = (EventModel) getIntent().getSerializableExtra(KEY_EVENT_MODEL);
        // A missing extra gives null, and the fields keep their layout text; the notification
        // clearing below still runs.
        if (eventModel != null) {
            txtTitle.setText(eventModel.getTitle());
            txtNote.setText(eventModel.getDescription());

            // Reminder, start and end each pair a date string, parsed by PersianDateParser, with a
            // separate time string.
            txtReminder.setText(formatDate(
                    new PersianDateParser(eventModel.getReminderDate()).getPersianDate(),
                    eventModel.getReminderTime()));

            txtStart.setText(formatDate(
                    new PersianDateParser(eventModel.getStartDate()).getPersianDate(),
                    eventModel.getStartTime()));

            txtEnd.setText(formatDate(
                    new PersianDateParser(eventModel.getEndDate()).getPersianDate(),
                    eventModel.getEndTime()));
        }

        /**##################### START Clear Notification #####################*/
        NotificationUtil.clearNotifications(getApplicationContext(), 2000, "events", MCS.getMYActiveUser__Id(getApplicationContext()));
        // The in-app clear uses the same active user id and "events" key as the system clear
        // above, so each opening of this screen clears that user's event notifications in both
        // places.
        String userId = MCS.getMYActiveUser__Id(getApplicationContext());
        InAppNotificationUtil.clearInAppNotification(getApplicationContext(), userId, "events");
        /**##################### End Clear Notification #####################*/
    }

    /**
     * Formats with the fa locale. %2d pads a one-digit day with a leading space (day 7 gives "
     * 7"), and %04d zero-pads the year to four digits. The time goes through
     * PersianNumberChanger.convertENGtoPER and follows a fixed word after the date.
     */
    private String formatDate(PersianCalendar persianCalendar, String time) {
        return String.format(new Locale("fa"), "%2d %s %04d ساعت %s",
                persianCalendar.getPersianDay(),
                persianCalendar.getPersianMonthName(),
                persianCalendar.getPersianYear(),
                PersianNumberChanger.convertENGtoPER(time)
        );
    }
}
