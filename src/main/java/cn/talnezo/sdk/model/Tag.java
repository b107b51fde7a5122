package cn.talnezo.sdk.model;

/**
 * 数据点配置, as it comes in the driver's config
 */
public class Tag {
    private String id;

    //原始值与工程值的换算
    private TagValue tagValue;

    //小数位数
    private Integer fixed;

    //倍数
    private Double mod;

    //越限处理
    private Range range;

    public String getId() {
        return id;
    }

    public TagValue getTagValue() {
        return tagValue;
    }

    public Integer getFixed() {
        return fixed;
    }

    public Double getMod() {
        return mod;
    }

    public Range getRange() {
        return range;
    }
}
