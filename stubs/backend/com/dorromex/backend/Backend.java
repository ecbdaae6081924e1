// Backend replacement (a stand-in for the app's server, which can't be had here).
// A small HTTP server on 127.0.0.1 (port chosen at start) that takes the app's form POSTs and
// answers in the envelope net.Net reads: {"status": 1 success / 0 failure, "msg", "data"}.
// Every reply is computed from the request and the in-memory state below; the lists the app
// shows come from the seed file (system property "jzfw.seed", default "stubs/backend/seed.json").
// It also plays the OSS object store (PUT stores an object under its path, GET returns it),
// starting with the pictures shipped beside the seed under Uploads/ (the banners), and
// serves the web pages the app opens (Home/Index/agreement/id/N, Home/Index/question/id/N).
package com.dorromex.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Backend {

    /** The msg of a reply to a request whose token is unknown. */
    public static final String RELOGIN = "请重新登录";

    private static final Pattern PAGE = Pattern.compile("/home/index/(agreement|question)/id/([^/]+)/?");

    private final HttpServer server;
    private final JSONObject seed;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, User> usersByPhone = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    /** The last code sent, keyed by phone + "|" + type. */
    private final Map<String, String> codes = new HashMap<>();
    /** Stored objects, keyed by request path. */
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    private final Random random = new Random();

    private Backend() throws IOException {
        String seedPath = System.getProperty("jzfw.seed", "stubs/backend/seed.json");
        seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        Path shipped = Paths.get(seedPath).toAbsolutePath().getParent();
        if (Files.isDirectory(shipped.resolve("Uploads"))) {
            try (Stream<Path> files = Files.walk(shipped.resolve("Uploads"))) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    objects.put("/" + shipped.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        Accounts.install(this);
        Identity.install(this);
        Profile.install(this);
        TeamHelp.install(this);
        Wallet.install(this);
        Tasks.install(this);
        Orders.install(this);
    }

    /** Starts a new server with fresh state. */
    public static Backend start() {
        try {
            Backend backend = new Backend();
            backend.server.start();
            System.out.println("[backend] listening at " + backend.baseUrl());
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Starts a server and points the app at it: "jzfw.api" (net.UrlUtils) and
     * "jzfw.oss.endpoint" / "jzfw.oss.bucket" (util.oss.OSSOperUtils).
     */
    public static Backend startForApp() {
        Backend backend = start();
        System.setProperty("jzfw.api", backend.baseUrl());
        System.setProperty("jzfw.oss.endpoint", backend.baseUrl() + "oss/");
        System.setProperty("jzfw.oss.bucket", "jzfw");
        return backend;
    }

    /** "http://127.0.0.1:<port>/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds an endpoint; path like "Api/User/getUserInfo", matched case-insensitively. */
    public synchronized void register(String path, Handler handler) {
        handlers.put(normalise(path), handler);
    }

    /** One endpoint that needs a signed-in user: a request with no known token gets fail(RELOGIN). */
    public interface SignedIn {
        JSONObject handle(User user, Map<String, String> params);
    }

    /** Adds an endpoint answered only for the user whose token the request carries. */
    public void registerSignedIn(String path, final SignedIn handler) {
        register(path, params -> {
            User user = user(params);
            return user == null ? fail(RELOGIN) : handler.handle(user, params);
        });
    }

    /** The seed data (categories, regions, banners, questions, types, rules, pages, service). */
    public JSONObject seed() {
        return seed;
    }

    /* ---------- envelope ---------- */

    public static JSONObject ok(String msg, Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", 1);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    public static JSONObject ok(Object data) {
        return ok("成功", data);
    }

    public static JSONObject fail(String msg) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", 0);
        reply.put("msg", msg);
        return reply;
    }

    /* ---------- users, tokens and SMS codes ---------- */

    public synchronized User userByPhone(String phone) {
        return usersByPhone.get(phone);
    }

    public synchronized User userByToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    /** Every user, in the order they were made. */
    public synchronized java.util.Collection<User> users() {
        return usersByPhone.values();
    }

    /** The user whose token the request carries, or null (answer it with fail(RELOGIN)). */
    public User user(Map<String, String> params) {
        return userByToken(params.get("token"));
    }

    /** The user of this phone, made on first sign-in. */
    public synchronized User userFor(String phone) {
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User(String.valueOf(usersByPhone.size() + 1), phone);
            usersByPhone.put(phone, user);
        }
        return user;
    }

    /** Moves the user to a new phone; the old one is freed. */
    public synchronized void changePhone(User user, String phone) {
        usersByPhone.remove(user.user_phone);
        user.user_phone = phone;
        usersByPhone.put(phone, user);
    }

    /** Issues a new token for the user. */
    public synchronized String issueToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, user);
        return token;
    }

    /** Draws a 6-digit code for this phone and type and "sends" it: the log stands in for SMS. */
    public synchronized String sendCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + type, code);
        System.out.println("[backend] SMS to " + phone + " (type " + type + "): " + code);
        return code;
    }

    /** The last code sent to this phone for this type, or null. */
    public synchronized String lastCode(String phone, String type) {
        return codes.get(phone + "|" + type);
    }

    /** True when code is the last one sent to this phone for this type. */
    public synchronized boolean checkCode(String phone, String type, String code) {
        String sent = codes.get(phone + "|" + type);
        return sent != null && sent.equals(code);
    }

    /* ---------- object store ---------- */

    /** The object stored under this key (the request path or its end), or null. */
    public synchronized byte[] object(String key) {
        for (Map.Entry<String, byte[]> entry : objects.entrySet()) {
            if (entry.getKey().equals(key) || entry.getKey().endsWith("/" + key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /* ---------- HTTP ---------- */

    private static String normalise(String path) {
        String p = path.toLowerCase();
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if ("POST".equals(method)) {
                api(exchange, path, body);
            } else if ("PUT".equals(method)) {
                synchronized (this) {
                    objects.put(path, body);
                }
                System.out.println("[backend] stored " + path + " (" + body.length + " bytes)");
                exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                send(exchange, 200, "text/plain", new byte[0]);
            } else if ("GET".equals(method)) {
                get(exchange, path);
            } else {
                send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, fail("服务器错误"));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String path, byte[] body) throws IOException {
        Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
        System.out.println("[backend] POST " + path + " " + params);
        Handler handler;
        synchronized (this) {
            handler = handlers.get(normalise(path));
        }
        if (handler == null) {
            System.out.println("[backend] no endpoint for " + path);
            sendJson(exchange, 404, fail("接口不存在"));
            return;
        }
        JSONObject reply;
        synchronized (this) {
            reply = handler.handle(params);
        }
        sendJson(exchange, 200, reply);
    }

    private void get(HttpExchange exchange, String path) throws IOException {
        Matcher page = PAGE.matcher(path.toLowerCase());
        if (page.matches()) {
            JSONObject entry = null;
            if (page.group(1).equals("agreement")) {
                entry = seed.getJSONObject("agreements").getJSONObject(page.group(2));
            } else {
                JSONArray questions = seed.getJSONArray("questions");
                for (int i = 0; i < questions.size(); i++) {
                    if (page.group(2).equals(questions.getJSONObject(i).getString("id"))) {
                        entry = questions.getJSONObject(i);
                    }
                }
            }
            if (entry != null) {
                String title = entry.getString("title");
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                        + "</title></head><body><h3>" + escape(title) + "</h3><p>"
                        + escape(entry.getString("content")) + "</p></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        byte[] object;
        synchronized (this) {
            object = objects.get(path);
        }
        if (object != null) {
            String type = URLConnection.guessContentTypeFromName(path);
            send(exchange, 200, type != null ? type : "application/octet-stream", object);
        } else {
            send(exchange, 404, "text/html; charset=utf-8",
                    "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static String md5(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int code, JSONObject reply) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
    }
}
