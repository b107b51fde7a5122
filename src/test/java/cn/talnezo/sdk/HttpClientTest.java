/*
 * Exercises the HttpClient that a ServerApp builds, against the platform stub. It covers token
 * caching and expiry, CRUD for models, nodes, tables and warnings through one table of lambdas,
 * and collection records. It also covers telemetry queries after an MQTT publish and raw verb
 * calls. The last test starts ServiceMain in a child JVM for each app type, reads its output for
 * the "started" line, sends SIGTERM and checks that the stop callback printed. All other tests
 * share the one context built before them and closed after them.
 */
package cn.talnezo.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.talnezo.sdk.connections.Mqtt;
import cn.talnezo.sdk.services.HttpClient;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * services/HttpClient as the configuration builds it, against the platform stand-in; and the
 * server and task apps in a child JVM.
 */
@SuppressWarnings("unchecked")
class HttpClientTest {
    private static final Gson GSON = new Gson();
    private static ConfigurableApplicationContext ctx;
    private static HttpClient http;

    @BeforeAll
    static void context() throws Exception {
        ctx = Hosts.context("dg.app.type=server");
        // The client is built by ServerApp from the dg.traefik.* properties that Hosts.context
        // sets.
        http = ctx.getBean(ServerApp.class).getApiClient();
    }

    @AfterAll
    static void close() {
        ctx.close();
    }

    /**
     * Varargs and a checked exception let each CRUD step be a lambda, so one loop can cover all
     * four kinds.
     */
    private interface Call {
        Object apply(Object... args) throws Exception;
    }

    @Test
    void tokenIsKeptUntilItExpiresAndABadKeyFails() throws Exception {
        String first = http.tokenGenerte();
        // A second call returns the same token while it is valid, showing it is cached.
        assertEquals(first, http.tokenGenerte());

        // A one-second TTL and a fresh client, so the cached token of http is not reused. The
        // sleep of 1100 ms passes the expiry, and finally restores 3600 so later tests keep valid
        // tokens.
        Hosts.platform.setTokenTtl(1);
        try {
            HttpClient shortLived = new HttpClient("localhost", Hosts.platform.getPort(), Hosts.PROJECT, Hosts.AK, Hosts.SK);
            String token = shortLived.tokenGenerte();
            Thread.sleep(1100);
            assertNotEquals(token, shortLived.tokenGenerte());
        } finally {
            Hosts.platform.setTokenTtl(3600);
        }
        // With the wrong secret no token is issued, and the call throws.
        HttpClient wrongKey = new HttpClient("localhost", Hosts.platform.getPort(), Hosts.PROJECT, Hosts.AK, "wrong");
        assertThrows(Exception.class, () -> wrongKey.addModel(Map.of("name", "x")));
    }

    @Test
    void modelNodeTableAndWarningCalls() throws Exception {
        // add, update, get by id, query by object and by JSON text, delete: for each kind
        List<Call[]> kinds = List.of(
                new Call[]{a -> http.addModel(a[0]), a -> http.upModel((String) a[0], a[1]), a -> http.getModelById((String) a[0]),
                        a -> http.getModelByQuery(a[0]), a -> http.delModel((String) a[0])},
                new Call[]{a -> http.addNode(a[0]), a -> http.upNode((String) a[0], a[1]), a -> http.getNodeById((String) a[0]),
                        a -> http.getNodeByQuery(a[0]), a -> http.delNode((String) a[0])},
                new Call[]{a -> http.addTable(a[0]), a -> http.upTable((String) a[0], a[1]), a -> http.getTableById((String) a[0]),
                        a -> http.getTableByQuery(a[0]), a -> http.delTable((String) a[0])},
                new Call[]{a -> http.addWarning(a[0]), a -> http.upWarning((String) a[0], a[1]), a -> http.getWarningById((String) a[0]),
                        a -> http.getWarningByQuery(a[0]), a -> http.delWarning((String) a[0])});
        // Within each kind, index 0 adds, 1 updates, 2 gets by id, 3 queries and 4 deletes.
        for (Call[] kind : kinds) {
            // Two records in different groups so the group filter below matches exactly one.
            String id = Hosts.id(kind[0].apply(Map.of("name", "a", "group", "g1")));
            Hosts.id(kind[0].apply(Map.of("name", "b", "group", "g2")));
            assertTrue(((Map<String, Object>) kind[1].apply(id, Map.of("name", "a2"))).containsKey("status"));
            assertEquals("a2", ((Map<String, Object>) kind[2].apply(id)).get("name"));
            // An object query filters on group g1 and projects name, so only id and name come
            // back.
            assertEquals(List.of(Map.of("id", id, "name", "a2")),
                    kind[3].apply(Map.of("filter", Map.of("group", "g1"), "project", Map.of("name", 1))));
            // The same query method also accepts JSON text; filtering on name b finds the second
            // record.
            assertEquals(1, ((List<?>) kind[3].apply("{\"filter\":{\"name\":\"b\"}}")).size());
            kind[4].apply(id);
            // After delete, get returns a map with an error key instead of throwing.
            assertTrue(((Map<String, Object>) kind[2].apply(id)).containsKey("error"));
        }
    }

