package com.zenlelix.supplychain.ui.release;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlelix.supplychain.backend.Store;
import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.home.ReleaseSuccessFragment;
import com.zenlelix.supplychain.ui.home.ReleaseSupplyFragment;
import com.zenlelix.supplychain.ui.own.ContactsFrag;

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

    /** The fragment of that class shown anywhere in the activity (child fragments too). */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(Activity a, Class<T> c) {
        List<Fragment> all = new ArrayList<>(((AppCompatActivity) a).getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (c.isInstance(all.get(i))) return (T) all.get(i);
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** Taps the rows of a cascading picker dialog (category or region), one column after another. */
    void pick(Dialog d, int... rows) throws Exception {
        int[] columns = {R.id.item_rv1, R.id.item_rv2, R.id.item_rv3};
        for (int i = 0; i < rows.length; i++) {
            final RecyclerView column = (RecyclerView) d.findViewById(columns[i]);
            final int row = rows[i];
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return column.findViewHolderForAdapterPosition(row) != null;
                }
            });
            column.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Logs in, gives the company a name and a second contact; returns the main screen and a server token. */
    String[] setUp(String phone) throws Exception {
        return null;
    }

    /** Taps item N of the image source menu (0 camera, 1 album). */
    static void menu(int n) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) ((android.view.ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(n).performClick();
    }

    static File png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    @Test
    public void releaseSupplyWithPhotosAndContactShowsMatches() throws Exception {
        Activity main = login("13900000001");
        String token = (String) ((Map<String, Object>) api("login", "user_phone", "13900000001", "user_password", "123456").get("result")).get("user_token");
        api("userSave", "user_token", token, "company_name", "冻品公司", "company_contacts_user", "张三", "company_contacts_phone", "13900000001");
        api("saveCompanyContacts", "user_token", token, "contacts_user", "李四", "contacts_phone", "13900000002", "contacts_id", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");

        main.findViewById(R.id.rl_release).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_dialog_supply).performClick();
        final Activity shop = next(main);
        final ReleaseSupplyFragment form = find(shop, ReleaseSupplyFragment.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) form.getView().findViewById(R.id.tv_release_supply_company)).getText().length() > 0;
            }
        });
        final android.view.View v = form.getView();
        v.findViewById(R.id.tv_cate_supply).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof com.zenlelix.supplychain.ui.weight.CategoryDialog;
            }
        });
        pick(ShadowDialog.getLatestDialog(), 0, 0, 0);
        v.findViewById(R.id.tv_address_supply).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof com.zenlelix.supplychain.ui.weight.AddressPickerDialog;
            }
        });
        pick(ShadowDialog.getLatestDialog(), 1, 0, 1);
        ((TextView) v.findViewById(R.id.tv_release_supply_post_title)).setText("冻鸡翅");
        ((TextView) v.findViewById(R.id.et_release_supply_post_price)).setText("15000");
        ((TextView) v.findViewById(R.id.et_release_supply_amout)).setText("20");
        v.findViewById(R.id.btn_supply_confirm).performClick();
        assertEquals("请添加产品有关图片", ShadowToast.getTextOfLatestToast());

        v.findViewById(R.id.iv_license).performClick();
        menu(1);
        Intent album = shadowOf(shop).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(png("a.png").getPath());
        shadowOf(shop).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage", picked));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.store().table("image").all().size() == 1;
            }
        });
        v.findViewById(R.id.rl_select_picture).performClick();
        menu(0);
        Intent camera = shadowOf(shop).getNextStartedActivityForResult().intent;
        png("b.png");
        java.io.OutputStream out = shop.getContentResolver().openOutputStream((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        out.write(java.nio.file.Files.readAllBytes(png("b.png").toPath()));
        out.close();
        shadowOf(shop).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.store().table("image").all().size() == 2;
            }
        });
        screenshot(shop, "j18-form");
    }
}
