/*
 * Part of the stand-in for the school app's servers, which can't be had here (see StubServer).
 * The in-memory state shared by all of them: the data read from data.json, the login sessions,
 * the archive sessions, the stored files, and the small helpers every handler uses.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One login of an account on a device. */
    static final class Session {
        String token, username, student, userType, device, serial, ip, last, pushid;
    }

    /** An application-level failure: answered with HTTP 200 and result "error". */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final JsonObject data = new JsonObject();

        Fail(String message) {
            super(message);
            data.addProperty("message", message);
        }

        Fail with(String key, String value) {
            data.addProperty(key, value);
            return this;
        }
    }

    final JsonObject db;
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, String> archiveSessions = new HashMap<>();      // archive session -> login session
    final Map<String, List<byte[]>> uploads = new HashMap<>();        // chunks received so far
    final Map<String, byte[]> blobs = new HashMap<>();                // file id -> bytes
    private int nextId = 10000;

    private Store(JsonObject db) {
        this.db = db;
    }

    /** Reads the class path resource /stubserver/data.json, else the file stubs/server/data.json. */
    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/data.json")) {
            Reader reader = in != null ? new InputStreamReader(in, StandardCharsets.UTF_8)
                    : Files.newBufferedReader(Paths.get("stubs/server/data.json"), StandardCharsets.UTF_8);
            try (reader) {
                return new Store(JsonParser.parseReader(reader).getAsJsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- data access

    /** The first school of the data. */
    JsonObject school() {
        return list("schools").get(0).getAsJsonObject();
    }

    /** The school whose server answers at this path (its url's path and below), or null. */
    JsonObject school(String path) {
        for (JsonObject school : rows("schools", o -> true)) {
            if (path.startsWith(URI.create(s(school, "url")).getPath() + "/")) return school;
        }
        return null;
    }

    /** Whether an account or student belongs to this school: its "school" main code, else the first school. */
    boolean inSchool(JsonObject row, JsonObject school) {
        String code = s(row, "school");
        return (code.isEmpty() ? s(school(), "main_code") : code).equals(s(school, "main_code"));
    }

    JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    List<JsonObject> rows(String table, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(table)) if (filter.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject find(String table, String key, String value) {
        List<JsonObject> r = rows(table, o -> value.equals(s(o, key)));
        return r.isEmpty() ? null : r.get(0);
    }

    JsonObject need(String table, String key, String value, String message) {
        JsonObject o = find(table, key, value);
        if (o == null) throw new Fail(message);
        return o;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement) o.add((String) keyValues[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) keyValues[i], (Number) v);
            else o.addProperty((String) keyValues[i], String.valueOf(v));
        }
        return o;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** A JSON value sent as a string holding serialized JSON (the client parses it a second time). */
    static String jsonText(JsonElement e) {
        return GSON.toJson(e);
    }

    static JsonArray parseArray(String text) {
        JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
        return e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
    }

    static JsonObject envelope(String result, JsonObject data) {
        return obj("result", result, "data", data);
    }

    // ---- people

    JsonObject student(String id) {
        return find("students", "student__id", id);
    }

    /** A student or a member of staff (teacher / personnel), by user id. */
    JsonObject user(String id) {
        JsonObject u = student(id);
        return u != null ? u : find("staff", "user__id", id);
    }

    String fullName(String userId) {
        JsonObject u = user(userId);
        return u == null ? "" : s(u, "name") + " " + s(u, "family");
    }

    String userType(String userId) {
        JsonObject u = user(userId);
        return u == null ? "personel" : u.has("student__id") ? "student" : s(u, "type");
    }

    String classOf(String studentId) {
        return s(student(studentId), "class__id");
    }

    String className(String classId) {
        return s(find("classes", "class__id", classId), "name");
    }

    // ---- sessions

    Session login(JsonObject account, Req r) {
        Session ses = new Session();
        ses.token = token();
        ses.username = s(account, "username");
        ses.student = s(account, "student__id");
        ses.userType = s(account, "user_type");
        ses.device = r.p("devise_name");
        ses.serial = r.p("devise_serial");
        ses.pushid = r.p("pushid");
        ses.ip = r.ip;
        ses.last = jalaliNow();
        sessions.put(ses.token, ses);
        return ses;
    }

    /** The session of a request; one this server didn't issue, or one that was kicked, has expired. */
    Session session(String token) {
        Session ses = sessions.get(token);
        if (ses == null) {
            throw new Fail("نشست شما منقضی شده است؛ دوباره وارد شوید")
                    .with("exception", "Expire_Exception").with("session_id", token);
        }
        ses.last = jalaliNow();
        return ses;
    }

    static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- files

    JsonObject file(String fileId) {
        return find("files", "file__id", fileId);
    }

    /** The bytes of a file: uploaded ones as received; the data file's as a solid PNG, a one-page PDF, a tone or a text. */
    byte[] bytes(JsonObject f) {
        return blobs.computeIfAbsent(s(f, "file__id"), id -> {
            if (extension(s(f, "name")).equals("pdf")) return pdf(s(f, "text"));
            if (f.has("seconds")) return wav(f.get("seconds").getAsInt());
            if (!f.has("color")) return s(f, "text").getBytes(StandardCharsets.UTF_8);
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(s(f, "color")).getRGB();
            for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    /** A one-page PDF that shows the (ASCII) text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 18 Tf 72 720 Td (" + text.replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A WAV file of the given seconds: a 440 Hz tone, 8 kHz, 8-bit mono. */
    static byte[] wav(int seconds) {
        int rate = 8000, size = rate * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        for (int i = 0; i < size; i++) b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** An attachment as the school server lists it (list_archive items). */
    JsonObject attachment(String fileId) {
        JsonObject f = file(fileId);
        String name = s(f, "name");
        return obj("file__id", fileId, "file_type", extension(name), "file_name", name,
                "file_size", f == null ? 0 : bytes(f).length, "description", name, "extera__id", "",
                "archive__id", fileId, "datetime", f == null ? "" : s(f, "datetime"));
    }

    JsonArray attachments(JsonObject row) {
        JsonArray out = new JsonArray();
        if (row.has("files")) for (JsonElement id : row.getAsJsonArray("files")) out.add(attachment(id.getAsString()));
        return out;
    }

    /** The file ids of a list_archive the app sent; each file must have been uploaded. */
    JsonArray fileIds(String listArchive) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : parseArray(listArchive)) {
            String id = s(e.getAsJsonObject(), "file__id");
            if (file(id) == null) throw new Fail("فایل " + id + " روی سرور نیست");
            ids.add(id);
        }
        return ids;
    }

    // ---- dates and numbers

    static String digits(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '۰' && c <= '۹') c = (char) ('0' + c - '۰');
            else if (c >= '٠' && c <= '٩') c = (char) ('0' + c - '٠');
            sb.append(c);
        }
        return sb.toString();
    }

    static LocalDateTime now() {
        return LocalDateTime.now(ZoneId.of("Asia/Tehran"));
    }

    static String gregorianNow() {
        return now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Now as a Jalali date and time, "yyyy/MM/dd HH:mm". */
    static String jalaliNow() {
        LocalDateTime t = now();
        int gy = t.getYear(), gm = t.getMonthValue(), gd = t.getDayOfMonth();
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format("%04d/%02d/%02d %02d:%02d", jy, jm, jd, t.getHour(), t.getMinute());
    }

    static String today() {
        return jalaliNow().substring(0, 10);
    }

    /** Compares dotted version names part by part as numbers. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
