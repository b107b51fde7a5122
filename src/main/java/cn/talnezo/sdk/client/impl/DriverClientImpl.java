/*
 * Fetches the configuration text for the driver and service ids fixed at construction, through the
 * injected Feign client.
 */
package cn.talnezo.sdk.client.impl;

import cn.talnezo.sdk.client.DriverClient;
import cn.talnezo.sdk.client.feign.DriverFeignClient;

public class DriverClientImpl implements DriverClient {
    private final DriverFeignClient feignClient;
    private final String driverId;
    private final String serviceId;

    public DriverClientImpl(DriverFeignClient feignClient, String driverId, String serviceId) {
        this.feignClient = feignClient;
        this.driverId = driverId;
        this.serviceId = serviceId;
    }

    @Override
    public String getConfig() {
        // The string from the Feign client is returned as is, with no parsing or error handling.
        return feignClient.getConfig(driverId, serviceId);
    }
}
