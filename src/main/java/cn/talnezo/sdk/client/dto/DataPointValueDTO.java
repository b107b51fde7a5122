package cn.talnezo.sdk.client.dto;

/**
 * The latest value of one node's tag, an item of GET /core/data/latest.
 */
public class DataPointValueDTO {
    /**
     * 节点id
     */
    private String id;

    private String tagId;

    private Object value;

    /**
     * epoch ms
     */
    private Long time;

    public String getId() {
        return id;
    }

    public String getTagId() {
        return tagId;
    }

    public Object getValue() {
        return value;
    }

    public Long getTime() {
        return time;
    }
}
