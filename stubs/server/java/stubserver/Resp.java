/*
 * Part of the stand-in for the school app's servers, which can't be had here (see StubServer).
 * One HTTP response: status, headers and body.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Resp {
    final int code;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    Resp(int code, String contentType, byte[] body) {
        this.code = code;
        this.body = body;
        headers.put("Content-Type", contentType);
    }

    static Resp json(JsonObject o) {
        return new Resp(200, "application/json; charset=utf-8", Store.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static Resp html(int code, String title, String body) {
        String page = "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        return new Resp(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    Resp header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
