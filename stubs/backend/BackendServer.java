/*
 * Stand-in for the wallpaper backend (https://api2.example/ in RetrofitNetwork): a small HTTP
 * server that answers LaunRequest's paths from the catalogue in stubs/backend/data (or the folder
 * named by the system property "backend.data") and serves the media files under it.
 * Start: BackendServer.start(port) (0 = any free port), or main with the port (default 8089).
 * Signed calls need "sign" as SecurityMgr.mdEncryption computes it, else they answer ret 1. Lists
 * page by page (1-based) and pageSize; a page past the end is empty. URLs in the data are written
 * relative ("/media/...") and go out prefixed with this server's address.
 * Data: catalogue.json holds the wallpapers of each kind ("3d", "4k", "lighting", "clock"), the
 * wallpaper categories (with their wallpaper ids), the game categories with their games and the
 * ids of the pushed games; switch.json and config.json are served as they are; media/ and games/
 * hold the files the URLs name.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import security.mobo.security.SecurityMgr;

public class BackendServer {

    private final File dataDir;
    private final JsonObject catalogue;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();

    private BackendServer(int port) throws IOException {
        dataDir = new File(System.getProperty("backend.data", "stubs/backend/data")).getCanonicalFile();
        catalogue = read("catalogue.json").getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in at " + backend.baseUrl() + " serving " + backend.dataDir);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The feedback posts received so far, each as its form fields. */
    public List<Map<String, String>> feedbacks() {
        return feedbacks;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath();
            JsonElement answer = answer(path, params);
            File file = new File(dataDir, path).getCanonicalFile();
            if (answer != null) {
                send(exchange, 200, "application/json", absolute(answer).toString().getBytes(StandardCharsets.UTF_8));
            } else if ((path.startsWith("/media/") || path.startsWith("/games/")) && file.isFile()
                    && file.getPath().startsWith(dataDir.getPath())) {
                String name = file.getName();
                send(exchange, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                        : "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON answer for an API path, or null when the path is not one. */
    private JsonElement answer(String path, Map<String, String> params) throws IOException {
        switch (path) {
            case "/config/switch":
                return read("switch.json");
            case "/config/app":
                return read("config.json");
            case "/feedback":
                feedbacks.add(params);
                return envelope(new JsonObject());
            case "/category/all": case "/category/wallpapers": case "/wallpaper/3d": case "/wallpaper/4k":
            case "/wallpaper/lighting": case "/wallpaper/clock": case "/wallpaper/4d": case "/game/categories":
            case "/game/category": case "/game/push":
                break;
            default:
                return null;
        }
        Map<String, String> unsigned = new HashMap<>(params);
        unsigned.remove("sign");
        if (!SecurityMgr.mdEncryption(null, unsigned).equals(params.get("sign"))) {
            JsonObject error = new JsonObject();
            error.addProperty("ret", 1);
            error.addProperty("msg", "bad sign");
            return error;
        }
        switch (path) {
            case "/category/all": {
                JsonObject groups = new JsonObject();
                for (JsonElement e : catalogue.getAsJsonArray("categories")) {
                    JsonObject category = e.getAsJsonObject().deepCopy();
                    String type = category.get("w_type").getAsString();
                    category.remove("wallpapers");
                    if (!groups.has(type)) {
                        groups.add(type, new JsonArray());
                    }
                    groups.getAsJsonArray(type).add(category);
                }
                return envelope(groups);
            }
            case "/category/wallpapers": {
                JsonArray list = new JsonArray();
                JsonObject category = find(catalogue.getAsJsonArray("categories"), "cate_id", params.get("cate_id"));
                if (category != null) {
                    for (JsonElement id : category.getAsJsonArray("wallpapers")) {
                        JsonObject item = find(catalogue.getAsJsonArray(category.get("w_type").getAsString()), "id", id.getAsString());
                        item.addProperty("hasLock", item.get("is_free").getAsInt() == 0);
                        list.add(item);
                    }
                }
                return envelope(page(list, params));
            }
            case "/wallpaper/3d": case "/wallpaper/4d":
                return envelope(page(catalogue.getAsJsonArray("3d"), params));
            case "/wallpaper/4k":
                return envelope(page(catalogue.getAsJsonArray("4k"), params));
            case "/wallpaper/lighting":
                return envelope(page(catalogue.getAsJsonArray("lighting"), params));
            case "/wallpaper/clock":
                return envelope(page(catalogue.getAsJsonArray("clock"), params));
            case "/game/categories": {
                // limit = at most that many games in each category
                JsonArray list = new JsonArray();
                for (JsonElement e : page(catalogue.getAsJsonArray("games"), params)) {
                    JsonObject category = e.getAsJsonObject().deepCopy();
                    JsonArray items = category.getAsJsonArray("items");
                    category.add("items", slice(items, 0, number(params.get("limit"), items.size())));
                    list.add(category);
                }
                return envelope(list);
            }
            case "/game/category": {
                JsonObject category = find(catalogue.getAsJsonArray("games"), "cate_id", params.get("cate_id"));
                return envelope(page(category == null ? new JsonArray() : category.getAsJsonArray("items"), params));
            }
            default: {
                JsonArray list = new JsonArray();
                for (JsonElement id : catalogue.getAsJsonArray("push_games")) {
                    for (JsonElement category : catalogue.getAsJsonArray("games")) {
                        JsonObject game = find(category.getAsJsonObject().getAsJsonArray("items"), "id", id.getAsString());
                        if (game != null) {
                            list.add(game);
                        }
                    }
                }
                return envelope(page(list, params));
            }
        }
    }

    private JsonElement read(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static JsonObject envelope(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.add("data", data);
        return answer;
    }

    /** A copy of the element whose member matches value, or null. */
    private static JsonObject find(JsonArray array, String member, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(member).getAsString().equals(value)) {
                return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    private static JsonArray page(JsonArray all, Map<String, String> params) {
        int size = number(params.get("pageSize"), 20);
        int from = (Math.max(number(params.get("page"), 1), 1) - 1) * size;
        return slice(all, from, from + size);
    }

    private static JsonArray slice(JsonArray all, int from, int to) {
        JsonArray part = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(to, all.size()); i++) {
            part.add(all.get(i).deepCopy());
        }
        return part;
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A copy in which every string starting with "/" is prefixed with the base URL. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            e.getAsJsonArray().forEach(x -> copy.add(absolute(x)));
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> copy.add(x.getKey(), absolute(x.getValue())));
            return copy;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(baseUrl() + e.getAsString().substring(1));
        }
        return e;
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
