// Stand-in for the app's backend server (not reachable here): a small in-memory replacement serving the endpoints under Const.Request, for tests and the start command.
package com.calvedor.backend;

import com.calvedor.backend.BackendData.Refused;
import com.calvedor.backend.BackendServer.Call;
import com.calvedor.backend.BackendServer.Route;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import static com.calvedor.backend.BackendData.flag;
import static com.calvedor.backend.BackendData.money;
import static com.calvedor.backend.BackendData.moneyText;
import static com.calvedor.backend.BackendData.now;
import static com.calvedor.backend.BackendData.num;
import static com.calvedor.backend.BackendData.onDay;
import static com.calvedor.backend.BackendData.str;
import static com.calvedor.backend.BackendData.today;

/**
 * The orders/* routes. The life of an order, as the app's screens drive it:
 * 120 waiting (wait) -accept-> 200 -update_status 1-> 220 -calculate/calcPriceNew-> payStatus 10
 * -customer pays (markPaid) or assistPay-> 30 -receiveDone-> gotBags -update_status 2-> 240 picked;
 * (store and factory, outside the app) 360 washed: wash_done until taken -return_accept-> taken
 * (return_processing) -update_status 4-> 400 departed -update_status 5-> 800 arrived.
 *
 * Lists of the fetch tab (processing, search): status filter 200 = status 200 (to fetch), 210 =
 * status 220 not paid yet (pricing, waiting for payment), 230 = status 220 paid (bags to scan,
 * then finish); no filter = all of them. A 240 order is done for the courier and shows in today's
 * pick-ups (history action 1).
 */
final class OrderRoutes {

    private static final Set<Integer> FETCHING = new HashSet<>(Arrays.asList(200, 220));
    private static final Set<Integer> RETURNING = new HashSet<>(Arrays.asList(360, 380, 400));
    private static final int ANY_STATUS = 10086;

    private final BackendData data;

    OrderRoutes(BackendData data) {
        this.data = data;
    }

    void register(Map<String, Route> routes) {
        routes.put("orders/wait", c -> fetchList(c, waitingFor(c.operatorId), "expectDateB",
                dueToday(waitingFor(c.operatorId)), dueToday(processing(c.operatorId, 0))));
        routes.put("orders/accept", this::accept);
        routes.put("orders/processing", c -> fetchList(c, processing(c.operatorId, c.num("status", 0)), "expectDateB",
                dueToday(waitingFor(c.operatorId)), dueToday(processing(c.operatorId, 0))));
        routes.put("orders/update_status", this::updateStatus);
        routes.put("orders/detail", c -> data.requireOrder(c.arg(0)));
        routes.put("orders/reason", this::reason);
        routes.put("orders/orderSearch", this::search);
        routes.put("orders/notice", this::notice);
        routes.put("orders/history", this::history);
        routes.put("orders/wash_done", c -> fetchList(c, waitingReturn(c.operatorId), "pickDate",
                waitingReturn(c.operatorId), returning(c.operatorId)));
        routes.put("orders/return_accept", this::returnAccept);
        routes.put("orders/return_processing", c -> fetchList(c, returning(c.operatorId), "pickDate",
                returning(c.operatorId).and(o -> num(o, "status") != 400),
                returning(c.operatorId).and(o -> num(o, "status") == 400)));
        routes.put("orders/create_rewash_new", this::rewash);
        routes.put("orders/priceCategory", c -> data.priceCategory);
        routes.put("orders/shipping_category", c -> data.freight);
        routes.put("orders/getFreightInfo", c -> data.freight);
        routes.put("orders/priceCategories", c -> {
            JsonObject out = new JsonObject();
            if (!data.hotsDropped) {
                out.add("hots", data.hots());
            }
            out.add("others", data.categories);
            return out;
        });
        routes.put("orders/calculate", c -> {
            data.requireOrder(c.arg(0));
            return data.calculate(c.array("orderProductDetails"));
        });
        routes.put("orders/calcPriceNew", this::calcPriceNew);
        routes.put("orders/calcPrice", this::calcPrice);
        routes.put("orders/assistPay", this::assistPay);
        routes.put("orders/receiveDone", this::receiveDone);
        routes.put("orders/mixedQuery", this::mixedQuery);
    }

