/*
 * Runs the flow worker end to end against ZeebeGatewayStub and the platform stub. startWorker
 * builds a Spring context through Hosts.context and starts FlowApp with a handler that pushes
 * "setup", "teardown" and each received "projectId conf" line onto the static HANDLER queue. Each
 * test queues a job on the gateway through run, waits for the outcome string the stub records for
 * that job, and compares it with the expected completion or failure. Tests that expect the handler
 * to be reached then poll HANDLER to see the configuration after template resolution. The platform
 * HttpClient seeds the records that those templates look up.
 */
package cn.talnezo.sdk;

import static cn.talnezo.sdk.Hosts.PROJECT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.talnezo.sdk.flow.FlowApp;
import cn.talnezo.sdk.flow.FlowHandlerInf;
import cn.talnezo.sdk.services.HttpClient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

import stub.ZeebeGatewayStub;

/**
 * The workflow worker as FlowConfiguration builds it, on the Zeebe gateway stand-in, its lookups
 * going to the platform stand-in.
 */
@SuppressWarnings("unchecked")
class FlowTest {
    private static final Gson GSON = new Gson();
    /**
     * Started on a free port in startWorker and shared by every test, including the second context
     * in closingTheContextTearsDown.
     */
    private static final ZeebeGatewayStub GATEWAY = new ZeebeGatewayStub();
    /**
     * Shared by all tests, so an entry left unread here would be returned by the next test's poll;
     * polls wait at most 5 s rather than blocking forever.
     */
    private static final BlockingQueue<String> HANDLER = new LinkedBlockingQueue<>();
    private static ConfigurableApplicationContext ctx;
    /**
     * Uses the same project and key pair as the worker, so records created here are visible to the
     * worker's lookups.
     */
    private static HttpClient platform;

    @BeforeAll
    static void startWorker() throws Exception {
        // Must come first: the platform port and the default connection properties used on the
        // next lines exist only once the hosts are running.
        Hosts.start();
        // Port 0 lets the stub choose a port, which is read back through getPort for the gateway
        // address property.
        GATEWAY.start(0);
        platform = new HttpClient("localhost", Hosts.platform.getPort(), PROJECT, Hosts.AK, Hosts.SK);
        // flowType transfer matches the job type that run queues, so this worker picks up every
        // job the tests add.
        ctx = Hosts.context("dg.zeebe.flowType=transfer", "dg.zeebe.gateWayAddress=127.0.0.1:" + GATEWAY.getPort());
        ctx.getBean(FlowApp.class).start(new FlowHandlerInf() {
            public Map<String, Object> handleFlow(String projectId, String conf) throws Exception {
                // A configuration containing "explode" fails with a message and one containing
                // "silent" fails with none; the tests check how each message appears in the
                // failure outcome.
                if (conf.contains("explode")) throw new IllegalStateException("handler failed");
                if (conf.contains("silent")) throw new IllegalStateException();
                // Project id and configuration are joined by one space, which is why tests strip
                // PROJECT.length() + 1 characters before parsing.
                HANDLER.add(projectId + " " + conf);
                // This map appears in the completed variables under the element id step1.
                return Map.of("handled", true);
            }

            public void setup() {
                HANDLER.add("setup");
            }

            public void teardown() {
                HANDLER.add("teardown");
            }
        });
        // The worker must call setup before any job is handled, so its entry is consumed here and
        // later polls see only job lines.
        assertEquals("setup", HANDLER.poll(5, TimeUnit.SECONDS));
    }

    @AfterAll
    static void stop() {
        GATEWAY.stop();
    }

    /**
     * Queues one job of type transfer for element step1 with 3 retries. The configuration is
     * serialized twice: Map.of("k", "v") becomes the header {"config":"{\"k\":\"v\"}"}. A null
     * configuration sends "{}" with no config key. Returns "completed <variables JSON>" or "failed
     * retries=<n> <message>".
     */
    private static String run(Object config, Object variables) throws Exception {
        long key = GATEWAY.addJob("transfer", "step1", config == null ? "{}" : GSON.toJson(Map.of("config", GSON.toJson(config))),
                GSON.toJson(variables), 3);
        // Waits up to 10 units of the stub's timeout for the worker to complete or fail the job.
        return GATEWAY.outcome(key, 10);
    }

