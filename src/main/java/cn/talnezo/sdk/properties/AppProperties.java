/*
 * Binds dg.app.type, which has no default and stays null unless set; the driver tests set it to
 * driver.
 */
package cn.talnezo.sdk.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 应用类型: driver, server 或 task
 */
@ConfigurationProperties(prefix = "dg.app")
public class AppProperties {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
