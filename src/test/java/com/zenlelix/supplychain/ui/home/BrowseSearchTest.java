package com.zenlelix.supplychain.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;

import org.junit.Test;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import org.robolectric.annotation.GraphicsMode;

/** J10: hot words, then a keyword that no supply post holds falls back to the buy posts; a result opens its detail. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseSearchTest extends JobTest {

    @Test
    public void searchFallsBackToBuyPostsAndOpensTheResult() throws Exception {
        String poster = user("13900000001", "冻品一号公司");
        api("postSupply", "user_token", poster, "class_id", "111", "post_title", "冻鸡翅甲", "supply_price", "20", "post_num", "100");
        api("postBuy", "user_token", poster, "class_id", "211", "post_title", "求购五花肉", "buy_min_price", "30", "post_num", "100");
        Activity main = login("13900000002");
        main.findViewById(R.id.rl_search).performClick();
        final Activity search = next(main);
        waitForText(search, "三文鱼");
        ((EditText) search.findViewById(R.id.et_search)).setText("五花肉");
        // a suggestion row searches its word
        tap(waitForText(search, "求购五花肉"), "求购五花肉");
        listed(search);
        screenshot(search, "j10-search");
        tap(shown(search).getView().findViewById(R.id.ultimate_recycler_view), "求购五花肉");
        assertEquals(GoodsDetailFrag.class, shadowOf(search).getNextStartedActivity().getSerializableExtra("ultimate_jump_class"));
        assertEquals(1, server.store().table("keyword").all().size());

        // searching again: typing lists suggestions; emptying the box lists the past searches, and one searches its word
        find(main, HomeFrag.class).getView().findViewById(R.id.rl_search).performClick();
        final Activity again = next(main);
        final SearchFragment form = (SearchFragment) shown(again);
        ((EditText) again.findViewById(R.id.et_search)).setText("五花");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                List<Map<String, Object>> rows = form.getAdapter().getData();
                return !rows.isEmpty() && rows.get(0).containsKey("word");
            }
        });
        ((EditText) again.findViewById(R.id.et_search)).setText("");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                List<Map<String, Object>> rows = form.getAdapter().getData();
                return !rows.isEmpty() && "求购五花肉".equals(rows.get(0).get("keywords_body"));
            }
        });
        tap(form.getView(), "求购五花肉");
        listed(again);
        assertEquals("求购五花肉", ((EditText) shown(again).getView().findViewById(R.id.et_search)).getText().toString());
    }

    /** Waits for the results page to list the buy post (the suggestions and the page's box hold the same words). */
    void listed(final Activity search) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment top = shown(search);
                return top instanceof SearchGoodsListFragment
                        && findText(top.getView().findViewById(R.id.ultimate_recycler_view), "求购五花肉") != null;
            }
        });
    }
}
