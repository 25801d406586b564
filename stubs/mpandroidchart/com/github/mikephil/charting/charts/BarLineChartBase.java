/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here serves. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * A chart with an x axis and two y axes. Values are placed against the left axis range (both
 * axes get the same range). Zooming and panning are not implemented.
 */
public abstract class BarLineChartBase extends Chart {
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected final float mPad = Utils.convertDpToPixel(5f);
    protected RectF mContent = new RectF();
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mPinchZoom;
    private boolean mDrawGridBackground;
    private int mMaxVisibleCount = 100;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Kept for callers; double taps never zoom here. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /** Kept for callers; pinching never zooms here. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Value labels are drawn only while the chart holds fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    /** Redraws after the data changed (ranges are taken from the data at each draw). */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** True when x runs upwards and values to the right (HorizontalBarChart). */
    protected boolean isHorizontal() {
        return false;
    }

    /** Room added on both ends of the x range (half a bar for fitted bars). */
    protected float getXRangePadding() {
        return 0f;
    }

    /** Bars or lines; drawn clipped to the content rect. */
    protected abstract void drawData(Canvas canvas);

    /** Value labels; drawn unclipped, and only while drawValues() allows. */
    protected abstract void drawValueLabels(Canvas canvas);

    /** Pixel point of data coordinates (x, value). */
    protected float[] toPixel(float x, float y) {
        float fx = (x - mXAxis.getAxisMinimum()) / (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum());
        float fy = (y - mAxisLeft.getAxisMinimum()) / (mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum());
        if (isHorizontal()) {
            return new float[]{mContent.left + fy * mContent.width(), mContent.bottom - fx * mContent.height()};
        }
        return new float[]{mContent.left + fx * mContent.width(), mContent.bottom - fy * mContent.height()};
    }

    /** Data x at a pixel point. */
    protected float toDataX(float px, float py) {
        float f = isHorizontal() ? (mContent.bottom - py) / mContent.height() : (px - mContent.left) / mContent.width();
        return mXAxis.getAxisMinimum() + f * (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum());
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            DataSet<?> set = mData.set(i);
            if (set.getLabel() == null) continue;
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        float pad = getXRangePadding();
        mXAxis.calculate(mData.getXMin() - pad, mData.getXMax() + pad, 0f, 0f);
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        boolean h = isHorizontal();
        // room for the labels: the x axis sits left (horizontal) or below, the y axes on the
        // sides (top and bottom when horizontal)
        float xSize = h ? maxLabelWidth(mXAxis) : textHeight(mXAxis);
        float leftSize = h ? textHeight(mAxisLeft) : maxLabelWidth(mAxisLeft);
        float rightSize = h ? textHeight(mAxisRight) : maxLabelWidth(mAxisRight);
        float xHalf = mXAxis.isEnabled() ? maxLabelWidth(mXAxis) / 2f : 0f;
        mContent = content;
        if (h) {
            content.left += mPad + (mXAxis.isEnabled() ? xSize + mPad : 0);
            content.top += mPad + (mAxisLeft.isEnabled() ? leftSize + mPad : 0);
            content.bottom -= mPad + (mAxisRight.isEnabled() ? rightSize + mPad : 0);
            content.right -= 4 * mPad;
        } else {
            content.left += mPad + (mAxisLeft.isEnabled() ? leftSize + mPad : 0);
            // the last x label is centred on the right edge: keep room for its half
            content.right -= Math.max(mPad + (mAxisRight.isEnabled() ? rightSize + mPad : 0), xHalf);
            content.bottom -= mPad + (mXAxis.isEnabled() ? xSize + mPad : 0);
            content.top += 2 * mPad;
        }
        if (content.width() <= 0 || content.height() <= 0) return;
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mPaint);
        }
        drawAxis(canvas, mXAxis, 0);
        drawAxis(canvas, mAxisLeft, 1);
        drawAxis(canvas, mAxisRight, 2);
        int save = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restoreToCount(save);
        if (mData.getEntryCount() < mMaxVisibleCount) drawValueLabels(canvas);
    }

    private float textHeight(AxisBase axis) {
        mTextPaint.setTextSize(axis.getTextSize());
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float maxLabelWidth(AxisBase axis) {
        mTextPaint.setTextSize(axis.getTextSize());
        float w = 0;
        for (int i = 0; i < axis.mEntries.length; i++) {
            if (inRange(axis, axis.mPositions[i])) w = Math.max(w, mTextPaint.measureText(axis.getFormattedLabel(i)));
        }
        return w;
    }

    private static boolean inRange(AxisBase axis, float v) {
        float eps = (axis.getAxisMaximum() - axis.getAxisMinimum()) * 1e-4f;
        return v >= axis.getAxisMinimum() - eps && v <= axis.getAxisMaximum() + eps;
    }

    /** Grid lines, axis line and labels of one axis. which: 0 = x, 1 = left, 2 = right. */
    private void drawAxis(Canvas canvas, AxisBase axis, int which) {
        if (!axis.isEnabled()) return;
        RectF c = mContent;
        // along = the axis runs across the screen (labels under or over the content)
        boolean along = (which == 0) != isHorizontal();
        float th = textHeight(axis);
        float lo = axis.getAxisMinimum(), span = axis.getAxisMaximum() - lo;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mTextPaint.setColor(axis.getTextColor());
        for (int i = 0; i < axis.mEntries.length; i++) {
            float v = axis.mPositions[i];
            if (!inRange(axis, v)) continue;
            float f = (v - lo) / span;
            String label = axis.getFormattedLabel(i);
            if (along) {
                float px = c.left + f * c.width();
                if (axis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(axis.getGridColor());
                    canvas.drawLine(px, c.top, px, c.bottom, mPaint);
                }
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                float py = which == 1 ? c.top - mPad - mTextPaint.getFontMetrics().descent : c.bottom + mPad + th;
                canvas.drawText(label, px, py, mTextPaint);
            } else {
                float py = c.bottom - f * c.height();
                if (axis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(axis.getGridColor());
                    canvas.drawLine(c.left, py, c.right, py, mPaint);
                }
                boolean right = which == 2;
                mTextPaint.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(label, right ? c.right + mPad : c.left - mPad, py + th / 3f, mTextPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getAxisLineColor());
            if (along && which == 1) canvas.drawLine(c.left, c.top, c.right, c.top, mPaint);
            else if (along) canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mPaint);
            else if (which == 2) canvas.drawLine(c.right, c.top, c.right, c.bottom, mPaint);
            else canvas.drawLine(c.left, c.top, c.left, c.bottom, mPaint);
        }
    }
}
