/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here serves. */
package com.github.mikephil.charting.components;

/** A value axis: left or right of a bar or line chart, top or bottom of a horizontal bar chart. */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private float mSpacePercentTop = 10f;
    private float mSpacePercentBottom = 10f;

    public void setPosition(YAxisLabelPosition position) {
        // Labels are always drawn outside the chart area here.
    }

    /** Room left above the highest value, in percent of the value range. */
    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    public void calculate(float dataMin, float dataMax) {
        float range = Math.abs(dataMax - dataMin);
        if (dataMin > dataMax || range == 0f) range = 2f;
        calculate(dataMin, dataMax, range / 100f * mSpacePercentBottom, range / 100f * mSpacePercentTop);
    }
}
