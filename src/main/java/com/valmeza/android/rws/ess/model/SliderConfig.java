package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class SliderConfig implements Serializable {
    private int rowIndex;
    private String label;
    private int minValue;
    private int maxValue;
    private int defaultValue;
    private int step;
    private int precision;
    private String unit;
    private String format;
    private String prefix;
    private String suffix;

    public int b() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public String a() {
        return label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int c() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int d() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int e() {
        return defaultValue;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int f() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int g() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
