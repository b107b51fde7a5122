/*
 * Applies data handling either to one tag value or to a whole Point.
 */
package cn.talnezo.sdk.driver.data;

import cn.talnezo.sdk.Point;
import cn.talnezo.sdk.model.Tag;

public interface DataHandlerChain {

    Object handle(String nodeId, Tag tag, Object value);

    Point handle(Point point);
}
