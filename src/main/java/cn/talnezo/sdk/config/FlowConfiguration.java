/*
 * Registers the flow SDK beans only when the dg.zeebe.flowType property resolves to a non-empty
 * string. These are an ApiClient built from the Traefik settings, and a FlowApp built from the
 * Zeebe settings plus that ApiClient.
 */
package cn.talnezo.sdk.config;

import cn.talnezo.sdk.flow.ApiClient;
import cn.talnezo.sdk.flow.FlowApp;
import cn.talnezo.sdk.properties.TraefikProperties;
import cn.talnezo.sdk.properties.ZeebeProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({ZeebeProperties.class,TraefikProperties.class})
/**
 * 如果没有配置 zeebe的flowType值,则条件判断为false
 */
@ConditionalOnExpression("not T(org.springframework.util.StringUtils).isEmpty('${dg.zeebe.flowType:}')")
public class FlowConfiguration {
	@Autowired
	private ZeebeProperties zeebeProperties;
	@Autowired 
	private TraefikProperties traefikProperties;
	
	@Bean
	public ApiClient apiClient(TraefikProperties traefikProperties) {
		return new ApiClient(traefikProperties);
	}


	
	// Spring supplies the apiClient bean declared above as this parameter, so FlowApp uses that
	// same instance and its token cache.
	@Bean
	public FlowApp flowApp(ApiClient apiClient,ZeebeProperties zeebeProperties) {
		return new FlowApp(zeebeProperties, apiClient);
	}

}
