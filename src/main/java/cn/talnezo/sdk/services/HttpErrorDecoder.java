package cn.talnezo.sdk.services;

import feign.FeignException;
import feign.Response;
import feign.codec.ErrorDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description 接口错误处理: a status other than 2xx becomes a FeignException that carries the
 * status and the response body.
 */
public class HttpErrorDecoder implements ErrorDecoder {
    private static final Logger LOG = LoggerFactory.getLogger(HttpErrorDecoder.class);

    @Override
    public Exception decode(String methodKey, Response response) {
        FeignException e = FeignException.errorStatus(methodKey, response);
        LOG.error("调用接口异常 {}: {} {}", methodKey, e.status(), e.contentUTF8());
        return e;
    }
}
