/*
 * Sent inside a WsResponse; the tests see code 200 on success and 400 on failure.
 */
package cn.talnezo.sdk.model;

/**
 * 命令执行结果
 */
public class Result {
    private final int code;

    private final Object result;

    public Result(int code, Object result) {
        this.code = code;
        this.result = result;
    }
}
