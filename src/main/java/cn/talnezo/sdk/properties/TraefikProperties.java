package cn.talnezo.sdk.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 平台入口: the host and port of the platform's HTTP and WebSocket API, with the app key and secret
 */
@ConfigurationProperties(prefix = "dg.traefik")
public class TraefikProperties {
    private String host = "traefik";

    private int port = 80;

    private String ak;

    private String sk;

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

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public String getSk() {
        return sk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }
}
