package cn.talnezo.sdk.model;

/**
 * 越限处理: values outside [minValue, maxValue] are handled by active ("fixed", "boundary",
 * "discard").
 */
public class Range {
    private Double minValue;

    private Double maxValue;

    private Double fixedValue;

    private String active;

    public Double getMinValue() {
        return minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public Double getFixedValue() {
        return fixedValue;
    }

    public String getActive() {
        return active;
    }
}
