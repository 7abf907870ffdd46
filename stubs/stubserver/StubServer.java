// Stand-in for the app's server (which can't be had here): a small localhost server answering the app's calls from its own state.
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class StubServer {
    public static final String SESSION_COOKIE = "JSESSIONID";
    public static final String CONFIG_PATH = "/plugins/app/config.page";
    public static final String UPDATE_PATH = "/update";
    static final ObjectMapper JSON = new ObjectMapper();
    static final SecureRandom RND = new SecureRandom();

    public static class User {
        public final String uid, userId, userName, photoCode, code;
        public volatile String password;
        User(String uid, String userId, String userName, String password) {
            this.uid = uid; this.userId = userId; this.userName = userName; this.password = password;
            this.photoCode = "photo=" + hex(8); this.code = hex(6);
        }
    }
    public static class Session {
        public final String id = hex(16);
        public volatile String uid, valCode;
        public volatile boolean expired;
    }
    public static class Device {
        public final String deviceId;
        public volatile String uid, model, name;
        public volatile boolean enabled = true;
        Device(String id) { deviceId = id; }
    }
    public static class Ticket {
        public final String ticket = hex(16), ticketCode = hex(6), uid, deviceId;
        Ticket(String uid, String deviceId) { this.uid = uid; this.deviceId = deviceId; }
    }

    // Settings, as the logon info, config, push config and update file report them.
    public volatile int encryptType = 0, encryptLevel = 0, versionCode = 1;
    public volatile String pwdSalt = "Salt2024", hmacKey = "", appName = "移动办公", contextPath = "";
    public volatile boolean isCustomLogin, needValCode, touch, pushEnabled = true;
    public volatile String pushAppId = "2882303761517000001", pushApiKey = "5601700000001";
    public volatile String versionDesc = "修复已知问题";

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    public final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    public final Map<String, byte[]> attachments = new ConcurrentHashMap<>();
    public final Map<String, Headers> requestHeaders = new ConcurrentHashMap<>();
    private final String secret = hex(16);
    private volatile String lastValCode, lastPushToken;
    private final KeyPair keyPair;
    private final String certificate;
    private HttpServer server;
    private ExecutorService pool;

    public StubServer() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            keyPair = g.generateKeyPair();
            long now = System.currentTimeMillis();
            X500Name name = new X500Name("CN=stand-in server");
            byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L),
                    new Date(now + 3650L * 86400000L), name, keyPair.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())).getEncoded();
            certificate = Base64.getEncoder().encodeToString(der);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        addUser("1001", "admin", "管理员", "admin123");
        attachments.put("report.pdf", "%PDF-1.4\n% report\n".getBytes(StandardCharsets.UTF_8));
        attachments.put("notes.txt", "notes of the day\n".getBytes(StandardCharsets.UTF_8));
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        System.setProperty("java.awt.headless", "true");
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 18080);
        StubServer s = start(port);
        System.out.println("Server stand-in at " + s.baseUrl() + " ; update URL " + s.baseUrl() + UPDATE_PATH);
        System.out.println("QR payload for admin/admin123: " + s.qrPayload("admin", ""));
    }

    // ---- state access for tests
    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    public String updateUrl() { return baseUrl() + UPDATE_PATH; }
    public User addUser(String uid, String userId, String userName, String password) {
        User u = new User(uid, userId, userName, password);
        users.put(userId, u);
        return u;
    }
    public User byUid(String uid) { return users.values().stream().filter(x -> x.uid.equals(uid)).findFirst().orElse(null); }
    public String verifyFor(String uid, String code) { return md5(uid + ":" + code + ":" + secret); }
    /** The QR payload {"url","u","r","v"[,"s"]} for a user, naming this server's config URL. */
    public String qrPayload(String userId, String scheme) {
        User u = users.get(userId);
        Map<String, Object> m = map("url", baseUrl() + CONFIG_PATH, "u", u.uid, "r", u.code, "v", verifyFor(u.uid, u.code));
        if (scheme != null && !scheme.isEmpty()) m.put("s", scheme);
        return json(m);
    }
    /** Opens a logged-in session for the user; answers the cookie entry "JSESSIONID=…". */
    public String openSession(String userId) {
        return SESSION_COOKIE + "=" + newSession(null, users.get(userId).uid).id;
    }
    public void expireSession(String id) { Session s = sessions.get(id); if (s != null) s.expired = true; }
    public void expireAllSessions() { sessions.values().forEach(s -> s.expired = true); }
    public void disableDevice(String deviceId) { devices.computeIfAbsent(deviceId, Device::new).enabled = false; }
    public void revokeTickets() { tickets.clear(); }
    public String lastValCode() { return lastValCode; }
    public String lastPushToken() { return lastPushToken; }
    public String apkName() { return "app-" + versionCode + ".apk"; }

    // ---- dispatch
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!contextPath.isEmpty() && path.startsWith(contextPath)) path = path.substring(contextPath.length());
            if (path.isEmpty()) path = "/";
            Headers h = new Headers();
            h.putAll(ex.getRequestHeaders());
            requestHeaders.put(path, h);
            Map<String, String> p = params(ex);
            Session s = sessions.get(cookies(ex).getOrDefault(SESSION_COOKIE, ""));
            if (path.startsWith(UPDATE_PATH + "/")) { update(ex, path.substring(UPDATE_PATH.length() + 1)); return; }
            switch (path) {
                case CONFIG_PATH: config(ex, p); return;
                case "/react/logoninfo.page": send(ex, logonInfo(map("success", true))); return;
                case "/login.do": login(ex, p, s); return;
                case "/loginTicket": loginTicket(ex, p); return;
                case "/LoginImg": loginImg(ex, s); return;
                case "/Picture": picture(ex); return;
                default:
            }
            // Everything below needs a logged-in session.
            if (s != null && s.expired) {
                send(ex, map("success", false, "resetSystemEvent", "sessionTimeout", "message", "会话超时,请重新登录"));
                return;
            }
            if (s == null || s.uid == null) { send(ex, fail("未登录")); return; }
            switch (path) {
                case "/plugins/app/device/validate": validate(ex, p, s); return;
                case "/plugins/app/regTicket.page": regTicket(ex, p, s); return;
                case "/plugins/app/apnConfigure.page":
                    send(ex, map("success", true, "push_enabled", pushEnabled, "push_config", map("api_key", pushApiKey, "appid", pushAppId)));
                    return;
                case "/plugins/app/apnRegistry.page":
                    lastPushToken = p.getOrDefault("deviceToken", "");
                    pushTokens.put(p.getOrDefault("deviceID", ""), lastPushToken);
                    send(ex, map("success", true));
                    return;
                case "/": page(ex, s); return;
                default:
            }
            if (path.startsWith("/files/") && attachments.containsKey(path.substring(7))) {
                String name = path.substring(7);
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
                send(ex, 200, "application/octet-stream", attachments.get(name));
                return;
            }
            send(ex, 404, fail("找不到 " + path));
        } catch (Exception e) {
            send(ex, 500, fail(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> logonInfo(Map<String, Object> m) {
        m.putAll(map("encryptType", encryptType, "pwdSalt", pwdSalt, "hmacKey", hmacKey, "encryptLevel", encryptLevel,
                "isCustomLogin", isCustomLogin, "needValCode", needValCode, "touch", touch));
        return m;
    }

    private void config(HttpExchange ex, Map<String, String> p) throws IOException {
        String uid = p.getOrDefault("uid", ""), code = p.getOrDefault("code", ""), scheme = p.getOrDefault("scheme", "");
        User u = byUid(uid);
        if (u == null) { send(ex, fail("用户不存在")); return; }
        if (!u.code.equals(code)) { send(ex, fail("配置码无效")); return; }
        if (!verifyFor(uid, code).equals(p.get("verify"))) { send(ex, fail("校验失败")); return; }
        Map<String, Object> m = map("success", true, "url", baseUrl(), "contextPath", contextPath, "appName", appName,
                "user", map("uid", u.uid, "userId", u.userId, "userName", u.userName, "photoCode", u.photoCode));
        if (!scheme.isEmpty()) m.put("scheme", scheme);
        send(ex, m);
    }

    private void login(HttpExchange ex, Map<String, String> p, Session s) throws IOException {
        if (needValCode) {
            // The app clears its cookie before logging in, so a code kept in no session of this
            // request is checked against the last one issued. Each code serves one attempt.
            String expect = s != null && s.valCode != null ? s.valCode : lastValCode;
            if (s != null) s.valCode = null;
            lastValCode = null;
            if (expect == null || !expect.equalsIgnoreCase(p.getOrDefault("valCode", ""))) {
                send(ex, logonInfo(fail("验证码错误")));
                return;
            }
        }
        User u = users.get(p.getOrDefault("userId", ""));
        if (u == null || !passwordMatches(u.password, p.getOrDefault("pass", ""))) {
            send(ex, logonInfo(fail("用户名或密码错误")));
            return;
        }
        loggedIn(ex, u.uid);
    }

    boolean passwordMatches(String pwd, String sent) {
        if (isCustomLogin) return pwd.equals(sent);
        if (encryptType == 2 || encryptType == 3) return md5(pwd).equals(decrypt(sent, pwdSalt));
        if (encryptType == 1 && !hmacKey.isEmpty()) return hmacMd5(pwdSalt, hmacMd5(hmacKey, pwd)).equals(sent);
        if (encryptLevel >= 1) return hmacMd5(pwdSalt, md5(pwd)).equals(sent);
        return pwd.equals(sent);
    }

    private void loggedIn(HttpExchange ex, String uid) throws IOException {
        User u = byUid(uid);
        newSession(ex, uid);
        send(ex, map("success", true, "uid", u.uid, "userId", u.userId, "userName", u.userName));
    }

    private Session newSession(HttpExchange ex, String uid) {
        Session n = new Session();
        n.uid = uid;
        sessions.put(n.id, n);
        if (ex != null) ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + n.id + "; Path=/; HttpOnly");
        return n;
    }

    private void validate(HttpExchange ex, Map<String, String> p, Session s) throws IOException {
        String id = p.getOrDefault("deviceId", "");
        if (id.isEmpty()) { send(ex, fail("缺少设备标识")); return; }
        if (!s.uid.equals(p.get("uid"))) { send(ex, fail("用户不符")); return; }
        Device d = devices.computeIfAbsent(id, Device::new);
        d.uid = s.uid; d.model = p.get("deviceModel"); d.name = p.get("deviceName");
        send(ex, d.enabled ? map("success", true) : fail("设备已禁用"));
    }

    private void regTicket(HttpExchange ex, Map<String, String> p, Session s) throws IOException {
        String device = p.getOrDefault("clientID", "");
        if (device.isEmpty()) { send(ex, fail("缺少设备标识")); return; }
        Ticket t = new Ticket(s.uid, device);
        tickets.put(t.ticket, t);
        send(ex, map("success", true, "ticket", map("ticket", t.ticket, "ticketCode", t.ticketCode, "certificate", certificate)));
    }

    private void loginTicket(HttpExchange ex, Map<String, String> p) throws IOException {
        Ticket t = tickets.get(p.getOrDefault("ticket", ""));
        String plain = null;
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            plain = new String(c.doFinal(Base64.getDecoder().decode(p.getOrDefault("verifycode", ""))), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
        long slot = System.currentTimeMillis() / 1800000;
        // The app signs with the current half hour; the one before is taken too, for a call crossing its end.
        if (t == null || plain == null || !(plain.equals(ticketSign(t, slot)) || plain.equals(ticketSign(t, slot - 1)))) {
            send(ex, fail("ticket验证失败"));
            return;
        }
        loggedIn(ex, t.uid);
    }

    static String ticketSign(Ticket t, long halfHour) { return sha1(t.ticket + t.ticketCode + t.deviceId + halfHour); }

    private void loginImg(HttpExchange ex, Session s) throws IOException {
        if (s == null || s.expired) s = newSession(ex, null);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(RND.nextInt(10));
        s.valCode = code.toString();
        lastValCode = s.valCode;
        send(ex, 200, "image/png", Images.valCode(s.valCode, RND));
    }

    private void picture(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        String photoCode = q == null ? "" : q.split("&")[0];
        String sign = params(q).getOrDefault("v", "");
        User u = users.values().stream().filter(x -> x.photoCode.equals(photoCode)).findFirst().orElse(null);
        if (u == null || !md5(u.uid + "." + u.userId).equals(sign)) {
            send(ex, 404, "text/plain", "no photo".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // A photo answer carries a new session cookie, which the app must not store (Picture responses).
        newSession(ex, null);
        send(ex, 200, "image/png", Images.photo(md5(u.uid)));
    }

    private void update(HttpExchange ex, String name) throws IOException {
        if (name.equals("version-phoenix.json")) {
            send(ex, map("code", versionCode, "name", apkName(), "descriptoin", versionDesc));
        } else if (name.equals(apkName())) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(b)) {
                z.putNextEntry(new ZipEntry("version.txt"));
                z.write(("versionCode=" + versionCode + "\n").getBytes(StandardCharsets.UTF_8));
            }
            send(ex, 200, "application/vnd.android.package-archive", b.toByteArray());
        } else {
            send(ex, 404, fail("找不到 " + name));
        }
    }

    private void page(HttpExchange ex, Session s) throws IOException {
        User u = byUid(s.uid);
        send(ex, 200, "text/html;charset=UTF-8", Page.html(appName, u == null ? "" : u.userName).getBytes(StandardCharsets.UTF_8));
    }

    // ---- the app's password encoding for encryptType 2 and 3, undone: the inverse of its encrypt(str, pwd)
    public static String decrypt(String hex, String pwd) {
        if (hex == null || hex.length() < 8 || hex.length() % 2 != 0) return null;
        StringBuilder limits = new StringBuilder();
        for (char c : pwd.toCharArray()) limits.append((int) c);
        int keyIndex = limits.length() / 5;
        if (keyIndex == 0) return null;
        StringBuilder keys = new StringBuilder();
        for (int x = 1; x <= 5; x++) keys.append(limits.charAt(keyIndex * x - 1));
        long mult = Long.parseLong(keys.toString()), incr = (pwd.length() + 1) / 2, modu = (1L << 31) - 1;
        if (mult < 2) return null;
        try {
            String l = limits.toString() + Long.parseLong(hex.substring(hex.length() - 8), 16);
            while (l.length() > 10) l = l.substring(0, 5) + l.charAt(l.length() / 2) + l.substring(l.length() - 4);
            long h = (Long.parseLong(l) * mult + incr) % modu;
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < hex.length() - 8; i += 2) {
                long pos = Math.round(Math.floor(h * 1.0 / modu * 255));
                out.append((char) (Integer.parseInt(hex.substring(i, i + 2), 16) ^ (int) pos));
                h = (h * mult + incr) % modu;
            }
            return out.toString();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- helpers
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static Map<String, Object> fail(String message) { return map("success", false, "message", message); }
    static String json(Object o) {
        try { return JSON.writeValueAsString(o); } catch (Exception e) { throw new IllegalStateException(e); }
    }
    static void send(HttpExchange ex, Map<String, Object> m) throws IOException { send(ex, 200, m); }
    static void send(HttpExchange ex, int status, Map<String, Object> m) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", json(m).getBytes(StandardCharsets.UTF_8));
    }
    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("x-www-form-urlencoded")) {
            params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).forEach(p::putIfAbsent);
        }
        return p;
    }
    static Map<String, String> params(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) return p;
        for (String kv : raw.split("&")) {
            String[] a = kv.split("=", 2);
            p.putIfAbsent(URLDecoder.decode(a[0], StandardCharsets.UTF_8), a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
        }
        return p;
    }
    static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> c = new HashMap<>();
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String kv : h.split(";")) {
                String[] a = kv.trim().split("=", 2);
                if (a.length == 2) c.put(a[0], a[1]);
            }
        }
        return c;
    }
    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        return toHex(b);
    }
    static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }
    static String digest(String alg, String s) {
        try { return toHex(MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8))); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }
    public static String md5(String s) { return digest("MD5", s); }
    public static String sha1(String s) { return digest("SHA-1", s); }
    public static String hmacMd5(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
