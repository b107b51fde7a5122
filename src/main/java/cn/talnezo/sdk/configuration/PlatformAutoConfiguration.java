/*
 * Spring configuration that binds the two platform properties classes, registers the SDK's Feign
 * interfaces and builds one client bean per platform area by wrapping the matching Feign proxy.
 * The authentication client is resolved first because the common HTTP client takes it as a
 * constructor argument. Only the authentication and common clients step aside when the application
 * defines its own bean of that type. The header interceptor and aspect beans are registered
 * unconditionally alongside the clients.
 */
package cn.talnezo.sdk.configuration;

import cn.talnezo.sdk.client.AlarmClient;
import cn.talnezo.sdk.client.AuthenticationClient;
import cn.talnezo.sdk.client.DataClient;
import cn.talnezo.sdk.client.ModelClient;
import cn.talnezo.sdk.client.NodeClient;
import cn.talnezo.sdk.client.PlatformCommonClient;
import cn.talnezo.sdk.client.WorkTableClient;
import cn.talnezo.sdk.client.WorkTableRecordClient;
import cn.talnezo.sdk.client.feign.AlarmFeignClient;
import cn.talnezo.sdk.client.feign.AuthenticationFeignClient;
import cn.talnezo.sdk.client.feign.DataFeignClient;
import cn.talnezo.sdk.client.feign.FeignHeaderContextInterceptor;
import cn.talnezo.sdk.client.feign.ModelFeignClient;
import cn.talnezo.sdk.client.feign.NodeFeignClient;
import cn.talnezo.sdk.client.feign.WorkTableFeignClient;
import cn.talnezo.sdk.client.feign.WorkTableRecordFeignClient;
import cn.talnezo.sdk.client.impl.AlarmClientImpl;
import cn.talnezo.sdk.client.impl.AuthenticationClientImpl;
import cn.talnezo.sdk.client.impl.DataClientImpl;
import cn.talnezo.sdk.client.impl.EmptyAuthenticationClientImpl;
import cn.talnezo.sdk.client.impl.HeaderContextAop;
import cn.talnezo.sdk.client.impl.ModelClientImpl;
import cn.talnezo.sdk.client.impl.NodeClientImpl;
import cn.talnezo.sdk.client.impl.PlatformCommonHttpClientImpl;
import cn.talnezo.sdk.client.impl.WorkTableClientImpl;
import cn.talnezo.sdk.client.impl.WorkTableRecordClientImpl;
import cn.talnezo.sdk.configuration.properties.PlatformAuthorizationProperties;
import cn.talnezo.sdk.configuration.properties.PlatformProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

/**
 * platform 自动配置类
 */
@Configuration
@EnableConfigurationProperties({PlatformProperties.class, PlatformAuthorizationProperties.class})
@EnableFeignClients(clients = {
        AuthenticationFeignClient.class,
        ModelFeignClient.class,
        NodeFeignClient.class,
        AlarmFeignClient.class,
        DataFeignClient.class,
        WorkTableFeignClient.class,
        WorkTableRecordFeignClient.class
})
public class PlatformAutoConfiguration {

    // @Order with no value means lowest precedence. If the authorization properties are not
    // enabled, the project id, key and secret are never read, and an empty implementation is
    // returned instead. This lets platformCommonClient still receive an AuthenticationClient.
    @Bean
    @ConditionalOnMissingBean(AuthenticationClient.class)
    @Order
    public AuthenticationClient authenticationClient(
            PlatformAuthorizationProperties properties,
            AuthenticationFeignClient feignClient
    ) {
        if (properties.isEnabled()) {
            return new AuthenticationClientImpl(feignClient, properties.getProjectId(), properties.getAppKey(), properties.getAppSecret());
        }
        return new EmptyAuthenticationClientImpl();
    }

    // Has no condition, so it is created whenever this configuration is loaded.
    @Bean
    public FeignHeaderContextInterceptor feignHeaderContextInterceptor() {
        return new FeignHeaderContextInterceptor();
    }

    // Has no condition, so it is always created together with the interceptor above.
    @Bean
    public HeaderContextAop headerContextAop() {
        return new HeaderContextAop();
    }

    @Bean
    @Order
    @ConditionalOnMissingBean(PlatformCommonClient.class)
    public PlatformCommonClient platformCommonClient(
            PlatformProperties properties,
            PlatformAuthorizationProperties authorizationProperties,
            AuthenticationClient authenticationClient) {
        // The protocol, host and port default to http, traefik and 80 in PlatformProperties, while
        // the project id comes from the authorization properties. Because authenticationClient is
        // a parameter, Spring creates that bean before this one.
        return new PlatformCommonHttpClientImpl(properties.getProtocol(), properties.getHost(), properties.getPort(), authorizationProperties.getProjectId(), authenticationClient);
    }

    // This bean and the four below only wrap their Feign proxy. None of them has
    // @ConditionalOnMissingBean, so they are registered even when the application supplies its own
    // implementation.
    @Bean
    public ModelClient modelClient(ModelFeignClient feignClient) {
        return new ModelClientImpl(feignClient);
    }

    @Bean
    public NodeClient nodeClient(NodeFeignClient feignClient) {
        return new NodeClientImpl(feignClient);
    }

    @Bean
    public AlarmClient alarmClient(AlarmFeignClient feignClient) {
        return new AlarmClientImpl(feignClient);
    }

    @Bean
    public DataClient dataClient(DataFeignClient feignClient) {
        return new DataClientImpl(feignClient);
    }

    @Bean
    public WorkTableClient workTableClient(WorkTableFeignClient feignClient) {
        return new WorkTableClientImpl(feignClient);
    }

    @Bean
    public WorkTableRecordClient workTableRecordClient(WorkTableRecordFeignClient feignClient) {
        return new WorkTableRecordClientImpl(feignClient);
    }
}
