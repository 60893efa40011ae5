/*
 * Checks that locally changed survey answers and seen-news marks are sent to the school server by
 * Send_Async_Survey and Send_Seen_News_Async. The test signs in, lets a get_message push fill
 * student 5014's database, edits the rows with SQL, and calls both senders. It then asks the
 * server directly through ask, which posts a form to db_android.php using the session and server
 * address stored for 5014, and it polls until the server reports both the survey answer and the
 * seen date.
 */
package ir.zendalio.ati_school_student.Class;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import ir.zendalio.ati_school_student.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SendersTest {

    /** Asks the school server, as any client may, with this student's session; returns the answer's data. */
    private static JsonObject ask(Context app, String... form) {
        // The session goes first, so every request carries active_user; the rest of the form is
        // read as name, value pairs.
        StringBuilder body = new StringBuilder("active_user=" + SyncTest.pref(app, "5014", "active_user_session"));
        // Only values are URL-encoded and names are appended as given, so ask(app, "status",
        // "get_survey") posts active_user=...&status=get_survey; an odd-length form makes form[i +
        // 1] throw.
        for (int i = 0; i < form.length; i += 2) {
            body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        try {
            // The address comes from student 5014's preferences, so that student must be signed in
            // first; an empty address gives a MalformedURLException, which is an IOException and
            // so ends as an AssertionError.
            HttpURLConnection server = (HttpURLConnection) new URL(SyncTest.pref(app, "5014", "setting_server_address") + "/db_android.php").openConnection();
            server.setDoOutput(true);
            server.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            try (Reader in = new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)) {
                // The reply must be a JSON object whose data member is an object, or
                // getAsJsonObject throws.
                return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data");
            }
        } catch (java.io.IOException e) {
            // Turning IOException into an AssertionError lets surveyAnswered and seenOfEvent504
            // run inside waitFor's lambda without a checked exception.
            throw new AssertionError(e);
        }
    }

    private static boolean surveyAnswered(Context app) {
        // arr_survey holds the array as a JSON string, so it is parsed a second time; a missing
        // survey 61 gives false, which keeps waitFor polling.
        for (JsonElement s : JsonParser.parseString(ask(app, "status", "get_survey").get("arr_survey").getAsString()).getAsJsonArray()) {
            if ("61".equals(s.getAsJsonObject().get("survey__id").getAsString())) return "موافقم".equals(s.getAsJsonObject().get("option_name").getAsString());
        }
        return false;
    }

    private static String seenOfEvent504(Context app) {
        // function_data is likewise a JSON string, parsed again to read seen_date.
        String event = ask(app, "status", "get_message_student_new", "number_next", "102").get("function_data").getAsString();
        return JsonParser.parseString(event).getAsJsonObject().get("seen_date").getAsString();
    }

    @Test
    public void storedSurveyAnswersAndSeenNewsReachTheSchoolServer() throws Exception {
        Context app = SyncTest.signIn("0012345680", "2468");
        SyncTest.push(SyncTest.GET_MESSAGE);
        // The sync fills the local tables after push returns; max_message__id reaching 104 marks
        // it as done, so the edits below are not overwritten by it.
        AppHost.waitFor(() -> "104".equals(SyncTest.pref(app, "5014", "max_message__id")), 30);
        // The rows are changed directly in the student's database, giving both senders a changed
        // answer and a seen event to send.
        app.openOrCreateDatabase("ati_student_5014", 0, null).execSQL("update ati_survey set response_option__id = '611' where survey__id = '61'");
        app.openOrCreateDatabase("ati_student_5014", 0, null).execSQL(
                "update ati_event set seen = 2, sync = 1, seen_date = '1403/09/05', seen_time = '10:30' where event__id = '504'");

        assertTrue(new Send_Async_Survey(app, "5014").send_nomreh());
        assertTrue(new Send_Seen_News_Async(app, "5014").Send());
        // The server may show the changes only after some delay, so both checks are polled
        // together for up to 30 seconds.
        AppHost.waitFor(() -> surveyAnswered(app) && "1403/09/05".equals(seenOfEvent504(app)), 30);
    }
}
