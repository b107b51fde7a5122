package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * STAND-IN for the platform's HTTP and WebSocket API, which can't be had here. It serves, on one
 * loopback port, what the SDK calls: tokens, records kept in memory per project, the latest data
 * that drivers publish on MQTT, and the driver WebSocket with its config and command routes.
 * Start it with {@code mvn -q test-compile exec:java -Dexec.mainClass=stub.PlatformStub
 * -Dexec.args="--port=8080 --appkey=ak --appsecret=sk --mqtt=tcp://localhost:1883"}.
 */
public class PlatformStub {
    private static final Gson GSON = new Gson();

    private final int port;
    private final String appKey;
    private final String appSecret;
    private final String mqttUrl;
    private long tokenTtl = 3600;
    private Server server;
    private MqttClient mqtt;

    /** token -> project, and token -> expiry in epoch seconds */
    private final Map<String, String> tokenProjects = new ConcurrentHashMap<>();
    private final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    /** project -> collection -> id -> record */
    private final Map<String, Map<String, Map<String, JsonObject>>> records = new ConcurrentHashMap<>();
    /** project -> node id -> tag id -> {id, tagId, value, time} */
    private final Map<String, Map<String, Map<String, JsonObject>>> latest = new ConcurrentHashMap<>();
    /** driver id -> config text */
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    /** driver ids whose config was asked for */
    private final Set<String> configAsked = ConcurrentHashMap.newKeySet();
    /** driver id -> service id -> socket */
    private final Map<String, Map<String, Session>> drivers = new ConcurrentHashMap<>();
    private final Map<String, CompletableFuture<String>> pending = new ConcurrentHashMap<>();

