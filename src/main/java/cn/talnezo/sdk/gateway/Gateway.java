/*
 * Holds an optional scheduled executor, and for a given gateway type builds a nested search map
 * that pairs a filter on that type with a projection listing the name, type and settings fields.
 */
package cn.talnezo.sdk.gateway;

import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;

public class Gateway {
    private ScheduledExecutorService scheduledThreadPool;

    public Gateway() {

    }

    public Gateway(ScheduledExecutorService scheduledThreadPool) {
        this.scheduledThreadPool = scheduledThreadPool;

    }

    public Object FindGateway(String gatewayType){
        // Double-brace initialisation makes each map an anonymous HashMap subclass filled by its
        // instance initialiser; the inner filter map captures gatewayType, which therefore must
        // stay effectively final.
        final HashMap<String, Object> search = new HashMap<String, Object>() {
            {
                put("filter", new HashMap<String, String>() {
                    {
                        put("type", gatewayType);
                    }
                });
                put("project", new HashMap<String, Integer>() {
                    {
                        put("name", 1);
                        put("type", 1);
                        put("settings", 1);
                    }
                });
            }
        };

        return null;
    }

    public static void main(String[] args) {
    }
}
