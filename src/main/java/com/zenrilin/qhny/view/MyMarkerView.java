package com.zenrilin.qhny.view;

import android.content.Context;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Marker that shows the highlighted entry's value as a whole number. The layout passed in must
 * hold a TextView with the id tv_value0.
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tv_value0);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tvContent.setText(String.valueOf((int) e.getY()));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centred over the point, bottom edge on it.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
