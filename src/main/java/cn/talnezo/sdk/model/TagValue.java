/*
 * Filled from config JSON, so any bound may be missing; AppConvertTest shows that a lone minRaw
 * only clamps, without mapping.
 */
package cn.talnezo.sdk.model;

/**
 * 原始值范围 [minRaw, maxRaw] 线性换算到 [minValue, maxValue]
 */
public class TagValue {
    private Double minRaw;

    private Double maxRaw;

    private Double minValue;

    private Double maxValue;

    public Double getMinRaw() {
        return minRaw;
    }

    public Double getMaxRaw() {
        return maxRaw;
    }

    public Double getMinValue() {
        return minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }
}
