// Stand-in for the app's API server and the image service (neither can be reached here): in-memory state, loopback only.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/** Serves the paths of the app's ApiService and of the image service. Start: java stubserver.StubServer [port]. */
public class StubServer {
    public static final int DEFAULT_PORT = 18080;
    static final String CLIENT_ID = "manhua-client", CLIENT_SECRET = "manhua-secret";
    static final String WX_APP_ID = "YOUR_WX_APP_ID", WX_MCH_ID = "1900000109", WX_KEY = "stub-merchant-key";
    static final String NO_ACCOUNT = "S02-A1-9990", BAD_TOKEN = "S02-A1-9991", BAD_FILE = "S11-A1-1009";

    static class Account {
        String id, mobile, nickname, headImg, applyCancelTime;
        long vipUntil; // TYPE_ONE expiry (ms), 0 if none
        int times;     // TYPE_TWO uses left
    }

    static class Order {
        String id, accountId, channel;
        JsonObject product;
        boolean paid;
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private final JsonArray products;
    private String[] payChannels = {"ALIPAY", "WECHAT_PAY"};
    private final Map<String, String> codes = new HashMap<>();      // mobile -> code
    private final Map<String, String> tokens = new HashMap<>();     // token -> mobile
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> imageTokens = new HashSet<>();
    private String lastOrderId;
    private int orderSeq;
    /** Paths answered with HTTP 500, as a broken connection or server would fail them. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    private StubServer(int port) throws IOException {
        products = gson.fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/products.json")),
                StandardCharsets.UTF_8), JsonArray.class);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stub server on http://127.0.0.1:" + s.port() + "/");
    }

    // ---- hooks for tests ----

    /** Marks the order paid and gives its account the product's VIP group; false for an unknown order. */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) return o != null;
        o.paid = true;
        Account a = accounts.get(o.accountId);
        if ("TYPE_ONE".equals(str(o.product, "groupType"))) {
            a.vipUntil = Math.max(a.vipUntil, System.currentTimeMillis()) + o.product.get("days").getAsLong() * 86_400_000L;
        } else {
            a.times += o.product.get("times").getAsInt();
        }
        return true;
    }

    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized String accountIdOf(String mobile) {
        Account a = byMobile(mobile);
        return a == null ? null : a.id;
    }

    /** The USER_INFO result of that account, null if unknown. */
    public synchronized JsonObject userInfo(String accountId) {
        Account a = accounts.get(accountId);
        return a == null ? null : info(a);
    }

    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                String path = ex.getRequestURI().getPath();
                r = failing.contains(path) ? new Reply(500, "text/plain", new byte[0]) : route(ex, path, body);
            }
        } catch (Exception e) {
            r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (r == null) r = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body);
        }
    }

    private Reply route(HttpExchange ex, String path, byte[] body) throws IOException {
        if (path.startsWith("/files/")) {
            byte[] f = files.get(path.substring(7));
            return f == null ? null : new Reply(200, path.endsWith(".png") ? "image/png" : "image/jpeg", f);
        }
        if (path.equals("/oauth/2.0/token")) return imageToken(params(ex, body));
        if (path.equals("/rest/2.0/image-process/v1/selfie_anime")) return anime(params(ex, body));
        if (path.equals("/api/user/upload")) {
            return json(upload(ex.getRequestHeaders().getFirst("Content-Type"), body,
                    ex.getRequestHeaders().getFirst("Host")));
        }
        JsonObject q = body.length == 0 ? new JsonObject()
                : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        switch (path) {
            case "/api/login/code": return json(sendCode(q));
            case "/api/login/login": return json(login(q));
            case "/api/login/logout": return json(logout(q));
            case "/api/user/info": return json(userInfo(q));
            case "/api/user/newAccount": return json(newAccount(q));
            case "/api/user/edit": return json(edit(q));
            case "/api/user/feedback": return json(feedback(q));
            case "/api/user/cancel": return json(cancel(q));
            case "/api/user/consumeTimes": return json(consume(q));
            case "/api/pay/channel": return json(channels());
            case "/api/pay/products": return json(ok(products));
            case "/api/pay/create": return json(createOrder(q));
            case "/api/pay/submit": return json(submitOrder(q));
            case "/api/pay/query": return json(queryOrder(q));
            default: return null;
        }
    }

    private Reply json(JsonElement e) {
        return json(200, e);
    }

    private Reply json(int status, JsonElement e) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("returnCode", "000000");
        if (result != null) o.add("result", result);
        return o;
    }

    private static JsonObject err(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("returnCode", code);
        o.addProperty("errorCode", code);
        o.addProperty("errorMsg", msg);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String now(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- login ----

    private JsonObject sendCode(JsonObject q) {
        String mobile = str(q, "mobile");
        if (mobile == null || mobile.isEmpty()) return err("S01-A1-1001", "手机号为空");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, code);
        // The code is only printed to standard output, where the real service would text it to the
        // phone; tests read it back with lastCode.
        System.out.println("SMS to " + mobile + ": " + code);
        return ok(null);
    }

    private JsonObject login(JsonObject q) {
        String mobile = str(q, "mobile"), code = str(q, "verifyCode");
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) return err("S01-A1-1002", "验证码错误");
        codes.remove(mobile);
        Account a = byMobile(mobile);
        if (a == null) a = newAccount(mobile, str(q, "headImg"));
        String token = randomHex(16);
        tokens.put(token, mobile);
        JsonObject r = new JsonObject();
        r.addProperty("token", token);
        r.addProperty("accountId", a.id);
        return ok(r);
    }

    private JsonObject logout(JsonObject q) {
        Account a = accounts.get(str(q, "accountId"));
        if (a == null) return err(NO_ACCOUNT, "账号不存在");
        tokens.values().removeIf(a.mobile::equals);
        return ok(null);
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) if (a.mobile.equals(mobile)) return a;
        return null;
    }

    private Account newAccount(String mobile, String headImg) {
        Account a = new Account();
        a.id = UUID.randomUUID().toString().replace("-", "");
        a.mobile = mobile;
        a.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        a.headImg = headImg == null ? "" : headImg;
        accounts.put(a.id, a);
        return a;
    }

    // ---- user ----

    private JsonObject info(Account a) {
        long now = System.currentTimeMillis();
        JsonArray groups = new JsonArray();
        if (a.vipUntil > now) {
            JsonObject g = new JsonObject();
            g.addProperty("groupType", "TYPE_ONE");
            g.addProperty("times", 0);
            g.addProperty("expireTime", now(a.vipUntil));
            groups.add(g);
        }
        if (a.times > 0) {
            JsonObject g = new JsonObject();
            g.addProperty("groupType", "TYPE_TWO");
            g.addProperty("times", a.times);
            groups.add(g);
        }
        JsonObject r = new JsonObject();
        r.addProperty("mobile", a.mobile);
        r.addProperty("nickname", a.nickname);
        r.addProperty("headImg", a.headImg);
        r.addProperty("type", groups.size() > 0 ? "VIP" : "NORMAL");
        r.add("vipGroupInfos", groups);
        r.addProperty("times", a.times);
        if (a.vipUntil > now) r.addProperty("vipExpireTime", now(a.vipUntil));
        if (a.applyCancelTime != null) r.addProperty("applyCancelTime", a.applyCancelTime);
        return r;
    }

    private JsonObject userInfo(JsonObject q) {
        Account a = accounts.get(str(q, "accountId"));
        return a == null ? err(NO_ACCOUNT, "账号不存在") : ok(info(a));
    }

    private JsonObject newAccount(JsonObject q) {
        String mobile = tokens.get(str(q, "token"));
        if (mobile == null || !mobile.equals(str(q, "mobile"))) return err(BAD_TOKEN, "身份过期");
        Account a = byMobile(mobile);
        return ok(new JsonPrimitive((a == null ? newAccount(mobile, null) : a).id));
    }

    private JsonObject edit(JsonObject q) {
        Account a = accounts.get(str(q, "accountId"));
        if (a == null) return err(NO_ACCOUNT, "账号不存在");
        if (str(q, "nickname") != null) a.nickname = str(q, "nickname");
        if (str(q, "headImg") != null) a.headImg = str(q, "headImg");
        return ok(null);
    }

    private JsonObject upload(String contentType, byte[] body, String host) {
        byte[] f = Multipart.file(contentType, body, "multipartFile");
        if (f == null) return err("S11-A1-1008", "未上传文件");
        String ext = f.length > 4 && (f[0] & 0xff) == 0x89 && f[1] == 'P' && f[2] == 'N' && f[3] == 'G' ? ".png"
                : f.length > 3 && (f[0] & 0xff) == 0xFF && (f[1] & 0xff) == 0xD8 && (f[2] & 0xff) == 0xFF ? ".jpg" : null;
        if (ext == null) return err(BAD_FILE, "仅支持jpg,png格式图片");
        String name = randomHex(12) + ext;
        files.put(name, f);
        return ok(new JsonPrimitive("http://" + host + "/files/" + name));
    }

    private JsonObject feedback(JsonObject q) {
        String content = str(q, "content");
        if (content == null || content.isEmpty()) return err("S04-A1-1001", "内容为空");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("accountId", str(q, "accountId"));
        f.put("type", str(q, "type"));
        f.put("content", content);
        feedbacks.add(f);
        return ok(null);
    }

    private JsonObject cancel(JsonObject q) {
        Account a = accounts.get(str(q, "accountId"));
        if (a == null) return err(NO_ACCOUNT, "账号不存在");
        if (a.applyCancelTime == null) a.applyCancelTime = now(System.currentTimeMillis());
        JsonObject r = new JsonObject();
        r.addProperty("applyTime", a.applyCancelTime);
        r.addProperty("mobile", a.mobile);
        return ok(r);
    }

    private JsonObject consume(JsonObject q) {
        Account a = accounts.get(str(q, "accountId"));
        if (a == null) return err(NO_ACCOUNT, "账号不存在");
        if (a.times <= 0) return err("S03-A1-1001", "体验卡次数已用完");
        a.times--;
        return ok(new JsonPrimitive(a.times));
    }

    // ---- pay ----

    /** The pay channels offered; test code may narrow them. */
    public synchronized void setPayChannels(String... types) {
        payChannels = types;
    }

    private JsonObject channels() {
        JsonArray r = new JsonArray();
        for (String t : payChannels) {
            JsonObject c = new JsonObject();
            c.addProperty("type", t);
            r.add(c);
        }
        return ok(r);
    }

    private JsonObject createOrder(JsonObject q) {
        Account a = accounts.get(str(q, "accountId"));
        if (a == null) return err(NO_ACCOUNT, "账号不存在");
        JsonObject product = null;
        for (JsonElement p : products) {
            if (p.getAsJsonObject().get("productId").getAsString().equals(str(q, "productId"))) product = p.getAsJsonObject();
        }
        if (product == null) return err("S05-A1-1001", "商品不存在");
        Order o = new Order();
        o.id = String.format("%s%04d", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), ++orderSeq);
        o.accountId = a.id;
        o.product = product;
        orders.put(o.id, o);
        lastOrderId = o.id;
        return ok(new JsonPrimitive(o.id));
    }

    private JsonObject submitOrder(JsonObject q) {
        Order o = orders.get(str(q, "orderId"));
        if (o == null) return err("S05-A1-1002", "订单不存在");
        o.channel = str(q, "payChannel");
        String info;
        if ("WECHAT_PAY".equals(o.channel)) {
            JsonObject w = new JsonObject();
            w.addProperty("appid", WX_APP_ID);
            w.addProperty("partnerid", WX_MCH_ID);
            // The prepay id is built from the order id rather than obtained from WeChat Pay's
            // order API, so the WeChat SDK cannot complete a payment with it.
            w.addProperty("prepayid", "wx" + o.id);
            w.addProperty("noncestr", randomHex(16));
            w.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            w.addProperty("packageValue", "Sign=WXPay");
            w.addProperty("sign", md5("appid=" + WX_APP_ID + "&noncestr=" + str(w, "noncestr") + "&package=Sign=WXPay"
                    + "&partnerid=" + WX_MCH_ID + "&prepayid=" + str(w, "prepayid") + "&timestamp=" + str(w, "timestamp")
                    + "&key=" + WX_KEY));
            info = gson.toJson(w);
        } else if ("ALIPAY".equals(o.channel)) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", o.id);
            biz.addProperty("total_amount", str(o.product, "discountPrice"));
            biz.addProperty("subject", str(o.product, "productName"));
            // The string has no app_id, sign or sign_type, which a real alipay.trade.app.pay order
            // string needs, so it cannot start a real Alipay payment.
            info = "method=alipay.trade.app.pay&biz_content="
                    + URLEncoder.encode(gson.toJson(biz), StandardCharsets.UTF_8) + "&timestamp="
                    + URLEncoder.encode(now(System.currentTimeMillis()), StandardCharsets.UTF_8);
        } else {
            return err("S05-A1-1003", "不支持的支付方式");
        }
        JsonObject r = new JsonObject();
        r.addProperty("payInfo", info);
        return ok(r);
    }

    private JsonObject queryOrder(JsonObject q) {
        Order o = orders.get(str(q, "orderId"));
        if (o == null) return err("S05-A1-1002", "订单不存在");
        JsonObject r = new JsonObject();
        // SUCCESS appears only after a test calls markPaid, since no payment provider ever sends
        // this server a payment notice.
        r.addProperty("resultCode", o.paid ? "SUCCESS" : "FAIL");
        return ok(r);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- image service ----

    /** Query and url-encoded form parameters of the request. */
    private static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> m = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String s : new String[]{query, new String(body, StandardCharsets.UTF_8)}) {
            if (s == null || s.isEmpty()) continue;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private Reply imageToken(Map<String, String> p) {
        JsonObject o = new JsonObject();
        if (!"client_credentials".equals(p.get("grant_type"))) {
            o.addProperty("error", "unsupported_grant_type");
            o.addProperty("error_description", "unsupported grant type");
            return json(400, o);
        }
        if (!CLIENT_ID.equals(p.get("client_id")) || !CLIENT_SECRET.equals(p.get("client_secret"))) {
            o.addProperty("error", "invalid_client");
            o.addProperty("error_description", "unknown client id or secret");
            return json(401, o);
        }
        // Tokens stay valid for as long as the server runs, even though expires_in says 2592000
        // seconds (thirty days). The reply also lacks the refresh_token and scope fields that the
        // image service's token endpoint returns.
        String token = "24." + randomHex(16);
        imageTokens.add(token);
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 2592000);
        return json(o);
    }

    private Reply anime(Map<String, String> p) throws IOException {
        JsonObject o = new JsonObject();
        if (!imageTokens.contains(p.get("access_token"))) {
            o.addProperty("error_code", 110);
            o.addProperty("error_msg", "Access token invalid or no longer valid");
            return json(o);
        }
        BufferedImage src = null;
        try {
            // Only the image parameter is read: the service's type and mask_id options are
            // ignored, and no limit on size or side length is checked.
            if (p.get("image") != null) {
                src = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(p.get("image"))));
            }
        } catch (IllegalArgumentException ignored) {
            // not Base64: answered below as an image format error
        }
        if (src == null) {
            o.addProperty("error_code", 216201);
            o.addProperty("error_msg", "image format error");
            return json(o);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(Cartoon.of(src), "png", out);
        o.addProperty("log_id", Math.abs(random.nextLong()));
        o.addProperty("image", Base64.getEncoder().encodeToString(out.toByteArray()));
        return json(o);
    }

    /** Minimal multipart/form-data reader: the bytes of the file part of the given name. */
    static final class Multipart {
        static byte[] file(String contentType, byte[] body, String name) {
            if (contentType == null || !contentType.contains("boundary=")) return null;
            String bd = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            byte[] boundary = ("--" + bd).getBytes(StandardCharsets.ISO_8859_1);
            byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headEnd = indexOf(body, sep, start);
                if (headEnd < 0) return null;
                int next = indexOf(body, boundary, headEnd);
                if (next < 0) return null;
                String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
                if (head.contains("name=\"" + name + "\"")) return Arrays.copyOfRange(body, headEnd + 4, next - 2);
                start = next;
            }
            return null;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
