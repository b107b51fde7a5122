/*
 * Adds one payload of type T to Response; it is null on failure and on the no-argument success.
 */
package cn.talnezo.sdk.dto;

/**
 * 单个数据的回执
 */
public class SingleResponse<T> extends Response {
    private final T data;

    public SingleResponse(boolean success, String code, String message, T data) {
        super(success, code, message);
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
