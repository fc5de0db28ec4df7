// Stand-in for the app's backend server (not reachable here): a small in-memory replacement serving the endpoints under Const.Request, for tests and the start command.
package com.calvedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-memory state of the stand-in, loaded from seed.json, with the helpers the routes share:
 * field access on JSON objects, dates, paging and pricing from the catalogue.
 *
 * Orders are kept as the JSON objects the app parses (keys = fields of model.Order). Two extra
 * keys the app ignores carry state of the stand-in: returnOperaterId (who took the order for
 * sending back; unset while it waits in wash_done) and parentOrderId (on a rewash order).
 */
final class BackendData {

    /** A refused call: becomes a reply with a non-zero responseCode and this message. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(String message) {
            this(1, message);
        }

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    final Map<String, JsonObject> operators = new LinkedHashMap<>(); // by id
    final Map<String, JsonObject> stores = new LinkedHashMap<>();    // by id
    final Map<String, JsonArray> areas = new HashMap<>();            // store id -> [{lat,lng}]
    final Map<String, JsonObject> orders = new LinkedHashMap<>();    // by id, seed order kept
    final Map<Integer, JsonObject> products = new LinkedHashMap<>(); // by id
    final Map<String, JsonArray> properties = new HashMap<>();       // type "3"|"5"|"6" -> list
    JsonArray priceCategory;    // v1 list of PriceData
    JsonArray categories;       // v2 list of {id, name, products}
    JsonObject freight;         // {totalPrice, shippingFee}
    JsonObject version;         // {versionCode, appVersion, url, note, forceUpgrade}
    boolean hotsDropped;        // the v2 catalogue leaves out its hot products
    private int nextOrderId;

    /** Reads the seed from the class path, turning its relative dates into real ones. */
    static BackendData load() {
        InputStream in = BackendData.class.getResourceAsStream("/com/calvedor/backend/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the class path");
        }
        JsonObject seed;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // parseReader is lenient, so the file's leading // comment line is skipped.
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        BackendData d = new BackendData();
        for (JsonElement e : seed.getAsJsonArray("operators")) {
            d.operators.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            d.stores.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("areas").entrySet()) {
            d.areas.put(e.getKey(), e.getValue().getAsJsonArray());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("properties").entrySet()) {
            d.properties.put(e.getKey(), e.getValue().getAsJsonArray());
        }
        d.priceCategory = seed.getAsJsonArray("priceCategory");
        d.categories = seed.getAsJsonArray("categories");
        for (JsonElement c : d.categories) {
            int classId = c.getAsJsonObject().get("id").getAsInt();
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("products")) {
                JsonObject product = p.getAsJsonObject();
                product.addProperty("classId", classId);   // the app keys category badges on it
                product.addProperty("categoryId", classId);
                d.products.put(product.get("id").getAsInt(), product);
            }
        }
        d.freight = seed.getAsJsonObject("freight");
        d.version = seed.getAsJsonObject("version");
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            resolveDates(o, now);
            for (String list : new String[]{"items", "bags", "clothes"}) {
                if (!o.has(list) || !o.get(list).isJsonArray()) {
                    o.add(list, new JsonArray());
                }
            }
            d.orders.put(str(o, "id"), o);
            d.nextOrderId = Math.max(d.nextOrderId, Integer.parseInt(str(o, "id")) + 1);
        }
        return d;
    }

    // ---- seed dates ---------------------------------------------------------------------------

    /**
     * Seed dates are relative, so today's lists always have data: "{d-1 14:00}" is yesterday at
     * 14:00, "{h-30}" is 30 hours ago, "{today-90}" is 90 minutes ago but never before today's
     * 00:00.
     */
    private static final Pattern RELATIVE = Pattern.compile("\\{(d|h|today)([+-]?\\d+)(?: (\\d{1,2}):(\\d{2}))?\\}");

    private static void resolveDates(JsonElement e, long now) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                resolveDates(c, now);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    Matcher m = RELATIVE.matcher(v.getAsString());
                    if (m.matches()) {
                        entry.setValue(new JsonPrimitive(format(relative(m, now))));
                    }
                } else {
                    resolveDates(v, now);
                }
            }
        }
    }

    private static long relative(Matcher m, long now) {
        int n = Integer.parseInt(m.group(2).replace("+", ""));
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(now);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        switch (m.group(1)) {
            case "h":
                return now + n * 3600_000L;
            case "today":
                return Math.max(now + n * 60_000L, midnight.getTimeInMillis());
            default:
                midnight.add(Calendar.DAY_OF_MONTH, n);
                if (m.group(3) != null) {
                    midnight.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
                    midnight.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
                }
                return midnight.getTimeInMillis();
        }
    }

    static String format(long ms) {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(ms));
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    static String today() {
        return now().substring(0, 10);
    }

    /** Whether a "yyyy-MM-dd HH:mm:ss" date falls on the day "yyyy-MM-dd". */
    static boolean onDay(String date, String day) {
        return date != null && day != null && date.startsWith(day);
    }

    // ---- JSON field access --------------------------------------------------------------------

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null ? 0 : new BigDecimal(s.trim()).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean flag(JsonObject o, String key) {
        String s = str(o, key);
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    static BigDecimal money(String s) {
        try {
            return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Money as the app's Order keeps it: a plain numeric string, e.g. "38" or "12.5". */
    static String moneyText(BigDecimal v) {
        BigDecimal r = v.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return r.signum() == 0 ? "0" : r.toPlainString();
    }

    /** Money as a JSON number with at most two decimals (OrdersCalculate's float fields). */
    static JsonPrimitive moneyNumber(BigDecimal v) {
        return new JsonPrimitive(new BigDecimal(moneyText(v)));
    }

    // ---- orders -------------------------------------------------------------------------------

    /** The order with this id or order number. */
    JsonObject order(String idOrNo) {
        if (idOrNo == null) {
            return null;
        }
        JsonObject o = orders.get(idOrNo);
        if (o != null) {
            return o;
        }
        for (JsonObject each : orders.values()) {
            if (idOrNo.equals(str(each, "orderNo"))) {
                return each;
            }
        }
        return null;
    }

    JsonObject requireOrder(String idOrNo) {
        JsonObject o = order(idOrNo);
        if (o == null) {
            throw new Refused("订单不存在");
        }
        return o;
    }

    JsonObject newOrder() {
        String id = String.valueOf(nextOrderId++);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("orderNo", "LD" + id);
        o.add("items", new JsonArray());
        o.add("bags", new JsonArray());
        o.add("clothes", new JsonArray());
        orders.put(id, o);
        return o;
    }

    /** Orders matching the test, sorted by the given date key (oldest first, unset last). */
    List<JsonObject> select(Predicate<JsonObject> test, final String sortKey) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (test.test(o)) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparing((JsonObject o) -> str(o, sortKey), Comparator.nullsLast(Comparator.naturalOrder())));
        return out;
    }

    /** One page as model.PagingOrders: {results, pagingnator:{totalPages,totalCount,pageNo,pageSize}}. */
    static JsonObject page(List<JsonObject> all, int pageNo, int pageSize) {
        pageNo = Math.max(1, pageNo);
        pageSize = pageSize <= 0 ? 10 : pageSize;
        JsonArray results = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < all.size() && i < pageNo * pageSize; i++) {
            results.add(all.get(i));
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("totalPages", (all.size() + pageSize - 1) / pageSize);
        paging.addProperty("totalCount", all.size());
        paging.addProperty("pageNo", pageNo);
        paging.addProperty("pageSize", pageSize);
        JsonObject out = new JsonObject();
        out.add("results", results);
        out.add("pagingnator", paging);
        return out;
    }

    // ---- pricing ------------------------------------------------------------------------------

    static final int VALUATION_BY_AREA = 2;

    /**
     * Prices orderProductDetails entries from the catalogue, as resp.OrdersCalculateResp reads it.
     * Each entry: price = productPrice x count (x sqmCount for area-priced products); insurance
     * premium = insurancePrice x insuranceRate / 100 per piece (as ServicesView shows it). Freight
     * is the shipping fee while the goods (without premiums) stay under the free-shipping
     * threshold. clothes[] follows the request's order.
     */
    JsonObject calculate(JsonArray details) {
        if (details == null || details.size() == 0) {
            throw new Refused("请先计价");
        }
        BigDecimal goods = BigDecimal.ZERO;
        BigDecimal premiums = BigDecimal.ZERO;
        JsonArray clothes = new JsonArray();
        for (JsonElement e : details) {
            JsonObject d = e.getAsJsonObject();
            JsonObject product = products.get(num(d, "productId"));
            if (product == null) {
                throw new Refused("商品不存在：" + str(d, "productId"));
            }
            int count = d.has("count") ? num(d, "count") : 1;
            if (count <= 0) {
                throw new Refused("衣物数量错误");
            }
            BigDecimal unit = money(str(product, "productPrice"));
            BigDecimal price = unit.multiply(BigDecimal.valueOf(count));
            int sqm = 0;
            if (num(product, "valuationModel") == VALUATION_BY_AREA) {
                sqm = num(d, "sqmCount");
                if (sqm <= 0) {
                    throw new Refused("请输入" + str(product, "productName") + "的面积");
                }
                price = price.multiply(BigDecimal.valueOf(sqm));
            }
            BigDecimal premium = money(str(d, "insurancePrice")).multiply(money(str(d, "insuranceRate")))
                    .multiply(BigDecimal.valueOf(count)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            goods = goods.add(price);
            premiums = premiums.add(premium);

            JsonObject c = new JsonObject();
            c.addProperty("productId", num(product, "id"));
            c.addProperty("sqmCount", sqm);
            c.add("basePrice", moneyNumber(unit));
            c.add("productPrice", moneyNumber(unit));
            c.add("price", moneyNumber(price));
            c.add("insurancePremium", moneyNumber(premium));
            service(c, "washType", "3", num(d, "washTypeId"));
            service(c, "treatment", "5", num(d, "treatmentId"));
            service(c, "additional", "6", num(d, "additionalId"));
            clothes.add(c);
        }
        BigDecimal fee = shippingFee(goods);
        BigDecimal products = goods.add(premiums);
        JsonObject out = new JsonObject();
        out.add("productPrice", moneyNumber(products));
        out.add("freightCharge", moneyNumber(fee));
        out.add("totalPrice", moneyNumber(products.add(fee)));
        out.add("remainingToPay", moneyNumber(products.add(fee)));
        out.add("clothes", clothes);
        return out;
    }

    /** The fee for goods worth this much: none for nothing or from the threshold on. */
    BigDecimal shippingFee(BigDecimal goods) {
        if (goods.signum() <= 0 || goods.compareTo(money(str(freight, "totalPrice"))) >= 0) {
            return BigDecimal.ZERO;
        }
        return money(str(freight, "shippingFee"));
    }

    /** Writes name and id of the chosen service (0 = none chosen: the list's first, the default). */
    private void service(JsonObject cloth, String key, String type, int id) {
        JsonArray list = properties.get(type);
        for (JsonElement e : list) {
            JsonObject p = e.getAsJsonObject();
            if (id == 0 || num(p, "id") == id) {
                cloth.addProperty(key, str(p, "propertyName"));
                cloth.addProperty(key + "Id", num(p, "id"));
                return;
            }
        }
        throw new Refused("服务项不存在：" + id);
    }

    /** v2 hot products: those with a hotValue, hottest first. */
    JsonArray hots() {
        List<JsonObject> hot = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (num(p, "hotValue") > 0) {
                hot.add(p);
            }
        }
        hot.sort(Comparator.comparing((JsonObject p) -> -num(p, "hotValue")));
        JsonArray out = new JsonArray();
        hot.forEach(out::add);
        return out;
    }

    JsonObject priceData(int categoryId) {
        for (JsonElement e : priceCategory) {
            if (num(e.getAsJsonObject(), "categoryId") == categoryId || num(e.getAsJsonObject(), "id") == categoryId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
