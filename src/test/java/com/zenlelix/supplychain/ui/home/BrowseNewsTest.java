package com.zenlelix.supplychain.ui.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.category.CategoryFragment;
import com.zenlelix.supplychain.ui.common.WebFrag;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** J7, J8: headlines, market news and messages from the server, each opening its article. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseNewsTest extends JobTest {

    /** Waits until the screen pushed a web page; returns the HTML body it shows. */
    String webBody(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(activity, WebFrag.class) != null && find(activity, WebFrag.class).getView() != null;
            }
        });
        return shadowOf(webView(find(activity, WebFrag.class).getView())).getLastLoadDataWithBaseURL().data;
    }

    /** The view lies within its row, which is as wide as the screen (the tab may stand aside in its pager). */
    static void inScreen(View view) {
        View row = (View) view.getParent();
        assertTrue(view.getWidth() > 0 && view.getLeft() >= 0 && view.getRight() <= row.getWidth()
                && row.getWidth() == view.getRootView().getWidth());
    }

    @Test
    public void headlinesAndMarketNewsOpenTheirArticles() throws Exception {
        Activity main = login("13900000002");
        main.findViewById(R.id.ll_message).performClick();
        Activity headlines = next(main);
        waitForText(headlines, "牛肉进口量环比增长");
        screenshot(headlines, "j7-headlines");
        tap(headlines.getWindow().getDecorView(), "冷链物流新规下月起施行");
        assertTrue(webBody(headlines).contains("进口冻品须全程冷链追溯"));
    }

    @Test
    public void interactiveAndSystemMessagesOpenTheirPages() throws Exception {
        Activity main = login("13900000002");
        // 消息 lies within the screen on the home tab and on the category tab, which opens the messages
        inScreen(main.findViewById(R.id.iv_msg));
        main.findViewById(R.id.rl_cate).performClick();
        idle();
        View categoryMessages = find(main, CategoryFragment.class).getView().findViewById(R.id.iv_msg);
        inScreen(categoryMessages);
        categoryMessages.performClick();
        Activity messages = next(main);
        tap(messages.getWindow().getDecorView(), "系统消息");
        Activity system = next(messages);
        tap(waitForText(system, "系统维护通知"), "系统维护通知");
        screenshot(system, "j8-system-message");
        assertTrue(webBody(system).length() > 0);
        tap(messages.getWindow().getDecorView(), "互动消息");
        Activity interactive = next(messages);
        tap(waitForText(interactive, "欢迎加入冻品供应链"), "欢迎加入冻品供应链");
        assertTrue(webBody(interactive).length() > 0);
    }
}
