/*
 * Fetches a driver service's configuration as raw text, with project and token headers added by
 * FeignDriverClientHeaderInterceptor.
 */
package cn.talnezo.sdk.client.feign;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

/**
 * Unlike the sibling clients, host and port have no defaults here, so both properties must be set
 * for the placeholder to resolve.
 */
@FeignClient(name = "driver", url = "${talnezo.platform.protocol:http}://${talnezo.platform.host}:${talnezo.platform.port}", configuration = FeignDriverClientHeaderInterceptor.class)
public interface DriverFeignClient {

    @GetMapping("/driver/driver/{driverId}/{serviceId}/config")
    String getConfig(@PathVariable("driverId") String driverId, @PathVariable("serviceId") String serviceId);

}
