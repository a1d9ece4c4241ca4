// Stand-in for the app's backend (written from the app's callers; not the real server): the endpoints' replies, computed from Backend.db.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Api {

    static Object reply(String name, Map<String, String> p) throws IOException {
        int client = num(p, "CLIENT_ID");
        switch (name) {
            case "checkNewVersion":
                return "" + (version(p.getOrDefault("VERSION", "0")) >= version(s(rows("company").get(0), "version")));
            case "verificationPhone": {
                String phone = p.getOrDefault("PHONE_NUMBER", "").trim();
                if (phone.isEmpty()) {
                    return "FAILURE";
                }
                if (find("client", r -> s(r, "cl_mob").equals(phone)) == null) {
                    JsonObject c = new JsonObject();
                    c.addProperty("client_id", nextId("client", "client_id"));
                    c.addProperty("cl_mob", phone);
                    for (String k : new String[]{"cl_name", "client", "cl_email", "cl_job", "cl_address", "cl_ccp"}) {
                        c.addProperty(k, "");
                    }
                    c.add("cl_latitude", null);
                    c.add("cl_longitude", null);
                    c.addProperty("cl_logo", "cl_logo");
                    c.addProperty("cl_code", "CL" + i(c, "client_id"));
                    for (String k : new String[]{"cl_balance", "cl_payed", "cl_credit", "cl_block", "cl_order_delivered"}) {
                        c.addProperty(k, 0);
                    }
                    for (String k : new String[]{"cl_level", "cl_type", "cl_mode_payment"}) {
                        c.addProperty(k, 1);
                    }
                    c.addProperty("language", "ar");
                    c.addProperty("created_at", now());
                    t("client").add(c);
                }
                return "SUCCESS";
            }
            case "selectInfoAccount":
                return list(find("client", r -> s(r, "cl_mob").equals(p.getOrDefault("PHONE_NUMBER", "").trim())));
            case "selectInfoAccount2":
                return list(byId("client", "client_id", client));
            case "updateProfile": {
                JsonObject c = byId("client", "client_id", client);
                if (c == null) {
                    return "FAILURE";
                }
                c.addProperty("cl_name", p.getOrDefault("CLIENT_NAME", ""));
                c.addProperty("client", p.getOrDefault("CLIENT_NAME", ""));
                c.addProperty("cl_email", p.getOrDefault("EMAIL", ""));
                c.addProperty("cl_address", p.getOrDefault("ADDRESS", ""));
                c.addProperty("cl_job", p.getOrDefault("JOP", ""));
                c.addProperty("cl_ccp", p.getOrDefault("CCP", ""));
                return "SUCCESS";
            }
            case "settingClient": {
                JsonObject c = byId("client", "client_id", client);
                if (c == null) {
                    return "FAILURE";
                }
                c.addProperty("language", p.getOrDefault("LANGUAGE", "ar"));
                return "SUCCESS";
            }
            case "sessionClient":
            case "viewProduct":
            case "insertReport": {
                if (name.equals("insertReport") && (byId("client", "client_id", client) == null || p.getOrDefault("REPORT", "").trim().isEmpty())) {
                    return "FAILURE";
                }
                JsonObject r = new JsonObject();
                p.forEach((k, v) -> r.addProperty(k.toLowerCase(), v));
                r.addProperty("created_at", now());
                t(name.equals("sessionClient") ? "session_log" : name.equals("viewProduct") ? "product_view" : "report").add(r);
                return "SUCCESS";
            }
            case "selectCompanyInfo":
                return list(rows("company"));
            case "selectCategory":
                return list(rows("family"));
            case "selectFAQ":
                return list(filter("faq", r -> i(r, "faq_deleted") == 0));
            case "selectListWilaya":
                return list(wilayas());
            case "selectListBaladiya": {
                int pos = num(p, "WILAYA_CODE");
                List<JsonObject> w = wilayas();
                if (pos < 1 || pos > w.size()) {
                    return "no_data";
                }
                int code = i(w.get(pos - 1), "code");
                return list(filter("commune", r -> i(r, "wilaya_code") == code));
            }
            case "selectProduct2": {
                int family = num(p, "FAMILY_ID");
                return list(products(num(p, "CL_LEVEL"), r -> family == 0 || i(r, "family_id") == family));
            }
            case "selectSearchProduct2": {
                String key = p.getOrDefault("KEY", "").trim().toLowerCase();
                return list(products(num(p, "CL_LEVEL"), r -> (s(r, "name") + " " + s(r, "reference") + " " + s(r, "family") + " " + s(r, "marker")).toLowerCase().contains(key)));
            }
            case "sortASC":
            case "sortDESC": {
                List<JsonObject> l = products(num(p, "CL_LEVEL"), r -> true);
                l.sort(Comparator.comparingDouble(r -> (name.equals("sortASC") ? 1 : -1) * d(r, "price")));
                return list(l);
            }
            case "selectProductId":
                return list(product(byId("product", "product_id", num(p, "PRODUCT_ID")), 0));
            case "selectSubProduct2": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject r : filter("product", r -> i(r, "sub_product_id") == num(p, "PRODUCT_ID") && !isNull(r, "sub_product_id"))) {
                    l.add(product(r, 0));
                }
                return list(l);
            }
            case "selectImage":
                return list(filter("product_image", r -> i(r, "product_id") == num(p, "PRODUCT_ID")));
            case "selectCurrentCommandId": {
                if (byId("client", "client_id", client) == null) {
                    return "0";
                }
                JsonObject c = find("command", r -> i(r, "client_id") == client && i(r, "active") == 1);
                if (c == null) {
                    c = new JsonObject();
                    c.addProperty("command_id", nextId("command", "command_id"));
                    c.addProperty("client_id", client);
                    c.addProperty("active", 1);
                    c.addProperty("state", 1);
                    c.addProperty("client_commission", 0);
                    c.addProperty("total", 0);
                    for (String k : new String[]{"message", "comment", "client_name", "client_mobile_2", "client_address", "code_wilaya", "client_wilaya", "client_commune", "product", "sended_at"}) {
                        c.add(k, null);
                    }
                    for (String k : new String[]{"client_mobile", "delivery_id", "delivery_cost", "latitude", "longitude"}) {
                        c.addProperty(k, 0);
                    }
                    c.addProperty("created_at", now());
                    c.addProperty("updated_at", now());
                    c.addProperty("cr", now());
                    t("command").add(c);
                }
                return "" + i(c, "command_id");
            }
            case "selectCart":
                return list(lines(r -> i(r, "command_id") == num(p, "COMMAND_ID") && i(r, "client_id") == client));
            case "selectListCommand":
                return list(lines(r -> i(r, "command_id") == num(p, "COMMAND_ID")));
            case "SumCommand": {
                List<JsonObject> l = filter("cart", r -> i(r, "command_id") == num(p, "COMMAND_ID"));
                double sum = 0;
                for (JsonObject r : l) {
                    sum += d(r, "price_total");
                }
                return l.isEmpty() ? "NULL" : number(sum).getAsString();
            }
            case "selectQuantityProduct": {
                JsonObject line = line(p);
                return line == null ? "" : "" + i(line, "quantity");
            }
            case "insertProductCart":
            case "updateQuantityProduct": {
                JsonObject command = find("command", r -> i(r, "command_id") == num(p, "LAST_COMMAND_ID") && i(r, "client_id") == client && i(r, "active") == 1);
                JsonObject product = byId("product", "product_id", num(p, "PRODUCT_ID"));
                int quantity = num(p, "QUANTITY");
                if (command == null || product == null || quantity < 1) {
                    return "FAILURE";
                }
                JsonObject line = line(p);
                String reply = "UPDATED";
                if (line == null) {
                    if (name.equals("updateQuantityProduct")) {
                        return "FAILURE";
                    }
                    line = new JsonObject();
                    line.addProperty("cart_id", nextId("cart", "cart_id"));
                    line.addProperty("command_id", i(command, "command_id"));
                    line.addProperty("client_id", client);
                    line.addProperty("product_id", i(product, "product_id"));
                    line.addProperty("created_at", now());
                    t("cart").add(line);
                    reply = "SUCCESS";
                }
                line.addProperty("quantity", quantity);
                line.add("price_total", number(quantity * d(product, "price")));
                line.add("sub_commission", number(quantity * d(product, "commission")));
                line.addProperty("updated_at", now());
                return name.equals("insertProductCart") ? reply : "SUCCESS";
            }
            case "deleteProductCart":
                return t("cart").remove(byId("cart", "cart_id", num(p, "CART_ID"))) ? "SUCCESS" : "FAILURE";
            case "insertCommend2": {
                JsonObject c = find("command", r -> i(r, "command_id") == num(p, "LAST_COMMAND_ID") && i(r, "client_id") == client && i(r, "active") == 1);
                List<JsonObject> l = c == null ? new ArrayList<>() : filter("cart", r -> i(r, "command_id") == i(c, "command_id"));
                if (l.isEmpty()) {
                    return "FAILURE";
                }
                double total = 0;
                double commission = 0;
                for (JsonObject r : l) {
                    total += d(r, "price_total");
                    commission += d(r, "sub_commission");
                }
                List<JsonObject> w = wilayas();
                int pos = num(p, "WILAYA_CODE");
                c.addProperty("active", 0);
                c.addProperty("state", 1);
                c.add("total", number(total));
                c.add("client_commission", number(commission));
                c.addProperty("client_name", p.getOrDefault("CLIENT_NAME", ""));
                c.addProperty("client_mobile", p.getOrDefault("CLIENT_MOB", "").replaceAll("[^0-9]", ""));
                c.addProperty("client_mobile_2", p.getOrDefault("CLIENT_MOB_2", ""));
                c.addProperty("code_wilaya", pos >= 1 && pos <= w.size() ? s(w.get(pos - 1), "code") : "" + pos);
                c.addProperty("client_wilaya", p.getOrDefault("CLIENT_WILAYA", ""));
                c.addProperty("client_commune", p.getOrDefault("CLIENT_COMMUNE", ""));
                c.addProperty("comment", p.getOrDefault("CLIENT_COMMENT", "").isEmpty() ? null : p.get("CLIENT_COMMENT"));
                c.addProperty("client_address", p.getOrDefault("CLIENT_ADDRESS", ""));
                c.add("latitude", number(dbl(p.get("LATITUDE_ADDRESS"))));
                c.add("longitude", number(dbl(p.get("LONGITUDE_ADDRESS"))));
                c.addProperty("delivery_id", num(p, "DELIVERY_ID"));
                c.add("delivery_cost", number(dbl(p.get("PRICE_DELIVERY"))));
                c.addProperty("product", p.getOrDefault("PRODUCT", ""));
                c.addProperty("sended_at", now());
                c.addProperty("updated_at", now());
                c.addProperty("cr", now());
                JsonObject n = new JsonObject();
                n.addProperty("notification_id", nextId("notification", "notification_id"));
                n.addProperty("command_id", i(c, "command_id"));
                n.addProperty("client_id", client);
                for (String k : new String[]{"state_0", "state_2", "state_3", "state_4"}) {
                    n.addProperty(k, 0);
                }
                n.addProperty("st", 1);
                n.add("message", null);
                t("notification").add(n);
                return "SUCCESS";
            }
            case "selectOrder2":
                return list(orders(client, num(p, "STATE")));
            case "stateCommand": {
                JsonObject c = find("command", r -> i(r, "command_id") == num(p, "COMMAND_ID") && i(r, "active") == 0 && i(r, "state") == 1);
                if (c == null) {
                    return "FAILURE";
                }
                c.addProperty("state", num(p, "STATE"));
                c.addProperty("updated_at", now());
                return "SUCCESS";
            }
            case "orders": {
                try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    Sheet sheet = wb.createSheet("Mes Commandes");
                    String[] head = {"N° commande", "Client", "Mobile", "Wilaya", "Commune", "Adresse", "État", "Total", "Commission", "Date"};
                    Row row = sheet.createRow(0);
                    for (int k = 0; k < head.length; k++) {
                        row.createCell(k).setCellValue(head[k]);
                    }
                    int n = 1;
                    for (JsonObject c : orders(client, 0)) {
                        row = sheet.createRow(n++);
                        row.createCell(0).setCellValue(2513.0 * i(c, "command_id"));
                        row.createCell(1).setCellValue(s(c, "client_name"));
                        row.createCell(2).setCellValue(s(c, "client_mobile"));
                        row.createCell(3).setCellValue(s(c, "client_wilaya"));
                        row.createCell(4).setCellValue(s(c, "client_commune"));
                        row.createCell(5).setCellValue(s(c, "client_address"));
                        row.createCell(6).setCellValue(STATES[i(c, "state") + 2]);
                        row.createCell(7).setCellValue(d(c, "total"));
                        row.createCell(8).setCellValue(d(c, "client_commission"));
                        row.createCell(9).setCellValue(s(c, "cr"));
                    }
                    wb.write(out);
                    return out.toByteArray();
                }
            }
            case "selectAllNotification": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject r : filter("notification", r -> i(r, "client_id") == client)) {
                    JsonObject c = byId("command", "command_id", i(r, "command_id"));
                    JsonObject o = r.deepCopy();
                    o.add("state", c.get("state"));
                    o.add("client_commission", c.get("client_commission"));
                    l.add(o);
                }
                return list(l);
            }
            case "updateStateNotification":
                return set(byId("notification", "notification_id", num(p, "NOTIFICATION_ID")), "st", num(p, "STATE"));
            case "selectAllRequest":
            case "selectTransaction":
                return list(newest(filter("payment_request", r -> i(r, "client_id") == client), "request_id"));
            case "updateStateRequest":
                return set(byId("payment_request", "request_id", num(p, "REQUEST_ID")), "seen", 1);
            case "insertRequestPayment": {
                JsonObject c = byId("client", "client_id", client);
                if (c == null) {
                    return "FAILURE";
                }
                double value = dbl(p.get("CLIENT_BALANCE"));
                JsonObject r = new JsonObject();
                r.addProperty("request_id", nextId("payment_request", "request_id"));
                r.addProperty("client_id", client);
                r.add("value", number(value));
                r.addProperty("mode_payment", num(p, "MODE_PAYMENT"));
                r.addProperty("ccp_account", p.getOrDefault("CCP", ""));
                r.addProperty("name_ccp", p.getOrDefault("NAME_CCP", ""));
                r.addProperty("address", p.getOrDefault("CLIENT_ADDRESS", ""));
                r.addProperty("latitude", p.getOrDefault("LATITUDE_ADDRESS", "null"));
                r.addProperty("longitude", p.getOrDefault("LONGITUDE_ADDRESS", "null"));
                r.addProperty("payed", 0);
                r.addProperty("seen", 0);
                r.add("note", null);
                r.addProperty("created_at", now());
                r.addProperty("updated_at", now());
                r.addProperty("cr", now());
                t("payment_request").add(r);
                c.add("cl_balance", number(Math.max(0, d(c, "cl_balance") - value)));
                return "SUCCESS";
            }
            case "selectNotificationBox":
                return list(newest(filter("notification_box", r -> i(r, "client_id") == client && (num(p, "TYPE") != 1 || i(r, "seen") == 0)), "notification_box_id"));
            case "updateSeenNotification":
                for (JsonObject r : filter("notification_box", r -> i(r, "client_id") == client)) {
                    r.addProperty("seen", 1);
                }
                return "SUCCESS";
            default:
                return null;
        }
    }

    static final String[] STATES = {"Annulée par l'administration", "Annulée par le vendeur", "Refusée", "En attente", "Confirmée", "En livraison", "Livrée"};

    // Submitted orders of a client, newest first; STATE 0 = all, -1 = refused or cancelled (0, -1, -2), else that state.
    static List<JsonObject> orders(int client, int state) {
        return newest(filter("command", r -> i(r, "client_id") == client && i(r, "active") == 0
                && (state == 0 || i(r, "state") == state || state == -1 && i(r, "state") <= 0)), "command_id");
    }

    // Top-level products listed for a client level: not deleted, visible, level at most CL_LEVEL; the reply's level is the one asked for.
    static List<JsonObject> products(int level, Predicate<JsonObject> match) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : filter("product", r -> isNull(r, "sub_product_id") && i(r, "pd") == 0 && i(r, "visibility") == 1 && i(r, "level") <= Math.max(level, 1))) {
            JsonObject o = product(r, Math.max(level, 1));
            if (match.test(o)) {
                l.add(o);
            }
        }
        return l;
    }

    static JsonObject product(JsonObject r, int level) {
        if (r == null) {
            return null;
        }
        JsonObject o = r.deepCopy();
        JsonObject marker = byId("marker", "marker_id", i(r, "marker_id"));
        JsonObject family = byId("family", "family_id", i(r, "family_id"));
        o.add("marker", marker == null ? null : marker.get("marker"));
        o.add("family", family == null ? null : family.get("family"));
        o.addProperty("nbr_sub_product", filter("product", c -> !isNull(c, "sub_product_id") && i(c, "sub_product_id") == i(r, "product_id")).size());
        if (level > 0) {
            o.addProperty("level", level);
        }
        return o;
    }

    // Cart lines joined with their product.
    static List<JsonObject> lines(Predicate<JsonObject> match) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : filter("cart", match)) {
            JsonObject o = product(byId("product", "product_id", i(r, "product_id")), 0);
            r.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            l.add(o);
        }
        return l;
    }

    static JsonObject line(Map<String, String> p) {
        return find("cart", r -> i(r, "command_id") == num(p, "LAST_COMMAND_ID") && i(r, "product_id") == num(p, "PRODUCT_ID"));
    }

    static List<JsonObject> wilayas() {
        List<JsonObject> l = rows("wilaya");
        l.sort(Comparator.comparingInt(r -> i(r, "code")));
        return l;
    }

    static List<JsonObject> newest(List<JsonObject> l, String id) {
        l.sort(Comparator.comparingInt(r -> -i(r, id)));
        return l;
    }

    static String set(JsonObject r, String key, int value) {
        if (r == null) {
            return "FAILURE";
        }
        r.addProperty(key, value);
        return "SUCCESS";
    }

    static String list(List<JsonObject> l) {
        if (l.isEmpty()) {
            return "no_data";
        }
        JsonArray all = new JsonArray();
        l.forEach(all::add);
        JsonObject o = new JsonObject();
        o.add("all_data", all);
        JsonArray a = new JsonArray();
        a.add(o);
        return a.toString();
    }

    static String list(JsonObject r) {
        return list(r == null ? new ArrayList<>() : List.of(r));
    }

    static JsonArray t(String table) {
        if (!Backend.db.has(table)) {
            Backend.db.add(table, new JsonArray());
        }
        return Backend.db.getAsJsonArray(table);
    }

    static List<JsonObject> rows(String table) {
        return filter(table, r -> true);
    }

    static List<JsonObject> filter(String table, Predicate<JsonObject> match) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : t(table)) {
            if (match.test(e.getAsJsonObject())) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    static JsonObject find(String table, Predicate<JsonObject> match) {
        List<JsonObject> l = filter(table, match);
        return l.isEmpty() ? null : l.get(0);
    }

    static JsonObject byId(String table, String key, int id) {
        return find(table, r -> i(r, key) == id);
    }

    static int nextId(String table, String key) {
        int max = 0;
        for (JsonObject r : rows(table)) {
            max = Math.max(max, i(r, key));
        }
        return max + 1;
    }

    static boolean isNull(JsonObject r, String key) {
        return s(r, key).equalsIgnoreCase("null");
    }

    static String s(JsonObject r, String key) {
        JsonElement e = r.get(key);
        return e == null || e.isJsonNull() ? "null" : e.getAsString();
    }

    static int i(JsonObject r, String key) {
        return (int) d(r, key);
    }

    static double d(JsonObject r, String key) {
        return dbl(s(r, key));
    }

    static double dbl(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static int num(Map<String, String> p, String key) {
        return (int) dbl(p.get(key));
    }

    static JsonPrimitive number(double v) {
        return v == Math.rint(v) ? new JsonPrimitive((long) v) : new JsonPrimitive(v);
    }

    static double version(String v) {
        double n = 0;
        double scale = 1;
        for (String part : v.trim().split("\\.")) {
            n += dbl(part) * scale;
            scale /= 1000;
        }
        return n;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
