/*
 * Drives the company profile and verification screens from the main screen and checks what reaches
 * the server store. Helpers are shared by both tests and by other test classes: menuReady and
 * clickMenu work the toolbar menu, picture writes a tiny PNG into the cache directory, pickPicture
 * returns such a file as the album's result, and pickFirst walks the region picker one level at a
 * time. Each flow first checks the toast for empty input, then fills the form and asserts on the
 * saved company row.
 */
package com.zenlelix.supplychain.ui.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.weight.AddressPickerDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

/** J28, J29: the company profile and its verification. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanyTest extends JobTest {

    /**
     * Condition for waitUntil. It becomes true once the toolbar menu has at least one item, so
     * clickMenu's menu.getItem(0) is not called on an empty menu.
     */
    static Callable<Boolean> menuReady(final Activity a) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return ((Toolbar) a.findViewById(R.id.bz_flexible_bar)).getMenu().size() > 0;
            }
        };
    }

    /** Taps the first item of the screen's bar menu. */
    static void clickMenu(Activity a) {
        android.view.Menu menu = ((Toolbar) a.findViewById(R.id.bz_flexible_bar)).getMenu();
        // Runs the first item through performIdentifierAction with its id, the path a tap on that
        // item takes.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
    }

    /** A small picture on the device, as the album or the camera leaves one. */
    static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // A blank 8x8 ARGB bitmap compressed as PNG gives a real, readable image file of minimal
        // size for the upload.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** Taps row 0 of the picker's list at that level once it has rows. */
    void pickFirst(final AddressPickerDialog d, final int list) throws Exception {
        // The picker's list at a level may have no laid-out rows yet, and getChildAt(0) would then
        // be null. So the test waits for at least one child before tapping row 0.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) d.findViewById(list)).getChildCount() > 0;
            }
        });
        ((RecyclerView) d.findViewById(list)).getChildAt(0).performClick();
    }

    @Test
    public void companyProfileSavesLogoAndRegionAndLocksTheName() throws Exception {
        // The write-storage permission is granted up front, so the picture steps below run with it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        final Activity main = login("13800000011");
        main.findViewById(R.id.lin_own_company_detail).performClick();
        Activity own = next(main);
        waitUntil(menuReady(own));
        clickMenu(own);
        // A save tapped before the name is filled must show the missing-name toast.
        assertEquals("请填写公司名称", ShadowToast.getTextOfLatestToast());
        ((EditText) own.findViewById(R.id.et_company_info_name)).setText("冻品公司");
        own.findViewById(R.id.tv_company_info_address).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AddressPickerDialog;
            }
        });
        AddressPickerDialog regions = (AddressPickerDialog) ShadowDialog.getLatestDialog();
        // Takes the first row at each of the three levels in order. With the store's region data,
        // this gives the three-part label awaited next and region_id 110101 in the saved row.
        pickFirst(regions, R.id.item_rv1);
        pickFirst(regions, R.id.item_rv2);
        pickFirst(regions, R.id.item_rv3);
        waitUntil(MineTest.shows(own, R.id.tv_company_info_address, "北京市 北京市 东城区"));
        pickPicture(own, R.id.iv_company_info_img, "logo.png");
        screenshot(own, "j28-company");
        clickMenu(own);
        // After saving, the test waits for the main screen's name label to change before it reads
        // the store row.
        waitUntil(MineTest.shows(main, R.id.tv_name, "冻品公司"));
        Map<String, Object> company = server.store().table("company").all().get(0);
        assertEquals("110101", company.get("region_id"));
        assertTrue(company.get("company_logo").toString().startsWith("/uploads/"));
        assertTrue(own.isFinishing());
        // Once verified, the name stays locked when editing.
        company.put("company_state", "1");
        main.findViewById(R.id.lin_own_company_detail).performClick();
        own = next(main);
        waitUntil(menuReady(own));
        clickMenu(own);
        assertFalse(own.findViewById(R.id.et_company_info_name).isFocusable());
        assertTrue(own.findViewById(R.id.et_company_info_introduction).isFocusable());
    }

    /** Picks a picture for that view from the album, as the user does. */
    void pickPicture(Activity a, int view, String name) throws Exception {
        a.findViewById(view).performClick();
        // Tapping the view shows a chooser dialog, and its album entry starts the picker activity
        // that getNextStartedActivity picks up below.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture(name));
        // Answers that started picker with RESULT_OK and a one-element path list under the
        // pickImage extra.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage", picked));
    }

    @Test
    public void verificationSendsFourPhotosAndThenPends() throws Exception {
        Activity main = login("13800000012");
        main.findViewById(R.id.lin_own_certification).performClick();
        final Activity own = next(main);
        // The type dialog may not be up when polling begins. Each poll taps the type row again
        // until a SimpleListDialog is the latest dialog and shows the entry to be picked.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                if (!(ShadowDialog.getLatestDialog() instanceof com.zenlelix.supplychain.ui.weight.SimpleListDialog))
                    own.findViewById(R.id.lin_verified_vehicle_type).performClick();
                return findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "冷库") != null;
            }
        });
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "冷库").performClick();
        assertEquals("冷库", ((TextView) own.findViewById(R.id.tv_verified_vehicle_type)).getText().toString());
        ((EditText) own.findViewById(R.id.et_verified_firm_name)).setText("冻品公司");
        ((EditText) own.findViewById(R.id.et_verified_card_name)).setText("张三");
        ((EditText) own.findViewById(R.id.et_verified_phone)).setText("13800000012");
        own.findViewById(R.id.btn_verified).performClick();
        // With the text fields filled but no photos, submitting is refused with the empty-image
        // toast.
        assertEquals("图片不能为空!", ShadowToast.getTextOfLatestToast());
        // One picture for each of the four image views; the last one is checked below as
        // company_auth_image_4.
        pickPicture(own, R.id.iv_verified_front_card, "1.png");
        pickPicture(own, R.id.iv_verified_back_card, "2.png");
        pickPicture(own, R.id.iv_verified_hand_card, "3.png");
        pickPicture(own, R.id.iv_verified_business, "4.png");
        own.findViewById(R.id.btn_verified).performClick();
        // Success is read from the toolbar title turning to the pending text. String.valueOf turns
        // a null title into the string null instead of throwing.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "待审核".equals(String.valueOf(((Toolbar) own.findViewById(R.id.bz_flexible_bar)).getTitle()));
            }
        });
        screenshot(own, "j29-verify");
        Map<String, Object> company = server.store().table("company").all().get(0);
        // The picked type is stored as 4. After submitting, the button is INVISIBLE, so the
        // pending form shows no submit button.
        assertEquals("4", company.get("company_type_id"));
        assertTrue(company.get("company_auth_image_4").toString().startsWith("/uploads/"));
        assertEquals(View.INVISIBLE, own.findViewById(R.id.btn_verified).getVisibility());
    }
}
