/*
 * Starts one Spring context for the whole class, takes its AuthenticationClient and a Headers
 * value for PROJECT, and drives each client bean through the platform's HTTP routes. The tests
 * check both the JSON answers and how refusals surface. The crud helper runs one add, update, get,
 * query and delete script through a Crud adapter, so every resource client is held to the same
 * sequence. The token test changes shared state (the token lifetime on Hosts.platform and the
 * client's current token) and restores it in a finally block, because the other tests reuse the
 * same context and headers.
 */
package cn.talnezo.sdk;

import static cn.talnezo.sdk.Hosts.PROJECT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.talnezo.sdk.client.AlarmClient;
import cn.talnezo.sdk.client.AuthenticationClient;
import cn.talnezo.sdk.client.ClientRequestException;
import cn.talnezo.sdk.client.DataClient;
import cn.talnezo.sdk.client.Headers;
import cn.talnezo.sdk.client.ModelClient;
import cn.talnezo.sdk.client.NodeClient;
import cn.talnezo.sdk.client.PlatformCommonClient;
import cn.talnezo.sdk.client.WorkTableClient;
import cn.talnezo.sdk.client.WorkTableRecordClient;
import cn.talnezo.sdk.client.dto.DataPointValueDTO;
import cn.talnezo.sdk.client.dto.TokenDTO;
import cn.talnezo.sdk.client.impl.EmptyAuthenticationClientImpl;
import cn.talnezo.sdk.connections.Mqtt;
import cn.talnezo.sdk.dto.MultiResponse;
import cn.talnezo.sdk.dto.Response;
import cn.talnezo.sdk.dto.SingleResponse;

import feign.FeignException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The clients that PlatformAutoConfiguration builds (talnezo.platform.*), against the platform
 * stand-in.
 */
class PlatformClientsTest {
    /**
     * Shared by every test. It is opened once in context() and closed once in close(), so no test
     * may close it itself.
     */
    private static ConfigurableApplicationContext ctx;
    private static AuthenticationClient auth;
    private static Headers headers;

    @BeforeAll
    static void context() throws Exception {
        ctx = Hosts.context();
        auth = ctx.getBean(AuthenticationClient.class);
        // Carries the token issued at start together with PROJECT. The resource tests pass these
        // headers explicitly on each call.
        headers = Headers.of(auth.getToken(), PROJECT);
    }

    @AfterAll
    static void close() {
        ctx.close();
    }

    /**
     * Adapter over one resource client's five calls. It lets crud run one script against clients
     * whose method names differ.
     */
    private interface Crud {
        SingleResponse<String> add(Object body);

        Response update(String id, Object body);

        SingleResponse<Object> get(String id);

        MultiResponse<Object> query(String query);

        Response delete(String id);
    }

    /**
     * Expects the new id as the add response's data. A missing record must come back as an
     * unsuccessful response with code 404 rather than an exception, and a second delete of the
     * same id must also report failure.
     */
    private static void crud(Crud c) {
        SingleResponse<String> added = c.add(Map.of("name", "a", "group", "g1"));
        assertTrue(added.isSuccess());
        String id = added.getData();
        assertTrue(c.update(id, Map.of("name", "a2")).isSuccess());
        assertEquals("a2", ((Map<?, ?>) c.get(id).getData()).get("name"));
        // The query filters on group g1 and projects only name, so the single expected item is the
        // record's id plus its updated name. The group field, or any other g1 record in the same
        // collection, would make the lists unequal.
        assertEquals(List.of(Map.of("id", id, "name", "a2")), c.query("{\"filter\":{\"group\":\"g1\"},\"project\":{\"name\":1}}").getData());
        assertTrue(c.delete(id).isSuccess());
        SingleResponse<Object> gone = c.get(id);
        assertFalse(gone.isSuccess());
        assertEquals("404", gone.getCode());
        assertFalse(c.delete(id).isSuccess());
    }