    // ---- who sees what ------------------------------------------------------------------------

    private static boolean is(JsonObject o, String key, String value) {
        return value != null && value.equals(str(o, key));
    }

    /** Waiting to be accepted: status 120, allocated to this operator or to nobody yet. */
    private Predicate<JsonObject> waitingFor(String op) {
        return o -> num(o, "status") == 120 && (str(o, "operaterId") == null || is(o, "operaterId", op));
    }

    private Predicate<JsonObject> processing(String op, int filter) {
        return o -> {
            int status = num(o, "status");
            boolean paid = num(o, "payStatus") == 30;
            if (!is(o, "operaterId", op) || !FETCHING.contains(status)) {
                return false;
            }
            switch (filter) {
                case 200: return status == 200;
                case 210: return status == 220 && !paid;
                case 230: return status == 220 && paid;
                default: return true;
            }
        };
    }

    /** Washed at one of the operator's stores and not yet taken by anyone for sending back. */
    private Predicate<JsonObject> waitingReturn(String op) {
        JsonArray stores = data.operators.get(op).getAsJsonArray("stores");
        return o -> num(o, "status") == 360 && str(o, "returnOperaterId") == null
                && stores.contains(o.get("storeId"));
    }

    private Predicate<JsonObject> returning(String op) {
        return o -> RETURNING.contains(num(o, "status")) && is(o, "returnOperaterId", op);
    }

    /** Every order this operator has had a hand in, and those waiting for them. */
    private Predicate<JsonObject> visibleTo(String op) {
        return o -> is(o, "operaterId", op) || is(o, "returnOperaterId", op) || waitingFor(op).test(o);
    }

    private int count(Predicate<JsonObject> test) {
        return data.select(test, "id").size();
    }

    // ---- lists --------------------------------------------------------------------------------

    /**
     * model.FetchOrderData: {orders: PagingOrders, wait_today, processing_today}. The counters:
     * waiting orders and the operator's pick-ups expected today (wait, processing); orders to
     * take and the operator's send-backs (wash_done); the operator's send-backs not yet departed
     * and those departed (return_processing, whose screen shows total - wait_today).
     */
    private JsonElement fetchList(Call c, Predicate<JsonObject> test, String sortKey,
                                  Predicate<JsonObject> waitToday, Predicate<JsonObject> processingToday) {
        JsonObject out = new JsonObject();
        out.add("orders", BackendData.page(measured(data.select(test, sortKey), c.operatorId),
                c.num("pageNo", 1), c.num("pageSize", 10)));
        out.addProperty("wait_today", count(waitToday));
        out.addProperty("processing_today", count(processingToday));
        return out;
    }

    private static Predicate<JsonObject> dueToday(Predicate<JsonObject> test) {
        String day = today();
        return test.and(o -> onDay(str(o, "expectDateB"), day));
    }

    private JsonElement search(Call c) {
        String input = c.str("input") == null ? "" : c.str("input").trim();
        int filter = c.num("status", ANY_STATUS);
        Predicate<JsonObject> test = visibleTo(c.operatorId).and(o -> input.isEmpty()
                || String.valueOf(str(o, "orderNo")).contains(input)
                || String.valueOf(str(o, "pickMobile")).contains(input)
                || String.valueOf(str(o, "pickAddress")).contains(input));
        if (filter != ANY_STATUS && filter != 0) {
            test = test.and(processing(c.operatorId, filter));
        }
        return BackendData.page(measured(data.select(test, "expectDateB"), c.operatorId),
                c.num("pageNo", 1), c.num("pageSize", 10));
    }

    /** Sets each order's distance: km (one decimal) from the operator's first store to its pick point. */
    private List<JsonObject> measured(List<JsonObject> orders, String op) {
        JsonObject store = data.stores.get(data.operators.get(op).getAsJsonArray("stores").get(0).getAsString());
        double lat = Math.toRadians(Double.parseDouble(str(store, "latitude")));
        double lng = Math.toRadians(Double.parseDouble(str(store, "longitude")));
        for (JsonObject o : orders) {
            double toLat = Math.toRadians(Double.parseDouble(str(o, "pickLatitude")));
            double toLng = Math.toRadians(Double.parseDouble(str(o, "pickLogitude")));
            double h = Math.pow(Math.sin((toLat - lat) / 2), 2)
                    + Math.cos(lat) * Math.cos(toLat) * Math.pow(Math.sin((toLng - lng) / 2), 2);
            o.addProperty("distance", String.format(Locale.US, "%.1f", 2 * 6371.0088 * Math.asin(Math.sqrt(h))));
        }
        return orders;
    }

