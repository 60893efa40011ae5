/*
 * Part of the stand-in for the school app's servers, which can't be had here (see StubServer).
 * The school directory (school_code.php) and the school's own server: check_login_rest.php,
 * db_notactiveuser.php, db_android.php (one handler per status; channels, comments and homework
 * are in Channels) and the report pages. Every answer is computed from the data and the request.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Store.Fail;
import stubserver.Store.Session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import static stubserver.Store.array;
import static stubserver.Store.jsonText;
import static stubserver.Store.obj;
import static stubserver.Store.s;

final class SchoolServer {
    private static final String[] DAY_NAMES = {"", "شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه"};
    private static final String DEBTOR = "بدهکار", CREDITOR = "بستانکار";

    private SchoolServer() {
    }

    /** Runs a handler and wraps its data in the {"result","data"} envelope; a Fail becomes "error". */
    static Resp answer(Supplier<JsonObject> handler) {
        try {
            return Resp.json(Store.envelope("ok", handler.get()));
        } catch (Fail f) {
            return Resp.json(Store.envelope("error", f.data));
        }
    }

    static Resp directory(Store st, Req r) {
        return answer(() -> {
            String code = Store.digits(r.p("school_code").trim());
            JsonObject school = st.find("schools", "code", code);
            if (school == null) throw new Fail("مدرسه‌ای با این کد پیدا نشد");
            return obj("url", s(school, "url"), "name", s(school, "name"), "main_code", s(school, "main_code"));
        });
    }

    static Resp handle(Store st, Req r) {
        if (r.path.endsWith("/ati_report/report/index.php")) return report(st, r);
        if (r.path.endsWith("/check_login_rest.php")) return answer(() -> login(st, r));
        if (r.path.endsWith("/db_notactiveuser.php")) return answer(() -> forgetPassword(st, r));
        if (!r.path.endsWith("/db_android.php")) return Resp.html(404, "Not Found", r.path);
        return answer(() -> {
            Session ses = st.session(r.p("active_user"));
            String status = r.p("status");
            switch (status) {
                case "get_message_student_new": return nextMessage(st, ses, r);
                case "wp_student": return wpStudent(st, ses, r);
                case "get_session_archive": return archiveSession(st, ses);
                case "get_active_users": return activeUsers(st, ses);
                case "kick_active_user": return kick(st, ses, r);
                case "get_info_student": return infoStudent(st, ses, r);
                case "request_update_info": return requestUpdate(st, ses, r);
                case "change_password": return changePassword(st, ses, r);
                case "check_online_class_student": return onlineClasses(st, ses);
                case "enter_virtual_class_student": return enterClass(st, ses, r);
                case "traffic_virtualclass": return traffic(st, ses, r);
                case "getrecordings_virtualclass": return recordings(st, ses, r);
                case "get_survey": return surveys(st, ses);
                case "responc_survey": return answerSurvey(st, ses, r);
                case "set_seen_event": return seenEvents(st, ses, r);
                case "book_list": return obj("rows", jsonText(st.list("books")));
                case "acc_student": return turnover(st, ses, r);
                case "get_archive": return slider(st, r);
                case "get_live_map": return liveMap(st, ses);
                case "get_cancel_travel": return cancelledTrips(st, ses, r);
                case "insert_upadte_cancel_travel": return cancelTrip(st, ses, r);
                case "send_sms_alarm_area_service": return smsAlarm(st, ses, r);
                case "get_driver_info": return driver(st, ses);
                default: return Channels.handle(st, ses, r, status);
            }
        });
    }

    // ---- login and account

    private static JsonObject login(Store st, Req r) {
        JsonObject school = st.school(r.path);
        String user = Store.digits(r.p("username").trim());
        List<JsonObject> accounts = st.rows("accounts", a -> user.equals(s(a, "username")) && st.inSchool(a, school));
        JsonObject account = accounts.isEmpty() ? null : accounts.get(0);
        if (account == null || !r.p("password").equals(s(account, "password"))) {
            throw new Fail("نام کاربری یا رمز عبور اشتباه است").with("error_code", "invaled_userpass");
        }
        if (!r.p("last_version").isEmpty() && Store.compareVersions(r.p("last_version"), s(school, "min_app_version")) < 0) {
            throw new Fail("نسخه برنامه قدیمی است؛ لطفاً آن را به‌روز کنید").with("error_code", "error_min_version");
        }
        Session ses = st.login(account, r);
        JsonObject stu = st.student(ses.student), info = stu.getAsJsonObject("info");
        return obj("server_version", s(school, "server_version"), "active_user__id", ses.student,
                "active_session_id", ses.token, "active_user_namefam", st.fullName(ses.student), "user_type", ses.userType,
                "pattern", "", "active_user_address", s(info, "address"), "active_user_name", s(stu, "name"),
                "active_user_family", s(stu, "family"), "active_user_mobile", s(info, "tel2"),
                "name_class", st.className(s(stu, "class__id")), "branch_name", s(school, "branch"),
                "father", s(stu, "father"), "mellicode", s(stu, "mellicode"), "profile_image_id", s(stu, "profile_image_id"));
    }

    private static JsonObject forgetPassword(Store st, Req r) {
        if (!"forget_password".equals(r.p("status"))) throw new Fail("درخواست نامعتبر: " + r.p("status"));
        String code = Store.digits(r.p("mellicode").trim()), mobile = Store.digits(r.p("mobile").trim());
        JsonObject stu = st.find("students", "mellicode", code);
        if (stu == null || !st.inSchool(stu, st.school(r.path)) || mobile.isEmpty() || !mobile.equals(s(stu.getAsJsonObject("info"), "tel2"))) {
            throw new Fail("کد ملی و شماره همراه با اطلاعات مدرسه یکی نیست");
        }
        JsonObject account = st.find("accounts", "username", code);
        return obj("message", "نام کاربری " + s(account, "username") + " و رمز عبور به شماره "
                + mobile.substring(0, 4) + "***" + mobile.substring(mobile.length() - 4) + " پیامک شد");
    }

    private static JsonObject archiveSession(Store st, Session ses) {
        String token = Store.token();
        st.archiveSessions.put(token, ses.token);
        return obj("session", token);
    }

    private static JsonObject activeUsers(Store st, Session ses) {
        List<JsonObject> rows = new ArrayList<>();
        for (Session o : st.sessions.values()) {
            if (!o.username.equals(ses.username)) continue;
            rows.add(obj("type", o == ses ? "self" : "other", "session", o.token, "last_activity", o.last,
                    "device_type", o.device, "device_serial", o.serial, "device_ip", o.ip));
        }
        return obj("rows", jsonText(array(rows)));
    }

    private static JsonObject kick(Store st, Session ses, Req r) {
        Session target = st.sessions.get(r.p("active_user_session"));
        if (target == null || !target.username.equals(ses.username)) throw new Fail("این نشست پیدا نشد");
        st.sessions.remove(target.token);
        return obj("message", "نشست " + target.device + " بسته شد");
    }

    private static JsonObject ownStudent(Store st, Session ses, String studentId) {
        if (!ses.student.equals(studentId)) throw new Fail("دسترسی به اطلاعات این دانش‌آموز ممکن نیست");
        return st.student(studentId);
    }

    private static JsonObject infoStudent(Store st, Session ses, Req r) {
        JsonObject stu = ownStudent(st, ses, r.p("student__id"));
        JsonObject rows = stu.getAsJsonObject("info").deepCopy();
        rows.addProperty("namefam", st.fullName(ses.student));
        rows.addProperty("mellicode", s(stu, "mellicode"));
        for (String k : new ArrayList<>(rows.keySet())) rows.addProperty("status_" + k, "0");
        if (stu.has("requests")) {
            for (JsonElement e : stu.getAsJsonArray("requests")) rows.addProperty(statusKey(e.getAsJsonObject()), "1");
        }
        return obj("rows", rows);
    }

    /** The status_* field of the profile form that a change request is for. */
    private static String statusKey(JsonObject request) {
        String type = s(request, "type"), field = s(request, "field_name");
        return "status_" + field + (type.equals("student_parent_f") ? "_father" : type.equals("student_parent_m") ? "_mother" : "");
    }

    private static JsonObject requestUpdate(Store st, Session ses, Req r) {
        JsonObject stu = st.student(ses.student);
        JsonArray requests = stu.has("requests") ? stu.getAsJsonArray("requests") : new JsonArray();
        JsonArray sent = Store.parseArray(r.p("arr_info"));
        for (JsonElement e : sent) {
            JsonObject q = e.getAsJsonObject();
            String key = statusKey(q).substring(7);
            if (!stu.getAsJsonObject("info").has(key)) throw new Fail("فیلد نامعتبر: " + s(q, "field_name"));
            requests.add(obj("type", s(q, "type"), "field_name", s(q, "field_name"), "comment", s(q, "comment"), "datetime", Store.jalaliNow()));
        }
        stu.add("requests", requests);
        return obj("message", sent.size() + " درخواست تغییر ثبت شد و پس از تأیید مدرسه اعمال می‌شود");
    }

    private static JsonObject changePassword(Store st, Session ses, Req r) {
        if (!Store.digits(r.p("username").trim()).equals(ses.username)) throw new Fail("نام کاربری با حساب واردشده یکی نیست");
        if (r.p("password").length() < 4) throw new Fail("رمز عبور باید دست‌کم ۴ نویسه باشد");
        st.find("accounts", "username", ses.username).addProperty("password", r.p("password"));
        return obj("message", "رمز عبور تغییر کرد");
    }

    // ---- timetable, sync and the full download

    static List<JsonObject> classWps(Store st, String classId) {
        return st.rows("weekly_program", w -> classId.equals(s(w, "class__id")));
    }

    static JsonObject lesson(Store st, JsonObject wp) {
        return st.find("lessons", "dars__id", s(wp, "dars__id"));
    }

    private static List<JsonObject> timetable(Store st, String student) {
        List<JsonObject> rows = new ArrayList<>();
        String cls = st.classOf(student);
        for (JsonObject wp : classWps(st, cls)) {
            JsonArray days = wp.getAsJsonArray("days");
            for (int i = 0; i < days.size(); i++) {
                JsonArray d = days.get(i).getAsJsonArray();
                JsonObject zang = st.find("zang", "zang__id", d.get(1).getAsString());
                rows.add(obj("darsdays__id", s(wp, "weeklyprogram__id") + i, "dayofweek__id", d.get(0).getAsString(),
                        "dayname", DAY_NAMES[d.get(0).getAsInt()], "weeklyprogram__id", s(wp, "weeklyprogram__id"),
                        "dars__id", s(wp, "dars__id"), "zang__id", s(zang, "zang__id"), "student__id", student,
                        "class_name", st.className(cls), "teacher_name", st.fullName(s(wp, "teacher__id")),
                        "fromtime", s(zang, "fromtime"), "fromtime2", "", "totime", s(zang, "totime"), "totime2", "",
                        "dars_name", s(lesson(st, wp), "name"), "term_name", s(wp, "term_name"),
                        "startdate", "0", "startdate2", "0", "enddate2", "0", "enddate", "0"));
            }
        }
        return rows;
    }

    private static JsonObject scoreRow(Store st, JsonObject n) {
        JsonObject wp = st.find("weekly_program", "weeklyprogram__id", s(n, "weeklyprogram__id"));
        return obj("nomreh__id", s(n, "nomreh__id"), "date_fa", s(n, "date_fa"), "date_fa2", "", "student__id", s(n, "student__id"),
                "weeklyprogram__id", s(n, "weeklyprogram__id"), "examtype_id", s(n, "examtype__id"), "valuee", s(n, "valuee"),
                "comment", s(n, "comment"), "status", s(n, "status"), "timee", s(n, "timee"), "timee2", "",
                "sequence", s(n, "date_fa") + " " + s(n, "timee"), "user__id", s(n, "user__id"),
                "examtime__id", s(n, "examtime__id"), "goal_dars__id", s(lesson(st, wp), "goal_dars__id"));
    }

    private static JsonObject attendanceRow(Store st, JsonObject a) {
        JsonObject row = a.deepCopy();
        row.addProperty("name_zang", s(st.find("zang", "zang__id", s(a, "zang__id")), "name"));
        return row;
    }

    private static JsonObject eventRow(JsonObject e) {
        JsonObject row = e.deepCopy();
        row.remove("files");
        row.remove("class__id");
        row.remove("seen");
        return row;
    }

    private static List<JsonObject> eventArchive(Store st, JsonObject e) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement f : e.getAsJsonArray("files")) {
            JsonObject a = st.attachment(f.getAsString());
            rows.add(obj("event_archive__id", s(e, "event__id") + "-" + f.getAsString(), "event__id", s(e, "event__id"),
                    "file__id", f.getAsString(), "file_type", s(a, "file_type"), "description", s(a, "file_name")));
        }
        return rows;
    }

    static boolean forClass(JsonObject row, String classId) {
        return s(row, "class__id").isEmpty() || s(row, "class__id").equals(classId);
    }

    private static int receivers(Store st, JsonObject row) {
        return st.rows("students", stu -> forClass(row, s(stu, "class__id"))).size();
    }

    /** Rows that a pending sync message brings: left out of the full download. */
    private static Set<String> pending(Store st) {
        Set<String> refs = new HashSet<>();
        st.list("messages").forEach(m -> refs.add(s(m.getAsJsonObject(), "ref")));
        return refs;
    }

    private static JsonObject wpStudent(Store st, Session ses, Req r) {
        JsonObject stu = ownStudent(st, ses, r.p("student_id"));
        String id = ses.student, cls = s(stu, "class__id");
        Set<String> pending = pending(st);
        Set<String> wps = new HashSet<>();
        classWps(st, cls).forEach(w -> wps.add(s(w, "weeklyprogram__id")));
        List<JsonObject> goals = new ArrayList<>(), scores = new ArrayList<>(), exams = new ArrayList<>(),
                events = new ArrayList<>(), archive = new ArrayList<>(), attendance = new ArrayList<>();
        for (JsonObject wp : classWps(st, cls)) {
            JsonObject l = lesson(st, wp);
            goals.add(obj("goal_dars__id", s(l, "goal_dars__id"), "name", s(l, "name"), "dars__id", s(l, "dars__id")));
        }
        for (JsonObject n : st.rows("scores", n -> id.equals(s(n, "student__id")) && !pending.contains(s(n, "nomreh__id")))) {
            scores.add(scoreRow(st, n));
        }
        for (JsonObject e : st.rows("examtimes", e -> wps.contains(s(e, "weeklyprogram__id")))) {
            JsonObject row = e.deepCopy();
            for (String k : new String[]{"datee2", "timee2", "todate2", "nomreh_date2"}) row.addProperty(k, "");
            exams.add(row);
        }
        for (JsonObject e : st.rows("events", e -> forClass(e, cls) && !pending.contains(s(e, "event__id")))) {
            events.add(eventRow(e));
            archive.addAll(eventArchive(st, e));
        }
        for (JsonObject a : st.rows("attendance", a -> id.equals(s(a, "student__id")) && !pending.contains(s(a, "attendance_enzebat__id")))) {
            attendance.add(attendanceRow(st, a));
        }
        JsonObject stuRow = obj("student__id", id, "name", s(stu, "name"), "family", s(stu, "family"),
                "student_number", s(stu, "student_number"), "father", s(stu, "father"), "name_branch", s(st.school(r.path), "branch"),
                "name_class", st.className(cls), "mellicode", s(stu, "mellicode"), "profile_image_id", s(stu, "profile_image_id"));
        return obj("rows_wp", jsonText(array(timetable(st, id))), "rows_goal_dars", jsonText(array(goals)),
                "rows_stu", jsonText(array(List.of(stuRow))), "rows_nomreh", jsonText(array(scores)),
                "rows_exam", jsonText(array(exams)), "rows_examtype", jsonText(st.list("examtypes")),
                "rows_nomrehcomment", jsonText(st.list("score_comments")), "rows_zang", jsonText(st.list("zang")),
                "rows_events", jsonText(array(events)), "rows_events_archive", jsonText(array(archive)),
                "rows_attendance_enzebat", jsonText(array(attendance)),
                "last_message__id", s(st.school(r.path), "first_message_id"));
    }

    /** The function_data of a sync message for this student, or null when it isn't for them. */
    private static JsonObject messageData(Store st, String function, String ref, String student) {
        String cls = st.classOf(student);
        switch (function) {
            case "update_nomreh": {
                JsonObject n = st.find("scores", "nomreh__id", ref);
                if (n == null || !student.equals(s(n, "student__id"))) return null;
                JsonObject row = scoreRow(st, n);
                row.add("examtype__id", row.remove("examtype_id"));
                return row;
            }
            case "update_attendance_enzebat": {
                JsonObject a = st.find("attendance", "attendance_enzebat__id", ref);
                return a == null || !student.equals(s(a, "student__id")) ? null : attendanceRow(st, a);
            }
            case "update_event": {
                JsonObject e = st.find("events", "event__id", ref);
                if (e == null || !forClass(e, cls)) return null;
                JsonObject row = eventRow(e);
                row.addProperty("count_receiver", String.valueOf(receivers(st, e)));
                JsonObject seen = e.has("seen") ? e.getAsJsonObject("seen").getAsJsonObject(student) : null;
                for (String k : new String[]{"seen_date", "seen_time", "receive_date", "receive_time"}) row.addProperty(k, s(seen, k));
                row.add("event_archive", array(eventArchive(st, e)));
                return row;
            }
            case "update_survey": {
                JsonObject sv = st.find("surveys", "survey__id", ref);
                return sv == null || !forClass(sv, cls) ? null : obj("survey__id", ref, "question", s(sv, "question"),
                        "comment", s(sv, "comment"), "survey_option", sv.get("options"));
            }
            case "start_virtual_class": {
                JsonObject wp = st.find("weekly_program", "weeklyprogram__id", ref);
                if (wp == null || !s(wp, "class__id").equals(cls) || !"1".equals(s(wp, "vc_open"))) return null;
                String lesson = s(lesson(st, wp), "name");
                return obj("title", "کلاس مجازی " + lesson + " شروع شد", "content", st.fullName(s(wp, "teacher__id")) + " کلاس را باز کرد",
                        "name_dars", lesson, "wp_id", ref);
            }
            default:
                return null;
        }
    }

    private static JsonObject nextMessage(Store st, Session ses, Req r) {
        int first = st.school(r.path).get("first_message_id").getAsInt(), next;
        try {
            next = Integer.parseInt(Store.digits(r.p("number_next").trim()));
        } catch (NumberFormatException e) {
            next = 0;
        }
        if (next < first) {
            return obj("user__id", ses.student, "function_name", "message__id_less_than_server", "function_data", "",
                    "max_message__id", String.valueOf(first - 1));
        }
        JsonArray messages = st.list("messages");
        for (int i = next - first; i < messages.size(); i++) {
            JsonObject m = messages.get(i).getAsJsonObject();
            JsonObject data = messageData(st, s(m, "function_name"), s(m, "ref"), ses.student);
            if (data != null) {
                return obj("user__id", ses.student, "function_name", s(m, "function_name"), "function_data", jsonText(data),
                        "max_message__id", String.valueOf(first + i));
            }
        }
        return obj("user__id", ses.student, "function_name", "", "function_data", "", "max_message__id", "0");
    }

    // ---- virtual classes

    private static JsonObject classWp(Store st, Session ses, String wpId) {
        JsonObject wp = st.find("weekly_program", "weeklyprogram__id", wpId);
        if (wp == null || !s(wp, "class__id").equals(st.classOf(ses.student))) throw new Fail("این درس در برنامه کلاس شما نیست");
        return wp;
    }

    private static JsonObject onlineClasses(Store st, Session ses) {
        List<JsonObject> live = new ArrayList<>();
        for (JsonObject wp : classWps(st, st.classOf(ses.student))) {
            if (!"1".equals(s(wp, "vc_open"))) continue;
            live.add(obj("weeklyprogram__id", s(wp, "weeklyprogram__id"), "name_dars", s(lesson(st, wp), "name"),
                    "name_teacher", st.fullName(s(wp, "teacher__id"))));
        }
        return obj("info_class", array(live));
    }

    private static JsonObject enterClass(Store st, Session ses, Req r) {
        JsonObject wp = st.find("weekly_program", "weeklyprogram__id", r.p("wp_id"));
        if (wp == null || !s(wp, "class__id").equals(st.classOf(ses.student)) || !wp.has("virtualclass__id")) {
            throw new Fail("برای این درس کلاس مجازی تعریف نشده است").with("exception", "Class_Not_Defined")
                    .with("exception_code", "4004").with("session_id", ses.token);
        }
        if (!"1".equals(s(wp, "vc_open"))) throw new Fail("کلاس هنوز توسط معلم شروع نشده است");
        return obj("info_class", obj("urlclass", s(wp, "urlclass"), "virtualclass__id", s(wp, "virtualclass__id"),
                "operator", s(wp, "operator")));
    }

    private static JsonObject traffic(Store st, Session ses, Req r) {
        JsonObject wp = st.find("weekly_program", "virtualclass__id", r.p("virtualclass__id"));
        if (wp == null) throw new Fail("کلاس مجازی پیدا نشد");
        if (!wp.has("traffic")) wp.add("traffic", new JsonArray());
        wp.getAsJsonArray("traffic").add(obj("student__id", ses.student, "traffic_status", r.p("traffic_status"), "datetime", Store.jalaliNow()));
        return obj("message", "ثبت شد");
    }

    private static JsonObject recordings(Store st, Session ses, Req r) {
        classWp(st, ses, r.p("wp__id"));
        List<JsonObject> rows = st.rows("recordings", x -> r.p("wp__id").equals(s(x, "weeklyprogram__id")));
        return obj("list_records", array(rows));
    }

    // ---- survey, finance, slider

    private static JsonObject surveys(Store st, Session ses) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject sv : st.rows("surveys", x -> forClass(x, st.classOf(ses.student)))) {
            JsonObject responses = sv.getAsJsonObject("responses");
            List<String> chosen = new ArrayList<>();
            if (responses.has(ses.student)) {
                for (JsonElement o : options(sv, responses.getAsJsonArray(ses.student))) chosen.add(s(o.getAsJsonObject(), "option_name"));
            }
            rows.add(obj("survey__id", s(sv, "survey__id"), "question", s(sv, "question"), "comment", s(sv, "comment"),
                    "expire_date", s(sv, "expire_date"), "datee", s(sv, "datee"), "option_name", String.join(",", chosen),
                    "multiselect", sv.get("multiselect").getAsInt(), "number_response", responses.size(),
                    "number_receiver", receivers(st, sv), "survey_option", sv.get("options")));
        }
        return obj("arr_survey", jsonText(array(rows)));
    }

    private static JsonArray options(JsonObject survey, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            for (JsonElement o : survey.getAsJsonArray("options")) {
                if (id.getAsString().equals(s(o.getAsJsonObject(), "survey_option__id"))) out.add(o);
            }
        }
        return out;
    }

    private static JsonObject answerSurvey(Store st, Session ses, Req r) {
        if (!r.p("survey__id").isEmpty()) return obj("arr_option", answer(st, ses, r.p("survey__id"), Store.parseArray(r.p("responc_survey_option"))));
        // The older form: [{survey__id, response_option__id}], one chosen option per survey.
        JsonArray all = new JsonArray();
        for (JsonElement e : Store.parseArray(r.p("responc_survey_option"))) {
            JsonArray ids = new JsonArray();
            ids.add(s(e.getAsJsonObject(), "response_option__id"));
            all.addAll(answer(st, ses, s(e.getAsJsonObject(), "survey__id"), ids));
        }
        return obj("arr_option", all);
    }

    private static JsonArray answer(Store st, Session ses, String surveyId, JsonArray ids) {
        JsonObject sv = st.need("surveys", "survey__id", surveyId, "نظرسنجی پیدا نشد");
        if (!forClass(sv, st.classOf(ses.student))) throw new Fail("این نظرسنجی برای کلاس شما نیست");
        if (s(sv, "expire_date").compareTo(Store.today()) < 0) throw new Fail("مهلت این نظرسنجی تمام شده است");
        JsonArray chosen = options(sv, ids);
        if (chosen.size() == 0 || chosen.size() != ids.size()) throw new Fail("گزینه‌ای از این نظرسنجی انتخاب نشده است");
        if (chosen.size() > sv.get("multiselect").getAsInt()) throw new Fail("حداکثر " + s(sv, "multiselect") + " گزینه را می‌توانید انتخاب کنید");
        sv.getAsJsonObject("responses").add(ses.student, ids);
        return chosen;
    }

    /** Marks events as seen by the student, with the date and time the app sends; later sync messages carry them. */
    private static JsonObject seenEvents(Store st, Session ses, Req r) {
        for (JsonElement e : Store.parseArray(r.p("arr_event__id"))) {
            JsonObject seen = e.getAsJsonObject(), event = st.find("events", "event__id", s(seen, "event__id"));
            if (event == null || !forClass(event, st.classOf(ses.student))) continue;
            if (!event.has("seen")) event.add("seen", new JsonObject());
            event.getAsJsonObject("seen").add(ses.student, obj("seen_date", s(seen, "seen_date"), "seen_time", s(seen, "seen_time")));
        }
        return new JsonObject();
    }

    private static JsonObject turnover(Store st, Session ses, Req r) {
        ownStudent(st, ses, r.p("stu_id"));
        List<JsonObject> rows = st.rows("turnover", t -> ses.student.equals(s(t, "student__id")));
        Map<String, Long> debt = new LinkedHashMap<>();
        for (JsonObject t : rows) {
            long amount = Long.parseLong(s(t, "amount"));
            debt.merge(s(t, "babat"), DEBTOR.equals(s(t, "tashkhis")) ? amount : -amount, Long::sum);
        }
        List<JsonObject> acc = new ArrayList<>(), last = new ArrayList<>();
        debt.forEach((babat, sum) -> acc.add(obj("debt", String.valueOf(sum), "tashkhis", sum > 0 ? DEBTOR : sum < 0 ? CREDITOR : "تسویه",
                "babat", babat, "babat_name", s(st.find("payment_reasons", "babat", babat), "babat_name"))));
        rows.sort((a, b) -> s(b, "datee").compareTo(s(a, "datee")));
        for (JsonObject t : rows.subList(0, Math.min(10, rows.size()))) {
            last.add(obj("datee", s(t, "datee"), "amount", s(t, "amount"), "group__id", s(t, "group__id"),
                    "tashkhis", s(t, "tashkhis"), "description", s(t, "description")));
        }
        return obj("rows_acc", jsonText(array(acc)), "rows_10_acc", jsonText(array(last)));
    }

    private static JsonObject slider(Store st, Req r) {
        JsonArray list = new JsonArray();
        JsonObject archives = st.db.getAsJsonObject("archives");
        if (archives.has(r.p("extra__id"))) {
            for (JsonElement id : archives.getAsJsonArray(r.p("extra__id"))) list.add(st.attachment(id.getAsString()));
        }
        return obj("list_archive", list);
    }

    // ---- school bus

    private static JsonObject bus(Store st, Session ses) {
        JsonObject d = st.db.getAsJsonObject("driver");
        for (JsonElement id : d.getAsJsonArray("students")) if (id.getAsString().equals(ses.student)) return d;
        return null;
    }

    private static JsonObject liveMap(Store st, Session ses) {
        JsonObject d = bus(st, ses);
        if (d == null) throw new Fail("سرویسی برای شما ثبت نشده است");
        JsonArray route = d.getAsJsonArray("route");
        JsonArray at = route.get((int) (System.currentTimeMillis() / 15000 % route.size())).getAsJsonArray();
        return obj("latitude", at.get(0).getAsString(), "longitude", at.get(1).getAsString());
    }

    private static JsonObject cancelledTrips(Store st, Session ses, Req r) {
        ownStudent(st, ses, r.p("student__id"));
        String date = Store.digits(r.p("datee"));
        return obj("rows", jsonText(array(st.rows("cancelled_trips", c -> ses.student.equals(s(c, "student__id")) && date.equals(s(c, "datee"))))));
    }

    private static JsonObject cancelTrip(Store st, Session ses, Req r) {
        if (bus(st, ses) == null) throw new Fail("سرویسی برای شما ثبت نشده است");
        String date = Store.digits(r.p("datee"));
        if (!date.matches("\\d{4}/\\d{2}/\\d{2}")) throw new Fail("تاریخ نامعتبر است");
        String go = "1".equals(r.p("goo")) ? "1" : "0", back = "1".equals(r.p("return")) ? "1" : "0";
        JsonObject row = st.rows("cancelled_trips", c -> ses.student.equals(s(c, "student__id")) && date.equals(s(c, "datee")))
                .stream().findFirst().orElse(null);
        if (row == null) st.list("cancelled_trips").add(row = obj("student__id", ses.student, "datee", date));
        row.addProperty("go_cancel", go);
        row.addProperty("return_cancel", back);
        return obj("message", "سرویس " + date + ": رفت " + (go.equals("1") ? "لغو شد" : "برقرار است") + "، برگشت "
                + (back.equals("1") ? "لغو شد" : "برقرار است"));
    }

    private static JsonObject smsAlarm(Store st, Session ses, Req r) {
        String mobile = Store.digits(r.p("sms_tel_alarm").trim()), distance = Store.digits(r.p("send_sms_alarm_area").trim());
        if (!mobile.matches("09\\d{9}")) throw new Fail("شماره همراه نامعتبر است");
        if (!distance.matches("\\d+")) throw new Fail("فاصله نامعتبر است");
        if (bus(st, ses) == null) throw new Fail("سرویسی برای شما ثبت نشده است");
        st.student(ses.student).add("sms_alarm", obj("sms_tel_alarm", mobile, "send_sms_alarm_area", distance));
        return obj("message", "وقتی سرویس به " + distance + " متری رسید به " + mobile + " پیامک می‌شود");
    }

    private static JsonObject driver(Store st, Session ses) {
        JsonObject d = bus(st, ses);
        if (d == null) return obj("rows", new JsonArray());
        return obj("rows", obj("name", s(d, "name"), "family", s(d, "family"), "mobile", s(d, "mobile"),
                "carname", s(d, "carname"), "img", s(d, "img"), "numberplate", s(d, "numberplate")));
    }

    // ---- report pages (HTML, not parsed by the app)

    private static Resp report(Store st, Req r) {
        JsonObject stu = st.student(r.p("keys"));
        if (stu == null) return Resp.html(404, "گزارش", "<p>دانش‌آموز پیدا نشد</p>");
        String cls = s(stu, "class__id"), title = st.fullName(r.p("keys")) + " - " + st.className(cls);
        StringBuilder t = new StringBuilder("<table border=\"1\">");
        switch (r.p("filename")) {
            case "dars_exam_stu":
                t.append("<tr><th>درس</th><th>نوع</th><th>تاریخ</th><th>ساعت</th><th>مباحث</th></tr>");
                for (JsonObject wp : classWps(st, cls)) {
                    for (JsonObject e : st.rows("examtimes", e -> s(e, "weeklyprogram__id").equals(s(wp, "weeklyprogram__id")))) {
                        row(t, s(lesson(st, wp), "name"), s(st.find("examtypes", "examtype__id", s(e, "examtype__id")), "name"),
                                s(e, "datee"), s(e, "timee"), s(e, "question"));
                    }
                }
                return Resp.html(200, "برنامه امتحانات " + title, t.append("</table>").toString());
            case "parvandeh_tahsili_stu":
            case "karname_student":
                boolean card = r.p("filename").equals("karname_student");
                t.append(card ? "<tr><th>درس</th><th>میانگین</th></tr>" : "<tr><th>درس</th><th>تاریخ</th><th>نمره</th><th>توضیح</th></tr>");
                double total = 0;
                int lessons = 0;
                for (JsonObject wp : classWps(st, cls)) {
                    double sum = 0;
                    int n = 0;
                    for (JsonObject sc : st.rows("scores", x -> r.p("keys").equals(s(x, "student__id")) && s(x, "weeklyprogram__id").equals(s(wp, "weeklyprogram__id")))) {
                        if (!card) row(t, s(lesson(st, wp), "name"), s(sc, "date_fa"), s(sc, "valuee"), s(sc, "comment"));
                        if (s(sc, "valuee").matches("\\d+(\\.\\d+)?")) {
                            sum += Double.parseDouble(s(sc, "valuee"));
                            n++;
                        }
                    }
                    if (card && n > 0) {
                        row(t, s(lesson(st, wp), "name"), String.format("%.2f", sum / n));
                        total += sum / n;
                        lessons++;
                    }
                }
                if (card) row(t, "معدل کل", lessons == 0 ? "-" : String.format("%.2f", total / lessons));
                return Resp.html(200, (card ? "کارنامه " : "پرونده تحصیلی ") + title, t.append("</table>").toString());
            default:
                return Resp.html(404, "گزارش", "<p>گزارش ناشناخته: " + r.p("filename") + "</p>");
        }
    }

    private static void row(StringBuilder t, String... cells) {
        t.append("<tr>");
        for (String c : cells) t.append("<td>").append(c.replace("<", "&lt;")).append("</td>");
        t.append("</tr>");
    }
}
