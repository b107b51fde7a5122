/*
 * Supplies the ServerApp bean for a server application and is loaded only when dg.app.type is
 * server. If the property is missing or has another value, nothing here is registered.
 */
package cn.talnezo.sdk.config;

import cn.talnezo.sdk.ServerApp;
import cn.talnezo.sdk.properties.AppProperties;
import cn.talnezo.sdk.properties.DataProperties;
import cn.talnezo.sdk.properties.DriverProperties;
import cn.talnezo.sdk.properties.MqttProperties;
import cn.talnezo.sdk.properties.RabbitProperties;
import cn.talnezo.sdk.properties.TraefikProperties;
import cn.talnezo.sdk.services.HttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({AppProperties.class, DriverProperties.class, MqttProperties.class
        , RabbitProperties.class, TraefikProperties.class, DataProperties.class})
@ConditionalOnProperty(name = "dg.app.type", havingValue = "server")
public class ServerConfiguration {
    // Only AppProperties is injected here, though all six property classes are bound for this
    // application type.
    private AppProperties appProperties;
    private static final Logger LOG = LoggerFactory.getLogger(ServerConfiguration.class);

    public ServerConfiguration(AppProperties appProperties) {
        this.appProperties = appProperties;
    }

    // Wraps the HttpClient from DriverSDKAutoConfiguration, which has no app-type condition, in a
    // ServerApp. The service runs only once something calls start with a ServerInf.
    @Bean
    public ServerApp init(HttpClient httpClient) {
        LOG.info("服务类App启动");
        return new ServerApp(httpClient);
    }

}
