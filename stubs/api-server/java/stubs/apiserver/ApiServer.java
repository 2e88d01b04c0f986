// Stand-in for the city's road-side API server, used by the tests and the README's start on this machine.
package stubs.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's /api/v2/ calls from memory. Road sides and FAQ come from the class path
 * (roadsides.json, faqs.json); users live only as long as the server.
 */
public class ApiServer {

    private static final String BASE = "/api/v2/";
    private static final double EARTH_RADIUS_M = 6371000.0;

    /** One user: the notification token, the parked road side (or null) and the favorites with their notify flag. */
    private static class User {
        final String id = UUID.randomUUID().toString();
        String token;
        String parking;
        final Map<String, Boolean> favorites = new LinkedHashMap<>();
    }

    /** An answer: status and JSON body (null for none). */
    private record Reply(int status, String body) {
        static final Reply OK = new Reply(200, "{}");

        static Reply of(JsonElement body) {
            return new Reply(200, body.toString());
        }

        static Reply error(int status) {
            return new Reply(status, null);
        }
    }

    private final String apiKey;
    private final Map<String, JsonObject> roadSides = new LinkedHashMap<>();
    private final JsonObject faqs;
    private final Map<String, User> users = new HashMap<>();
    private volatile boolean surveyEnabled;
    private HttpServer server;
    private ExecutorService executor;

    public ApiServer(String apiKey) {
        this.apiKey = apiKey;
        for (JsonElement roadSide : readResource("/roadsides.json").getAsJsonArray()) {
            JsonObject o = roadSide.getAsJsonObject();
            roadSides.put(o.get("roadSideID").getAsString(), o);
        }
        faqs = readResource("/faqs.json").getAsJsonObject();
    }

    /** Binds 127.0.0.1 on the port (0 = any free one) and returns the port in use. */
    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void setSurveyEnabled(boolean surveyEnabled) {
        this.surveyEnabled = surveyEnabled;
    }

    /** Arguments: port (default 8080) and API key (default LavalApiKey); runs until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String key = args.length > 1 ? args[1] : "LavalApiKey";
        ApiServer apiServer = new ApiServer(key);
        apiServer.start(port);
        System.out.println(apiServer.url());
    }

    private static JsonElement readResource(String name) {
        InputStream in = ApiServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException(name + " is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Lenient parsing skips the leading // comment of the data files.
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Reply reply;
            if (!apiKey.equals(exchange.getRequestHeaders().getFirst("ApiKey"))) {
                reply = Reply.error(401);
            } else {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("UserId"),
                        new String(body, StandardCharsets.UTF_8));
            }
            if (reply.body() == null) {
                exchange.sendResponseHeaders(reply.status(), -1);
            } else {
                byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(reply.status(), bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
    }

    /** Works out the answer; synchronized so the user state stays consistent across the pool's threads. */
    private synchronized Reply route(String method, String path, String query, String userId, String body) {
        if (!path.startsWith(BASE)) {
            return Reply.error(404);
        }
        String[] p = path.substring(BASE.length()).split("/");
        try {
            if (p.length == 1 && p[0].equals("roadsides")) {
                return !method.equals("GET") ? Reply.error(405) : nearby(query);
            }
            if (p.length == 1 && p[0].equals("users")) {
                if (method.equals("POST")) {
                    User user = new User();
                    users.put(user.id, user);
                    return Reply.of(toJson(user));
                }
                if (!method.equals("GET")) {
                    return Reply.error(405);
                }
                User user = users.get(userId);
                return user == null ? Reply.error(401) : Reply.of(toJson(user));
            }
            if (p.length == 2 && p[0].equals("users") && p[1].equals("token")) {
                if (!method.equals("PUT")) {
                    return Reply.error(405);
                }
                User user = users.get(userId);
                if (user == null) {
                    return Reply.error(401);
                }
                JsonElement token = JsonParser.parseString(body).getAsJsonObject().get("token");
                if (token == null || !token.isJsonPrimitive()) {
                    return Reply.error(400);
                }
                user.token = token.getAsString();
                return Reply.OK;
            }
            if (p.length == 1 && p[0].equals("faqs")) {
                return !method.equals("GET") ? Reply.error(405) : Reply.of(faqs);
            }
            if (p.length == 1 && p[0].equals("configuration")) {
                if (!method.equals("GET")) {
                    return Reply.error(405);
                }
                JsonObject settings = new JsonObject();
                settings.addProperty("isSurveyEnabled", surveyEnabled);
                return Reply.of(settings);
            }
            if (p.length == 2 && p[0].equals("roadsides")) {
                if (!method.equals("GET")) {
                    return Reply.error(405);
                }
                JsonObject roadSide = roadSides.get(p[1]);
                return roadSide == null ? Reply.error(404) : Reply.of(roadSide);
            }
            if (p.length == 3 && p[0].equals("roadsides")) {
                return roadSideAction(method, p[1], p[2], users.get(userId), body);
            }
        } catch (JsonParseException | IllegalStateException e) {
            // A request body that is not the expected JSON.
            return Reply.error(400);
        }
        return Reply.error(404);
    }

