/*
 * Drives the release screens under Robolectric against the test server that JobTest exposes. Each
 * test seeds users, posts or company data through api calls, then opens an entry of the main
 * screen's release dialog. It fills the form by tapping views and picker dialogs, and checks both
 * what the screen shows and the records the server stores. The helpers all read
 * ShadowDialog.getLatestDialog(), so they act on whichever dialog opened most recently. A dialog
 * opened between a tap and a wait therefore changes what they wait for.
 */
package com.zenlelix.supplychain.ui.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quavitec.util.FileUtil;
import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.home.ReleaseDemandFragment;
import com.zenlelix.supplychain.ui.home.ReleaseSuccessFragment;
import com.zenlelix.supplychain.ui.home.ReleaseSupplyFragment;
import com.zenlelix.supplychain.ui.home.SupplyListFrag;
import com.zenlelix.supplychain.ui.own.CompanyInformationFrag;
import com.zenlelix.supplychain.ui.own.ContactsFrag;
import com.zenlelix.supplychain.ui.own.OwnPostFrag;
import com.zenlelix.supplychain.ui.weight.AddressPickerDialog;
import com.zenlelix.supplychain.ui.weight.CategoryDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** J18-J20: release a supply or a demand post, then manage it under my posts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReleaseTest extends JobTest {

    /** The first list under a view. */
    static RecyclerView list(View v) {
        // The search is depth-first in child order, so the first RecyclerView met wins, the view
        // itself included. A leaf that is not a ViewGroup ends the loop at once, and a tree
        // without a list gives null.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = list(((android.view.ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /** The newest record of a server table. */
    static Map<String, Object> last(String table) {
        // This picks the record at the end of the table's list. An empty table makes all.get(-1)
        // fail with an index error instead of giving null.
        List<? extends Map<String, Object>> all = server.store().table(table).all();
        return all.get(all.size() - 1);
    }

    /** The logged-in user's server token, his company named. */
    @SuppressWarnings("unchecked")
    String company(String phone, String name) throws Exception {
        // Logs in with the fixed password "123456" and digs user_token out of the result map. It
        // then saves the company name, with 张三 as contact person and the same phone.
        String token = (String) ((Map<String, Object>) api("login", "user_phone", phone, "user_password", "123456").get("result")).get("user_token");
        api("userSave", "user_token", token, "company_name", name, "company_contacts_user", "张三", "company_contacts_phone", phone);
        return token;
    }

    /** A small red PNG. */
    static File png(String name) throws Exception {
        // The file lives in the app cache dir, and a second call with the same name overwrites it.
        // The quality 100 is only a hint, since PNG is lossless.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** Waits for the picker dialog, then taps its rows column by column (category or region). */
    void pick(final Class<? extends Dialog> type, int... rows) throws Exception {
        // Waits until the newest dialog is the requested picker type, not merely until any dialog
        // shows.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(ShadowDialog.getLatestDialog());
            }
        });
        // rows[i] is tapped in column i, so at most three rows can be given. For example,
        // pick(CategoryDialog.class, 0, 0, 0) taps row 0 of each column in turn.
        int[] columns = {R.id.item_rv1, R.id.item_rv2, R.id.item_rv3};
        for (int i = 0; i < rows.length; i++) {
            final RecyclerView column = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(columns[i]);
            final int row = rows[i];
            // A column may only get its rows after the tap on the column before it. Waiting for
            // the holder at that position avoids a null itemView.
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return column.findViewHolderForAdapterPosition(row) != null;
                }
            });
            column.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        // The call returns only after the picker has dismissed itself following the last tap.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Waits until the server holds that many photos and the form has applied the last upload's answer. */
    void uploaded(final int photos) throws Exception {
        // The image count must match exactly, so a count above photos keeps waiting. Checking that
        // the latest dialog is closed requires some dialog to have been shown before.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.store().table("image").all().size() == photos && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Opens the release dialog of the main screen and taps one of its entries. */
    Activity release(Activity main, int entry) throws Exception {
        // Tapping the entry starts another activity; next(main) hands that one back for the test
        // to drive.
        main.findViewById(R.id.rl_release).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return next(main);
    }

    /** Taps an item of the image source menu. */
    void tapDialog(String text) {
        // The text is searched in the dialog's own window, not in the activity behind it.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    @Test
    public void releaseSupplyWithPhotosAndContactShowsMatches() throws Exception {
        // A buyer's demand in class 111 is seeded so that the success page, after this supply is
        // released, has "求购鸡翅" to show as a match.
        api("postBuy", "user_token", user("13900000009", "买家公司"), "class_id", "111", "post_title", "求购鸡翅", "buy_min_price", "14000", "post_num", "10", "islamic_state", "2");
        Activity main = login("13900000001");
        // company() logs in again only for a token. Here it sets the company name the form must
        // show, and adds 李四 as a second contact to pick later.
        api("saveCompanyContacts", "user_token", company("13900000001", "冻品公司"), "contacts_user", "李四", "contacts_phone", "13900000002");
        // Storage and camera permissions are granted up front, so the album and camera entries
        // start their activities without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        final Activity shop = release(main, R.id.lin_dialog_supply);
        final View v = find(shop, ReleaseSupplyFragment.class).getView();
        waitForText(shop, "冻品公司");
        v.findViewById(R.id.tv_cate_supply).performClick();
        pick(CategoryDialog.class, 0, 0, 0);
        v.findViewById(R.id.tv_address_supply).performClick();
        pick(AddressPickerDialog.class, 1, 0, 1);
        ((TextView) v.findViewById(R.id.tv_release_supply_post_title)).setText("冻鸡翅");
        ((TextView) v.findViewById(R.id.et_release_supply_post_price)).setText("15000");
        ((TextView) v.findViewById(R.id.et_release_supply_amout)).setText("20");
        // Confirming with no photo yet is rejected at once with a toast, so it is read without
        // waiting.
        v.findViewById(R.id.btn_supply_confirm).performClick();
        assertEquals("请添加产品有关图片", ShadowToast.getTextOfLatestToast());

        v.findViewById(R.id.iv_license).performClick();
        tapDialog(shop.getString(R.string.bz_text_album));
        ArrayList<String> picked = new ArrayList<>();
        picked.add(png("a.png").getPath());
        // Answers the album activity as a picker would: RESULT_OK with the "pickImage" list of one
        // path.
        shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pickImage", picked));
        uploaded(1);
        v.findViewById(R.id.rl_select_picture).performClick();
        tapDialog(shop.getString(R.string.bz_text_camera));
        Intent camera = shadowOf(shop).getNextStartedActivityForResult().intent;
        // The camera writes nowhere under Robolectric. The PNG is moved to the file named by the
        // last segment of the EXTRA_OUTPUT uri, where the form then reads the shot.
        png("b.png").renameTo(FileUtil.getFile(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(), true, FileUtil.Type.FILE));
        shadowOf(shop).receiveResult(camera, Activity.RESULT_OK, null);
        uploaded(2);
        ((GridView) v.findViewById(R.id.gv_release_supply_img)).getChildAt(1).findViewById(R.id.iv_add_close).performClick();
        // Waits for the grid count to drop back to 2 after the close tap on the second cell.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((GridView) v.findViewById(R.id.gv_release_supply_img)).getCount() == 2;
            }
        });
        // A picked photo that is gone by the upload fails and leaves the grid.
        v.findViewById(R.id.rl_select_picture).performClick();
        tapDialog(shop.getString(R.string.bz_text_album));
        ArrayList<String> gone = new ArrayList<>();
        // The ".gone" suffix names a file that does not exist, so its upload fails.
        gone.add(png("c.png").getPath() + ".gone");
        shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pickImage", gone));
        waitForToast("请选择图片");
        // The failed pick must leave the grid count unchanged at 2.
        assertEquals(2, ((GridView) v.findViewById(R.id.gv_release_supply_img)).getCount());
        screenshot(shop, "j18-form");

        v.findViewById(R.id.tv_release_contacts).performClick();
        waitForText(shop, "李四");
        tap(find(shop, ContactsFrag.class).getView(), "李四");
        assertEquals("李四", ((TextView) v.findViewById(R.id.tv_release_supply_username)).getText().toString());
        v.findViewById(R.id.btn_supply_confirm).performClick();
        waitForText(shop, "求购鸡翅");
        screenshot(shop, "j18-success");
        Map<String, Object> post = last("post");
        // 310115 comes from the address picks 1, 0, 1. contacts_id must equal the newest contact,
        // which is 李四 as picked on the contacts screen.
        assertEquals("冻鸡翅 310115 " + last("contact").get("id"), post.get("post_title") + " " + post.get("region_id") + " " + post.get("contacts_id"));
        // The newest image must carry the new post's id, so the uploaded photos get attached on
        // release.
        assertEquals(post.get("post_id"), last("image").get("post_id"));
        // "返回" on the success page finishes the release activity. The supply list of the main
        // screen is then expected to show the new title.
        tap(shop.getWindow().getDecorView(), "返回");
        assertTrue(shop.isFinishing());
        final View home = find(main, SupplyListFrag.class).getView();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(home, "冻鸡翅") != null;
            }
        });
    }

    @Test
    public void releaseDemandShowsMatchingSupply() throws Exception {
        // Two supplies in class 121 are seeded, the Beijing one first and the Shanghai one later.
        // Order of creation thus differs from the order the matches must show.
        String seller = user("13900000009", "卖家公司");
        api("postSupply", "user_token", seller, "class_id", "121", "post_title", "鸭脖现货", "supply_price", "9000", "post_num", "5", "islamic_state", "2",
                "region_id", "110101", "region_value", "北京市 北京市 东城区");
        api("postSupply", "user_token", seller, "class_id", "121", "post_title", "鸭脖沪货", "supply_price", "9000", "post_num", "5", "islamic_state", "2",
                "region_id", "310115", "region_value", "上海市 上海市 浦东新区");
        Activity main = login("13900000001");
        Activity shop = release(main, R.id.lin_dialog_demand);
        // With no company yet, confirm opens a dialog. Its positive button must lead to the
        // company information form.
        find(shop, ReleaseDemandFragment.class).getView().findViewById(R.id.btn_demand_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        idle();
        assertTrue(find(shop, CompanyInformationFrag.class).isVisible());
        shop.finish();
        // The company is saved only now, and a fresh release activity is opened so the form loads
        // it.
        company("13900000001", "冻品公司");
        shop = release(main, R.id.lin_dialog_demand);
        View v = find(shop, ReleaseDemandFragment.class).getView();
        // Confirm waits for the company info: until it comes, it asks for the company form instead.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        v.findViewById(R.id.btn_demand_confirm).performClick();
        // With the company known, confirm now checks the form, and the category is the first field
        // it reports missing.
        waitForToast("请选择分类");
        v.findViewById(R.id.tv_cate_demand).performClick();
        // The assertion below expects these picks to give class 121, and the address picks 0, 0, 0
        // to give region 110101.
        pick(CategoryDialog.class, 0, 1, 0);
        v.findViewById(R.id.tv_address_demand).performClick();
        pick(AddressPickerDialog.class, 0, 0, 0);
        ((TextView) v.findViewById(R.id.tv_release_demand_class)).setText("求购鸭脖");
        ((TextView) v.findViewById(R.id.et_release_demand_min_price)).setText("8000");
        ((TextView) v.findViewById(R.id.et_release_demand_num)).setText("3");
        screenshot(shop, "j19-form");
        v.findViewById(R.id.btn_demand_confirm).performClick();
        // Waiting for the newer match "鸭脖沪货" ensures that both matches have been loaded before
        // their order is checked.
        waitForText(shop, "鸭脖沪货");
        screenshot(shop, "j19-success");
        // the post of the same region comes first, though the other is newer
        List<Map<String, Object>> matches = find(shop, ReleaseSuccessFragment.class).getAdapter().getData();
        assertEquals("鸭脖现货", matches.get(0).get("post_title"));
        Map<String, Object> post = last("post");
        // post_type 2 marks the new record as a demand. Class and region are the ones picked
        // above.
        assertEquals("求购鸭脖 2 121 110101", post.get("post_title") + " " + post.get("post_type") + " " + post.get("class_id") + " " + post.get("region_id"));
    }

    @Test
    public void myPostsRefreshEditDelete() throws Exception {
        Activity main = login("13900000001");
        String token = company("13900000001", "冻品公司");
        upload(token);
        // The supply is created before the demand, so it stays at index 0 of the post table below.
        api("postSupply", "user_token", token, "class_id", "111", "post_title", "冻鸡翅", "supply_price", "15000", "post_num", "20",
                "islamic_state", "1", "supply_area", "2");
        api("postBuy", "user_token", token, "class_id", "121", "post_title", "求购鸭脖", "buy_min_price", "8000", "post_num", "3");
        final Activity own = release(main, R.id.lin_dialog_record);
        final View v = find(own, OwnPostFrag.class).getView();
        waitForText(own, "冻鸡翅");
        screenshot(own, "j20-mine");
        // Refresh answers only with a toast, which the test waits for.
        v.findViewById(R.id.lin_own_post_supply_refresh).performClick();
        waitForToast("刷新成功");

        v.findViewById(R.id.lin_own_post_supply_edit).performClick();
        Activity edit = next(own);
        final View form = find(edit, ReleaseSupplyFragment.class).getView();
        // A count of 2 shows that the edit form has loaded the post's existing images before
        // anything is tapped.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((GridView) form.findViewById(R.id.gv_release_supply_img)).getCount() == 2;
            }
        });
        // Releasing an untouched post as new is refused, and no third post appears on the server.
        tap(form, "以新品发布");
        assertEquals("您的帖子没有任何编辑,不允许以新品发布", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.store().table("post").all().size());
        ((TextView) form.findViewById(R.id.tv_release_supply_post_title)).setText("冻鸡中翅");
        // Confirm on the edit form updates the existing supply in place. Index 0 holds the new
        // title and the list of my posts shows it.
        form.findViewById(R.id.btn_supply_confirm).performClick();
        waitForText(own, "冻鸡中翅");
        assertEquals("冻鸡中翅", server.store().table("post").all().get(0).get("post_title"));

        // Deletion asks for confirmation first. The positive button of that dialog carries it out.
        v.findViewById(R.id.lin_own_post_supply_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(v, "冻鸡中翅") == null;
            }
        });
        // The record stays on the server with post_state "1" instead of being removed, while the
        // list no longer shows it.
        assertEquals("1", server.store().table("post").all().get(0).get("post_state"));
        // The demand tab loads its own list, so it is waited for separately.
        v.findViewById(R.id.btn_own_post_demand).performClick();
        waitForText(own, "求购鸭脖");
        screenshot(own, "j20-demand");
    }
}