    /** day (yyyy-MM-dd, default today); action 1 = picked up that day, 2 = sent back that day. */
    private JsonElement history(Call c) {
        String day = c.str("day") == null || c.str("day").isEmpty() ? today() : c.str("day");
        int action = c.num("action", 0);
        String op = c.operatorId;
        Predicate<JsonObject> picked = o -> is(o, "operaterId", op) && onDay(str(o, "pickDate"), day);
        Predicate<JsonObject> sent = o -> is(o, "returnOperaterId", op)
                && (onDay(str(o, "arriveDate"), day) || onDay(str(o, "completeDate"), day));
        Predicate<JsonObject> test = action == 1 ? picked : action == 2 ? sent : picked.or(sent);
        return BackendData.page(data.select(test, action == 2 ? "arriveDate" : "pickDate"),
                c.num("pageNo", 1), c.num("pageSize", 10));
    }

    /** type 1: orders waiting to be accepted; type 2: accepted orders not yet started. */
    private JsonElement notice(Call c) {
        String op = c.operatorId;
        int n = "1".equals(c.arg(0)) ? count(waitingFor(op))
                : count(o -> num(o, "status") == 200 && is(o, "operaterId", op));
        JsonObject out = new JsonObject();
        out.addProperty("count", n);
        return out;
    }

    /**
     * The map's orders: the operator's pick-ups (120 allocated to them, 200, 220) and send-backs
     * (360, 380, 400) as PagingOrders {results, pagingnator} (one page holding all), plus the
     * service area of their first store as model.MyLatLng points {lat, lng} and their stores.
     */
    private JsonElement mixedQuery(Call c) {
        String op = c.operatorId;
        Predicate<JsonObject> test = o -> (num(o, "status") == 120 && is(o, "operaterId", op))
                || processing(op, 0).test(o) || returning(op).test(o);
        List<JsonObject> all = data.select(test, "expectDateB");
        JsonObject out = BackendData.page(all, 1, Math.max(1, all.size()));
        JsonArray stores = new JsonArray();
        JsonArray area = new JsonArray();
        for (JsonElement id : data.operators.get(op).getAsJsonArray("stores")) {
            stores.add(data.stores.get(id.getAsString()));
            if (area.size() == 0 && data.areas.containsKey(id.getAsString())) {
                area = data.areas.get(id.getAsString());
            }
        }
        out.add("area", area);
        out.add("stores", stores);
        return out;
    }

    // ---- state changes ------------------------------------------------------------------------

    private JsonElement accept(Call c) {
        JsonObject o = data.requireOrder(c.arg(0));
        if (!waitingFor(c.operatorId).test(o)) {
            throw new Refused("该订单已被接单或状态已变更");
        }
        o.addProperty("status", 200);
        o.addProperty("operaterId", c.operatorId);
        o.addProperty("acceptDate", now());
        return o;
    }

    private JsonElement returnAccept(Call c) {
        JsonObject o = data.requireOrder(c.arg(0));
        if (!waitingReturn(c.operatorId).test(o)) {
            throw new Refused("该订单已被领取或状态已变更");
        }
        o.addProperty("returnOperaterId", c.operatorId);
        return o;
    }

