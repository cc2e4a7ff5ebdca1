package com.zenlelix.supplychain.ui.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.PopupWindow;

import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchBrowseTest extends JobTest {

    void post(String token, String type, String classId, String regionId, String title, String price) throws Exception {
        api(type.equals("1") ? "postSupply" : "postBuy", "user_token", token, "class_id", classId, "post_title", title,
                type.equals("1") ? "supply_price" : "buy_min_price", price, "post_num", "100", "region_id", regionId,
                "region_value", regionId.startsWith("11") ? "北京市" : "上海市");
        Thread.sleep(1100);
    }

    static RefreshRecyclerFragment frag(Activity a) {
        return (RefreshRecyclerFragment) ((AppCompatActivity) a).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @SuppressWarnings("unchecked")
    static List<String> rows(Activity a, String key) {
        List<String> out = new ArrayList<>();
        for (Object o : frag(a).getAdapter().getData()) out.add(String.valueOf(((Map<String, Object>) o).get(key)));
        return out;
    }

    void waitRows(final Activity a, final String key, final String expect) throws Exception {
        try {
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return rows(a, key).toString().equals(expect);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("rows " + rows(a, key) + " expected " + expect);
        }
    }

    View popup() {
        PopupWindow p = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("POPUP " + p + " showing " + (p == null ? null : p.isShowing()));
        return p.getContentView();
    }

    void waitText(final View root, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(root, text) != null;
            }
        });
    }

    void hall(String type, int button) throws Exception {
        String token = user("13900000001", "冻品一号公司");
        String t2 = user("13900000003", "肉联二号公司");
        post(token, type, "111", "110101", "甲", "20");
        post(t2, type, "211", "310104", "乙", "30");
        post(token, type, "112", "110105", "丙", "10");
        Activity main = login("13900000002");
        main.findViewById(button).performClick();
        final Activity hall = next(main);
        System.out.println("FRAG " + frag(hall).getClass());
        waitRows(hall, "post_title", "[丙, 乙, 甲]");
        if (type.equals("1")) {
            hall.findViewById(R.id.lin_price_filter).performClick();
            waitRows(hall, "post_title", "[乙, 甲, 丙]");
            hall.findViewById(R.id.lin_price_filter_drop).performClick();
            waitRows(hall, "post_title", "[丙, 甲, 乙]");
        }
        hall.findViewById(R.id.lin_date_filter).performClick();
        waitRows(hall, "post_title", "[丙, 乙, 甲]");
        hall.findViewById(R.id.lin_date_filter_drop).performClick();
        waitRows(hall, "post_title", "[甲, 乙, 丙]");
        // list type
        hall.findViewById(R.id.lin_supply_drop_down).performClick();
        idle();
        View drop = popup();
        tap(drop, "商家列表");
        waitRows(hall, "company_name", "[冻品一号公司, 肉联二号公司]");
        screenshot(hall, "scratch-company-" + type);
        System.out.println("TEXT " + findText(hall.getWindow().getDecorView(), "冻品一号公司"));
        String cid = rows(hall, "company_id").get(1);
        String viewer = (String) ((Map<String, Object>) api("login", "user_phone", "13900000002", "user_password", "123456").get("result")).get("user_token");
        api("addCompanyFollow", "user_token", viewer, "company_id", cid);
        hall.findViewById(R.id.lin_supply_drop_down).performClick();
        idle();
        tap(popup(), "关注列表");
        waitRows(hall, "company_name", "[肉联二号公司]");
        hall.findViewById(R.id.lin_supply_drop_down).performClick();
        idle();
        tap(popup(), "综合排序");
        waitRows(hall, "post_title", "[甲, 乙, 丙]");
        // filter popup
        hall.findViewById(R.id.lin_supply_filter).performClick();
        idle();
        final View f = popup();
        waitText(f.findViewById(R.id.gv_area), "北京市");
        tap(f.findViewById(R.id.gv_area), "北京市");
        waitText(f.findViewById(R.id.gv_city), "北京市");
        tap(f.findViewById(R.id.gv_city), "北京市");
        waitText(f.findViewById(R.id.gv_child), "东城区");
        tap(f.findViewById(R.id.gv_child), "东城区");
        waitText(f.findViewById(R.id.elv_goods), "禽类");
        tap(f.findViewById(R.id.elv_goods), "禽类");
        idle();
        screenshot(hall, "scratch-filter-" + type);
        tap(f.findViewById(R.id.elv_goods), "鸡");
        waitText(f.findViewById(R.id.elv_goods), "鸡翅");
        tap(f.findViewById(R.id.elv_goods), "鸡翅");
        f.findViewById(R.id.tv_popup_confirm).performClick();
        waitRows(hall, "post_title", "[甲]");
        // load more
        hall.findViewById(R.id.lin_supply_filter).performClick();
        idle();
        popup().findViewById(R.id.tv_popup_refresh).performClick();
        popup().findViewById(R.id.tv_popup_confirm).performClick();
        waitRows(hall, "post_title", "[甲, 乙, 丙]");
        for (int i = 0; i < 9; i++)
            api(type.equals("1") ? "postSupply" : "postBuy", "user_token", token, "class_id", "111", "post_title", "x" + i,
                type.equals("1") ? "supply_price" : "buy_min_price", "5", "post_num", "100", "region_id", "110101");
        frag(hall).reload();
        waitUntil(new Callable<Boolean>() { public Boolean call() { return rows(hall, "post_title").size() == 10; } });
        ((com.marshalchen.ultimaterecyclerview.UltimateRecyclerView.OnLoadMoreListener) frag(hall)).loadMore(10, 9);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return rows(hall, "post_title").size() == 12; } });
        System.out.println("ROWS " + rows(hall, "post_title"));
    }


    @Test
    public void supply() throws Exception {
        hall("1", R.id.lin_header_supply);
    }

    @Test
    public void demand() throws Exception {
        hall("2", R.id.lin_header_demand);
    }
}
