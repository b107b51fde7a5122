/*
 * Spring condition that enables a bean only when the dg.data.action property matches the action of
 * its EnableAppConditional annotation.
 */
package cn.talnezo.sdk.config;

import java.util.Map;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 应用服务开启条件.
 *
 */
public class EnableAppCondition implements Condition {
    public static final String ACTIVE_PROPERTY = "dg.data.action";
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        Map<String, Object> values = metadata.getAnnotationAttributes(EnableAppConditional.class.getName());
        String action = String.valueOf(values.getOrDefault("action", "mqtt"));
        // An unset property becomes an empty string, which matches no non-empty action. The
        // comparison ignores case, so RABBIT matches rabbit.
        return context.getEnvironment().getProperty(ACTIVE_PROPERTY, String.class, "").equalsIgnoreCase(action);
    }
}
