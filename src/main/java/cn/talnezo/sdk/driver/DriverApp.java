/*
 * Contract for a driver, generic over its config, command and tag types: start and stop it, run
 * single or batch commands, write a tag, debug, and report a schema string.
 */
package cn.talnezo.sdk.driver;

import cn.talnezo.sdk.driver.grpc.Debug;
import cn.talnezo.sdk.driver.listener.BatchCmd;
import cn.talnezo.sdk.driver.listener.Cmd;

public interface DriverApp<DriverConfig, Command, Tag> {

    void start(DriverConfig config);

    void stop();

    Object run(Cmd<Command> command);

    Object batchRun(BatchCmd<Command> batchCmd);

    Object writeTag(Cmd<Tag> cmd);

    Debug debug(Debug debug);

    String schema();
}
