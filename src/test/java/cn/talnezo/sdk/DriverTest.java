/*
 * Runs a driver App inside a Spring context from Hosts, with Recorder as the driver, an MQTT
 * listener subscribed to every topic, and Hosts.platform holding configs and passing commands on.
 * The ordered tests share one context and must run in order: start, commands, publishing, node
 * update, then close. Tests without @Order build their own contexts under other driver ids and
 * leave the shared app alone.
 */
package cn.talnezo.sdk;

import static cn.talnezo.sdk.Hosts.PROJECT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.talnezo.sdk.connections.Mqtt;
import cn.talnezo.sdk.model.BatchCommand;
import cn.talnezo.sdk.model.Command;
import cn.talnezo.sdk.model.Tag;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The driver jobs, through App as DriverConfiguration builds it, against the brokers and the
 * platform stand-in; commands reach the driver the way the platform sends them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DriverTest {
    private static final Gson GSON = new Gson();
    /**
     * Every message the listener gets, as {topic, payload}; it is shared by all tests, so received
     * skips entries for other topics.
     */
    private static final BlockingQueue<String[]> BROKER = new LinkedBlockingQueue<>();
    private static Mqtt listener;
    private static ConfigurableApplicationContext ctx;
    private static App app;
    /**
     * Driver of the shared context; its calls queue holds start, reload and stop in the order they
     * happened.
     */
    private static final Recorder DRIVER = new Recorder();

    /**
     * Turns each call into something checkable: lifecycle calls go onto calls as text, and
     * commands are answered with values built from their input.
     */
    static class Recorder implements DriverInf {
        final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

        public void start(App app, String config) {
            calls.add("start " + config);
        }

        public void reload(App app, String config) {
            calls.add("reload " + config);
        }

        public Object run(App app, Command command) throws Exception {
            // A command equal to fail throws, so the test can see a failing run answered with code
            // 400 and the exception message.
            if ("fail".equals(command.getCommand())) throw new Exception("boom");
            return "ran " + command.getNodeId() + " " + command.getSerialNo();
        }

        public Object batchRun(App app, BatchCommand command) {
            // Returns the node ids, which the test expects back as the JSON array ["n1","n2"].
            return command.getNodeIds();
        }

        public Object writeTag(App app, Command command) {
            return "wrote " + command.getNodeId();
        }

        public Object debug(App app, Object data) {
            // Echo; Gson reads a JSON number into Object as a Double, so 1 comes back as 1.0.
            return data;
        }

        public String schema(App app) {
            return "schema";
        }

        public void stop(App app) {
            // Records whether MQTT is still connected when stop runs; the last ordered test
            // expects true, showing that stop comes before the connections close.
            calls.add("stop " + app.mqtt.getMqttClient().isConnected());
        }
    }

    @BeforeAll
    static void startDriver() throws Exception {
        // Must come before Hosts.mqttPort is read and before any context is built.
        Hosts.start();
        listener = new Mqtt("localhost", Hosts.mqttPort, "", "");
        // # matches every topic, so BROKER sees all MQTT publications of this class, including
        // those from other tests' contexts.
        listener.receive("#", new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) {
                BROKER.add(new String[]{topic, new String(message.getPayload(), StandardCharsets.UTF_8)});
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        // Set before the context starts because start fetches d1's config; test 1 expects this
        // exact text.
        Hosts.platform.setConfig("d1", "[{\"id\":\"n1\"}]");
        ctx = Hosts.context("dg.app.type=driver", "dg.driver.id=d1", "dg.driver.name=driver one");
        app = ctx.getBean(App.class);
        // The driver is started once here and reused by every ordered test.
        app.start(DRIVER);
    }

    @AfterAll
    static void stopListener() throws Exception {
        // ctx is closed by test 6, not here.
        listener.destroyMqttClient();
    }

    private static JsonObject received(String topic) throws InterruptedException {
        // Each poll waits up to 5 s; messages for other topics are consumed and dropped, so the
        // loop fails only after 5 s without any new message.
        for (String[] m; (m = BROKER.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (m[0].equals(topic)) return GSON.fromJson(m[1], JsonObject.class);
        }
        throw new AssertionError("nothing on " + topic);
    }

    private static JsonObject command(String action, Object data) throws Exception {
        // Posts through the app's own API client to d1's command endpoint; the answer holds the
        // driver's reply under result, with its code and its own result.
        String answer = app.getApiClient().post("/driver/driver/d1/command", GSON.toJson(Map.of("action", action, "data", data)));
        return GSON.fromJson(answer, JsonObject.class).getAsJsonObject("result");
    }

    private static Tag tag(String json) {
        return GSON.fromJson(json, Tag.class);
    }

    @Test
    @Order(1)
    void startFetchesTheConfigAndStartsTheDriver() throws Exception {
        // The call may come later than start returns, so it is awaited for up to 10 s.
        assertEquals("start [{\"id\":\"n1\"}]", DRIVER.calls.poll(10, TimeUnit.SECONDS));
    }

    @Test
    @Order(2)
    void commandsOverTheWebSocketAreAnswered() throws Exception {
        // The config changes before reload, so n2 in the recorded call proves reload fetched it
        // again.
        Hosts.platform.setConfig("d1", "[{\"id\":\"n2\"}]");
        JsonObject reload = command("reload", "");
        assertEquals(200, reload.get("code").getAsInt());
        assertEquals("reload [{\"id\":\"n2\"}]", DRIVER.calls.poll(5, TimeUnit.SECONDS));

        assertEquals("ran n1 s1", command("run", Map.of("nodeId", "n1", "serialNo", "s1", "command", "go")).get("result").getAsString());
        // No serialNo here; the command fail makes Recorder throw boom.
        JsonObject failed = command("run", Map.of("nodeId", "n1", "command", "fail"));
        assertEquals(400, failed.get("code").getAsInt());
        assertEquals("boom", failed.get("result").getAsString());
        assertEquals("[\"n1\",\"n2\"]", command("batchRun", Map.of("nodeIds", List.of("n1", "n2"), "command", 1)).get("result").toString());
        assertEquals("wrote n3", command("writeTag", Map.of("nodeId", "n3")).get("result").getAsString());
        assertEquals("{\"x\":1.0}", command("debug", Map.of("x", 1)).get("result").toString());
        assertEquals("schema", command("schema", "").get("result").getAsString());
        // An action the driver does not know is answered with 400 and a msg instead of reaching
        // Recorder.
        JsonObject unknown = command("nope", "");
        assertEquals(400, unknown.get("code").getAsInt());
        assertEquals("未找到执行动作", unknown.getAsJsonObject("result").get("msg").getAsString());
    }

    @Test
    @Order(3)
    void writePointsAppliesTheTagRulesAndPublishes() throws Exception {
        // One field per rule: the string on is passed unconverted, and the last three lack a tag,
        // a value or a tag id.
        List<Field> fields = Arrays.asList(
                new Field(tag("{id:'scaled',tagValue:{minRaw:0,maxRaw:100,minValue:0,maxValue:10},fixed:1}"), 150),
                new Field(tag("{id:'count'}"), 2.9),
                new Field(tag("{id:'dropped',range:{minValue:0,maxValue:1,active:'discard'}}"), 5),
                new Field(tag("{id:'state'}"), "on"),
                new Field(null, 1), new Field(tag("{id:'nothing'}"), null), new Field(tag("{}"), 1));
        // fieldTypes names count only, so only its 2.9 becomes an integer; the point goes to
        // data/<project>/n1.
        app.WritePoints(new Point("n1", fields, Map.of("count", "integer"), 1000L));

        JsonObject point = received("data/" + PROJECT + "/n1");
        // clamped to 100, mapped to 10, INTEGER truncated, discarded and skipped fields left out
        assertEquals(GSON.fromJson("{count:2,scaled:10.0,state:'on'}", JsonObject.class), point.get("fields"));
        assertEquals(1000L, point.get("time").getAsLong());

        // the platform stand-in keeps the latest values from the broker
        String latest = Hosts.await(() -> String.valueOf(app.getApiClient().getDataByQuery("{\"filter\":{\"id\":\"n1\",\"tagId\":\"scaled\"}}")),
                answer -> answer.contains("value=10.0"));
        assertTrue(latest.contains("value=10.0"), latest);

        // An empty node id and an empty field list both fail the format check before anything is
        // sent.
        assertEquals("数据格式不正确", assertThrows(Exception.class, () -> app.WritePoints(new Point("", fields, null, 1))).getMessage());
        assertEquals("数据格式不正确", assertThrows(Exception.class, () -> app.WritePoints(new Point("n1", List.of(), null, 1))).getMessage());
        // subList(2, 3) holds only the discarded field: the format check passes, but no value is
        // left to send.
        assertEquals("数据点为空", assertThrows(Exception.class, () -> app.WritePoints(new Point("n1", fields.subList(2, 3), null, 1))).getMessage());
    }

    @Test
    @Order(4)
    void eventsRunLogsAndLogsGoToTheirTopics() throws Exception {
        // Event topics end in the node id, while run log topics stop at the project.
        app.WriteEvent(new Event("n1", "e1", 5L, Map.of("level", 2)));
        assertEquals("e1", received("driverEvent/" + PROJECT + "/n1").get("eventId").getAsString());
        app.RunLog(new RunLog("s1", 6L, "done"));
        assertEquals("done", received("driverRunLog/" + PROJECT).get("log").getAsString());
        // An event with an empty eventId and a run log with an empty serialNo, both with null
        // data, are rejected.
        assertThrows(Exception.class, () -> app.WriteEvent(new Event("n1", "", 5L, null)));
        assertThrows(Exception.class, () -> app.RunLog(new RunLog("", 5L, null)));

        // The level is a topic segment between project and uid, and the JSON carries the message
        // as msg.
        app.LogMQDebug("u1", "d");
        assertEquals("d", received("logs/" + PROJECT + "/debug/u1").get("msg").getAsString());
        app.LogMQInfo("u1", "i");
        assertEquals("i", received("logs/" + PROJECT + "/info/u1").get("msg").getAsString());
        app.LogMQWarn("u1", "w");
        assertEquals("w", received("logs/" + PROJECT + "/warn/u1").get("msg").getAsString());
        app.LogMQError("u1", "e");
        assertEquals("e", received("logs/" + PROJECT + "/error/u1").get("msg").getAsString());
    }

    @Test
    @Order(5)
    @SuppressWarnings("unchecked")
    void updateNodeSetsCustomFields() throws Exception {
        // The node starts with custom {keep: 1}, so the check below shows that the update adds to
        // custom rather than replacing it.
        String id = Hosts.id(app.getApiClient().addNode(Map.of("name", "pump", "custom", Map.of("keep", 1))));
        app.UpdateNode(id, Map.of("a", "x"));
        Map<String, Object> node = (Map<String, Object>) app.getApiClient().getNodeById(id);
        assertEquals(Map.of("keep", 1, "a", "x"), node.get("custom"));
    }

    @Test
    @Order(6)
    void closingTheContextStopsTheDriverThenTheConnections() throws Exception {
        // Closing the context is what stops the driver and the connections; nothing here calls
        // stop directly.
        ctx.close();
        assertEquals("stop true", DRIVER.calls.poll(5, TimeUnit.SECONDS));
        assertFalse(app.mqtt.getMqttClient().isConnected());
        // the platform no longer reaches the driver
        assertNull(Hosts.await(() -> app.getApiClient().post("/driver/driver/d1/command", "{\"action\":\"schema\"}"), Objects::isNull));
    }

    @Test
    void distributedDriverFetchesNoConfigAndEmptyConfigIsRetried() throws Exception {
        // Two fresh drivers: d3 is distributed, and d4 has no config yet.
        Recorder distributed = new Recorder();
        Recorder waiting = new Recorder();
        Hosts.platform.setConfig("d3", "[{\"id\":\"n3\"}]");
        // Both contexts are closed by try-with-resources even if an assertion fails.
        try (ConfigurableApplicationContext c1 = Hosts.context("dg.app.type=driver", "dg.driver.id=d3", "dg.data.distributed=yes");
             ConfigurableApplicationContext c2 = Hosts.context("dg.app.type=driver", "dg.driver.id=d4")) {
            c1.getBean(App.class).start(distributed);
            c2.getBean(App.class).start(waiting);
            // the first answer is empty
            assertTrue(Hosts.await(() -> Hosts.platform.configAsked("d4"), asked -> asked));
            // The config appears only after d4 has asked once, so the start below can only come
            // from a retry; 15 s leaves room for the retry delay.
            Hosts.platform.setConfig("d4", "[{\"id\":\"n4\"}]");
            assertEquals("start [{\"id\":\"n4\"}]", waiting.calls.poll(15, TimeUnit.SECONDS));
            // poll without a timeout: d3's Recorder must still be empty after d4 has started.
            assertNull(distributed.calls.poll());
            // d3 never even asked the platform for its config.
            assertFalse(Hosts.platform.configAsked("d3"));
        }
    }

    @Test
    void lostCommandChannelIsReconnected() throws Exception {
        Recorder driver = new Recorder();
        Hosts.platform.setConfig("d6", "[{\"id\":\"n6\"}]");
        try (ConfigurableApplicationContext c = Hosts.context("dg.app.type=driver", "dg.driver.id=d6")) {
            App d6 = c.getBean(App.class);
            d6.start(driver);
            // Waits for start so the driver is up before its channel is dropped.
            assertEquals("start [{\"id\":\"n6\"}]", driver.calls.poll(15, TimeUnit.SECONDS));
            // The platform cuts d6's command channel, so commands fail until the driver connects
            // again.
            Hosts.platform.dropDriver("d6");
            // the driver waits 10 s, then connects again on its own
            assertEquals("schema", GSON.fromJson(Hosts.await(() -> d6.getApiClient().post("/driver/driver/d6/command", "{\"action\":\"schema\"}"),
                    Objects::nonNull, 30), JsonObject.class).getAsJsonObject("result").get("result").getAsString());
        }
    }

    @Test
    void rabbitActionPublishesOverAmqp() throws Exception {
        // A separate plain AMQP client on the test broker reads what the app publishes.
        ConnectionFactory factory = new ConnectionFactory();
        factory.setPort(Hosts.amqpPort);
        try (com.rabbitmq.client.Connection conn = factory.newConnection(); Channel ch = conn.createChannel()) {
            // Each topic exchange gets a queue bound to exchange.<project>.#, so every message the
            // app routes there can be fetched with basicGet.
            for (String exchange : List.of("data", "driverEvent", "driverRunLog")) {
                ch.exchangeDeclare(exchange, "topic");
                ch.queueDeclare("q." + exchange, false, false, false, null);
                ch.queueBind("q." + exchange, exchange, exchange + "." + PROJECT + ".#");
            }
            App rabbitApp;
            try (ConfigurableApplicationContext c = Hosts.context("dg.app.type=driver", "dg.driver.id=d5", "dg.data.action=rabbit")) {
                rabbitApp = c.getBean(App.class);
                // mod 2 turns 4 into 8.0, which is read back from the data queue below.
                rabbitApp.WritePoints(new Point("n5", List.of(new Field(tag("{id:'t',mod:2}"), 4)), null, 7L));
                rabbitApp.WriteEvent(new Event("n5", "e5", 7L, null));
                rabbitApp.RunLog(new RunLog("s5", 7L, "log"));
                // basicGet with autoAck removes the message; it is retried because the message may
                // not have reached the queue yet.
                GetResponse data = Hosts.await(() -> ch.basicGet("q.data", true), Objects::nonNull);
                assertNotNull(data);
                // AMQP routing keys use dots where the MQTT topics use slashes: data.<project>.n5
                // against data/<project>/n5.
                assertEquals("data." + PROJECT + ".n5", data.getEnvelope().getRoutingKey());
                assertEquals(8.0, GSON.fromJson(new String(data.getBody(), StandardCharsets.UTF_8), JsonObject.class)
                        .getAsJsonObject("fields").get("t").getAsDouble());
                assertEquals("driverEvent." + PROJECT + ".n5",
                        Hosts.await(() -> ch.basicGet("q.driverEvent", true), Objects::nonNull).getEnvelope().getRoutingKey());
                assertEquals("driverRunLog." + PROJECT,
                        Hosts.await(() -> ch.basicGet("q.driverRunLog", true), Objects::nonNull).getEnvelope().getRoutingKey());
                // more messages than the broker allows channels on one connection
                for (int i = 0; i < 300; i++) {
                    // The test fails here if each publish leaves a channel open on the shared
                    // connection.
                    rabbitApp.RunLog(new RunLog("s" + i, 7L, "log"));
                }
            }
            // Checked after the context has closed: closing it closes the App's AMQP connection.
            assertFalse(rabbitApp.amqpConn.getConnection().isOpen());
        }
    }
}
