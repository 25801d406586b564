/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry here serves. */
package com.github.mikephil.charting.interfaces.datasets;

/** Type of the data sets a BarData holds (all are BarDataSet here). */
public interface IBarDataSet {
}
