/*
 * Plain bean for one filter option: the name shown in MenuListAdapter rows, plus the start and end
 * of its range. Both bounds read as 0 until they are set.
 */
package com.ixrorel.daikuanba.entity;

/**
 * A filter option (amount, period or loan type) with its value range.
 */
public class DataBean {
    private String name;
    private double startValue;
    private double endValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getStartValue() {
        return startValue;
    }

    public void setStartValue(double startValue) {
        this.startValue = startValue;
    }

    public double getEndValue() {
        return endValue;
    }

    public void setEndValue(double endValue) {
        this.endValue = endValue;
    }
}
