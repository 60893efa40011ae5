/*
 * Part of the stand-in for the school app's servers, which can't be had here (see StubServer).
 * The school shop (db_android_student.php statuses) and its payment page. Payment is a billing
 * service, so the page is a plain stand-in that always ends unpaid (redirect to http://exitme).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Store.Fail;
import stubserver.Store.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.Store.array;
import static stubserver.Store.jsonText;
import static stubserver.Store.obj;
import static stubserver.Store.s;

final class ShopServer {
    private ShopServer() {
    }

    /** A group's or an item's picture: a solid PNG in the colour the data file gives the row whose address ends in this path. */
    static Resp image(Store st, Req r) {
        for (String list : new String[]{"shop_groups", "shop_items"}) {
            for (JsonElement e : st.list(list)) {
                JsonObject t = e.getAsJsonObject();
                String url = t.has("img") ? s(t, "img") : s(t, "image");
                if (url.endsWith(r.path)) return new Resp(200, "image/png", st.bytes(obj("file__id", url, "name", "picture.png", "color", s(t, "color"))));
            }
        }
        return Resp.html(404, "Not Found", "No such picture");
    }

    static Resp handle(Store st, Req r) {
        if (r.path.endsWith("/Request.php")) return payment(st, r);
        return SchoolServer.answer(() -> {
            Session ses = st.session(r.p("active_user"));
            String status = r.p("status");
            if (r.params.containsKey("customer__id") && !ses.student.equals(r.p("customer__id"))) {
                throw new Fail("مشتری با حساب واردشده یکی نیست");
            }
            switch (status) {
                case "get_special_sell": return things(st, t -> !"0".equals(s(t, "type")));
                case "get_thing_group": return obj("rows", jsonText(st.list("shop_groups")));
                case "get_thing": {
                    String group = r.p("thing_group__id");
                    st.need("shop_groups", "thing_group__id", group, "گروه کالا پیدا نشد");
                    return things(st, t -> group.equals(s(t, "thing_group__id")));
                }
                case "insert_address": {
                    if (r.p("address").trim().isEmpty() || !Store.digits(r.p("postal_code").trim()).matches("\\d{10}")) {
                        throw new Fail("نشانی و کد پستی ده‌رقمی را وارد کنید");
                    }
                    st.student(ses.student).add("shop_address", obj("address", r.p("address").trim(),
                            "postal_code", Store.digits(r.p("postal_code").trim())));
                    return obj("message", "نشانی ثبت شد");
                }
                case "insert_factor_app": return addToBasket(st, ses, r);
                case "get_factor_history": return history(st, ses);
                case "get_store_data": return basket(st, ses);
                case "delete_factor_item": {
                    JsonObject row = st.need("basket", "store_detail__id", r.p("store_detail__id"), "این قلم در سبد شما نیست");
                    if (!ses.student.equals(s(row, "customer__id"))) throw new Fail("این قلم در سبد شما نیست");
                    st.list("basket").remove(row);
                    return obj("message", "از سبد حذف شد");
                }
                default: throw new Fail("درخواست ناشناخته: " + status);
            }
        });
    }

    /** The products that pass the filter, with what the shop's product lists show of them. */
    private static JsonObject things(Store st, Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : st.rows("shop_items", filter)) {
            rows.add(obj("type", s(t, "type"), "image", s(t, "image"), "name", s(t, "name"), "price", s(t, "price"),
                    "consumer_price", s(t, "consumer_price"), "thing__id", s(t, "thing__id")));
        }
        return obj("rows", array(rows));
    }

    private static JsonObject addToBasket(Store st, Session ses, Req r) {
        JsonObject thing = st.need("shop_items", "thing__id", r.p("thing__id"), "کالا پیدا نشد");
        int count;
        try {
            count = Integer.parseInt(Store.digits(r.p("count").trim()));
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (count < 1) throw new Fail("تعداد نامعتبر است");
        JsonObject row = st.rows("basket", b -> ses.student.equals(s(b, "customer__id")) && s(thing, "thing__id").equals(s(b, "thing__id")))
                .stream().findFirst().orElse(null);
        if (row == null) {
            String[] now = Store.jalaliNow().split(" ");
            st.list("basket").add(row = obj("store_detail__id", st.newId(), "customer__id", ses.student, "thing__id", s(thing, "thing__id"),
                    "count", 0, "datee", now[0], "timee", now[1], "receiver", r.p("name") + " " + r.p("family"),
                    "address", r.p("address"), "mobile", r.p("mobile")));
        }
        row.addProperty("count", row.get("count").getAsInt() + count);
        return obj("message", "به سبد خرید اضافه شد");
    }

    /** One bought or chosen item with its price, its total and its group. */
    private static JsonObject item(Store st, String thingId, int count) {
        JsonObject t = st.find("shop_items", "thing__id", thingId);
        long price = Long.parseLong(s(t, "price"));
        return obj("name", s(t, "name"), "group_name", s(st.find("shop_groups", "thing_group__id", s(t, "thing_group__id")), "name"),
                "image", s(t, "image"), "price", String.valueOf(price), "total_gross", String.valueOf(price * count),
                "store_detail_amount", String.valueOf(count));
    }

    private static JsonObject history(Store st, Session ses) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : st.rows("factors", f -> ses.student.equals(s(f, "customer__id")))) {
            JsonArray things = new JsonArray();
            for (JsonElement e : f.getAsJsonArray("things")) {
                things.add(item(st, s(e.getAsJsonObject(), "thing__id"), e.getAsJsonObject().get("count").getAsInt()));
            }
            rows.add(obj("datee", s(f, "datee"), "status", s(f, "status"), "factor_no", s(f, "factor_no"), "things", things));
        }
        return obj("rows", array(rows));
    }

    private static long basketSum(Store st, String customer, List<JsonObject> rows) {
        long sum = 0;
        for (JsonObject b : st.rows("basket", b -> customer.equals(s(b, "customer__id")))) {
            JsonObject row = item(st, s(b, "thing__id"), b.get("count").getAsInt());
            for (String k : new String[]{"datee", "timee", "store_detail__id"}) row.addProperty(k, s(b, k));
            rows.add(row);
            sum += Long.parseLong(s(row, "total_gross"));
        }
        return sum;
    }

    private static JsonObject basket(Store st, Session ses) {
        List<JsonObject> rows = new ArrayList<>();
        long sum = basketSum(st, ses.student, rows);
        return obj("rows", array(rows), "sum", String.valueOf(sum));
    }

    /** The payment gateway's page: shows the amount, and ends unpaid. */
    private static Resp payment(Store st, Req r) {
        long sum = basketSum(st, r.p("customer__id"), new ArrayList<>());
        return Resp.html(302, "پرداخت", "<p>مبلغ " + sum + " ریال پرداخت نشد.</p>")
                .header("Location", "http://exitme?Status=NOK&Amount=" + sum);
    }
}
