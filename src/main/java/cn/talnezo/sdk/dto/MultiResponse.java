/*
 * Adds a collection payload to Response; ResponseUtils.Multi fills it on success and leaves it
 * null on failure.
 */
package cn.talnezo.sdk.dto;

import java.util.Collection;

/**
 * 多个数据的回执
 */
public class MultiResponse<T> extends Response {
    private final Collection<T> data;

    public MultiResponse(boolean success, String code, String message, Collection<T> data) {
        super(success, code, message);
        this.data = data;
    }

    public Collection<T> getData() {
        return data;
    }
}
