// Stand-in for MPAndroidChart's ILineDataSet: what a chart reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {

    /** Radius in px. */
    float getCircleRadius();

    /** Radius in px. */
    float getCircleHoleRadius();

    int getColor();
}
