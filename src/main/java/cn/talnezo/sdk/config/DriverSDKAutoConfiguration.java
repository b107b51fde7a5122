package cn.talnezo.sdk.config;

import cn.talnezo.sdk.properties.TraefikProperties;
import cn.talnezo.sdk.services.HttpClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(value = {TraefikProperties.class})
public class DriverSDKAutoConfiguration {

    // The project id comes from the "project" property and falls back to "default".
    @Value("${project:default}")
    private String projectId = "default";
    // This configuration has no dg.app.type condition, so driver, server and task apps all share
    // this HttpClient. Named apart from Spring Cloud OpenFeign's Apache client bean "httpClient".
    @Bean("talnezoHttpClient")
    public HttpClient httpClient(TraefikProperties traefikProperties) {
        return new HttpClient(traefikProperties.getHost(), traefikProperties.getPort(), projectId, traefikProperties.getAk(), traefikProperties.getSk());
    }
}
