// Stand-in for the app's server, which can't be had: serves every ApiService call from backend-data.json.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;
import java.util.regex.*;
import javax.crypto.Cipher;
import javax.crypto.spec.*;

/**
 * The app's server stand-in. HTTP on localhost (default port 18900) for the ApiService paths, plus a
 * TCP echo listener on the loopback port named by the "remote HOST PORT" line of each node config
 * whose data entry has "listen": true. Start with {@link #start(int)} and stop with {@link #stop()};
 * every accepted upload is kept in memory and readable through the getters.
 */
public final class Backend {
    public static final int DEFAULT_PORT = 18900;
    /** Data file path, relative to the working directory; overridden by -Dbackend.data or args[1]. */
    public static final String DEFAULT_DATA = "stubs/backend/backend-data.json";

    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Pattern REMOTE = Pattern.compile("remote\\s+(\\S+)\\s+(\\d+)");
    private static volatile Backend latest;

    private final JsonObject data;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });
    private final List<Closeable> nodeSockets = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final AtomicLong echoedBytes = new AtomicLong();

    private final List<Map<String, Object>> tokens = sync();
    private final List<Map<String, Object>> userRecords = sync();
    private final List<Map<String, Object>> nodeRequests = sync();
    private final List<Map<String, Object>> adEvents = sync();
    private final List<Map<String, Object>> adRevenues = sync();
    private final List<Map<String, Object>> feedback = sync();

    private Backend(int port, Path dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject(); // lenient: the leading // comment is allowed
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        for (JsonElement e : data.getAsJsonArray("servers")) {
            JsonObject s = e.getAsJsonObject();
            if (s.has("listen") && s.get("listen").getAsBoolean()) listenNode(nodePort(s));
        }
    }

    /** Starts on the given HTTP port with the data file from -Dbackend.data or {@link #DEFAULT_DATA}. */
    public static Backend start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("backend.data", DEFAULT_DATA)));
    }

    public static Backend start(int port, Path dataFile) throws IOException {
        Backend b = new Backend(port, dataFile);
        latest = b;
        return b;
    }

    /** The most recently started instance, or null. */
    public static Backend latest() { return latest; }

    public void stop() {
        http.stop(0);
        synchronized (nodeSockets) {
            for (Closeable s : nodeSockets) try { s.close(); } catch (IOException ignored) { }
            nodeSockets.clear();
        }
        pool.shutdownNow();
        if (latest == this) latest = null;
    }

    public int port() { return http.getAddress().getPort(); }
    public List<Map<String, Object>> tokens() { return copy(tokens); }
    public List<Map<String, Object>> userRecords() { return copy(userRecords); }
    public List<Map<String, Object>> nodeRequests() { return copy(nodeRequests); }
    public List<Map<String, Object>> adEvents() { return copy(adEvents); }
    public List<Map<String, Object>> adRevenues() { return copy(adRevenues); }
    public List<Map<String, Object>> feedback() { return copy(feedback); }
    /** Total bytes echoed back by all node listeners. */
    public long echoedBytes() { return echoedBytes.get(); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path file = Paths.get(args.length > 1 ? args[1] : System.getProperty("backend.data", DEFAULT_DATA));
        Backend b = start(port, file);
        System.out.println("backend stand-in on http://127.0.0.1:" + b.port() + "/ data " + file.toAbsolutePath());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int api = path.indexOf("/api/");
            String route = api < 0 ? path : path.substring(api + 1);
            if (!"POST".equals(ex.getRequestMethod())) { send(ex, 405, msg("POST only")); return; }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object answer = answer(route, body, ex.getRemoteAddress().getAddress().getHostAddress());
            if (answer == null) send(ex, 404, msg("no such call: " + path));
            else send(ex, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, msg(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private Object answer(String route, String body, String caller) {
        switch (route) {
            case "api/screen/key": return screenKey(body);
            case "api/user/record": return userRecord(json(body));
            case "api/app/config": return appConfig(json(body));
            case "api/servers": return servers(json(body));
            case "api/node/config": return nodeConfig(json(body));
            case "api/ads/event": return adEvent(json(body));
            case "api/ads/revenue": return adRevenue(json(body));
            case "api/ip": return ip(json(body), caller);
            case "api/feedback": return feedbackCall(json(body));
            default:
                if (route.startsWith("api/ads/") && route.length() > 8) return ads(route.substring(8), json(body));
                return null;
        }
    }

    /** Body: Base64 of AES/CBC/PKCS5Padding(JSON), key = IV = the ASCII aesKey. */
    private Object screenKey(String body) {
        JsonObject req = json(decrypt(body.replaceAll("\\s", "")));
        Map<String, Object> r = new LinkedHashMap<>();
        if (!has(req, "appId") || !has(req, "deviceId") || !has(req, "packageName") || !has(req, "timeStamp")) {
            r.put("notes", "token request not understood");
            r.put("turnBack", 400);
            return r;
        }
        String device = str(req, "deviceId");
        String token = sha256(device + ":" + str(req, "timeStamp") + ":" + str(req, "packageName"));
        long expiry = System.currentTimeMillis() + 1000L * data.get("tokenLifetimeSeconds").getAsLong();
        Map<String, Object> gen = new LinkedHashMap<>();
        gen.put("dailyRecordId", "day-" + token.substring(0, 8));
        gen.put("distributeType", str(req, "knowType"));
        gen.put("nullityTime", expiry);
        gen.put("tokenValue", token);
        tokens.add(Map.of("deviceId", device, "tokenValue", token, "nullityTime", expiry));
        r.put("gen", gen);
        r.put("notes", "ok");
        r.put("turnBack", 200);
        return r;
    }

    private Object userRecord(JsonObject req) {
        return recorder(req, has(req, "machineId"), "machineId missing", userRecords);
    }

    private Object adEvent(JsonObject req) {
        return recorder(req, has(req, "machineId") && has(req, "scene"), "machineId and scene are required", adEvents);
    }

    private Object recorder(JsonObject req, boolean ok, String refusal, List<Map<String, Object>> store) {
        if (ok) store.add(map(req));
        Map<String, Object> gen = new LinkedHashMap<>();
        gen.put("dailyRecordId", ok ? "rec-" + ids.incrementAndGet() : "");
        gen.put("distributeType", str(req, "scene"));
        gen.put("retCode", ok ? "0" : "400");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("explain", ok ? "stored" : refusal);
        r.put("gen", gen);
        r.put("ment", ok ? 200 : 400);
        return r;
    }

    private Object appConfig(JsonObject req) {
        Map<String, Object> r = new LinkedHashMap<>();
        boolean ok = has(req, "installationNum");
        r.put("backState", ok ? 200 : 400);
        r.put("footNote", ok ? "ok" : "installationNum missing");
        if (ok) r.put("record", data.get("record"));
        return r;
    }

    private Object servers(JsonObject req) {
        boolean ok = has(req, "prepareId");
        JsonArray list = new JsonArray();
        if (ok) for (JsonElement e : data.getAsJsonArray("servers")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.remove("listen");
            s.remove("config");
            list.add(s);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("annotate", ok ? "ok" : "prepareId missing");
        r.put("intel", list);
        r.put("ship", ok ? 200 : 400);
        return r;
    }

    private Object nodeConfig(JsonObject req) {
        Map<String, Object> r = new LinkedHashMap<>();
        JsonObject node = null;
        if (has(req, "panelPointId")) {
            nodeRequests.add(map(req));
            String id = str(req, "panelPointId").replaceAll("\\.0+$", "");
            for (JsonElement e : data.getAsJsonArray("servers"))
                if (e.getAsJsonObject().get("evidenceId").getAsString().equals(id)) node = e.getAsJsonObject();
        }
        if (node == null) {
            r.put("condition", has(req, "panelPointId") ? 404 : 400);
            r.put("message", has(req, "panelPointId") ? "unknown node" : "panelPointId missing");
            return r;
        }
        JsonObject info = node.getAsJsonObject("config").deepCopy();
        info.add("guardVpnProFile", new JsonObject());
        if (has(req, "implementor")) info.addProperty("useTo", str(req, "implementor"));
        r.put("condition", 200);
        r.put("information", info);
        r.put("message", "ok");
        return r;
    }

    private Object ads(String channel, JsonObject req) {
        boolean ok = has(req, "engineId");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("backState", ok ? 200 : 400);
        r.put("footNote", ok ? "channel " + channel : "engineId missing");
        r.put("intel", ok ? data.get("ads") : new JsonArray());
        return r;
    }

    private Object adRevenue(JsonObject req) {
        boolean ok = has(req, "advertisingId") && has(req, "numer");
        Map<String, Object> r = new LinkedHashMap<>();
        Map<String, Object> d = new LinkedHashMap<>();
        if (ok) adRevenues.add(map(req));
        double micros = has(req, "tinyValue") ? req.get("tinyValue").getAsDouble() : 0;
        d.put("analysisId", ok ? "rev-" + ids.incrementAndGet() : "");
        d.put("codeValue", ok ? String.format(Locale.ROOT, "%.6f %s", micros / 1e6, str(req, "cash")).trim() : "");
        d.put("distributeType", ok ? str(req, "handleType") : "");
        r.put("backState", ok ? 200 : 400);
        r.put("data", d);
        r.put("explanatoryNote", ok ? "stored" : "advertisingId and numer are required");
        return r;
    }

    private Object ip(JsonObject req, String caller) {
        String address = str(req, "ipAddress").trim();
        JsonObject found = null;
        if (address.isEmpty()) {
            found = data.getAsJsonObject("ownAddress").deepCopy();
            found.addProperty("addressIp", caller);
        } else {
            for (JsonElement e : data.getAsJsonArray("ipTable"))
                if (address.equals(e.getAsJsonObject().get("addressIp").getAsString())) found = e.getAsJsonObject();
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("form", found != null ? 200 : 404);
        if (found != null) r.put("metadata", found);
        r.put("notes", found != null ? "ok" : "unknown address " + address);
        return r;
    }

    private Object feedbackCall(JsonObject req) {
        boolean ok = !str(req, "substance").trim().isEmpty();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("annotate", ok ? "thanks" : "empty feedback");
        if (ok) {
            String id = "fb-" + ids.incrementAndGet();
            Map<String, Object> stored = map(req);
            stored.put("translateId", id);
            feedback.add(stored);
            r.put("intel", Map.of("translateId", id));
        }
        r.put("turnBack", ok ? 200 : 400);
        return r;
    }

    // ---- VPN node stand-ins: TCP echo on loopback ----

    private static int nodePort(JsonObject server) {
        Matcher m = REMOTE.matcher(server.getAsJsonObject("config").get("clientBase").getAsString());
        if (!m.find()) throw new IllegalArgumentException("no 'remote HOST PORT' in node " + server.get("evidenceId"));
        return Integer.parseInt(m.group(2));
    }

    private void listenNode(int port) {
        ServerSocket ss;
        try {
            ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            System.err.println("backend stand-in: node port " + port + " not opened: " + e);
            return;
        }
        synchronized (nodeSockets) { nodeSockets.add(ss); }
        pool.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    synchronized (nodeSockets) {
                        if (ss.isClosed()) { s.close(); return; }
                        nodeSockets.add(s);
                    }
                    pool.execute(() -> echo(s));
                } catch (IOException | RejectedExecutionException e) {
                    return;
                }
            }
        });
    }

    private void echo(Socket s) {
        try (s; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                echoedBytes.addAndGet(n);
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            synchronized (nodeSockets) { nodeSockets.remove(s); }
        }
    }

    // ---- helpers ----

    private String decrypt(String base64) {
        try {
            byte[] key = data.get("aesKey").getAsString().getBytes(StandardCharsets.US_ASCII);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static JsonObject json(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static boolean has(JsonObject o, String key) {
        return !str(o, key).isEmpty();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(JsonObject o) {
        return GSON.fromJson(o, LinkedHashMap.class);
    }

    private static Map<String, Object> msg(String text) {
        return Map.of("message", text);
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static String sha256(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Map<String, Object>> sync() {
        return Collections.synchronizedList(new ArrayList<>());
    }

    private static List<Map<String, Object>> copy(List<Map<String, Object>> list) {
        synchronized (list) { return new ArrayList<>(list); }
    }
}
