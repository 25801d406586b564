/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here serves. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/** The data sets of one chart, with their combined x and y range. */
public abstract class ChartData<T> {
    private final List<T> mDataSets;
    private float mXMin, mXMax, mYMin, mYMax;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
        notifyDataChanged();
    }

    /** Recomputes the ranges after entries were changed or replaced. */
    public void notifyDataChanged() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (int i = 0; i < mDataSets.size(); i++) {
            DataSet<?> s = set(i);
            s.calcMinMax();
            mXMin = Math.min(mXMin, s.mXMin);
            mXMax = Math.max(mXMax, s.mXMax);
            mYMin = Math.min(mYMin, s.mYMin);
            mYMax = Math.max(mYMax, s.mYMax);
        }
    }

    /** Internal: data set i as its base class, for the charts' drawing code. */
    public DataSet<?> set(int i) {
        return (DataSet<?>) mDataSets.get(i);
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public int getEntryCount() {
        int n = 0;
        for (int i = 0; i < mDataSets.size(); i++) n += set(i).getEntryCount();
        return n;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    /** The entry a highlight points at: same data set, same x. */
    public Entry getEntryForHighlight(Highlight h) {
        if (h.getDataSetIndex() >= mDataSets.size()) return null;
        for (Entry e : set(h.getDataSetIndex()).getValues()) {
            if (e.getX() == h.getX()) return e;
        }
        return null;
    }

    public void setValueFormatter(IValueFormatter f) {
        for (int i = 0; i < mDataSets.size(); i++) set(i).setValueFormatter(f);
    }

    public void setValueTextColor(int color) {
        for (int i = 0; i < mDataSets.size(); i++) set(i).setValueTextColor(color);
    }

    public void setValueTextSize(float sizeDp) {
        for (int i = 0; i < mDataSets.size(); i++) set(i).setValueTextSize(sizeDp);
    }
}
