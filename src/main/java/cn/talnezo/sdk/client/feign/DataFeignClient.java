/*
 * Reads latest values and filtered data, each passing the query string as the "query" request
 * parameter.
 */
package cn.talnezo.sdk.client.feign;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "data", url = "${talnezo.platform.protocol:http}://${talnezo.platform.host:traefik}:${talnezo.platform.port:80}")
public interface DataFeignClient {

    /**
     * Left untyped, so the caller must tell apart a decoded list from a map body.
     */
    @GetMapping("/core/data/latest")
    Object getDataByQuery(@RequestParam("query") String query);

    @GetMapping("/core/data/query")
    Map<String, Object> getDataByFilter(@RequestParam("query") String query);

}
