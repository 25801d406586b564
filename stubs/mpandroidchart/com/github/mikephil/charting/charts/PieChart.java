/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here serves. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Slices going clockwise from the rotation angle (0 = three o'clock), with an optional hole
 * and centre text. Slice labels are drawn on the slices in white, values inside or outside on
 * a two-part line. Touch rotation is not implemented.
 */
public class PieChart extends Chart {
    private CharSequence mCenterText = "";
    private float mCenterTextSize = Utils.convertDpToPixel(12f);
    private Typeface mCenterTextTypeface = Typeface.DEFAULT;
    private boolean mDrawCenterText = true;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadius = 50f;
    private final Paint mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTransparentCircleRadius = 55f;
    private boolean mUsePercentValues;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private float mCenterX, mCenterY, mRadius;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTransparentCirclePaint.setColor(Color.WHITE);
        mTransparentCirclePaint.setAlpha(105);
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public void setCenterTextSize(float sizeDp) {
        mCenterTextSize = Utils.convertDpToPixel(sizeDp);
    }

    public void setCenterTextTypeface(Typeface typeface) {
        mCenterTextTypeface = typeface;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        int alpha = mTransparentCirclePaint.getAlpha();
        mTransparentCirclePaint.setColor(color);
        mTransparentCirclePaint.setAlpha(alpha);
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCirclePaint.setAlpha(alpha);
    }

    /** Radius, in percent, of the see-through ring around the hole (drawn when above the hole). */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    /** Values are handed to the formatter as percentages of the total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /** Kept for callers; the pie does not turn under the finger here. */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    private PieDataSet dataSet() {
        return ((PieData) mData).getDataSet();
    }

    private float total() {
        float sum = 0;
        for (PieEntry e : dataSet().getValues()) sum += e.getY();
        return sum;
    }

    private float holeRadius() {
        return mDrawHole ? mRadius * mHoleRadius / 100f : 0f;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = dataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getValues().get(i).getLabel() == null) continue;
            labels.add(set.getValues().get(i).getLabel());
            colors.add(set.getColor(i));
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        PieDataSet set = dataSet();
        List<PieEntry> values = set.getValues();
        float total = total();
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        mTextPaint.setTextSize(set.getValueTextSize());
        float textWidth = 0;
        for (int i = 0; i < values.size(); i++) textWidth = Math.max(textWidth, mTextPaint.measureText(valueText(set, i, total)));
        mCenterX = content.centerX();
        mCenterY = content.centerY();
        float halfW = content.width() / 2f, halfH = content.height() / 2f;
        if (outside) {
            float ext = 1f + set.getValueLinePart1Length();
            mRadius = Math.min((halfW - textWidth - Utils.convertDpToPixel(4f)) / (ext + set.getValueLinePart2Length()),
                    (halfH - mTextPaint.getTextSize()) / ext);
        } else {
            mRadius = Math.min(halfW, halfH);
        }
        mRadius -= set.getSelectionShift();
        if (mRadius <= 0 || total <= 0) return;
        float inner = holeRadius();

        // slices: a thick arc from the hole edge to the rim
        mPaint.setStyle(Paint.Style.STROKE);
        float angle = mRotationAngle;
        for (int i = 0; i < values.size(); i++) {
            float sweep = values.get(i).getY() / total * 360f;
            float outer = mRadius + (isHighlighted(0, i) ? set.getSelectionShift() : 0f);
            float mid = (outer + inner) / 2f;
            float space = set.getSliceSpace() / mid * 57.29578f;
            mPaint.setStrokeWidth(outer - inner);
            mPaint.setColor(set.getColor(i));
            RectF oval = new RectF(mCenterX - mid, mCenterY - mid, mCenterX + mid, mCenterY + mid);
            canvas.drawArc(oval, angle + space / 2f, Math.max(0f, sweep - space), false, mPaint);
            angle += sweep;
        }

        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawHole) {
            float tr = mRadius * mTransparentCircleRadius / 100f;
            if (tr > inner && mTransparentCirclePaint.getAlpha() > 0) {
                canvas.drawCircle(mCenterX, mCenterY, tr, mTransparentCirclePaint);
            }
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(mCenterX, mCenterY, inner, mPaint);
        }
        if (mDrawCenterText && mCenterText.length() > 0) {
            mTextPaint.setTextSize(mCenterTextSize);
            mTextPaint.setTypeface(mCenterTextTypeface);
            // The centre text is always black in this stub; MPAndroidChart also defaults to black
            // but lets callers change it with setCenterTextColor.
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            int width = (int) Math.max(1, (inner > 0 ? inner : mRadius) * 1.6f);
            StaticLayout layout = new StaticLayout(mCenterText, mTextPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            int save = canvas.save();
            canvas.translate(mCenterX - width / 2f, mCenterY - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restoreToCount(save);
            mTextPaint.setTypeface(Typeface.DEFAULT);
        }
        drawLabels(canvas, set, total, inner);
    }

    private String valueText(PieDataSet set, int i, float total) {
        PieEntry e = set.getValues().get(i);
        float value = mUsePercentValues ? e.getY() / total * 100f : e.getY();
        return set.getValueFormatter().getFormattedValue(value, e, 0, mViewPortHandler);
    }

    /** Slice labels at the middle of each slice; values beside them, or outside on a line. */
    private void drawLabels(Canvas canvas, PieDataSet set, float total, float inner) {
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getValues().get(i);
            float sweep = e.getY() / total * 360f;
            double rad = Math.toRadians(angle + sweep / 2f);
            float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
            angle += sweep;
            float mid = (mRadius + inner) / 2f;
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            if (e.getLabel() != null && !e.getLabel().isEmpty()) {
                mTextPaint.setTextSize(Utils.convertDpToPixel(13f));
                mTextPaint.setColor(Color.WHITE);
                canvas.drawText(e.getLabel(), mCenterX + mid * cos, mCenterY + mid * sin, mTextPaint);
            }
            mTextPaint.setTextSize(set.getValueTextSize());
            mTextPaint.setColor(set.getValueTextColor());
            String text = valueText(set, i, total);
            if (!outside) {
                // Here the slice label sits at the slice's middle and the value one text line
                // below it, whereas MPAndroidChart draws the value at that point and the entry
                // label one line below.
                canvas.drawText(text, mCenterX + mid * cos, mCenterY + mid * sin + mTextPaint.getTextSize(), mTextPaint);
                continue;
            }
            float r0 = inner + (mRadius - inner) * set.getValueLinePart1OffsetPercentage();
            float r1 = mRadius * (1f + set.getValueLinePart1Length());
            float x1 = mCenterX + r1 * cos, y1 = mCenterY + r1 * sin;
            float x2 = x1 + (cos >= 0 ? 1 : -1) * mRadius * set.getValueLinePart2Length();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getValueLineWidth());
            mPaint.setColor(set.getValueLineColor());
            canvas.drawLine(mCenterX + r0 * cos, mCenterY + r0 * sin, x1, y1, mPaint);
            canvas.drawLine(x1, y1, x2, y1, mPaint);
            mTextPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float gap = (cos >= 0 ? 1 : -1) * Utils.convertDpToPixel(3f);
            canvas.drawText(text, x2 + gap, y1 + mTextPaint.getTextSize() / 3f, mTextPaint);
        }
    }

    /** The slice under the point (between the hole and the rim), or null. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mRadius <= 0) return null;
        float dx = x - mCenterX, dy = y - mCenterY;
        double dist = Math.sqrt(dx * dx + dy * dy);
        if (dist > mRadius || dist < holeRadius()) return null;
        float a = (float) Math.toDegrees(Math.atan2(dy, dx));
        float rel = ((a - mRotationAngle) % 360f + 720f) % 360f;
        float total = total(), start = 0;
        List<PieEntry> values = dataSet().getValues();
        for (int i = 0; i < values.size(); i++) {
            start += values.get(i).getY() / total * 360f;
            if (rel < start) return new Highlight(i, values.get(i).getY(), 0);
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h, Entry e) {
        float total = total(), angle = mRotationAngle;
        List<PieEntry> values = dataSet().getValues();
        for (int i = 0; i < (int) h.getX(); i++) angle += values.get(i).getY() / total * 360f;
        double rad = Math.toRadians(angle + e.getY() / total * 180f);
        return new float[]{mCenterX + mRadius * (float) Math.cos(rad), mCenterY + mRadius * (float) Math.sin(rad)};
    }
}
