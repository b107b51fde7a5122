package cn.talnezo.sdk.model;

/**
 * 对 {@link WsRequest} 的应答, matched by requestId
 */
public class WsResponse {
    private final String requestId;

    private final Result result;

    public WsResponse(String requestId, Result result) {
        this.requestId = requestId;
        this.result = result;
    }
}
