/*
 * No setters or constructor arguments: the fields are filled by JSON deserialization from the
 * request data, and any of them may be absent.
 */
package cn.talnezo.sdk.model;

/**
 * @description 下发命令类: one node's command, the single form of {@link BatchCommand}
 */
public class Command {
    private String nodeId;

    /**
     * DriverTest sends a run without it, so the driver can get null here.
     */
    private String serialNo;
    //payload
    private Object command;

    public String getNodeId() {
        return nodeId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public Object getCommand() {
        return command;
    }

    @Override
    public String toString() {
        return "Command{" +
                "nodeId='" + nodeId + '\'' +
                ", serialNo='" + serialNo + '\'' +
                ", command=" + command +
                '}';
    }
}
