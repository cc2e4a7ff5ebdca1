/*
 * Enters the app from outside its own screens in three ways. A deep link is resolved through the
 * manifest to SchemeActivity, which must open the linked post. A location fix, run by building the
 * service the launched app started, must land in the user_info prefs and become the default
 * address of both release forms. The share menu of a post must ask for storage permission, and
 * once it is granted, a share board item must end in a toast. After each test the amap.city
 * property is cleared.
 */
package com.zenlelix.supplychain.ui.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.quavitec.utils.PrefsUtils;
import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.service.LocationService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/** J40 deep link, J41 location, J43 share: entries from outside the screens, through the stand-ins. */
public class EntriesTest extends JobTest {

    /**
     * The test application, used for package lookups, shadow permissions and the intents the tests
     * build.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetCity() {
        // A city left set would leak into the next test that starts the location service.
        System.clearProperty("amap.city");
    }

    /** A supply post "鸡翅" of a new company on the server; its id. */
    @SuppressWarnings("unchecked")
    private String supplyPost() throws Exception {
        // The phone is fixed, so each test calls this at most once.
        api("register", "user_phone", "13800000008", "phone_captcha", registerCode("13800000008"), "user_password", "123456", "user_com_passwd", "123456", "class_id_str", "11");
        String token = (String) ((Map<String, Object>) api("login", "user_phone", "13800000008", "user_password", "123456").get("result")).get("user_token");
        api("userSave", "user_token", token, "company_name", "冻品公司", "company_contacts_user", "张三", "company_contacts_phone", "13800000008");
        // postSupply answers with result.post_id; the deep link and the detail screen both take
        // that id.
        return (String) ((Map<String, Object>) api("postSupply", "user_token", token, "class_id", "111", "post_title", "鸡翅", "supply_price", "20", "post_num", "1000").get("result")).get("post_id");
    }

    /** Waits until the view shows text that ends so. */
    private void waitForText(final Activity activity, final int id, final String end) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The view may not be inflated yet, hence the null check.
                TextView view = (TextView) activity.findViewById(id);
                // endsWith lets a label that puts a prefix before the city or title still match.
                return view != null && view.getText().toString().endsWith(end);
            }
        });
    }

    @Test
    public void deepLinkOpensThePost() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("supplychain://goods/goodsDetailFrag?type=1&post_id=" + supplyPost()));
        // The browsable category makes resolveActivity match the browsable intent filters, as a
        // link from a browser would.
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // start reads the class from the intent's component, so the resolved component must be set
        // on it.
        link.setComponent(app.getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());
        assertEquals(SchemeActivity.class.getName(), link.getComponent().getClassName());
        waitForText(start(link), R.id.tv_goods_detail_title, "鸡翅");
    }

    @Test
    public void locationFixBecomesTheDefaultRegionOfTheReleaseForms() throws Exception {
        // The city the location fix is expected to name; the test waits below until the prefs hold
        // it.
        System.setProperty("amap.city", "杭州市");
        // Granted before launch, so no permission request stands between the launcher screen and
        // the service it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        launch();
        // Robolectric only records a started service, so the recorded intent is used to build the
        // service and run its create and start.
        Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "杭州市".equals(PrefsUtils.read("user_info", new String[]{"s_region_name"}).get("s_region_name"));
            }
        });
        // Logs in only after the region is stored, so the release forms read it when they open.
        Activity main = login("13800000007");
        main.findViewById(R.id.rl_release).performClick();
        // The release button shows a dialog. Its supply entry opens the supply form, and its
        // demand entry below opens the demand form.
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_dialog_supply).performClick();
        waitForText(next(main), R.id.tv_address_supply, "杭州市");
        main.findViewById(R.id.rl_release).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_dialog_demand).performClick();
        waitForText(next(main), R.id.tv_address_demand, "杭州市");
    }

    @Test
    public void postIsSharedAfterTheStoragePermission() throws Exception {
        final Activity shop = start(new Intent(app, com.zenlelix.supplychain.ui.home.ShoppingAct.class)
                .putExtra("what_ultimate_key", "key_ultimate_frag_jump")
                .putExtra("ultimate_jump_class", com.zenlelix.supplychain.ui.home.GoodsDetailFrag.class)
                .putExtra("s_type", "1").putExtra("s_post_id", supplyPost()));
        waitForText(shop, R.id.tv_goods_detail_title, "鸡翅");
        ((Toolbar) shop.findViewById(R.id.bz_flexible_bar)).getMenu().performIdentifierAction(1, 0);
        // Menu item 1 asks for the storage permission. The request is read back so that its code
        // and permissions can be answered.
        ShadowActivity.PermissionsRequest asked = shadowOf(shop).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests, so the grant is recorded and the result
        // is delivered to the activity by hand.
        shop.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the share board.
        shadowOf(board).clickOnItem(2);
        idle();
        // The exact toast shows that the share ran through to its success callback.
        assertEquals("微信好友 分享成功啦!", ShadowToast.getTextOfLatestToast());
    }
}
