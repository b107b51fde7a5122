/*
 * Supplies the TaskApp bean for a task application and applies only when dg.app.type is task.
 * Without that value, no TaskApp bean exists.
 */
package cn.talnezo.sdk.config;

import cn.talnezo.sdk.TaskApp;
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
@ConditionalOnProperty(name = "dg.app.type", havingValue = "task")
public class TaskConfiguration {
	// Only AppProperties is taken by the constructor, although six property classes are enabled
	// above.
	private AppProperties appProperties;
	private static final Logger LOG = LoggerFactory.getLogger(TaskConfiguration.class);

	public TaskConfiguration(AppProperties appProperties) {
		this.appProperties = appProperties;
	}

	// Builds the TaskApp around the shared HttpClient bean, which DriverSDKAutoConfiguration
	// defines for every app type. Calling start with a TaskInf is what runs the task.
	@Bean
	public TaskApp init(HttpClient httpClient) {
		LOG.info("任务类App启动");
		return new TaskApp(httpClient);
	}
}
