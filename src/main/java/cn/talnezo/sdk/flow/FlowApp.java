package cn.talnezo.sdk.flow;

import cn.talnezo.sdk.properties.ZeebeProperties;

import io.zeebe.client.ZeebeClient;
import io.zeebe.client.api.worker.JobWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.stereotype.Component;

/**
 * @Description 工作流app类
 */
@Component
public class FlowApp implements ApplicationListener<ContextClosedEvent>{
	private static Logger log = LoggerFactory.getLogger(FlowApp.class);
	private ZeebeProperties zeebeProperties;
	private ApiClient apiClient;
	private ZeebeClient zeebeClient;
	private FlowHandlerInf flowHandlerInf;//流程处理类
	private JobWorker jobWorker;
	private boolean isWorking = false;//是否正在运行

	@Autowired
	public FlowApp(ZeebeProperties zeebeProperties,ApiClient apiClient) {
		this.zeebeProperties = zeebeProperties;
		this.apiClient = apiClient;
	}

	/**
	 * 调用此函数启动SDK
	 * @param flowHandlerInf 流程处理类
	 * @throws Exception 
	 */
	public void start(FlowHandlerInf flowHandlerInf) throws Exception  {
		// A failed connect ends the JVM with status 1 instead of throwing to the caller.
		try {
			connect();
		}catch(Exception e) {
			log.error("FlowApp 连接 Zeebe 错误，停止应用, msg={}",e.getMessage());
			System.exit(1);
		}
		// setup runs before the worker opens, so no job reaches the handler before it is set up.
		// If either fails, the connected client is closed here, since shutdown skips it.
		try {
			flowHandlerInf.setup();

			jobWorker = zeebeClient
					.newWorker()
					.jobType(zeebeProperties.getFlowType())
					.handler((jobClient, job) -> Flow.flow(jobClient, job, apiClient, flowHandlerInf))
					.open();
		} catch (RuntimeException e) {
			zeebeClient.close();
			throw e;
		}
		// Set only after the worker is open; a context close before this point skips all shutdown
		// steps.
		isWorking = true;
		this.flowHandlerInf = flowHandlerInf;
	}


	private void connect() throws Exception {
		log.info("zeebe config={}",zeebeProperties);
		//只允许明文连接
		if(!zeebeProperties.isPlaintextConnection())
			throw new IllegalArgumentException("dg.zeebe.plaintextConnection不能为false");


		zeebeClient = ZeebeClient.newClientBuilder()
				.gatewayAddress(zeebeProperties.getGateWayAddress())
				.usePlaintext()
				.build();

		log.info("FlowApp 已连接.");
	}

	/**
	 * 停止应用
	 */
	@Override
	public void onApplicationEvent(ContextClosedEvent event) {
		// Order matters: the worker closes first so no new jobs start, then handler teardown, then
		// the Zeebe client.
		if(!isWorking)
			return ;
		// child contexts (such as Feign's) publish their close here too: stop once
		isWorking = false;
		log.info("FlowApp 停止服务:{}",event);

		/*停止开启的 jobWorker */
		jobWorker.close();
		/*关闭Handlerinf中的数据 */
		flowHandlerInf.teardown();
		//关闭Zeebe
		try {
			zeebeClient.close();
		}catch(Exception e) {
			log.warn("关闭client出错:{}",e);
		}
		log.info("FlowApp 已关闭");
	}

}