    @Test
    void recordsOfACollection() throws Exception {
        String id = Hosts.id(http.addExt("orders", Map.of("no", 1, "state", "new")));
        // Update merges, so no stays 1; the replace below drops state because it is not in the new
        // record.
        http.updateExtById("orders", id, Map.of("state", "paid"));
        assertEquals(Map.of("id", id, "no", 1, "state", "paid"), http.getExtById("orders", id));
        http.replaceExtById("orders", id, Map.of("no", 2));
        assertEquals(Map.of("id", id, "no", 2), http.getExtById("orders", id));
        http.delExtById("orders", id);
        assertTrue(((Map<String, Object>) http.getExtById("orders", id)).containsKey("error"));
    }

    @Test
    void latestDataAndDataByFilter() throws Exception {
        // Empty credentials work because the broker allows anonymous clients.
        Mqtt driver = new Mqtt("localhost", Hosts.mqttPort, "", "");
        // Topic data/<project>/<node id>: each entry in fields becomes a tag value for node pump,
        // and time is kept.
        driver.send("data/" + Hosts.PROJECT + "/pump", 0, "{\"fields\":{\"flow\":3.5,\"on\":true},\"time\":99}".getBytes());
        driver.destroyMqttClient();
        Map<String, Object> byNode = Map.of("pump", Map.of("flow", 3.5, "on", true));
        // Polled with await because the stub receives the message through MQTT asynchronously.
        assertEquals(byNode, Hosts.await(() -> http.getDataByFilter(Map.of("filter", Map.of("id", "pump"))), byNode::equals));
        // One row per tag; filtering on tagId flow leaves out on.
        assertEquals(List.of(Map.of("id", "pump", "tagId", "flow", "value", 3.5, "time", 99)),
                http.getDataByQuery("{\"filter\":{\"id\":\"pump\",\"tagId\":\"flow\"}}"));
    }

    @Test
    void rawCallsCarryTokenAndProject() throws Exception {
        // Raw calls return the response body as text, which is parsed here for the id.
        String id = Hosts.id(GSON.fromJson(http.post("/core/model", "{\"name\":\"raw\"}"), Map.class));
        assertTrue(http.patch("/core/model/" + id, "{\"name\":\"raw2\"}").contains("status"));
        assertEquals("raw2", GSON.fromJson(http.get("/core/model/" + id), Map.class).get("name"));
        assertTrue(http.delete("/core/model/" + id).contains("status"));
        // An unknown path gives null rather than an exception.
        assertNull(http.get("/core/nothing"));
    }

    @Test
    void serverAndTaskRunInfThenStopOnShutdown() throws Exception {
        // Started here too because the platform port is passed to the child.
        Hosts.start();
        for (String type : List.of("server", "task")) {
            // The child gets its app type and the platform port; stderr is merged so all output
            // arrives on one stream.
            Process child = Hosts.childJvm(ServiceMain.class, type, String.valueOf(Hosts.platform.getPort()))
                    .redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream()));
            String line;
            // Skips lines until "started <id>"; line ends null if the child exits first.
            while ((line = out.readLine()) != null && !line.startsWith("started ")) {
                // Spring's start-up output
            }
            assertTrue(line != null, type + " did not start");
            String id = line.substring("started ".length());
            // A model named after the type proves the start callback ran with a working client.
            assertEquals(type, ((Map<String, Object>) http.getModelById(id)).get("name"));
            // destroy asks for normal termination, which on Unix is SIGTERM, and the rest of the
            // output is read until the stream closes.
            child.toHandle().destroy();
            StringBuilder rest = new StringBuilder();
            while ((line = out.readLine()) != null) rest.append(line).append('\n');
            assertTrue(child.waitFor(20, TimeUnit.SECONDS));
            assertTrue(rest.toString().contains("stopped " + type), rest.toString());
            // SIGTERM: the JVM's status, as System.exit(0) waits while the shutdown hooks run
            assertEquals(143, child.exitValue());
        }
    }

    /**
     * A service or task program: its start creates a model named after its type.
     */
    public static class ServiceMain {
        /**
         * Only the app type and platform settings are given, from args[0] and args[1]; the MQTT
         * and AMQP settings of Hosts.context are not set.
         */
        public static void main(String[] args) throws Exception {
            ConfigurableApplicationContext c = new org.springframework.boot.builder.SpringApplicationBuilder(Hosts.TestApplication.class)
                    .web(org.springframework.boot.WebApplicationType.NONE)
                    .properties("project=" + Hosts.PROJECT, "dg.app.type=" + args[0], "dg.traefik.host=localhost",
                            "dg.traefik.port=" + args[1], "dg.traefik.ak=" + Hosts.AK, "dg.traefik.sk=" + Hosts.SK)
                    .run();
            // Wraps the checked exception so the creation step fits a BiFunction used in both
            // callbacks.
            BiFunction<HttpClient, String, String> create = (client, name) -> {
                try {
                    return Hosts.id(client.addModel(Map.of("name", name)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            };
            // Any value other than "server" starts a TaskApp.
            if (args[0].equals("server")) {
                c.getBean(ServerApp.class).start(new ServerInf() {
                    public void start(ServerApp app) {
                        System.out.println("started " + create.apply(app.getApiClient(), "server"));
                    }

                    public void stop(ServerApp app) {
                        System.out.println("stopped server");
                    }
                });
            } else {
                c.getBean(TaskApp.class).start(new TaskInf() {
                    public void start(TaskApp app) {
                        System.out.println("started " + create.apply(app.getApiClient(), "task"));
                    }

                    public void stop(TaskApp app) {
                        System.out.println("stopped task");
                    }
                });
            }
        }
    }
}
