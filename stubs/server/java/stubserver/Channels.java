/*
 * Part of the stand-in for the school app's servers, which can't be had here (see StubServer).
 * The school server's db_android.php statuses for news channels, comments and homework: posts,
 * comments, answers and admin flags the app sends are kept and show in later answers.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.Store.Fail;
import stubserver.Store.Session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static stubserver.Store.array;
import static stubserver.Store.obj;
import static stubserver.Store.s;

final class Channels {
    private Channels() {
    }

    static JsonObject handle(Store st, Session ses, Req r, String status) {
        switch (status) {
            case "get_list_channel": return channelList(st, ses);
            case "delete_channel":
                st.list("channels").remove(admin(st, ses, r.p("channel__id")));
                return obj("message", "کانال حذف شد");
            case "get_news_channel": return posts(st, ses, r);
            case "insert_news_channel": return newPost(st, ses, r);
            case "delete_news_channel": return deletePost(st, ses, r);
            case "update_news_channel": {
                JsonObject p = ownPost(st, ses, r.p("news__id"));
                p.addProperty("allow_comment", "1".equals(r.p("allow_comment")) ? 1 : 0);
                return obj("message", "ثبت شد");
            }
            case "list_receiver_news_channel": return receivers(st, ses, r);
            case "update_info_channel": return updateChannel(st, ses, r);
            case "get_list_member_channel": return members(st, ses, r);
            case "delete_member": {
                JsonObject ch = admin(st, ses, r.p("channel__id"));
                ch.getAsJsonArray("members").remove(needMember(ch, r.p("member__id")));
                return obj("message", "عضو حذف شد");
            }
            case "update_member": {
                JsonObject m = needMember(admin(st, ses, r.p("channel__id")), r.p("member__id"));
                m.addProperty("is_admin", "1".equals(r.p("is_admin")) ? 1 : 0);
                return obj("message", "ثبت شد");
            }
            case "get_comment_reply": return comments(st, ses, r);
            case "insert_comment_reply": return newComment(st, ses, r);
            case "delete_comment_reply": return deleteComment(st, ses, r);
            case "get_list_taklif": return homeworkList(st, ses, r);
            case "get_question_taklif": return questions(st, ses, r);
            case "insert_pasokh_taklif": return answer(st, ses, r);
            default: throw new Fail("درخواست ناشناخته: " + status);
        }
    }

    // ---- channels and posts

    private static JsonObject member(JsonObject channel, String userId) {
        for (JsonElement m : channel.getAsJsonArray("members")) {
            if (userId.equals(s(m.getAsJsonObject(), "user__id"))) return m.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject needMember(JsonObject channel, String userId) {
        JsonObject m = member(channel, userId);
        if (m == null) throw new Fail("این کاربر عضو کانال نیست");
        return m;
    }

    private static boolean isAdmin(JsonObject channel, String userId) {
        JsonObject m = member(channel, userId);
        return m != null && m.get("is_admin").getAsInt() == 1;
    }

    private static JsonObject channel(Store st, Session ses, String id) {
        JsonObject ch = st.need("channels", "channel__id", id, "کانال پیدا نشد");
        if (member(ch, ses.student) == null) throw new Fail("شما عضو این کانال نیستید");
        return ch;
    }

    private static JsonObject admin(Store st, Session ses, String id) {
        JsonObject ch = channel(st, ses, id);
        if (!isAdmin(ch, ses.student)) throw new Fail("فقط مدیران کانال این کار را می‌توانند انجام دهند");
        return ch;
    }

    private static JsonObject post(Store st, Session ses, String id) {
        JsonObject p = st.need("posts", "news__id", id, "پیام پیدا نشد");
        channel(st, ses, s(p, "channel__id"));
        return p;
    }

    /** A post that the user wrote, or one in a channel they run. */
    private static JsonObject ownPost(Store st, Session ses, String id) {
        JsonObject p = post(st, ses, id);
        if (!ses.student.equals(s(p, "user__id")) && !isAdmin(st.find("channels", "channel__id", s(p, "channel__id")), ses.student)) {
            throw new Fail("فقط نویسنده پیام یا مدیر کانال این کار را می‌تواند انجام دهد");
        }
        return p;
    }

    /** Notes the first time a user received or saw something, keyed by user id. */
    private static void mark(JsonObject row, String key, String userId) {
        if (!row.has(key)) row.add(key, new JsonObject());
        if (!row.getAsJsonObject(key).has(userId)) row.getAsJsonObject(key).addProperty(userId, Store.jalaliNow());
    }

    private static String[] when(JsonObject row, String key, String userId) {
        String at = row.has(key) ? s(row.getAsJsonObject(key), userId) : "";
        return at.isEmpty() ? new String[]{"", ""} : at.split(" ");
    }

    private static List<JsonObject> channelPosts(Store st, JsonObject ch) {
        return st.rows("posts", p -> s(p, "channel__id").equals(s(ch, "channel__id")));
    }

    private static JsonObject channelList(Store st, Session ses) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject ch : st.rows("channels", c -> member(c, ses.student) != null)) {
            int unseen = 0;
            String last = "";
            for (JsonObject p : channelPosts(st, ch)) {
                if (p.get("status").getAsInt() == 0) continue;
                last = s(p, "description");
                if (ses.student.equals(s(p, "user__id"))) continue;
                mark(p, "received", ses.student);
                if (when(p, "seen", ses.student)[0].isEmpty()) unseen++;
            }
            List<JsonObject> admins = new ArrayList<>();
            for (JsonElement m : ch.getAsJsonArray("members")) {
                if (m.getAsJsonObject().get("is_admin").getAsInt() == 1) admins.add(obj("admin__id", s(m.getAsJsonObject(), "user__id")));
            }
            list.add(obj("channel__id", s(ch, "channel__id"), "image_channel", s(ch, "image_channel"), "channel_name", s(ch, "channel_name"),
                    "description", s(ch, "description"), "last_news", last, "count_news_new", unseen, "list_admin", array(admins),
                    "allow_comment", ch.get("allow_comment").getAsInt()));
        }
        return obj("list_channel", array(list));
    }

    private static JsonObject postJson(Store st, JsonObject p) {
        String id = s(p, "news__id"), user = s(p, "user__id");
        int comments = st.rows("comments", c -> id.equals(s(c, "extra__id")) && c.get("status").getAsInt() != 0).size();
        return obj("news__id", id, "description", s(p, "description"), "datetime", s(p, "datetime"), "user__id", user,
                "name_family", st.fullName(user), "count_comment", comments, "profile_image_id", s(st.user(user), "profile_image_id"),
                "status", p.get("status").getAsInt(), "allow_comment", p.get("allow_comment").getAsInt(), "list_archive", st.attachments(p));
    }

    private static JsonObject posts(Store st, Session ses, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : channelPosts(st, channel(st, ses, r.p("channel__id")))) {
            if (!ses.student.equals(s(p, "user__id"))) {
                mark(p, "received", ses.student);
                mark(p, "seen", ses.student);
            }
            list.add(postJson(st, p));
        }
        return obj("list_news", array(list));
    }

    private static JsonObject newPost(Store st, Session ses, Req r) {
        JsonObject ch = admin(st, ses, r.p("channel__id"));
        JsonArray files = st.fileIds(r.p("list_archive"));
        if (r.p("description").trim().isEmpty() && files.size() == 0) throw new Fail("پیام خالی است");
        JsonObject p = obj("news__id", st.newId(), "channel__id", s(ch, "channel__id"), "user__id", ses.student,
                "description", r.p("description"), "datetime", Store.jalaliNow(), "status", 1,
                "allow_comment", "0".equals(r.p("allow_comment")) ? 0 : 1, "files", files);
        st.list("posts").add(p);
        return obj("info_news", postJson(st, p));
    }

    private static JsonObject deletePost(Store st, Session ses, Req r) {
        JsonObject p = ownPost(st, ses, r.p("news__id"));
        if (!s(p, "channel__id").equals(r.p("channel__id"))) throw new Fail("این پیام در این کانال نیست");
        p.addProperty("status", 0);
        p.addProperty("description", "");
        p.add("files", new JsonArray());
        return obj("message", "پیام حذف شد");
    }

    private static JsonObject receivers(Store st, Session ses, Req r) {
        JsonObject p = post(st, ses, r.p("news__id"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : st.find("channels", "channel__id", s(p, "channel__id")).getAsJsonArray("members")) {
            String uid = s(e.getAsJsonObject(), "user__id"), type = st.userType(uid);
            if (uid.equals(s(p, "user__id"))) continue;
            JsonObject u = st.user(uid);
            String[] seen = when(p, "seen", uid), received = when(p, "received", uid);
            boolean student = type.equals("student");
            rows.add(obj("f_name", s(u, "name"), "l_name", s(u, "family"), "type_user", type, "personel__id", uid,
                    "event_personel__id", s(p, "news__id") + "-" + uid, "seen_date", seen[0], "seen_time", seen[1],
                    "receive_date", received[0], "receive_time", received[1],
                    "name_class", student ? st.className(s(u, "class__id")) : "", "user_code", student ? s(u, "student_number") : uid,
                    "status_seen", seen[0].isEmpty() ? 0 : 1));
        }
        return obj("rows_receiver_news", array(rows));
    }

    private static JsonObject updateChannel(Store st, Session ses, Req r) {
        JsonObject ch = admin(st, ses, r.p("channel__id"));
        if (r.p("name").trim().isEmpty()) throw new Fail("نام کانال خالی است");
        if (!r.p("image_channel").isEmpty()) {
            String image = s(JsonParser.parseString(r.p("image_channel")).getAsJsonObject(), "file__id");
            if (st.file(image) == null) throw new Fail("فایل " + image + " روی سرور نیست");
            ch.addProperty("image_channel", image);
        }
        ch.addProperty("channel_name", r.p("name").trim());
        ch.addProperty("description", r.p("description"));
        ch.addProperty("allow_comment", "0".equals(r.p("allow_comment")) ? 0 : 1);
        return obj("message", "اطلاعات کانال ذخیره شد");
    }

    private static JsonObject members(Store st, Session ses, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : channel(st, ses, r.p("channel__id")).getAsJsonArray("members")) {
            String uid = s(e.getAsJsonObject(), "user__id");
            list.add(obj("user__id", uid, "is_admin", e.getAsJsonObject().get("is_admin").getAsInt(), "name_family", st.fullName(uid),
                    "user_type", st.userType(uid), "profile_image_id", s(st.user(uid), "profile_image_id")));
        }
        return obj("list_member", array(list));
    }

    // ---- comments on posts and on homework answers

    private static JsonObject commentJson(Store st, JsonObject c) {
        String user = s(c, "user__id");
        return obj("comment_reply__id", s(c, "comment_reply__id"), "text", s(c, "text"), "datetime", s(c, "datetime"),
                "user__id", user, "name_family", st.fullName(user), "profile_image_id", s(st.user(user), "profile_image_id"),
                "reply_to", s(c, "reply_to"), "extra__id", s(c, "extra__id"), "seen_date", s(c, "seen_date"),
                "receive_date", s(c, "seen_date"), "status", c.get("status").getAsInt(), "list_archive", st.attachments(c));
    }

    /** The comments of the given conversations, marking those of others as seen. */
    private static JsonArray thread(Store st, Session ses, Set<String> extraIds) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.rows("comments", c -> extraIds.contains(s(c, "extra__id")))) {
            if (!ses.student.equals(s(c, "user__id")) && s(c, "seen_date").isEmpty()) c.addProperty("seen_date", Store.today());
            list.add(commentJson(st, c));
        }
        return array(list);
    }

    private static JsonObject comments(Store st, Session ses, Req r) {
        post(st, ses, r.p("primery_id"));
        return obj("list_comment", thread(st, ses, Set.of(r.p("primery_id"))));
    }

    private static JsonObject newComment(Store st, Session ses, Req r) {
        String extra = r.p("extra_id");
        JsonObject p = st.find("posts", "news__id", extra), a = st.find("answers", "answer__id", extra);
        if (p != null) {
            JsonObject ch = channel(st, ses, s(p, "channel__id"));
            if (p.get("status").getAsInt() == 0 || p.get("allow_comment").getAsInt() != 1 || ch.get("allow_comment").getAsInt() != 1) {
                throw new Fail("نظر دادن برای این پیام بسته است");
            }
        } else if (a == null || !ses.student.equals(s(a, "student__id"))) {
            throw new Fail("گفتگو پیدا نشد");
        }
        JsonArray files = st.fileIds(r.p("list_archive"));
        if (r.p("text").trim().isEmpty() && files.size() == 0) throw new Fail("پیام خالی است");
        if (!r.p("reply_to").isEmpty() && !extra.equals(s(st.find("comments", "comment_reply__id", r.p("reply_to")), "extra__id"))) {
            throw new Fail("پیامی که به آن پاسخ داده‌اید پیدا نشد");
        }
        String id = st.newId();
        st.list("comments").add(obj("comment_reply__id", id, "extra__id", extra, "user__id", ses.student, "text", r.p("text"),
                "datetime", Store.jalaliNow(), "reply_to", r.p("reply_to"), "status", 1, "seen_date", "", "files", files));
        return obj("comment_reply__id", id, "extra_id", extra);
    }

    private static JsonObject deleteComment(Store st, Session ses, Req r) {
        JsonObject c = st.need("comments", "comment_reply__id", r.p("comment_reply__id"), "پیام پیدا نشد");
        if (!ses.student.equals(s(c, "user__id"))) throw new Fail("فقط پیام‌های خودتان را می‌توانید حذف کنید");
        c.addProperty("status", 0);
        c.addProperty("text", "این پیام حذف شد");
        c.add("files", new JsonArray());
        return obj("text", s(c, "text"));
    }

    // ---- homework

    private static JsonObject homework(Store st, Session ses, String id) {
        JsonObject h = st.need("homework", "taklif__id", id, "تکلیف پیدا نشد");
        JsonObject wp = st.find("weekly_program", "weeklyprogram__id", s(h, "weeklyprogram__id"));
        if (!s(wp, "class__id").equals(st.classOf(ses.student))) throw new Fail("این تکلیف برای کلاس شما نیست");
        return h;
    }

    private static List<JsonObject> answersTo(Store st, Session ses, JsonObject h) {
        Set<String> questions = new HashSet<>();
        h.getAsJsonArray("questions").forEach(q -> questions.add(s(q.getAsJsonObject(), "question__id")));
        return st.rows("answers", a -> ses.student.equals(s(a, "student__id")) && questions.contains(s(a, "question__id")));
    }

    private static Set<String> ids(List<JsonObject> answers) {
        Set<String> ids = new HashSet<>();
        answers.forEach(a -> ids.add(s(a, "answer__id")));
        return ids;
    }

    private static JsonObject homeworkJson(Store st, Session ses, JsonObject h) {
        List<JsonObject> answers = answersTo(st, ses, h);
        Set<String> ids = ids(answers);
        String score = "";
        for (JsonObject a : answers) if (!s(a, "nomreh").isEmpty()) score = s(a, "nomreh");
        int unseen = st.rows("comments", c -> ids.contains(s(c, "extra__id")) && !ses.student.equals(s(c, "user__id"))
                && s(c, "seen_date").isEmpty()).size();
        JsonObject wp = st.find("weekly_program", "weeklyprogram__id", s(h, "weeklyprogram__id"));
        return obj("taklif__id", s(h, "taklif__id"), "taklif_name", s(h, "taklif_name"), "dars_name", s(SchoolServer.lesson(st, wp), "name"),
                "date_fa", s(h, "date_fa"), "timee", s(h, "timee"), "expire_date", s(h, "expire_date"), "expire_time", s(h, "expire_time"),
                "publication_date", s(h, "publication_date"), "publication_time", s(h, "publication_time"), "type", h.get("type").getAsInt(),
                "num_comment_new", unseen, "nomreh", score, "start_date_time", s(h, "start_date_time"), "end_date_time", s(h, "end_date_time"));
    }

    private static JsonObject homeworkList(Store st, Session ses, Req r) {
        if (!ses.student.equals(r.p("student__id"))) throw new Fail("دسترسی به تکالیف این دانش‌آموز ممکن نیست");
        String from = Store.digits(r.p("filter_fromdate")), to = Store.digits(r.p("filter_todate"));
        List<JsonObject> list = new ArrayList<>(), lessons = new ArrayList<>();
        for (JsonObject wp : SchoolServer.classWps(st, st.classOf(ses.student))) {
            String wpId = s(wp, "weeklyprogram__id");
            lessons.add(obj("weeklyprogram__id", wpId, "name", s(SchoolServer.lesson(st, wp), "name")));
            if (!r.p("filter_wp_id").isEmpty() && !r.p("filter_wp_id").equals(wpId)) continue;
            for (JsonObject h : st.rows("homework", h -> wpId.equals(s(h, "weeklyprogram__id"))
                    && s(h, "taklif_name").contains(r.p("filter_subject").trim())
                    && (from.isEmpty() || s(h, "date_fa").compareTo(from) >= 0) && (to.isEmpty() || s(h, "date_fa").compareTo(to) <= 0))) {
                list.add(homeworkJson(st, ses, h));
            }
        }
        return obj("row_taklif", array(list), "student_lessons", array(lessons));
    }

    private static JsonObject answerJson(Store st, JsonObject a) {
        return a == null ? obj("answer__id", "", "text", "", "datetime", "", "nomreh", "", "list_archive", new JsonArray())
                : obj("answer__id", s(a, "answer__id"), "text", s(a, "text"), "datetime", s(a, "datetime"),
                "nomreh", s(a, "nomreh"), "list_archive", st.attachments(a));
    }

    private static JsonObject questions(Store st, Session ses, Req r) {
        if (!ses.student.equals(r.p("student__id"))) throw new Fail("دسترسی به تکالیف این دانش‌آموز ممکن نیست");
        JsonObject h = homework(st, ses, r.p("taklif__id"));
        JsonObject wp = st.find("weekly_program", "weeklyprogram__id", s(h, "weeklyprogram__id"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : h.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonObject a = st.rows("answers", x -> ses.student.equals(s(x, "student__id")) && s(q, "question__id").equals(s(x, "question__id")))
                    .stream().findFirst().orElse(null);
            list.add(obj("question__id", s(q, "question__id"), "question_text", s(q, "question_text"), "taklif_name", s(h, "taklif_name"),
                    "taklif__id", s(h, "taklif__id"), "dars_name", s(SchoolServer.lesson(st, wp), "name"),
                    "teacher__id", s(wp, "teacher__id"), "list_archive", st.attachments(q), "answer", answerJson(st, a)));
        }
        return obj("info_question", array(list), "list_comment", thread(st, ses, ids(answersTo(st, ses, h))));
    }

    private static JsonObject answer(Store st, Session ses, Req r) {
        if (!ses.student.equals(r.p("student__id"))) throw new Fail("دسترسی به تکالیف این دانش‌آموز ممکن نیست");
        String qid = r.p("question__id");
        JsonObject h = st.rows("homework", x -> {
            for (JsonElement q : x.getAsJsonArray("questions")) if (qid.equals(s(q.getAsJsonObject(), "question__id"))) return true;
            return false;
        }).stream().findFirst().orElseThrow(() -> new Fail("سؤال پیدا نشد"));
        homework(st, ses, s(h, "taklif__id"));
        String now = Store.gregorianNow();
        if ((s(h, "expire_date") + " " + s(h, "expire_time")).compareTo(Store.jalaliNow()) < 0 || now.compareTo(s(h, "end_date_time")) > 0) {
            throw new Fail("مهلت ارسال پاسخ تمام شده است");
        }
        if (now.compareTo(s(h, "start_date_time")) < 0) throw new Fail("زمان پاسخ‌دادن هنوز نرسیده است");
        JsonArray files = st.fileIds(r.p("list_archive"));
        JsonObject a = st.rows("answers", x -> ses.student.equals(s(x, "student__id")) && qid.equals(s(x, "question__id")))
                .stream().findFirst().orElse(null);
        if (!r.p("answer__id").isEmpty() && (a == null || !r.p("answer__id").equals(s(a, "answer__id")))) throw new Fail("پاسخ پیدا نشد");
        if (a == null) {
            st.list("answers").add(a = obj("answer__id", st.newId(), "question__id", qid, "student__id", ses.student, "nomreh", ""));
        }
        a.addProperty("text", r.p("text"));
        a.addProperty("datetime", Store.jalaliNow());
        a.add("files", files);
        return obj("answer", answerJson(st, a));
    }
}
