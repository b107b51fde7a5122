/*
 * Filled from the JSON the platform sends; the reply repeats requestId, and the type of data
 * depends on action.
 */
package cn.talnezo.sdk.model;

/**
 * 平台通过WebSocket下发的请求
 */
public class WsRequest {
    private String requestId;

    //reload, run, batchRun, writeTag, debug, schema
    private String action;

    private Object data;

    public String getRequestId() {
        return requestId;
    }

    public String getAction() {
        return action;
    }

    public Object getData() {
        return data;
    }
}
