/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here serves. */
package com.github.mikephil.charting.components;

/** The category axis (below a bar or line chart, on the left of a horizontal bar chart). */
public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
        // BOTTOM is the only position this stand-in draws.
    }
}