    @Test
    void templatesAreResolvedAndTheJobCompleted() throws Exception {
        // Hosts.id pulls InsertedID out of each platform answer, giving the ids the reference
        // variables point at.
        String node = Hosts.id(platform.addNode(Map.of("name", "pump")));
        String model = Hosts.id(platform.addModel(Map.of("name", "pumps")));
        String user = Hosts.id(GSON.fromJson(platform.post("/core/user", "{\"name\":\"ann\"}"), Map.class));
        String dept = Hosts.id(GSON.fromJson(platform.post("/core/department", "{\"name\":\"ops\"}"), Map.class));
        platform.post("/core/systemVariable", "{\"uid\":\"limit\",\"type\":\"number\",\"value\":40}");

        // "#project" gives the project id, and each "#$node", "#$model", "#$user" or
        // "#$department" entry holds an id and _tableName that templates dereference against the
        // platform.
        Map<String, Object> variables = Map.of("#project", PROJECT, "a", Map.of("b", 5, "c", "x"),
                "n", Map.of("#$node", Map.of("id", node, "_tableName", "node")),
                "m", Map.of("#$model", Map.of("id", model, "_tableName", "model")),
                "u", Map.of("#$user", Map.of("id", user, "_tableName", "user")),
                "d", Map.of("#$department", Map.of("id", dept, "_tableName", "department")));
        // A template that is the whole value keeps its type, so "${a.b}" gives the number 5.
        // Templates mixed with text give a string, so "${a.c}-${a.b}-${n.#$node.uid}" gives "x-5-"
        // followed by the node id. "${$#time,date}" gives today's date, and maps and lists are
        // resolved at every depth.
        Map<String, Object> config = Map.of("whole", "${a.b}", "text", "${a.c}-${a.b}-${n.#$node.uid}",
                "node", "${n.#$node.name}", "model", "${m.#$model.name}", "user", "${u.#$user.name}",
                "dept", "${d.#$department.name}", "limit", "${#$systemVariable.limit}", "day", "${$#time,date}",
                "nested", Map.of("k", "${a.c}"), "list", List.of(Map.of("k", "${a.b}")));

        String outcome = run(config, variables);
        assertTrue(outcome.startsWith("completed "), outcome);
        String handled = HANDLER.poll(5, TimeUnit.SECONDS);
        assertTrue(handled.startsWith(PROJECT + " "), handled);
        JsonObject conf = GSON.fromJson(handled.substring(PROJECT.length() + 1), JsonObject.class);
        // limit comes out as the number 40, taken from the number-typed system variable created
        // above.
        assertEquals(GSON.fromJson("{whole:5, text:'x-5-" + node + "', node:'pump', model:'pumps', user:'ann', dept:'ops',"
                + "limit:40, day:'" + LocalDate.now() + "', nested:{k:'x'}, list:[{k:5}]}", JsonObject.class), conf);
        Map<String, Object> completed = GSON.fromJson(outcome.substring("completed ".length()), Map.class);
        // The completed variables keep "#project" and add the handler's result under step1.
        assertEquals(Map.of("handled", true), completed.get("step1"));
        assertEquals(PROJECT, completed.get("#project"));
    }

