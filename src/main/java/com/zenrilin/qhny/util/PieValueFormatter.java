package com.zenrilin.qhny.util;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Pie slice values as a whole number followed by a unit, e.g. 5 with "次" gives "5次".
 */
public class PieValueFormatter implements IValueFormatter {

    private String unit;
    private DecimalFormat df = new DecimalFormat("0");

    public PieValueFormatter(String unit) {
        this.unit = unit;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return df.format(value) + unit;
    }
}
