/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here serves. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/** Lines through the entries of each data set, with a dot and a value label at each entry. */
public class LineChart extends BarLineChartBase {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) mData.set(i);
            List<Entry> values = set.getValues();
            if (values.isEmpty()) continue;
            // Entries are always joined by straight segments, whereas MPAndroidChart also draws
            // cubic, horizontal-bezier and stepped lines according to the data set's mode.
            Path line = new Path();
            for (int j = 0; j < values.size(); j++) {
                float[] p = toPixel(values.get(j).getX(), values.get(j).getY());
                if (j == 0) line.moveTo(p[0], p[1]);
                else line.lineTo(p[0], p[1]);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                // The fill runs down to the bottom of the content area, while MPAndroidChart fills
                // to the fill formatter's line, which by default is zero when the data spans both
                // signs. Without a drawable, the fill here tints with the line's first colour
                // instead of the library's separate fill colour.
                fill.lineTo(toPixel(values.get(values.size() - 1).getX(), 0)[0], c.bottom);
                fill.lineTo(toPixel(values.get(0).getX(), 0)[0], c.bottom);
                fill.close();
                int save = canvas.save();
                canvas.clipPath(fill);
                if (set.getFillDrawable() != null) {
                    set.getFillDrawable().setBounds((int) c.left, (int) c.top, (int) c.right, (int) c.bottom);
                    set.getFillDrawable().draw(canvas);
                } else {
                    canvas.drawColor((set.getColor(0) & 0x00ffffff) | 0x55000000);
                }
                canvas.restoreToCount(save);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth());
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(line, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < values.size(); j++) {
                Entry e = values.get(j);
                float[] p = toPixel(e.getX(), e.getY());
                mPaint.setColor(set.getColor(j));
                // Dots are plain filled circles, whereas the library draws them with a hole in the
                // middle by default.
                canvas.drawCircle(p[0], p[1], set.getCircleRadius(), mPaint);
                if (isHighlighted(i, e.getX())) {
                    mPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
                    mPaint.setColor(set.getHighLightColor());
                    canvas.drawLine(p[0], c.top, p[0], c.bottom, mPaint);
                    canvas.drawLine(c.left, p[1], c.right, p[1], mPaint);
                }
            }
        }
    }

    @Override
    protected void drawValueLabels(Canvas canvas) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) mData.set(i);
            List<Entry> values = set.getValues();
            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTextSize(set.getValueTextSize());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : values) {
                float[] p = toPixel(e.getX(), e.getY());
                String text = set.getValueFormatter().getFormattedValue(e.getY(), e, i, mViewPortHandler);
                canvas.drawText(text, p[0], p[1] - set.getCircleRadius() - Utils.convertDpToPixel(4f), mTextPaint);
            }
        }
    }

    /** The entry nearest to the point among those with the nearest x. */
    @Override
    public Highlight getHighlightByTouchPoint(float px, float py) {
        if (mData == null || !mViewPortHandler.getContentRect().contains(px, py)) return null;
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            for (Entry e : mData.set(i).getValues()) {
                float[] p = toPixel(e.getX(), e.getY());
                float d = Math.abs(p[0] - px) * 1000f + Math.abs(p[1] - py);
                if (d < bestDist) {
                    bestDist = d;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h, Entry e) {
        return toPixel(e.getX(), e.getY());
    }
}
