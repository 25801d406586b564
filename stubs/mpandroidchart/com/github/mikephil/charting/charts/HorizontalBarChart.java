/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here serves. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A bar chart lying on its side: x runs upwards with its labels on the left, values run to the
 * right, the left axis labels above the bars and the right axis labels below them.
 */
public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }
}
