/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here serves. */
package com.github.mikephil.charting.components;

/** Small text drawn in the chart's bottom right corner. */
public class Description extends ComponentBase {
    public String getText() {
        return "Description Label";
    }
}