    /** Actions (Const.UpdateStatus_Action): 1 at the door, 2 picked up, 4 depart, 5 arrived. */
    private JsonElement updateStatus(Call c) {
        JsonObject o = data.requireOrder(c.arg(0));
        int status = num(o, "status");
        String action = String.valueOf(c.arg(1));
        boolean fetcher = is(o, "operaterId", c.operatorId);
        boolean returner = is(o, "returnOperaterId", c.operatorId);
        switch (action) {
            case "1":
                require(fetcher && status == 200, "订单不是待取件状态");
                o.addProperty("status", 220);
                break;
            case "2":
                require(fetcher && status == 220, "订单不在取件中");
                require(num(o, "payStatus") == 30, "订单尚未支付");
                require(o.get("gotBags") != null && o.get("gotBags").getAsBoolean(), "请先扫描收袋");
                o.addProperty("status", 240);
                o.addProperty("pickDate", now());
                break;
            case "4":
                require(returner && (status == 360 || status == 380), "订单不是待送返状态");
                o.addProperty("status", 400);
                o.addProperty("setoutDate", now());
                for (JsonElement cloth : o.getAsJsonArray("clothes")) {
                    cloth.getAsJsonObject().addProperty("status", 40); // handed to the courier
                }
                break;
            case "5":
                require(returner && status == 400, "订单不在送返中");
                o.addProperty("status", 800);
                o.addProperty("arriveDate", now());
                break;
            default:
                throw new Refused("未知操作：" + action);
        }
        return o;
    }

    private static void require(boolean ok, String message) {
        if (!ok) {
            throw new Refused(message);
        }
    }

    /** isReturn 0: a pick-up exception (receiverMemo); 1: a send-back delay (senderMemo). */
    private JsonElement reason(Call c) {
        JsonObject o = data.requireOrder(c.str("orderId"));
        String reason = c.str("reason") == null ? "" : c.str("reason").trim();
        require(!reason.isEmpty(), "请选择原因");
        String key = c.num("isReturn", 0) == 1 ? "senderMemo" : "receiverMemo";
        String old = str(o, key);
        o.addProperty(key, old == null || old.isEmpty() ? reason : old + "\n" + reason);
        o.addProperty("reason", reason);
        return o;
    }

