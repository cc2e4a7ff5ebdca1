/*
 * Checks a company's page on two routes. From a post's detail it shows level, supply count and
 * phone, toggles a follow on and off, shares a link and calls. Opened directly as the company
 * list, it switches between supply and demand posts. The class extends `PostJobTest`, whose `post`
 * and `openPost` seed and open the posts. The local `waitForText` polls a text view until it holds
 * exactly the expected text, because every value comes from the server.
 */
package com.zenlelix.supplychain.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.own.CompanyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/** J17: a company's page, from a post (CompanyDetailFragment) and from search (CompanyListFrag). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class CompanyPageTest extends PostJobTest {

    /**
     * This overload waits for an exact match in one view by id, unlike the inherited search for
     * text anywhere in the activity.
     */
    private void waitForText(final Activity act, final int id, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(act, id).equals(text);
            }
        });
    }

    @Test
    public void companyPageShowsLevelFollowsSharesAndCalls() throws Exception {
        String id = post(user("13900000001", "冻品公司"), "", "1", "鸡翅", "20");
        login("13900000009");
        Activity post = openPost("1", id);
        post.findViewById(R.id.lay_goods_detail_company).performClick();
        final Activity act;
        // While the store's lock is held the page opens and the call button is tapped. The
        // assertions after it then check that the page still fills in once the server can answer.
        synchronized (server.store()) { // the server answers nothing yet: call before the detail has come
            act = next(post);
            act.findViewById(R.id.lin_company_detail_call).performClick();
            idle();
        }
        waitForText(act, R.id.tv_company_detail_firm_name, "冻品公司");
        // The level shows as "V1", and the progress bar under it must be determinate with a
        // positive maximum, not a spinner.
        waitForText(act, R.id.tv_company_detail_min, "V1");
        assertEquals("1", text(act, R.id.tv_company_detail_supply));
        assertEquals("13900000001", text(act, R.id.tv_company_detail_contact_phone));
        android.widget.ProgressBar level = (android.widget.ProgressBar) act.findViewById(R.id.company_detail_progressBar);
        assertTrue(!level.isIndeterminate() && level.getMax() > 0);
        // Before any follow the share button's label reads "分享".
        assertEquals("分享", text(act, R.id.lin_company_detail_leave));
        screenshot(act, "j17-company");

        act.findViewById(R.id.lin_company_detail_evaluation).performClick();
        // The first tap follows the company: the label changes to "取消关注", the count text reads "1"
        // and one follow row exists. The second tap undoes all of it.
        waitForText(act, R.id.tv_evaluation, "取消关注");
        assertTrue(act.findViewById(R.id.tv_company_detail_evaluation_selected).isShown());
        assertEquals("1", text(act, R.id.tv_company_detail_leave));
        assertEquals(1, server.store().table("follow").all().size());
        act.findViewById(R.id.lin_company_detail_evaluation).performClick();
        waitForText(act, R.id.tv_evaluation, "关注");
        assertEquals(0, server.store().table("follow").all().size());

        // Storage permission is granted and the share library's debug flag is set, so the share
        // goes ahead and writes a log that can be checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.umeng.socialize.Config.DEBUG = true;
        act.findViewById(R.id.lin_company_detail_leave).performClick();
        // Item 0 of the share chooser is picked; the logged message must hold the company page
        // link with company_id=1 and user_id=1.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        assertTrue(ShadowLog.getLogsForTag("UMShare").get(0).msg.contains(
                ApiUrls.baseUrl + "/mobile/own/companyDetail?company_id=1&user_id=1"));

        // After the data has come, the call button shows a dialog holding the company phone, and
        // its positive button starts a `tel:` intent for that number.
        act.findViewById(R.id.lin_company_detail_call).performClick();
        idle();
        assertEquals("13900000001", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals("tel:13900000001", shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void companyListShowsItsSupplyAndDemandPosts() throws Exception {
        String token = user("13900000001", "冻品公司");
        String supplyId = post(token, "", "1", "鸡翅", "20");
        post(token, "", "2", "鸭脖", "15");
        // The activity is started with the jump extras that make it show `CompanyListFrag` for
        // company "1", which is the route search takes.
        final Activity act = start(new Intent(RuntimeEnvironment.getApplication(), CompanyActivity.class)
                .putExtra("what_ultimate_key", "key_ultimate_frag_jump").putExtra("ultimate_jump_class", CompanyListFrag.class)
                .putExtra("s_company_id", "1"));
        waitForText(act, R.id.tv_company_list_compay_name, "冻品公司");
        waitForText(act, R.id.tv_company_list_min, "V1");
        assertTrue(!((android.widget.ProgressBar) act.findViewById(R.id.progressBar_company_list)).isIndeterminate());
        // The supply tab starts selected: its disabled-style button shows and its normal button is
        // hidden.
        assertTrue(act.findViewById(R.id.btn_company_list_supply_dis).isShown() && !act.findViewById(R.id.btn_company_list_supply).isShown());
        // Rows are labelled by their category path ending in the post title, so "鸡翅" is the supply
        // post and "鸭脖" the demand post.
        assertNotNull(waitForText(act, "禽类-鸡-鸡翅-鸡翅"));
        assertTrue(act.findViewById(R.id.ultimate_recycler_view).isShown());
        screenshot(act, "j17-company-list");
        act.findViewById(R.id.btn_company_list_demand).performClick();
        assertNotNull(waitForText(act, "禽类-鸡-鸡翅-鸭脖"));

        // Back on supply for a company whose only supply post is gone, the demand rows go away.
        api("delSupply", "user_token", token, "post_id_str", supplyId);
        act.findViewById(R.id.btn_company_list_supply).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(act.findViewById(R.id.ultimate_recycler_view), "鸭脖") == null;
            }
        });
    }
}
