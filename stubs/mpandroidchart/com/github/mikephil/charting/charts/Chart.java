/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here serves. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of all charts: data, legend, description, no-data text, selection by tap and the marker
 * drawn at the selected entry. Subclasses draw the data itself. Animations are not played: the
 * animate calls just redraw.
 */
public abstract class Chart extends View {
    protected ChartData<?> mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected Highlight[] mIndicesToHighlight;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final ChartTouchListener mTouchListener;
    private String mNoDataText = "No chart data available.";
    private OnChartValueSelectedListener mSelectionListener;
    private OnChartGestureListener mGestureListener;
    private MarkerView mMarker;
    private boolean mHighlightPerTap = true;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private final float[] mExtraOffsets = new float[4];

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchListener = new ChartTouchListener(this);
    }

    public void setData(ChartData<?> data) {
        mData = data;
        mIndicesToHighlight = null;
        mTouchListener.setLastHighlighted(null);
        invalidate();
    }

    public ChartData<?> getData() {
        return mData;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        mGestureListener = l;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return mHighlightPerTap;
    }

    /** Kept for callers; the charts here do not scroll, so nothing decelerates. */
    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    /** Extra room, in dp, around the chart: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets[0] = Utils.convertDpToPixel(left);
        mExtraOffsets[1] = Utils.convertDpToPixel(top);
        mExtraOffsets[2] = Utils.convertDpToPixel(right);
        mExtraOffsets[3] = Utils.convertDpToPixel(bottom);
    }

    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    /** Selects the given entries (null clears the selection) without calling the listener. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        mTouchListener.setLastHighlighted(mIndicesToHighlight == null ? null : highs[0]);
        invalidate();
    }

    /** Selects one entry (or nothing, for null) and tells the listener. */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null || mData == null ? null : mData.getEntryForHighlight(h);
        mIndicesToHighlight = e == null ? null : new Highlight[]{h};
        if (callListener && mSelectionListener != null) {
            if (e == null) mSelectionListener.onNothingSelected();
            else mSelectionListener.onValueSelected(e, h);
        }
        invalidate();
    }

    protected boolean isHighlighted(int dataSetIndex, float x) {
        if (mIndicesToHighlight == null) return false;
        for (Highlight h : mIndicesToHighlight) {
            if (h.getDataSetIndex() == dataSetIndex && h.getX() == x) return true;
        }
        return false;
    }

    /** The entry under a touch point, or null for empty space. */
    public abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Pixel point at which the marker for this highlight is drawn. */
    protected abstract float[] getMarkerPosition(Highlight h, Entry e);

    /** Legend rows: one label and colour each. */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    /** Reserves room in the content rect (axis labels), then draws the data. */
    protected abstract void drawChart(Canvas canvas, RectF content);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Here every event reaches the touch listener, even while no data is set; in
        // MPAndroidChart, the bar and pie charts return false from onTouchEvent while they hold no
        // data.
        return mTouchListener.onTouch(this, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(Utils.convertDpToPixel(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        content.set(mExtraOffsets[0], mExtraOffsets[1], getWidth() - mExtraOffsets[2],
                getHeight() - mExtraOffsets[3]);
        drawLegend(canvas, content);
        drawChart(canvas, content);
        if (mDescription.isEnabled()) {
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextSize(mDescription.getTextSize());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - mDescription.getXOffset(),
                    getHeight() - mDescription.getYOffset(), mTextPaint);
        }
        if (mMarker != null && mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                Entry e = mData.getEntryForHighlight(h);
                if (e == null) continue;
                float[] pos = getMarkerPosition(h, e);
                mMarker.refreshContent(e, h);
                mMarker.draw(canvas, pos[0], pos[1]);
            }
        }
    }

    /**
     * Draws the legend. Outside the chart it takes its room from the content rect: a vertical list
     * a column on its side, a horizontal row a line at the top or bottom.
     */
    private void drawLegend(Canvas canvas, RectF content) {
        Legend l = mLegend;
        if (!l.isEnabled()) return;
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegend(labels, colors);
        if (labels.isEmpty()) return;
        mTextPaint.setTextSize(l.getTextSize());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float lineHeight = Math.max(l.getFormSize(), fm.descent - fm.ascent);
        float formToText = Utils.convertDpToPixel(5f);
        float[] widths = new float[labels.size()];
        float maxWidth = 0, sumWidth = 0;
        for (int i = 0; i < labels.size(); i++) {
            widths[i] = l.getFormSize() + formToText + mTextPaint.measureText(labels.get(i));
            maxWidth = Math.max(maxWidth, widths[i]);
            sumWidth += widths[i] + (i > 0 ? l.getXEntrySpace() : 0);
        }
        boolean vertical = l.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float w = vertical ? maxWidth : sumWidth;
        float h = vertical ? labels.size() * lineHeight + (labels.size() - 1) * l.getYEntrySpace() : lineHeight;
        RectF area = new RectF(content);
        float x = l.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT
                ? area.right - l.getXOffset() - w : area.left + l.getXOffset();
        float y;
        if (l.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            y = area.top + l.getYOffset();
        } else if (l.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
            y = area.bottom - l.getYOffset() - h;
        } else {
            y = area.centerY() - h / 2f;
        }
        if (!l.isDrawInsideEnabled()) {
            if (vertical && l.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
                content.right -= w + 2 * l.getXOffset();
            } else if (vertical) {
                content.left += w + 2 * l.getXOffset();
            } else if (l.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                content.top += h + 2 * l.getYOffset();
            } else if (l.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                content.bottom -= h + 2 * l.getYOffset();
            }
        }
        for (int i = 0; i < labels.size(); i++) {
            float formTop = y + (lineHeight - l.getFormSize()) / 2f;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(colors.get(i));
            canvas.drawRect(x, formTop, x + l.getFormSize(), formTop + l.getFormSize(), mPaint);
            mTextPaint.setColor(l.getTextColor());
            canvas.drawText(labels.get(i), x + l.getFormSize() + formToText,
                    y + (lineHeight - fm.descent - fm.ascent) / 2f, mTextPaint);
            if (vertical) y += lineHeight + l.getYEntrySpace();
            else x += widths[i] + l.getXEntrySpace();
        }
    }
}
