/*
 * Processes a tag value for a node, sorted through Ordered. By default it accepts only non-null
 * values.
 */
package cn.talnezo.sdk.driver.data;

import cn.talnezo.sdk.model.Tag;

import org.springframework.core.Ordered;

public interface DataHandler extends Ordered {

    default boolean supports(String nodeId, Tag tag, Object value) {
        return value != null;
    }

    Object handle(String nodeId, Tag tag, Object value);
}
