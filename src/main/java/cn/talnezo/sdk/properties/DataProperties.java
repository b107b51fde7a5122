package cn.talnezo.sdk.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 数据发送: action rabbit sends over AMQP, anything else over MQTT. distributed is never null: App compares it with "".
 */
@ConfigurationProperties(prefix = "dg.data")
public class DataProperties {
    private String action = "mqtt";

    private String distributed = "";

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDistributed() {
        return distributed;
    }

    public void setDistributed(String distributed) {
        this.distributed = distributed;
    }
}
