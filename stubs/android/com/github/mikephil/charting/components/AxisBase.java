// Stand-in for MPAndroidChart's AxisBase: range, label count, formatter, grid and axis-line settings of one axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class AxisBase extends ComponentBase {

    /** Distance between the axis minimum and maximum, set by the chart. */
    public float mAxisRange;
    public float mAxisMinimum;
    public float mAxisMaximum;
    protected boolean mCustomMin;
    protected boolean mCustomMax;
    protected int mLabelCount = 6;
    protected boolean mForceLabels;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;
    protected boolean mGranularityEnabled;
    protected int mGridColor = Color.GRAY;
    protected int mAxisLineColor = Color.GRAY;
    private IAxisValueFormatter mFormatter;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    /** Labels are spread evenly over the range; when forced, the first and last sit on the ends. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public void setAxisMaximum(float max) {
        mCustomMax = true;
        mAxisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        mCustomMin = true;
        mAxisMinimum = min;
    }

    /** With granularity, unforced label steps are whole numbers. */
    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    /** The label text for a value: the formatter's, or the value with up to two decimals. */
    public String getFormattedLabel(float value) {
        if (mFormatter != null)
            return mFormatter.getFormattedValue(value, this);
        return new DecimalFormat("0.##").format(value);
    }

    /** Sets the range from the data, unless fixed by setAxisMinimum/setAxisMaximum. */
    public void calculate(float dataMin, float dataMax, float spacePercent) {
        float space = (dataMax - dataMin) * spacePercent;
        mAxisMinimum = mCustomMin ? mAxisMinimum : dataMin - space;
        mAxisMaximum = mCustomMax ? mAxisMaximum : dataMax + space;
        if (mAxisMaximum == mAxisMinimum) {
            mAxisMaximum += 1f;
            if (!mCustomMin)
                mAxisMinimum -= 1f;
        }
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    /**
     * Values at which labels and grid lines go: labelCount values from end to end when forced,
     * else a rounded step (1, 2 or 5 times a power of ten; at least 1 with granularity).
     */
    public float[] labelValues() {
        if (mAxisRange <= 0)
            return new float[]{mAxisMinimum};
        float step = mAxisRange / (mLabelCount - 1);
        float first = mAxisMinimum;
        if (!mForceLabels) {
            double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
            double r = step / magnitude;
            step = (float) ((r <= 1 ? 1 : r <= 2 ? 2 : r <= 5 ? 5 : 10) * magnitude);
            if (mGranularityEnabled)
                step = Math.max(step, 1f);
            first = (float) Math.ceil(mAxisMinimum / step) * step;
        }
        int n = (int) Math.floor((mAxisMaximum - first) / step + 1e-3) + 1;
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++)
            values[i] = first + i * step;
        return values;
    }
}
