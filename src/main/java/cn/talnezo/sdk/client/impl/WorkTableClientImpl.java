/*
 * Adapts the remote table endpoints to the WorkTableClient interface: each method makes one Feign
 * call and turns the raw response into an SDK response object through ResponseConversion or
 * ResponseUtils. The headers argument is not read inside any of these method bodies. The only
 * state is the Feign proxy, which is set once in the constructor.
 */
package cn.talnezo.sdk.client.impl;

import cn.talnezo.sdk.client.Headers;
import cn.talnezo.sdk.client.ResponseConversion;
import cn.talnezo.sdk.client.WorkTableClient;
import cn.talnezo.sdk.client.annotations.HeaderInterceptor;
import cn.talnezo.sdk.client.feign.WorkTableFeignClient;
import cn.talnezo.sdk.dto.MultiResponse;
import cn.talnezo.sdk.dto.Response;
import cn.talnezo.sdk.dto.ResponseUtils;
import cn.talnezo.sdk.dto.SingleResponse;

import java.util.Map;

/**
 * @see WorkTableClient
 */
@HeaderInterceptor
public class WorkTableClientImpl implements WorkTableClient {

    private final WorkTableFeignClient feignClient;

    public WorkTableClientImpl(WorkTableFeignClient feignClient) {
        this.feignClient = feignClient;
    }

    @Override
    public SingleResponse<String> addTable(Headers headers, Object table) {
        Map<String, Object> resp = feignClient.addTable(table);
        // Success is detected by the InsertedID key rather than by a status field. Its value is
        // stringified, so a numeric 42 comes back as "42". Any other map is handed to parseError,
        // with Single::failure building the failed response.
        if (resp.containsKey("InsertedID")) {
            return ResponseUtils.Single.success(String.valueOf(resp.get("InsertedID")));
        }
        return ResponseConversion.parseError(resp, ResponseUtils.Single::failure);
    }

    @Override
    public Response deleteTable(Headers headers, String tableId) {
        Map<String, Object> resp = feignClient.deleteTable(tableId);
        return ResponseConversion.parseDefaultResponse(resp);
    }

    @Override
    public Response updateTable(Headers headers, String tableId, Object table) {
        Map<String, Object> resp = feignClient.updateTable(tableId, table);
        return ResponseConversion.parseDefaultResponse(resp);
    }

    @Override
    public SingleResponse<Object> getTableById(Headers headers, String tableId) {
        Map<String, Object> resp = feignClient.getTableById(tableId);
        // A null or empty body is returned as a success with no data instead of being passed to
        // the parser.
        if (resp == null || resp.isEmpty()) {
            return ResponseUtils.Single.success();
        }
        return ResponseConversion.parseSingleResponse(resp);
    }

    @Override
    public MultiResponse<Object> getTableByQuery(Headers headers, String query) {
        // The query result is taken as a plain Object rather than a map, and parseMultiResponse
        // alone decides how to read it into a list response.
        Object result = feignClient.getTableByQuery(query);
        return ResponseConversion.parseMultiResponse(result);
    }
}
