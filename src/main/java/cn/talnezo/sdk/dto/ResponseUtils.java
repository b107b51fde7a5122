/*
 * Static factories for Response and, through the nested Single and Multi, its two payload
 * subclasses. Each success sets code and message to null, and each failure sets data to null.
 */
package cn.talnezo.sdk.dto;

import java.util.Collection;

/**
 * 构造回执. The failure methods fit {@code ResponseConversion.ResponseApply}.
 */
public class ResponseUtils {

    public static Response success() {
        return new Response(true, null, null);
    }

    public static Response failure(String code, String message) {
        return new Response(false, code, message);
    }

    public static class Single {
        /**
         * No payload, so getData() is null exactly as on failure; check isSuccess() rather than
         * the data.
         */
        public static <T> SingleResponse<T> success() {
            return new SingleResponse<>(true, null, null, null);
        }

        public static <T> SingleResponse<T> success(T data) {
            return new SingleResponse<>(true, null, null, data);
        }

        public static <T> SingleResponse<T> failure(String code, String message) {
            return new SingleResponse<>(false, code, message, null);
        }
    }

    public static class Multi {
        /**
         * The collection is stored as passed; it is neither copied nor checked for null.
         */
        public static <T> MultiResponse<T> success(Collection<T> data) {
            return new MultiResponse<>(true, null, null, data);
        }

        public static <T> MultiResponse<T> failure(String code, String message) {
            return new MultiResponse<>(false, code, message, null);
        }
    }
}
