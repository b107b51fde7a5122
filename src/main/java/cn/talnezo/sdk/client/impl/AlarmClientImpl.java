/*
 * Wraps the alarm endpoints of the injected Feign client and turns each raw reply into the SDK's
 * response types. Add, delete, update and query by id take a map reply; query takes an untyped
 * result. The Headers argument is never read in the method bodies. It matters only because the
 * class annotation lets HeaderContextAop publish it to HeaderContext for the length of each call.
 */
package cn.talnezo.sdk.client.impl;

import cn.talnezo.sdk.client.AlarmClient;
import cn.talnezo.sdk.client.Headers;
import cn.talnezo.sdk.client.ResponseConversion;
import cn.talnezo.sdk.client.annotations.HeaderInterceptor;
import cn.talnezo.sdk.client.feign.AlarmFeignClient;
import cn.talnezo.sdk.dto.MultiResponse;
import cn.talnezo.sdk.dto.Response;
import cn.talnezo.sdk.dto.ResponseUtils;
import cn.talnezo.sdk.dto.SingleResponse;

import java.util.Map;

/**
 * Together with the Headers parameter on each method, this annotation is what lets
 * HeaderContextAop's pointcut select these calls.
 */
@HeaderInterceptor
public class AlarmClientImpl implements AlarmClient {
    private final AlarmFeignClient feignClient;

    public AlarmClientImpl(AlarmFeignClient feignClient) {
        this.feignClient = feignClient;
    }

    @Override
    public SingleResponse<String> addAlarm(Headers headers, Object alarm) {
        Map<String, Object> resp = feignClient.addAlarm(alarm);

        // A reply counts as a successful insert only when it has the "InsertedID" key. The id
        // becomes text through String.valueOf, so a numeric 42 is returned as "42".
        if (resp.containsKey("InsertedID")) {
            return ResponseUtils.Single.success(String.valueOf(resp.get("InsertedID")));
        }

        // Any other reply is read as an error, and parseError builds the failure with the Single
        // factory.
        return ResponseConversion.parseError(resp, ResponseUtils.Single::failure);
    }

    /**
     * 按照id删除
     *
     * @param alarmId 报警id
     * @return Response
     */
    @Override
    public Response deleteAlarm(Headers headers, String alarmId) {
        Map<String, Object> resp = feignClient.deleteAlarm(alarmId);
        return ResponseConversion.parseDefaultResponse(resp);
    }

    /**
     * 按照id更新
     *
     * @param alarmId 报警id
     * @return Response
     */
    @Override
    public Response updateAlarm(Headers headers, String alarmId, Object alarm) {
        Map<String, Object> resp = feignClient.updateAlarm(alarmId, alarm);
        return ResponseConversion.parseDefaultResponse(resp);
    }

    /**
     * 按照id查询
     *
     * @param alarmId 报警id
     * @return Response
     */
    @Override
    public SingleResponse<Object> getAlarmById(Headers headers, String alarmId) {
        Map<String, Object> resp = feignClient.getAlarmById(alarmId);

        // A null or empty body is reported as success with no data rather than as a failure.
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
    public MultiResponse<Object> getAlarmByQuery(Headers headers, String query) {
        Object result = feignClient.getAlarmByQuery(query);
        return ResponseConversion.parseMultiResponse(result);
    }
}
