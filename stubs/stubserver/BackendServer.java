// Stand-in for the app's unreachable servers: its backend (model/api/HttpApi.kt), kuaidi100's real-time
// query (poll/query.do) and Aliyun OSS (PutObject + public reads). One JDK HttpServer on 127.0.0.1.
//
// URL layout (ROOT = the path of the system property "youxuan.base_url", default "http://127.0.0.1:8080/", so ROOT = "/"):
//   BASE_URL  = http://127.0.0.1:PORT/                  -> every HttpApi path at ROOT + <path>, e.g. /user/login, /oss/STSToken
//   kuaidi100 = BASE_URL + "kuaidi/"                    -> POST ROOT + kuaidi/poll/query.do (form customer, sign, param)
//   IMAGE_URL = BASE_URL + "oss/"                       -> GET  ROOT + oss/<objectKey> (bucket "hedongli"; oss/<bucket>/<objectKey> also works)
//   OSS ENDPOINT for OSSClient: "http://localhost:PORT" -> the SDK 2.9.5 (custom, non-IP host = CNAME style) sends PUT /<objectKey>
//   (The SDK drops any path in the endpoint. With an IP host such as http://127.0.0.1:PORT, 2.9.5 builds "//<objectKey>" without
//   the bucket and adds a null Host header (OkHttp rejects it), so the endpoint host must be a name: "localhost".)
// RongCloud and JPush (their stand-ins in the app call these): ROOT + im/send, im/pull (messages held for their
// recipient until it connects) and jpush/pull (the pushes held for an alias until a device sets it).
// Tests (in-process): start(0), baseUrl(), store().markPaid(orderOrSecondaryId, "WeChat"|"AliPay"), store().smsCode(phone, type),
// store().addTrack(waybillNo, context, status, area), stop(). Payment stays unpaid unless markPaid is called.
// PUTs are checked like OSS does: "Authorization: OSS <accessKeyId>:<HMAC-SHA1 signature>" with the STS credentials that
// oss/STSToken issued, and x-oss-security-token. Data: in memory, seeded from seed.json (see Store.load()).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    interface Api { Store.Reply call(Store.P p); }

    private final HttpServer server;
    private final ExecutorService pool;
    private Store store;
    private final String root;
    private final Map<String, Api> api = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String BUCKET = "hedongli";

    /** Starts on 127.0.0.1:port (0 = any free port) with a fresh store seeded from seed.json. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot listen on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    /** The store, for tests: markPaid(orderOrGroupId, way), smsCode(phone, type), addTrack(...). */
    public Store store() { return store; }

    /** Back to the seed data (tests: each test class starts from it). */
    public synchronized void reset() {
        store = Store.load(baseUrl() + "oss/");
        routes();
    }

    /** BASE_URL the app should use for this server. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + root; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(baseUrlSetting()).getPort();
        BackendServer s = start(port < 0 ? 8080 : port);
        System.out.println("[stubserver] listening: BASE_URL=" + s.baseUrl() + " IMAGE_URL=" + s.baseUrl() + "oss/"
                + " kuaidi=" + s.baseUrl() + "kuaidi/ OSS endpoint=http://localhost:" + s.port());
    }

    static String baseUrlSetting() { return System.getProperty("youxuan.base_url", "http://127.0.0.1:8080/"); }

    private BackendServer(int port) throws IOException {
        String r = URI.create(baseUrlSetting()).getPath();
        root = r == null || r.isEmpty() ? "/" : r.endsWith("/") ? r : r + "/";
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        store = Store.load(baseUrl() + "oss/");
        routes();
        pool = Executors.newFixedThreadPool(4, t -> { Thread th = new Thread(t, "stubserver"); th.setDaemon(true); return th; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    private void routes() {
        Store s = store;
        api.put("user/login", s::login);
        api.put("user/code", s::code);
        api.put("user/codeChangePW", s::codeChangePW);
        api.put("user/userRegister", s::userRegister);
        api.put("user/backCaptcha", s::backCaptcha);
        api.put("user/rebinding", s::rebinding);
        api.put("user/getUserInfo", s::getUserInfo);
        api.put("user/updateUserInfo", s::updateUserInfo);
        api.put("user/find", s::findUser);
        api.put("user/addr", s::addAddress);
        api.put("user/delAddr", s::deleteAddress);
        api.put("user/selAddr", s::selAddress);
        api.put("user/feedback", s::feedback);
        api.put("user/withdrawal", s::withdrawal);
        api.put("user/accountDetails", s::accountDetails);
        api.put("user/cancellation", s::cancellation);
        api.put("rongUser/getToken", s::royunToken);
        api.put("im/send", s::imSend);
        api.put("im/pull", s::imPull);
        api.put("jpush/pull", s::jpushPull);
        api.put("version/version", s::version);
        api.put("oss/STSToken", s::stsToken);
        api.put("products/selProductsType", s::selProductsType);
        api.put("products/home", s::home);
        api.put("products/discount", s::discount);
        api.put("products/selProducts", s::selProducts);
        api.put("products/productsDetail", s::productsDetail);
        api.put("products/products", s::products);
        api.put("products/updProducts", s::updProducts);
        api.put("products/beforehand", s::beforehand);
        api.put("products/selBeforehand", s::selBeforehand);
        api.put("products/selComment", s::selComment);
        api.put("products/comment", s::comment);
        api.put("purchase/purchase", s::purchase);
        api.put("purchase/selPurchase", s::selPurchase);
        api.put("purchase/purchaseDetail", s::purchaseDetail);
        api.put("purchase/updPurchase", s::updPurchase);
        api.put("productsPay/getOrders", s::getOrders);
        api.put("productsPay/weChat", s::wechatPay);
        api.put("productsPay/aliPay", s::aliPay);
        api.put("productsPay/selOrder", s::selOrder);
        api.put("productsPay/selOrderDetail", s::selOrderDetail);
        api.put("productsPay/cancellationOrder", s::cancellationOrder);
        api.put("productsPay/delOrder", s::deleteOrder);
        api.put("productsPay/shipping", s::shipping);
        api.put("productsPay/deliver", s::deliver);
        api.put("productsPay/receipt", s::receipt);
        api.put("productsPay/applyRefund", s::applyRefund);
        api.put("productsPay/cancelRefund", s::cancelRefund);
        api.put("productsPay/agreeRefund", s::agreeRefund);
        api.put("productsPay/applySale", s::applySale);
        api.put("productsPay/cancelSale", s::cancelSale);
        api.put("productsPay/agreeSale", s::agreeSale);
        api.put("productsPay/sendBack", s::sendBack);
        api.put("productsPay/noSendBack", s::noSendBack);
        api.put("productsPay/successfulInspection", s::successfulInspection);
        api.put("productsPay/inspectionDamage", s::inspectionDamage);
        api.put("productsPay/refundDetail", s::refundDetail);
        api.put("productsPay/refundSaleDetail", s::refundSaleDetail);
        api.put("remind/remindDeliver", s::remindDeliver);
        api.put("remind/remindShipping", s::remindShipping);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            String rel = path.startsWith(root) ? path.substring(root.length()) : null;
            if ("PUT".equals(method)) { ossPut(ex, rel != null && rel.startsWith("oss/") ? rel.substring(4) : path.substring(1)); return; }
            if (rel != null && api.containsKey(rel)) {
                Api a = api.get(rel);
                Store.P p = new Store.P(params(ex));
                Store.Reply r;
                synchronized (store) {
                    try { r = a.call(p); } catch (Store.Fail f) { r = new Store.Reply(f.code, 0, f.getMessage(), null); }
                }
                JsonObject env = new JsonObject();
                env.addProperty("code", r.code); env.addProperty("statusCode", r.statusCode); env.addProperty("msg", r.msg);
                env.add("data", GSON.toJsonTree(r.data));
                send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (rel != null && rel.equals("kuaidi/poll/query.do")) {
                send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(store.kuaidi(new Store.P(params(ex)))).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if ("GET".equals(method) || "HEAD".equals(method)) {
                String key = rel != null && rel.startsWith("oss/") ? rel.substring(4) : path.substring(1);
                if (ossGet(ex, key, "HEAD".equals(method))) return;
            }
            JsonObject env = new JsonObject();
            env.addProperty("code", "404"); env.addProperty("statusCode", 0); env.addProperty("msg", "接口不存在：" + path); env.add("data", null);
            send(ex, 404, "application/json;charset=UTF-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", ("stub server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Query string plus an x-www-form-urlencoded body, decoded as UTF-8. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), m);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = Store.readAll(ex.getRequestBody());
        if (body.length > 0 && (ct == null || ct.startsWith("application/x-www-form-urlencoded"))) parse(new String(body, StandardCharsets.UTF_8), m);
        return m;
    }

    private static void parse(String q, Map<String, String> m) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
            m.put(k, v);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    // ---------------------------------------------------------------- OSS
    /** "<bucket>/<key>" (path style) when the first segment is the bucket, else "<key>" in the bucket (CNAME style). */
    private static String[] objectName(String p) {
        int i = p.indexOf('/');
        if (i > 0 && p.substring(0, i).equals(BUCKET)) return new String[]{BUCKET, p.substring(i + 1)};
        return new String[]{BUCKET, p};
    }

    private void ossPut(HttpExchange ex, String path) throws IOException {
        String[] bk = objectName(path);
        byte[] data = Store.readAll(ex.getRequestBody());
        Headers h = ex.getRequestHeaders();
        String requestId = Long.toHexString(System.nanoTime()).toUpperCase(Locale.ROOT);
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        if (bk[1].isEmpty()) { ossError(ex, 400, "InvalidObjectName", "The specified object is not valid.", requestId); return; }
        String auth = h.getFirst("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) { ossError(ex, 403, "AccessDenied", "You have no right to access this object because of bucket acl.", requestId); return; }
        String ak = auth.substring(4, auth.lastIndexOf(':')), sig = auth.substring(auth.lastIndexOf(':') + 1);
        String md5 = h.getFirst("Content-MD5");
        synchronized (store) {
            Store.Sts s = store.sts.get(ak);
            if (s == null) { ossError(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.", requestId); return; }
            if (s.expiresAt < System.currentTimeMillis()) { ossError(ex, 403, "SecurityTokenExpired", "The security token you provided has expired.", requestId); return; }
            if (!s.securityToken.equals(h.getFirst("x-oss-security-token"))) { ossError(ex, 403, "InvalidSecurityToken", "The security token you provided is invalid.", requestId); return; }
            TreeMap<String, String> oss = new TreeMap<>();
            for (Map.Entry<String, java.util.List<String>> e : h.entrySet()) {
                String k = e.getKey().toLowerCase(Locale.ROOT);
                if (k.startsWith("x-oss-")) oss.put(k, e.getValue().get(0).trim());
            }
            // Unlike OSS, which rejects a Date too far from its clock with RequestTimeTooSkewed,
            // the Date header here only feeds the signature and is never compared with the current
            // time.
            StringBuilder canon = new StringBuilder("PUT\n").append(nz(md5)).append('\n').append(nz(h.getFirst("Content-Type"))).append('\n')
                    .append(nz(h.getFirst("Date"))).append('\n');
            for (Map.Entry<String, String> e : oss.entrySet()) canon.append(e.getKey()).append(':').append(e.getValue()).append('\n');
            // The signed resource is only /bucket/key: query subresources that OSS adds to it,
            // such as acl or uploads, are ignored, and every PUT stores the whole body as one
            // object.
            canon.append('/').append(bk[0]).append('/').append(bk[1]);
            if (!hmacSha1(s.accessKeySecret, canon.toString()).equals(sig)) {
                ossError(ex, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.", requestId);
                return;
            }
            byte[] digest = digest("MD5", data);
            if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(digest))) { ossError(ex, 400, "InvalidDigest", "The Content-MD5 you specified was invalid.", requestId); return; }
            Store.OssObject o = Store.ossObject(data, h.getFirst("Content-Type") == null ? "application/octet-stream" : h.getFirst("Content-Type"));
            store.objects.put(bk[0] + "/" + bk[1], o);
            ex.getResponseHeaders().set("ETag", o.etag);
            ex.getResponseHeaders().set("Content-MD5", Base64.getEncoder().encodeToString(digest));
            ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(o.crc64));
        }
        ex.getResponseHeaders().set("Date", httpDate(new Date()));
        send(ex, 200, null, new byte[0]);
    }

    private boolean ossGet(HttpExchange ex, String path, boolean head) throws IOException {
        String[] bk = objectName(path);
        Store.OssObject o;
        synchronized (store) { o = store.objects.get(bk[0] + "/" + bk[1]); }
        // A missing object falls through to the JSON 404 in handle, where OSS would answer with an
        // XML NoSuchKey error.
        if (o == null) return false;
        ex.getResponseHeaders().set("ETag", o.etag);
        ex.getResponseHeaders().set("Last-Modified", o.lastModified);
        ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(o.crc64));
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(o.data.length));
        // Range headers are ignored: the whole object always comes back with 200, where OSS would
        // answer 206 with only the requested bytes.
        send(ex, 200, o.contentType, o.data);
        return true;
    }

    private static void ossError(HttpExchange ex, int status, String code, String msg, String requestId) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + msg + "</Message>\n  <RequestId>"
                + requestId + "</RequestId>\n  <HostId>" + BUCKET + ".localhost</HostId>\n</Error>\n";
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    static String nz(String s) { return s == null ? "" : s; }

    static String httpDate(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(d);
    }

    static String hmacSha1(String key, String data) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static byte[] digest(String alg, byte[] data) {
        try { return MessageDigest.getInstance(alg).digest(data); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** CRC-64/ECMA-182 as OSS reports it in x-oss-hash-crc64ecma (reflected, init and xorout all ones). */
    static long crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }
}
