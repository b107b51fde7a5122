/*
 * Starts the shared test servers once per JVM and builds Spring contexts pointed at them. start
 * brings up an in-memory Moquette MQTT broker, a Qpid Broker-J AMQP 0-9-1 broker from a generated
 * configuration, and a PlatformStub connected to that MQTT broker. It is synchronized and returns
 * early once platform is set, so every test class and child setup may call it. context calls
 * start, then layers the caller's properties over connection settings for both the dg.* and
 * talnezo.platform.* keys. The remaining helpers read inserted ids, poll for asynchronous results
 * and launch child JVMs.
 */
package cn.talnezo.sdk;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.apache.qpid.server.SystemLauncher;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import stub.PlatformStub;

/**
 * The hosts the tests run against, started once a JVM: an in-JVM MQTT broker (Moquette), an
 * in-JVM AMQP 0-9-1 broker (Qpid Broker-J) and the platform stand-in from stubs/.
 */
public final class Hosts {
    /**
     * Project id and key pair shared by the platform stub and every client; a different secret
     * makes calls fail, as HttpClientTest checks.
     */
    public static final String PROJECT = "p1";
    public static final String AK = "ak";
    public static final String SK = "sk";

    /**
     * Ports chosen in start and read by tests and by context when building properties.
     */
    public static int mqttPort;
    public static int amqpPort;
    /**
     * Also marks the hosts as started, since it is assigned only after both brokers are up.
     */
    public static PlatformStub platform;

    private Hosts() {
    }

    public static synchronized void start() throws Exception {
        if (platform != null) {
            return;
        }
        mqttPort = freePort();
        Properties mqtt = new Properties();
        mqtt.setProperty("host", "127.0.0.1");
        mqtt.setProperty("port", String.valueOf(mqttPort));
        mqtt.setProperty("allow_anonymous", "true");
        mqtt.setProperty("persistence_enabled", "false");
        // Persistence is off, but a fresh temporary data path is still given for each JVM.
        mqtt.setProperty("data_path", Files.createTempDirectory("moquette").toString());
        new Server().startServer(new MemoryConfig(mqtt));

        amqpPort = freePort();
        File work = Files.createTempDirectory("qpid").toFile();
        File config = new File(work, "config.json");
        // One Plain provider with user guest/guest, one AMQP port on loopback speaking only 0-9-1,
        // aliases that route any virtual host name to the default node, and an in-memory node. Its
        // initial configuration is itself a JSON string, so its quotes are escaped twice.
        Files.writeString(config.toPath(), "{\"name\":\"broker\",\"modelVersion\":\"9.0\","
                + "\"authenticationproviders\":[{\"name\":\"plain\",\"type\":\"Plain\",\"secureOnlyMechanisms\":[],"
                + "\"users\":[{\"name\":\"guest\",\"type\":\"managed\",\"password\":\"guest\"}]}],"
                + "\"ports\":[{\"name\":\"AMQP\",\"port\":" + amqpPort + ",\"bindingAddress\":\"127.0.0.1\","
                + "\"authenticationProvider\":\"plain\",\"protocols\":[\"AMQP_0_9_1\"],"
                + "\"virtualhostaliases\":[{\"name\":\"nameAlias\",\"type\":\"nameAlias\"},{\"name\":\"defaultAlias\",\"type\":\"defaultAlias\"}]}],"
                + "\"virtualhostnodes\":[{\"name\":\"default\",\"type\":\"Memory\",\"defaultVirtualHostNode\":\"true\","
                + "\"virtualHostInitialConfiguration\":\"{\\\"type\\\":\\\"Memory\\\"}\"}]}");
        // Memory system configuration with a temporary work directory, so nothing persists between
        // runs.
        Map<String, Object> qpid = new HashMap<>();
        qpid.put("type", "Memory");
        qpid.put("initialConfigurationLocation", config.toURI().toString());
        qpid.put("startupLoggedToSystemOut", false);
        qpid.put("context", Map.of("qpid.work_dir", work.getAbsolutePath()));
        new SystemLauncher().startup(qpid);

        // Port 0 lets the stub pick its port; the MQTT URL lets data published to the broker reach
        // the stub's data queries.
        platform = new PlatformStub(0, AK, SK, "tcp://127.0.0.1:" + mqttPort);
        platform.start();
    }

    /**
     * Port 0 makes the OS choose a free port; the socket is closed on return so the broker can
     * bind it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * A Spring Boot application with the SDK on its classpath, pointed at the hosts.
     */
    public static ConfigurableApplicationContext context(String... properties) throws Exception {
        // Ensures the hosts run before their ports are read.
        start();
        // No web server is started. The caller's properties are applied after the fixed ones, so a
        // caller's key overrides the same fixed key.
        return new SpringApplicationBuilder(TestApplication.class)
                .web(WebApplicationType.NONE)
                .properties("project=" + PROJECT,
                        "dg.traefik.host=localhost", "dg.traefik.port=" + platform.getPort(),
                        "dg.traefik.ak=" + AK, "dg.traefik.sk=" + SK,
                        "dg.mqtt.host=localhost", "dg.mqtt.port=" + mqttPort,
                        "dg.rabbit.host=localhost", "dg.rabbit.port=" + amqpPort,
                        "talnezo.platform.host=localhost", "talnezo.platform.port=" + platform.getPort(),
                        "talnezo.platform.project-id=" + PROJECT,
                        "talnezo.platform.app-key=" + AK, "talnezo.platform.app-secret=" + SK)
                .properties(properties)
                .run();
    }

    /**
     * The id in a platform answer {"InsertedID": id}.
     */
    public static String id(Object inserted) {
        // Yields the text "null" when the answer has no InsertedID.
        return String.valueOf(((Map<?, ?>) inserted).get("InsertedID"));
    }

    /**
     * Asks probe every 50 ms until its answer passes done, for at most 5 s (or the seconds given),
     * and returns the last answer: for what arrives asynchronously.
     */
    public static <T> T await(Callable<T> probe, Predicate<T> done) throws Exception {
        return await(probe, done, 5);
    }

    public static <T> T await(Callable<T> probe, Predicate<T> done, int seconds) throws Exception {
        // Deadline taken from nanoTime, so changes to the wall clock do not shorten or lengthen
        // the wait.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        // The probe runs at least once even with 0 seconds. The last answer is returned even if it
        // never passed, so the caller's assertion shows what was actually seen.
        T answer = probe.call();
        while (!done.test(answer) && System.nanoTime() < end) {
            Thread.sleep(50);
            answer = probe.call();
        }
        return answer;
    }

    /**
     * A child JVM running main with the tests' classpath.
     */
    public static ProcessBuilder childJvm(Class<?> main, String... args) {
        // Uses the running JVM's java binary and classpath so the child sees the test classes,
        // stubs and SDK.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(List.of(args));
        return new ProcessBuilder(command);
    }

    /**
     * Empty configuration class: auto-configuration alone builds the SDK beans from the properties
     * given.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    public static class TestApplication {
    }
}
