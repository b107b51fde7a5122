/*
 * Immutable success flag, code and message; ResponseUtils leaves code and message null on success.
 */
package cn.talnezo.sdk.dto;

/**
 * 平台接口的回执: success, or failure with the platform's error code and message.
 */
public class Response {
    private final boolean success;

    private final String code;

    private final String message;

    public Response(boolean success, String code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // getSimpleName names the subclass, so a default single success prints as
        // SingleResponse{success=true, code='null', message='null'}.
        return getClass().getSimpleName() + "{success=" + success + ", code='" + code + "', message='" + message + "'}";
    }
}
