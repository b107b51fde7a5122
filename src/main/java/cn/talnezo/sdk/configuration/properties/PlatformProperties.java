/*
 * Binds the talnezo.platform settings that locate the platform HTTP API. Because of @Validated,
 * bad values fail during binding, and the defaults give http, traefik and 80.
 */
package cn.talnezo.sdk.configuration.properties;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties(value = "talnezo.platform")
public class PlatformProperties {

    @NotBlank(message = "平台接口协议不能为空")
    @Pattern(regexp = "http(s)?", message = "只能填写 http 或 https")
    private String protocol = "http";

    @NotBlank(message = "平台接口地址不能为空")
    private String host = "traefik";

    /**
     * The port must be between 1 and 65535 inclusive, so 0 or 70000 fail validation.
     */
    @Min(value = 1, message = "平台接口端口必须在 1 - 65535 之间")
    @Max(value = 65535, message = "平台接口端口必须在 1 - 65535 之间")
    private int port = 80;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
