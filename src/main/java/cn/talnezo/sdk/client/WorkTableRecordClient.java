package cn.talnezo.sdk.client;

import cn.talnezo.sdk.dto.Response;
import cn.talnezo.sdk.dto.SingleResponse;

/**
 * 工作表数据相关的开放接口的请求
 */
public interface WorkTableRecordClient {

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.WorkTableRecordFeignClient#addRecord(String, Object)}</p>
     * <p>OpenAPI: POST /core/ext/:collection</p>
     * @param collection 表名
     * @param record 记录数据
     * @return 回执
     */
    SingleResponse<String> addRecord(Headers headers, String collection, Object record);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.WorkTableRecordFeignClient#deleteRecordById(String, String)}</p>
     * <p>OpenAPI: DELETE /core/ext/:collection/:recordId</p>
     * @param collection 表名
     * @param recordId 记录id
     * @return 删除结果
     */
    Response deleteRecordById(Headers headers, String collection, String recordId);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.WorkTableRecordFeignClient#updateRecordById(String, String, Object)}</p>
     * <p>OpenAPI: PATCH /core/ext/:collection/:recordId</p>
     * @param collection 表名
     * @param recordId 记录id
     * @param record 记录数据
     * @return 更新结果
     */
    Response updateRecordById(Headers headers, String collection, String recordId, Object record);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.WorkTableRecordFeignClient#replaceRecordById(String, String, Object)}</p>
     * <p>OpenAPI: PUT /core/ext/:collection/:recordId</p>
     * @param collection 表名
     * @param recordId 记录id
     * @param record 记录数据
     * @return 替换结果
     */
    Response replaceRecordById(Headers headers, String collection, String recordId, Object record);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.WorkTableRecordFeignClient#getRecordById(String, String)}</p>
     * <p>OpenAPI: GET /core/ext/:collection/:recordId</p>
     * @param collection 表名
     * @param recordId 记录id
     * @return 记录数据
     */
    SingleResponse<Object> getRecordById(Headers headers, String collection, String recordId);
}
