package cn.talnezo.sdk;

/**
 * 通用服务接口.
 *
 */
public interface ServerInf {
    /**
     * 用法: 启动
     * <p>
     * Usage: Start.
     */
    void start(ServerApp app) throws Exception;

    /**
     * 用法: 关闭
     * <p>
     * Usage: Close.
     */
    void stop(ServerApp app);
}
