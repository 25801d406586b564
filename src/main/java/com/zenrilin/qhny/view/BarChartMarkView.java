/*
 * Shows a popup marker over a touched bar in a BarChart, listing the values of the first two data
 * sets at that x position and a date label. The chart calls refreshContent to fill the three text
 * views, then getOffset to place the popup relative to the touched point.
 */
package com.zenrilin.qhny.view;

import android.content.Context;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.util.DateUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.List;

public class BarChartMarkView extends MarkerView {

    private TextView tvDate;
    private TextView tvValue0;
    private TextView tvValue1;
    /**
     * Pattern "0" prints values as whole numbers with no decimals, so 12.6 is shown as 13.
     */
    private DecimalFormat df;
    /**
     * Turns the highlighted x value into the date text shown after the year prefix.
     */
    private IAxisValueFormatter xAxisValueFormatter;

    public BarChartMarkView(Context context, IAxisValueFormatter xAxisValueFormatter ) {
        super(context, R.layout.layout_bar_markview);
        this.xAxisValueFormatter = xAxisValueFormatter;
        df = new DecimalFormat("0");

        tvDate = (TextView) findViewById(R.id.tv_date);
        tvValue0 = (TextView) findViewById(R.id.tv_value0);
        tvValue1 = (TextView) findViewById(R.id.tv_value1);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The text views are updated only when the marker is attached to a BarChart; otherwise
        // they keep whatever they showed before.
        Chart chart = getChartView();
        if (chart instanceof BarChart) {
            BarChart barChart = (BarChart) chart;
            //查看数量有几个
            List<IBarDataSet> list = barChart.getBarData().getDataSets();
            //标签只显示前2个数据集
            for (int i = 0; i < list.size(); i++) {
                BarDataSet bar = (BarDataSet) list.get(i);
                // The highlighted x, cast to int, is used as a list index into every data set, so
                // each data set must hold an entry at that position or get() throws.
                BarEntry bean = bar.getValues().get((int) e.getX());
                float value = bean.getY();
                // Data set 0 fills tvValue0 and data set 1 fills tvValue1; any further data sets
                // are read but not shown.
                if (0 == i){
                    tvValue0.setText(bar.getLabel() + "：" + df.format(value)+" 次");
                }
                if (1 == i){
                    tvValue1.setText(bar.getLabel() + "：" + df.format(value)+" 次");
                }
            }
            //显示的日期个性化工具类处理
            tvDate.setText(DateUtil.getCurrentDate().substring(0,4) + "年" + xAxisValueFormatter.getFormattedValue(e.getX(), barChart.getXAxis()));
        }
        // The superclass measures and lays out the marker, so it has to run after the texts are
        // set for the size to fit the new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centers the marker horizontally and puts it fully above the point: a 200x80 marker is
        // drawn from (-100, -80) relative to the touch.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
