/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here serves. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

/** Bar data sets and the width of each bar in x units. */
public class BarData extends ChartData<IBarDataSet> {
    private float mBarWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public BarData(IBarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    /**
     * Moves the entries so that the i-th entries of all sets stand side by side in group i, the
     * groups starting at fromX. A group is (barWidth + barSpace) * sets + groupSpace wide.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int maxCount = 0;
        for (int i = 0; i < getDataSetCount(); i++) maxCount = Math.max(maxCount, set(i).getEntryCount());
        for (int j = 0; j < maxCount; j++) {
            fromX += groupSpace / 2f;
            for (int i = 0; i < getDataSetCount(); i++) {
                fromX += barSpace / 2f + mBarWidth / 2f;
                DataSet<?> s = set(i);
                if (j < s.getEntryCount()) s.getValues().get(j).setX(fromX);
                fromX += mBarWidth / 2f + barSpace / 2f;
            }
            fromX += groupSpace / 2f;
        }
        notifyDataChanged();
    }
}
