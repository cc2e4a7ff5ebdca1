/*
 * Checks the home screen and the halls reached from it against posts seeded through the API.
 * `post` sends a supply or buy post the way the release screens do. Each test then starts or logs
 * into the main activity, opens a hall and waits for post titles to appear or disappear as
 * category, region, district, company-list and sort controls are used. `dialog` and `waitForGone`
 * poll through `waitUntil`, because the screens fill in only once the server has answered.
 */
package com.zenlelix.supplychain.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ViewFlipper;

import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.main.MainActivity;
import com.zenlelix.supplychain.ui.weight.AddressPickerDialog;
import com.zenlelix.supplychain.ui.weight.CategoryDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** J3-J6: the home feed, the supply and demand halls and the recommendations show the server's posts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest extends JobTest {

    /** Posts a supply (type 1) or buy (type 2) post as the release screens do. */
    void post(String token, String type, String classId, String regionId, String title, String price) throws Exception {
        // Type "1" picks `postSupply` with `supply_price`, and any other type picks `postBuy` with
        // `buy_min_price`. The region name follows the id's prefix: for example, "310104" does not
        // start with "11" and so gets "上海市", while "110101" gets "北京市".
        api(type.equals("1") ? "postSupply" : "postBuy", "user_token", token, "class_id", classId, "post_title", title,
                type.equals("1") ? "supply_price" : "buy_min_price", price, "post_num", "100", "region_id", regionId,
                "region_value", regionId.startsWith("11") ? "北京市" : "上海市");
    }

    @Test
    public void homeFeedShowsBannerHeadlinesAndPostsAndRefreshes() throws Exception {
        String token = user("13900000001", "冻品一号公司");
        post(token, "1", "111", "110101", "冻鸡翅甲", "20");
        post(token, "2", "211", "310104", "求购五花肉", "30");
        // MainActivity is started directly without logging in, so this feed is the one shown to a
        // guest.
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitForText(main, "冻鸡翅甲");
        waitForText(main, "求购五花肉");
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner).getVisibility());
        final ViewFlipper headlines = (ViewFlipper) main.findViewById(R.id.vf);
        // The flipper holds two headline views from the server; the last one is kept so a refresh
        // can be shown to replace it.
        assertEquals(2, headlines.getChildCount());
        final View lastHeadline = headlines.getChildAt(1);
        assertEquals("冷链物流新规下月起施行", findText(headlines, "冷链").getText().toString());
        screenshot(main, "j3-home");
        // Pull to refresh: a post made since shows.
        post(token, "1", "112", "110101", "鲜鸡腿乙", "25");
        // The first fragment of the support fragment manager is taken to be the home tab.
        HomeFrag home = (HomeFrag) ((AppCompatActivity) main).getSupportFragmentManager().getFragments().get(0);
        // `onRefresh` is called directly in place of a pull gesture; the post made just before
        // must then appear.
        home.onRefresh();
        waitForText(main, "鲜鸡腿乙");
        // the headlines come again and replace the earlier ones
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The check compares references, so it passes only once the flipper holds a new
                // view in its last slot, not merely the same text.
                return headlines.getChildAt(headlines.getChildCount() - 1) != lastHeadline;
            }
        });
        // After the refresh the count is still 2, so the new headlines replaced the old ones
        // rather than being appended.
        assertEquals(2, headlines.getChildCount());
    }

    /** Lets the looper run until the activity no longer shows the text. */
    void waitForGone(final Activity activity, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(activity.getWindow().getDecorView(), text) == null;
            }
        });
    }

    /** Waits for the dialog of that type that a tap opened once its data came; returns its window's view. */
    View dialog(final Class<?> type) throws Exception {
        // A one-element array lets the callable hand back the dialog it found.
        final android.app.Dialog[] found = new android.app.Dialog[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll keeps the last showing dialog of the requested type, since a tap can
                // open the dialog only after its data arrives.
                for (android.app.Dialog d : ShadowDialog.getShownDialogs())
                    if (type.isInstance(d) && d.isShowing())
                        found[0] = d;
                return found[0] != null;
            }
        });
        // The decor view is returned so callers can tap texts and find buttons inside the dialog's
        // window.
        return found[0].getWindow().getDecorView();
    }

    @Test
    public void supplyHallFiltersByCategory() throws Exception {
        String token = user("13900000001", "冻品一号公司");
        post(token, "1", "111", "110101", "冻鸡翅甲", "20");
        // The two posts differ in both class and region, so the category filter and the district
        // filter each leave exactly one of them.
        post(token, "1", "211", "310104", "五花肉丙", "30");
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.lin_header_supply).performClick();
        Activity hall = next(main);
        assertEquals(SupplyListFragment.class, shown(hall).getClass());
        waitForText(hall, "冻鸡翅甲");
        waitForText(hall, "五花肉丙");
        hall.findViewById(R.id.lin_supply_cate).performClick();
        View categories = dialog(CategoryDialog.class);
        // The category dialog is walked one level at a time, "禽类" then "鸡", and nothing changes
        // until `tv_sure` confirms.
        tap(categories, "禽类");
        tap(categories, "鸡");
        categories.findViewById(R.id.tv_sure).performClick();
        waitForGone(hall, "五花肉丙");
        waitForText(hall, "冻鸡翅甲");
        screenshot(hall, "j4-supply-hall");
        // the filter popup picks a class and confirms; opened again, it shows, resets and filters by district
        hall.findViewById(R.id.lin_supply_filter).performClick();
        View filter = popup(R.id.tv_popup_confirm);
        tap(waitForText(filter, "畜类"), "畜类");
        tap(waitForText(filter, "猪"), "猪");
        // The search is limited to the goods list, so the tap lands on the goods entry and not on
        // another view with the same text.
        tap(waitForText(filter.findViewById(R.id.elv_goods), "五花肉"), "五花肉");
        filter.findViewById(R.id.tv_popup_confirm).performClick();
        waitForGone(hall, "冻鸡翅甲");
        waitForText(hall, "五花肉丙");
        hall.findViewById(R.id.lin_supply_filter).performClick();
        filter = popup(R.id.tv_popup_confirm);
        // The popup's reset button clears the earlier class pick, so the district chosen next is
        // the only filter in force.
        filter.findViewById(R.id.tv_popup_refresh).performClick();
        filter.findViewById(R.id.tv_area_bottom).performClick();
        // "北京市" is both a province and a city, so each pick is looked for only in its own grid:
        // area, then city, then district.
        tap(waitForText(filter.findViewById(R.id.gv_area), "北京市"), "北京市");
        tap(waitForText(filter.findViewById(R.id.gv_city), "北京市"), "北京市");
        tap(waitForText(filter.findViewById(R.id.gv_child), "东城区"), "东城区");
        filter.findViewById(R.id.tv_popup_confirm).performClick();
        waitForGone(hall, "五花肉丙");
        waitForText(hall, "冻鸡翅甲");
        // the company list, then the price sort, which shows the supply posts again
        hall.findViewById(R.id.lin_supply_drop_down).performClick();
        // Choosing the company list in the drop-down replaces the post rows, so the supply post's
        // title goes away.
        tap(waitForText(popup(R.id.list_view_drop_down_popup), "商家列表"), "商家列表");
        waitForGone(hall, "冻鸡翅甲");
        // The price sort brings the supply posts back into view.
        hall.findViewById(R.id.lin_price_filter).performClick();
        waitForText(hall, "冻鸡翅甲");
    }

    @Test
    public void demandHallFiltersByRegionAndListsCompanies() throws Exception {
        String token = user("13900000001", "冻品一号公司");
        post(token, "2", "111", "110101", "求购鸡翅", "20");
        post(token, "2", "211", "310104", "求购五花肉", "30");
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.lin_header_demand).performClick();
        Activity hall = next(main);
        // The demand hall is shown by `SupplyListFrag2`, not by the supply hall's fragment.
        assertEquals(SupplyListFrag2.class, shown(hall).getClass());
        waitForText(hall, "求购鸡翅");
        hall.findViewById(R.id.lin_supply_region).performClick();
        View regions = dialog(AddressPickerDialog.class);
        // Choosing "上海市" in the address picker and confirming leaves only the post seeded with
        // region "310104".
        tap(regions, "上海市");
        regions.findViewById(R.id.tv_sure).performClick();
        waitForGone(hall, "求购鸡翅");
        waitForText(hall, "求购五花肉");
        screenshot(hall, "j5-demand-hall");
        // the company list, then the date sort, which shows the demand posts again
        hall.findViewById(R.id.lin_supply_drop_down).performClick();
        tap(waitForText(popup(R.id.list_view_drop_down_popup), "商家列表"), "商家列表");
        waitForGone(hall, "求购五花肉");
        // The date sort, like the price sort in the supply hall, shows the posts again after the
        // company list.
        hall.findViewById(R.id.lin_date_filter).performClick();
        waitForText(hall, "求购五花肉");
    }

    @Test
    public void recommendationsListPostsInTheUsersClassesWithFilters() throws Exception {
        String token = user("13900000001", "冻品一号公司");
        post(token, "1", "111", "110101", "冻鸡翅甲", "20");
        post(token, "1", "112", "110101", "鲜鸡腿乙", "25");
        post(token, "1", "121", "110101", "鸭脖丁", "25");
        post(token, "2", "113", "110101", "求购鸡爪", "15");
        // The recommendations need a logged-in user. The post in class "121" is expected to stay
        // off the list while classes 111, 112 and 113 show.
        Activity main = login("13900000002");
        main.findViewById(R.id.lin_header_supply_demand).performClick();
        Activity premium = next(main);
        waitForText(premium, "冻鸡翅甲");
        waitForText(premium, "鲜鸡腿乙");
        waitForText(premium, "求购鸡爪");
        assertNull(findText(premium.getWindow().getDecorView(), "鸭脖丁"));
        screenshot(premium, "j6-premium");
        premium.findViewById(R.id.lin_supply_cate).performClick();
        View categories = dialog(CategoryDialog.class);
        tap(categories, "禽类");
        tap(categories, "鸡");
        // Here the third level "鸡翅" is tapped and no sure button follows; the list filters to
        // class 111 on that tap alone.
        tap(categories, "鸡翅");
        waitForGone(premium, "鲜鸡腿乙");
        waitForText(premium, "冻鸡翅甲");
    }
}
