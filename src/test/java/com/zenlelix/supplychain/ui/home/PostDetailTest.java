/*
 * Checks the detail screen for a supply post and for a demand post against a seeded server. The
 * seller publishes a supply post, edits it a day later, and a day after that publishes a demand
 * post, so the supply post has prices on two days. A second user leaves one message on the supply
 * post. The supply screen is then checked for its title, current price, company, message, chart,
 * photo viewer and share text. The demand screen is checked for having no price trend section.
 */
package com.zenlelix.supplychain.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;

import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.weight.pictureviewer.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/** J12: a supply and a demand post's detail: body, photos, messages, the 7-day price chart and the share menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class PostDetailTest extends PostJobTest {

    @Test
    public void detailShowsPostPhotosMessagesChartAndShares() throws Exception {
        String seller = user("13900000001", "冻品公司");
        upload(seller);
        upload(seller);
        // Moves the server clock back two days, in seconds (2 × 86400), so the first price lands
        // on an earlier day than its edit.
        server.store().shiftClock(-2 * 86400);
        String id = post(seller, "", "1", "鸡翅", "20");
        server.store().shiftClock(86400);
        // Passing the id edits the same post, raising its price from 20 to 30 one day after
        // publishing.
        post(seller, id, "1", "鸡翅", "30");
        server.store().shiftClock(86400);
        String buyId = post(seller, "", "2", "鸭脖", "15");
        // A second user's message, which the screen must count as one message.
        api("addPostMessage", "user_token", user("13900000002", "买家公司"), "post_id", id, "message_body", "还有货吗");

        final Activity act = openPost("1", id);
        final LineChart chart = (LineChart) act.findViewById(R.id.chart);
        // The message count and the chart both arrive after the screen opens, so the test polls
        // for both before asserting.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(act, R.id.tv_msg_num).equals("留言（1）") && chart.getData() != null;
            }
        });
        screenshot(act, "j12-supply");
        assertEquals("禽类-鸡-鸡翅-鸡翅", text(act, R.id.tv_goods_detail_title));
        // The edited price, 30, is shown and not the first price, 20.
        assertEquals("30.00", text(act, R.id.tv_goods_detail_price));
        assertEquals("冻品公司", text(act, R.id.tv_goods_detail_company_firm_name));
        assertEquals("还有货吗", text(act, R.id.tv_goods_review_content));
        // One chart entry for each priced day: 20 on the first day, 30 on the next.
        assertEquals(2, ((com.github.mikephil.charting.data.LineData) chart.getData()).getEntryCount());

        // The banner's first child is the pager that holds one page per photo.
        ViewPager pager = (ViewPager) ((ViewGroup) act.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        // Tapping a photo starts the image viewer activity.
        assertEquals(ImagePagerActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // Sharing needs storage permission. The share library's debug flag makes it write the
        // share to the UMShare log tag that the assertion below reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.umeng.socialize.Config.DEBUG = true;
        ((Toolbar) act.findViewById(R.id.bz_flexible_bar)).getMenu().performIdentifierAction(1, 0);
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the share board's third entry (index 2), then idles so the share runs.
        shadowOf(board).clickOnItem(2);
        idle();
        // The logged share text holds the post type, title, category, company, the post's info
        // text and the supply detail link with this post's id.
        assertTrue(ShadowLog.getLogsForTag("UMShare").get(0).msg.contains(
                "【供应】鸡翅-鸡-冻品公司 - 鸡翅，冷冻 " + ApiUrls.baseUrl + "/mobile/goods/supply_detail?post_id=" + id));

        Activity buy = openPost("2", buyId);
        // A demand post has no 7-day price trend, so that section is hidden.
        assertEquals(View.GONE, buy.findViewById(R.id.lay_goods_detail_trend).getVisibility());
        // The text comes from buy_info, which post() builds as the title followed by a fixed
        // suffix.
        assertEquals("鸭脖，急求", text(buy, R.id.tv_goods_detail_product_details));
    }
}
