// A stand-in that plays the game's server (https://login.example/xhmicro/) and the game SDK's server
// (https://msdk.example/), which can't be had. Clients use it as their HTTPS proxy (https.proxyHost,
// https.proxyPort) and trust its own key (ssl()); it routes on host + path and computes its answers
// from the requests and its state.
// Run: java stubs/java/stubs/StubServer.java --port 8088 --app-key KEY [--cdn URL] [--codes A,B]
package stubs;

import com.sun.net.httpserver.*;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final List<String> KEYS = List.of("kf_display", "lt_display", "id_display", "msg_display", "gf_display", "setting_display", "act_display");
    static final String[] TITLES = {"客服", "", "实名认证", "消息", "礼包", "设置", "活动"};
    static final String HOST = "https://msdk.example/";

    static class Account {
        String uid, phone = "", email = "", idNumber = "", realName = "", pwd = "", fToken;
        boolean guest = true, active;
    }

    private static SSLContext ssl;
    private static File store;
    private HttpsServer server;
    private ServerSocket tunnel;
    private String appKey = "YOUR_APP_KEY", cdn = "http://cdn.example/h5slave/micro.html";
    final Set<String> codes = new HashSet<>();
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>(), devices = new HashMap<>(), usedCodes = new HashMap<>();
    final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private int orders;

    public static void main(String[] args) {
        int port = start(args).port();
        System.out.println("stub: HTTPS proxy on 127.0.0.1:" + port + ", trust store " + store + " (PKCS12, password stubstub)");
    }

    public static StubServer start(String... args) {
        StubServer s = new StubServer();
        int port = 0;
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            if (args[i].equals("--port")) port = Integer.parseInt(v);
            if (args[i].equals("--app-key")) s.appKey = v;
            if (args[i].equals("--cdn")) s.cdn = v;
            if (args[i].equals("--codes")) for (String c : v.split(",")) if (!c.isBlank()) s.codes.add(c.trim());
        }
        try {
            s.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.server.setHttpsConfigurator(new HttpsConfigurator(ssl()));
            s.tunnel = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.createContext("/", s::handle);
        s.server.start();
        Thread accept = new Thread(s::accept);
        accept.setDaemon(true);
        accept.start();
        return s;
    }

    /** Its own key, made once with the JDK's keytool for both hosts; clients trust it through this context. */
    public static synchronized SSLContext ssl() {
        if (ssl == null) {
            try {
                store = File.createTempFile("stub", ".p12");
                store.delete();
                store.deleteOnExit();
                char[] pass = "stubstub".toCharArray();
                new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                        "-keyalg", "RSA", "-alias", "stub", "-dname", "CN=stub", "-ext", "SAN=dns:login.example,dns:msdk.example",
                        "-validity", "30", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "stubstub")
                        .inheritIO().start().waitFor();
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, pass);
                }
                KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                km.init(keys, pass);
                TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tm.init(keys);
                ssl = SSLContext.getInstance("TLS");
                ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return ssl;
    }

    // the proxy: each CONNECT is answered, then its bytes go to and from the HTTPS server
    private void accept() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                new Thread(() -> connect(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void connect(Socket client) {
        try (client; Socket target = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            for (int b, n = 0; n < 4 && (b = in.read()) >= 0; ) n = b == "\r\n\r\n".charAt(n) ? n + 1 : b == '\r' ? 1 : 0;
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
            new Thread(() -> {
                try {
                    in.transferTo(target.getOutputStream());
                    target.shutdownOutput();
                } catch (IOException ignored) {
                }
            }).start();
            target.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    public int port() { return tunnel.getLocalPort(); }

    public void stop() {
        server.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String type = "application/json; charset=utf-8";
        byte[] body = null;
        try {
            URI u = ex.getRequestURI();
            String path = u.getPath().substring(1);
            String host = ex.getRequestHeaders().getFirst("Host");
            boolean sdk = "msdk.example".equals(host);
            Map<String, String> p = new TreeMap<>();
            parse(u.getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
            if (sdk && path.startsWith("icons/")) {
                if (KEYS.contains(path.replaceFirst("^icons/(\\w+?)(_selected)?\\.png$", "$1"))) {
                    BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
                    for (int i = 0; i < 32 * 32; i++) img.setRGB(i % 32, i / 32, path.hashCode() & 0xffffff);
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(img, "png", png);
                    type = "image/png";
                    body = png.toByteArray();
                }
            } else {
                Object answer = sdk ? sdk(path, p) : "login.example".equals(host) ? game(path, p) : null;
                if (answer != null) body = json(answer).getBytes(UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) ex.getResponseBody().write(body);
        ex.close();
    }

    private Object game(String path, Map<String, String> p) throws Exception {
        if (path.equals("xhmicro/login")) {
            Account a = account(p.get("access_token"));
            return a == null ? map("code", 0, "msg", "token invalid")
                    : map("code", 1, "cdn", cdn, "uid", a.uid, "token", md5(a.uid + ":" + p.get("access_token")), "channelUID", get(p, "channelUID"));
        }
        if (!path.equals("xhmicro/charge")) return null;
        String money = get(p, "money"), orderNo = "G" + System.currentTimeMillis() + (++orders);
        return map("money", money.matches("\\d+(\\.\\d*)?") ? (int) Double.parseDouble(money) : 0, "orderNo", orderNo,
                "subject", orderNo + "_" + get(p, "subject"), "playerId", get(p, "playerId"), "roleName", get(p, "roleName"),
                "roleLevel", get(p, "roleLevel"), "serverID", get(p, "serverID"), "serverName", get(p, "serverName"));
    }

    private Object sdk(String path, Map<String, String> p) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        if (!md5(s + appKey).equals(p.get("sign"))) return answer(1001, "签名错误", "");
        if (path.equals("init")) {
            List<Object> menu = new ArrayList<>();
            for (int i = 0; i < KEYS.size(); i++) {
                String k = HOST + "icons/" + KEYS.get(i);
                menu.add(map("key", KEYS.get(i), "title", TITLES[i], "icon", k + ".png", "icon_selected", k + "_selected.png", "url", HOST + "web/" + KEYS.get(i)));
            }
            return answer(0, "ok", map("menu", menu, "flags", map("new_service", false, "new_message", true, "new_gift", true, "gift_tip", true)));
        }
        String token = get(p, "access_token");
        Account a = account(token);
        if (path.equals("user/login")) {
            if (!token.isEmpty() && a == null) return answer(1002, "登录已失效", "");
            String device = get(p, "device_id");
            if (a == null && (a = accounts.get(devices.get(device))) == null) {
                a = new Account();
                a.uid = String.valueOf(10001 + accounts.size());
                accounts.put(a.uid, a);
                devices.put(device, a.uid);
            }
            String t = fresh(), active = "";
            tokens.put(t, a.uid);
            if (!codes.isEmpty() && !a.active) {
                LocalDate d = LocalDate.now();
                active = encrypt(json(map("state", "1", "url", HOST + "web/active", "a_qq_group_key", "stubQqGroupKey", "i_qq_group_key", "",
                        "i_qq_group_num", "", "start", d.toString(), "end", d.plusYears(1).toString(), "code_id", "1")));
            }
            return answer(0, "登录成功", map("uid", a.uid, "access_token", t, "guest", a.guest, "active", active));
        }
        if (path.equals("user/logout")) {
            tokens.remove(token);
            return answer(0, "ok", "");
        }
        if (a == null) return path.matches("pay/.*|role/.*|active/.*|user/real_name|account/.*") ? answer(1002, "登录已失效", "") : null;
        switch (path) {
            case "pay/order": return answer(2001, "pay_fail", map("order_no", get(p, "order_no")));
            case "role/report": case "role/extends": return answer(0, "ok", "");
            case "active/query_code": return answer(0, "ok", encrypt(json(map("active", a.active ? "1" : "0", "uid", a.uid))));
            case "active/submit_code": {
                String code = get(p, "active_code"), owner = usedCodes.get(code);
                if (!codes.contains(code) || owner != null && !owner.equals(a.uid)) return answer(1003, "激活码无效", "");
                usedCodes.put(code, a.uid);
                a.active = true;
                return answer(0, "激活成功", "");
            }
            case "user/real_name": {
                Map<String, String> info = flatJson(decrypt(get(p, "u_info")));
                String name = info.getOrDefault("real_name", ""), id = info.getOrDefault("id_number", "");
                if (name.isEmpty()) return answer(1004, "请输入真实姓名", "");
                if (id.length() != 15 && id.length() != 18) return answer(1005, "身份证号码格式错误", "");
                a.realName = name;
                a.idNumber = id;
                return answer(0, "实名认证成功", "");
            }
            case "account/info": {
                Map<String, Object> d = map();
                for (String[] f : new String[][]{{"mobile", a.phone}, {"email", a.email}, {"id", a.idNumber}}) if (!f[1].isEmpty()) d.put(f[0], f[1]);
                return answer(0, "ok", d);
            }
            case "account/bind_info": return answer(0, "ok", map()); // no social accounts here
            case "account/bind_phone": {
                if (get(p, "code").isEmpty()) return answer(1006, "验证码不能为空", "");
                if (get(p, "phone").isEmpty()) return answer(1007, "手机号不能为空", "");
                a.phone = get(p, "phone");
                if (!get(p, "email").isEmpty()) a.email = get(p, "email");
                a.guest = false;
                return answer(0, "绑定成功", "");
            }
            case "account/password_state": return answer(0, "ok", map("is_empty", a.pwd.isEmpty(), "pwd", "*".repeat(a.pwd.length())));
            case "account/verify_password":
                if (!a.pwd.equals(get(p, "opt"))) return answer(1008, "密码错误", "");
                a.fToken = fresh();
                return answer(0, "校验成功", map("f_token", a.fToken));
            case "account/change_password": {
                String old = get(p, "old");
                if (!(old.equals(a.fToken) || old.isEmpty() && a.pwd.isEmpty())) return answer(1008, "密码错误", "");
                if (get(p, "new").isEmpty()) return answer(1009, "新密码不能为空", "");
                a.pwd = get(p, "new");
                a.fToken = null;
                return answer(0, "修改成功", "");
            }
            default: return null;
        }
    }

    private Account account(String token) {
        return token == null ? null : accounts.get(tokens.get(token));
    }

    static String fresh() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String get(Map<String, String> p, String k) {
        return p.getOrDefault(k, "");
    }

    static Map<String, Object> answer(int code, String message, Object data) {
        return map("code", code, "message", message, "data", data);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void parse(String s, Map<String, String> into) {
        for (String pair : s == null ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) into.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map || o instanceof List) {
            boolean isMap = o instanceof Map;
            for (Object e : isMap ? ((Map<?, ?>) o).entrySet() : (List<?>) o) {
                b.append(b.length() > 0 ? "," : "");
                b.append(isMap ? json(((Map.Entry<?, ?>) e).getKey()) + ":" + json(((Map.Entry<?, ?>) e).getValue()) : json(e));
            }
            return isMap ? "{" + b + "}" : "[" + b + "]";
        }
        if (!(o instanceof String)) return String.valueOf(o);
        for (char c : ((String) o).toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return "\"" + b + "\"";
    }

    // a flat object of string (or bare) values: enough for u_info
    static Map<String, String> flatJson(String s) {
        Map<String, String> m = new HashMap<>();
        String str = "\"((?:\\\\.|[^\"\\\\])*)\"";
        Matcher x = Pattern.compile(str + "\\s*:\\s*(?:" + str + "|([^,}\\s]*))").matcher(s == null ? "" : s);
        while (x.find()) m.put(unescape(x.group(1)), x.group(2) != null ? unescape(x.group(2)) : x.group(3));
        return m;
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && ++i < s.length()) {
                c = s.charAt(i);
                int k = "nrtbf".indexOf(c);
                if (k >= 0) c = "\n\r\t\b\f".charAt(k);
                if (c == 'u') c = (char) Integer.parseInt(s.substring(i + 1, (i += 4) + 1), 16);
            }
            b.append(c);
        }
        return b.toString();
    }

    static byte[] md5Bytes(String s) throws Exception {
        return MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8));
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, md5Bytes(s)));
    }

    private Cipher aes(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(md5Bytes(appKey), "AES"));
        return c;
    }

    String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF_8)));
    }

    String decrypt(String text) {
        try {
            return new String(aes(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
