package com.zenlelix.supplychain.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zenlelix.supplychain.ui.JobTest;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

/** What the post and company jobs share: a seller with posts on the server, and the screens the lists open. */
public abstract class PostJobTest extends JobTest {

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> result(Map<String, Object> answer) {
        return (Map<String, Object>) answer.get("result");
    }

    /** Publishes (ID "") or edits a supply ("1") or demand post of class 111; returns its id. */
    protected String post(String token, String id, String type, String title, String price) throws Exception {
        return (String) result(api(type.equals("1") ? "postSupply" : "postBuy", "user_token", token, "post_id", id, "class_id", "111",
                "post_title", title, type.equals("1") ? "supply_price" : "buy_min_price", price, "post_num", "10",
                "region_id", "110101", "region_value", "北京市 东城区", "supply_info", title + "，冷冻", "buy_info", title + "，急求")).get("post_id");
    }

    /** Opens a post as the home lists do: ShoppingAct showing GoodsDetailFrag with s_type and s_post_id. */
    protected Activity openPost(String type, String postId) throws Exception {
        final Activity act = start(new Intent(RuntimeEnvironment.getApplication(), ShoppingAct.class)
                .putExtra("what_ultimate_key", "key_ultimate_frag_jump").putExtra("ultimate_jump_class", GoodsDetailFrag.class)
                .putExtra("s_type", type).putExtra("s_post_id", postId));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(act, com.zenlelix.supplychain.ui.R.id.tv_goods_detail_title).length() > 0;
            }
        });
        return act;
    }

    protected static String text(Activity act, int id) {
        return String.valueOf(((TextView) act.findViewById(id)).getText());
    }
}