    /** The piece price list of V2/V3 pricing: one cloth per piece, payStatus 10. */
    private JsonElement calcPriceNew(Call c) {
        JsonObject o = pricable(c.arg(0));
        JsonArray details = c.array("orderProductDetails");
        JsonObject priced = data.calculate(details);
        JsonArray clothes = new JsonArray();
        for (int i = 0; i < details.size(); i++) {
            JsonObject d = details.get(i).getAsJsonObject();
            JsonObject p = priced.getAsJsonArray("clothes").get(i).getAsJsonObject();
            int count = d.has("count") ? num(d, "count") : 1;
            BigDecimal each = money(str(p, "price")).add(money(str(p, "insurancePremium")))
                    .divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP);
            for (int k = 0; k < count; k++) {
                JsonObject cloth = new JsonObject();
                cloth.addProperty("productId", num(p, "productId"));
                cloth.addProperty("name", str(data.products.get(num(p, "productId")), "productName"));
                cloth.add("price", BackendData.moneyNumber(each));
                cloth.addProperty("sqmCount", num(p, "sqmCount"));
                cloth.addProperty("washCode", str(o, "id") + "-" + (clothes.size() + 1));
                cloth.addProperty("status", 10);
                cloth.addProperty("isRewash", false);
                cloth.addProperty("reason", "");
                clothes.add(cloth);
            }
        }
        o.add("clothes", clothes);
        o.add("items", new JsonArray());
        o.addProperty("itemsTotalCount", String.valueOf(clothes.size()));
        o.addProperty("totalPrice", moneyText(money(str(priced, "totalPrice"))));
        o.addProperty("freightCharge", moneyText(money(str(priced, "freightCharge"))));
        o.addProperty("payStatus", 10);
        if (c.str("memo") != null && !c.str("memo").trim().isEmpty()) {
            o.addProperty("memo", c.str("memo").trim());
        }
        return o;
    }

    /** V1 pricing by category: orderItems [{categoryId, count, totalPrice, categoryName}]. */
    private JsonElement calcPrice(Call c) {
        JsonObject o = pricable(c.arg(0));
        JsonArray items = new JsonArray();
        BigDecimal goods = BigDecimal.ZERO;
        int pieces = 0;
        for (JsonElement e : c.array("orderItems")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject category = data.priceData(num(in, "categoryId"));
            require(category != null, "品类不存在：" + str(in, "categoryId"));
            int count = num(in, "count");
            require(count > 0, "衣物数量错误");
            BigDecimal total = money(str(category, "price")).multiply(BigDecimal.valueOf(count));
            JsonObject item = new JsonObject();
            item.addProperty("categoryId", num(category, "categoryId"));
            item.addProperty("description", str(category, "name"));
            item.addProperty("count", count);
            item.add("totalPrice", BackendData.moneyNumber(total));
            items.add(item);
            goods = goods.add(total);
            pieces += count;
        }
        require(pieces > 0, "请先计价");
        BigDecimal fee = data.shippingFee(goods);
        o.add("items", items);
        o.add("clothes", new JsonArray());
        o.addProperty("itemsTotalCount", String.valueOf(pieces));
        o.addProperty("totalPrice", moneyText(goods.add(fee)));
        o.addProperty("freightCharge", moneyText(fee));
        o.addProperty("payStatus", 10);
        if (c.str("memo") != null && !c.str("memo").trim().isEmpty()) {
            o.addProperty("memo", c.str("memo").trim());
        }
        return o;
    }

    private JsonObject pricable(String id) {
        JsonObject o = data.requireOrder(id);
        require(num(o, "status") == 220, "订单不在取件中，不能计价");
        require(num(o, "payStatus") != 30, "订单已支付，不能重新计价");
        return o;
    }

    private JsonElement assistPay(Call c) {
        JsonObject o = data.requireOrder(c.arg(0));
        require(num(o, "payStatus") != 30, "订单已支付");
        require(num(o, "payStatus") == 10 || num(o, "payStatus") == 20, "订单尚未计价");
        o.addProperty("payStatus", 30);
        return o;
    }

    /** bags: [{bagCode, isShow, memo?}] scanned at the door; duplicates count once. */
    private JsonElement receiveDone(Call c) {
        JsonObject o = data.requireOrder(c.arg(0));
        require(num(o, "status") == 220, "订单不在取件中");
        require(num(o, "payStatus") == 30, "订单尚未支付");
        JsonArray bags = bags(c.array("bags"));
        require(bags.size() > 0, "请先扫描袋号");
        o.add("bags", bags);
        o.addProperty("gotBags", true);
        return o;
    }

    private static JsonArray bags(JsonArray scanned) {
        JsonArray bags = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : scanned) {
            JsonObject in = e.isJsonObject() ? e.getAsJsonObject() : null;
            String code = in != null ? str(in, "bagCode") : e.getAsString();
            if (code == null || code.trim().isEmpty() || !seen.add(code.trim())) {
                continue;
            }
            JsonObject bag = new JsonObject();
            bag.addProperty("bagCode", code.trim());
            bag.addProperty("memo", in == null || str(in, "memo") == null ? "" : str(in, "memo"));
            bag.addProperty("status", 1); // waiting for transfer
            bags.add(bag);
        }
        return bags;
    }

    /**
     * POST orderId, clothes (the order's Cloth objects as model.Cloth serializes them; the ticked
     * ones have isRewash true, each with its reason; entries without isRewash count as ticked),
     * bags (new tags, as receiveDone). Creates order type 2 (rewash) for the ticked pieces, picked
     * up now by this operator, paid (free) and linked by parentOrderId; returns it.
     */
    private JsonElement rewash(Call c) {
        JsonObject o = data.requireOrder(c.str("orderId"));
        int status = num(o, "status");
        require(status == 400 || status == 800 || status == 900, "订单当前状态不能返洗");
        JsonArray ticked = new JsonArray();
        Set<JsonObject> used = Collections.newSetFromMap(new IdentityHashMap<>());
        StringBuilder reasons = new StringBuilder();
        for (JsonElement e : c.array("clothes")) {
            JsonObject in = e.getAsJsonObject();
            if (in.has("isRewash") && !flag(in, "isRewash")) {
                continue;
            }
            JsonObject cloth = match(o.getAsJsonArray("clothes"), in, used);
            require(cloth != null, "衣物不属于该订单：" + (str(in, "washCode") != null ? str(in, "washCode") : str(in, "productId")));
            String reason = str(in, "reason") == null ? "" : str(in, "reason").trim();
            cloth.addProperty("isRewash", true);
            cloth.addProperty("reason", reason);
            JsonObject piece = cloth.deepCopy();
            piece.addProperty("status", 10);
            ticked.add(piece);
            if (!reason.isEmpty()) {
                reasons.append(reasons.length() > 0 ? "；" : "").append(reason);
            }
        }
        require(ticked.size() > 0, "请选择需要返洗的衣物");
        JsonObject r = data.newOrder();
        for (String key : new String[]{"pickAddress", "pickContact", "pickGender", "pickMobile", "pickLatitude",
                "pickLogitude", "storeId", "userId", "deliverType"}) {
            if (o.has(key)) {
                r.add(key, o.get(key));
            }
        }
        r.addProperty("status", 240);
        r.addProperty("payStatus", 30);
        r.addProperty("type", 2);
        r.addProperty("operaterId", c.operatorId);
        r.addProperty("acceptDate", now());
        r.addProperty("expectDateB", now());
        r.addProperty("expectDateE", now());
        r.addProperty("pickDate", now());
        r.addProperty("totalPrice", "0");
        r.addProperty("freightCharge", "0");
        r.addProperty("itemsTotalCount", String.valueOf(ticked.size()));
        r.addProperty("memo", "返洗，原订单" + str(o, "orderNo"));
        r.addProperty("reason", reasons.toString());
        r.addProperty("parentOrderId", str(o, "id"));
        r.add("clothes", ticked);
        JsonArray bags = bags(c.array("bags"));
        r.add("bags", bags);
        r.addProperty("gotBags", bags.size() > 0);
        return r;
    }

    /** The order's cloth an entry names: by washCode, else the first unused one of its product. */
    private static JsonObject match(JsonArray clothes, JsonObject in, Set<JsonObject> used) {
        for (JsonElement e : clothes) {
            JsonObject cloth = e.getAsJsonObject();
            boolean same = str(in, "washCode") != null ? is(cloth, "washCode", str(in, "washCode"))
                    : num(cloth, "productId") == num(in, "productId");
            if (same && used.add(cloth)) {
                return cloth;
            }
        }
        return null;
    }

    // ---- payment parameters (no token) ------------------------------------------------------------

    /**
     * getAliPayInfo / getWxPayInfo?orderNo=...: what the payment SDK is started with (resp.AlipayResp:
     * the order-info string; resp.WepayResp: model.WepayConfig). Refuses unknown, unpriced and paid
     * orders. Paying itself happens outside the app (markPaid).
     */
    static JsonElement payInfo(BackendData data, String which, JsonObject params) {
        JsonObject o = data.order(str(params, "orderNo"));
        require(o != null, "订单不存在");
        require(num(o, "payStatus") != 30, "订单已支付");
        require(num(o, "payStatus") == 10 || num(o, "payStatus") == 20, "订单尚未计价");
        String orderNo = str(o, "orderNo");
        String nonce = UUID.randomUUID().toString().replace("-", "");
        if (which.equals("getAliPayInfo")) {
            // The Alipay order string built here carries no sign or sign_type field, while an
            // order string from a real Alipay integration is signed with the merchant's private
            // key before the SDK is started with it.
            return new JsonPrimitive("out_trade_no=\"" + orderNo + "\"&subject=\"洗衣订单" + orderNo
                    + "\"&total_fee=\"" + str(o, "totalPrice") + "\"&nonce=\"" + nonce + "\"");
        }
        require(which.equals("getWxPayInfo"), "接口不存在：" + which);
        JsonObject out = new JsonObject();
        // The WeChat Pay fields are fixed strings plus a random nonce. The prepayid is not
        // obtained from WeChat Pay's unified order call, and sign is cut from the nonce instead of
        // being computed over the other fields with the merchant key, as WeChat Pay does.
        out.addProperty("appid", "stand-in-app");
        out.addProperty("partnerid", "stand-in-partner");
        out.addProperty("prepayid", "prepay" + nonce.substring(0, 16));
        out.addProperty("packageValue", "Sign=WXPay");
        out.addProperty("noncestr", nonce);
        out.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        out.addProperty("sign", nonce.substring(16).toUpperCase());
        return out;
    }
}
