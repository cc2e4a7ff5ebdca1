/*
 * Seeds server activity from a buyer against a seller's shop and post with direct `api` calls,
 * then logs in as the seller and opens the shop statistics screen from the data tab. It checks
 * that the four counters read one visit, one favourite, one follow and two messages. Each
 * counter's row then opens its own list. The seller answers the buyer's reply from the message
 * list, and the test checks how the server stores that answer.
 */
package com.zenlelix.supplychain.ui.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelix.supplychain.backend.Store;
import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** J36: shop statistics, counted by the server from the visits, favourites, follows and messages it holds. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopStatisticsTest extends JobTest {

    @Test
    @SuppressWarnings("unchecked")
    public void shopStatisticsListVisitorsAndAnswerMessages() throws Exception {
        String buyer = user("13900000001", "采购公司");
        Activity main = login("13800000001");
        // The UI login above does not return a token, so the seller logs in again through the API
        // to fill in the company profile and publish the post the buyer will act on.
        String me = (String) ((Map<String, Object>) api("login", "user_phone", "13800000001", "user_password", "123456").get("result")).get("user_token");
        api("userSave", "user_token", me, "company_name", "冻品一号公司", "company_contacts_user", "李四",
                "company_contacts_phone", "13800000001", "region_id", "110101", "region_value", "北京市 东城区");
        String post = (String) ((Map<String, Object>) api("postSupply", "user_token", me, "class_id", "111", "post_title", "鸡翅",
                "supply_price", "20", "post_num", "30").get("result")).get("post_id");
        // Company id "2" is used for both the visit and the follow; the later assertion expects
        // both to count for the seller's shop.
        api("showCompany", "user_token", buyer, "company_id", "2");
        api("supplyBody", "user_token", buyer, "post_id", post);
        api("addPostFavorites", "user_token", buyer, "post_id", post);
        api("addCompanyFollow", "user_token", buyer, "company_id", "2");
        String asked = (String) ((Map<String, Object>) api("addPostMessage", "user_token", buyer, "post_id", post, "message_body", "还有货吗").get("result")).get("post_message_id");
        // Passing the first message's id as `post_message_id` makes this a reply to it, so the
        // message counter becomes 2 and not 1.
        api("addPostMessage", "user_token", buyer, "post_id", post, "post_message_id", asked, "message_body", "要两吨");

        main.findViewById(R.id.rl_data).performClick();
        idle();
        GridView tools = (GridView) main.findViewById(R.id.gv_tools);
        // Position 0 of the tools grid is the entry that opens the shop statistics screen, which
        // `next` then picks up as a new activity.
        tools.performItemClick(tools.getChildAt(0), 0, 0);
        Activity shop = next(main);
        waitForText(shop, "冻品一号公司");
        // Joining the four counter texts with spaces lets one assertion show all of them at once
        // on failure; the order is visits, favourites, follows, messages.
        assertEquals("1 1 1 2", text(shop, R.id.tv_home_page_view) + " " + text(shop, R.id.tv_collection_num) + " "
                + text(shop, R.id.tv_follow_num) + " " + text(shop, R.id.tv_message_num));
        // The tap goes to the counter's parent row, since that row opens the visitor list.
        tap((View) shop.findViewById(R.id.tv_home_page_view).getParent(), "主页访问");
        waitForText(next(shop), "访问了您的店铺");
        tap((View) shop.findViewById(R.id.tv_follow_num).getParent(), "粉丝");
        waitForText(next(shop), "关注了您的店铺");
        tap((View) shop.findViewById(R.id.tv_message_num).getParent(), "消息");
        Activity messages = next(shop);
        // The reply row's text is matched with its "回复@" prefix. The loop climbs from that text
        // view to the row root `ll_root`, and clicking that root chooses which message the answer
        // goes to.
        View reply = waitForText(messages, "回复@采购公司:要两吨");
        while (reply.getId() != R.id.ll_root)
            reply = (View) reply.getParent();
        reply.performClick();
        ((TextView) messages.findViewById(R.id.et_message_body)).setText("有货");
        messages.findViewById(R.id.btn_goods_detail_leave).performClick();
        // `messages` is not final, so this final copy lets the anonymous callable read it.
        final Activity list = messages;
        waitUntil(new Callable<Boolean>() { // the answer is listed under the question after the reload
            public Boolean call() {
                return ((ListView) list.findViewById(R.id.lv_reply)).getAdapter().getCount() == 2;
            }
        });
        screenshot(messages, "j36-messages");
        // The answer is the third stored message. Its `message_id_path` lists the question's id,
        // then 2 and 3, which this run expects to be the ids of the buyer's reply and of the
        // answer itself.
        List<Store.Rec> all = server.store().table("message").all();
        assertEquals("有货 " + asked + ",2,3", all.get(2).get("message_body") + " " + all.get(2).get("message_id_path"));
    }

    /**
     * Casts the found view to `TextView`, so the id must name a text view present in the activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
