/*
 * Copies every header held in the calling thread's HeaderContext onto each outgoing Feign request,
 * keeping all values of each header.
 */
package cn.talnezo.sdk.client.feign;

import cn.talnezo.sdk.client.HeaderContext;
import cn.talnezo.sdk.client.Headers;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.List;
import java.util.Map;

public class FeignHeaderContextInterceptor implements RequestInterceptor {
    @Override
    public void apply(RequestTemplate requestTemplate) {
        Headers headers = HeaderContext.getHeaders();
        // Skips work when the thread holds no headers, such as the initial empty instance.
        if (headers.isEmpty()) return;

        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            requestTemplate.header(entry.getKey(), entry.getValue());
        }
    }
}
