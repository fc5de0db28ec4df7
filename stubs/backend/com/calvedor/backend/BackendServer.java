// Stand-in for the app's backend server (not reachable here): a small in-memory replacement serving the endpoints under Const.Request, for tests and the start command.
package com.calvedor.backend;

import com.calvedor.backend.BackendData.Refused;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import static com.calvedor.backend.BackendData.num;
import static com.calvedor.backend.BackendData.str;

/**
 * The backend the app talks to, on a loopback port. Routes: {@code /ldj-clerk/<group>/<name>[/<ordered
 * params>]} (Const.Request), {@code /ldj-app/pay/getAliPayInfo|getWxPayInfo}, and for the picture
 * store behind pic/upload_info: POST {@code /upload?token=...[&key=...]} and GET {@code /pic/<key>};
 * GET {@code /apk/<name>} serves the upgrade package that version/check points at.
 *
 * Every reply is {responseCode, responseMsg, nowL, data}; a refusal has responseCode 1 and a
 * Chinese message, with HTTP 200. All calls but login, changePassword, version/check and the pay
 * routes need the access token from login (header accessToken, or a param of that name).
 */
public final class BackendServer {

    /** One call: the operator behind the token, the params and the ordered path params. */
    static final class Call {
        final String operatorId;
        final JsonObject params;
        final List<String> args;

        Call(String operatorId, JsonObject params, List<String> args) {
            this.operatorId = operatorId;
            this.params = params;
            this.args = args;
        }

        String arg(int i) {
            return i < args.size() ? args.get(i) : null;
        }

        String str(String key) {
            return BackendData.str(params, key);
        }

        int num(String key, int fallback) {
            return params.has(key) && !str(key).trim().isEmpty() ? BackendData.num(params, key) : fallback;
        }

        /** A JSON array param, sent as an array in a JSON body or as its text in a form/query. */
        JsonArray array(String key) {
            JsonElement e = params.get(key);
            if (e != null && e.isJsonPrimitive()) {
                try {
                    e = JsonParser.parseString(e.getAsString());
                } catch (RuntimeException bad) {
                    throw new Refused(key + "格式错误");
                }
            }
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }
    }

