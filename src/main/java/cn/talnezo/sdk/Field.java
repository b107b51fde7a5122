/*
 * Pairs one raw reading with the Tag whose rules convert it before publishing; toString prints
 * only the tag id, or null when there is no tag.
 */
package cn.talnezo.sdk;

import cn.talnezo.sdk.model.Tag;

/**
 * 数据点中的一个值及其数据点配置
 */
public class Field {
    private final Tag tag;

    private final Object value;

    public Field(Tag tag, Object value) {
        this.tag = tag;
        this.value = value;
    }

    public Tag getTag() {
        return tag;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Field{tag=" + (tag == null ? null : tag.getId()) + ", value=" + value + '}';
    }
}
