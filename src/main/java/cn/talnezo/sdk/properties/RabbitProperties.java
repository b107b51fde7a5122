/*
 * Binds dg.rabbit.* to the address and login that the Amqp connection uses, defaulting to
 * localhost:5672 as guest.
 */
package cn.talnezo.sdk.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * AMQP broker, used when dg.data.action is rabbit
 */
@ConfigurationProperties(prefix = "dg.rabbit")
public class RabbitProperties {
    private String host = "localhost";

    /**
     * 5672 is the standard AMQP port without TLS.
     */
    private int port = 5672;

    /**
     * guest is RabbitMQ's built-in account, which the broker by default admits only from
     * localhost.
     */
    private String username = "guest";

    private String password = "guest";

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

    public void setPassword(String password) {
        this.password = password;
    }
}
