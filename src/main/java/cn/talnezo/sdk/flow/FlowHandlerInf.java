package cn.talnezo.sdk.flow;

import java.util.Map;

/**
 * conf is the config header after ${...} templates are resolved, passed as a JSON object string.
 */
public interface FlowHandlerInf {

	/**
	 * Transfer方式开启工作流，返回值为 Transfer 处理的返回值，以当前流程节点的ID为键保存到流程变量中
	 * modal方式，可以不处理
	 * 可以直接抛出异常处理方式:
	 * 当处理出现 异常 的时候，Transfer 会进行
	 * 1. 重试 [次数] 次
	 * 2. 抛出异常到流程
	 * @param projectId 项目ID
	 * @param conf 配置的字段 json格式
	 * @return 返回值会保存到 流程 变量中
	 */
	Map<String, Object> handleFlow(String projectId,String conf) throws Exception;

	/**
	 * 开始执行流程之前 Transfer 会调用 一次 此接口，可用于打开资源。
	 */
	void setup();

	/**
	 * Transfer停止的时候会调用此接口，可留空
	 */
	void teardown();
}
