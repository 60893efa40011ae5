/*
 * Part of the stand-in for the school app's servers, which can't be had here (see StubServer).
 * The archive (file) server: chunked multipart upload that stores the bytes and returns the file
 * id, and download of stored files, both for an archive session the school server handed out.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static stubserver.Store.obj;
import static stubserver.Store.s;

final class ArchiveServer {
    private static final Set<String> REFUSED = Set.of("exe", "apk", "bat", "cmd", "sh", "php", "js", "html");

    private ArchiveServer() {
    }

    static Resp handle(Store st, Req r) {
        boolean upload = r.path.endsWith("/Upload/index.php");
        if (!upload && !r.path.endsWith("/GetFile/index.php")) return error(4040, "Not found: " + r.path);
        String login = st.archiveSessions.get(r.p("Session_id"));
        if (login == null) return error(4002, "نشست بایگانی نامعتبر است");
        if (!st.sessions.containsKey(login)) return error(4001, "نشست بایگانی منقضی شده است");
        return upload ? upload(st, r) : download(st, r);
    }

    private static Resp reply(String result, int code, JsonObject data) {
        return Resp.json(obj("Result", result, "ResultCode", code, "Data", data));
    }

    private static Resp error(int code, String message) {
        return reply("error", code, obj("Exception", "ArchiveException", "Message", message, "MessageLine", ""));
    }

    private static Resp upload(Store st, Req r) {
        if (r.fileBytes == null) return error(4012, "فایلی ارسال نشده است");
        int chunk, chunks;
        try {
            chunk = Integer.parseInt(r.p("chunk").trim());
            chunks = Integer.parseInt(r.p("chunks").trim());
        } catch (NumberFormatException e) {
            return error(4011, "شماره بخش فایل نامعتبر است");
        }
        if (chunks <= 0) return error(4012, "فایل خالی است");
        String name = URLDecoder.decode(r.fileName, StandardCharsets.UTF_8);
        if (REFUSED.contains(Store.extension(name))) return error(4013, "این نوع فایل پشتیبانی نمی‌شود");
        String key = r.p("Session_id") + "/" + name;
        if (chunk == 0) st.uploads.put(key, new ArrayList<>());
        List<byte[]> parts = st.uploads.get(key);
        if (parts == null || parts.size() != chunk) return error(4014, "بخش‌های فایل به ترتیب نرسیده است");
        parts.add(r.fileBytes);
        if (chunk < chunks - 1) return reply("ok", 201, new JsonObject());
        st.uploads.remove(key);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        parts.forEach(all::writeBytes);
        String id = st.newId();
        st.list("files").add(obj("file__id", id, "name", name, "datetime", Store.gregorianNow()));
        st.blobs.put(id, all.toByteArray());
        return reply("ok", 200, obj("File_id", id, "source_file_name", name));
    }

    private static Resp download(Store st, Req r) {
        JsonObject f = st.file(r.p("File_id"));
        if (f == null) return error(4004, "فایل پیدا نشد");
        String name = s(f, "name"), ext = Store.extension(name), type = URLConnection.guessContentTypeFromName(name);
        if (type == null || type.startsWith("text/html") || type.startsWith("application/json")) type = "application/octet-stream";
        return new Resp(200, type, st.bytes(f))
                .header("Content-Disposition", "attachment; filename=\"" + s(f, "file__id") + (ext.isEmpty() ? "" : "." + ext) + "\"");
    }
}
