/*
 * Immutable holder of one node's readings; the fields list and fieldTypes map are kept as given,
 * not copied, so later changes by the caller show through the getters.
 */
package cn.talnezo.sdk;

import java.util.List;
import java.util.Map;

/**
 * 数据点: one node's readings at one time, written with {@link App#WritePoints(Point)}.
 */
public class Point {
    /**
     * 节点id
     */
    private final String id;

    /**
     * Must not be empty: DriverTest shows WritePoints rejects an empty list, and also one whose
     * only field is discarded.
     */
    private final List<Field> fields;

    /**
     * tag id -> {@link cn.talnezo.sdk.model.FieldType#getValue()}
     */
    private final Map<String, String> fieldTypes;

    /**
     * epoch ms
     */
    private final long time;

    /**
     * fieldTypes may be null when no tag needs a type, as the tests pass it.
     */
    public Point(String id, List<Field> fields, Map<String, String> fieldTypes, long time) {
        this.id = id;
        this.fields = fields;
        this.fieldTypes = fieldTypes;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public List<Field> getFields() {
        return fields;
    }

    public Map<String, String> getFieldTypes() {
        return fieldTypes;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "Point{" +
                "id='" + id + '\'' +
                ", fields=" + fields +
                ", fieldTypes=" + fieldTypes +
                ", time=" + time +
                '}';
    }
}
