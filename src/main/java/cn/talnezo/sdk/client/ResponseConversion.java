/*
 * Turns decoded platform response bodies into SDK Response objects. Plain results succeed on a
 * "status" key, single results succeed whenever "error" is absent, and list results succeed when
 * the body is a collection. An "error" map becomes a failure with its code and message, and any
 * other shape becomes failure "500", "Unknown error".
 */
package cn.talnezo.sdk.client;

import cn.talnezo.sdk.dto.MultiResponse;
import cn.talnezo.sdk.dto.Response;
import cn.talnezo.sdk.dto.ResponseUtils;
import cn.talnezo.sdk.dto.SingleResponse;

import java.util.Collection;
import java.util.Map;

/**
 * error信息格式均为以下形式:
 * <code>{
 *     "error": {
 *         "message": "some message",
 *         "code": "50000"
 *     }
 * }</code>
 * and {@code status} to present the status of the response
 */
public class ResponseConversion {
    /**
     * Needs an "error" key holding a map. The code is stringified, so a missing code yields
     * "null", and a null message becomes "". For example {"error":{"code":40001}} calls
     * handler("40001", ""). Throws IllegalArgumentException when "error" is absent.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Response> T parseError(Map<String, Object> response, ResponseApply<T> handler) {
        if (response.containsKey("error")) {
            Map<String, Object> error = (Map<String, Object>) response.get("error");
            Object errorMessage = error.get("message");
            return handler.apply(String.valueOf(error.get("code")), errorMessage == null ? "" : String.valueOf(errorMessage));
        } else {
            throw new IllegalArgumentException("no error messages are found in response");
        }
    }


    public static Response parseDefaultResponse(Map<String, Object> response) {
        // "status" is checked before "error", so a body with both keys counts as success.
        if (response.containsKey("status")) {
            return ResponseUtils.success();
        } else if (response.containsKey("error")) {
            return parseError(response, ResponseUtils::failure);
        } else {
            return ResponseUtils.failure("500", "Unknown error");
        }
    }

    @SuppressWarnings("unchecked")
    public static SingleResponse<Object> parseSingleResponse(Map<String, Object> response) {
        if (response.containsKey("error")) {
            Map<String, Object> error = (Map<String, Object>) response.get("error");
            Object errorMessage = error.get("message");
            return ResponseUtils.Single.failure(String.valueOf(error.get("code")), errorMessage == null ? "" : String.valueOf(errorMessage));
        }else {
            return ResponseUtils.Single.success(response);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> MultiResponse<T> parseMultiResponse(Object response) {
        // Collection is tested before Map. Elements are cast unchecked to T, and a map without
        // "error" falls through to the generic failure.
        if (response instanceof Collection) {
            return ResponseUtils.Multi.success((Collection<T>) response);
        } else if (response instanceof Map) {
            Map<String, Object> result = (Map<String, Object>) response;
            if (result.containsKey("error")) {
                return parseError(result, ResponseUtils.Multi::failure);
            }
        }

        return ResponseUtils.Multi.failure("500", "Unknown error");
    }

    /**
     * Builds a failure response from a code and message; ResponseUtils factory methods are passed
     * in as method references.
     */
    public interface ResponseApply<T extends Response> {
        T apply(String code, String message);
    }
}
