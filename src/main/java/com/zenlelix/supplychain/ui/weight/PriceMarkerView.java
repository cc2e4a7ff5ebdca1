/*
 * Chart marker that reports the highlighted entry's price to a listener instead of writing it
 * itself. On each refresh it formats the candle high, or the plain y value for other entries, with
 * NumberFormatUtils and passes the entry's x and that string to the ValueListener. The five text
 * views are exposed through getters, so callers fill them. getOffset places the marker centred
 * horizontally above the highlighted point.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.chart.NumberFormatUtils;

public class PriceMarkerView extends MarkerView {


    private MPPointF offset;
    private ValueListener callBack;

    private TextView tvDate;
    private TextView tvNum;
    private TextView tvPriceMax;
    private TextView tvPriceAve;
    private TextView tvPriceMin;


    /**
     * The layout must contain these five ids, or the matching field stays null.
     */
    public PriceMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvDate = findViewById(R.id.tv_date);
        tvNum = findViewById(R.id.tv_num);
        tvPriceMax = findViewById(R.id.tv_price_max);
        tvPriceAve = findViewById(R.id.tv_price_ave);
        tvPriceMin = findViewById(R.id.tv_price_min);
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String price = "";
        // For candle entries only the high is reported; open, close and low are ignored.
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            price = price + NumberFormatUtils.formatNumber(ce.getHigh(), 2);
        } else {
            price = price + NumberFormatUtils.formatNumber(e.getY(), 2);
        }
        // The listener is optional, and without one the marker only does its layout.
        if (callBack != null) {
            callBack.onValueChanged(e.getX(), price);
        }

        // this will perform necessary layouting
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // The offset is computed once and cached, so it keeps the size from the first call; for
        // example, width 200 and height 80 give (-100, -80), which puts the marker's bottom centre
        // on the point.
        if (offset == null) {
            offset = new MPPointF(-(getWidth() / 2), -getHeight());
        }
        return offset;
    }


    public void setCallBack(ValueListener callBack) {
        this.callBack = callBack;
    }

    /**
     * Receives the entry's x value and the formatted price string.
     */
    public interface ValueListener {
        void onValueChanged(float v, String price);
    }


    public TextView getTvDate() {
        return tvDate;
    }

    public TextView getTvNum() {
        return tvNum;
    }

    public TextView getTvPriceMax() {
        return tvPriceMax;
    }

    public TextView getTvPriceAve() {
        return tvPriceAve;
    }

    public TextView getTvPriceMin() {
        return tvPriceMin;
    }
}
