/*
 * Stand-in for the vendor's HTTP servers (weather, firmware check, IR brands, IR code lists and
 * IR code files, news) on 127.0.0.1:18080. Every answer is built from the request and the JSON
 * data files in stubs/data/ (read relative to the working directory, the project root).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HttpStandIn {
    public static final int DEFAULT_PORT = 18080;
    static final String BIN_PREFIX = "/static/irext-binaries_20191006/";
    static final int NEWS_PAGE = 3;
    private static final Pattern BIN_NAME = Pattern.compile("irda_(\\d+)_(\\d+)_(\\d+)\\.bin");
    private static final Gson GSON = new Gson();

    private final int port;
    private final Path data = Paths.get(System.getProperty("sku.standin.data", "stubs/data"));
    private final AtomicInteger weatherTurn = new AtomicInteger();
    private HttpServer server;
    private ExecutorService executor;

    public HttpStandIn() { this(Integer.getInteger("sku.http.port", DEFAULT_PORT)); }

    public HttpStandIn(int port) { this.port = port; }

    public synchronized HttpStandIn start() throws IOException {
        if (server != null) return this;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        Thread starter = new Thread(server::start);   // the dispatcher thread inherits daemon from its starter
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** The bound port (useful when constructed with port 0). */
    public synchronized int port() { return server == null ? port : server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            boolean post = method.equals("POST"), get = method.equals("GET");
            try {
                JsonObject req = request(ex, ex.getRequestBody().readAllBytes());
                if (path.equals("/api/weather") && (get || post)) send(ex, 200, weather(req));
                else if (path.equals("/api/upd") && post) send(ex, 200, upgrades(req));
                else if (path.equals("/api/irext/brand") && post) send(ex, 200, brands(req));
                else if (path.equals("/api/irext/bin") && post) send(ex, 200, binaries(req));
                else if (path.equals("/sku/getCoridgyNews") && post) send(ex, 200, news(ex, req));
                else if (path.startsWith(BIN_PREFIX) && get) codeFile(ex, path.substring(BIN_PREFIX.length()));
                else if (path.matches("/news/\\d+\\.html") && get) newsPage(ex, path);
                else send(ex, 404, result(404, "not found: " + method + " " + path, null));
            } catch (RuntimeException e) {   // malformed JSON or fields of the wrong kind
                send(ex, 400, result(400, "bad request: " + e, null));
            }
        } finally {
            ex.close();
        }
    }

    /** The JSON body merged over the query parameters; {} when neither is given. */
    private static JsonObject request(HttpExchange ex, byte[] body) {
        JsonObject req = new JsonObject();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                String[] p = kv.split("=", 2);
                req.addProperty(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
                        p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            GSON.fromJson(text, JsonObject.class).entrySet().forEach(e -> req.add(e.getKey(), e.getValue()));
        }
        return req;
    }

    // ---------------------------------------------------------------- answers

    /** A "cond_code" in the request picks that condition; otherwise the conditions take turns. */
    private JsonObject weather(JsonObject req) throws IOException {
        JsonArray all = load("weather.json").getAsJsonArray();
        if (req.has("cond_code")) {
            for (JsonElement w : all) {
                if (w.getAsJsonObject().get("cond_code").equals(req.get("cond_code"))) return result(0, "ok", w);
            }
            return result(1, "no weather for cond_code " + req.get("cond_code"), null);
        }
        // Without a cond_code, each request gets the next entry of weather.json in turn (for
        // example, with 4 entries the fifth request gets the first again), and every other request
        // field is ignored. The vendor's weather server reports actual weather instead.
        return result(0, "ok", all.get(Math.floorMod(weatherTurn.getAndIncrement(), all.size())));
    }

    /** The firmware list (a bare array, as the app reads it); a "model" narrows it to that model. */
    private JsonArray upgrades(JsonObject req) throws IOException {
        JsonArray all = load("upd.json").getAsJsonArray(), out = new JsonArray();
        for (JsonElement e : all) {
            if (!req.has("model") || e.getAsJsonObject().getAsJsonArray("support").contains(req.get("model"))) out.add(e);
        }
        return out;
    }

    /** {"categoryId": 1 air conditioner | 7 fan} → that category's brands. */
    private JsonObject brands(JsonObject req) throws IOException {
        JsonArray brands = category(req);
        if (brands == null) return result(1, "unknown category " + req.get("categoryId"), new JsonArray());
        JsonArray out = new JsonArray();
        for (JsonElement b : brands) {
            JsonObject o = new JsonObject();
            o.add("category_id", req.get("categoryId"));
            o.add("id", b.getAsJsonObject().get("id"));
            o.add("name", b.getAsJsonObject().get("name"));
            out.add(o);
        }
        return result(0, "ok", out);
    }

    /** {"categoryId", "brandId"} → the code-set file names of that brand. */
    private JsonObject binaries(JsonObject req) throws IOException {
        JsonArray brands = category(req);
        if (brands != null && req.has("brandId")) {
            for (JsonElement b : brands) {
                if (b.getAsJsonObject().get("id").getAsInt() == req.get("brandId").getAsInt()) {
                    return result(0, "ok", b.getAsJsonObject().get("bins"));
                }
            }
        }
        return result(1, "unknown category/brand " + req.get("categoryId") + "/" + req.get("brandId"), new JsonArray());
    }

    private JsonArray category(JsonObject req) throws IOException {
        JsonObject all = load("irext.json").getAsJsonObject();
        String id = req.has("categoryId") ? req.get("categoryId").getAsString() : "";
        return all.has(id) ? all.getAsJsonArray(id) : null;
    }

    /**
     * One IR code set, made from its file name irda_<category>_<brand>_<n>.bin (it must be listed in
     * irext.json): "IR", category, brand (2 bytes), n, 8 bytes of the name's SHA-256, then the 8-bit
     * sum of all bytes before it. Even n get a wrong sum. Panel.acceptsCode accepts a code whose sum
     * is right and whose category fits the match request's code type, so odd sets match and even
     * sets are rejected.
     */
    static byte[] codeFile(String name) {
        Matcher m = BIN_NAME.matcher(name);
        if (!m.matches()) return null;
        int category = Integer.parseInt(m.group(1)), brand = Integer.parseInt(m.group(2)), n = Integer.parseInt(m.group(3));
        byte[] f = new byte[15];
        f[0] = 'I';
        f[1] = 'R';
        f[2] = (byte) category;
        f[3] = (byte) (brand >> 8);
        f[4] = (byte) brand;
        f[5] = (byte) n;
        try {
            System.arraycopy(MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8)), 0, f, 6, 8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        f[14] = (byte) (PanelStandIn.crc(f, 14) + (n % 2 == 0 ? 1 : 0));
        return f;
    }

    private void codeFile(HttpExchange ex, String name) throws IOException {
        for (Map.Entry<String, JsonElement> category : load("irext.json").getAsJsonObject().entrySet()) {
            for (JsonElement b : category.getValue().getAsJsonArray()) {
                if (b.getAsJsonObject().getAsJsonArray("bins").contains(new JsonPrimitive(name))) {
                    send(ex, 200, "application/octet-stream", codeFile(name));
                    return;
                }
            }
        }
        send(ex, 404, result(404, "no code set " + name, null));
    }

    /**
     * {"url": ""} → the first page; {"url": <an item's url>} → the page after that item; an unknown
     * url → an empty page. Item urls are news/<id>.html on this server.
     */
    private JsonObject news(HttpExchange ex, JsonObject req) throws IOException {
        JsonArray all = load("news.json").getAsJsonArray(), page = new JsonArray();
        String after = req.has("url") ? req.get("url").getAsString() : "";
        int start = 0;
        if (!after.isEmpty()) {
            start = all.size();
            for (int i = 0; i < all.size(); i++) if (after.equals(newsUrl(ex, all.get(i)))) start = i + 1;
        }
        for (int i = start; i < Math.min(all.size(), start + NEWS_PAGE); i++) {
            JsonObject item = new JsonObject();
            item.add("title", all.get(i).getAsJsonObject().get("title"));
            item.addProperty("url", newsUrl(ex, all.get(i)));
            page.add(item);
        }
        return result(0, "ok", page);
    }

    private static String newsUrl(HttpExchange ex, JsonElement item) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort())
                + "/news/" + item.getAsJsonObject().get("id").getAsInt() + ".html";
    }

    private void newsPage(HttpExchange ex, String path) throws IOException {
        int id = Integer.parseInt(path.replaceAll("\\D", ""));
        for (JsonElement e : load("news.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                String title = e.getAsJsonObject().get("title").getAsString();
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + title + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 404, result(404, "no news " + id, null));
    }

    // ---------------------------------------------------------------- helpers

    private JsonElement load(String file) throws IOException {
        return GSON.fromJson(Files.readString(data.resolve(file)), JsonElement.class);
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("data", data);
        return r;
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpStandIn http = new HttpStandIn(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("sku.http.port", DEFAULT_PORT)).start();
        System.out.println("HTTP stand-in on " + http.baseUrl() + " serving " + http.data.toAbsolutePath());
        try {
            Thread.currentThread().join();   // its threads are daemons
        } catch (InterruptedException e) {
            http.stop();
        }
    }
}