    public PlatformStub(int port, String appKey, String appSecret, String mqttUrl) {
        this.port = port;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.mqttUrl = mqttUrl;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new ConcurrentHashMap<>();
        for (String arg : args) {
            String[] kv = arg.replaceFirst("^--", "").split("=", 2);
            if (kv[0].equals("config")) continue;
            opts.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        PlatformStub stub = new PlatformStub(Integer.parseInt(opts.getOrDefault("port", "8080")),
                opts.getOrDefault("appkey", "ak"), opts.getOrDefault("appsecret", "sk"), opts.get("mqtt"));
        stub.tokenTtl = Long.parseLong(opts.getOrDefault("token-ttl", "3600"));
        for (String arg : args) {
            // --config=<driverId>=<config text>
            if (arg.startsWith("--config=")) {
                String[] kv = arg.substring(9).split("=", 2);
                stub.setConfig(kv[0], kv[1]);
            }
        }
        stub.start();
        System.out.println("platform stand-in listening on 127.0.0.1:" + stub.getPort());
        stub.server.join();
    }

    public void setTokenTtl(long seconds) {
        this.tokenTtl = seconds;
    }

    public void setConfig(String driverId, String config) {
        configs.put(driverId, config);
    }

    public boolean configAsked(String driverId) {
        return configAsked.contains(driverId);
    }

    /**
     * Drops the driver's sockets without a close frame, as a lost connection does.
     */
    public void dropDriver(String driverId) throws IOException {
        for (Session session : drivers.getOrDefault(driverId, Map.of()).values()) {
            session.disconnect();
        }
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void start() throws Exception {
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        WebSocketHandler ws = new WebSocketHandler() {
            @Override
            public void configure(WebSocketServletFactory factory) {
                factory.setCreator((req, resp) -> req.getRequestPath().equals("/driver/ws")
                        ? new DriverSocket(req.getParameterMap()) : null);
            }
        };
        ws.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse resp) throws IOException {
                base.setHandled(true);
                String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                Reply reply;
                try {
                    reply = route(req.getMethod(), target, req, body);
                } catch (RuntimeException e) {
                    reply = new Reply(400, error("400", String.valueOf(e.getMessage())));
                }
                resp.setStatus(reply.status);
                resp.setContentType("application/json;charset=utf-8");
                resp.getOutputStream().write(reply.body.getBytes(StandardCharsets.UTF_8));
            }
        });
        ContextHandler context = new ContextHandler("/");
        context.setHandler(ws);
        server.setHandler(context);
        server.start();
        if (mqttUrl != null) {
            mqtt = new MqttClient(mqttUrl, "platform-stub-" + UUID.randomUUID(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            mqtt.connect(options);
            mqtt.subscribe("data/#", (topic, message) -> storeData(topic, new String(message.getPayload(), StandardCharsets.UTF_8)));
        }
    }

    public void stop() throws Exception {
        if (mqtt != null && mqtt.isConnected()) {
            mqtt.disconnect();
        }
        server.stop();
    }

    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body instanceof String ? (String) body : GSON.toJson(body);
        }
    }

    private static JsonObject error(String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    private static JsonObject status() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    private Reply route(String method, String path, HttpServletRequest req, String body) throws IOException {
        String project = req.getHeader("x-request-project");
        if (path.equals("/core/auth/token")) {
            if (!appKey.equals(req.getParameter("appkey")) || !appSecret.equals(req.getParameter("appsecret"))) {
                return new Reply(401, error("401", "invalid appkey or appsecret"));
            }
            String token = issue(project);
            JsonObject o = new JsonObject();
            o.addProperty("token", token);
            o.addProperty("expiresAt", tokenExpiry.get(token));
            return new Reply(200, o);
        }
        if (path.equals("/core/auth/projectToken")) {
            String token = issue(project);
            JsonObject o = new JsonObject();
            o.addProperty("tokenType", "Bearer");
            o.addProperty("accessToken", token);
            o.addProperty("expiresAt", tokenExpiry.get(token));
            return new Reply(200, o);
        }
        String[] seg = path.substring(1).split("/");
        // the driver's own config request carries no token
        if (method.equals("GET") && seg.length == 5 && path.startsWith("/driver/driver/") && seg[4].equals("config")) {
            configAsked.add(seg[2]);
            return new Reply(200, configs.getOrDefault(seg[2], "[]"));
        }
        if (!authorized(req.getHeader("Authorization"), project)) {
            return new Reply(401, error("401", "unauthorized"));
        }
        if (path.startsWith("/driver/driver/") && seg.length == 4) {
            if (seg[3].equals("config") && method.equals("PUT")) {
                setConfig(seg[2], body);
                return new Reply(200, status());
            }
            if (seg[3].equals("command") && method.equals("POST")) {
                return command(seg[2], req.getParameter("serviceId"), body);
            }
        }
        if (method.equals("GET") && path.equals("/core/data/latest")) {
            return new Reply(200, latestMatching(project, req.getParameter("query")));
        }
        if (method.equals("GET") && path.equals("/core/data/query")) {
            JsonObject byNode = new JsonObject();
            for (JsonElement e : latestMatching(project, req.getParameter("query"))) {
                JsonObject item = e.getAsJsonObject();
                String node = item.get("id").getAsString();
                if (!byNode.has(node)) byNode.add(node, new JsonObject());
                byNode.getAsJsonObject(node).add(item.get("tagId").getAsString(), item.get("value"));
            }
            return new Reply(200, byNode);
        }
        return records(method, seg, project, req.getParameter("query"), body);
    }

    private String issue(String project) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenProjects.put(token, project == null ? "default" : project);
        tokenExpiry.put(token, Instant.now().getEpochSecond() + tokenTtl);
        return token;
    }

    private boolean authorized(String header, String project) {
        if (header == null || project == null) return false;
        // "<token>" or "<tokenType> <token>"
        String token = header.trim().substring(header.trim().lastIndexOf(' ') + 1);
        Long expiry = tokenExpiry.get(token);
        return project.equals(tokenProjects.get(token)) && expiry != null && Instant.now().getEpochSecond() < expiry;
    }

    // ---- records ----

    private Reply records(String method, String[] seg, String project, String query, String body) {
        String collection;
        String id;
        if (seg.length >= 3 && seg[0].equals("core") && seg[1].equals("ext")) {
            collection = "ext/" + seg[2];
            id = seg.length > 3 ? seg[3] : null;
        } else if (seg.length == 4 && seg[0].equals("core") && seg[1].equals("node") && seg[2].equals("_id")) {
            collection = "core/node";
            id = seg[3];
        } else if (seg.length >= 2 && seg.length <= 3 && (seg[0] + "/" + seg[1]).matches(
                "core/(model|node|table|user|department|systemVariable)|warning/warning")) {
            collection = seg[0] + "/" + seg[1];
            id = seg.length > 2 ? seg[2] : null;
        } else {
            return new Reply(404, error("404", "no route " + String.join("/", seg)));
        }
        Map<String, JsonObject> coll = records.computeIfAbsent(project, p -> new ConcurrentHashMap<>())
                .computeIfAbsent(collection, c -> new ConcurrentHashMap<>());
        if (id == null && method.equals("POST")) {
            JsonObject record = JsonParser.parseString(body).getAsJsonObject();
            String newId = record.has("id") ? record.get("id").getAsString() : UUID.randomUUID().toString().replace("-", "");
            record.addProperty("id", newId);
            coll.put(newId, record);
            JsonObject o = new JsonObject();
            o.addProperty("InsertedID", newId);
            return new Reply(200, o);
        }
        if (id == null && method.equals("GET")) {
            return new Reply(200, query(coll.values(), query));
        }
        if (id == null) {
            return new Reply(405, error("405", method + " needs an id"));
        }
        JsonObject record = coll.get(id);
        if (record == null) {
            return new Reply(200, error("404", collection + " " + id + " not found"));
        }
        switch (method) {
            case "GET":
                return new Reply(200, record);
            case "DELETE":
                coll.remove(id);
                return new Reply(200, status());
            case "PUT": {
                JsonObject replacement = JsonParser.parseString(body).getAsJsonObject();
                replacement.addProperty("id", id);
                coll.put(id, replacement);
                return new Reply(200, status());
            }
            case "PATCH":
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    // a dotted key such as custom.a sets a nested field
                    String[] keys = e.getKey().split("\\.");
                    JsonObject target = record;
                    for (int i = 0; i < keys.length - 1; i++) {
                        if (!target.has(keys[i]) || !target.get(keys[i]).isJsonObject()) target.add(keys[i], new JsonObject());
                        target = target.getAsJsonObject(keys[i]);
                    }
                    target.add(keys[keys.length - 1], e.getValue());
                }
                return new Reply(200, status());
            default:
                return new Reply(405, error("405", method + " not served"));
        }
    }

    private static JsonElement at(JsonObject record, String dotted) {
        JsonElement e = record;
        for (String key : dotted.split("\\.")) {
            if (e == null || !e.isJsonObject()) return null;
            e = e.getAsJsonObject().get(key);
        }
        return e;
    }

    /** {"filter": {...}, "project": {...}}: equality on the filter's fields, the projected fields kept */
    private static JsonArray query(Iterable<JsonObject> items, String queryText) {
        JsonObject q = queryText == null || queryText.isEmpty() ? new JsonObject() : JsonParser.parseString(queryText).getAsJsonObject();
        JsonObject filter = q.has("filter") ? q.getAsJsonObject("filter") : new JsonObject();
        JsonObject projection = q.has("project") ? q.getAsJsonObject("project") : new JsonObject();
        JsonArray out = new JsonArray();
        for (JsonObject item : items) {
            boolean match = true;
            for (Map.Entry<String, JsonElement> f : filter.entrySet()) {
                match &= f.getValue().equals(at(item, f.getKey()));
            }
            if (!match) continue;
            if (projection.size() == 0) {
                out.add(item);
                continue;
            }
            JsonObject kept = new JsonObject();
            kept.add("id", item.get("id"));
            for (String key : projection.keySet()) {
                if (item.has(key)) kept.add(key, item.get(key));
            }
            out.add(kept);
        }
        return out;
    }

    // ---- data ----

    private void storeData(String topic, String payload) {
        // data/<project>/<point id>, payload {"fields": {tagId: value}, "time": ms, ...}
        String[] parts = topic.split("/", 3);
        if (parts.length < 3) return;
        JsonObject point = JsonParser.parseString(payload).getAsJsonObject();
        Map<String, JsonObject> tags = latest.computeIfAbsent(parts[1], p -> new ConcurrentHashMap<>())
                .computeIfAbsent(parts[2], n -> new ConcurrentHashMap<>());
        for (Map.Entry<String, JsonElement> f : point.getAsJsonObject("fields").entrySet()) {
            JsonObject v = new JsonObject();
            v.addProperty("id", parts[2]);
            v.addProperty("tagId", f.getKey());
            v.add("value", f.getValue());
            v.add("time", point.get("time"));
            tags.put(f.getKey(), v);
        }
    }

    private JsonArray latestMatching(String project, String queryText) {
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        latest.getOrDefault(project, Map.of()).values().forEach(tags -> all.addAll(tags.values()));
        return query(all, queryText);
    }

    // ---- drivers ----

    private Reply command(String driverId, String serviceId, String body) {
        Map<String, Session> sockets = drivers.getOrDefault(driverId, Map.of());
        Session session = serviceId != null ? sockets.get(serviceId) : sockets.values().stream().findFirst().orElse(null);
        if (session == null || !session.isOpen()) {
            return new Reply(404, error("404", "driver " + driverId + " is not connected"));
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String requestId = UUID.randomUUID().toString();
        request.addProperty("requestId", requestId);
        CompletableFuture<String> answer = new CompletableFuture<>();
        pending.put(requestId, answer);
        try {
            session.getRemote().sendString(GSON.toJson(request));
            return new Reply(200, answer.get(30, TimeUnit.SECONDS));
        } catch (TimeoutException e) {
            return new Reply(504, error("504", "driver " + driverId + " did not answer"));
        } catch (Exception e) {
            return new Reply(500, error("500", String.valueOf(e.getMessage())));
        } finally {
            pending.remove(requestId);
        }
    }

    private class DriverSocket extends WebSocketAdapter {
        private final String driverId;
        private final String serviceId;

        DriverSocket(Map<String, java.util.List<String>> params) {
            // connInfo is the hex text of the UTF-8 JSON {driverId, driverName, serviceId, ...}
            String hex = params.get("connInfo").get(0);
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            JsonObject info = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            this.driverId = info.get("driverId").getAsString();
            this.serviceId = info.get("serviceId").getAsString();
        }

        @Override
        public void onWebSocketConnect(Session session) {
            super.onWebSocketConnect(session);
            drivers.computeIfAbsent(driverId, d -> new ConcurrentHashMap<>()).put(serviceId, session);
        }

        @Override
        public void onWebSocketText(String message) {
            JsonObject response = JsonParser.parseString(message).getAsJsonObject();
            CompletableFuture<String> answer = pending.get(response.get("requestId").getAsString());
            if (answer != null) answer.complete(message);
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            drivers.getOrDefault(driverId, new ConcurrentHashMap<>()).remove(serviceId);
        }
    }
}