    interface Route {
        JsonElement handle(Call call);
    }

    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList(
            "operators/login", "operators/changePassword", "version/check"));
    private static final Pattern ESCAPE = Pattern.compile("%[0-9A-Fa-f]{2}");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final BackendData data;
    private final String baseUrl;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();        // access token -> operator id
    private final Map<String, String> uploadTokens = new HashMap<>();  // upload token -> operator id
    private final Map<String, byte[]> pictures = new HashMap<>();      // key -> bytes

    private BackendServer(HttpServer http, BackendData data) {
        this.http = http;
        this.data = data;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        routes.put("operators/login", this::login);
        routes.put("operators/changePassword", this::changePassword);
        routes.put("operators/profile", c -> profile(c.operatorId));
        routes.put("operators/save", this::saveOperator);
        routes.put("pic/upload_info", this::uploadInfo);
        routes.put("version/check", this::checkVersion);
        routes.put("clothes/property", c -> {
            JsonArray list = data.properties.get(c.str("type"));
            if (list == null) {
                throw new Refused("服务类型不存在");
            }
            return list;
        });
        new OrderRoutes(data).register(routes);
        http.createContext("/", this::serve);
    }

    // ---- public API ---------------------------------------------------------------------------

    /** Starts a fresh stand-in, seeded from seed.json, on 127.0.0.1:port (0 picks a free port). */
    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendServer server = new BackendServer(http, BackendData.load());
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    /** e.g. "http://127.0.0.1:12345"; give it to Const.Request.setServer. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    /** Runs the stand-in alone: port from args[0] (default 8090). */
    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    /** Hook: the customer pays in their own app (payStatus 30). Takes an order id or number. */
    public synchronized void markPaid(String orderId) {
        data.requireOrder(orderId).addProperty("payStatus", 30);
    }

    /** Hook: publishes a version; url null or "" means the package served by this stand-in. */
    public synchronized void setLatestVersion(String versionCode, String appVersion, String url, String note, boolean force) {
        data.version.addProperty("versionCode", versionCode);
        data.version.addProperty("appVersion", appVersion);
        data.version.addProperty("url", url == null ? "" : url);
        data.version.addProperty("note", note);
        data.version.addProperty("forceUpgrade", force);
    }

    /** Hook: the catalogue (orders/priceCategories) comes without hot products, as for a store that has none. */
    public synchronized void dropHots() {
        data.hotsDropped = true;
    }

    /** Hook: adds n copies of an order under new ids and numbers, e.g. to fill a list past one page. */
    public synchronized void copyOrder(String id, int n) {
        JsonObject from = data.requireOrder(id);
        for (int i = 0; i < n; i++) {
            JsonObject o = data.newOrder();
            for (Map.Entry<String, JsonElement> e : from.entrySet()) {
                if (!o.has(e.getKey())) {
                    o.add(e.getKey(), e.getValue().deepCopy());
                }
            }
        }
    }

    /** Hook: a copy of the order's current state, or null when there is none. */
    public synchronized JsonObject order(String id) {
        JsonObject o = data.order(id);
        return o == null ? null : o.deepCopy();
    }

    // ---- operators, version, pictures ---------------------------------------------------------

    private JsonElement login(Call c) {
        String userName = c.str("userName");
        for (JsonObject op : data.operators.values()) {
            if (userName != null && userName.equals(str(op, "userName"))) {
                if (!String.valueOf(c.str("password")).equals(str(op, "password"))) {
                    break;
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, str(op, "id"));
                JsonObject detail = new JsonObject();
                detail.addProperty("id", str(op, "id"));
                detail.addProperty("operName", str(op, "operName"));
                detail.addProperty("operMobile", str(op, "operMobile"));
                JsonArray stores = new JsonArray();
                for (JsonElement id : op.getAsJsonArray("stores")) {
                    stores.add(data.stores.get(id.getAsString()));
                }
                detail.add("stores", stores);
                JsonObject user = new JsonObject();
                user.addProperty("accessToken", token);
                user.add("headImgUrl", op.get("headImgUrl"));
                user.add("detail", detail);
                return user;
            }
        }
        throw new Refused("用户名或密码错误");
    }

    private JsonElement changePassword(Call c) {
        JsonObject op = null;
        for (JsonObject each : data.operators.values()) {
            if (each.get("userName").getAsString().equals(c.str("mobile"))) {
                op = each;
            }
        }
        if (op == null) {
            throw new Refused("用户不存在");
        }
        if (!str(op, "password").equals(c.str("oldPassword"))) {
            throw new Refused("原密码错误");
        }
        String password = c.str("newPassword");
        if (password == null || password.length() < 6) {
            throw new Refused("新密码至少6位");
        }
        op.addProperty("password", password);
        return new JsonObject();
    }

    private JsonElement profile(String operatorId) {
        JsonObject out = new JsonObject();
        out.add("headPortraitUrl", data.operators.get(operatorId).get("headImgUrl"));
        return out;
    }

    private JsonElement saveOperator(Call c) {
        JsonObject op = data.operators.get(c.operatorId);
        String head = c.str("headPortraitUrl") != null ? c.str("headPortraitUrl") : c.str("headImgUrl");
        if (head != null) {
            op.addProperty("headImgUrl", head);
        }
        if (c.str("operName") != null && !c.str("operName").trim().isEmpty()) {
            op.addProperty("operName", c.str("operName").trim());
        }
        return profile(c.operatorId);
    }

    private JsonElement uploadInfo(Call c) {
        String token = UUID.randomUUID().toString().replace("-", "");
        uploadTokens.put(token, c.operatorId);
        JsonObject out = new JsonObject();
        out.addProperty("uploadToken", token);
        out.addProperty("userOid", c.operatorId);
        out.addProperty("picUrlPrefix", baseUrl + "/pic/");
        return out;
    }

    private JsonElement checkVersion(Call c) {
        JsonObject v = data.version;
        int app;
        try {
            app = Integer.parseInt(String.valueOf(c.arg(0)).trim());
        } catch (NumberFormatException e) {
            app = 0;
        }
        boolean newer = num(v, "versionCode") > app;
        String url = str(v, "url");
        if (newer && (url == null || url.isEmpty())) {
            url = baseUrl + "/apk/sender-" + str(v, "appVersion") + ".apk";
        }
        JsonObject out = new JsonObject();
        out.addProperty("url", newer ? url : "");
        out.addProperty("appVersion", str(v, "appVersion"));
        out.addProperty("note", str(v, "note") == null ? "" : str(v, "note"));
        out.addProperty("forceUpgrade", newer && BackendData.flag(v, "forceUpgrade"));
        return out;
    }

    /** POST /upload?token=..[&key=..]: the picture, raw or as a multipart file part. */
    private JsonElement upload(HttpExchange ex, JsonObject query, byte[] body) {
        String token = str(query, "token") != null ? str(query, "token") : ex.getRequestHeaders().getFirst("token");
        String operatorId = uploadTokens.get(token);
        if (operatorId == null) {
            throw new Refused("上传凭证无效");
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            body = filePart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        if (body.length == 0) {
            throw new Refused("图片为空");
        }
        String key = str(query, "key");
        if (key == null || key.isEmpty() || key.contains("/")) {
            key = "head_" + operatorId + "_" + System.currentTimeMillis() + ".jpg";
        }
        pictures.put(key, body);
        JsonObject out = new JsonObject();
        out.addProperty("key", key);
        out.addProperty("url", baseUrl + "/pic/" + key);
        return out;
    }

    /** The part of a multipart body that has a filename, else the last part. */
    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        String delimiter = "--" + boundary;
        byte[] last = new byte[0];
        for (int at = text.indexOf(delimiter); at >= 0; ) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + delimiter, at + delimiter.length());
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            last = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (text.substring(at, headersEnd).contains("filename=")) {
                return last;
            }
            at = next + 2;
        }
        return last;
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/pic/") || path.startsWith("/apk/")) {
                serveFile(ex, path);
                return;
            }
            JsonElement replyData;
            int code = 0;
            String message = "";
            int httpStatus = 200;
            try {
                JsonObject params = params(ex, path.equals("/upload") ? new byte[0] : body);
                synchronized (this) {
                    replyData = dispatch(ex, path, params, body);
                }
            } catch (Refused r) {
                replyData = null;
                code = r.code;
                message = r.getMessage();
                httpStatus = r.code == 404 ? 404 : 200;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("responseCode", code);
            reply.addProperty("responseMsg", message);
            reply.addProperty("nowL", System.currentTimeMillis());
            if (replyData != null) {
                reply.add("data", replyData);
            }
            send(ex, httpStatus, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonElement dispatch(HttpExchange ex, String path, JsonObject params, byte[] body) {
        if (path.equals("/upload")) {
            return upload(ex, params, body);
        }
        if (path.startsWith("/ldj-app/pay/")) {
            return OrderRoutes.payInfo(data, path.substring("/ldj-app/pay/".length()), params);
        }
        List<String> segments = new ArrayList<>();
        if (path.startsWith("/ldj-clerk/")) {
            for (String s : path.substring("/ldj-clerk/".length()).split("/")) {
                if (!s.isEmpty()) {
                    segments.add(decode(s));
                }
            }
        }
        Route route = segments.size() >= 2 ? routes.get(segments.get(0) + "/" + segments.get(1)) : null;
        if (route == null) {
            throw new Refused(404, "接口不存在：" + path);
        }
        String endpoint = segments.get(0) + "/" + segments.get(1);
        String operatorId = null;
        if (!PUBLIC.contains(endpoint)) {
            String token = ex.getRequestHeaders().getFirst("accessToken");
            if (token == null) {
                token = ex.getRequestHeaders().getFirst("token");
            }
            if (token == null) {
                token = str(params, "accessToken");
            }
            operatorId = token == null ? null : tokens.get(token);
            if (operatorId == null) {
                throw new Refused("登录已过期");
            }
        }
        return route.handle(new Call(operatorId, params, segments.subList(2, segments.size())));
    }

    /** Query params, then the body's: a JSON object, or form-encoded fields (upload bodies are not read here). */
    private static JsonObject params(HttpExchange ex, byte[] body) {
        JsonObject params = new JsonObject();
        addForm(params, ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.length == 0 || type.startsWith("multipart/")) {
            return params;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    params.add(e.getKey(), e.getValue());
                }
            } catch (RuntimeException bad) {
                throw new Refused("请求格式错误");
            }
        } else {
            addForm(params, text);
        }
        return params;
    }

    private static void addForm(JsonObject params, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.add(decode(pair.substring(0, eq)), new JsonPrimitive(decode(pair.substring(eq + 1))));
            }
        }
    }

    /** URL-decodes; a value the app encoded before its client encoded it again is decoded twice. */
    private static String decode(String s) {
        try {
            String once = URLDecoder.decode(s, "UTF-8");
            return ESCAPE.matcher(once).find() ? URLDecoder.decode(once, "UTF-8") : once;
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = decode(path.substring(5));
        if (path.startsWith("/apk/")) {
            send(ex, 200, "application/vnd.android.package-archive",
                    ("stand-in upgrade package " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] picture;
        synchronized (this) {
            picture = pictures.get(name);
        }
        if (picture == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", picture);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
