package cn.talnezo.sdk.client;

/**
 * The driver and service ids in the path are not passed by callers.
 */
public interface DriverClient {
    /**
     * <p>Path: {@code /driver/driver/:driverId/:serviceId/config}</p>
     * <p>Feign: {@link cn.talnezo.sdk.client.feign.DriverFeignClient#getConfig(String, String)}</p>
     * @return 配置数据
     */
    String getConfig();
}
