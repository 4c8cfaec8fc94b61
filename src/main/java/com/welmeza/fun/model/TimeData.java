package com.welmeza.fun.model;

import org.jaaksi.pickerview.dataset.OptionDataSet;

import java.util.List;

/**
 * One entry of the timer picker: the label it shows, its two digit value and the entries of the
 * next level.
 */
public class TimeData implements OptionDataSet {
    public String label;
    public String value;
    public List<TimeData> subList;

    public TimeData(String label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public CharSequence getCharSequence() {
        return label;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public List<TimeData> getSubs() {
        return subList;
    }
}
