package com.zenlelix.supplychain.ui.category;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** J11: the category tab opens a class's goods list, which switches between supply and demand. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryBrowseTest extends JobTest {

    @Test
    public void categoryOpensItsGoodsListOfSupplyThenDemand() throws Exception {
        String poster = user("13900000001", "冻品一号公司");
        api("postSupply", "user_token", poster, "class_id", "111", "post_title", "冻鸡翅甲", "supply_price", "20", "post_num", "100");
        api("postSupply", "user_token", poster, "class_id", "211", "post_title", "五花肉丙", "supply_price", "30", "post_num", "100");
        api("postBuy", "user_token", poster, "class_id", "111", "post_title", "求购鸡翅", "buy_min_price", "15", "post_num", "100");
        api("postBuy", "user_token", poster, "class_id", "111", "post_title", "收鸡翅", "buy_min_price", "15", "post_num", "100",
                "region_id", "330106", "region_value", "浙江省 杭州市 西湖区");
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.rl_cate).performClick();
        waitForText(main, "鸡爪");
        tap(find(main, CategoryFragment.class).getView(), "鸡翅");
        final Activity goods = next(main);
        waitForText(goods, "冻鸡翅甲");
        screenshot(goods, "j11-goods-list");
        if (findText(goods.getWindow().getDecorView(), "五花肉丙") != null)
            throw new AssertionError("a post of another class is listed");
        GoodsListFrag list = (GoodsListFrag) shown(goods);
        list.findView(R.id.btn_goods_list_demand_display).performClick();
        waitForText(goods, "求购鸡翅");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(goods.getWindow().getDecorView(), "冻鸡翅甲") == null;
            }
        });
        // the filter popup: a district picked through its province and city, then confirmed
        list.findView(R.id.lin_supply_filter).performClick();
        View filter = popup(R.id.tv_popup_confirm);
        filter.findViewById(R.id.tv_area_bottom).performClick();
        tap(waitForText(filter.findViewById(R.id.gv_area), "浙江省"), "浙江省");
        tap(waitForText(filter.findViewById(R.id.gv_city), "杭州市"), "杭州市");
        tap(waitForText(filter.findViewById(R.id.gv_child), "西湖区"), "西湖区");
        filter.findViewById(R.id.tv_popup_confirm).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(goods.getWindow().getDecorView(), "求购鸡翅") == null;
            }
        });
        assertFalse(filter.isShown());
        assertNotNull(findText(goods.getWindow().getDecorView(), "收鸡翅"));
    }
}
