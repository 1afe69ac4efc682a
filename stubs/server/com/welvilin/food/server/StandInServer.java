/*
 * Stand-in for the app's server. The real backend behind Constants.URL_BASE
 * (http://testapp.food-service.example/) is not part of this project and cannot be had; this is a
 * small working replacement with in-memory state, used by the tests and for running the app here.
 *
 * It is a JDK HttpServer on 127.0.0.1. The app reaches it with no code change: the JVM's
 * http.proxyHost/http.proxyPort point at it (useAsProxy()), so OkHttp sends
 * "POST http://testapp.food-service.example/users/login" here and the path arrives intact.
 * Every API path takes a form-urlencoded (UTF-8) or empty POST body, every field is optional, and
 * every reply is the app's envelope {"errcode":0,"errmsg":"...","data":...,"code":"..."}:
 * errcode 0 on success, 1 with a readable Chinese errmsg on each refusal. What the app reads as
 * JSON text (demo_array, good_data, products, loan_data) is sent as JSON strings.
 * Starting data the app cannot create itself (units, system templates, banners, adverts, city
 * codes, version, a few images) is read from data.json beside this class.
 */
package com.welvilin.food.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class StandInServer {

    /** The app's base URL (Constants.URL_BASE in debug); uploaded files are served under it. */
    public static final String BASE = "http://testapp.food-service.example/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern POWER = Pattern.compile("[01],[01],[01]");
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    // ------------------------------------------------------------------ state records
    // Public so that tests can inspect them; names follow the app's JSON where they mirror it.

    public static final class UserRec {
        public int id, role, shopId, departId;
        public String mobile, name = "", facePic = "", lastLogin = "", roleType = "0";
        public String power = "1,0,1", alias, balance = "0.00", pushToken = "";
        /** false for a placeholder created when someone named this mobile (contact, staff, order). */
        public boolean registered, needPush;
    }

    public static final class ShopRec {
        public int id, ownerId, fatherId;
        public String name;
        public long createdAt, updatedAt;
    }

    public static final class DeptRec { public int id, shopId; public String name; public long createdAt; }

    /** One entry of a user's contact list; supplier_id in the app is the person's user id. */
    public static final class ContactRec { public int ownerId, personId; public String name; public boolean deleted; }

    /** A shop's purchase list (template); data is the DemoArrayBean[] JSON text. */
    public static final class TemplateRec {
        public int id, shopId, userId;
        public String name, data;
        public long createdAt, updatedAt;
    }

    /** One category line of an order; foods is the Food[] JSON text (loan_data). */
    public static final class ProductRec { public int loanId, typeId; public String typeName, foods; }

    public static final class LogRec { public long at; public String remark; public int change; }

    /** An order to one supplier. status: 1 refused, 2 waiting for examiner, 3 sent, 4 confirmed. */
    public static final class OrderRec {
        public String pactNumber, shopName = "", demoName = "", supplierName = "", remark = "", products;
        public int placerId, shopId, demoId, supplierId, auditorId, status;
        public long createdAt;
        public List<ProductRec> productList = new ArrayList<>();
        public List<LogRec> logs = new ArrayList<>();
    }

    /** type 1 notice, 2 shop invitation, 3 template offer. */
    public static final class MsgRec {
        public int id, userId, type, shopId, inviterId, isRead;
        public String message = "", pactNumber = "", result = "", templateName, templateData;
        public long createdAt;
        public boolean handled;
    }

    private final Map<Integer, UserRec> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeExpiry = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<Integer, ShopRec> shops = new LinkedHashMap<>();
    private final Map<Integer, DeptRec> depts = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> pending = new HashMap<>(); // shop id -> invited user ids
    private final List<ContactRec> contacts = new ArrayList<>();
    private final Map<Integer, TemplateRec> templates = new LinkedHashMap<>();
    private final Map<String, OrderRec> orders = new LinkedHashMap<>();
    private final Map<Integer, MsgRec> messages = new LinkedHashMap<>();
    private final List<Map<String, Object>> units = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private final Random random = new SecureRandom();
    private JsonObject seed;
    private volatile boolean down;
    private int seq;

    private final Map<String, Api> routes = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    // ------------------------------------------------------------------ lifecycle

    private StandInServer() {
        registerRoutes();
        reset();
    }

    /** Starts a fresh stand-in on 127.0.0.1 on a free port. */
    public static StandInServer start() {
        return start(0);
    }

    /** Starts a fresh stand-in on 127.0.0.1 on the given port (0 = any free port). */
    public static StandInServer start(int port) {
        StandInServer s = new StandInServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on port " + port, e);
        }
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Points this JVM's plain-HTTP proxy at the given port, so the app's base URL reaches it. */
    public static void useAsProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Points this JVM's plain-HTTP proxy at this stand-in. */
    public StandInServer useAsProxy() {
        useAsProxy(port());
        return this;
    }

    /** Stops serving and, if the proxy properties point here, clears them. */
    public void stop() {
        int port = port();
        http.stop(0);
        executor.shutdownNow();
        if (String.valueOf(port).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Forgets all state and reloads the starting data. */
    public synchronized void reset() {
        users.clear(); codes.clear(); codeExpiry.clear(); lastCodes.clear(); shops.clear(); depts.clear();
        pending.clear(); contacts.clear(); templates.clear(); orders.clear(); messages.clear();
        units.clear(); files.clear(); calls.clear();
        seq = 100;
        down = false;
        try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IllegalStateException("data.json is missing beside StandInServer");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        int unitId = 0;
        for (JsonElement e : seed.getAsJsonArray("units")) units.add(unit(++unitId, e.getAsString()));
        for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet()) {
            files.put(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
        }
    }

    /** Runs the stand-in alone; prints the port on stdout. Optional argument: the port. */
    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.port());
        System.err.println("stand-in server on 127.0.0.1:" + s.port() + " (use it as the HTTP proxy for "
                + BASE + ")");
    }

    // ------------------------------------------------------------------ accessors for tests

    /** The last SMS code issued for this mobile (kept after login consumed it), or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    public synchronized UserRec user(String mobile) {
        return byMobile(mobile);
    }

    public synchronized UserRec user(int id) {
        return users.get(id);
    }

    /** Creates (or returns) a registered user directly, as a login would. */
    public synchronized UserRec register(String mobile, String name, int role) {
        UserRec u = placeholder(mobile, name);
        u.registered = true;
        u.role = role == 2 ? 2 : 1;
        if (u.name.isEmpty() && name != null) u.name = name;
        return u;
    }

    public synchronized ShopRec shop(int id) {
        return shops.get(id);
    }

    public synchronized List<OrderRec> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized OrderRec order(String pactNumber) {
        return orders.get(pactNumber);
    }

    public synchronized List<TemplateRec> templates(int shopId) {
        return templates.values().stream().filter(t -> t.shopId == shopId).collect(Collectors.toList());
    }

    /** The owner's live (not deleted) contacts. */
    public synchronized List<ContactRec> contacts(int ownerId) {
        return contacts.stream().filter(c -> c.ownerId == ownerId && !c.deleted).collect(Collectors.toList());
    }

    public synchronized List<MsgRec> messages(int userId) {
        return messages.values().stream().filter(m -> m.userId == userId).collect(Collectors.toList());
    }

    public synchronized void setBalance(int userId, String balance) {
        users.get(userId).balance = balance;
    }

    /** The version sysconfig/get_version reports (starting data: data.json's "version"). */
    public synchronized void setVersion(String version) {
        seed.getAsJsonObject("version").addProperty("version", version);
    }

    /** While down, every path answers 503, as a backend out of reach does. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** The bytes served at a URL returned by users/file_upload, or null. */
    public synchronized byte[] file(String url) {
        return files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    /** Paths called so far, in order (e.g. "users/login"). */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /**
     * Offers a purchase list to a user (message type 3, which only the server creates). Accepting
     * it (message/ask_demo_message type 2) copies it into the user's shop lists.
     * @param goodData DemoArrayBean[] JSON text
     * @return the message id
     */
    public synchronized int offerTemplate(int userId, String demoName, String goodData) {
        if (!users.containsKey(userId)) throw new IllegalArgumentException("no user " + userId);
        MsgRec m = message(userId, 3);
        m.templateName = demoName;
        m.templateData = goodData == null || goodData.isEmpty() ? "[]" : goodData;
        m.message = "为您推荐采购单「" + demoName + "」，是否添加到您的店铺？";
        return m.id;
    }

    /** Puts a person (a placeholder if the mobile is new) in the owner's contacts, as users/add_suppliers does. */
    public synchronized void addContact(int ownerId, String mobile, String name) {
        ContactRec c = new ContactRec();
        c.ownerId = ownerId;
        c.personId = placeholder(mobile, name).id;
        c.name = name;
        contacts.add(c);
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private interface Api {
        Object call(Map<String, String> p) throws Refusal;
    }

    private static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message);
        }
    }

    /** A success with its own errmsg (toasted by the app for some calls) and optional code. */
    private static final class Ok {
        final String msg;
        final Object data;
        String code = "";

        Ok(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    private static Refusal no(String message) {
        return new Refusal(message);
    }

    /** For String results: the message is both errmsg and data. */
    private static Ok ok(String msg) {
        return new Ok(msg, msg);
    }

    private static Ok ok(String msg, Object data) {
        return new Ok(msg, data);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (down) {
                send(ex, 503, map("errcode", 503, "errmsg", "服务不可用", "code", ""));
                return;
            }
            if (path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = files.get(path.substring("/files/".length()));
                }
                if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), bytes);
                return;
            }
            String key = path.replaceAll("^/+|/+$", "");
            Api api = routes.get(key);
            if (api == null) {
                send(ex, 404, map("errcode", 404, "errmsg", "接口不存在：" + key, "code", ""));
                return;
            }
            Map<String, String> p = form(ex);
            Map<String, Object> reply;
            synchronized (this) {
                calls.add(key);
                try {
                    Object r = api.call(p);
                    Ok o = r instanceof Ok ? (Ok) r : ok("成功", r);
                    reply = map("errcode", 0, "errmsg", o.msg, "data", o.data, "code", o.code);
                } catch (Refusal e) {
                    reply = map("errcode", 1, "errmsg", e.getMessage(), "code", "");
                }
            }
            send(ex, 200, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, map("errcode", 500, "errmsg", "服务器内部错误：" + e, "code", ""));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, Map<String, Object> reply) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string and form body fields, UTF-8 decoded; a field sent twice keeps the last value. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            p.put(k.trim(), v);
        }
        return p;
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1);
        if (ext.equals("jpg")) return "image/jpeg";
        return ext.matches("png|gif|webp") ? "image/" + ext : "application/octet-stream";
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static int num(Map<String, String> p, String key) {
        return toInt(p.get(key));
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String fmt(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    // ------------------------------------------------------------------ shared rules

    private UserRec byMobile(String mobile) {
        for (UserRec u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    /** The user with this mobile, or a new placeholder (is_register "0") for it. */
    private UserRec placeholder(String mobile, String name) {
        UserRec u = byMobile(mobile);
        if (u == null) {
            u = new UserRec();
            u.id = ++seq;
            u.mobile = mobile;
            u.name = name == null ? "" : name;
            u.alias = "u" + u.id;
            users.put(u.id, u);
        }
        return u;
    }

    private UserRec user(Map<String, String> p, String key) throws Refusal {
        UserRec u = users.get(num(p, key));
        if (u == null) throw no("用户不存在");
        return u;
    }

    private static String mobile(Map<String, String> p) throws Refusal {
        String m = str(p, "mobile");
        if (!MOBILE.matcher(m).matches()) throw no("请输入正确的11位手机号码");
        return m;
    }

    private ShopRec shop(Map<String, String> p, String key) throws Refusal {
        ShopRec s = shops.get(num(p, key));
        if (s == null) throw no("店铺不存在");
        return s;
    }

    private void checkCode(String mobile, String code) throws Refusal {
        String expected = codes.get(mobile);
        if (expected == null) throw no("请先获取验证码");
        if (System.currentTimeMillis() > codeExpiry.get(mobile)) {
            codes.remove(mobile);
            throw no("验证码已过期，请重新获取");
        }
        if (!expected.equals(code)) throw no("验证码错误");
        codes.remove(mobile);
    }

    private static boolean powerAt(UserRec u, int index) {
        String[] f = u.power.split(",");
        return u.shopId > 0 && f.length > index && "1".equals(f[index]);
    }

    private static boolean isManager(UserRec u) {
        return powerAt(u, 0);
    }

    private static boolean isExaminer(UserRec u) {
        return powerAt(u, 1);
    }

    private Set<Integer> pendingOf(int shopId) {
        return pending.computeIfAbsent(shopId, k -> new LinkedHashSet<>());
    }

    private void bind(UserRec u, ShopRec s, String power, String roleType) {
        u.shopId = s.id;
        u.departId = 0;
        u.power = power;
        u.roleType = roleType;
        pendingOf(s.id).remove(u.id);
    }

    private void unbind(UserRec u) {
        u.shopId = 0;
        u.departId = 0;
        u.power = "1,0,1";
        u.roleType = "0";
    }

    private MsgRec message(int userId, int type) {
        MsgRec m = new MsgRec();
        m.id = ++seq;
        m.userId = userId;
        m.type = type;
        m.createdAt = now();
        messages.put(m.id, m);
        return m;
    }

    private void notice(int userId, String text, String pactNumber) {
        if (userId <= 0) return;
        MsgRec m = message(userId, 1);
        m.message = text;
        m.pactNumber = pactNumber == null ? "" : pactNumber;
    }

    /** Marks a message as answered; answered invitations and offers are no longer listed. */
    private static void close(MsgRec m, String result) {
        m.handled = true;
        m.isRead = 1;
        m.result = result;
    }

    private void closeInvites(int userId, int shopId, String result) {
        for (MsgRec m : messages.values()) {
            if (m.type == 2 && !m.handled && m.userId == userId && m.shopId == shopId) close(m, result);
        }
    }

    private TemplateRec newTemplate(int shopId, int userId, String name, String data) {
        TemplateRec t = new TemplateRec();
        t.id = ++seq;
        t.shopId = shopId;
        t.userId = userId;
        t.name = name;
        t.data = data;
        t.createdAt = t.updatedAt = now();
        templates.put(t.id, t);
        return t;
    }

    private static Map<String, Object> unit(int id, String name) {
        return map("id", id, "code_item", "unit", "item_no", String.valueOf(id), "item_name", name, "level", "1",
                "father_id", "0", "is_inuse", "1");
    }

    // ------------------------------------------------------------------ JSON views

    /** An ordered JSON object from key, value, key, value... */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String displayName(UserRec u) {
        return u == null ? "" : u.name.isEmpty() ? u.mobile : u.name;
    }

    /** The app's User; pendingShop > 0 gives the row of a not yet accepted staff invitation. */
    private Map<String, Object> userJson(UserRec u, int pendingShop) {
        ShopRec s = shops.get(pendingShop > 0 ? pendingShop : u.shopId);
        DeptRec d = pendingShop > 0 ? null : depts.get(u.departId);
        return map("id", u.id, "name", u.name, "mobile", u.mobile, "face_pic", u.facePic,
                "last_login", u.lastLogin, "role_type", u.roleType, "role", u.role,
                "shop_id", s == null ? 0 : s.id, "shop_name", s == null ? "" : s.name,
                "is_register", u.registered ? "1" : "0",
                "depart_id", d == null ? 0 : d.id, "depart_name", d == null ? "" : d.name,
                "power", pendingShop > 0 ? "0,0,0" : u.power, "alias", u.alias, "is_need_push", u.needPush,
                "is_binding_shop", pendingShop == 0 && u.shopId > 0 ? "1" : "0");
    }

    private Map<String, Object> userJson(UserRec u) {
        return userJson(u, 0);
    }

    private Map<String, Object> contactJson(int personId, String name) {
        UserRec u = users.get(personId);
        return map("supplier_id", u.id, "u_id", u.registered ? u.id : 0,
                "by_name", name == null || name.isEmpty() ? displayName(u) : name, "mobile", u.mobile,
                "face_pic", u.facePic, "is_register", u.registered ? 1 : 0, "isNew", 1);
    }

    /** A shop's list as the app's Loan; the JSON text goes in both demo_array and good_data. */
    private static Map<String, Object> templateJson(TemplateRec t) {
        return map("id", String.valueOf(t.id), "shop_id", String.valueOf(t.shopId), "demo_name", t.name,
                "demo_pic", "", "create_at", fmt(t.createdAt), "update_at", fmt(t.updatedAt), "is_inuse", "1",
                "demo_array", t.data, "good_data", t.data, "depart_id", "0", "u_id", String.valueOf(t.userId));
    }

    private Map<String, Object> deptJson(DeptRec d) {
        return map("id", d.id, "shop_name", d.name, "father_id", d.shopId, "shop_type", 2,
                "owner_id", shops.containsKey(d.shopId) ? shops.get(d.shopId).ownerId : 0, "status", "1",
                "create_at", fmt(d.createdAt), "update_at", fmt(d.createdAt));
    }

    private Map<String, Object> msgJson(MsgRec g) {
        UserRec inviter = users.get(g.inviterId);
        ShopRec s = shops.get(g.shopId);
        return map("id", g.id, "shop_id", g.type == 2 ? g.shopId : 0, "shop_name", s == null ? "" : s.name,
                "pact_number", g.pactNumber, "inviter_name", inviter == null ? "" : inviter.name,
                "inviter_id", g.inviterId, "inviter_mobile", inviter == null ? "" : "(" + inviter.mobile + ")",
                "message", g.message, "create_at", fmt(g.createdAt), "result", g.result, "type", g.type,
                "is_read", g.isRead);
    }

    /** The app's Order as this viewer sees it (show_color depends on the viewer). */
    private Map<String, Object> orderJson(OrderRec o, UserRec viewer) {
        UserRec placer = users.get(o.placerId), supplier = users.get(o.supplierId), auditor = users.get(o.auditorId);
        List<Map<String, Object>> detail = new ArrayList<>(), logs = new ArrayList<>();
        StringBuilder loanIds = new StringBuilder();
        for (ProductRec pr : o.productList) {
            detail.add(map("product_id", pr.typeId, "product_name", pr.typeName, "loan_id", String.valueOf(pr.loanId),
                    "loan_data", pr.foods));
            loanIds.append(loanIds.length() > 0 ? "," : "").append(pr.loanId);
        }
        for (LogRec l : o.logs) {
            logs.add(map("create_at", String.valueOf(l.at), "remark", l.remark, "loan_change", l.change));
        }
        return map("show_order_id", o.pactNumber, "pact_number", o.pactNumber, "loan_id", loanIds.toString(),
                "demo_id", o.demoId, "demo_name", o.demoName, "supplier_id", o.supplierId,
                "supplier_name", o.supplierName, "supplier_mobile", supplier == null ? "" : supplier.mobile,
                "supplier_is_register", supplier != null && supplier.registered ? 1 : 0,
                "c_user_name", displayName(placer), "c_user_mobile", placer == null ? "" : placer.mobile,
                "u_id", o.placerId, "shop_name", o.shopName, "shop_id", o.shopId,
                "create_at", String.valueOf(o.createdAt), "remark", o.remark, "status", o.status,
                "show_color", color(o, viewer), "aduitor_id", o.auditorId, "aduitor_name", displayName(auditor),
                "aduitor_mobile", auditor == null ? "" : auditor.mobile, "products", o.products,
                "detail", detail, "logs", logs);
    }

    // ------------------------------------------------------------------ orders

    /** 3 = waiting for this viewer, 2 = in progress, 1 = finished. */
    private static int color(OrderRec o, UserRec v) {
        boolean mine = (o.status == 2 && v.id == o.auditorId) || (o.status == 3 && v.id == o.supplierId)
                || (o.status == 1 && v.id == o.placerId);
        return mine ? 3 : o.status == 4 ? 1 : 2;
    }

    private static boolean visible(OrderRec o, UserRec v) {
        return v.id == o.placerId || v.id == o.auditorId || (o.status >= 3 && v.id == o.supplierId)
                || (o.shopId > 0 && v.shopId == o.shopId && (isManager(v) || isExaminer(v)));
    }

    private static JsonArray categories(String json) throws Refusal {
        try {
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonArray()) return e.getAsJsonArray();
        } catch (RuntimeException ignored) {
            // refused below
        }
        throw no("采购单数据格式错误");
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static BigDecimal quantity(String value) {
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static boolean hasQuantity(JsonObject item) {
        String v = text(item, "food_value");
        return !v.isEmpty() && !v.equals("0") && quantity(v).signum() != 0;
    }

    private static List<JsonObject> items(JsonObject category) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement d = category.get("detail");
        if (d != null && d.isJsonArray()) {
            for (JsonElement e : d.getAsJsonArray()) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Categories with a quantity, grouped by their supplier (a user, placeholder if new). */
    private Map<UserRec, List<JsonObject>> bySupplier(JsonArray cats) throws Refusal {
        Map<UserRec, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonElement e : cats) {
            if (!e.isJsonObject()) continue;
            JsonObject c = e.getAsJsonObject();
            if (items(c).stream().noneMatch(StandInServer::hasQuantity)) continue;
            String mobile = text(c, "supplier_mobile");
            UserRec s = MOBILE.matcher(mobile).matches() ? placeholder(mobile, text(c, "supplier_name"))
                    : users.get(toInt(text(c, "supplier_id")));
            if (s == null) throw no("请为「" + text(c, "type_name") + "」选择供应商");
            groups.computeIfAbsent(s, k -> new ArrayList<>()).add(c);
        }
        if (groups.isEmpty()) throw no("请至少填写一种商品的数量");
        return groups;
    }

    /** Sets an order's supplier and lines from its categories (each line gets a new loan_id). */
    private void fill(OrderRec o, UserRec supplier, List<JsonObject> cats) {
        o.supplierId = supplier.id;
        o.supplierName = "";
        JsonArray all = new JsonArray();
        o.productList = new ArrayList<>();
        for (JsonObject c : cats) {
            all.add(c);
            if (o.supplierName.isEmpty()) o.supplierName = text(c, "supplier_name");
            ProductRec pr = new ProductRec();
            pr.loanId = ++seq;
            pr.typeId = toInt(text(c, "type_id"));
            pr.typeName = text(c, "type_name");
            List<Map<String, Object>> foods = new ArrayList<>();
            for (JsonObject item : items(c)) {
                if (!hasQuantity(item)) continue;
                foods.add(map("food_name", text(item, "food_name"), "food_id", toInt(text(item, "food_id")),
                        "food_value", text(item, "food_value"), "unit_name", text(item, "unit_name"),
                        "unit_id", toInt(text(item, "unit_id"))));
            }
            pr.foods = GSON.toJson(foods);
            o.productList.add(pr);
        }
        if (o.supplierName.isEmpty()) o.supplierName = displayName(supplier);
        o.products = all.toString();
    }

    private void log(OrderRec o, String remark, int change) {
        LogRec l = new LogRec();
        l.at = now();
        l.remark = remark;
        l.change = change;
        o.logs.add(l);
    }

    /** Sends the order to the shop's examiner (status 2) or, with none, to the supplier (status 3). */
    private void route(OrderRec o) {
        UserRec examiner = null;
        for (UserRec u : users.values()) {
            if (o.shopId > 0 && u.shopId == o.shopId && u.id != o.placerId && isExaminer(u)) examiner = u;
        }
        if (examiner != null) {
            o.status = 2;
            o.auditorId = examiner.id;
            log(o, "等待" + displayName(examiner) + "审核", 0);
            notice(examiner.id, "您有一张采购单待审核：" + o.pactNumber, o.pactNumber);
        } else {
            o.status = 3;
            o.auditorId = 0;
            log(o, "已发送给供应商" + o.supplierName, 0);
            notice(o.supplierId, "您有一张新订单：" + o.pactNumber, o.pactNumber);
        }
    }

    private OrderRec newOrder(UserRec placer, int demoId, UserRec supplier, List<JsonObject> cats) {
        OrderRec o = new OrderRec();
        o.pactNumber = new SimpleDateFormat("yyyyMMdd").format(new Date()) + (++seq);
        o.placerId = placer.id;
        o.shopId = placer.shopId;
        ShopRec s = shops.get(placer.shopId);
        DeptRec d = depts.get(placer.departId);
        o.shopName = s == null ? displayName(placer) : s.name + (d == null ? "" : "-" + d.name);
        o.demoId = demoId;
        TemplateRec t = templates.get(demoId);
        o.demoName = t == null ? "" : t.name;
        o.createdAt = now();
        fill(o, supplier, cats);
        log(o, displayName(placer) + "提交了采购单", 0);
        route(o);
        orders.put(o.pactNumber, o);
        return o;
    }

    /** Seconds, milliseconds or yyyy-MM-dd[ HH:mm[:ss]]; empty or unreadable gives the fallback. */
    private static long time(String s, long fallback) {
        if (s.matches("\\d+")) return s.length() >= 13 ? Long.parseLong(s) / 1000 : Long.parseLong(s);
        try {
            TemporalAccessor t = DateTimeFormatter.ofPattern("yyyy-MM-dd[ HH:mm[:ss]]")
                    .parseBest(s.replace('/', '-'), LocalDateTime::from, LocalDate::from);
            LocalDateTime at = t instanceof LocalDate ? ((LocalDate) t).atStartOfDay() : (LocalDateTime) t;
            return at.atZone(ZoneId.systemDefault()).toEpochSecond();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** is_total=2: the orders' items (refused ones left out) summed per supplier and per name+unit. */
    private static List<JsonObject> summary(List<OrderRec> list) {
        Map<Integer, JsonObject> rows = new LinkedHashMap<>();
        Map<String, JsonObject> sums = new HashMap<>();
        for (OrderRec o : list) {
            if (o.status == 1) continue;
            JsonObject row = rows.computeIfAbsent(o.supplierId, k -> {
                JsonObject r = new JsonObject();
                r.addProperty("supplier_id", String.valueOf(o.supplierId));
                r.addProperty("supplier_name", o.supplierName);
                r.add("detail", new JsonArray());
                return r;
            });
            for (ProductRec pr : o.productList) {
                for (JsonElement e : JsonParser.parseString(pr.foods).getAsJsonArray()) {
                    JsonObject f = e.getAsJsonObject().deepCopy();
                    JsonObject sum = sums.get(o.supplierId + "|" + text(f, "food_name") + "|" + text(f, "unit_name"));
                    if (sum == null) {
                        sums.put(o.supplierId + "|" + text(f, "food_name") + "|" + text(f, "unit_name"), f);
                        row.getAsJsonArray("detail").add(f);
                    } else {
                        BigDecimal total = quantity(text(sum, "food_value")).add(quantity(text(f, "food_value")));
                        sum.addProperty("food_value", total.stripTrailingZeros().toPlainString());
                    }
                }
            }
        }
        return new ArrayList<>(rows.values());
    }

    // ------------------------------------------------------------------ routes

    private void registerRoutes() {
        // ---- users and login
        routes.put("users/send_mobile_code", p -> {
            String m = mobile(p);
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(m, code);
            codeExpiry.put(m, System.currentTimeMillis() + CODE_LIFETIME_MS);
            lastCodes.put(m, code);
            Ok r = ok("验证码已发送");
            r.code = code;
            return r;
        });
        routes.put("users/login", p -> {
            String m = mobile(p);
            checkCode(m, str(p, "code"));
            int role = num(p, "role");
            UserRec u = placeholder(m, "");
            if (!u.registered) {
                u.registered = true;
                u.role = role == 2 ? 2 : 1;
            } else if (role == 1 || role == 2) {
                u.role = role;
            }
            u.lastLogin = fmt(now());
            return ok("登录成功", userJson(u));
        });
        routes.put("users/get_user_info", p -> userJson(user(p, "user_id")));
        routes.put("users/push_register", p -> {
            user(p, "user_id").needPush = false;
            return ok("推送注册成功");
        });
        routes.put("users/huawei_register", p -> {
            user(p, "user_id").pushToken = str(p, "token");
            return ok("设置成功");
        });
        routes.put("users/edit_user_info", p -> {
            UserRec u = user(p, "user_id");
            if (p.containsKey("face_pic")) u.facePic = str(p, "face_pic");
            if (p.containsKey("name")) u.name = str(p, "name");
            int role = num(p, "role");
            if (role == 1 || role == 2) u.role = role;
            return ok("保存成功");
        });
        routes.put("users/file_upload", p -> {
            // a raw '+' decodes to a space in a form body (Base64 never holds spaces); URL-safe
            // letters are mapped back; the MIME decoder skips line breaks
            String b = p.getOrDefault("fileName", "").replace(' ', '+').replace('-', '+').replace('_', '/').strip();
            if (b.startsWith("data:") && b.indexOf(',') > 0) b = b.substring(b.indexOf(',') + 1);
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(b);
            } catch (IllegalArgumentException e) {
                throw no("图片数据无法识别");
            }
            if (bytes.length == 0) throw no("请选择要上传的图片");
            String ext = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' ? ".png"
                    : bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' ? ".gif"
                    : bytes.length > 11 && bytes[8] == 'W' && bytes[9] == 'E' ? ".webp" : ".jpg";
            String name = "upload_" + (++seq) + ext;
            files.put(name, bytes);
            return ok("上传成功", BASE + "files/" + name);
        });
        routes.put("users/change_mobile", p -> {
            UserRec u = user(p, "user_id");
            String m = mobile(p);
            if (m.equals(u.mobile)) throw no("新手机号与当前手机号相同");
            UserRec other = byMobile(m);
            if (other != null && other.registered) throw no("该手机号已被其他账号使用");
            checkCode(m, str(p, "code"));
            if (other != null) merge(other, u);
            u.mobile = m;
            return ok("手机号修改成功", userJson(u));
        });
        routes.put("redpacket/get_user_balance", p -> user(p, "user_id").balance);

        // ---- contacts
        routes.put("users/get_suppliers", p -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (ContactRec c : contacts(user(p, "user_id").id)) list.add(contactJson(c.personId, c.name));
            return list;
        });
        routes.put("users/get_search_suppliers", p -> {
            String mobile = str(p, "mobile"), name = str(p, "name");
            List<Map<String, Object>> list = new ArrayList<>();
            for (UserRec u : users.values()) {
                boolean byMobile = !mobile.isEmpty() && u.mobile.contains(mobile);
                boolean byName = !name.isEmpty() && !name.equals("0") && u.name.contains(name);
                if (u.registered && (byMobile || byName)) list.add(contactJson(u.id, u.name));
            }
            return list;
        });
        routes.put("users/add_suppliers", p -> {
            UserRec owner = user(p, "user_id");
            String m = mobile(p);
            if (m.equals(owner.mobile)) throw no("不能添加自己为联系人");
            String name = str(p, "name").isEmpty() ? m : str(p, "name");
            UserRec person = placeholder(m, name);
            ContactRec c = null;
            for (ContactRec x : contacts) if (x.ownerId == owner.id && x.personId == person.id) c = x;
            if (c != null && !c.deleted) throw no("该联系人已添加");
            if (c == null) {
                c = new ContactRec();
                c.ownerId = owner.id;
                c.personId = person.id;
                contacts.add(c);
            }
            c.name = name;
            c.deleted = false;
            return ok("添加成功", contactJson(person.id, name));
        });
        routes.put("users/edit_supplier_info", p -> {
            UserRec owner = user(p, "user_id");
            ContactRec c = null;
            for (ContactRec x : contacts(owner.id)) if (x.personId == num(p, "supplier_id")) c = x;
            if (c == null) throw no("联系人不存在");
            int status = num(p, "status");
            if (status == 1) {
                if (str(p, "name").isEmpty()) throw no("请输入联系人名称");
                c.name = str(p, "name");
                return ok("修改成功");
            }
            if (status == 2) {
                c.deleted = true;
                return ok("删除成功");
            }
            throw no("不支持的操作");
        });

        // ---- home: banners, version, adverts, units
        routes.put("banner/get_all_banners", p -> {
            int supply = num(p, "supply");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                int only = b.remove("supply").getAsInt();
                if (only == 0 || only == supply) list.add(b);
            }
            return list;
        });
        routes.put("sysconfig/get_version", p -> seed.get("version"));
        routes.put("sysconfig/get_wechat_config", p -> seed.get("wechat_config"));
        routes.put("advert/get_all_types", p -> seed.get("advert_types"));
        routes.put("advert/get_advert", p -> {
            String city = str(p, "city_code"), type = str(p, "type");
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("adverts")) {
                JsonObject a = e.getAsJsonObject();
                String area = text(a, "company_area_code");
                boolean typeOk = type.isEmpty() || type.equals(text(a, "company_type"));
                boolean cityOk = city.isEmpty() || city.equals("0") || area.equals("0") || area.equals(city);
                if (typeOk && cityOk) list.add(a);
            }
            return list;
        });
        routes.put("advert/geocoder", p -> {
            String city = str(p, "city");
            for (JsonElement e : seed.getAsJsonArray("cities")) {
                String name = text(e.getAsJsonObject(), "city_name");
                if (!city.isEmpty() && (name.equals(city) || name.equals(city + "市") || city.startsWith(name))) {
                    return e;
                }
            }
            throw no("暂未开通该城市");
        });
        routes.put("library/get_all_unit", p -> units);
        routes.put("library/add_one_unit", p -> {
            String name = str(p, "unit_name");
            if (name.isEmpty()) throw no("请输入单位名称");
            if (name.length() > 4) throw no("单位名称不能超过4个字");
            for (Map<String, Object> u : units) if (name.equals(u.get("item_name"))) return ok("单位已存在", u);
            Map<String, Object> u = unit(++seq, name);
            units.add(units.size() - 1, u); // the custom entry stays last
            return ok("添加成功", u);
        });
        for (String dead : new String[]{"get_general_foods", "get_detail_foods", "get_one_food"}) {
            routes.put("library/" + dead, p -> new ArrayList<>());
        }

        // ---- purchase lists (templates)
        routes.put("loan/get_model_demos", p -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("model_demos")) {
                JsonObject t = e.getAsJsonObject();
                list.add(map("id", text(t, "id"), "shop_id", "0", "demo_name", text(t, "demo_name"),
                        "demo_pic", text(t, "demo_pic"), "is_inuse", text(t, "is_inuse"),
                        "create_at", "2024-01-01 00:00:00", "update_at", "2024-01-01 00:00:00",
                        "demo_array", t.get("demo_array").toString(), "depart_id", "0", "u_id", "0"));
            }
            return list;
        });
        Api shopTemplates = p -> {
            List<Map<String, Object>> list = new ArrayList<>();
            int shopId = num(p, "shop_id");
            for (TemplateRec t : templates.values()) if (shopId > 0 && t.shopId == shopId) list.add(templateJson(t));
            return list;
        };
        routes.put("loan/get_models", shopTemplates);
        routes.put("loan/get_loans", shopTemplates);
        routes.put("loan/create_or_update_demo", p -> {
            UserRec u = user(p, "user_id");
            ShopRec s = shops.get(num(p, "shop_id"));
            if (s == null) throw no("请先创建店铺");
            if (u.shopId != s.id) throw no("您不是该店铺的成员");
            if (!isManager(u)) throw no("只有管理员可以保存采购单");
            String data = str(p, "good_data").isEmpty() ? "[]" : str(p, "good_data");
            categories(data);
            String name = str(p, "demo_name");
            TemplateRec t;
            if (num(p, "demo_id") > 0) {
                t = templates.get(num(p, "demo_id"));
                if (t == null || t.shopId != s.id) throw no("采购单不存在");
            } else {
                t = newTemplate(s.id, u.id, "采购单" + (templates(s.id).size() + 1), data);
            }
            if (!name.isEmpty()) t.name = name;
            t.data = data;
            t.updatedAt = now();
            return ok("保存成功", map("demo_id", t.id));
        });
        routes.put("loan/del_shop_demo", p -> {
            UserRec u = user(p, "user_id");
            TemplateRec t = templates.get(num(p, "demo_id"));
            if (t == null) throw no("采购单不存在");
            if (u.shopId != t.shopId || !isManager(u)) throw no("只有管理员可以删除采购单");
            templates.remove(t.id);
            return ok("删除成功");
        });

        // ---- orders
        routes.put("loan/create_loan", p -> {
            UserRec u = user(p, "user_id");
            if (num(p, "shop_id") > 0 && num(p, "shop_id") != u.shopId) throw no("您不是该店铺的成员");
            Map<UserRec, List<JsonObject>> groups = bySupplier(categories(str(p, "loan_detail")));
            for (Map.Entry<UserRec, List<JsonObject>> g : groups.entrySet()) {
                newOrder(u, num(p, "demo_id"), g.getKey(), g.getValue());
            }
            return ok(groups.size() == 1 ? "下单成功" : "下单成功，已按供应商拆分为" + groups.size() + "张订单");
        });
        routes.put("loan/get_loans_by_time", p -> {
            UserRec v = user(p, "user_id");
            long start = time(str(p, "start_time"), Long.MIN_VALUE), end = time(str(p, "end_time"), Long.MAX_VALUE);
            List<OrderRec> list = new ArrayList<>();
            for (OrderRec o : orders.values()) {
                if (o.createdAt >= start && o.createdAt < end && visible(o, v)) list.add(0, o);
            }
            list.sort(Comparator.comparingLong((OrderRec o) -> o.createdAt).reversed());
            if ("2".equals(str(p, "is_total"))) return summary(list);
            List<Map<String, Object>> out = new ArrayList<>();
            for (OrderRec o : list) out.add(orderJson(o, v));
            return out;
        });
        routes.put("loan/get_wait_detail_loans", p -> {
            UserRec v = user(p, "user_id");
            int n = 0;
            for (OrderRec o : orders.values()) if (visible(o, v) && color(o, v) == 3) n++;
            return String.valueOf(n);
        });
        routes.put("loan/audit_loan", p -> {
            UserRec v = user(p, "user_id");
            OrderRec o = orders.get(str(p, "pact_number"));
            if (o == null) throw no("订单不存在");
            if (o.status != 2) throw no("该订单不在待审核状态");
            if (o.auditorId != v.id) throw no("您没有审核该订单的权限");
            String status = str(p, "status");
            if (status.equals("3")) {
                o.status = 3;
                log(o, displayName(v) + "审核通过，已发送给供应商" + o.supplierName, 0);
                notice(o.supplierId, "您有一张新订单：" + o.pactNumber, o.pactNumber);
                notice(o.placerId, "您的采购单" + o.pactNumber + "已审核通过", o.pactNumber);
                return ok("审核通过");
            }
            if (status.equals("1")) {
                o.status = 1;
                o.remark = str(p, "remark");
                log(o, displayName(v) + "拒绝了采购单：" + o.remark, 0);
                notice(o.placerId, "您的采购单" + o.pactNumber + "未通过审核：" + o.remark, o.pactNumber);
                return ok("已拒绝该订单");
            }
            throw no("审核状态错误");
        });
        routes.put("loan/sure_loan", p -> {
            UserRec v = user(p, "user_id");
            if (!"4".equals(str(p, "status"))) throw no("操作状态错误");
            Set<OrderRec> targets = new LinkedHashSet<>();
            for (String id : str(p, "loan_id").split(",")) {
                if (id.trim().isEmpty()) continue;
                OrderRec found = null;
                for (OrderRec o : orders.values()) {
                    for (ProductRec pr : o.productList) if (String.valueOf(pr.loanId).equals(id.trim())) found = o;
                }
                if (found == null) throw no("订单不存在");
                targets.add(found);
            }
            if (targets.isEmpty()) throw no("请选择要确认的订单");
            for (OrderRec o : targets) {
                if (o.supplierId != v.id) throw no("您不是该订单的供应商");
                if (o.status == 4) throw no("该订单已确认");
                if (o.status != 3) throw no("该订单当前不能确认");
            }
            for (OrderRec o : targets) {
                o.status = 4;
                log(o, displayName(v) + "已确认订单", 0);
                notice(o.placerId, "供应商" + o.supplierName + "已确认订单" + o.pactNumber, o.pactNumber);
            }
            return ok("已确认订单");
        });
        routes.put("loan/re_edit_loan", p -> {
            OrderRec o = orders.get(str(p, "pact_number"));
            if (o == null) throw no("订单不存在");
            if (o.status != 1) throw no("只有被拒绝的订单可以重新编辑");
            UserRec placer = users.get(o.placerId);
            Map<UserRec, List<JsonObject>> groups = bySupplier(categories(str(p, "loan_detail")));
            boolean first = true;
            for (Map.Entry<UserRec, List<JsonObject>> g : groups.entrySet()) {
                if (first) {
                    fill(o, g.getKey(), g.getValue());
                    o.remark = "";
                    log(o, displayName(placer) + "修改后重新提交", 1);
                    route(o);
                    first = false;
                } else {
                    newOrder(placer, o.demoId, g.getKey(), g.getValue());
                }
            }
            return ok("重新提交成功");
        });

        // ---- messages
        routes.put("message/get_user_message", p -> {
            UserRec u = user(p, "user_id");
            List<Map<String, Object>> invites = new ArrayList<>(), demos = new ArrayList<>(), push = new ArrayList<>();
            List<MsgRec> mine = messages(u.id);
            mine.sort(Comparator.comparingInt((MsgRec m) -> m.id).reversed());
            for (MsgRec m : mine) {
                if (m.type == 1) push.add(msgJson(m));
                else if (!m.handled) (m.type == 2 ? invites : demos).add(msgJson(m));
            }
            return map("demo_message", demos, "invite_msg", invites, "push_msg", push);
        });
        routes.put("message/read_message", p -> {
            MsgRec m = messages.get(num(p, "message_id"));
            if (m == null) throw no("消息不存在");
            m.isRead = 1;
            return ok("已读");
        });
        routes.put("message/ask_shop_invite", p -> {
            MsgRec m = messages.get(num(p, "message_id"));
            if (m == null || m.type != 2 || m.handled) throw no("消息不存在或已处理");
            int type = num(p, "type");
            UserRec u = users.get(m.userId);
            ShopRec s = shops.get(m.shopId);
            if (type == 1) {
                if (s != null) pendingOf(s.id).remove(u.id);
                close(m, "已忽略");
                return ok("已忽略邀请");
            }
            if (type != 2) throw no("操作类型错误");
            if (s == null || !pendingOf(s.id).contains(u.id)) {
                close(m, "已失效");
                throw no(s == null ? "该店铺已解散" : "邀请已失效");
            }
            if (u.shopId > 0 && u.shopId != s.id) throw no("您已加入其他店铺，请先退出");
            bind(u, s, "0,0,0", "0");
            close(m, "已同意");
            notice(m.inviterId, displayName(u) + "已加入店铺" + s.name, "");
            return ok("已加入店铺" + s.name);
        });
        routes.put("message/ask_demo_message", p -> {
            MsgRec m = messages.get(num(p, "message_id"));
            if (m == null || m.type != 3 || m.handled) throw no("消息不存在或已处理");
            int type = num(p, "type");
            if (type == 1) {
                close(m, "已忽略");
                return ok("已忽略");
            }
            if (type != 2) throw no("操作类型错误");
            UserRec u = users.get(m.userId);
            if (u.shopId == 0) throw no("请先创建店铺");
            newTemplate(u.shopId, u.id, m.templateName, m.templateData);
            close(m, "已添加");
            return ok("已添加到采购单");
        });

        // ---- shop, departments, staff
        routes.put("shop/create", p -> {
            UserRec u = user(p, "user_id");
            String name = shopName(str(p, "store_name"));
            if (u.shopId > 0) throw no("您已加入店铺，不能再创建店铺");
            ShopRec s = new ShopRec();
            s.id = ++seq;
            s.ownerId = u.id;
            s.fatherId = num(p, "Parent_id");
            s.name = name;
            s.createdAt = s.updatedAt = now();
            shops.put(s.id, s);
            bind(u, s, "1,0,1", "1");
            return ok("店铺创建成功", map("store_id", s.id, "father_id", s.fatherId, "store_name", s.name));
        });
        routes.put("shop/get_shops", p -> {
            ShopRec s = shops.get(user(p, "user_id").shopId);
            if (s == null) return map("id", 0); // no shop
            return map("id", s.id, "father_id", s.fatherId, "shop_name", s.name, "status", "1",
                    "create_at", fmt(s.createdAt), "update_at", fmt(s.updatedAt),
                    "owner_id", String.valueOf(s.ownerId), "shop_type", "1");
        });
        routes.put("shop/edit_shop_info", p -> {
            UserRec u = user(p, "user_id");
            ShopRec s = shop(p, "shop_id");
            if (u.shopId != s.id || !isManager(u)) throw no("只有管理员可以修改店铺信息");
            s.name = shopName(str(p, "shop_name"));
            s.updatedAt = now();
            return ok("修改成功");
        });
        routes.put("shop/destory_shop", p -> {
            UserRec u = user(p, "oper_user_id");
            ShopRec s = shop(p, "shop_id");
            if (u.shopId != s.id || !isManager(u)) throw no("只有管理员可以解散店铺");
            for (UserRec m : users.values()) if (m.shopId == s.id) unbind(m);
            depts.values().removeIf(d -> d.shopId == s.id);
            templates.values().removeIf(t -> t.shopId == s.id);
            for (int id : pendingOf(s.id)) closeInvites(id, s.id, "店铺已解散");
            pending.remove(s.id);
            shops.remove(s.id);
            return ok("店铺已解散");
        });
        routes.put("department/create", p -> {
            ShopRec s = shop(p, "store_id");
            String name = str(p, "department");
            if (name.isEmpty()) throw no("请输入部门名称");
            if (name.length() > 5) throw no("部门名称不能超过5个字");
            for (DeptRec d : depts.values()) if (d.shopId == s.id && d.name.equals(name)) throw no("该部门已存在");
            DeptRec d = new DeptRec();
            d.id = ++seq;
            d.shopId = s.id;
            d.name = name;
            d.createdAt = now();
            depts.put(d.id, d);
            return ok("部门添加成功", deptJson(d));
        });
        routes.put("department/lists", p -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (DeptRec d : depts.values()) if (d.shopId == num(p, "store_id")) list.add(deptJson(d));
            return list;
        });
        routes.put("department/del_partment", p -> {
            DeptRec d = depts.remove(num(p, "department_id"));
            if (d == null) throw no("部门不存在");
            for (UserRec u : users.values()) if (u.departId == d.id) u.departId = 0;
            return ok("部门已删除");
        });
        routes.put("staff/lists", p -> {
            ShopRec s = shop(p, "store_id");
            List<Map<String, Object>> list = new ArrayList<>(); // owner first, then members, then invitees
            for (UserRec u : users.values()) if (u.shopId == s.id && u.id == s.ownerId) list.add(userJson(u));
            for (UserRec u : users.values()) if (u.shopId == s.id && u.id != s.ownerId) list.add(userJson(u));
            for (int id : pendingOf(s.id)) list.add(userJson(users.get(id), s.id));
            return list;
        });
        routes.put("staff/create_or_edit", p -> {
            UserRec op = user(p, "oper_user_id");
            ShopRec s = shop(p, "shop_id");
            boolean manager = op.shopId == s.id && isManager(op);
            if (num(p, "user_id") == 0) {
                if (!manager) throw no("只有管理员可以添加员工");
                String m = mobile(p);
                if (m.equals(op.mobile)) throw no("不能邀请自己");
                UserRec t = placeholder(m, str(p, "user_name"));
                if (t.name.isEmpty()) t.name = str(p, "user_name");
                if (t.shopId == s.id) throw no("该员工已在店铺中");
                if (t.shopId > 0) throw no("该用户已加入其他店铺");
                pendingOf(s.id).add(t.id);
                closeInvites(t.id, s.id, "已重新邀请");
                MsgRec msg = message(t.id, 2);
                msg.shopId = s.id;
                msg.inviterId = op.id;
                msg.message = displayName(op) + "邀请您加入店铺" + s.name;
                return ok("已发送邀请", userJson(t, s.id));
            }
            UserRec t = users.get(num(p, "user_id"));
            if (t == null) throw no("员工不存在");
            boolean bound = t.shopId == s.id;
            if (!bound && !pendingOf(s.id).contains(t.id)) throw no("该用户不是本店员工");
            if (op.id != t.id && !manager) throw no("您没有修改员工信息的权限");
            if (!str(p, "user_name").isEmpty()) t.name = str(p, "user_name");
            if (!str(p, "face_pic").isEmpty()) t.facePic = str(p, "face_pic");
            if (bound && p.containsKey("depart_id")) {
                DeptRec d = depts.get(num(p, "depart_id"));
                if (num(p, "depart_id") != 0 && (d == null || d.shopId != s.id)) throw no("部门不存在");
                t.departId = d == null ? 0 : d.id;
            }
            if (p.containsKey("role_type")) t.roleType = String.valueOf(num(p, "role_type"));
            return ok("保存成功", userJson(t, bound ? 0 : s.id));
        });
        routes.put("staff/edit_user_power", p -> {
            UserRec u = user(p, "user_id");
            String power = str(p, "power");
            if (!POWER.matcher(power).matches()) throw no("权限格式错误");
            if (u.shopId == 0) throw no("该用户还没有加入店铺");
            u.power = power;
            return ok("权限已修改");
        });
        routes.put("staff/delete_staff", p -> {
            UserRec op = user(p, "oper_user_id");
            ShopRec s = shop(p, "shop_id");
            UserRec t = user(p, "user_id");
            if (op.shopId != s.id || !isManager(op)) throw no("只有管理员可以删除员工");
            if (t.id == op.id) throw no("不能删除自己，请使用退出店铺");
            if (t.id == s.ownerId) throw no("不能删除店主");
            if (t.shopId == s.id) {
                unbind(t);
            } else if (pendingOf(s.id).remove(t.id)) {
                closeInvites(t.id, s.id, "邀请已撤销");
            } else {
                throw no("该用户不是本店员工");
            }
            return ok("删除成功");
        });
        routes.put("staff/push_off_shop", p -> {
            UserRec u = user(p, "user_id");
            ShopRec s = shops.get(u.shopId);
            if (s == null) throw no("您还没有加入店铺");
            if (u.id == s.ownerId) throw no("店主不能退出店铺，请解散店铺");
            unbind(u);
            return ok("已退出店铺");
        });
    }

    private static String shopName(String name) throws Refusal {
        if (name.isEmpty()) throw no("请输入店铺名称");
        if (name.length() > 10) throw no("店铺名称不能超过10个字");
        return name;
    }

    /** A placeholder's mobile is taken over by a registered user: its references move over. */
    private void merge(UserRec from, UserRec into) {
        for (ContactRec c : contacts) {
            if (c.personId == from.id) c.personId = into.id;
            if (c.ownerId == into.id && c.personId == into.id) c.deleted = true;
        }
        for (OrderRec o : orders.values()) if (o.supplierId == from.id) o.supplierId = into.id;
        for (Set<Integer> ids : pending.values()) if (ids.remove(from.id)) ids.add(into.id);
        for (MsgRec m : messages.values()) if (m.userId == from.id) m.userId = into.id;
        users.remove(from.id);
    }
}
