// Stand-in for MPAndroidChart's LineChart: draws the line data sets, circles, grid and formatted axis labels, and selects the nearest point on tap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

public class LineChart extends View {

    protected LineData mData;
    protected XAxis mXAxis = new XAxis();
    protected ChartAnimator mAnimator = new ChartAnimator();
    protected boolean mDrawMarkers = true;
    protected Highlight[] mIndicesToHighlight;

    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * Description and legend only keep their settings here: onDraw draws neither, whereas
     * MPAndroidChart draws the description text and the legend when they are enabled.
     */
    private final ComponentBase mDescription = new ComponentBase();
    private final Legend mLegend = new Legend();
    private MarkerView mMarker;
    private OnChartValueSelectedListener mSelectionListener;
    private String mNoDataText = "No chart data available.";
    private boolean mTouchEnabled = true;
    private boolean mHighlightPerDrag = true;
    /**
     * This stub starts with the grid background on. MPAndroidChart leaves it off until
     * setDrawGridBackground(true) is called.
     */
    private boolean mDrawGridBackground = true;
    /** Content offsets left, top, right, bottom in px; null means the defaults. */
    private float[] mOffsets;
    private final RectF mContent = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return mData;
    }

    /** Recomputes the axis ranges from the data and redraws. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mXAxis.mAxisMinimum = mData.getXMin();
            mXAxis.mAxisMaximum = mData.getXMax();
            mXAxis.mAxisRange = mData.getXMax() - mData.getXMin();
            mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT), 0.1f);
            mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT), 0.1f);
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ComponentBase getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public MarkerView getMarkerView() {
        return mMarker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** When on, dragging moves the selection to the point under the finger. */
    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDrag = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** The chart neither scrolls nor zooms, so these gesture settings have nothing to act on. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /**
     * The argument is ignored and the chart never drags. In MPAndroidChart, false stops the user
     * from dragging the chart.
     */
    public void setDragEnabled(boolean enabled) {
    }

    /**
     * The argument is ignored. In MPAndroidChart this turns scaling by pinch and double tap on or
     * off.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * The argument is ignored. In MPAndroidChart, true makes a pinch scale both axes together.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /** Fixed space in px around the plot area, for the axis labels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    /** Reveals the lines from left to right over the given time. */
    public void animateX(int durationMillis) {
        mAnimator.animateX(durationMillis, this);
    }

    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    /**
     * Selects h (null clears the selection); with callListener the selection listener hears of
     * it. This is what a tap does.
     */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null || mData == null ? null : mData.getEntryForHighlight(h);
        mIndicesToHighlight = e == null ? null : new Highlight[]{h};
        if (callListener && mSelectionListener != null) {
            if (e == null)
                mSelectionListener.onNothingSelected();
            else
                mSelectionListener.onValueSelected(e, h);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null)
            return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || (action == MotionEvent.ACTION_MOVE && mHighlightPerDrag)) {
            Highlight h = highlightAt(event.getX(), event.getY());
            if (action == MotionEvent.ACTION_UP && h != null && valuesToHighlight()
                    && h.getX() == mIndicesToHighlight[0].getX() && h.getDataSetIndex() == mIndicesToHighlight[0].getDataSetIndex())
                h = null; // a second tap on the selected point clears it
            highlightValue(h, true);
            if (action == MotionEvent.ACTION_UP)
                performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The point nearest to the touch, over all data sets. */
    private Highlight highlightAt(float touchX, float touchY) {
        computeContent();
        Highlight best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) mData.getDataSetByIndex(i);
            for (Entry e : set.getValues()) {
                double d = Math.hypot(xPx(e.getX()) - touchX, yPx(e.getY(), set.getAxisDependency()) - touchY);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    /** Pixel position of a highlighted point. */
    protected float[] getMarkerPosition(Highlight h) {
        LineDataSet set = (LineDataSet) mData.getDataSetByIndex(h.getDataSetIndex());
        return new float[]{xPx(h.getX()), yPx(h.getY(), set.getAxisDependency())};
    }

    /** Draws the marker at each highlighted point. */
    protected void drawMarkers(Canvas canvas) {
        if (mMarker == null || !mDrawMarkers || !valuesToHighlight())
            return;
        for (Highlight h : mIndicesToHighlight) {
            Entry e = mData.getEntryForHighlight(h);
            if (e == null || e.getX() > mData.getXMin() + mXAxis.mAxisRange * mAnimator.getPhaseX())
                continue;
            float[] pos = getMarkerPosition(h);
            mMarker.refreshContent(e, h);
            mMarker.draw(canvas, pos[0], pos[1]);
        }
    }

    /**
     * Without setViewPortOffsets the plot area uses fixed margins: 40 dp beside an enabled Y axis,
     * else 10 dp, then 10 dp on top and 30 dp below. With both axes on that gives 40, 10, 40 and
     * 30 dp. MPAndroidChart instead measures the labels, legend and description to size them.
     */
    private void computeContent() {
        float dp = Utils.convertDpToPixel(1f);
        float[] o = mOffsets != null ? mOffsets : new float[]{
                mAxisLeft.isEnabled() ? 40 * dp : 10 * dp, 10 * dp, mAxisRight.isEnabled() ? 40 * dp : 10 * dp, 30 * dp};
        mContent.set(o[0], o[1], getWidth() - o[2], getHeight() - o[3]);
    }

    private float xPx(float x) {
        if (mXAxis.mAxisRange == 0)
            return mContent.centerX();
        return mContent.left + (x - mXAxis.mAxisMinimum) / mXAxis.mAxisRange * mContent.width();
    }

    private float yPx(float y, YAxis.AxisDependency side) {
        YAxis axis = side == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
        return mContent.bottom - (y - axis.mAxisMinimum) / axis.mAxisRange * mContent.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(Utils.convertDpToPixel(12f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        computeContent();
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        drawYAxis(canvas, mAxisLeft);
        drawYAxis(canvas, mAxisRight);
        drawXAxis(canvas);
        float visibleMaxX = mData.getXMin() + mXAxis.mAxisRange * mAnimator.getPhaseX();
        for (int i = 0; i < mData.getDataSetCount(); i++)
            drawDataSet(canvas, (LineDataSet) mData.getDataSetByIndex(i), visibleMaxX);
        if (mDrawMarkers && valuesToHighlight())
            drawMarkers(canvas);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float visibleMaxX) {
        Path path = new Path();
        float prevX = 0, prevY = 0;
        boolean first = true;
        for (Entry e : set.getValues()) {
            if (e.getX() > visibleMaxX)
                break;
            float x = xPx(e.getX()), y = yPx(e.getY(), set.getAxisDependency());
            // Only HORIZONTAL_BEZIER is curved here, and other modes such as CUBIC_BEZIER and
            // STEPPED get straight segments. MPAndroidChart draws a smoothed curve for the cubic
            // mode and steps for the stepped one.
            if (first)
                path.moveTo(x, y);
            else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER)
                path.cubicTo((prevX + x) / 2, prevY, (prevX + x) / 2, y, x, y);
            else
                path.lineTo(x, y);
            prevX = x;
            prevY = y;
            first = false;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(set.getLineWidth());
        mPaint.setColor(set.getColor());
        canvas.drawPath(path, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (Entry e : set.getValues()) {
            if (e.getX() > visibleMaxX)
                break;
            float x = xPx(e.getX()), y = yPx(e.getY(), set.getAxisDependency());
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, set.getCircleRadius(), mPaint);
            mPaint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(x, y, Math.min(set.getCircleHoleRadius(), set.getCircleRadius()), mPaint);
            if (set.isDrawValuesEnabled()) {
                mPaint.setColor(mData.getValueTextColor());
                mPaint.setTextSize(mData.getValueTextSize());
                canvas.drawText(new DecimalFormat("0.##").format(e.getY()), x, y - set.getCircleRadius() - 4, mPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled())
            return;
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        for (float value : axis.labelValues()) {
            float y = yPx(value, axis.getAxisDependency());
            if (axis.isDrawGridLinesEnabled()) {
                linePaint(axis.getGridColor());
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                textPaint(axis, left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = left ? mContent.left - axis.getXOffset() : mContent.right + axis.getXOffset();
                canvas.drawText(axis.getFormattedLabel(value), x, y + mPaint.getTextSize() / 3, mPaint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && axis.mAxisMinimum <= 0 && axis.mAxisMaximum >= 0) {
            linePaint(Color.GRAY);
            float y = yPx(0f, axis.getAxisDependency());
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            linePaint(axis.getAxisLineColor());
            float x = left ? mContent.left : mContent.right;
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled())
            return;
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = bottom ? mContent.bottom : mContent.top;
        for (float value : mXAxis.labelValues()) {
            float x = xPx(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                linePaint(mXAxis.getGridColor());
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                textPaint(mXAxis, mXAxis.getLabelRotationAngle() == 0 ? Paint.Align.CENTER
                        : mXAxis.getLabelRotationAngle() < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float y = bottom ? lineY + mXAxis.getYOffset() + mPaint.getTextSize() : lineY - mXAxis.getYOffset();
                int saveId = canvas.save();
                canvas.rotate(mXAxis.getLabelRotationAngle(), x, y);
                canvas.drawText(mXAxis.getFormattedLabel(value), x, y, mPaint);
                canvas.restoreToCount(saveId);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            linePaint(mXAxis.getAxisLineColor());
            canvas.drawLine(mContent.left, lineY, mContent.right, lineY, mPaint);
        }
    }

    private void linePaint(int color) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mPaint.setColor(color);
    }

    private void textPaint(AxisBase axis, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextSize(axis.getTextSize());
        mPaint.setTypeface(axis.getTypeface());
        mPaint.setTextAlign(align);
    }
}
