/*
 * Places supply prices on different days by shifting the server store's clock, then opens the data
 * tab's price trend and checks the chart's daily averages. A tap on one day's points shows the
 * marker with that day's average and maximum. The tools grid's price performance screen shows the
 * rise of the edited post. The last clock shift brings the store back to its starting time, so
 * today is the chart's last day.
 */
package com.zenlelix.supplychain.ui.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.GridView;

import com.github.mikephil.charting.data.LineDataSet;
import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;
import com.github.mikephil.charting.utils.Utils;
import com.zenlelix.supplychain.ui.weight.MyLineChart;
import com.zenlelix.supplychain.ui.weight.PriceMarkerView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;
import java.util.concurrent.Callable;

/** J35: the data tab's market tools, computed by the server from the prices it holds. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataToolsTest extends JobTest {

    @Test
    @SuppressWarnings("unchecked")
    public void priceTrendChartsTheDailyAverages() throws Exception {
        String seller = user("13900000001", "冻品一号公司");
        // Two days back: 鸡翅 at 20.
        server.store().shiftClock(-2 * 86400);
        String id = (String) ((Map<String, Object>) api("postSupply", "user_token", seller, "class_id", "111", "post_title", "鸡翅",
                "supply_price", "20", "post_num", "3000").get("result")).get("post_id");
        server.store().shiftClock(86400);
        // Re-posting with post_id edits the same post, so 鸡翅 is at 30 one day back, not a second
        // post.
        api("postSupply", "user_token", seller, "post_id", id, "class_id", "111", "post_title", "鸡翅", "supply_price", "30", "post_num", "3000");
        // One day back also holds 鸡腿 at 50, so that day's average is (30 + 50) / 2 = 40 and its
        // maximum 50.
        api("postSupply", "user_token", seller, "class_id", "112", "post_title", "鸡腿", "supply_price", "50", "post_num", "1000");
        server.store().shiftClock(86400);

        Activity main = login("13800000001");
        main.findViewById(R.id.rl_data).performClick();
        idle();
        GridView grid = (GridView) main.findViewById(R.id.gv_data);
        // The first data item opens the price trend screen.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final Activity data = next(main);
        final MyLineChart chart = (MyLineChart) data.findViewById(R.id.chart_price_trend);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return chart.getData() != null;
            }
        });
        // Lets the chart's drawing settle before it is captured and touched.
        pass(1000);
        screenshot(data, "j35-trend");
        // The set at index 1 holds one value per day for 7 days. Index 4 is two days back (20) and
        // index 5 is one day back (40).
        LineDataSet prices = (LineDataSet) chart.getData().getDataSetByIndex(1);
        assertEquals(7, prices.getValues().size());
        assertEquals(20f, prices.getValues().get(4).getY(), 0.01);
        assertEquals(40f, prices.getValues().get(5).getY(), 0.01);
        // a tap on the 6th day's points, which stand at 3/4 of the plot's height (both axes reach 2 x max / 1.5)
        float dp = Utils.convertDpToPixel(1f), x = 50 * dp + (chart.getWidth() - 100 * dp) * 5 / 6;
        // y: the plot starts 10 dp down and is the height less 160 dp. With the axis top at 2 x 50
        // / 1.5 ≈ 66.7, the value 50 sits 3/4 up, which is 1/4 down from the plot's top.
        float y = 10 * dp + (chart.getHeight() - 160 * dp) / 4;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        screenshot(data, "j35-trend-marker");
        PriceMarkerView marker = (PriceMarkerView) chart.getMarkerView();
        assertEquals("平均值:40.0元", marker.getTvPriceAve().getText().toString());
        assertEquals("最大值:50.0元", marker.getTvPriceMax().getText().toString());

        // price performance: 鸡翅 rose from 20 to 30 yesterday; the row adds the percent sign itself
        GridView tools = (GridView) main.findViewById(R.id.gv_tools);
        // The third tool opens the price performance ranking.
        tools.performItemClick(tools.getChildAt(2), 2, 2);
        Activity ranking = next(main);
        // (30 − 20) / 20 = 50%, shown as 50.00.
        assertEquals("50.00", waitForText(ranking, "50.00").getText().toString());
    }
}
