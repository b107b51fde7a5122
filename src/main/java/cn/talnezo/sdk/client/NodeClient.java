package cn.talnezo.sdk.client;

import cn.talnezo.sdk.dto.MultiResponse;
import cn.talnezo.sdk.dto.Response;
import cn.talnezo.sdk.dto.SingleResponse;

/**
 * 节点相关的开放接口的请求
 */
public interface NodeClient {

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.NodeFeignClient#addNode(Object)}</p>
     * <p>OpenAPI: POST /core/node</p>
     * @param node 节点数据
     * @return 回执
     */
    SingleResponse<String> add(Headers headers, Object node);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.NodeFeignClient#deleteNode(String)}</p>
     * <p>OpenAPI: DELETE /core/node/:nodeId</p>
     * @param nodeId 节点id
     * @return 删除结果
     */
    Response delete(Headers headers, String nodeId);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.NodeFeignClient#updateNode(String, Object)}</p>
     * <p>OpenAPI: PATCH /core/node/:nodeId</p>
     * @param nodeId 节点id
     * @param node 节点配置
     * @return 更新结果
     */
    Response update(Headers headers, String nodeId, Object node);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.NodeFeignClient#getNodeById(String)}</p>
     * <p>OpenAPI: GET /core/node/_id/:nodeId</p>
     * @param nodeId 节点id
     * @return 节点信息
     */
    SingleResponse<Object> getNodeById(Headers headers, String nodeId);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.NodeFeignClient#getNodeByQuery(String)}</p>
     * <p>OpenAPI: GET /core/node</p>
     * @param query 查询条件
     * @return 节点信息
     */
    MultiResponse<Object> getByQuery(Headers headers, Object query);
}
