/*
 * Wires the runtime of a driver application and is loaded only when dg.app.type is driver. It
 * binds the property classes and always builds an MQTT client. It builds an AMQP connection only
 * when dg.data.action selects rabbit. These are combined with the shared HttpClient into the App
 * bean.
 */
package cn.talnezo.sdk.config;

import cn.talnezo.sdk.App;
import cn.talnezo.sdk.connections.Amqp;
import cn.talnezo.sdk.connections.Mqtt;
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
@ConditionalOnProperty(name = "dg.app.type", havingValue = "driver")
public class DriverConfiguration {
    private AppProperties appProperties;
    private DriverProperties driverProperties;
    private MqttProperties mqttProperties;
    private RabbitProperties rabbitProperties;
    private TraefikProperties traefikProperties;
    private DataProperties dataProperties;

    private static final Logger LOG = LoggerFactory.getLogger(DriverConfiguration.class);

    public DriverConfiguration(
            AppProperties appProperties,
            DriverProperties driverProperties,
            MqttProperties mqttProperties,
            RabbitProperties rabbitProperties,
            TraefikProperties traefikProperties,
            DataProperties dataProperties) {
        this.appProperties = appProperties;
        this.driverProperties = driverProperties;
        this.mqttProperties = mqttProperties;
        this.rabbitProperties = rabbitProperties;
        this.traefikProperties = traefikProperties;
        this.dataProperties = dataProperties;
    }

    // Builds the App from the MQTT client and the HttpClient only, without a message-queue
    // connection.
    @Bean
    public App app(Mqtt mqtt, HttpClient httpClient) {
        return new App(mqtt, httpClient);
    }

    // Second App factory that also takes an Amqp. EnableAppConditional registers it only when
    // dg.data.action equals rabbit, ignoring case, so it depends on the connection bean below.
    @Bean
    @EnableAppConditional(action = "rabbit")
    public App app(Mqtt mqtt, Amqp amqpConn, HttpClient httpClient) {
        LOG.info("驱动类App启动.rabbit");
        return new App(mqtt, httpClient, amqpConn);
    }
    // Created for every driver app, whatever dg.data.action says. A failure is logged with its
    // message and rethrown, so context startup fails instead of going on without MQTT.
    @Bean
    public Mqtt mqttClient() throws Exception {
        LOG.info("创建mqtt客户端.");
        try {
            return new Mqtt(mqttProperties.getHost(), mqttProperties.getPort(), mqttProperties.getUsername(), mqttProperties.getPassword());
        } catch (Exception e) {
            LOG.error("创建mqtt客户端错误: {}", e.getMessage());
            throw e;
        }
    }
    // Both conditions must hold, and each requires dg.data.action to be rabbit. With the property
    // unset or set to mqtt, no Amqp bean is created.
    @EnableAppConditional(action = "rabbit")
    @ConditionalOnProperty(prefix = "dg.data", name = "action", havingValue = "rabbit")
    @Bean
    public Amqp connection() throws Exception {
        LOG.info("创建mq客户端.");
        try {
            return new Amqp(rabbitProperties.getHost(), rabbitProperties.getPort(), rabbitProperties.getUsername(), rabbitProperties.getPassword());
        } catch (Exception e) {
            LOG.error("创建mq客户端错误: {}", e.getMessage());
            throw e;
        }
    }
}
