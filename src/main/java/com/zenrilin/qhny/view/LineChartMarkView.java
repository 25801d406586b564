/*
 * Marker drawn over a highlighted point of a LineChart. refreshContent fills in the count with a
 * "次" suffix and a date line built from the current date and the x-axis formatter's label for the
 * entry, then hands over to MarkerView. getOffset then places the box above the point.
 */
package com.zenrilin.qhny.view;

import android.content.Context;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.util.DateUtil;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

/**
 * Marker for a line chart: the month line (year plus x-axis label) and the highlighted value.
 */
public class LineChartMarkView extends MarkerView {

    private TextView tvDate;
    private TextView tvValue0;
    private DecimalFormat df;
    private IAxisValueFormatter xAxisValueFormatter;

    public LineChartMarkView(Context context, IAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.layout_line_markview);
        this.xAxisValueFormatter = xAxisValueFormatter;
        // The "0" pattern rounds the y value to a whole number, e.g. 3.6 shows as "4".
        df = new DecimalFormat("0");

        tvDate = (TextView) findViewById(R.id.tv_date);
        tvValue0 = (TextView) findViewById(R.id.tv_value0);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Chart chart = getChartView();
        // Any other chart type leaves both texts as they were, since the axis label needs a
        // LineChart's x-axis.
        if (chart instanceof LineChart) {
            LineChart lineChart = (LineChart) chart;
            tvValue0.setText("隐患：" + df.format(e.getY()) + " 次");
            // The year comes from today's date, not from the entry, so every point shows the
            // current year.
            tvDate.setText(DateUtil.getCurrentDate().substring(0, 4) + "年" + xAxisValueFormatter.getFormattedValue(e.getX(), lineChart.getXAxis()));
        }
        // Runs after the texts are set, so the marker is measured and laid out with the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centred over the point, bottom edge on it.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