    @Test
    void failuresFailTheJobWithOneRetryLess() throws Exception {
        // Every failure uses one of the 3 retries, leaving 2. The cases are: no config header, no
        // "#project" variable, the handler's own message, a node id that does not exist, a
        // reference whose _tableName is not a known kind, and a path absent from the variables.
        assertEquals("failed retries=2 未找到配置字段", run(null, Map.of("#project", PROJECT)));
        assertEquals("failed retries=2 未找到项目ID", run(Map.of("k", "v"), Map.of()));
        assertEquals("failed retries=2 handler failed", run(Map.of("k", "explode"), Map.of("#project", PROJECT)));
        // Only the prefix is checked for a missing record, since the message comes from the
        // lookup.
        assertTrue(run(Map.of("k", "${n.#$node.name}"), Map.of("#project", PROJECT,
                "n", Map.of("#$node", Map.of("id", "missing", "_tableName", "node")))).startsWith("failed retries=2 "));
        assertEquals("failed retries=2 此类型不能处理", run(Map.of("k", "${n.#$x.name}"), Map.of("#project", PROJECT,
                "n", Map.of("#$x", Map.of("id", "1", "_tableName", "other")))));
        assertEquals("failed retries=2 配置格式不正确", run(Map.of("k", "${nothing.here}"), Map.of("#project", PROJECT)));
    }

    @Test
    void lookedUpValuesArePastedLiterallyAndAFailureWithoutMessageStillFails() throws Exception {
        platform.post("/core/systemVariable", "{\"uid\":\"unit\",\"type\":\"string\",\"value\":\"kPa\"}");
        // The name contains "$" and a backslash, which Java regex replacement strings treat as
        // special; the expected labels require them to come through unchanged.
        String name = "US$5 \\ pump";
        String node = Hosts.id(platform.addNode(Map.of("name", name)));
        Map<String, Object> variables = Map.of("#project", PROJECT, "n", Map.of("#$node", Map.of("id", node, "_tableName", "node")));
        // both checks that a template occurring twice in one string is replaced at both places.
        Map<String, Object> config = Map.of("note", "max ${#$systemVariable.unit}", "label", "cost: ${n.#$node.name}",
                "both", "${n.#$node.name} ${n.#$node.name}");

        String outcome = run(config, variables);
        assertTrue(outcome.startsWith("completed "), outcome);
        String handled = HANDLER.poll(5, TimeUnit.SECONDS);
        assertEquals(GSON.toJsonTree(Map.of("note", "max kPa", "label", "cost: " + name, "both", name + " " + name)),
                GSON.fromJson(handled.substring(PROJECT.length() + 1), JsonObject.class));

        // With no exception message, the failure text is the exception's class name.
        assertEquals("failed retries=2 java.lang.IllegalStateException", run(Map.of("k", "silent"), Map.of("#project", PROJECT)));
    }

    @Test
    void closingTheContextTearsDown() throws Exception {
        // Uses another flow type, so this second worker on the same gateway takes none of the
        // transfer jobs.
        try (ConfigurableApplicationContext other = Hosts.context("dg.zeebe.flowType=other",
                "dg.zeebe.gateWayAddress=127.0.0.1:" + GATEWAY.getPort())) {
            BlockingQueue<String> calls = new LinkedBlockingQueue<>();
            other.getBean(FlowApp.class).start(new FlowHandlerInf() {
                public Map<String, Object> handleFlow(String projectId, String conf) {
                    return null;
                }

                public void setup() {
                    calls.add("setup");
                }

                public void teardown() {
                    calls.add("teardown");
                }
            });
            // Closed explicitly inside the block so teardown has run before the assertions; polls
            // have no timeout and rely on that.
            other.close();
            assertEquals(List.of("setup", "teardown"), List.of(calls.poll(), calls.poll()));
            assertTrue(calls.isEmpty());
        }
    }

    @Test
    void plaintextConnectionFalseIsRefused() throws Exception {
        // Runs in a child JVM because the refused start must end the process; an exception
        // escaping main exits with status 1.
        Process child = Hosts.childJvm(RefusedMain.class).inheritIO().start();
        assertTrue(child.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, child.exitValue());
    }

    public static class RefusedMain {
        public static void main(String[] args) throws Exception {
            // Only the flow type and plaintextConnection=false are set, and the handler is null;
            // the expected exit status shows start is refused before any handler is used.
            new org.springframework.boot.builder.SpringApplicationBuilder(Hosts.TestApplication.class)
                    .web(org.springframework.boot.WebApplicationType.NONE)
                    .properties("dg.zeebe.flowType=transfer", "dg.zeebe.plaintextConnection=false")
                    .run().getBean(FlowApp.class).start(null);
        }
    }
}
