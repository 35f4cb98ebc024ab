/*
 * Stand-in for the app's own backends, which cannot be reached here: its config server (remote
 * config, top-sites file, tracking postback, search suggestions, file downloads) and the push
 * SDK's server (user/addUser, user/refreshToken, events). One small HTTP server on 127.0.0.1 that
 * does their work for real from the plain data files beside it (config.json, top_sites.json,
 * words.txt, files/), answering the config and the top-sites file through the app's codec
 * (com.web.browser.utils.SecureUtils).
 *
 * It listens on the default port of the URL in config_url.txt (80 for http), since the app drops
 * the port when it rebuilds the config URL. GET /recorded shows what it received; each request is
 * also logged on stdout.
 *
 * usage: java -cp <app classes + class path> server.Server [dataDir [port]]
 *        (dataDir defaults to stubs/server, port to the config URL's default port)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.web.browser.utils.SecureUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class Server {
    private final Path dataDir;
    private final String configPath;
    private final HttpServer http;

    // What the server received, shown by GET /recorded.
    private Map<String, String> lastConfigQuery = new LinkedHashMap<>();
    private Map<String, String> lastParams = new LinkedHashMap<>();
    private final List<Map<String, String>> postbacks = new ArrayList<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final List<String> suggestQueries = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : defaultPort(configUrl(data));
        start(data, port);
    }

    public static Server start(Path dataDir, int port) throws IOException {
        Server server = new Server(dataDir, port);
        server.http.start();
        log("listening on http://127.0.0.1:" + server.http.getAddress().getPort()
                + " (config at " + server.configPath + ", data " + dataDir.toAbsolutePath() + ")");
        return server;
    }

    private Server(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.configPath = URI.create(configUrl(dataDir)).getPath();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public void stop() {
        http.stop(0);
    }

    // ---- plain data, shared with Encode ----

    static String configUrl(Path dataDir) throws IOException {
        return read(dataDir.resolve("config_url.txt")).trim();
    }

    static int defaultPort(String url) throws IOException {
        return URI.create(url).toURL().getDefaultPort();
    }

    /**
     * config.json as compact JSON (checked on the way). When it leaves out adblock/dataSignature,
     * that is set to the SHA-256 (hex) of the file of files/ that adblock/dataUrl names.
     */
    static String configText(Path dataDir) throws Exception {
        JSONObject config = new JSONObject(read(dataDir.resolve("config.json")));
        JSONObject adblock = config.optJSONObject("adblock");
        if (adblock != null && !adblock.has("dataSignature") && adblock.has("dataUrl")) {
            Path list = dataDir.resolve("files").resolve(
                    Paths.get(URI.create(adblock.getString("dataUrl")).getPath()).getFileName().toString());
            if (Files.isRegularFile(list)) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(list))) {
                    hex.append(String.format("%02x", b));
                }
                adblock.put("dataSignature", hex.toString());
            }
        }
        return config.toString();
    }

    /** top_sites.json as the app reads it: each "color" becomes a solid PNG data: URL thumbnail. */
    static String topSitesText(Path dataDir) throws Exception {
        JSONArray sites = new JSONArray(read(dataDir.resolve("top_sites.json")));
        for (int i = 0; i < sites.length(); i++) {
            JSONObject site = sites.getJSONObject(i);
            String color = (String) site.remove("color");
            if (color != null) {
                site.put("image", new JSONObject().put("thumb", "data:image/png;base64,"
                        + Base64.getEncoder().encodeToString(solidPng(Integer.parseInt(color.substring(1), 16)))));
            }
        }
        return sites.toString();
    }

    static byte[] solidPng(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        try {
            log(ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.equals(configPath)) {
                onConfig(ex, query);
            } else if (path.equals("/suggest")) {
                onSuggest(ex, query.get("q"));
            } else if (path.equals("/sdk/events")) {
                onEvent(ex, readBody(ex));
            } else if (path.equals("/sdk/user/addUser") || path.equals("/sdk/user/refreshToken")) {
                onUser(ex, path.substring("/sdk/".length()), parseForm(readBody(ex)));
            } else if (path.startsWith("/files/")) {
                onFile(ex, path.substring("/files/".length()));
            } else if (path.equals("/recorded")) {
                send(ex, 200, "application/json", recorded().toString(2));
            } else {
                JSONObject config = new JSONObject(configText(dataDir));
                if (path.equals(pathOf(config.optJSONObject("homepage"), "topSitesUrl"))) {
                    send(ex, 200, "application/octet-stream", SecureUtils.encrypt(topSitesText(dataDir)));
                } else if (isPostback(config, path)) {
                    onPostback(ex);
                } else {
                    send(ex, 404, "text/plain", "not found");
                }
            }
        } catch (Exception e) {
            log("error: " + e);
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The config through the codec, with a Date header; keeps the decoded params of the query. */
    private void onConfig(HttpExchange ex, Map<String, String> query) throws Exception {
        Map<String, String> params = parseForm(SecureUtils.decrypt(query.getOrDefault("params", "")));
        synchronized (this) {
            lastConfigQuery = query;
            lastParams = params;
        }
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("Date", date.format(new Date()));
        send(ex, 200, "text/plain; charset=utf-8", SecureUtils.encrypt(configText(dataDir)));
    }

    /** {"query":q,"suggestions":[...]}: the words of words.txt that start with q. */
    private void onSuggest(HttpExchange ex, String q) throws Exception {
        String prefix = q == null ? "" : q.trim().toLowerCase(Locale.US);
        JSONArray suggestions = new JSONArray();
        if (!prefix.isEmpty()) {
            for (String word : read(dataDir.resolve("words.txt")).split("\n")) {
                if (word.trim().toLowerCase(Locale.US).startsWith(prefix) && suggestions.length() < 8) {
                    suggestions.put(word.trim());
                }
            }
        }
        synchronized (this) {
            suggestQueries.add(q);
        }
        send(ex, 200, "application/json; charset=utf-8",
                new JSONObject().put("query", q == null ? "" : q).put("suggestions", suggestions).toString());
    }

    private boolean isPostback(JSONObject config, String path) {
        JSONArray rules = config.optJSONObject("tracking") == null ? null
                : config.optJSONObject("tracking").optJSONArray("rules");
        for (int i = 0; rules != null && i < rules.length(); i++) {
            String prefix = pathOf(rules.optJSONObject(i), "postBackUrl");
            if (prefix != null && path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The path of the URL at key, up to its first "{" placeholder; null when absent. */
    private static String pathOf(JSONObject object, String key) {
        String url = object == null ? "" : object.optString(key, "");
        if (url.isEmpty()) {
            return null;
        }
        int brace = url.indexOf('{');
        return URI.create(brace < 0 ? url : url.substring(0, brace)).getPath();
    }

    private void onPostback(HttpExchange ex) throws IOException {
        Map<String, String> postback = new LinkedHashMap<>();
        postback.put("path", ex.getRequestURI().getPath());
        postback.putAll(parseForm(ex.getRequestURI().getRawQuery()));
        synchronized (this) {
            postbacks.add(postback);
        }
        send(ex, 200, "text/plain", "OK");
    }

    /** The push SDK's event sink: records the JSON body. */
    private void onEvent(HttpExchange ex, String body) throws Exception {
        JSONObject event = new JSONObject(body);
        synchronized (this) {
            events.add(event);
        }
        send(ex, 200, "application/json", "{\"status\":\"1\"}");
    }

    /** The push SDK's user/addUser and user/refreshToken (form fields). */
    private void onUser(HttpExchange ex, String call, Map<String, String> form) throws Exception {
        // A user is its package and android_id (the SDK leaves android_id out when the device has
        // none; then its first token stands for it).
        String key = form.get("package") + "/" + (form.containsKey("android_id") ? form.get("android_id")
                : call.equals("user/refreshToken") ? form.get("old_token") : form.get("token"));
        JSONObject answer = new JSONObject().put("status", "1");
        synchronized (this) {
            if (call.equals("user/addUser")) {
                if (users.containsKey(key)) {
                    users.get(key).put("token", form.get("token"));
                    answer = new JSONObject().put("status", "0")
                            .put("error", new JSONObject().put("title", "user exists"));
                } else {
                    users.put(key, form);
                }
            } else {
                Map<String, String> user = users.get(key);
                for (Map<String, String> known : users.values()) {
                    if (user == null && known.get("token") != null && known.get("token").equals(form.get("old_token"))) {
                        user = known;
                    }
                }
                if (user == null) {
                    users.put(key, form);
                } else {
                    user.putAll(form);
                }
            }
        }
        send(ex, 200, "application/json", answer.toString());
    }

    /** A file of files/ as an attachment, named by Content-Disposition. */
    private void onFile(HttpExchange ex, String name) throws IOException {
        Path file = dataDir.resolve("files").resolve(name);
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        synchronized (this) {
            downloads.add(name);
        }
        String type = Files.probeContentType(file);
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    private synchronized JSONObject recorded() throws Exception {
        JSONObject users = new JSONObject();
        for (Map.Entry<String, Map<String, String>> user : this.users.entrySet()) {
            users.put(user.getKey(), new JSONObject(user.getValue()));
        }
        JSONArray postbacks = new JSONArray();
        for (Map<String, String> postback : this.postbacks) {
            postbacks.put(new JSONObject(postback));
        }
        return new JSONObject()
                .put("lastConfigQuery", new JSONObject(lastConfigQuery))
                .put("lastParams", new JSONObject(lastParams))
                .put("postbacks", postbacks)
                .put("users", users)
                .put("events", new JSONArray(events))
                .put("suggestQueries", new JSONArray(suggestQueries))
                .put("downloads", new JSONArray(downloads));
    }

    // ---- helpers ----

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                map.put(pair, "");
            }
        }
        return map;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(String line) {
        System.out.println("server: " + line);
        System.out.flush();
    }
}
