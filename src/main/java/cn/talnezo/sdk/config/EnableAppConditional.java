/*
 * Marks a type or bean method to register only when EnableAppCondition finds dg.data.action equal
 * to its action.
 */
package cn.talnezo.sdk.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

/**
 * 应用服务开启注解.
 *
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Conditional(value = EnableAppCondition.class)
public @interface EnableAppConditional {
    String value() default "";

    // Defaults to mqtt, so a bare annotation needs dg.data.action=mqtt.
    String action() default "mqtt";
}
