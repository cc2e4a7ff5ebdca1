// Stand-in for MPAndroidChart's LineData: the line data sets of a chart, their value style and extremes.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {

    private final List<ILineDataSet> dataSets;
    private float valueTextSize = Utils.convertDpToPixel(9f);
    private int valueTextColor = Color.BLACK;
    /** Extremes: x min/max, then y min/max of the left axis sets, then of the right axis sets. */
    private float xMin, xMax;
    private final float[] yMin = new float[2];
    private final float[] yMax = new float[2];

    public LineData(ILineDataSet... dataSets) {
        this(new ArrayList<>(Arrays.asList(dataSets)));
    }

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    /** Recomputes the extremes after the entries changed. */
    public void notifyDataChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        Arrays.fill(yMin, Float.MAX_VALUE);
        Arrays.fill(yMax, -Float.MAX_VALUE);
        for (ILineDataSet set : dataSets) {
            int side = ((LineDataSet) set).getAxisDependency() == YAxis.AxisDependency.LEFT ? 0 : 1;
            for (Entry e : ((LineDataSet) set).getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin[side] = Math.min(yMin[side], e.getY());
                yMax[side] = Math.max(yMax[side], e.getY());
            }
        }
    }

    public float getXMin() {
        return getEntryCount() == 0 ? 0 : xMin;
    }

    public float getXMax() {
        return getEntryCount() == 0 ? 0 : xMax;
    }

    /** Y minimum of the sets on one axis, or of the other axis' sets when it has none. */
    public float getYMin(YAxis.AxisDependency side) {
        int i = side == YAxis.AxisDependency.LEFT ? 0 : 1;
        float v = yMin[i] != Float.MAX_VALUE ? yMin[i] : yMin[1 - i];
        return v == Float.MAX_VALUE ? 0 : v;
    }

    public float getYMax(YAxis.AxisDependency side) {
        int i = side == YAxis.AxisDependency.LEFT ? 0 : 1;
        float v = yMax[i] != -Float.MAX_VALUE ? yMax[i] : yMax[1 - i];
        return v == -Float.MAX_VALUE ? 0 : v;
    }

    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : dataSets)
            count += ((LineDataSet) set).getValues().size();
        return count;
    }

    /** The entry of the highlighted data set whose x is the highlight's x, or null. */
    public Entry getEntryForHighlight(Highlight h) {
        ILineDataSet set = getDataSetByIndex(h.getDataSetIndex());
        if (set == null)
            return null;
        for (Entry e : ((LineDataSet) set).getValues()) {
            if (e.getX() == h.getX())
                return e;
        }
        return null;
    }

    public void setDrawValues(boolean enabled) {
        for (ILineDataSet set : dataSets)
            ((LineDataSet) set).setDrawValues(enabled);
    }

    /** Size in dp. */
    public void setValueTextSize(float size) {
        valueTextSize = Utils.convertDpToPixel(size);
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
