/*
 * Wraps the node endpoints of the injected Feign client and converts their raw replies into the
 * SDK's response types. It follows the same pattern as the model client: inserts are judged by an
 * "InsertedID" key, by-id lookups treat an empty body as an empty success, and queries accept
 * either a string or an object. The Headers argument reaches HeaderContext through
 * HeaderContextAop.
 */
package cn.talnezo.sdk.client.impl;

import cn.talnezo.sdk.client.Headers;
import cn.talnezo.sdk.client.NodeClient;
import cn.talnezo.sdk.client.ResponseConversion;
import cn.talnezo.sdk.client.annotations.HeaderInterceptor;
import cn.talnezo.sdk.client.feign.NodeFeignClient;
import cn.talnezo.sdk.dto.MultiResponse;
import cn.talnezo.sdk.dto.Response;
import cn.talnezo.sdk.dto.ResponseUtils;
import cn.talnezo.sdk.dto.SingleResponse;

import com.google.gson.Gson;

import java.util.Map;

@HeaderInterceptor
public class NodeClientImpl implements NodeClient {
    private final NodeFeignClient feignClient;

    public NodeClientImpl(NodeFeignClient feignClient) {
        this.feignClient = feignClient;
    }

    @Override
    public SingleResponse<String> add(Headers headers, Object node) {
        Map<String, Object> resp = feignClient.addNode(node);
        // Success means the reply map contains "InsertedID". Its value is stringified with
        // String.valueOf.
        if (resp.containsKey("InsertedID")) {
            return ResponseUtils.Single.success(String.valueOf(resp.get("InsertedID")));
        }
        // Without an inserted id, the reply is treated as an error body.
        return ResponseConversion.parseError(resp, ResponseUtils.Single::failure);
    }

    @Override
    public Response delete(Headers headers, String nodeId) {
        Map<String, Object> resp = feignClient.deleteNode(nodeId);
        return ResponseConversion.parseDefaultResponse(resp);
    }

    @Override
    public Response update(Headers headers, String nodeId, Object node) {
        Map<String, Object> resp = feignClient.updateNode(nodeId, node);
        return ResponseConversion.parseDefaultResponse(resp);
    }

    @Override
    public SingleResponse<Object> getNodeById(Headers headers, String nodeId) {
        Map<String, Object> resp = feignClient.getNodeById(nodeId);

        // A null or empty reply means no node, and it is reported as success with no data.
        if (resp == null || resp.isEmpty()) {
            return ResponseUtils.Single.success();
        }

        return ResponseConversion.parseSingleResponse(resp);
    }

    @Override
    public MultiResponse<Object> getByQuery(Headers headers, Object query) {
        // Strings are sent unchanged. Other objects go out as Gson JSON, and null becomes the text
        // "null".
        String queryStr = query instanceof String ? String.valueOf(query) : new Gson().toJson(query);
        Object result = feignClient.getNodeByQuery(queryStr);
        return ResponseConversion.parseMultiResponse(result);
    }
}
