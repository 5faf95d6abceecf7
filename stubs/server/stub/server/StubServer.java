// Stand-in for the game's servers, which can't be had here: the SDK account API (app.core.ApiUrls
// paths), the shell's login server (app.game.sdk.ServerUrls: audit, login verify, order, pay,
// googleddl, facebookddl) and the host of the H5 game page and its resource files. One plain HTTP
// server on this machine; all state is in memory. Not a rebuild of the real servers.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start in-process with {@code new StubServer().start()} (settings may be changed before and
 * after), stop with {@link #stop()}; or run {@link #main} with key=value arguments or a
 * .properties file. SDK API replies are {status, message, data} with status 1 = OK; login-server
 * replies carry code 0 = OK. Requests are answered under the server's lock, so a test reads
 * accounts, sessions and orders inside {@code synchronized (server)}.
 */
public class StubServer {

    /** Default settings; "init.*" keys (but init.status) are the fields of the init reply's data. */
    public static final Map<String, String> DEFAULTS = new LinkedHashMap<>();

    static {
        DEFAULTS.put("port", "18321");
        DEFAULTS.put("init.status", "1");
        DEFAULTS.put("init.register_mode", "1");
        DEFAULTS.put("init.login_facebook", "0");
        DEFAULTS.put("init.login_google", "0");
        DEFAULTS.put("init.float_bar", "1");
        DEFAULTS.put("init.sdk_logo", "1");
        DEFAULTS.put("init.update_version", "");
        DEFAULTS.put("init.url_type", "");
        DEFAULTS.put("init.update_url", "");
        DEFAULTS.put("pay.way", "1");
        DEFAULTS.put("audit.status", "1");
        DEFAULTS.put("audit.url", "");
        DEFAULTS.put("audit.update_type", "0");
        DEFAULTS.put("audit.update_url", "");
        DEFAULTS.put("audit.update_version", "");
        DEFAULTS.put("login.support_pay", "1");
        DEFAULTS.put("login.money_type", "");
        DEFAULTS.put("sdk.realname", "0");
        DEFAULTS.put("game.cut", "0");
        DEFAULTS.put("notice", "Welcome. This is the test server.");
        DEFAULTS.put("policy.title", "Privacy policy");
        DEFAULTS.put("policy.content", "<p>Test server: no data leaves this machine.</p>");
    }

    /** A request as it reached the server. */
    public static class Received {
        public final String method, path;
        public final Map<String, String> params;

        Received(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    public static class Account {
        public String userId, account, password, nickname, mobile = "", email = "";
        public String realName = "", idCard = "";
        /** Sent as the login data's "extra" (JSON text, e.g. {"kr_interflow_flag":1}) when set. */
        public String extra;
        /** False for a generated account until a register claims it. */
        public boolean claimed = true;
    }

    public final Map<String, String> settings = new ConcurrentHashMap<>(DEFAULTS);
    public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Account> sessions = new HashMap<>();
    /** Orders made by the login server and the sub-order API, by id; "paid" = "1" once verified. */
    public final Map<String, Map<String, String>> orders = new LinkedHashMap<>();

    private final Map<String, Account> socialLinks = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 100001, nextOrderId = 500001, nextCaptcha = 1;
    private String lastCaptcha;
    private HttpServer server;
    private ExecutorService pool;

    public StubServer set(String key, String value) {
        settings.put(key, value);
        return this;
    }

    public int port() {
        return Integer.parseInt(settings.get("port"));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer();
        for (String arg : args) {
            if (arg.contains("=")) {
                stub.set(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else {
                Properties file = new Properties();
                try (InputStream in = new FileInputStream(arg)) {
                    file.load(in);
                }
                for (String key : file.stringPropertyNames()) {
                    stub.set(key, file.getProperty(key).trim());
                }
            }
        }
        stub.start();
        System.out.println("Test server on http://127.0.0.1:" + stub.port());
        new CountDownLatch(1).await();
    }

    // ---- test hooks -------------------------------------------------------------------------

    /** The requests received on this path, oldest first. */
    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) list.add(r);
            }
        }
        return list;
    }

    /** Waits up to the given time for a request on this path; null if none came. */
    public Received await(String path, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (received) {
            while (received(path).isEmpty() && System.currentTimeMillis() < end) {
                received.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            List<Received> list = received(path);
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }
    }

    /** The last security code issued to this target (phone, e-mail or user id), any scene. */
    public synchronized String lastCode(String target) {
        return lastCodes.get(target);
    }

    /** The code of the last captcha issued. */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    public synchronized Account createAccount(String name, String password) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.account = name;
        a.nickname = name;
        a.password = password;
        accounts.put(a.userId, a);
        return a;
    }

    /** A new session for the account, as a login would give. */
    public synchronized String openSession(Account a) {
        String session = randomText(32, "0123456789abcdef");
        sessions.put(session, a);
        return session;
    }

    public synchronized Account findAccount(String name) {
        for (Account a : accounts.values()) {
            if (a.account.equals(name)) return a;
        }
        return null;
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = readParams(ex);
            synchronized (received) {
                received.add(new Received(ex.getRequestMethod(), path, params));
                received.notifyAll();
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/api/")) {
                JSONObject reply;
                synchronized (this) {
                    reply = api(path, params);
                }
                if (reply == null) {
                    send(ex, 404, "application/json", fail("unknown path").toString());
                } else {
                    send(ex, 200, "application/json", reply.toString());
                }
            } else if (path.startsWith("/login-server/pay/")) {
                String orderId = path.substring("/login-server/pay/".length());
                send(ex, 200, "text/html", page("Checkout", "<p>Order " + orderId + "</p>"));
            } else if (path.startsWith("/login-server/")) {
                JSONObject reply;
                synchronized (this) {
                    reply = loginServer(path, params, base);
                }
                send(ex, reply == null ? 404 : 200, "application/json",
                        String.valueOf(reply == null ? new JSONObject().put("code", 1) : reply));
            } else if (path.startsWith("/game/")) {
                game(ex, path, base);
            } else if (path.equals("/policy/user.html") || path.equals("/policy/privacy.html")) {
                send(ex, 200, "text/html", page(settings.get("policy.title"), settings.get("policy.content")));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static Map<String, String> readParams(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) decodeForm(query, params);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") && !body.isEmpty()) {
            try {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    params.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                params.put("", body);
            }
        } else if (!body.isEmpty()) {
            decodeForm(body, params);
        }
        return params;
    }

    private static void decodeForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.contains("json") ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    // ---- SDK account API ---------------------------------------------------------------------

    private static JSONObject reply(int status, String message, JSONObject data) throws JSONException {
        return new JSONObject().put("status", status).put("message", message).put("data", data);
    }

    private static JSONObject ok(String message, JSONObject data) throws JSONException {
        return reply(1, message, data == null ? new JSONObject() : data);
    }

    private static JSONObject fail(String message) throws JSONException {
        return reply(0, message, new JSONObject());
    }

    private JSONObject api(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/api/v1/game/init":
                if (!"1".equals(settings.get("init.status"))) return fail("init refused");
                JSONObject init = new JSONObject();
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    if (e.getKey().startsWith("init.") && !e.getKey().equals("init.status")) {
                        init.put(e.getKey().substring(5), e.getValue());
                    }
                }
                return ok("success", init);
            case "/api/v1/game/notice":
                return ok("success", new JSONObject().put("messages", settings.get("notice")));
            case "/api/policy":
                return ok("success", new JSONObject().put("title", settings.get("policy.title"))
                        .put("content", settings.get("policy.content")));
            case "/api/v1/user/generate":
                Account generated = createAccount("guest" + nextUserId, randomText(8, null));
                generated.claimed = false;
                return ok("success", new JSONObject().put("account", generated.account).put("password", generated.password));
            case "/api/v1/user/register":
                // The bind pages ask for their codes here, telling the flow by "scene".
                if (p.containsKey("scene")) return sendCode(p);
                return register(p);
            case "/api/v1/user/login":
                Account byName = findAccount(str(p, "account"));
                if (byName == null || !byName.password.equals(str(p, "password"))) {
                    return fail("Wrong account or password");
                }
                return ok("Login success", loginData(byName, false, null));
            case "/api/v1/user/register/mobile":
                return codeLogin(str(p, "mobile"), str(p, "code"), true);
            case "/api/v1/user/register/email":
                return codeLogin(str(p, "email"), str(p, "code"), false);
            case "/api/v1/user/login/facebook":
                return social("facebook", str(p, "uid").isEmpty() ? str(p, "token") : str(p, "uid"));
            case "/api/v1/user/login/google":
                return social("google", str(p, "token"));
            case "/api/v1/user/login/googleplay":
                return social("googleplay", str(p, "code"));
            case "/api/v1/security/code":
                return sendCode(p);
            case "/api/v1/security/captcha":
                String captchaId = "cap" + nextCaptcha++;
                lastCaptcha = String.valueOf(1000 + random.nextInt(9000));
                captchas.put(captchaId, lastCaptcha);
                return ok("success", new JSONObject().put("id", captchaId)
                        .put("data", "data:image/png;base64," + captchaPng(lastCaptcha)));
            case "/api/v1/security/codecheck":
                if (!codeOk(str(p, "user_id"), str(p, "code"), false)) return fail("Wrong code");
                return ok("Code correct", null);
            case "/api/v1/user/find":
                String captchaCode = captchas.get(str(p, "captcha_id"));
                if (captchaCode == null || !captchaCode.equals(str(p, "captcha_code"))) return fail("Wrong captcha");
                Account found = findAccount(str(p, "account"));
                if (found == null) return fail("Account not found");
                captchas.remove(str(p, "captcha_id"));
                return ok("success", new JSONObject().put("user_id", found.userId)
                        .put("mobile", found.mobile).put("email", found.email));
            case "/api/v1/user/password/reset":
                Account resetting = findAccount(str(p, "account"));
                if (resetting == null) return fail("Account not found");
                if (str(p, "password").isEmpty()) return fail("Password empty");
                if (!codeOk(resetting.userId, str(p, "code"), true)) return fail("Wrong code");
                resetting.password = str(p, "password");
                return ok("Password reset", null);
            case "/api/v1/pay/official":
                return ok("success", new JSONObject().put("result", settings.get("pay.way")));
            case "/api/v1/pay/order/create":
                return ok("success", new JSONObject().put("order_id", newOrder(p)));
            case "/api/v1/pay/google":
                return verifyPurchase(p);
            case "/api/v1/receive/role/register":
            case "/api/v1/receive/role/login":
            case "/api/v1/receive/role/info":
            case "/api/v1/user/device":
            case "/api/v1/game/device":
                return ok("success", null);
            default:
                break;
        }
        String session = str(p, "session");
        Account me = sessions.get(session);
        switch (path) {
            case "/api/v1/user/info":
            case "/api/v1/user/nickname/set":
            case "/api/v1/user/password/modify":
            case "/api/v1/user/mobile/bind":
            case "/api/v1/user/email/bind":
            case "/api/v1/user/realname":
            case "/api/v1/user/cancel/account":
                if (me == null) return fail("Session expired, please log in again");
                break;
            default:
                return null;
        }
        switch (path) {
            case "/api/v1/user/info":
                return ok("success", loginData(me, false, session));
            case "/api/v1/user/nickname/set":
                if (str(p, "nickname").isEmpty()) return fail("Nickname empty");
                me.nickname = str(p, "nickname");
                return ok("Nickname set", null);
            case "/api/v1/user/password/modify":
                if (!me.password.equals(str(p, "old_password"))) return fail("Wrong old password");
                if (str(p, "new_password").isEmpty()) return fail("Password empty");
                me.password = str(p, "new_password");
                return ok("Password changed", null);
            case "/api/v1/user/mobile/bind":
                return bind(me, p, true);
            case "/api/v1/user/email/bind":
                return bind(me, p, false);
            case "/api/v1/user/realname":
                if (str(p, "real_name").isEmpty() || str(p, "idcard").isEmpty()) return fail("Name and ID number needed");
                me.realName = str(p, "real_name");
                me.idCard = str(p, "idcard");
                return ok("Verified", null);
            default:
                accounts.remove(me.userId);
                sessions.values().removeIf(a -> a == me);
                socialLinks.values().removeIf(a -> a == me);
                return ok("Account cancelled", null);
        }
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.equals("null") ? "" : v;
    }

    private String randomText(int length, String chars) {
        String from = chars != null ? chars : "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(from.charAt(random.nextInt(from.length())));
        return sb.toString();
    }

    /** The data of a login reply; a new session unless one is given. */
    private JSONObject loginData(Account a, boolean newUser, String session) throws JSONException {
        JSONObject data = new JSONObject()
                .put("user_id", a.userId)
                .put("account", a.account)
                .put("session", session != null ? session : openSession(a))
                .put("nickname", a.nickname)
                .put("mobile", a.mobile)
                .put("email", a.email)
                .put("new_user", newUser ? "1" : "0")
                .put("real_name", "1".equals(settings.get("sdk.realname")) && a.realName.isEmpty() ? "1" : "0");
        if (a.extra != null) data.put("extra", a.extra);
        return data;
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String name = str(p, "account"), password = str(p, "password");
        if (name.isEmpty() || password.isEmpty()) return fail("Account and password needed");
        Account a = findAccount(name);
        if (a != null && a.claimed) return fail("Account already exists");
        if (a == null) a = createAccount(name, password);
        a.password = password;
        a.claimed = true;
        return ok("Register success", loginData(a, true, null));
    }

    /** Register or log in by a code sent to a phone or e-mail; the account is named after it. */
    private JSONObject codeLogin(String target, String code, boolean mobile) throws JSONException {
        if (target.isEmpty() || !codeOk(target, code, true, "quick_login")) return fail("Wrong code");
        Account a = null;
        for (Account each : accounts.values()) {
            if (target.equals(mobile ? each.mobile : each.email)) a = each;
        }
        boolean created = a == null;
        if (created) {
            a = createAccount(target, randomText(8, null));
            if (mobile) a.mobile = target;
            else a.email = target;
        }
        return ok("Login success", loginData(a, created, null).put("password", a.password));
    }

    private JSONObject social(String kind, String id) throws JSONException {
        if (id.isEmpty()) return fail("No " + kind + " token");
        Account a = socialLinks.get(kind + ":" + id);
        boolean created = a == null;
        if (created) {
            a = createAccount(kind + "_" + nextUserId, randomText(8, null));
            socialLinks.put(kind + ":" + id, a);
        }
        return ok("Login success", loginData(a, created, null));
    }

    private JSONObject sendCode(Map<String, String> p) throws JSONException {
        String target = str(p, "target"), scene = str(p, "scene");
        if (target.isEmpty() || scene.isEmpty()) return fail("Target needed");
        if (scene.equals("password_reset") || scene.startsWith("unbind")) {
            if (!accounts.containsKey(target)) return fail("Account not found");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target + "|" + scene, code);
        lastCodes.put(target, code);
        return ok("Code sent", null);
    }

    /** Whether the code was issued to the target (in one of the scenes, or any); use spends it. */
    private boolean codeOk(String target, String code, boolean use, String... scenes) {
        for (Iterator<Map.Entry<String, String>> it = codes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            String scene = e.getKey().substring(e.getKey().indexOf('|') + 1);
            boolean sceneOk = scenes.length == 0;
            for (String s : scenes) sceneOk |= s.equals(scene);
            if (e.getKey().startsWith(target + "|") && sceneOk && e.getValue().equals(code)) {
                if (use) it.remove();
                return true;
            }
        }
        return false;
    }

    private JSONObject bind(Account me, Map<String, String> p, boolean mobile) throws JSONException {
        String target = str(p, mobile ? "mobile" : "email");
        String current = mobile ? me.mobile : me.email;
        if (target.isEmpty()) return fail("Nothing to bind");
        for (Account each : accounts.values()) {
            if (each != me && target.equals(mobile ? each.mobile : each.email)) return fail("Already bound to another account");
        }
        String[] scenes = mobile ? new String[]{"bind", "rebind"} : new String[]{"bind_email", "rebind_email"};
        if (!codeOk(target, str(p, "code"), false, scenes)) return fail("Wrong code");
        if (!current.isEmpty() && !codeOk(me.userId, str(p, "old_code"), true, mobile ? "unbind" : "unbind_email")) {
            return fail("Wrong code of the bound " + (mobile ? "phone" : "e-mail"));
        }
        codeOk(target, str(p, "code"), true, scenes);
        if (mobile) me.mobile = target;
        else me.email = target;
        return ok("Bound", null);
    }

    private String newOrder(Map<String, String> p) {
        String id = String.valueOf(nextOrderId++);
        Map<String, String> order = new LinkedHashMap<>(p);
        order.put("paid", "0");
        orders.put(id, order);
        return id;
    }

    /** Accepts a Google purchase only for an order made here: its id is the order_id in the
     *  purchase data's obfuscatedProfileId, which GooglePayManager sets to {"order_id": ...}. */
    private JSONObject verifyPurchase(Map<String, String> p) throws JSONException {
        String orderId = "";
        try {
            JSONObject receipt = new JSONObject(str(p, "receipt"));
            JSONObject purchase = new JSONObject(receipt.getString("INAPP_PURCHASE_DATA"));
            orderId = new JSONObject(purchase.getString("obfuscatedProfileId")).optString("order_id");
        } catch (JSONException e) {
            return fail("Bad receipt");
        }
        Map<String, String> order = orders.get(orderId);
        if (order == null) return fail("Unknown order");
        order.put("paid", "1");
        return ok("success", new JSONObject().put("order_id", orderId));
    }

    /** A PNG of the code's digits in a 3x5 pixel font, scaled up. */
    private static String captchaPng(String code) {
        String[] font = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
                "101101111001001", "111100111001111", "111100111101111", "111001001001001",
                "111101111101111", "111101111001111"};
        int scale = 6;
        BufferedImage img = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, 0xFFFFFF);
        }
        for (int i = 0; i < code.length(); i++) {
            String glyph = font[code.charAt(i) - '0'];
            for (int bit = 0; bit < 15; bit++) {
                if (glyph.charAt(bit) != '1') continue;
                int left = (1 + i * 4 + bit % 3) * scale, top = (1 + bit / 3) * scale;
                for (int x = 0; x < scale; x++) {
                    for (int y = 0; y < scale; y++) img.setRGB(left + x, top + y, 0x203040);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    // ---- login server ------------------------------------------------------------------------

    private JSONObject loginServer(String path, Map<String, String> p, String base) throws JSONException {
        if (path.startsWith("/login-server/audit")) {
            return new JSONObject()
                    .put("status", Integer.parseInt(settings.get("audit.status")))
                    .put("url", settings.get("audit.url"))
                    .put("update_type", Integer.parseInt(settings.get("audit.update_type")))
                    .put("update_url", settings.get("audit.update_url"))
                    .put("update_version", settings.get("audit.update_version"));
        }
        if (path.startsWith("/login-server/login/")) {
            Account a = sessions.get(str(p, "session"));
            if (a == null) return new JSONObject().put("code", 1).put("msg", "Session invalid");
            JSONObject reply = new JSONObject()
                    .put("code", 0)
                    .put("uid", a.userId)
                    .put("token", randomText(32, "0123456789abcdef"))
                    .put("loginTime", System.currentTimeMillis() / 1000)
                    .put("needDot", 0)
                    .put("supportPay", settings.get("login.support_pay"));
            if (!settings.get("login.money_type").isEmpty()) reply.put("moneyType", settings.get("login.money_type"));
            return reply;
        }
        if (path.startsWith("/login-server/order/")) {
            if (!accounts.containsKey(str(p, "uid"))) return new JSONObject().put("code", 1).put("msg", "Unknown uid");
            if (str(p, "productId").isEmpty()) return new JSONObject().put("code", 1).put("msg", "No product");
            String id = newOrder(p);
            JSONObject reply = new JSONObject().put("code", 0).put("orderID", Integer.parseInt(id));
            String route = "";
            try {
                route = new JSONObject(str(p, "extension")).optString("payRoute");
            } catch (JSONException ignored) {
            }
            String checkout = base + "/login-server/pay/" + id;
            if (route.equals("132")) {
                reply.put("result", new JSONObject().put("abapay_deeplink", "abamobilebank://ababank.com?type=payway&order=" + id)
                        .put("checkout_qr_url", checkout).toString());
            } else if (route.equals("10")) {
                reply.put("result", checkout);
            }
            return reply;
        }
        if (path.equals("/login-server/googleddl") || path.equals("/login-server/facebookddl")) {
            return new JSONObject().put("code", 0).put("msg", "ok");
        }
        return null;
    }

    // ---- game page host ----------------------------------------------------------------------

    /** /game/{packageId}/ is the page; any other file under it gets bytes made from its path. */
    private void game(HttpExchange ex, String path, String base) throws IOException {
        String[] parts = path.split("/", 4);
        if (parts.length < 3 || parts[2].isEmpty()) {
            send(ex, 404, "text/plain", "not found");
        } else if (parts.length == 3 || parts[3].isEmpty() || parts[3].equals("index.html")) {
            send(ex, 200, "text/html", gamePage(base + "/game/" + parts[2] + "/", base + "/"));
        } else if (path.endsWith(".js")) {
            send(ex, 200, "application/javascript", "window.loadedFiles = (window.loadedFiles || []).concat('" + parts[3] + "');\n");
        } else if (settings.get("game.cut").equals("0")) {
            send(ex, 200, "application/octet-stream", ("test resource " + parts[3] + "\n").getBytes(StandardCharsets.UTF_8));
        } else {
            // A broken transfer: Content-Length announces the whole file, game.cut bytes of it never come.
            byte[] body = ("test resource " + parts[3] + "\n").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, 0, body.length - Integer.parseInt(settings.get("game.cut")));
            }
        }
    }

    private static String gamePage(String gameBase, String serverBase) {
        return page("Test game", "<p id=\"state\">Loading</p>\n<script>\n"
                + "function show(text) { document.getElementById('state').textContent = text; }\n"
                + "function EnterGame(json) { show('In game: ' + json); }\n"
                + "function DobberLogout() { show('Logged out'); }\n"
                + "function backButtonEvent() { show('Back pressed'); }\n"
                + "function onAppInfo(info) { show('App info: ' + info); native.login('onLogin', '{}'); }\n"
                + "if (window.native) {\n"
                + "  native.urlBase('', '" + gameBase + "');\n"
                + "  native.appinfo('onAppInfo', JSON.stringify({orders: {'101': 'gems_60'}, url: '" + serverBase + "'}));\n"
                + "  native.splashFinish('', '');\n"
                + "}\n</script>");
    }
}
