package cn.talnezo.sdk.configuration.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The project, app key and secret with which the platform clients ask for a token. With enabled
 * false no token is asked for.
 */
@ConfigurationProperties(value = "talnezo.platform")
public class PlatformAuthorizationProperties {

    private boolean enabled = true;

    private String projectId = "default";

    private String appKey;

    private String appSecret;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
