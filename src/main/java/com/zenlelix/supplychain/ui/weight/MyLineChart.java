/*
 * Line chart that draws the usual markers, then widens the clip by 80 px to each side. It then
 * draws a filled dot at every highlighted point inside the drawn x range, coloured and sized from
 * that point's data set. setHighlightValue sets one highlight directly, or clears it when there is
 * no data, and redraws.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MyLineChart extends LineChart {

    public MyLineChart(Context context) {
        super(context);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawMarkers(Canvas canvas) {
        super.drawMarkers(canvas);
        // 创建一个和所有图表绘制区域相同大小的矩形
        Rect rect = canvas.getClipBounds();
        // 定义所有Mark能够展示的大小,负值表示超出父容器
        int w = 80;
        int h = 0;
        // A negative inset widens the rect. A clip spanning x from 0 to 1000 becomes -80 to 1080,
        // and its height is unchanged.
        rect.inset(-w, h);
        // 扩大裁剪区域
        canvas.clipRect(rect, android.graphics.Region.Op.REPLACE);
        // 在高亮的点上绘制圆点
        if (mDrawMarkers && valuesToHighlight()) {
            for (int i = 0; i < mIndicesToHighlight.length; i++) {

                Highlight highlight = mIndicesToHighlight[i];

                float xIndex = mIndicesToHighlight[i].getX();

                mData.getDataSetByIndex(0).getCircleHoleRadius();

                float barData = 0;
                if (mXAxis != null) {
                    barData = mXAxis.mAxisRange;
                } else {
                    barData = (mData == null ? 0 : mData.getEntryCount()) - 1f;
                }

                // Highlights past the x axis range, or past the part revealed so far by the
                // animation, are skipped. For example, a range of 10 at phaseX 0.5 skips any x
                // above 5.
                if (xIndex > barData || xIndex > barData * mAnimator.getPhaseX())
                    continue;

                Entry entry = mData.getEntryForHighlight(mIndicesToHighlight[i]);
                // A highlight whose entry is gone, or whose entry x no longer matches, is stale
                // and draws nothing.
                if (entry == null || entry.getX() != mIndicesToHighlight[i].getX())
                    continue;

				float[] pos = getMarkerPosition(highlight);

                Paint pt = new Paint();
                pt.setStyle(Paint.Style.FILL);
                pt.setAntiAlias(true);
                pt.setStrokeWidth(5f);

                pt.setColor(mData.getDataSetByIndex(mIndicesToHighlight[i].getDataSetIndex()).getColor());

                // The dot radius is the data set's circle radius, so it lines up with the drawn
                // circle points.
                canvas.drawCircle(pos[0], pos[1], mData.getDataSetByIndex(mIndicesToHighlight[i].getDataSetIndex()).getCircleRadius(), pt);
            }
        }
    }

    public void setHighlightValue(Highlight high){


        if (mData == null) {
            // With no data, the highlight array is cleared rather than holding a highlight for a
            // missing entry.
            mIndicesToHighlight = null;
        } else {
            mIndicesToHighlight = new Highlight[]{
                    high
            };
        }

        invalidate();
    }
}
