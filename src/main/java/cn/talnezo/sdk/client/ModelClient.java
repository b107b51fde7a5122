package cn.talnezo.sdk.client;

import cn.talnezo.sdk.dto.MultiResponse;
import cn.talnezo.sdk.dto.Response;
import cn.talnezo.sdk.dto.SingleResponse;

/**
 * 模型相关的开放接口的请求
 */
public interface ModelClient {

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.ModelFeignClient#addModel(Object)}</p>
     * <p>OpenAPI: POST /core/model</p>
     * @param model 模型数据
     * @return 回执
     */
    SingleResponse<String> add(Headers headers, Object model);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.ModelFeignClient#deleteModel(String)}</p>
     * <p>OpenAPI: DELETE /core/model/:modelId</p>
     * @param modelId 模型id
     * @return 删除结果
     */
    Response delete(Headers headers, String modelId);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.ModelFeignClient#updateModel(String, Object)}</p>
     * <p>OpenAPI: PATCH /core/model/:modelId</p>
     * @param modelId 模型id
     * @param model 模型配置
     * @return 更新结果
     */
    Response update(Headers headers, String modelId, Object model);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.ModelFeignClient#getModelById(String)}</p>
     * <p>OpenAPI: GET /core/model/:modelId</p>
     * @param modelId 模型id
     * @return 模型信息
     */
    SingleResponse<Object> getModelById(Headers headers, String modelId);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.ModelFeignClient#getModelByQuery(String)}</p>
     * <p>OpenAPI: GET /core/model</p>
     * @param query 查询条件
     * @return 模型信息
     */
    MultiResponse<Object> getModelByQuery(Headers headers, Object query);
}
