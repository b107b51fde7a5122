package cn.talnezo.sdk.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 驱动信息, sent in the WebSocket connection info and the config URL
 */
@ConfigurationProperties(prefix = "dg.driver")
public class DriverProperties {
    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
