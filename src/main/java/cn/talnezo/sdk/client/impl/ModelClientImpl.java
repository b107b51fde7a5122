/*
 * Wraps the data-model endpoints of the injected Feign client and turns each raw reply into the
 * SDK's response types. The flow is the same as in the alarm client, except that queries may be
 * passed as objects as well as strings. The Headers argument is never read in the method bodies.
 * It reaches HeaderContext through HeaderContextAop because of the class annotation.
 */
package cn.talnezo.sdk.client.impl;

import cn.talnezo.sdk.client.Headers;
import cn.talnezo.sdk.client.ModelClient;
import cn.talnezo.sdk.client.ResponseConversion;
import cn.talnezo.sdk.client.annotations.HeaderInterceptor;
import cn.talnezo.sdk.client.feign.ModelFeignClient;
import cn.talnezo.sdk.dto.MultiResponse;
import cn.talnezo.sdk.dto.Response;
import cn.talnezo.sdk.dto.ResponseUtils;
import cn.talnezo.sdk.dto.SingleResponse;

import com.google.gson.Gson;

import java.util.Map;

@HeaderInterceptor
public class ModelClientImpl implements ModelClient {
    private final ModelFeignClient feignClient;

    public ModelClientImpl(ModelFeignClient feignClient) {
        this.feignClient = feignClient;
    }

    /**
     * @param model 模型数据
     * @return 数据模型id
     */
    @Override
    public SingleResponse<String> add(Headers headers, Object model) {
        Map<String, Object> resp = feignClient.addModel(model);
        // An insert is treated as successful only if the "InsertedID" key is present. Its value is
        // returned as text, so 7 becomes "7".
        if (resp.containsKey("InsertedID")) {
            return ResponseUtils.Single.success(String.valueOf(resp.get("InsertedID")));
        }
        // Any reply without that key goes to parseError, which builds a SingleResponse failure.
        return ResponseConversion.parseError(resp, ResponseUtils.Single::failure);
    }

    /**
     * 按照id删除
     *
     * @param modelId 数据模型id
     * @return Response
     */
    @Override
    public Response delete(Headers headers, String modelId) {
        Map<String, Object> resp = feignClient.deleteModel(modelId);
        return ResponseConversion.parseDefaultResponse(resp);
    }

    /**
     * 按照id更新
     *
     * @param modelId 数据模型id
     * @return Response
     */
    @Override
    public Response update(Headers headers, String modelId, Object model) {
        Map<String, Object> resp = feignClient.updateModel(modelId, model);
        return ResponseConversion.parseDefaultResponse(resp);
    }

    /**
     * 按照id查询
     *
     * @param modelId 数据模型id
     * @return Response
     */
    @Override
    public SingleResponse<Object> getModelById(Headers headers, String modelId) {
        Map<String, Object> resp = feignClient.getModelById(modelId);

        // No model found, shown by a null or empty body, gives a successful response with no data
        // rather than an error.
        if (resp == null || resp.isEmpty()) {
            return ResponseUtils.Single.success();
        }

        return ResponseConversion.parseSingleResponse(resp);
    }

    /**
     * 查询
     *
     * @param query 查询条件
     * @return MultiResponse
     */
    @Override
    public MultiResponse<Object> getModelByQuery(Headers headers, Object query) {
        // A String query is passed through unchanged. Any other object is serialized to JSON by
        // Gson, so a Map holding name=x is sent as {"name":"x"}, and a null query is sent as the
        // text "null".
        String queryStr = query instanceof String ? String.valueOf(query) : new Gson().toJson(query);
        Object result = feignClient.getModelByQuery(queryStr);
        // The result is untyped here, so parseMultiResponse decides whether it is a list or an
        // error body.
        return ResponseConversion.parseMultiResponse(result);
    }
}
