package cn.talnezo.sdk;

/**
 * 任务服务接口.
 *
 */
public interface TaskInf {
    /**
     * 用法: 启动
     * <p>
     * Usage: Start.
     */
    void start(TaskApp app) throws Exception;

    /**
     * 用法: 关闭
     * <p>
     * Usage: Close.
     */
    void stop(TaskApp app);
}
