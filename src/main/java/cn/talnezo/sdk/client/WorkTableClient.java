package cn.talnezo.sdk.client;

import cn.talnezo.sdk.dto.MultiResponse;
import cn.talnezo.sdk.dto.Response;
import cn.talnezo.sdk.dto.SingleResponse;

/**
 * 工作表结构相关的开放接口的请求
 */
public interface WorkTableClient {

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.WorkTableFeignClient#addTable(Object)}</p>
     * <p>OpenAPI: POST /core/table</p>
     * @param table 表数据
     * @return 回执
     */
    SingleResponse<String> addTable(Headers headers, Object table);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.WorkTableFeignClient#deleteTable(String)}</p>
     * <p>OpenAPI: DELETE /core/table/:tableId</p>
     * @param tableId 表id
     * @return 删除结果
     */
    Response deleteTable(Headers headers, String tableId);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.WorkTableFeignClient#updateTable(String, Object)}</p>
     * <p>OpenAPI: PATCH /core/table/:tableId</p>
     * @param tableId 表id
     * @param table 表配置
     * @return 更新结果
     */
    Response updateTable(Headers headers, String tableId, Object table);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.WorkTableFeignClient#getTableById(String)}</p>
     * <p>OpenAPI: GET /core/table/:tableId</p>
     * @param tableId 表id
     * @return 表信息
     */
    SingleResponse<Object> getTableById(Headers headers, String tableId);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.WorkTableFeignClient#getTableByQuery(String)}</p>
     * <p>OpenAPI: GET /core/table</p>
     * @param query 查询条件
     * @return 表信息
     */
    MultiResponse<Object> getTableByQuery(Headers headers, String query);
}
