package cn.talnezo.sdk.client.feign;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Base URL comes from the talnezo.platform properties. Protocol defaults to http, while host and
 * port have no default. getAlarmByQuery returns Object because the body may be a list or an error
 * map, which parseMultiResponse tells apart. The other calls decode to a map.
 */
@FeignClient(name = "alarm", url = "${talnezo.platform.protocol:http}://${talnezo.platform.host:traefik}:${talnezo.platform.port:80}")
public interface AlarmFeignClient {

    /**
     * 新增告警信息
     * @param alarm 告警配置体
     * @return 标准回执结果
     */
    @PostMapping("/warning/warning")
    Map<String, Object> addAlarm(@RequestBody Object alarm);

    /**
     * 删除告警信息
     * @param alarmId 告警ID
     * @return 标准回执结果
     */
    @DeleteMapping("/warning/warning/{id}")
    Map<String, Object> deleteAlarm(@PathVariable("id") String alarmId);


    /**
     * 更新告警信息
     * @param alarmId 告警ID
     * @param alarm 更新体
     * @return 标准回执结果
     */
    @PatchMapping("/warning/warning/{alarmId}")
    Map<String, Object> updateAlarm(@PathVariable("alarmId") String alarmId, @RequestBody Object alarm);

    /**
     * 获取告警信息
     * @param alarmId 告警ID
     * @return 标准回执结果
     */
    @GetMapping("/warning/warning/{alarmId}")
    Map<String, Object> getAlarmById(@PathVariable("alarmId") String alarmId);

    /**
     * 查询告警信息
     * @param query 查询语句
     * @return 标准回执结果
     */
    @GetMapping("/warning/warning")
    Object getAlarmByQuery(@RequestParam("query") String query);
}
