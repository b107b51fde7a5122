/*
 * Holds one command meant for several nodes: a list of node ids, a serial number and an untyped
 * payload, filled in through the constructor or the setters and read back through the getters.
 */
package cn.talnezo.sdk.model;

import java.util.List;

/**
 * @description 批量下发命令类
 */
public class BatchCommand {
    private List<String> nodeIds;

    private String serialNo;
    //payload
    private Object command;

    public BatchCommand() {
    }

    public BatchCommand(List<String> nodeIds, String serialNo, Object command) {
        // The caller's list is kept by reference, so later changes to it show up here too.
        this.nodeIds = nodeIds;
        this.serialNo = serialNo;
        this.command = command;
    }

    public List<String> getNodeIds() {
        return nodeIds;
    }

    public void setNodeIds(List<String> nodeIds) {
        this.nodeIds = nodeIds;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public Object getCommand() {
        return command;
    }

    public void setCommand(Object command) {
        this.command = command;
    }

    @Override
    public String toString() {
        // The list is printed under the label nodeId, and a null serialNo prints as 'null' inside
        // quotes.
        return "BatchCommand{" +
                "nodeId=" + nodeIds +
                ", serialNo='" + serialNo + '\'' +
                ", command=" + command +
                '}';
    }
}
