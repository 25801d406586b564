/*
 * Turns chart numbers into whole-number text by casting to int, which truncates toward zero, and
 * serves both bar value labels and axis labels.
 */
package com.zenrilin.qhny.fragment.location;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * This IValueFormatter is used to cut off any decimal values that might otherwise be delivered by
 * the Chart.
 */
public class IntValueFormatter implements IValueFormatter, IAxisValueFormatter {

    protected int mFormat;

    public IntValueFormatter() {
        mFormat = 0;
    }

    public IntValueFormatter(int format) {
        mFormat = format;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // Casting drops the fraction: 12.9 becomes "12" and -2.5 becomes "-2"; the entry, data set
        // index and viewport are not consulted.
        return ((int) value) + "";
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Same truncation for axis labels; the axis itself is not consulted.
        return ((int) value) + "";
    }
}
