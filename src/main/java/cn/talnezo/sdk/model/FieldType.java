package cn.talnezo.sdk.model;

/**
 * 数据点的值类型, as named in {@code Point.getFieldTypes()}
 */
public enum FieldType {
    INTEGER("integer");

    private final String value;

    FieldType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
