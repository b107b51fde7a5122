package cn.talnezo.sdk.client.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求头信息拦截器，拦截每次请求，如果存在请求头信息，则自动添加到请求头中
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface HeaderInterceptor {
}
