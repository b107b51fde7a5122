package cn.talnezo.sdk.client.impl;

import cn.talnezo.sdk.client.DataClient;
import cn.talnezo.sdk.client.Headers;
import cn.talnezo.sdk.client.ResponseConversion;
import cn.talnezo.sdk.client.annotations.HeaderInterceptor;
import cn.talnezo.sdk.client.dto.DataPointValueDTO;
import cn.talnezo.sdk.client.feign.DataFeignClient;
import cn.talnezo.sdk.dto.MultiResponse;
import cn.talnezo.sdk.dto.SingleResponse;

import java.util.Map;

/**
 * Lets HeaderContextAop put the Headers argument into HeaderContext around each call.
 */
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
        return ResponseConversion.parseMultiResponse(result);
    }

    @Override
    public SingleResponse<Object> getDataByFilter(Headers headers, String query) {
        // Unlike the by-id lookups, a null or empty result is not turned into an empty success
        // here. It goes straight to parseSingleResponse.
        Map<String, Object> result = feignClient.getDataByFilter(query);
        return ResponseConversion.parseSingleResponse(result);
    }
}
