/*
 * Part of the stand-in for the school app's servers, which can't be had here (see StubServer).
 * The app-update check (last_version.php), the support-log upload (logfile/index.php) and the
 * crash log (android_log.php). Reports are kept in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Store.Fail;

import static stubserver.Store.obj;
import static stubserver.Store.s;

final class UpdateLogServer {
    private UpdateLogServer() {
    }

    static Resp handle(Store st, Req r) {
        return SchoolServer.answer(() -> {
            if (r.path.endsWith("/last_version.php")) return lastVersion(st, r.p("current_version"));
            if (r.path.endsWith("/android_log.php")) {
                st.list("crash_logs").add(Store.GSON.toJsonTree(r.params));
                return new JsonObject();
            }
            if (r.p("content_message").trim().isEmpty()) throw new Fail("گزارش خالی است");
            st.list("support_logs").add(obj("content_message", r.p("content_message"), "datetime", Store.jalaliNow()));
            return new JsonObject();
        });
    }

    /** The newest version, with the features of every version newer than the installed one. */
    private static JsonObject lastVersion(Store st, String current) {
        String last = "0.0.0";
        JsonArray features = new JsonArray();
        for (JsonElement e : st.list("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (Store.compareVersions(s(v, "version"), last) > 0) last = s(v, "version");
            if (Store.compareVersions(s(v, "version"), current) > 0) features.addAll(v.getAsJsonArray("features"));
        }
        return obj("last_version", last, "description", features);
    }
}