    /** GET roadsides: the road sides whose center lies within radius metres of the point. */
    private Reply nearby(String query) {
        Map<String, String> q = new HashMap<>();
        double lng, lat, radius;
        try {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            lng = Double.parseDouble(q.get("longitude"));
            lat = Double.parseDouble(q.get("latitude"));
            radius = Double.parseDouble(q.get("radius"));
        } catch (NullPointerException | IllegalArgumentException e) {
            // Missing, undecodable or non-numeric parameter.
            return Reply.error(400);
        }
        if (!Double.isFinite(lng) || !Double.isFinite(lat) || !Double.isFinite(radius)) {
            return Reply.error(400);
        }
        JsonArray found = new JsonArray();
        for (JsonObject roadSide : roadSides.values()) {
            JsonArray c = roadSide.getAsJsonObject("center").getAsJsonArray("coordinates");
            if (distance(lat, lng, c.get(1).getAsDouble(), c.get(0).getAsDouble()) <= radius) {
                found.add(roadSide);
            }
        }
        return Reply.of(found);
    }

    /** POST/DELETE park and favorite, PUT notify on one road side for the calling user. */
    private Reply roadSideAction(String method, String id, String action, User user, String body) {
        boolean known = action.equals("park") || action.equals("favorite") || action.equals("notify");
        if (!known) {
            return Reply.error(404);
        }
        boolean allowed = action.equals("notify") ? method.equals("PUT") : method.equals("POST") || method.equals("DELETE");
        if (!allowed) {
            return Reply.error(405);
        }
        if (user == null) {
            return Reply.error(401);
        }
        if (!roadSides.containsKey(id)) {
            return Reply.error(404);
        }
        if (action.equals("park")) {
            // At most one parking per user: a new one replaces the previous one.
            if (method.equals("POST")) {
                user.parking = id;
                return Reply.OK;
            }
            if (!id.equals(user.parking)) {
                return Reply.error(404);
            }
            user.parking = null;
            return Reply.OK;
        }
        if (action.equals("favorite")) {
            if (method.equals("POST")) {
                user.favorites.put(id, true);
                return Reply.OK;
            }
            return user.favorites.remove(id) == null ? Reply.error(404) : Reply.OK;
        }
        JsonElement notify = JsonParser.parseString(body);
        if (!notify.isJsonPrimitive() || !notify.getAsJsonPrimitive().isBoolean()) {
            return Reply.error(400);
        }
        if (!user.favorites.containsKey(id)) {
            return Reply.error(404);
        }
        user.favorites.put(id, notify.getAsBoolean());
        return Reply.OK;
    }

    private JsonObject toJson(User user) {
        JsonArray favorites = new JsonArray();
        user.favorites.keySet().forEach(id -> favorites.add(roadSides.get(id)));
        JsonArray parkings = new JsonArray();
        if (user.parking != null) {
            parkings.add(roadSides.get(user.parking));
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.add("favorites", favorites);
        o.add("parkings", parkings);
        return o;
    }

    /** Haversine distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
    }
}
