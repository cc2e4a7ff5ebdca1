/*
 * Seeds the server with supply and demand posts of two companies in classes 111 and 211. It then
 * drives the category tab into the goods list of one class and checks what that list shows. The
 * same list fragment is next switched to its company view and to demand, and filtered by region
 * through the filter popup's province, city and district grids. The last part adds a city with no
 * districts to the server store's region list by reflection, and removes it in a finally block
 * because the server, and so its store, serves the whole class.
 */
package com.zenlelix.supplychain.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenlelix.supplychain.backend.Store;
import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** J11: the category tab opens a class's goods list, which switches between supply and demand. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryBrowseTest extends JobTest {

    @Test
    @SuppressWarnings("unchecked")
    public void categoryOpensItsGoodsListOfSupplyThenDemand() throws Exception {
        // Both buy posts and the first supply post are in class 111, the class the tapped category
        // opens. The two 211 posts are there to be left out.
        String poster = user("13900000001", "冻品一号公司");
        api("postSupply", "user_token", poster, "class_id", "111", "post_title", "冻鸡翅甲", "supply_price", "20", "post_num", "100");
        api("postSupply", "user_token", poster, "class_id", "211", "post_title", "五花肉丙", "supply_price", "30", "post_num", "100");
        api("postBuy", "user_token", poster, "class_id", "111", "post_title", "求购鸡翅", "buy_min_price", "15", "post_num", "100");
        // Only this buy post carries a region, 西湖区 under 杭州市, so the district filter later keeps
        // it and drops 求购鸡翅.
        api("postBuy", "user_token", poster, "class_id", "111", "post_title", "收鸡翅", "buy_min_price", "15", "post_num", "100",
                "region_id", "330106", "region_value", "浙江省 杭州市 西湖区");
        // A second company with a supply post, so the company view has two companies to list.
        api("postSupply", "user_token", user("13900000002", "冻品二号公司"), "class_id", "211", "post_title", "猪蹄乙", "supply_price", "25", "post_num", "100");
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.rl_cate).performClick();
        // Waits for the category names to load before tapping. The tap searches only the category
        // fragment's view, so the same text elsewhere in the activity is not matched.
        waitForText(main, "鸡爪");
        tap(find(main, CategoryFragment.class).getView(), "鸡翅");
        final Activity goods = next(main);
        waitForText(goods, "冻鸡翅甲");
        screenshot(goods, "j11-goods-list");
        // 五花肉丙 is a 211 post and must not show in the 111 list.
        if (findText(goods.getWindow().getDecorView(), "五花肉丙") != null)
            throw new AssertionError("a post of another class is listed");
        GoodsListFrag list = (GoodsListFrag) shown(goods);
        // the company tab of supply, then a filter: still one row per company with supply posts
        list.findView(R.id.tv_supply_list).performClick();
        // popup returns only once a shown window holds the dropdown's list id, so the dropdown is
        // open before its row is tapped.
        tap(waitForText(popup(R.id.list_view_drop_down_popup), "商家列表"), "商家列表");
        // The goods rows vanishing is the sign that the list has switched to companies.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(goods.getWindow().getDecorView(), "冻鸡翅甲") == null;
            }
        });
        list.findView(R.id.lin_supply_filter).performClick();
        // Confirms the filter with nothing picked, which must keep the company rows.
        popup(R.id.tv_popup_confirm).findViewById(R.id.tv_popup_confirm).performClick();
        waitForText(goods, "冻品二号公司");
        // Both companies have supply posts (the first in 111 and 211, the second in 211), so the
        // adapter holds two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findView(R.id.btn_goods_list_demand_display).performClick();
        waitForText(goods, "求购鸡翅");
        // Waiting for the demand title alone is not enough: the supply row must also be gone, or a
        // list still holding both would pass.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(goods.getWindow().getDecorView(), "冻鸡翅甲") == null;
            }
        });
        // the filter popup: a district picked through its province and city, then confirmed
        list.findView(R.id.lin_supply_filter).performClick();
        View filter = popup(R.id.tv_popup_confirm);
        // Opens the area picker. Each grid fills only after the tap above it, so every tap is
        // preceded by a wait for its text.
        filter.findViewById(R.id.tv_area_bottom).performClick();
        tap(waitForText(filter.findViewById(R.id.gv_area), "浙江省"), "浙江省");
        tap(waitForText(filter.findViewById(R.id.gv_city), "杭州市"), "杭州市");
        tap(waitForText(filter.findViewById(R.id.gv_child), "西湖区"), "西湖区");
        filter.findViewById(R.id.tv_popup_confirm).performClick();
        // 求购鸡翅 was posted without a region, so it drops out once the 西湖区 filter applies.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(goods.getWindow().getDecorView(), "求购鸡翅") == null;
            }
        });
        assertFalse(filter.isShown());
        // 收鸡翅 was posted in region 330106, the picked district, so it stays.
        assertNotNull(findText(goods.getWindow().getDecorView(), "收鸡翅"));
        // a city without districts is itself the picked region (the reference cities all have some)
        java.lang.reflect.Field f = server.store().getClass().getDeclaredField("regions");
        f.setAccessible(true);
        List<Map<String, Object>> regions = (List<Map<String, Object>>) f.get(server.store());
        Store.Rec wenzhou = new Store.Rec();
        wenzhou.put("region_id", "330300");
        wenzhou.put("region_name", "温州市");
        wenzhou.put("region_top_id", "330000");
        wenzhou.put("region_level", "1");
        regions.add(wenzhou);
        try {
            api("postBuy", "user_token", poster, "class_id", "111", "post_title", "温州鸡翅求购", "buy_min_price", "15", "post_num", "100",
                    "region_id", "330300", "region_value", "浙江省 温州市");
            list.findView(R.id.lin_supply_filter).performClick();
            filter = popup(R.id.tv_popup_confirm);
            tap(waitForText(filter.findViewById(R.id.gv_area), "浙江省"), "浙江省");
            tap(waitForText(filter.findViewById(R.id.gv_city), "温州市"), "温州市");
            // With no districts to pick from, the city itself is shown as the picked address.
            waitForText(filter.findViewById(R.id.gv_address), "温州市");
            filter.findViewById(R.id.tv_popup_confirm).performClick();
            waitForText(goods, "温州鸡翅求购");
            // 收鸡翅 sits in a 杭州市 district, so the 温州市 filter leaves it out.
            assertNull(findText(goods.getWindow().getDecorView(), "收鸡翅"));
        } finally {
            // Removed even when an assertion fails, so later tests in the class see the original
            // regions.
            regions.remove(wenzhou);
        }
    }
}
