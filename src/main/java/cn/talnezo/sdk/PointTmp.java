package cn.talnezo.sdk;

import java.util.Map;

/**
 * 发送的数据格式: the payload that App publishes for a Point, the tag values keyed by tag id.
 */
public class PointTmp {
    private final Map<String, Object> fields;

    private final long time;

    private final Map<String, String> fieldTypes;

    public PointTmp(Map<String, Object> fields, long time, Map<String, String> fieldTypes) {
        this.fields = fields;
        this.time = time;
        this.fieldTypes = fieldTypes;
    }
}
