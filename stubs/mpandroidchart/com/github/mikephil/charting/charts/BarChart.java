/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here serves. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

/** Vertical bars, one per entry, centred on the entry's x and getBarData().getBarWidth() wide. */
public class BarChart extends BarLineChartBase {
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;
    private boolean mFitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public BarData getData() {
        return (BarData) mData;
    }

    public BarData getBarData() {
        return (BarData) mData;
    }

    /** Draws a light column behind each bar, over the whole value range. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /** Value labels above the bar ends (true) or just inside them. */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /** Widens the x range by half a bar on both ends so the outer bars are not cut. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    /** Places the data sets' bars side by side in groups; see BarData.groupBars. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        getBarData().groupBars(fromX, groupSpace, barSpace);
        notifyDataSetChanged();
    }

    @Override
    protected float getXRangePadding() {
        return mFitBars ? getBarData().getBarWidth() / 2f : 0f;
    }

    /** Pixel rect of a bar from value 0 (or the axis minimum) to y. */
    private RectF barRect(float x, float y, float bottom) {
        float half = getBarData().getBarWidth() / 2f;
        float[] a = toPixel(x - half, bottom);
        float[] b = toPixel(x + half, y);
        return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
    }

    @Override
    protected void drawData(Canvas canvas) {
        BarData data = getBarData();
        float base = Math.max(0f, mAxisLeft.getAxisMinimum());
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = (BarDataSet) data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getValues().get(j);
                if (mDrawBarShadow) {
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(barRect(e.getX(), mAxisLeft.getAxisMaximum(), mAxisLeft.getAxisMinimum()), mPaint);
                }
                RectF r = barRect(e.getX(), e.getY(), base);
                mPaint.setColor(set.getColor(j));
                canvas.drawRect(r, mPaint);
                if (isHighlighted(i, e.getX())) {
                    mPaint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(r, mPaint);
                }
            }
        }
    }

    @Override
    protected void drawValueLabels(Canvas canvas) {
        BarData data = getBarData();
        float base = Math.max(0f, mAxisLeft.getAxisMinimum());
        float space = Utils.convertDpToPixel(4.5f);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = (BarDataSet) data.getDataSetByIndex(i);
            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTextSize(set.getValueTextSize());
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            for (BarEntry e : set.getValues()) {
                RectF r = barRect(e.getX(), e.getY(), base);
                String text = set.getValueFormatter().getFormattedValue(e.getY(), e, i, mViewPortHandler);
                if (isHorizontal()) {
                    mTextPaint.setTextAlign(mDrawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    float x = mDrawValueAboveBar ? r.right + space : r.right - space;
                    canvas.drawText(text, x, r.centerY() - (fm.ascent + fm.descent) / 2f, mTextPaint);
                } else {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    float y = mDrawValueAboveBar ? r.top - space - fm.descent : r.top + space - fm.ascent;
                    canvas.drawText(text, r.centerX(), y, mTextPaint);
                }
            }
        }
    }

    /** The bar whose column (its width, across the whole value range) holds the point. */
    @Override
    public Highlight getHighlightByTouchPoint(float px, float py) {
        if (mData == null || !mViewPortHandler.getContentRect().contains(px, py)) return null;
        float x = toDataX(px, py);
        float half = getBarData().getBarWidth() / 2f;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            for (Entry e : mData.set(i).getValues()) {
                if (Math.abs(x - e.getX()) <= half) return new Highlight(e.getX(), e.getY(), i);
            }
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h, Entry e) {
        return toPixel(e.getX(), e.getY());
    }
}
