/*
 * Binds dg.mqtt.* to the broker address and login, defaulting to localhost:1883 with an empty
 * login.
 */
package cn.talnezo.sdk.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * MQTT broker. The password is never null: Mqtt calls toCharArray on it.
 */
@ConfigurationProperties(prefix = "dg.mqtt")
public class MqttProperties {
    private String host = "localhost";

    /**
     * 1883 is the standard MQTT port without TLS.
     */
    private int port = 1883;

    /**
     * Empty, not null, by default, the same values ConnectionsTest passes to Mqtt.
     */
    private String username = "";

    private String password = "";

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Must not be null, per the class comment.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