    @Test
    void authenticationKeepsTheTokenUntilItExpiresAndLogoutDropsIt() throws Exception {
        // Two calls with no logout between them must give the same token; after logout a different
        // one must come back.
        String token = auth.getToken();
        assertEquals(token, auth.getToken());
        auth.logout();
        String next = auth.getToken();
        assertNotEquals(token, next);

        // The three-argument form takes its own key, secret and project, here p2. expiresAt is
        // compared in epoch seconds, hence the division of the millisecond clock by 1000.
        TokenDTO other = auth.getToken(Hosts.AK, Hosts.SK, "p2");
        assertTrue(other.getExpiresAt() > System.currentTimeMillis() / 1000);
        // With a one-second lifetime, the token issued after this logout is expired once the 1100
        // ms sleep ends, so the next getToken must yield a different token.
        Hosts.platform.setTokenTtl(1);
        try {
            auth.logout();
            String shortLived = auth.getToken();
            Thread.sleep(1100);
            assertNotEquals(shortLived, auth.getToken());
        } finally {
            // Puts the lifetime back to an hour and drops the short-lived token, so later tests in
            // the shared context don't receive an expiring one.
            Hosts.platform.setTokenTtl(3600);
            auth.logout();
        }
        // A wrong app key must make the token request throw a FeignException, not return an empty
        // token.
        assertThrows(FeignException.class, () -> auth.getToken("wrong", Hosts.SK, PROJECT));

        // A second context with talnezo.platform.enabled=false must provide
        // EmptyAuthenticationClientImpl, whose getToken answers an empty string.
        // Try-with-resources closes that context again.
        try (ConfigurableApplicationContext off = Hosts.context("talnezo.platform.enabled=false")) {
            AuthenticationClient empty = off.getBean(AuthenticationClient.class);
            assertInstanceOf(EmptyAuthenticationClientImpl.class, empty);
            assertEquals("", empty.getToken());
        }
    }

    @Test
    void resourceClientsSendTheCallersHeaders() {
        ModelClient models = ctx.getBean(ModelClient.class);
        crud(new Crud() {
            public SingleResponse<String> add(Object b) { return models.add(headers, b); }
            public Response update(String id, Object b) { return models.update(headers, id, b); }
            public SingleResponse<Object> get(String id) { return models.getModelById(headers, id); }
            public MultiResponse<Object> query(String q) { return models.getModelByQuery(headers, q); }
            public Response delete(String id) { return models.delete(headers, id); }
        });
        NodeClient nodes = ctx.getBean(NodeClient.class);
        crud(new Crud() {
            public SingleResponse<String> add(Object b) { return nodes.add(headers, b); }
            public Response update(String id, Object b) { return nodes.update(headers, id, b); }
            public SingleResponse<Object> get(String id) { return nodes.getNodeById(headers, id); }
            public MultiResponse<Object> query(String q) { return nodes.getByQuery(headers, q); }
            public Response delete(String id) { return nodes.delete(headers, id); }
        });
        AlarmClient alarms = ctx.getBean(AlarmClient.class);
        crud(new Crud() {
            public SingleResponse<String> add(Object b) { return alarms.addAlarm(headers, b); }
            public Response update(String id, Object b) { return alarms.updateAlarm(headers, id, b); }
            public SingleResponse<Object> get(String id) { return alarms.getAlarmById(headers, id); }
            public MultiResponse<Object> query(String q) { return alarms.getAlarmByQuery(headers, q); }
            public Response delete(String id) { return alarms.deleteAlarm(headers, id); }
        });
        WorkTableClient tables = ctx.getBean(WorkTableClient.class);
        crud(new Crud() {
            public SingleResponse<String> add(Object b) { return tables.addTable(headers, b); }
            public Response update(String id, Object b) { return tables.updateTable(headers, id, b); }
            public SingleResponse<Object> get(String id) { return tables.getTableById(headers, id); }
            public MultiResponse<Object> query(String q) { return tables.getTableByQuery(headers, q); }
            public Response delete(String id) { return tables.deleteTable(headers, id); }
        });
        // a map query is sent as its JSON
        assertEquals(0, models.getModelByQuery(headers, Map.of("filter", Map.of("name", "none"))).getData().size());
        // the token of another project is refused
        Headers foreign = Headers.of(auth.getToken(), "p2");
        // The token belongs to the default project while the headers name p2. The mismatch is
        // answered with 401, which Feign raises as FeignException.Unauthorized.
        assertThrows(FeignException.Unauthorized.class, () -> models.getModelById(foreign, "x"));
    }

