/*
 * Adapts the remote record endpoints, which are always scoped by a table id, to the
 * WorkTableRecordClient interface. Each method makes one Feign call and converts the raw map into
 * an SDK response. Create, delete, update, replace and get follow the same patterns as the table
 * client. The headers argument is not read inside any method body.
 */
package cn.talnezo.sdk.client.impl;

import cn.talnezo.sdk.client.Headers;
import cn.talnezo.sdk.client.ResponseConversion;
import cn.talnezo.sdk.client.WorkTableRecordClient;
import cn.talnezo.sdk.client.annotations.HeaderInterceptor;
import cn.talnezo.sdk.client.feign.WorkTableRecordFeignClient;
import cn.talnezo.sdk.dto.Response;
import cn.talnezo.sdk.dto.ResponseUtils;
import cn.talnezo.sdk.dto.SingleResponse;

import java.util.Map;

/**
 * @see WorkTableRecordClient
 */
@HeaderInterceptor
public class WorkTableRecordClientImpl implements WorkTableRecordClient {

    private final WorkTableRecordFeignClient feignClient;

    public WorkTableRecordClientImpl(WorkTableRecordFeignClient feignClient) {
        this.feignClient = feignClient;
    }

    @Override
    public SingleResponse<String> addRecord(Headers headers, String tableId, Object data) {
        Map<String, Object> resp = feignClient.addRecord(tableId, data);
        // Creation counts as successful only when the map contains InsertedID. That value is
        // turned into a String, so 7 becomes "7". Every other response goes to parseError, with
        // Single::failure as the factory.
        if (resp.containsKey("InsertedID")) {
            return ResponseUtils.Single.success(String.valueOf(resp.get("InsertedID")));
        }
        return ResponseConversion.parseError(resp, ResponseUtils.Single::failure);
    }

    @Override
    public Response deleteRecordById(Headers headers, String tableId, String id) {
        Map<String, Object> resp = feignClient.deleteRecordById(tableId, id);
        return ResponseConversion.parseDefaultResponse(resp);
    }

    @Override
    public Response updateRecordById(Headers headers, String tableId, String id, Object data) {
        Map<String, Object> resp = feignClient.updateRecordById(tableId, id, data);
        return ResponseConversion.parseDefaultResponse(resp);
    }

    @Override
    public Response replaceRecordById(Headers headers, String tableId, String id, Object data) {
        // This uses a separate Feign endpoint from updateRecordById, although both responses are
        // parsed the same way.
        Map<String, Object> resp = feignClient.replaceRecordById(tableId, id, data);
        return ResponseConversion.parseDefaultResponse(resp);
    }

    @Override
    public SingleResponse<Object> getRecordById(Headers headers, String tableId, String id) {
        Map<String, Object> resp = feignClient.getRecordById(tableId, id);
        // An empty or null body gives a successful response with no payload, so callers must
        // handle missing data rather than an error.
        if (resp == null || resp.isEmpty()) {
            return ResponseUtils.Single.success();
        }
        return ResponseConversion.parseSingleResponse(resp);
    }
}
