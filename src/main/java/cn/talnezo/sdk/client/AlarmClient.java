package cn.talnezo.sdk.client;

import cn.talnezo.sdk.dto.MultiResponse;
import cn.talnezo.sdk.dto.Response;
import cn.talnezo.sdk.dto.SingleResponse;

/**
 * 告警相关的开放接口的请求
 */
public interface AlarmClient {

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.AlarmFeignClient#addAlarm(Object)}</p>
     * <p>OpenAPI: POST /warning/warning</p>
     * @param alarm 告警数据
     * @return 回执
     */
    SingleResponse<String> addAlarm(Headers headers, Object alarm);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.AlarmFeignClient#deleteAlarm(String)}</p>
     * <p>OpenAPI: DELETE /warning/warning/:id</p>
     * @param alarmId 告警id
     * @return 删除结果
     */
    Response deleteAlarm(Headers headers, String alarmId);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.AlarmFeignClient#updateAlarm(String, Object)}</p>
     * <p>OpenAPI: PATCH /warning/warning/:id</p>
     * @param alarmId 告警id
     * @param alarm 告警配置
     * @return 更新结果
     */
    Response updateAlarm(Headers headers, String alarmId, Object alarm);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.AlarmFeignClient#getAlarmById(String)}</p>
     * <p>OpenAPI: GET /warning/warning/:id</p>
     * @param alarmId 告警id
     * @return 告警信息
     */
    SingleResponse<Object> getAlarmById(Headers headers, String alarmId);

    /**
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.AlarmFeignClient#getAlarmByQuery(String)}</p>
     * <p>OpenAPI: GET /warning/warning</p>
     * @param query 查询语句
     * @return 告警信息
     */
    MultiResponse<Object> getAlarmByQuery(Headers headers, String query);
}
