/*
 * Per-thread request headers, read by FeignHeaderContextInterceptor; set them before a call and
 * clear afterwards, since pooled threads keep whatever was last set.
 */
package cn.talnezo.sdk.client;

import java.util.Collections;

/**
 * 当前线程在发起请求时使用的请求头
 */
public class HeaderContext {
    private static final Headers EMPTY = new Headers(Collections.emptyMap());
    /**
     * Each thread starts with the shared empty instance, so readers see no headers rather than
     * null.
     */
    private static final ThreadLocal<Headers> HEADERS = ThreadLocal.withInitial(() -> EMPTY);

    public static Headers getHeaders() {
        return HEADERS.get();
    }

    public static void setHeaders(Headers headers) {
        HEADERS.set(headers);
    }

    public static void clear(){
        HEADERS.remove();
    }
}
