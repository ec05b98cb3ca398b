// Stand-in for the app's unreachable backend: the in-memory store behind BackendServer.
// One method per HttpApi path (model/api/HttpApi.kt); the JSON names are the bean/ property names the
// app reads. Fields marked @Srv stay on the server. Seed data: seed.json beside this file (see load()).
package stubserver;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Store {
    public static final String TOKEN_CODE = "202032";
    static final String TF = "yyyy-MM-dd HH:mm:ss";

    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) @interface Srv {}

    // ---------------------------------------------------------------- entities
    public static class User {
        public int userId, sex, card, collect, deal;
        public String phone, nickName = "", headImage = "", birthday, addr = "", integral = "0", role = "user", createTime, balance = "0.00", token;
        @Srv public String password, referencesPhone, rcToken;
        @Srv public boolean deleted;
    }
    public static class Address {
        public int addrId, userId, isDefault;
        public String name, phone, province, city, district, street, createTime;
    }
    public static class PType {
        public int typeId, level = 1, state = 1;
        public Integer superior;
        public String name, nameInitials = "", image = "", createTime;
        @Srv public int home, sort;
    }
    public static class Norm {
        public int normsId, productsId, batch, freightDetails = 1;
        public String norms, unit, price;
    }
    public static class Product {
        public int productsId, userId, type = 1, identity = 2, state = 1, typeFirst, typeSecond, typeThird, re, sales;
        public String name, notice = "", cover = "", images = "[]", desc = "", descImages = "[]", province = "", city = "", district = "", street = "",
                promised = "", createTime, addTime, payment = "0.00", discountPercentage, discountStart, discountEnd, discountNum;
        @Srv public Double lng, lat;
        @Srv public List<Norm> normsList = new ArrayList<>();
    }
    public static class CartLine { public int cartId, userId, productsId, normsId, quantity; public String createTime; }
    public static class Purchase {
        public String purchaseId, name = "", title = "", varieties = "", unit = "", norms = "", desc = "", source = "", delivery = "", createTime, updateTime, addTime, time;
        public int userId, typeFirst, typeSecond, amount, state = 1, re, offer;
        public Integer typeThird;
        @Srv public Double lng, lat;
    }
    public static class Track { public String time, context, status, areaCode = "", areaName = ""; }
    public static class Order {
        public String orderId, secondaryId, goodsId, body, subject, cover, goodsNorms, goodsUnit, goodsPrice, price, shippingPrice,
                message = "", receiptName, receiptPhone, receiptAddr, deliverAddr = "", way = "", transactionId = "", reason = "",
                logisticsCompany = "", logisticsOrderNo = "", cancelId = "", createTime, payTime = "", deliverTime = "", receiptTime = "",
                cancelTime = "", applyRefundTime = "", handleRefundTime = "", applySaleTime = "", handleSaleTime = "", sendTime = "",
                noSendTime = "", updateTime = "";
        public int userId, sellerId, addrId, normsId, quantity, shipping = 1, state, type = 1, itemize, refundState, saleState, comment, commentId;
        @Srv public boolean deletedByBuyer, deletedBySeller, discounted;
        @Srv public List<Track> track = new ArrayList<>();
    }
    /** A refund (type 2) or after-sales (type 3) case; rows are its timeline events. */
    public static class Case {
        public String cancelId, orderId, price = "0.00", reason = "", notes = "", voucher = "", createTime, updateTime,
                refundPrice, handleTime = "", returnCompany = "", returnNo = "";
        public int type = 2, receive;
        public List<Row> rows = new ArrayList<>();
        public List<Track> track = new ArrayList<>();
    }
    public static class Row { public int state; public String createTime, sellerReason = "", sellerNotes, sellerVoucher = "", saleReason, saleVoucher = "", price; }
    public static class Comment {
        public int commentId, productsId, userId, type = 1, partId, normsId, mold, zan;
        public String orderId = "", content = "", images = "", createTime;
        public float star;
    }
    public static class Account {
        public String balanceId, orderId = "", goods = "", price = "0.00", brokerage = "0.00", arrivalPrice = "0.00", refundPrice = "0.00",
                refundBrokerage = "0.00", refundArrivalPrice = "0.00", refundTime = "", balance = "0.00", name = "", card = "", bank = "",
                bankCard = "", createTime, updateTime;
        public int userId, buyerId, type = 1, state = 1, refundSale, refundSaleState;
    }
    public static class Advert { public int advertId; public String image, createTime; }
    public static class Version { public int versionId, versionCode; public String versionName, message, type = "1", versionQr = "", versionUrl = ""; }
    public static class Feedback { public int userId; public String phone, content, createTime; }
    public static class Reminder {
        public String orderId, operation, createTime; public int toUserId; public boolean pushed;
        /** The push's extras, as the app's receiver reads them. */
        String extras() { return "{\"operation\":\"" + operation + "\",\"orderId\":\"" + orderId + "\"}"; }
    }
    public static class Data {
        public List<User> users = new ArrayList<>();
        public List<Address> addresses = new ArrayList<>();
        public List<PType> productTypes = new ArrayList<>();
        public List<Product> products = new ArrayList<>();
        public List<CartLine> cart = new ArrayList<>();
        public List<Purchase> purchases = new ArrayList<>();
        public List<Order> orders = new ArrayList<>();
        public List<Case> cases = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
        public List<Account> accountDetails = new ArrayList<>();
        public List<Advert> adverts = new ArrayList<>();
        public List<Version> versions = new ArrayList<>();
        public List<Feedback> feedback = new ArrayList<>();
        public List<Reminder> reminders = new ArrayList<>();
        public Map<String, String> settings = new HashMap<>();
        /** OSS objects already in the bucket: key -> base64 bytes. */
        public Map<String, String> objects = new HashMap<>();
    }
    static class Sms { String code; long expires; }
    /** STS credentials handed out by oss/STSToken; BackendServer checks OSS PUT signatures against them. */
    public static class Sts { public String accessKeyId, accessKeySecret, securityToken, expiration; public int userId; public long expiresAt; }
    public static class OssObject { public byte[] data; public String contentType, etag, lastModified; public long crc64; }
    static class Prepay { String prepayId, way; List<String> orderIds; String amount; }

    // ---------------------------------------------------------------- envelope
    public static final class Reply {
        public final String code; public final int statusCode; public final String msg; public final Object data;
        Reply(String code, int statusCode, String msg, Object data) { this.code = code; this.statusCode = statusCode; this.msg = msg; this.data = data; }
    }
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }
    static Fail fail(String msg) { return new Fail("400", msg); }
    static Reply ok(Object data, String msg) { return new Reply("200", 1, msg, data); }
    static Reply ok(String msg) { return ok(new JsonObject(), msg); }
    /** Lists: 1-based pages of 10; an empty page is statusCode 0 "暂无数据" (the app's "no result" signal). */
    static Reply page(List<?> all, int page) {
        int from = Math.max(0, (page - 1) * 10);
        List<?> part = from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + 10));
        return list(part);
    }
    static Reply list(List<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(o instanceof JsonElement ? (JsonElement) o : OUT.toJsonTree(o));
        return a.size() == 0 ? new Reply("200", 0, "暂无数据", a) : ok(a, "获取成功");
    }

    /** Request parameters (query + form). */
    public static final class P {
        final Map<String, String> m;
        public P(Map<String, String> m) { this.m = m; }
        String s(String k) { return m.get(k); }
        String str(String k) { String v = m.get(k); return v == null ? "" : v.trim(); }
        boolean has(String k) { return !str(k).isEmpty(); }
        String need(String k, String what) { if (!has(k)) throw fail("请输入" + what); return str(k); }
        Integer i(String k) {
            if (!has(k)) return null;
            try { return Integer.valueOf(str(k)); } catch (NumberFormatException e) { throw fail("参数格式错误：" + k); }
        }
        int i(String k, int def) { Integer v = i(k); return v == null ? def : v; }
        Double d(String k) {
            if (!has(k)) return null;
            try { return Double.valueOf(str(k)); } catch (NumberFormatException e) { return null; }
        }
    }

    // ---------------------------------------------------------------- state
    static final Gson IN = new Gson();
    static final Gson OUT = new GsonBuilder().serializeNulls().setExclusionStrategies(new ExclusionStrategy() {
        public boolean shouldSkipField(FieldAttributes f) { return f.getAnnotation(Srv.class) != null; }
        public boolean shouldSkipClass(Class<?> c) { return false; }
    }).create();
    final Data d;
    final SecureRandom rnd = new SecureRandom();
    final Map<String, Sms> sms = new HashMap<>();
    public final Map<String, Sts> sts = new HashMap<>();
    public final Map<String, OssObject> objects = new HashMap<>();
    /** RongCloud's side: private text messages held for their recipient ("to") until it connects. */
    final List<JsonObject> im = new ArrayList<>();
    final Map<String, Prepay> prepays = new HashMap<>();
    int nextUser, nextAddr, nextNorm, nextProduct, nextCart, nextComment;
    long seq;

    /**
     * Seed: the file named by -Dyouxuan.seed, else the class-path resource /stubserver/seed.json, else the file
     * stubs/stubserver/seed.json relative to the working directory. imageUrl replaces "{IMAGE_URL}" in seed strings.
     */
    public static Store load(String imageUrl) {
        try {
            String p = System.getProperty("youxuan.seed");
            if (p != null) return new Store(new String(Files.readAllBytes(Paths.get(p)), StandardCharsets.UTF_8), imageUrl);
            try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
                if (in != null) return new Store(new String(readAll(in), StandardCharsets.UTF_8), imageUrl);
            }
            Path f = Paths.get("stubs", "stubserver", "seed.json");
            if (Files.exists(f)) return new Store(new String(Files.readAllBytes(f), StandardCharsets.UTF_8), imageUrl);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
        System.err.println("[stubserver] no seed.json found; starting empty");
        return new Store("{}", imageUrl);
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    public Store(String seedJson, String imageUrl) {
        JsonElement tree = JsonParser.parseString(seedJson);
        tree = resolve(tree, imageUrl);
        d = IN.fromJson(tree, Data.class);
        for (User u : d.users) {
            if (u.password != null && !u.password.startsWith("sha256:")) u.password = hash(u.password);
            if (u.createTime == null) u.createTime = now();
            nextUser = Math.max(nextUser, u.userId);
        }
        for (Address a : d.addresses) nextAddr = Math.max(nextAddr, a.addrId);
        for (Product p : d.products) {
            nextProduct = Math.max(nextProduct, p.productsId);
            if (p.addTime == null) p.addTime = p.createTime;
            for (Norm n : p.normsList) { n.productsId = p.productsId; nextNorm = Math.max(nextNorm, n.normsId); }
            User s = user(p.userId);
            if (s != null && "official".equals(s.role)) p.identity = 1;
        }
        for (CartLine c : d.cart) nextCart = Math.max(nextCart, c.cartId);
        for (Comment c : d.comments) nextComment = Math.max(nextComment, c.commentId);
        for (Order o : d.orders) fillSnapshot(o);
        for (Order o : d.orders) if (!in(o.state, 0, 11, 12, 3, 7) && accountOf(o.orderId) == null) tradeRow(o, !in(o.state, 1, 4, 8, 13, 14, 15, 16, 17, 19, 20, 21, 24, 27));
        for (Map.Entry<String, String> e : d.objects.entrySet()) {
            byte[] b = Base64.getDecoder().decode(e.getValue());
            String k = e.getKey().toLowerCase();
            objects.put("hedongli/" + e.getKey(), ossObject(b, k.endsWith(".png") ? "image/png" : k.endsWith(".jpg") ? "image/jpeg" : k.endsWith(".mp4") ? "video/mp4" : "application/octet-stream"));
        }
        for (Purchase p : d.purchases) {
            if (p.updateTime == null) p.updateTime = p.createTime;
            if (p.addTime == null) p.addTime = p.createTime;
            if (p.time == null) p.time = p.updateTime;
        }
    }

    /** Seed strings "now", "now-2d", "now+3h", "now-90m" become times relative to start-up; "{IMAGE_URL}" becomes imageUrl. */
    static JsonElement resolve(JsonElement e, String imageUrl) {
        if (e.isJsonObject()) { for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(resolve(en.getValue(), imageUrl)); return e; }
        if (e.isJsonArray()) { JsonArray a = e.getAsJsonArray(); for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i), imageUrl)); return e; }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("{IMAGE_URL}"))
            return new JsonPrimitive(e.getAsString().replace("{IMAGE_URL}", imageUrl));
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = Pattern.compile("now(?:([+-])(\\d+)([dhms]))?").matcher(e.getAsString());
            if (m.matches()) {
                long t = System.currentTimeMillis();
                if (m.group(1) != null) {
                    long unit = "d".equals(m.group(3)) ? 86400000L : "h".equals(m.group(3)) ? 3600000L : "m".equals(m.group(3)) ? 60000L : 1000L;
                    t += ("-".equals(m.group(1)) ? -1 : 1) * Long.parseLong(m.group(2)) * unit;
                }
                return new JsonPrimitive(fmt(t));
            }
        }
        return e;
    }

    // ---------------------------------------------------------------- helpers
    /** Times are China's wall clock (Asia/Shanghai), as the app reads them (utils/TimeUtils), whatever the machine's zone. */
    static SimpleDateFormat tf() { SimpleDateFormat f = new SimpleDateFormat(TF); f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai")); return f; }
    static String fmt(long t) { return tf().format(new Date(t)); }
    static String now() { return fmt(System.currentTimeMillis()); }
    static long time(String s) {
        if (s == null || s.isEmpty()) return 0;
        try { return tf().parse(s).getTime(); } catch (Exception e) { return 0; }
    }
    static BigDecimal m(String s) {
        if (s == null || s.trim().isEmpty()) return BigDecimal.ZERO;
        try { return new BigDecimal(s.trim()); } catch (NumberFormatException e) { throw fail("金额格式错误：" + s); }
    }
    static String f(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP).toPlainString(); }
    static boolean in(int v, int... set) { for (int s : set) if (s == v) return true; return false; }
    static String hash(String s) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder("sha256:");
            for (byte x : h) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
    String random(int bytes) {
        byte[] b = new byte[bytes]; rnd.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
    String sid(String prefix) {
        return prefix + now().replaceAll("\\D", "") + String.format("%04d", ++seq);
    }
    static void log(String s) { System.out.println("[stubserver] " + s); }
    static void checkPhone(String phone) { if (!phone.matches("^1\\d{10}$")) throw fail("手机号格式不正确"); }
    static JsonArray jsonArray(String s, String what) {
        if (s == null || s.trim().isEmpty()) return new JsonArray();
        try {
            JsonElement e = JsonParser.parseString(s);
            if (!e.isJsonArray()) throw fail(what + "格式错误");
            return e.getAsJsonArray();
        } catch (com.google.gson.JsonParseException e) { throw fail(what + "格式错误"); }
    }
    static String str(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString().trim(); }
    static int num(JsonObject o, String k) {
        String s = str(o, k);
        try { return s.isEmpty() ? 0 : new BigDecimal(s).intValueExact(); } catch (ArithmeticException | NumberFormatException e) { throw fail("参数格式错误：" + k); }
    }
    static <T> List<T> where(List<T> l, Predicate<T> p) { return l.stream().filter(p).collect(Collectors.toList()); }
    static JsonObject obj(Object o) { return OUT.toJsonTree(o).getAsJsonObject(); }
    static String nz(String s) { return s == null ? "" : s; }

    User user(int id) { for (User u : d.users) if (u.userId == id) return u; return null; }
    User byPhone(String phone) { for (User u : d.users) if (!u.deleted && phone.equals(u.phone)) return u; return null; }
    PType type(Integer id) { if (id == null) return null; for (PType t : d.productTypes) if (t.typeId == id) return t; return null; }
    String typeName(Integer id) { PType t = type(id); return t == null ? "" : t.name; }
    Product product(int id) { for (Product p : d.products) if (p.productsId == id) return p; return null; }
    Norm norm(Product p, int id) { for (Norm n : p.normsList) if (n.normsId == id) return n; return null; }
    Order order(String id) { for (Order o : d.orders) if (o.orderId.equals(id)) return o; return null; }
    Case kase(String id) { for (Case c : d.cases) if (c.cancelId.equals(id)) return c; return null; }
    Purchase purchase(String id) { for (Purchase p : d.purchases) if (p.purchaseId.equals(id)) return p; return null; }
    Account accountOf(String orderId) { for (Account a : d.accountDetails) if (a.type == 1 && orderId.equals(a.orderId)) return a; return null; }
    String settings(String k, String def) { String v = d.settings.get(k); return v == null ? def : v; }

    User auth(P p) {
        Integer id = p.i("userId");
        String t = p.s("token");
        User u = id == null ? null : user(id);
        if (u == null || u.deleted || t == null || u.token == null || !u.token.equals(t)) throw new Fail(TOKEN_CODE, "登录已失效，请重新登录");
        return u;
    }

    // ---------------------------------------------------------------- JSON views
    JsonObject userJson(User u, boolean self) {
        JsonObject o = obj(u);
        if (!self) { o.addProperty("token", ""); o.addProperty("balance", "0.00"); }
        return o;
    }
    JsonObject typeJson(PType t, boolean nest) {
        JsonObject o = obj(t);
        if (nest) {
            JsonArray kids = new JsonArray();
            for (PType c : children(t.typeId)) kids.add(typeJson(c, false));
            o.add("productsTypeList", kids);
        } else o.add("productsTypeList", JsonNull.INSTANCE);
        return o;
    }
    List<PType> children(int parent) {
        List<PType> l = where(d.productTypes, t -> t.state == 1 && (parent == 0 ? t.level == 1 : Objects.equals(t.superior, parent)));
        l.sort(Comparator.comparingInt((PType t) -> t.sort).thenComparingInt(t -> t.typeId));
        return l;
    }
    boolean hasDiscount(Product p) {
        return p.discountPercentage != null && !p.discountPercentage.isEmpty() && time(p.discountEnd) > System.currentTimeMillis();
    }
    boolean discountActive(Product p) {
        return hasDiscount(p) && time(p.discountStart) <= System.currentTimeMillis() && m(p.discountNum).signum() > 0;
    }
    String discPrice(Product p, Norm n) { return hasDiscount(p) ? f(m(n.price).multiply(m(p.discountPercentage))) : null; }
    BigDecimal unitPrice(Product p, Norm n) { return discountActive(p) ? m(discPrice(p, n)) : m(n.price); }
    Norm cheapest(Product p) { return p.normsList.stream().min(Comparator.comparing((Norm n) -> m(n.price))).orElse(null); }
    String maxPrice(Product p) { return p.normsList.stream().map(n -> m(n.price)).max(Comparator.naturalOrder()).map(Store::f).orElse("0.00"); }
    JsonObject normJson(Product p, Norm n) {
        JsonObject o = obj(n);
        o.addProperty("isTitle", false); o.addProperty("buyNum", 0); o.addProperty("isSelect", false);
        o.addProperty("priceDiscount", discountActive(p) ? discPrice(p, n) : null);
        return o;
    }
    List<Comment> reviews(int productsId) {
        List<Comment> l = where(d.comments, c -> c.type == 1 && c.productsId == productsId);
        l.sort(Comparator.comparingInt((Comment c) -> c.commentId).reversed());
        return l;
    }
    JsonObject productJson(Product p, boolean detail) { return productJson(p, detail, false); }
    /**
     * GoodsBean (list rows) or, with detail, GoodsInfoBean: one record carries the fields of both. discount is shown once a
     * discount has started (upcoming ones too in the discount lists); priceDiscount only while it can be bought at that price.
     */
    JsonObject productJson(Product p, boolean detail, boolean discountList) {
        JsonObject o = obj(p);
        User s = user(p.userId);
        Norm c = cheapest(p);
        JsonArray norms = new JsonArray();
        for (Norm n : p.normsList) norms.add(normJson(p, n));
        o.add("productsNormsList", norms);
        o.addProperty("price", c == null ? "0.00" : f(m(c.price)));
        o.addProperty("maxPrice", maxPrice(p));
        boolean shown = hasDiscount(p) && (discountList || time(p.discountStart) <= System.currentTimeMillis());
        o.addProperty("discount", c == null || !shown ? null : discPrice(p, c));
        o.addProperty("priceDiscount", c == null || !discountActive(p) ? null : discPrice(p, c));
        o.addProperty("freightDetails", c == null ? 1 : c.freightDetails);
        o.addProperty("norms", c == null ? "" : c.norms);
        o.addProperty("normsId", c == null ? 0 : c.normsId);
        o.addProperty("normsPrice", c == null ? "0.00" : f(m(c.price)));
        o.addProperty("unit", c == null ? "" : c.unit);
        o.addProperty("quantity", 0);
        o.addProperty("sellerId", p.userId);
        o.addProperty("nickName", s == null ? "" : s.nickName);
        o.addProperty("headImage", s == null ? "" : s.headImage);
        o.addProperty("phone", s == null ? "" : s.phone);
        o.addProperty("typeFirstName", typeName(p.typeFirst));
        o.addProperty("typeSecondName", typeName(p.typeSecond));
        o.addProperty("typeThirdName", typeName(p.typeThird));
        if (detail) {
            List<Comment> rv = reviews(p.productsId);
            JsonArray cl = new JsonArray();
            for (Comment x : rv) cl.add(commentJson(x));
            o.add("commentList", cl);
            o.addProperty("comment", rv.size());
            long good = rv.stream().filter(x -> x.star >= 4).count();
            o.addProperty("praiseRate", rv.isEmpty() ? "100" : String.valueOf(Math.round(good * 100.0 / rv.size())));
            o.addProperty("addr", p.province + (p.province.equals(p.city) ? "" : p.city) + p.district + p.street);
            o.add("productsNorm", JsonNull.INSTANCE);
            o.addProperty("selectPrice", "");
            o.addProperty("isSelect", false);
            o.addProperty("isDelete", false);
        }
        return o;
    }
    JsonObject commentJson(Comment c) {
        JsonObject o = obj(c);
        User u = user(c.userId);
        o.addProperty("headImage", u == null ? "" : u.headImage);
        o.addProperty("nickName", u == null ? "" : u.nickName);
        Order ord = c.orderId.isEmpty() ? null : order(c.orderId);
        Product p = product(c.productsId);
        Norm n = p == null ? null : norm(p, c.normsId);
        o.addProperty("norms", ord != null ? ord.goodsNorms : n != null ? n.norms : "");
        JsonArray replies = new JsonArray();
        if (c.type == 1) for (Comment r : d.comments) if (r.type == 2 && r.partId == c.commentId) replies.add(commentJson(r));
        o.add("productsCommentList", replies);
        return o;
    }
    JsonObject orderJson(Order o) {
        JsonObject j = obj(o);
        User seller = user(o.sellerId), buyer = user(o.userId);
        j.addProperty("headImage", seller == null ? "" : seller.headImage);
        j.addProperty("nickName", seller == null ? "" : seller.nickName);
        j.addProperty("phone", seller == null ? "" : seller.phone);
        j.addProperty("receiptNickName", buyer == null ? "" : buyer.nickName);
        j.addProperty("receiptHeadImage", buyer == null ? "" : buyer.headImage);
        Comment c = null;
        for (Comment x : d.comments) if (x.commentId == o.commentId && x.type == 1) c = x;
        j.addProperty("content", c == null ? "" : c.content);
        j.addProperty("images", c == null ? "" : c.images);
        j.add("commentContent", c == null ? JsonNull.INSTANCE : commentJson(c));
        return j;
    }
    JsonObject purchaseJson(Purchase p) {
        JsonObject o = obj(p);
        User u = user(p.userId);
        o.addProperty("phone", u == null ? "" : u.phone);
        o.addProperty("nickName", u == null ? "" : u.nickName);
        o.addProperty("headImage", u == null ? "" : u.headImage);
        o.addProperty("typeFirstName", typeName(p.typeFirst));
        o.addProperty("typeSecondName", typeName(p.typeSecond));
        o.addProperty("typeThirdName", typeName(p.typeThird));
        return o;
    }

    // ================================================================ user/*
    public Reply login(P p) {
        String type = p.str("type"), phone = p.need("username", "手机号");
        User u = byPhone(phone);
        if ("phone".equals(type)) {
            if (u == null) throw fail("该手机号未注册");
            if (u.password == null) throw fail("该账号未设置密码，请使用验证码登录");
            if (!u.password.equals(hash(p.str("password")))) throw fail("密码错误");
        } else if ("code".equals(type)) {
            checkPhone(phone);
            checkCode(phone, "login", p.str("code"), false);
            if (u == null) u = newUser(phone, null, null, p.str("referencesPhone"));
            sms.remove(phone + "|login"); // used up only by a login that goes through
        } else throw fail("不支持的登录方式");
        u.token = random(24);
        return ok(userJson(u, true), "登录成功");
    }

    User newUser(String phone, String password, String nickName, String referencesPhone) {
        checkPhone(phone);
        if (!referencesPhone.isEmpty() && byPhone(referencesPhone) == null) throw fail("推荐人手机号未注册");
        User u = new User();
        u.userId = ++nextUser;
        u.phone = phone;
        u.nickName = nickName == null || nickName.isEmpty() ? "用户" + phone.substring(7) : nickName;
        u.password = password == null ? null : hash(password);
        u.referencesPhone = referencesPhone;
        u.createTime = now();
        d.users.add(u);
        return u;
    }

    public Reply code(P p) {
        String type = p.str("type"), phone = p.need("username", "手机号"), old = p.str("oldPhone");
        checkPhone(phone);
        User u = byPhone(phone);
        switch (type) {
            case "login": break;
            case "register": if (u != null) throw fail("该手机号已注册"); break;
            case "forget": if (u == null) throw fail("该手机号未注册"); break;
            case "rebinding":
                if (phone.equals(old) || old.isEmpty()) { if (u == null) throw fail("该手机号未注册"); }
                else if (byPhone(old) == null) throw fail("原手机号未注册");
                else if (u != null) throw fail("该手机号已被绑定");
                break;
            default: throw fail("验证码类型错误");
        }
        Sms s = new Sms();
        s.code = String.format("%06d", rnd.nextInt(1000000));
        s.expires = System.currentTimeMillis() + 5 * 60_000L;
        sms.put(phone + "|" + type, s);
        // The code is only printed to standard output and kept in the sms map under "phone|type";
        // no text message reaches the phone, which a real SMS gateway would deliver. Tests read it
        // back through smsCode or from this log line.
        log("SMS to " + phone + " (" + type + "): 验证码 " + s.code + "，5分钟内有效");
        return ok("验证码已发送");
    }

    void checkCode(String phone, String type, String code, boolean consume) {
        if (code.isEmpty()) throw fail("请输入验证码");
        Sms s = sms.get(phone + "|" + type);
        if (s == null || s.expires < System.currentTimeMillis()) throw fail("验证码已失效，请重新获取");
        if (!s.code.equals(code)) throw fail("验证码错误");
        if (consume) sms.remove(phone + "|" + type);
    }

    /** The last code sent to phone for type (login/register/forget/rebinding), as an SMS inbox would show it; null if none. */
    public synchronized String smsCode(String phone, String type) { Sms s = sms.get(phone + "|" + type); return s == null ? null : s.code; }

    public Reply codeChangePW(P p) {
        String phone = p.need("phone", "手机号");
        checkCode(phone, p.str("type"), p.str("captchaClient"), false);
        return ok("验证成功");
    }

    public Reply userRegister(P p) {
        String phone = p.need("username", "手机号"), pw = p.need("password", "密码");
        checkPhone(phone);
        if (byPhone(phone) != null) throw fail("该手机号已注册");
        if (pw.length() < 6) throw fail("密码不能少于6位");
        checkCode(phone, "register", p.str("captchaClient"), true);
        newUser(phone, pw, p.str("nickName"), "");
        return ok("注册成功");
    }

    public Reply backCaptcha(P p) {
        String phone = p.need("username", "手机号"), pw = p.need("password", "新密码");
        User u = byPhone(phone);
        if (u == null) throw fail("该手机号未注册");
        if (!pw.matches("^[a-zA-Z\\d]{8,}$")) throw fail("密码须为8位以上字母或数字");
        checkCode(phone, "forget", p.str("captchaClient"), true);
        u.password = hash(pw);
        return ok("密码修改成功");
    }

    public Reply rebinding(P p) {
        User me = auth(p);
        String old = p.str("oldPhone"), phone = p.need("phone", "新手机号");
        if (!old.equals(me.phone)) throw fail("原手机号不正确");
        checkPhone(phone);
        if (phone.equals(me.phone)) throw fail("新手机号不能与原手机号相同");
        if (byPhone(phone) != null) throw fail("该手机号已被绑定");
        checkCode(phone, "rebinding", p.str("captchaClient"), true);
        me.phone = phone;
        return ok("换绑成功");
    }

    public Reply getUserInfo(P p) { return ok(userJson(auth(p), true), "获取成功"); }

    public Reply updateUserInfo(P p) {
        User me = auth(p);
        if (p.has("phone") && !p.str("phone").equals(me.phone)) throw fail("手机号请通过换绑修改");
        if (p.has("nickName")) {
            String n = p.str("nickName");
            if (n.length() > 20) throw fail("昵称不能超过20个字符");
            me.nickName = n;
        }
        if (p.has("birthday")) {
            String b = p.str("birthday");
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd"); f.setLenient(false);
                if (f.parse(b).getTime() > System.currentTimeMillis()) throw fail("生日不能晚于今天");
            } catch (java.text.ParseException e) { throw fail("生日格式错误"); }
            me.birthday = b;
        }
        if (p.has("sex")) { int s = p.i("sex", 0); if (s != 0 && s != 1) throw fail("性别参数错误"); me.sex = s; }
        if (p.has("headImage")) me.headImage = p.str("headImage");
        if (p.has("addr")) me.addr = p.str("addr");
        return ok(userJson(me, true), "修改成功");
    }

    public Reply findUser(P p) {
        auth(p);
        Integer id;
        try { id = Integer.valueOf(p.str("query")); } catch (NumberFormatException e) { throw fail("用户不存在"); }
        User u = user(id);
        if (u == null || u.deleted) throw fail("用户不存在");
        return ok(userJson(u, false), "获取成功");
    }

    public Reply addAddress(P p) {
        User me = auth(p);
        String name = p.need("name", "收货人"), phone = p.need("phone", "手机号");
        checkPhone(phone);
        String province = p.need("province", "所在地区"), city = p.need("city", "所在地区"), district = p.need("district", "所在地区");
        String street = p.need("street", "详细地址");
        Address a;
        Integer id = p.i("addrId");
        if (id != null && id != 0) {
            a = null;
            for (Address x : d.addresses) if (x.addrId == id && x.userId == me.userId) a = x;
            if (a == null) throw fail("地址不存在");
        } else {
            a = new Address();
            a.addrId = ++nextAddr; a.userId = me.userId; a.createTime = now();
            d.addresses.add(a);
        }
        a.name = name; a.phone = phone; a.province = province; a.city = city; a.district = district; a.street = street;
        a.isDefault = p.i("isDefault", 0) == 1 ? 1 : 0;
        List<Address> mine = where(d.addresses, x -> x.userId == me.userId);
        if (a.isDefault == 1) for (Address x : mine) if (x != a) x.isDefault = 0;
        if (mine.stream().noneMatch(x -> x.isDefault == 1)) a.isDefault = 1;
        return ok(obj(a), "保存成功");
    }

    public Reply deleteAddress(P p) {
        User me = auth(p);
        List<Address> gone = new ArrayList<>();
        for (String s : p.str("addrId").replace("[", "").replace("]", "").split(",")) {
            if (s.trim().isEmpty()) continue;
            int id;
            try { id = Integer.parseInt(s.trim()); } catch (NumberFormatException e) { throw fail("地址参数错误"); }
            for (Address x : d.addresses) if (x.addrId == id && x.userId == me.userId) gone.add(x);
        }
        if (gone.isEmpty()) throw fail("地址不存在");
        d.addresses.removeAll(gone);
        List<Address> left = where(d.addresses, x -> x.userId == me.userId);
        if (!left.isEmpty() && left.stream().noneMatch(x -> x.isDefault == 1)) left.get(0).isDefault = 1;
        return ok(obj(gone.get(0)), "删除成功");
    }

    public Reply selAddress(P p) {
        User me = auth(p);
        List<Address> l = where(d.addresses, x -> x.userId == me.userId);
        l.sort(Comparator.comparingInt((Address x) -> -x.isDefault).thenComparingInt(x -> -x.addrId));
        JsonArray a = new JsonArray();
        for (Address x : l) a.add(obj(x));
        return ok(a, "获取成功");
    }

    public Reply feedback(P p) {
        String phone = p.need("phone", "手机号"), content = p.str("content");
        checkPhone(phone);
        if (content.length() <= 3) throw fail("反馈内容需大于3个字方可提交");
        Feedback f = new Feedback();
        f.userId = p.i("userId", 0); f.phone = phone; f.content = content; f.createTime = now();
        d.feedback.add(f);
        return ok("提交成功，感谢您的反馈");
    }

    public Reply withdrawal(P p) {
        User me = auth(p);
        String name = p.need("name", "姓名"), card = p.need("card", "身份证号"), bankCard = p.need("bankCard", "银行卡号"), bank = p.need("bank", "开户银行");
        if (!card.matches("^(\\d{15}|\\d{17}[\\dXx])$")) throw fail("身份证号格式不正确");
        if (!bankCard.matches("^\\d{12,19}$")) throw fail("银行卡号格式不正确");
        BigDecimal price = m(p.need("price", "提现金额"));
        if (price.compareTo(BigDecimal.TEN) < 0) throw fail("提现金额不能小于10元");
        if (price.compareTo(m(me.balance)) > 0) throw fail("提现金额不能大于账户余额");
        me.balance = f(m(me.balance).subtract(price));
        Account a = new Account();
        a.balanceId = sid("W"); a.userId = me.userId; a.type = 2; a.state = 1; a.price = f(price); a.arrivalPrice = f(price);
        a.balance = me.balance; a.name = name; a.card = card; a.bank = bank; a.bankCard = bankCard; a.createTime = a.updateTime = now();
        d.accountDetails.add(a);
        return ok("提现申请已提交");
    }

    public Reply accountDetails(P p) {
        User me = auth(p);
        int type = p.i("type", 1);
        List<Account> l = where(d.accountDetails, a -> type == 2 ? a.type == 1 && a.buyerId == me.userId : a.userId == me.userId);
        l.sort(Comparator.comparing((Account a) -> a.createTime).reversed());
        return page(l, p.i("page", 1));
    }

    public Reply cancellation(P p) {
        User me = auth(p);
        me.deleted = true;
        me.token = null;
        for (Product x : d.products) if (x.userId == me.userId && x.state == 1) x.state = 2;
        for (Purchase x : d.purchases) if (x.userId == me.userId && x.state == 1) x.state = 2;
        d.cart.removeIf(c -> c.userId == me.userId);
        return ok("注销成功");
    }

    public Reply royunToken(P p) {
        User me = auth(p);
        // the IM stand-in reads the user id from the token, up to its first @
        if (me.rcToken == null) me.rcToken = me.userId + "@" + random(32);
        // RongCloud's server API mints the token itself; here it is made locally, and imUser later
        // finds the user only by an exact match on rcToken. Nothing is registered with RongCloud.
        JsonObject o = new JsonObject();
        o.addProperty("code", 200); o.addProperty("errorMessage", ""); o.addProperty("reqBody", "");
        o.addProperty("token", me.rcToken); o.addProperty("userId", String.valueOf(me.userId));
        return ok(o, "获取成功");
    }

    User imUser(P p) {
        for (User u : d.users) if (u.rcToken != null && u.rcToken.equals(p.s("token"))) return u;
        throw new Fail(TOKEN_CODE, "融云令牌无效");
    }
    /** A private text message from the user of the IM token to targetId, held for it. */
    public Reply imSend(P p) {
        JsonObject m = new JsonObject();
        m.addProperty("senderUserId", String.valueOf(imUser(p).userId)); m.addProperty("to", p.need("targetId", "接收人"));
        m.addProperty("content", p.str("content")); m.addProperty("sentTime", System.currentTimeMillis());
        im.add(m);
        return ok("发送成功");
    }
    /** The messages held for the user of the IM token, oldest first, handed over once (when it connects). */
    public Reply imPull(P p) {
        String me = String.valueOf(imUser(p).userId);
        JsonArray a = new JsonArray();
        for (JsonObject m : im) if (me.equals(m.get("to").getAsString())) a.add(m);
        im.removeIf(m -> me.equals(m.get("to").getAsString()));
        return ok(a, "获取成功");
    }

    public Reply version(P p) {
        String type = p.has("type") ? p.str("type") : "1";
        Version v = d.versions.stream().filter(x -> type.equals(x.type)).max(Comparator.comparingInt(x -> x.versionCode)).orElse(null);
        if (v == null) throw fail("暂无版本信息");
        return ok(obj(v), "获取成功");
    }

    public Reply stsToken(P p) {
        User me = auth(p);
        Sts s = new Sts();
        s.userId = me.userId;
        // Alibaba Cloud STS AssumeRole returns credentials issued by that service for a real RAM
        // role. Here they are random strings made on the spot, and the role ARN and assumed-role
        // id are built from the user id. They are valid only against BackendServer's own OSS
        // signature check, through the sts map, for one hour.
        s.accessKeyId = "STS." + random(12);
        s.accessKeySecret = random(24);
        s.securityToken = random(48);
        s.expiresAt = System.currentTimeMillis() + 3600_000L;
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        gmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        s.expiration = gmt.format(new Date(s.expiresAt));
        sts.put(s.accessKeyId, s);
        JsonObject role = new JsonObject();
        role.addProperty("arn", "acs:ram::stub:role/upload/" + me.userId);
        role.addProperty("assumedRoleId", "stub:" + me.userId);
        JsonObject cred = new JsonObject();
        cred.addProperty("accessKeyId", s.accessKeyId); cred.addProperty("accessKeySecret", s.accessKeySecret);
        cred.addProperty("expiration", s.expiration); cred.addProperty("securityToken", s.securityToken);
        JsonObject o = new JsonObject();
        o.add("assumedRoleUser", role); o.add("credentials", cred); o.addProperty("requestId", random(12));
        return ok(o, "获取成功");
    }

    // ================================================================ products/*
    public Reply selProductsType(P p) {
        String kw = p.str("keyword");
        Integer sup = p.i("superior");
        List<JsonObject> out = new ArrayList<>();
        if (!kw.isEmpty()) {
            for (PType t : d.productTypes)
                if (t.state == 1 && t.level >= 2 && t.name.contains(kw) && (sup == null || sup == 0 || Objects.equals(t.superior, sup))) out.add(typeJson(t, false));
        } else if (p.i("home", 0) == 1) {
            // the home page shows four level-2 cells a level-1 type: HomeCategoryFragment puts "全部" after them, in the last cell
            for (PType t : children(0)) if (t.home == 1) {
                JsonObject o = typeJson(t, true);
                JsonArray kids = o.getAsJsonArray("productsTypeList");
                while (kids.size() > 4) kids.remove(4);
                out.add(o);
            }
        } else {
            boolean nest = p.i("junior", 0) == 1;
            for (PType t : children(sup == null ? 0 : sup)) out.add(typeJson(t, nest));
        }
        return list(out);
    }

    List<Product> onShelf(int type) { return where(d.products, x -> x.state == 1 && x.type == type); }

    public Reply home(P p) {
        JsonObject o = new JsonObject();
        JsonArray ad = new JsonArray();
        for (Advert a : d.adverts) ad.add(obj(a));
        o.add("advert", ad);
        List<Product> disc = where(onShelf(1), this::hasDiscount);
        disc.sort(Comparator.comparingLong(x -> time(x.discountEnd)));
        JsonArray da = new JsonArray();
        for (Product x : disc) if (da.size() < 10) da.add(productJson(x, false, true));
        o.add("discount", da);
        List<Product> all = onShelf(1);
        all.sort(Comparator.comparingInt((Product x) -> -x.sales).thenComparing(x -> -x.productsId));
        o.add("optimize", goodsArray(where(all, x -> x.identity == 1), 10));
        o.add("preferred", goodsArray(where(all, x -> x.identity != 1), 10));
        return ok(o, "获取成功");
    }
    JsonArray goodsArray(List<Product> l, int max) {
        JsonArray a = new JsonArray();
        for (Product x : l) if (a.size() < max) a.add(productJson(x, false));
        return a;
    }

    public Reply discount(P p) {
        List<Product> l = where(onShelf(1), this::hasDiscount);
        l.sort(Comparator.comparingLong(x -> time(x.discountEnd)));
        return page(l.stream().map(x -> productJson(x, false, true)).collect(Collectors.toList()), p.i("page", 1));
    }

    boolean typeMatch(Product x, Integer id) {
        if (id == null || id == 0) return true;
        PType t = type(id);
        if (t == null) return false;
        return t.level == 1 ? x.typeFirst == id : t.level == 2 ? x.typeSecond == id : x.typeThird == id;
    }
    static boolean region(String want, String have) {
        return want.isEmpty() || in(want, "全国", "全部", "不限") || have.contains(want) || want.contains(have) && !have.isEmpty();
    }
    static boolean in(String v, String... set) { for (String s : set) if (s.equals(v)) return true; return false; }
    static double distance(Double lat1, Double lng1, Double lat2, Double lng2) {
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) return Double.MAX_VALUE;
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }

    /** selProducts, selSupply and selProductsPublish share this path. */
    public Reply selProducts(P p) {
        Integer uid = p.i("userId"), type = p.i("type"), identity = p.i("identity");
        int state = p.i("state", 0);
        String kw = p.str("keyword");
        List<Product> l = where(d.products, x -> {
            if (x.state == 3) return false;
            if (uid != null) { if (x.userId != uid || state != 0 && x.state != state) return false; }
            else if (x.state != 1) return false;
            if (type != null ? x.type != type : uid == null && x.type != 1) return false;
            if (identity != null && x.identity != identity) return false;
            if (!typeMatch(x, p.i("typeFirst")) || !typeMatch(x, p.i("typeSecond")) || !typeMatch(x, p.i("typeThird"))) return false;
            if (!kw.isEmpty() && !(x.name + x.notice + typeName(x.typeFirst) + typeName(x.typeSecond) + typeName(x.typeThird)).contains(kw)) return false;
            if (!region(p.str("province"), x.province) || !region(p.str("city"), x.city) || !region(p.str("district"), x.district)) return false;
            Norm c = cheapest(x);
            BigDecimal price = c == null ? BigDecimal.ZERO : unitPrice(x, c);
            if (p.has("minPrice") && price.compareTo(m(p.str("minPrice"))) < 0) return false;
            if (p.has("maxPrice") && price.compareTo(m(p.str("maxPrice"))) > 0) return false;
            int batch = x.normsList.stream().mapToInt(n -> n.batch).min().orElse(0);
            if (p.has("minBatch") && BigDecimal.valueOf(batch).compareTo(m(p.str("minBatch"))) < 0) return false;
            if (p.has("maxBatch") && BigDecimal.valueOf(batch).compareTo(m(p.str("maxBatch"))) > 0) return false;
            if (p.i("shipping", 0) == 1 && !x.normsList.stream().allMatch(n -> n.freightDetails == 1 || n.freightDetails == 3)) return false;
            int days = new int[]{0, 0, 3, 7, 15, 30}[Math.max(0, Math.min(5, p.i("newDay", 1)))];
            return days == 0 || time(x.createTime) >= System.currentTimeMillis() - days * 86400000L;
        });
        int sort = p.i("sort", 1);
        boolean asc = p.i("sortType", 2) == 1;
        Comparator<Product> byNew = Comparator.comparingLong((Product x) -> time(x.createTime)).thenComparingInt(x -> x.productsId);
        Comparator<Product> cmp;
        switch (sort) {
            case 2: cmp = Comparator.comparingInt((Product x) -> x.sales); break;
            case 3: cmp = Comparator.comparing((Product x) -> { Norm c = cheapest(x); return c == null ? BigDecimal.ZERO : unitPrice(x, c); }); break;
            case 4: cmp = byNew; break;
            case 5: cmp = Comparator.comparingInt((Product x) -> x.re); break;
            case 6: {
                Double lat = p.d("lat"), lng = p.d("lng");
                cmp = Comparator.comparingDouble((Product x) -> -distance(lat, lng, x.lat, x.lng));
                asc = false;
                break;
            }
            default: cmp = Comparator.comparingInt((Product x) -> x.sales + x.re).thenComparing(byNew); asc = false;
        }
        l.sort(asc ? cmp : cmp.reversed());
        return page(l.stream().map(x -> productJson(x, false)).collect(Collectors.toList()), p.i("page", 1));
    }

    public Reply productsDetail(P p) {
        Product x = product(p.i("productsId", 0));
        if (x == null || x.state == 3) throw fail("商品不存在或已删除");
        x.re++;
        return ok(productJson(x, true), "获取成功");
    }

    public Reply products(P p) {
        User me = auth(p);
        int type = p.i("type", 1);
        if (type != 1 && type != 2) throw fail("发布类型错误");
        String name = p.need("name", "货品标题"), cover = p.need("cover", "图片");
        JsonArray images = jsonArray(p.str("images"), "图片");
        if (images.size() == 0) throw fail("请上传图片");
        jsonArray(p.str("descImages"), "详情图片");
        PType second = type(p.i("typeSecond"));
        if (second == null || second.level != 2) throw fail("请选择货品分类");
        Integer third = p.i("typeThird");
        if (third != null && third != 0) { PType t = type(third); if (t == null || !Objects.equals(t.superior, second.typeId)) throw fail("货品分类错误"); }
        String province = p.need("province", "发货地址"), city = p.need("city", "发货地址"), district = p.str("district");
        JsonArray normsIn = jsonArray(p.str("normsList"), "规格");
        if (normsIn.size() == 0) throw fail("请设置规格和价格");
        Product x;
        Integer id = p.i("productsId");
        boolean edit = id != null && id != 0;
        if (edit) {
            x = product(id);
            if (x == null || x.state == 3 || x.userId != me.userId) throw fail("商品不存在");
        } else {
            x = new Product();
            x.productsId = ++nextProduct; x.userId = me.userId; x.createTime = x.addTime = now(); x.state = 1;
            x.identity = "official".equals(me.role) ? 1 : 2;
        }
        List<Norm> norms = new ArrayList<>();
        for (JsonElement e : normsIn) {
            JsonObject o = e.getAsJsonObject();
            Norm n = new Norm();
            int nid = num(o, "normsId");
            n.normsId = nid != 0 && edit && norm(x, nid) != null ? nid : ++nextNorm;
            n.productsId = x.productsId;
            n.norms = str(o, "norms"); n.unit = str(o, "unit");
            if (n.norms.isEmpty()) throw fail("请输入规格名称");
            if (n.unit.isEmpty()) throw fail("请选择计量单位");
            BigDecimal price = m(str(o, "price"));
            if (price.signum() <= 0) throw fail("请输入货品单价");
            n.price = f(price);
            n.batch = num(o, "batch");
            if (type == 2 && n.batch < 1) throw fail("请设置起批量");
            n.freightDetails = num(o, "freightDetails");
            if (n.freightDetails < 1 || n.freightDetails > 3) throw fail("请设置运费");
            norms.add(n);
        }
        x.type = type; x.name = name; x.cover = cover; x.images = images.toString(); x.notice = p.str("notice");
        x.desc = p.str("desc"); x.descImages = p.has("descImages") ? p.str("descImages") : "[]";
        x.province = province; x.city = city; x.district = district; x.street = p.str("street"); x.promised = p.str("promised");
        x.typeFirst = second.superior == null ? 0 : second.superior; x.typeSecond = second.typeId; x.typeThird = third == null ? 0 : third;
        x.normsList = norms;
        if (!edit) d.products.add(x);
        else d.cart.removeIf(c -> c.productsId == x.productsId && norm(x, c.normsId) == null);
        return ok(new JsonArray(), edit ? "修改成功" : "发布成功");
    }

    public Reply updProducts(P p) {
        User me = auth(p);
        Product x = product(p.i("productsId", 0));
        if (x == null || x.state == 3 || x.userId != me.userId) throw fail("商品不存在");
        int state = p.i("state", 0);
        if (!in(state, 1, 2, 3)) throw fail("状态参数错误");
        x.state = state;
        if (state == 3) d.cart.removeIf(c -> c.productsId == x.productsId);
        return ok(state == 1 ? "上架成功" : state == 2 ? "下架成功" : "删除成功");
    }

    JsonObject cartJson(CartLine c) {
        Product x = product(c.productsId);
        JsonObject o = productJson(x, true);
        Norm n = norm(x, c.normsId);
        o.addProperty("normsId", c.normsId);
        o.addProperty("quantity", c.quantity);
        if (n != null) { JsonObject nj = normJson(x, n); nj.addProperty("buyNum", c.quantity); o.add("productsNorm", nj); }
        return o;
    }

    /** Cart: state 1 adds, 2 sets the quantity (0 removes), 3 removes the listed lines. */
    public Reply beforehand(P p) {
        User me = auth(p);
        int state = p.i("state", 1);
        JsonArray lines = jsonArray(p.str("products"), "商品");
        if (lines.size() == 0) throw fail("请先选择商品");
        for (JsonElement e : lines) {
            JsonObject o = e.getAsJsonObject();
            int pid = num(o, "commodityId"), nid = num(o, "normsId"), q = num(o, "quantity");
            CartLine line = null;
            for (CartLine c : d.cart) if (c.userId == me.userId && c.productsId == pid && c.normsId == nid) line = c;
            if (state == 3 || state == 2 && q <= 0) { if (line != null) d.cart.remove(line); continue; }
            Product x = product(pid);
            if (x == null || x.state != 1) throw fail("该商品已下架");
            if (x.userId == me.userId) throw fail("不能购买自己产品");
            if (norm(x, nid) == null) throw fail("请选择规格");
            if (q <= 0) throw fail("请先选择数量");
            if (line == null) {
                line = new CartLine();
                line.cartId = ++nextCart; line.userId = me.userId; line.productsId = pid; line.normsId = nid; line.createTime = now();
                d.cart.add(line);
            } else if (state == 1) q += line.quantity;
            line.quantity = q;
        }
        JsonArray out = new JsonArray();
        for (CartLine c : d.cart) if (c.userId == me.userId) out.add(cartJson(c));
        return ok(out, state == 1 ? "加入购物车成功" : state == 2 ? "修改成功" : "删除成功");
    }

    public Reply selBeforehand(P p) {
        User me = auth(p);
        Map<Integer, JsonArray> bySeller = new LinkedHashMap<>();
        List<CartLine> mine = where(d.cart, c -> c.userId == me.userId);
        mine.sort(Comparator.comparingInt((CartLine c) -> c.cartId).reversed());
        for (CartLine c : mine) bySeller.computeIfAbsent(product(c.productsId).userId, k -> new JsonArray()).add(cartJson(c));
        List<JsonObject> groups = new ArrayList<>();
        for (Map.Entry<Integer, JsonArray> e : bySeller.entrySet()) {
            User s = user(e.getKey());
            JsonObject g = new JsonObject();
            g.addProperty("headImage", s == null ? "" : s.headImage);
            g.addProperty("nickName", s == null ? "" : s.nickName);
            g.add("productsSimpleList", e.getValue());
            g.addProperty("sellerId", e.getKey());
            g.addProperty("isSelect", false); g.addProperty("leave", ""); g.addProperty("isDelete", false);
            groups.add(g);
        }
        return page(groups, p.i("page", 1));
    }

    public Reply selComment(P p) {
        int pid = p.i("productsId", 0);
        List<Comment> l = where(reviews(pid), c -> !p.has("userId") || c.userId == p.i("userId", 0));
        return page(l.stream().map(this::commentJson).collect(Collectors.toList()), p.i("page", 1));
    }

    public Reply comment(P p) {
        User me = auth(p);
        Order o = order(p.str("orderId"));
        if (o == null) throw fail("订单不存在");
        String content = p.need("content", "内容");
        JsonArray images = jsonArray(p.str("images"), "图片");
        int type = p.i("type", 1);
        Comment c = new Comment();
        c.content = content; c.images = images.size() == 0 ? "" : images.toString(); c.createTime = now();
        c.orderId = o.orderId; c.normsId = o.normsId; c.productsId = Integer.parseInt(o.goodsId); c.userId = me.userId; c.type = type;
        if (type == 1) {
            if (o.userId != me.userId) throw fail("订单不存在");
            if (!in(o.state, 5, 23) || o.comment != 1) throw fail("该订单不可评价");
            float star;
            try { star = Float.parseFloat(p.str("star")); } catch (NumberFormatException e) { star = 0; }
            if (star <= 0 || star > 5) throw fail("请选择星级");
            c.star = star; c.partId = c.productsId;
            c.commentId = ++nextComment;
            d.comments.add(c);
            o.comment = 2; o.commentId = c.commentId;
            return ok("评价成功");
        }
        if (type != 2) throw fail("评论类型错误");
        if (o.sellerId != me.userId) throw fail("订单不存在");
        if (o.comment != 2) throw fail(o.comment == 3 ? "已回复过该评价" : "买家尚未评价");
        c.partId = o.commentId; c.star = 0;
        c.commentId = ++nextComment;
        d.comments.add(c);
        o.comment = 3;
        return ok("回复成功");
    }

    // ================================================================ purchase/*
    public Reply purchase(P p) {
        User me = auth(p);
        PType second = type(p.i("typeSecond"));
        if (second == null || second.level != 2) throw fail("请选择采购的货品");
        Integer third = p.i("typeThird");
        PType t3 = third == null || third == 0 ? null : type(third);
        if (third != null && third != 0 && (t3 == null || !Objects.equals(t3.superior, second.typeId))) throw fail("货品分类错误");
        int amount = p.i("amount", 0);
        if (amount < 1) throw fail("采购数量不能小于1");
        String unit = p.need("unit", "单位"), norms = p.need("norms", "规格"), delivery = p.need("delivery", "收货地");
        Purchase x;
        boolean edit = p.has("purchaseId");
        if (edit) {
            x = purchase(p.str("purchaseId"));
            if (x == null || x.state == 3 || x.userId != me.userId) throw fail("采购信息不存在");
        } else {
            x = new Purchase();
            x.purchaseId = sid("CG"); x.userId = me.userId; x.createTime = x.addTime = now(); x.state = 1;
        }
        x.typeFirst = second.superior == null ? 0 : second.superior; x.typeSecond = second.typeId; x.typeThird = t3 == null ? null : t3.typeId;
        x.name = p.has("name") ? p.str("name") : second.name;
        x.title = p.has("title") ? p.str("title") : t3 == null ? "" : t3.name;
        x.varieties = p.has("varieties") ? p.str("varieties") : (second.name + " " + (t3 == null ? "" : t3.name)).trim();
        x.amount = amount; x.unit = unit; x.norms = norms; x.desc = p.str("desc");
        x.source = p.has("source") ? p.str("source") : "全国"; x.delivery = delivery;
        x.updateTime = x.time = now();
        if (!edit) d.purchases.add(x);
        return ok(new JsonArray(), edit ? "修改成功" : "发布成功");
    }

    /** selPurchase (public hall) and selMyPurchase (with userId) share this path. */
    public Reply selPurchase(P p) {
        Integer uid = p.i("userId");
        int state = p.i("state", 0);
        String kw = p.str("keyword");
        List<Purchase> l = where(d.purchases, x -> {
            if (x.state == 3) return false;
            if (uid != null) { if (x.userId != uid || state != 0 && x.state != state) return false; }
            else if (x.state != 1) return false;
            if (!kw.isEmpty() && !(x.name + x.title + x.varieties + x.norms + x.desc).contains(kw)) return false;
            if (!region(p.str("source"), x.source) || !region(p.str("delivery"), x.delivery)) return false;
            return matchP(x.typeFirst, p.i("typeFirst")) && matchP(x.typeSecond, p.i("typeSecond")) && matchP(x.typeThird, p.i("typeThird"));
        });
        Comparator<Purchase> byUpd = Comparator.comparingLong((Purchase x) -> time(x.updateTime));
        Comparator<Purchase> cmp;
        switch (p.i("sort", 1)) {
            case 2: {
                Double lat = p.d("lat"), lng = p.d("lng");
                cmp = Comparator.comparingDouble((Purchase x) -> -distance(lat, lng, x.lat, x.lng)).thenComparing(byUpd);
                break;
            }
            case 3: cmp = Comparator.comparingLong((Purchase x) -> time(x.createTime)); break;
            case 4: cmp = Comparator.comparingInt((Purchase x) -> x.re).thenComparing(byUpd); break;
            default: cmp = byUpd;
        }
        l.sort(cmp.reversed());
        return page(l.stream().map(this::purchaseJson).collect(Collectors.toList()), p.i("page", 1));
    }
    static boolean matchP(Integer have, Integer want) { return want == null || want == 0 || Objects.equals(have, want); }

    public Reply purchaseDetail(P p) {
        Purchase x = purchase(p.str("purchaseId"));
        if (x == null || x.state == 3) throw fail("采购信息不存在");
        x.re++;
        return ok(purchaseJson(x), "获取成功");
    }

    public Reply updPurchase(P p) {
        User me = auth(p);
        Purchase x = purchase(p.str("purchaseId"));
        if (x == null || x.state == 3 || x.userId != me.userId) throw fail("采购信息不存在");
        int state = p.i("state", 0);
        if (!in(state, 1, 2, 3)) throw fail("状态参数错误");
        x.state = state;
        x.updateTime = now();
        return ok(state == 1 ? "上架成功" : state == 2 ? "下架成功" : "删除成功");
    }

    // ================================================================ productsPay/*, remind/*
    /** Fills the snapshot fields of a seeded order from its product, norm, address and users. */
    void fillSnapshot(Order o) {
        Product x = product(Integer.parseInt(o.goodsId));
        Norm n = x == null ? null : norm(x, o.normsId);
        if (x != null) {
            o.sellerId = x.userId; o.type = x.type;
            if (o.body == null) o.body = x.name;
            if (o.subject == null) o.subject = x.name;
            if (o.cover == null) o.cover = x.cover;
        }
        if (n != null) {
            if (o.goodsNorms == null) o.goodsNorms = n.norms;
            if (o.goodsUnit == null) o.goodsUnit = n.unit;
            if (o.goodsPrice == null) o.goodsPrice = n.price;
            o.shipping = n.freightDetails;
        }
        if (o.price == null) o.price = f(m(o.goodsPrice).multiply(BigDecimal.valueOf(o.quantity)));
        if (o.shippingPrice == null && o.state != 11) o.shippingPrice = "0.00";
        Address a = null;
        for (Address y : d.addresses) if (y.addrId == o.addrId) a = y;
        if (a != null) {
            if (o.receiptName == null) o.receiptName = a.name;
            if (o.receiptPhone == null) o.receiptPhone = a.phone;
            if (o.receiptAddr == null) o.receiptAddr = a.province + a.city + a.district + a.street;
        }
        if (o.secondaryId == null) o.secondaryId = "G" + o.orderId;
        for (String[] f : new String[][]{{o.body}, {o.subject}, {o.cover}, {o.goodsNorms}, {o.goodsUnit}, {o.goodsPrice}, {o.receiptName}, {o.receiptPhone}, {o.receiptAddr}})
            if (f[0] == null) throw new IllegalStateException("seed order " + o.orderId + " lacks product/norm/address data");
    }

    Order mine(P p, User me, boolean asBuyer, boolean asSeller) {
        Order o = order(p.str("orderId"));
        if (o == null || !(asBuyer && o.userId == me.userId || asSeller && o.sellerId == me.userId)) throw fail("订单不存在");
        return o;
    }
    Case myCase(P p, User me) {
        Case c = kase(p.str("cancelId"));
        Order o = c == null ? null : order(c.orderId);
        if (o == null || o.userId != me.userId && o.sellerId != me.userId || !c.cancelId.equals(o.cancelId)) throw fail("售后记录不存在");
        return c;
    }
    static Row row(int state) { Row r = new Row(); r.state = state; r.createTime = now(); return r; }
    String sellerAddress(Order o) {
        for (Address a : d.addresses) if (a.userId == o.sellerId && a.isDefault == 1) return a.province + a.city + a.district + a.street;
        Product x = product(Integer.parseInt(o.goodsId));
        return x == null ? "" : x.province + x.city + x.district + x.street;
    }
    BigDecimal total(Order o) { return m(o.price).add(m(o.shippingPrice)); }
    BigDecimal rate() { return m(settings("brokerageRate", "0")); }

    public Reply getOrders(P p) {
        User me = auth(p);
        Address a = null;
        for (Address x : d.addresses) if (x.addrId == p.i("addrId", 0) && x.userId == me.userId) a = x;
        if (a == null) throw fail("请选择收货地址");
        JsonArray lines = jsonArray(p.str("orders"), "订单");
        if (lines.size() == 0) throw fail("请选择商品");
        List<Object[]> checked = new ArrayList<>();
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            Product x = product(num(l, "goodsId"));
            if (x == null || x.state != 1) throw fail("商品已下架");
            if (x.userId == me.userId) throw fail("不能购买自己产品");
            Norm n = norm(x, num(l, "normsId"));
            if (n == null) throw fail("商品规格不存在");
            int q = num(l, "quantity");
            if (q < Math.max(1, n.batch)) throw fail(n.batch > 1 ? "购买数量不能少于起批量" + n.batch + n.unit : "请先选择数量");
            checked.add(new Object[]{x, n, q, str(l, "message")});
        }
        String group = sid("G");
        JsonArray out = new JsonArray();
        for (Object[] c : checked) {
            Product x = (Product) c[0]; Norm n = (Norm) c[1]; int q = (Integer) c[2];
            Order o = new Order();
            o.orderId = sid("YX"); o.secondaryId = group; o.userId = me.userId; o.sellerId = x.userId; o.addrId = a.addrId;
            o.goodsId = String.valueOf(x.productsId); o.normsId = n.normsId; o.body = o.subject = x.name; o.cover = x.cover;
            o.goodsNorms = n.norms; o.goodsUnit = n.unit; o.type = x.type;
            o.discounted = discountActive(x) && m(x.discountNum).compareTo(BigDecimal.valueOf(q)) >= 0;
            BigDecimal unit = o.discounted ? m(discPrice(x, n)) : m(n.price);
            if (o.discounted) x.discountNum = m(x.discountNum).subtract(BigDecimal.valueOf(q)).toPlainString();
            o.goodsPrice = f(unit); o.quantity = q; o.price = f(unit.multiply(BigDecimal.valueOf(q))); o.message = (String) c[3];
            o.shipping = n.freightDetails;
            o.state = n.freightDetails == 2 ? 11 : 0;
            o.shippingPrice = o.state == 11 ? null : "0.00";
            o.receiptName = a.name; o.receiptPhone = a.phone; o.receiptAddr = a.province + a.city + a.district + a.street;
            o.createTime = now();
            d.orders.add(o);
            d.cart.removeIf(l -> l.userId == me.userId && l.productsId == x.productsId && l.normsId == n.normsId);
            out.add(orderJson(o));
        }
        return ok(out, "下单成功");
    }

    List<Order> payable(User me, String id) {
        List<Order> l = where(d.orders, o -> o.userId == me.userId && (id.equals(o.secondaryId) || id.equals(o.orderId)) && in(o.state, 0, 12));
        if (l.isEmpty()) throw fail("没有待支付的订单");
        return l;
    }
    Prepay prepay(List<Order> l, String way) {
        Prepay pp = new Prepay();
        // A real prepay id comes back from the payment provider's order-creation call. Here it is
        // "wx" plus a local sid, and no provider is contacted. The order ids and total are kept
        // only in the prepays map.
        pp.prepayId = "wx" + sid(""); pp.way = way;
        pp.orderIds = l.stream().map(o -> o.orderId).collect(Collectors.toList());
        pp.amount = f(l.stream().map(this::total).reduce(BigDecimal.ZERO, BigDecimal::add));
        prepays.put(pp.prepayId, pp);
        log("prepay " + pp.prepayId + " (" + way + ") for " + pp.orderIds + " amount " + pp.amount + ": awaiting payment notify (none in a stand-in)");
        return pp;
    }
    String sign(String s) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(settings("paySecret", "stub-pay-secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    public Reply wechatPay(P p) {
        User me = auth(p);
        Prepay pp = prepay(payable(me, p.need("orderId", "订单号")), "WeChat");
        JsonObject o = new JsonObject();
        o.addProperty("appid", settings("wechatAppId", "YOUR_WECHAT_APP_ID"));
        o.addProperty("partnerid", settings("wechatPartnerId", "YOUR_WECHAT_PARTNER_ID"));
        o.addProperty("prepayid", pp.prepayId);
        o.addProperty("package", "Sign=WXPay");
        o.addProperty("packageValue", "Sign=WXPay");
        o.addProperty("noncestr", random(12));
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder b = new StringBuilder();
        // WeChat Pay's v2 app signature sorts the fields, appends "key=" and the merchant API key,
        // and takes the MD5 (or HMAC-SHA256) as upper-case hex. This stub instead takes a Base64
        // HMAC-SHA256 of the joined string, which ends in '&' and has no key field, with the
        // paySecret setting as the HMAC key. The WeChat SDK would reject the resulting sign.
        for (String k : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) b.append(k).append('=').append(o.get(k).getAsString()).append('&');
        o.addProperty("sign", sign(b.toString()));
        return ok(o, "获取支付信息成功");
    }

    public Reply aliPay(P p) {
        User me = auth(p);
        List<Order> l = payable(me, p.need("orderId", "订单号"));
        Prepay pp = prepay(l, "AliPay");
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", pp.prepayId);
        biz.addProperty("total_amount", pp.amount);
        biz.addProperty("subject", l.get(0).body);
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        try {
            // sign_type=RSA2 tells Alipay to expect a SHA256withRSA signature made with the
            // merchant's private key. This stub signs with sign(), a Base64 HMAC-SHA256 under
            // paySecret, so Alipay's SDK cannot verify the order string.
            String s = "app_id=" + settings("alipayAppId", "YOUR_ALIPAY_APP_ID") + "&biz_content=" + URLEncoder.encode(biz.toString(), "UTF-8")
                    + "&charset=utf-8&format=json&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + URLEncoder.encode(now(), "UTF-8") + "&version=1.0";
            return ok(s + "&sign=" + URLEncoder.encode(sign(s), "UTF-8"), "获取支付信息成功");
        } catch (java.io.UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    /**
     * Test hook (no HTTP path): records a payment for an order or a checkout group (secondaryId), as a
     * WeChat/Alipay notify would. way is "WeChat" or "AliPay". Returns how many orders moved 0/12 -> 1.
     */
    public synchronized int markPaid(String orderOrGroupId, String way) {
        int n = 0;
        for (Order o : d.orders) {
            if (!(orderOrGroupId.equals(o.orderId) || orderOrGroupId.equals(o.secondaryId)) || !in(o.state, 0, 12)) continue;
            o.state = 1; o.payTime = now(); o.way = way; o.transactionId = "T" + sid("");
            Product x = product(Integer.parseInt(o.goodsId));
            if (x != null) { x.sales += o.quantity; x.payment = f(m(x.payment).add(total(o))); }
            tradeRow(o, false);
            n++;
        }
        return n;
    }

    /** The seller's trade row of a paid order (settled = already credited, as for seeded finished orders). */
    void tradeRow(Order o, boolean settled) {
        User s = user(o.sellerId);
        Account a = new Account();
        a.balanceId = sid("B"); a.userId = o.sellerId; a.buyerId = o.userId; a.orderId = o.orderId; a.goods = o.body; a.type = 1; a.state = settled ? 2 : 1;
        a.price = f(total(o)); a.brokerage = f(total(o).multiply(rate())); a.arrivalPrice = f(m(a.price).subtract(m(a.brokerage)));
        a.refundSale = o.cancelId.isEmpty() ? 0 : o.cancelId.startsWith("TK") ? 1 : 2;
        a.refundSaleState = o.cancelId.isEmpty() ? 0 : in(o.state, 9, 18, 22, 25, 26) ? 4 : in(o.state, 13, 16, 20) ? 2 : in(o.state, 14, 17, 21) ? 3 : 1;
        a.balance = s == null ? "0.00" : s.balance; a.createTime = a.updateTime = o.payTime.isEmpty() ? now() : o.payTime;
        d.accountDetails.add(a);
    }

    static OssObject ossObject(byte[] data, String contentType) {
        OssObject o = new OssObject();
        o.data = data; o.contentType = contentType;
        StringBuilder hex = new StringBuilder();
        try { for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02X", b)); } catch (Exception e) { throw new IllegalStateException(e); }
        o.etag = "\"" + hex + "\"";
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        o.lastModified = f.format(new Date());
        o.crc64 = BackendServer.crc64(data);
        return o;
    }

    /** Test hook: adds a courier scan row to the tracking of a waybill number (order shipment or return). */
    public synchronized boolean addTrack(String logisticsOrderNo, String context, String status, String areaName) {
        for (Order o : d.orders) if (logisticsOrderNo.equals(o.logisticsOrderNo)) { track(o.track, context, status, areaName); return true; }
        for (Case c : d.cases) if (logisticsOrderNo.equals(c.returnNo)) { track(c.track, context, status, areaName); return true; }
        return false;
    }
    static void track(List<Track> l, String context, String status, String areaName) {
        Track t = new Track(); t.time = now(); t.context = context; t.status = status; t.areaName = nz(areaName);
        l.add(t);
    }

    static final Map<Integer, int[]> GROUPS = new HashMap<>();
    static {
        GROUPS.put(0, new int[]{0, 11, 12});
        GROUPS.put(1, new int[]{1, 13, 14, 20, 21});
        GROUPS.put(4, new int[]{4, 16, 17});
        GROUPS.put(7, new int[]{8, 9, 15, 18, 19, 22, 24, 25, 26, 27});
        GROUPS.put(5, new int[]{5, 23});
    }

    public Reply selOrder(P p) {
        User me = auth(p);
        boolean seller = p.i("type", 1) == 2;
        int state = p.i("state", 6);
        String kw = p.str("keyword");
        List<Order> l = where(d.orders, o -> {
            if (seller ? o.sellerId != me.userId || o.deletedBySeller : o.userId != me.userId || o.deletedByBuyer) return false;
            if (state != 6 && !(GROUPS.containsKey(state) ? in(o.state, GROUPS.get(state)) : o.state == state)) return false;
            return kw.isEmpty() || o.body.contains(kw) || o.orderId.contains(kw);
        });
        l.sort(Comparator.comparing((Order o) -> o.createTime).thenComparing(o -> o.orderId).reversed());
        return page(l.stream().map(this::orderJson).collect(Collectors.toList()), p.i("page", 1));
    }

    public Reply selOrderDetail(P p) { return ok(orderJson(mine(p, auth(p), true, true)), "获取成功"); }

    public Reply cancellationOrder(P p) {
        User me = auth(p);
        Order o = mine(p, me, true, true);
        if (!in(o.state, 0, 11, 12)) throw fail("当前订单状态不可取消");
        o.reason = p.need("reason", "取消原因");
        o.state = o.userId == me.userId ? 3 : 7;
        o.cancelTime = now();
        Product x = product(Integer.parseInt(o.goodsId));
        if (o.discounted && x != null) x.discountNum = m(x.discountNum).add(BigDecimal.valueOf(o.quantity)).toPlainString();
        return ok("订单已取消");
    }

    public Reply deleteOrder(P p) {
        User me = auth(p);
        Order o = mine(p, me, true, true);
        boolean buyer = o.userId == me.userId;
        if (!in(o.state, buyer ? new int[]{3, 5, 7, 9, 18, 22, 23, 25, 26} : new int[]{3, 5, 7, 9, 16, 17, 18, 19, 20, 22, 23, 25, 26}))
            throw fail("当前订单状态不可删除");
        if (buyer) o.deletedByBuyer = true; else o.deletedBySeller = true;
        return ok(new JsonArray(), "删除成功");
    }

    public Reply shipping(P p) {
        User me = auth(p);
        Order o = mine(p, me, false, true);
        if (!in(o.state, 0, 11, 12)) throw fail("当前订单状态不可修改价格");
        BigDecimal inc = m(p.str("increasePrice")), dis = m(p.str("discountPrice")), ship = m(p.str("shippingPrice"));
        if (inc.signum() < 0 || dis.signum() < 0 || ship.signum() < 0) throw fail("金额不能为负数");
        // UploadOrderActivity applies the changes to goodsPrice × quantity, not to an earlier changed price
        BigDecimal price = m(o.goodsPrice).multiply(BigDecimal.valueOf(o.quantity)).add(inc).subtract(dis);
        if (price.signum() <= 0) throw fail("优惠金额不能大于商品金额");
        o.price = f(price); o.shippingPrice = f(ship); o.state = 12; o.updateTime = now();
        return ok("修改成功");
    }

    public Reply deliver(P p) {
        User me = auth(p);
        Order o = mine(p, me, false, true);
        if (!in(o.state, 1, 13, 14, 20, 21)) throw fail("当前订单状态不可发货");
        o.logisticsCompany = p.need("logisticsCompany", "物流公司");
        o.logisticsOrderNo = p.need("logisticsOrderNo", "物流单号");
        o.state = 4; o.deliverTime = now(); o.deliverAddr = sellerAddress(o);
        o.track.clear();
        track(o.track, "【" + o.deliverAddr + "】" + o.logisticsCompany + " 已揽收", "揽收", o.deliverAddr);
        return ok("发货成功");
    }

    public Reply receipt(P p) {
        User me = auth(p);
        Order o = mine(p, me, true, false);
        if (!in(o.state, 4, 16, 17)) throw fail("当前订单状态不可确认收货");
        o.state = o.state == 4 ? 5 : 23;
        o.receiptTime = now(); o.comment = 1;
        if (!o.logisticsOrderNo.isEmpty()) track(o.track, "【" + o.receiptAddr + "】已签收，签收人：" + o.receiptName, "签收", o.receiptAddr);
        settle(o, BigDecimal.ZERO);
        return ok("确认收货成功");
    }

    /** Closes the seller's trade row of an order: the seller is credited what the buyer did not get back. */
    void settle(Order o, BigDecimal refund) {
        Account a = accountOf(o.orderId);
        if (a == null || a.state == 2) return;
        if (refund.signum() > 0) {
            a.refundPrice = f(refund); a.refundBrokerage = f(refund.multiply(rate()));
            a.refundArrivalPrice = f(refund.subtract(m(a.refundBrokerage))); a.refundTime = now(); a.refundSaleState = 4;
        }
        User s = user(o.sellerId);
        BigDecimal credit = m(a.arrivalPrice).subtract(m(a.refundArrivalPrice));
        if (s != null && credit.signum() > 0) s.balance = f(m(s.balance).add(credit));
        a.state = 2; a.balance = s == null ? "0.00" : s.balance; a.updateTime = now();
    }
    void accountFlag(Order o, int refundSale, int refundSaleState) {
        Account a = accountOf(o.orderId);
        if (a != null) { a.refundSale = refundSale; a.refundSaleState = refundSaleState; a.updateTime = now(); }
    }

    Reply remind(P p, String operation) {
        User me = auth(p);
        Order o = mine(p, me, true, false);
        if ("RemindDeliver".equals(operation) ? !in(o.state, 1, 13, 14, 20, 21) : o.state != 11) throw fail("当前订单状态无需提醒");
        Reminder r = new Reminder();
        r.orderId = o.orderId; r.operation = operation; r.toUserId = o.sellerId; r.createTime = now();
        d.reminders.add(r);
        log("push to alias " + o.sellerId + ": " + r.extras());
        return ok("RemindDeliver".equals(operation) ? "已提醒卖家发货" : "已提醒卖家修改");
    }
    public Reply remindDeliver(P p) { return remind(p, "RemindDeliver"); }
    /** JPush's side: the pushes held for an alias (the reminders to its user), handed over once, when a device sets it. */
    public Reply jpushPull(P p) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < d.reminders.size(); i++) {
            Reminder r = d.reminders.get(i);
            if (r.pushed || !p.str("alias").equals(String.valueOf(r.toUserId))) continue;
            r.pushed = true;
            JsonObject o = new JsonObject();
            o.addProperty("msgId", "rm" + i);
            o.addProperty("alert", ("RemindDeliver".equals(r.operation) ? "买家提醒您发货：" : "买家提醒您修改订单：") + r.orderId);
            o.addProperty("extras", r.extras());
            a.add(o);
        }
        return ok(a, "获取成功");
    }
    public Reply remindShipping(P p) { return remind(p, "RemindShipping"); }

    Case newCase(Order o, int type, P p, String price) {
        Case c = new Case();
        c.cancelId = sid(type == 2 ? "TK" : "SH"); c.orderId = o.orderId; c.type = type; c.price = price;
        c.reason = p.need("reason", type == 2 ? "退款原因" : "售后原因"); c.notes = p.str("notes");
        c.voucher = jsonArray(p.str("voucher"), "凭证").size() == 0 ? "" : p.str("voucher");
        c.createTime = c.updateTime = now();
        c.rows.add(row(1));
        d.cases.add(c);
        o.cancelId = c.cancelId;
        return c;
    }

    public Reply applyRefund(P p) {
        User me = auth(p);
        Order o = mine(p, me, true, false);
        if (!in(o.state, 1, 13, 17, 21)) throw fail("当前订单状态不可申请退款");
        newCase(o, 2, p, f(total(o)));
        o.state = 8; o.applyRefundTime = now(); o.refundState = 1; o.handleRefundTime = "";
        accountFlag(o, 1, 1);
        return ok(orderJson(o), "申请退款成功");
    }

    public Reply cancelRefund(P p) {
        User me = auth(p);
        Case c = myCase(p, me);
        Order o = order(c.orderId);
        if (c.type != 2 || o.state != 8) throw fail("当前退款状态不可操作");
        Row r;
        if (o.userId == me.userId) {
            r = row(2); o.state = 13; o.refundState = 2;
            accountFlag(o, 1, 2);
        } else {
            r = row(3);
            r.sellerReason = p.need("sellerReason", "拒绝原因"); r.sellerNotes = p.str("sellerNotes");
            r.sellerVoucher = jsonArray(p.str("voucher"), "凭证").size() == 0 ? "" : p.str("voucher");
            o.state = 14; o.refundState = 3;
            accountFlag(o, 1, 3);
        }
        c.rows.add(r); c.updateTime = now(); o.handleRefundTime = now();
        return ok(o.state == 13 ? "已取消退款" : "已拒绝退款");
    }

    public Reply agreeRefund(P p) {
        User me = auth(p);
        Case c = myCase(p, me);
        Order o = order(c.orderId);
        if (o.sellerId != me.userId) throw fail("售后记录不存在");
        if (c.type != 2 || o.state != 8) throw fail("当前退款状态不可操作");
        c.rows.add(row(4)); c.updateTime = c.handleTime = now(); c.refundPrice = c.price;
        o.state = 9; o.refundState = 4; o.handleRefundTime = now();
        accountFlag(o, 1, 4);
        settle(o, m(c.price));
        return ok("已同意退款");
    }

    public Reply applySale(P p) {
        User me = auth(p);
        Order o = mine(p, me, true, false);
        int next = in(o.state, 4, 16, 17) ? 15 : in(o.state, 14, 20, 21) ? 19 : -1;
        if (next < 0) throw fail("当前订单状态不可申请售后");
        BigDecimal price = m(p.need("price", "退款金额"));
        if (price.signum() <= 0 || price.compareTo(total(o)) > 0) throw fail("退款金额不能超过订单金额");
        int receive = p.i("receive", 0);
        if (receive != 0 && receive != 1) throw fail("参数错误：receive");
        Case c = newCase(o, 3, p, f(price));
        c.receive = receive;
        o.state = next; o.applySaleTime = now(); o.saleState = 1; o.handleSaleTime = "";
        accountFlag(o, 2, 1);
        return ok("申请售后成功");
    }

    public Reply cancelSale(P p) {
        User me = auth(p);
        Case c = myCase(p, me);
        Order o = order(c.orderId);
        if (c.type != 3 || !in(o.state, 15, 19)) throw fail("当前售后状态不可操作");
        boolean buyer = o.userId == me.userId;
        Row r = row(buyer ? 2 : 3);
        if (!buyer) {
            r.sellerReason = p.need("sellerReason", "拒绝原因"); r.sellerNotes = p.str("sellerNotes");
            r.sellerVoucher = jsonArray(p.str("voucher"), "凭证").size() == 0 ? "" : p.str("voucher");
        }
        o.state = o.state == 15 ? (buyer ? 16 : 17) : (buyer ? 20 : 21);
        o.saleState = buyer ? 2 : 3; o.handleSaleTime = now();
        c.rows.add(r); c.updateTime = now();
        accountFlag(o, 2, buyer ? 2 : 3);
        return ok(buyer ? "已取消售后" : "已拒绝售后");
    }

    /** Seller agrees: 19 -> 22 refund; 15 with goods received (receive 1) -> 27 buyer returns them; 15 otherwise -> 18 refund less shippingPrice. */
    public Reply agreeSale(P p) {
        User me = auth(p);
        Case c = myCase(p, me);
        Order o = order(c.orderId);
        if (o.sellerId != me.userId) throw fail("售后记录不存在");
        if (c.type != 3 || !in(o.state, 15, 19)) throw fail("当前售后状态不可操作");
        c.rows.add(row(4)); c.updateTime = now();
        o.saleState = 4; o.handleSaleTime = now();
        if (o.state == 15 && c.receive == 1) {
            o.state = 27;
            accountFlag(o, 2, 1);
            return ok("已同意售后，等待买家寄回货品");
        }
        BigDecimal refund = m(c.price).subtract(m(p.str("shippingPrice")));
        if (refund.signum() < 0) throw fail("扣除金额不能大于退款金额");
        o.state = o.state == 19 ? 22 : 18;
        c.refundPrice = f(refund); c.handleTime = now();
        settle(o, refund);
        return ok("已同意售后");
    }

    public Reply sendBack(P p) {
        User me = auth(p);
        Case c = myCase(p, me);
        Order o = order(c.orderId);
        if (o.userId != me.userId || o.state != 27) throw fail("当前售后状态不可操作");
        c.returnCompany = p.need("logisticsCompany", "物流公司"); c.returnNo = p.need("logisticsOrderNo", "物流单号");
        c.rows.add(row(7)); c.updateTime = now();
        c.track.clear();
        track(c.track, "【" + o.receiptAddr + "】" + c.returnCompany + " 已揽收", "揽收", o.receiptAddr);
        o.state = 24; o.sendTime = now();
        return ok("提交成功");
    }

    public Reply noSendBack(P p) {
        User me = auth(p);
        Case c = myCase(p, me);
        Order o = order(c.orderId);
        if (o.userId != me.userId || o.state != 27) throw fail("当前售后状态不可操作");
        c.rows.add(row(6)); c.updateTime = now();
        o.state = 16; o.noSendTime = now(); o.saleState = 2;
        accountFlag(o, 2, 2);
        return ok("提交成功");
    }

    public Reply successfulInspection(P p) {
        User me = auth(p);
        Case c = myCase(p, me);
        Order o = order(c.orderId);
        if (o.sellerId != me.userId || o.state != 24) throw fail("当前售后状态不可操作");
        c.rows.add(row(8)); c.updateTime = c.handleTime = now(); c.refundPrice = c.price;
        o.state = 25;
        settle(o, m(c.price));
        return ok("已同意退款");
    }

    public Reply inspectionDamage(P p) {
        User me = auth(p);
        Case c = myCase(p, me);
        Order o = order(c.orderId);
        if (o.sellerId != me.userId || o.state != 24) throw fail("当前售后状态不可操作");
        BigDecimal deduct = m(p.need("salePrice", "扣除金额"));
        if (deduct.signum() < 0 || deduct.compareTo(m(c.price)) > 0) throw fail("扣除金额不能大于退款金额");
        BigDecimal refund = m(c.price).subtract(deduct);
        Row r = row(9);
        r.saleReason = p.need("saleReason", "补充说明"); r.sellerReason = r.saleReason; r.sellerNotes = p.str("notes");
        r.saleVoucher = jsonArray(p.str("saleVoucher"), "凭证").size() == 0 ? "" : p.str("saleVoucher");
        r.price = f(refund);
        c.rows.add(r); c.updateTime = c.handleTime = now(); c.refundPrice = f(refund);
        o.state = 26;
        settle(o, refund);
        return ok(orderJson(o), "已部分退款");
    }

    public Reply refundDetail(P p) {
        User me = auth(p);
        Order o = mine(p, me, true, true);
        Case c = o.cancelId.isEmpty() ? null : kase(o.cancelId);
        if (c == null) throw fail("暂无退款信息");
        JsonObject j = new JsonObject();
        j.addProperty("account", "AliPay".equals(o.way) ? "支付宝" : "WeChat".equals(o.way) ? "微信" : "原支付账户");
        j.addProperty("cancelId", c.cancelId);
        j.addProperty("name", o.body);
        j.addProperty("notes", c.notes);
        j.addProperty("orderPrice", f(total(o)));
        j.addProperty("price", c.refundPrice != null ? c.refundPrice : c.price);
        j.addProperty("refundTime", c.handleTime);
        j.addProperty("refund_state", c.refundPrice != null ? 2 : 1);
        return ok(j, "获取成功");
    }

    public Reply refundSaleDetail(P p) {
        User me = auth(p);
        Order o = mine(p, me, true, true);
        int type = p.i("type", 2);
        Case c = null;
        // type 2 = the refund; otherwise the order's current case: the sales screens ask with 3 in every state but 8/9, also in 13/14 (a refund)
        for (Case x : d.cases) if (x.orderId.equals(o.orderId) && (type == 2 ? x.type == 2 : x.cancelId.equals(o.cancelId))) c = x;
        if (c == null) throw fail("暂无记录");
        User buyer = user(o.userId), seller = user(o.sellerId);
        JsonArray a = new JsonArray();
        for (Row r : c.rows) {
            JsonObject j = new JsonObject();
            j.addProperty("cancelId", c.cancelId); j.addProperty("createTime", r.createTime);
            j.addProperty("headImage", buyer == null ? "" : buyer.headImage); j.addProperty("nickName", buyer == null ? "" : buyer.nickName);
            j.addProperty("notes", c.notes); j.addProperty("orderId", o.orderId);
            j.addProperty("price", r.price != null ? r.price : c.price); j.addProperty("reason", c.reason); j.addProperty("receive", c.receive);
            j.addProperty("sellerHeadImage", seller == null ? "" : seller.headImage); j.addProperty("sellerNickName", seller == null ? "" : seller.nickName);
            j.addProperty("sellerNotes", r.sellerNotes); j.addProperty("sellerPhone", seller == null ? "" : seller.phone);
            j.addProperty("sellerReason", nz(r.sellerReason)); j.addProperty("saleReason", r.saleReason);
            j.addProperty("state", r.state); j.addProperty("type", c.type); j.addProperty("updateTime", c.updateTime);
            j.addProperty("voucher", c.voucher); j.addProperty("saleVoucher", nz(r.saleVoucher)); j.addProperty("sellerVoucher", nz(r.sellerVoucher));
            a.add(j);
        }
        return ok(a, "获取成功");
    }

    // ================================================================ kuaidi100 poll/query.do
    /** Answers like kuaidi100's real-time query (not wrapped in the envelope): sign = MD5(param + key + customer), upper-case hex. */
    public synchronized JsonObject kuaidi(P p) {
        JsonObject r = new JsonObject();
        String param = p.str("param"), customer = p.str("customer");
        String want = md5(param + settings("kuaidiKey", "YOUR_KUAIDI100_KEY") + customer);
        if (!customer.equals(settings("kuaidiCustomer", "YOUR_KUAIDI100_CUSTOMER")) || !want.equalsIgnoreCase(p.str("sign"))) {
            r.addProperty("result", false); r.addProperty("returnCode", "503"); r.addProperty("message", "验证签名失败");
            return r;
        }
        JsonObject q;
        try { q = JsonParser.parseString(param).getAsJsonObject(); } catch (RuntimeException e) { q = new JsonObject(); }
        String com = str(q, "com"), num = str(q, "num");
        if (com.isEmpty() || num.isEmpty()) {
            r.addProperty("result", false); r.addProperty("returnCode", "400"); r.addProperty("message", "找不到对应公司");
            return r;
        }
        List<Track> rows = null;
        for (Order o : d.orders) if (num.equals(o.logisticsOrderNo)) rows = o.track;
        for (Case c : d.cases) if (num.equals(c.returnNo)) rows = c.track;
        if (rows == null || rows.isEmpty()) {
            r.addProperty("result", false); r.addProperty("returnCode", "500"); r.addProperty("message", "查询无结果，请隔段时间再查");
            return r;
        }
        boolean signed = rows.stream().anyMatch(t -> "签收".equals(t.status));
        JsonArray data = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject j = obj(rows.get(i));
            j.addProperty("ftime", rows.get(i).time);
            data.add(j);
        }
        r.addProperty("message", "ok"); r.addProperty("nu", num); r.addProperty("ischeck", signed ? "1" : "0");
        // kuaidi100 reports a varying condition code and a state that distinguishes more delivery
        // stages. Here condition is always "F00", and state is only "3" (a 签收 row exists), "1" (a
        // single row) or "0" (otherwise).
        r.addProperty("condition", "F00"); r.addProperty("com", com); r.addProperty("status", "200");
        r.addProperty("state", signed ? "3" : rows.size() == 1 ? "1" : "0");
        r.add("data", data);
        return r;
    }
    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
