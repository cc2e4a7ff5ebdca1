// Stand-in for MPAndroidChart's LineDataSet: the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    /**
     * Only two modes in this stub; the library's enum also has STEPPED and CUBIC_BEZIER.
     */
    public enum Mode {
        LINEAR, HORIZONTAL_BEZIER
    }

    private List<Entry> values;
    private final String label;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private Mode mode = Mode.LINEAR;
    private float lineWidth = Utils.convertDpToPixel(1f);
    private float circleRadius = Utils.convertDpToPixel(4f);
    private float circleHoleRadius = Utils.convertDpToPixel(2f);
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = Color.rgb(140, 234, 255);
    private int circleHoleColor = Color.WHITE;
    private int highLightColor = Color.rgb(255, 187, 115);
    private boolean drawValues = true;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values == null ? new ArrayList<Entry>() : values;
        this.label = label;
    }

    public void setValues(List<Entry> values) {
        // Unlike the library's setValues, this stub stores the list without recomputing the set's
        // extremes; here LineData.notifyDataChanged does that.
        this.values = values == null ? new ArrayList<Entry>() : values;
    }

    public List<Entry> getValues() {
        return values;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        // This stub does no clamping, unlike the library, which keeps the width between 0 and 10
        // dp.
        lineWidth = Utils.convertDpToPixel(width);
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** Radius in dp. */
    public void setCircleRadius(float radius) {
        circleRadius = Utils.convertDpToPixel(radius);
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    /** Radius in dp. */
    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = Utils.convertDpToPixel(radius);
    }

    @Override
    public float getCircleHoleRadius() {
        return circleHoleRadius;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColorHole(int color) {
        circleHoleColor = color;
    }

    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    /** Colour of the lines drawn through a highlighted point. */
    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
