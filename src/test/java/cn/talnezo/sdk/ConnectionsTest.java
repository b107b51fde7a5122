/*
 * Runs each connection helper against a live peer: Mqtt against the broker from Hosts, Ws against
 * an in-process WebSocket server on a free port. Results arrive on other threads, so they come
 * back through a CompletableFuture, the client's pipe, or polling with Hosts.await.
 */
package cn.talnezo.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.talnezo.sdk.connections.Mqtt;
import cn.talnezo.sdk.connections.Ws;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.jupiter.api.Test;

class ConnectionsTest {

    @Test
    void mqttSendsAndReceives() throws Exception {
        Hosts.start();
        Mqtt mqtt = new Mqtt("localhost", Hosts.mqttPort, "", "");
        CompletableFuture<String> got = new CompletableFuture<>();
        // Subscribing before sending keeps the message from being published before anyone listens.
        mqtt.receive("helpers/t", new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) {
                // Completing with topic, payload and QoS lets one assertion check all three.
                got.complete(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8) + " " + message.getQos());
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        mqtt.send("helpers/t", 1, "hello".getBytes(StandardCharsets.UTF_8));
        assertEquals("helpers/t hello 1", got.get(5, TimeUnit.SECONDS));
        mqtt.destroyMqttClient();
    }

    @Test
    void wsPipesWhatTheServerSendsAndClosesOnOver() throws Exception {
        CompletableFuture<Void> started = new CompletableFuture<>();
        // Port 0 lets the OS pick a free port, read back below with getPort.
        WebSocketServer echo = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            public void onMessage(WebSocket conn, String message) {
                conn.send("echo " + message);
                // over is the reply that makes Ws close itself.
                conn.send("over");
            }

            public void onError(WebSocket conn, Exception ex) {
            }

            public void onStart() {
                started.complete(null);
            }
        };
        echo.start();
        // Waits for onStart so the client does not connect before the server listens.
        started.get(5, TimeUnit.SECONDS);
        Ws ws = new Ws("ws://127.0.0.1:" + echo.getPort());
        assertTrue(ws.connectBlocking(5, TimeUnit.SECONDS));
        ws.send("asd");
        ByteBuffer buf = ByteBuffer.allocate(64);
        // One read may return only part of the data, and both messages arrive in the pipe back to
        // back without a separator, so reading goes on until all 12 bytes of echo asdover are in.
        while (buf.position() < "echo asdover".length()) {
            ws.getPipe().source().read(buf);
        }
        assertEquals("echo asdover", new String(buf.array(), 0, buf.position(), StandardCharsets.UTF_8));
        assertTrue(Hosts.await(ws::isClosed, closed -> closed));

        // a pipe that can't be written no longer holds up the socket
        Ws unread = new Ws("ws://127.0.0.1:" + echo.getPort());
        assertTrue(unread.connectBlocking(5, TimeUnit.SECONDS));
        // Closing the sink makes every write to the pipe fail; the socket must still close after
        // over rather than hang.
        unread.getPipe().sink().close();
        unread.send("asd");
        assertTrue(Hosts.await(unread::isClosed, closed -> closed));
        echo.stop();
    }
}
