package cn.talnezo.sdk;

import cn.talnezo.sdk.model.BatchCommand;
import cn.talnezo.sdk.model.Command;

/**
 * 驱动服务接口.
 * <p>
 * Driver service interface.
 *
 */
public interface DriverInf {
    /**
     * 用法: 开启驱动
     * <p>
     * Usage: Start the Drive.
     */
    void start(App app, String config) throws Exception;

    /**
     * 用法: 重新加载
     * <p>
     * Usage: Reload.
     */
    void reload(App app, String config) throws Exception;

    /**
     * 用法: 执行命令
     * <p>
     * Usage: Execute command.
     */
    Object run(App app, Command command) throws Exception;

    /**
     * 用法: 批量执行命令
     * <p>
     * Usage: Execute command in batches.
     */
    Object batchRun(App app, BatchCommand command) throws Exception;

    /**
     * 用法: 写数据
     * <p>
     * Usage: Write data.
     */
    Object writeTag(App app, Command command) throws Exception;

    /**
     * 用法: 调式功能使用本方法
     * <p>
     * Usage: use this method to debug functions
     */
    Object debug(App app, Object data) throws Exception;

    /**
     * 返回驱动Schema.
     * <p>
     * Returns the driver schema.
     */
    String schema(App app) throws Exception;

    /**
     * 用法: 关闭驱动
     * <p>
     * Usage: Close the drive
     */
    void stop(App app);
}