    @Test
    void recordsAndData() throws Exception {
        WorkTableRecordClient records = ctx.getBean(WorkTableRecordClient.class);
        // orders is the table name passed as a path argument. The id returned here addresses the
        // record in every later call.
        String id = records.addRecord(headers, "orders", Map.of("no", 1)).getData();
        assertTrue(records.updateRecordById(headers, "orders", id, Map.of("state", "paid")).isSuccess());
        // The update merged its body into the record, so the record keeps no=1, gains state=paid,
        // and has its id included.
        assertEquals(Map.of("id", id, "no", 1, "state", "paid"), records.getRecordById(headers, "orders", id).getData());
        assertTrue(records.replaceRecordById(headers, "orders", id, Map.of("no", 2)).isSuccess());
        // Replace drops any field missing from the new body, so state is gone and only id and no=2
        // remain.
        assertEquals(Map.of("id", id, "no", 2), records.getRecordById(headers, "orders", id).getData());
        assertTrue(records.deleteRecordById(headers, "orders", id).isSuccess());
        // A get after delete must be unsuccessful rather than throw.
        assertFalse(records.getRecordById(headers, "orders", id).isSuccess());

        // Publishes one point for node valve on data/<project>/valve, with tag open set to 1 and
        // time 5, then closes the MQTT client.
        Mqtt driver = new Mqtt("localhost", Hosts.mqttPort, "", "");
        driver.send("data/" + PROJECT + "/valve", 0, "{\"fields\":{\"open\":1},\"time\":5}".getBytes());
        driver.destroyMqttClient();
        DataClient data = ctx.getBean(DataClient.class);
        // Delivery over MQTT is asynchronous, so Hosts.await repeats the query until an answer has
        // data instead of reading once.
        MultiResponse<DataPointValueDTO> latest = Hosts.await(() -> data.getDataByQuery(headers, "{\"filter\":{\"id\":\"valve\"}}"),
                answer -> !answer.getData().isEmpty());
        // Only one tag was sent, so the first item must be tag open of valve carrying the
        // payload's time 5.
        DataPointValueDTO value = latest.getData().iterator().next();
        assertEquals("open", value.getTagId());
        assertEquals(5L, value.getTime());
        // The filter route must return the same latest value, grouped as node id to tag id to
        // value.
        assertEquals(Map.of("valve", Map.of("open", 1)), data.getDataByFilter(headers, "{\"filter\":{\"id\":\"valve\"}}").getData());
    }

    @Test
    void commonClientFindsTheTokenForTheProject() throws Exception {
        PlatformCommonClient common = ctx.getBean(PlatformCommonClient.class);
        // default project and token
        String id = Hosts.id(new com.google.gson.Gson().fromJson(common.post("/core/model", "{\"name\":\"c\"}"), Map.class));
        // patch, put and delete are only checked for a status field in their reply. get checks
        // that the renamed value c2 is present.
        assertTrue(common.patch("/core/model/" + id, "{\"name\":\"c2\"}").contains("status"));
        assertTrue(common.get("/core/model/" + id).contains("\"c2\""));
        assertTrue(common.put("/core/model/" + id, "{\"name\":\"c3\"}").contains("status"));
        assertTrue(common.delete("/core/model/" + id).contains("status"));

        // The p2 headers carry a project but no token. Until a token is registered for p2, the
        // client fails with this IllegalArgumentException message.
        Headers p2 = Headers.withProject("p2");
        assertEquals("cannot find Authorization in headers",
                assertThrows(IllegalArgumentException.class, () -> common.get("/core/model", p2)).getMessage());
        // Each putToken form registers p2's token a different way: a token string, then an app key
        // and secret, then the project alone. After each one the same get must succeed with an
        // empty list.
        common.putToken("p2", auth.getToken(Hosts.AK, Hosts.SK, "p2").getToken());
        assertEquals("[]", common.get("/core/model", p2));
        common.putToken(Hosts.AK, Hosts.SK, "p2");
        assertEquals("[]", common.get("/core/model", p2));
        common.putToken("p2");
        assertEquals("[]", common.get("/core/model", p2));
        common.putToken(PROJECT);
        // The query string is URL-encoded JSON filtering on name none, so no model matches and the
        // answer is an empty array.
        assertEquals("[]", common.get("/core/model?query=%7B%22filter%22:%7B%22name%22:%22none%22%7D%7D", Headers.withProject(PROJECT)));

        // A token whose expiresAt is 1 is accepted by putToken. The call made with it must end in
        // ClientRequestException with status 401.
        TokenDTO expired = new TokenDTO();
        expired.setToken("t");
        expired.setExpiresAt(1L);
        common.putToken("p3", expired);
        assertEquals(401, assertThrows(ClientRequestException.class, () -> common.get("/core/model", Headers.withProject("p3"))).getStatus());
        // Headers holding only a token and no project must also fail with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> common.get("/core/model", Headers.withToken("t")));
        // An unknown path must come back as ClientRequestException carrying HTTP status 404.
        assertEquals(404, assertThrows(ClientRequestException.class, () -> common.get("/nothing")).getStatus());
    }

    @Test
    void platformPropertiesAreValidatedAtStart() {
        // An unsupported protocol value must make context start fail. The cause's text must name
        // the talnezo.platform prefix, and it is shown as the assertion message if it does not.
        Exception e = assertThrows(Exception.class, () -> Hosts.context("talnezo.platform.protocol=ftp"));
        assertTrue(String.valueOf(e.getCause()).contains("talnezo.platform"), String.valueOf(e.getCause()));
    }
}
