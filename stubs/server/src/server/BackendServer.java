// Stand-in for the app's back end (the factory token centre and the tms-customer business API, which
// cannot be had): a small HTTP server on the JDK's com.sun.net.httpserver, state in memory seeded
// from backend-seed.json. Core: HTTP, envelope, login handshake, jxtoken check, parameters, files.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class BackendServer {
    static final String TOKEN_CENTER = "/factory-token-center/token/";
    static final String API = "/tms-customer";
    private static final long RANDOM_LIFE = 10 * 60 * 1000L;
    /** Handshakes by requestCode; kept across restarts in one JVM so that saved tokens stay valid. */
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

    interface Api {
        Object call(Req r) throws Exception;
    }

    /** A refusal: sent as {"code":code,"msg":message,"data":null}. */
    static class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refuse(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Refuse refuse(String msg) {
        return new Refuse(400, msg);
    }

    /** One request: query/form/multipart fields, JSON body, uploaded file and the signed-in user. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        Object body;
        byte[] file;
        String fileName;
        JSONObject user;

        String p(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        String need(String key, String msg) {
            if (p(key).isEmpty()) throw refuse(msg);
            return p(key);
        }

        JSONObject obj() {
            if (!(body instanceof JSONObject)) throw refuse("请求内容不是JSON对象");
            return (JSONObject) body;
        }

        JSONArray arr() {
            if (!(body instanceof JSONArray)) throw refuse("请求内容不是JSON数组");
            return (JSONArray) body;
        }
    }

    private static class Session {
        KeyPair keys;
        String token;
        String userId;
        final Map<String, Long> randoms = new HashMap<>();
    }

    final int port;
    final Store store;
    private final Map<String, Api> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private final Runnable stopper = this::stop;

    private BackendServer(int port) {
        this.port = port;
        this.store = new Store("http://tms.logistics.example:" + port + "/files/");
        store.load();
        on(TOKEN_CENTER + "firstHandshake", this::firstHandshake);
        on(TOKEN_CENTER + "issue", this::issue);
        on(TOKEN_CENTER + "random", this::random);
        new UserApi(this);
        new WaybillApi(this);
        new DeliveryApi(this);
        new SapApi(this);
        new IotApi(this);
    }

    public static void main(String[] args) {
        start(8080);
        System.out.println("Back-end replacement listening on http://127.0.0.1:8080 (Ctrl+C stops it)");
    }

    /**
     * Starts on 127.0.0.1:port and returns once listening. An earlier instance of this JVM on that port is
     * stopped first; it is found through the system properties, which every class loader of the JVM shares.
     */
    public static synchronized BackendServer start(int port) {
        Object old = System.getProperties().get(BackendServer.class.getName() + "@" + port);
        if (old instanceof Runnable) ((Runnable) old).run();
        BackendServer s = new BackendServer(port);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("port " + port + " is taken", e);
        }
        s.pool = Executors.newFixedThreadPool(8);
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        System.getProperties().put(BackendServer.class.getName() + "@" + port, s.stopper);
        return s;
    }

    public void stop() {
        System.getProperties().remove(BackendServer.class.getName() + "@" + port, stopper);
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
    }

    /** Reloads every entity from the seed and forgets uploads (sign-ins stay valid). */
    public void reset() {
        synchronized (store) {
            store.load();
        }
    }

    /** Registers a business endpoint under the API path. */
    void api(String path, Api a) {
        on(API + path, a);
    }

    private void on(String path, Api a) {
        routes.put(path, a);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (store) {
                    bytes = store.files.get(path.substring(7));
                }
                send(ex, bytes == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
                return;
            }
            if (path.matches("/[a-z]+\\.html")) {
                try (InputStream in = BackendServer.class.getResourceAsStream(path)) {
                    send(ex, in == null ? 404 : 200, "text/html; charset=utf-8", in == null ? null : in.readAllBytes());
                }
                return;
            }
            Api a = routes.get(path);
            if (a == null) {
                send(ex, 404, "text/plain", null);
                return;
            }
            JSONObject reply = new JSONObject();
            try {
                Req r = request(ex);
                Object data;
                synchronized (store) {
                    if (path.startsWith(API)) r.user = auth(ex.getRequestHeaders().getFirst("jxtoken"));
                    data = a.call(r);
                }
                reply.put("code", 200);
                reply.put("msg", "操作成功");
                reply.put("data", data);
            } catch (Refuse e) {
                reply.put("code", e.code);
                reply.put("msg", e.getMessage());
                reply.put("data", null);
            } catch (Exception e) {
                e.printStackTrace();
                reply.put("code", 500);
                reply.put("msg", "服务器处理失败：" + e);
                reply.put("data", null);
            }
            send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply,
                    SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (bytes == null) bytes = new byte[0];
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Fields from the query string, a form body or a multipart body; a JSON body is parsed whole. */
    private static Req request(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(raw, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), r);
            return r;
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{") || text.startsWith("[")) r.body = JSON.parse(text);
        else form(text, r);
        return r;
    }

    private static void form(String s, Req r) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) r.p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] raw, String boundary, Req r) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(raw, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2; // after the boundary's CRLF
            int next = indexOf(raw, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(raw, headEnd + 4, next - 2); // strip the CRLF before the boundary
            String name = attr(head, "name");
            if (head.contains("filename=")) {
                r.file = content;
                r.fileName = attr(head, "filename");
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        i += key.length() + 3;
        return head.substring(i, head.indexOf('"', i));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- token centre and jxtoken

    private Object firstHandshake(Req r) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        Session s = new Session();
        s.keys = gen.generateKeyPair();
        String requestCode = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(requestCode, s);
        JSONObject data = new JSONObject();
        data.put("requestCode", requestCode);
        data.put("publicKey", Base64.getEncoder().encodeToString(s.keys.getPublic().getEncoded()));
        return data;
    }

    private Object issue(Req r) {
        Session s = SESSIONS.get(r.p("requestCode"));
        if (s == null) throw refuse("请求校验码无效，请重新登录");
        JSONObject user = store.find("users", "userName", r.need("username", "请输入账号"));
        String md5;
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, s.keys.getPrivate());
            md5 = new String(c.doFinal(Base64.getDecoder().decode(r.need("password", "请输入密码"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw refuse("密码解密失败，请重新登录");
        }
        if (user == null || !md5.equalsIgnoreCase(user.getString("pwdMd5"))) throw refuse("账号或密码错误");
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.userId = user.getString("userId");
        return s.token;
    }

    private Object random(Req r) {
        Session s = SESSIONS.get(r.p("requestCode"));
        if (s == null) throw new Refuse(401, "请求校验码无效，请重新登录");
        long now = System.currentTimeMillis();
        synchronized (s) {
            for (Iterator<Long> it = s.randoms.values().iterator(); it.hasNext(); ) {
                if (now - it.next() > RANDOM_LIFE) it.remove();
            }
            String random = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            s.randoms.put(random, now);
            return random;
        }
    }

    /** jxtoken = token.requestCode.random, read from the right; the random must be recent for that requestCode. */
    private JSONObject auth(String header) {
        if (header != null) {
            int b = header.lastIndexOf('.');
            int a = b > 0 ? header.lastIndexOf('.', b - 1) : -1;
            Session s = a > 0 ? SESSIONS.get(header.substring(a + 1, b)) : null;
            if (s != null && header.substring(0, a).equals(s.token)) {
                Long at;
                synchronized (s) {
                    at = s.randoms.get(header.substring(b + 1));
                }
                JSONObject user = store.find("users", "userId", s.userId);
                if (at != null && System.currentTimeMillis() - at <= RANDOM_LIFE && user != null) return user;
            }
        }
        throw new Refuse(401, "登录已失效，请重新登录");
    }
}
