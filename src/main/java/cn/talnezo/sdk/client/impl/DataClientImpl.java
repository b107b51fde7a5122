/*
 * Wraps the data endpoints of the injected Feign client. A time-range query is decoded into typed
 * data points, and a filter query is returned as a raw single response. The Headers argument
 * reaches HeaderContext through HeaderContextAop because of the class annotation.
 */
package cn.talnezo.sdk.client.impl;

import cn.talnezo.sdk.client.DataClient;
import cn.talnezo.sdk.client.Headers;
import cn.talnezo.sdk.client.ResponseConversion;
import cn.talnezo.sdk.client.annotations.HeaderInterceptor;
import cn.talnezo.sdk.client.dto.DataPointValueDTO;
import cn.talnezo.sdk.client.feign.DataFeignClient;
import cn.talnezo.sdk.dto.MultiResponse;
import cn.talnezo.sdk.dto.ResponseUtils;
import cn.talnezo.sdk.dto.SingleResponse;

import com.google.gson.Gson;

import java.util.Map;
import java.util.stream.Collectors;

@HeaderInterceptor
public class DataClientImpl implements DataClient {
    private final DataFeignClient feignClient;

    public DataClientImpl(DataFeignClient feignClient) {
        this.feignClient = feignClient;
    }

    /**
     * 查询某一时间范围的数据
     *
     * @param query 查询条件
     * @return MultiResponse
     */
    @Override
    public MultiResponse<DataPointValueDTO> getDataByQuery(Headers headers, String query) {
        Object result = feignClient.getDataByQuery(query);
        MultiResponse<Object> resp = ResponseConversion.parseMultiResponse(result);
        // The failure is rebuilt from code and message because the MultiResponse<Object> from
        // parsing cannot be returned as MultiResponse<DataPointValueDTO>.
        if (!resp.isSuccess()) {
            return ResponseUtils.Multi.failure(resp.getCode(), resp.getMessage());
        }
        // The decoded items are maps: each is read again as a DataPointValueDTO.
        Gson gson = new Gson();
        // Each item is turned into a JSON tree and then bound to the DTO. Fields of an item that
        // the DTO does not declare are dropped.
        return ResponseUtils.Multi.success(resp.getData().stream()
                .map(item -> gson.fromJson(gson.toJsonTree(item), DataPointValueDTO.class))
                .collect(Collectors.toList()));
    }

    @Override
    public SingleResponse<Object> getDataByFilter(Headers headers, String query) {
        // No empty-body shortcut here, unlike the by-id lookups in the other clients: the map goes
        // straight to parseSingleResponse.
        Map<String, Object> result = feignClient.getDataByFilter(query);
        return ResponseConversion.parseSingleResponse(result);
    }
}
