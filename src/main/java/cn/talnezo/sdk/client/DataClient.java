package cn.talnezo.sdk.client;

import cn.talnezo.sdk.client.dto.DataPointValueDTO;
import cn.talnezo.sdk.dto.MultiResponse;
import cn.talnezo.sdk.dto.SingleResponse;

/**
 * Latest-data and filtered-data queries. Both send the query string as the query parameter. Only
 * the latest query answers with a list.
 */
public interface DataClient {
    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.DataFeignClient#getDataByQuery(String)}</p>
     * <p>OpenAPI: GET /core/data/latest</p>
     * @param query 查询条件
     * @return 最新数据
     */
    MultiResponse<DataPointValueDTO> getDataByQuery(Headers headers, String query);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.DataFeignClient#getDataByFilter(String)}</p>
     * <p>OpenAPI: GET /core/data/query</p>
     * @param query 查询条件语句
     * @return 查询结果
     */
    SingleResponse<Object> getDataByFilter(Headers headers, String query);
}
