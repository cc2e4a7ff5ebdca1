/*
 * Home shell with a bottom bar over a non-swipeable pager of four lazily loaded tabs, plus a
 * centre release button that opens a dialog instead of a page. Each tab click sets the pager page,
 * swaps the four tab icons and calls fetchUserInfo, which posts the stored user token to the
 * userInfo endpoint. onResponse compares the returned group and company state with those saved in
 * the "app_info" preferences, shows the grade or certification dialog when they differ, and then
 * saves the new values. The main screen and the data tab show one-time image guides tracked in
 * "first_info", and a second back press within two seconds on a visible tab exits.
 */
package com.zenlelix.supplychain.ui.main;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.quavitec.net.ParamMap;
import com.quavitec.net.RequestBuilder;
import com.quavitec.net.ResponseCallback;
import com.quavitec.bzframeworkcomponent.viewpager.BZViewPager;
import com.quavitec.bzframeworkcomponent.viewpager.BaseFragmentPagerAdapter;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkui.BaseFragment;
import com.quavitec.bzframeworkui.ClassHolder;
import com.quavitec.common.EmptyCheck;
import com.quavitec.common.ToastUtil;
import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.category.CategoryFragment;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.common.PushBaseActivity;
import com.zenlelix.supplychain.ui.common.StatusBarUtils;
import com.zenlelix.supplychain.ui.data.DataFragment;
import com.zenlelix.supplychain.ui.home.HomeFrag;
import com.zenlelix.supplychain.ui.own.OwnFrag;
import com.zenlelix.supplychain.ui.weight.CertificationDialog;
import com.zenlelix.supplychain.ui.weight.GradeUpDialog;
import com.zenlelix.supplychain.ui.weight.ImageGuideDialog;
import com.zenlelix.supplychain.ui.weight.ReleaseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 主入口 */
public class MainActivity extends PushBaseActivity implements View.OnClickListener, ResponseCallback {

    /**
     * Its adapter is the BaseFragmentPagerAdapter set in handleIntent, which is why onKeyDown can
     * cast it back.
     */
    private BZViewPager viewPager;

    /** 判断按back键时间是否超过两秒 */
    private long lastBackPressTime;

    @Override
    protected int getContentLayout() {
        return R.layout.lay_main;
    }

    @Override
    protected void initView() {
        super.initView();

        // The key is empty only until the flag below is saved, so the main guide appears on the
        // first launch and not afterwards.
        Map<String, Object> guide = readPreferences("first_info", "s_guide_main");
        if (EmptyCheck.isEmpty(guide.get("s_guide_main"))) {
            writePreferences("first_info", new String[]{"s_guide_main"}, new Object[]{"first"});
            // showDialog reaches onCreateDialog with DIALOG_SCAN_GUIDE, which builds the image
            // guide for the main screen.
            showDialog(DIALOG_SCAN_GUIDE);
        }

        // 设置 status bar
        StatusBarUtils.translucent(this);
        StatusBarUtils.lightMode(this);
        StatusBarUtils.setColor(this, R.drawable.d_shape_color);
    }

    @Override
    public void handleIntent(Bundle savedInstanceState) {
        viewPager = ((BZViewPager) findViewById(R.id.vp_main));

        // With only four pages, a limit of 4 keeps every tab fragment alive once it has been
        // created.
        viewPager.setOffscreenPageLimit(4); // 预加载viewpager
        // 采用lazy加载方式
        List<Fragment> viewList = new ArrayList<>();
        // The order here fixes the page indexes used by setCurrentItem and selectTab: 0 home, 1
        // category, 2 data, 3 own.
        viewList.add(new HomeFrag().setLazyLoadEnabled(true).setPendingLoadCount(1));
        viewList.add(new CategoryFragment().setLazyLoadEnabled(true).setPendingLoadCount(1));
        viewList.add(new DataFragment().setLazyLoadEnabled(true).setPendingLoadCount(1));
        viewList.add(new OwnFrag().setLazyLoadEnabled(true).setPendingLoadCount(1));

        viewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), viewList));

        // Swiping is off, so the page only changes through the bottom bar, selectTab or
        // selectHomeTab, each of which also keeps the icons in step.
        viewPager.setScrollingEnabled(false);

        // Any non-empty s_own extra opens on tab 3 through selectTab. That path skips both the
        // token check and fetchUserInfo.
        if (!EmptyCheck.isEmpty(getIntent().getStringExtra("s_own"))) {
            selectTab(3);
        }

        // rl_release is registered too, but it only opens the release dialog and has no page of
        // its own.
        setOnClickListenersByIds(this, R.id.rl_home, R.id.rl_cate, R.id.rl_release, R.id.rl_data, R.id.rl_mine);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back key-down is handled here, so holding the key does not
        // count as two presses.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            Fragment fragment = ((BaseFragmentPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
            // This applies only when the current page is a visible framework BaseFragment;
            // otherwise back falls through to the superclass.
            if (fragment instanceof BaseFragment && fragment.isVisible()) {

                // With lastBackPressTime 0, a press at 10000 ms shows the toast and stores 10000.
                // A second press at 11500 ms is only 1500 ms later, so the activity finishes. A
                // press at 12500 ms would instead toast again and restart the window.
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    ToastUtil.show("再按一次退出");
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cate:
                viewPager.setCurrentItem(1);
                loadTabIcon(R.drawable.ic_home_normal, findViewById(R.id.iv_home));
                loadTabIcon(R.drawable.ic_cate_selected, findViewById(R.id.iv_cate));
                loadTabIcon(R.drawable.ic_data_normal, findViewById(R.id.iv_data));
                loadTabIcon(R.drawable.ic_mine_normal, findViewById(R.id.iv_mine));
                // Every tab switch, but not the release button, refreshes user info, so grade and
                // certification changes surface while moving between tabs.
                fetchUserInfo();
                break;
            case R.id.rl_data:
                // The data guide is queued before the page switch and flagged at once, so it
                // appears only on the first visit to the data tab.
                Map<String, Object> data = readPreferences("first_info", "s_guide_data");
                if (EmptyCheck.isEmpty(data.get("s_guide_data"))) {
                    showDialog(DIALOG_SCAN_GUIDE_DATA);
                    writePreferences("first_info", new String[]{"s_guide_data"}, new Object[]{"first"});
                }
                viewPager.setCurrentItem(2);
                loadTabIcon(R.drawable.ic_home_normal, findViewById(R.id.iv_home));
                loadTabIcon(R.drawable.ic_cate_normal, findViewById(R.id.iv_cate));
                loadTabIcon(R.drawable.ic_data_selected, findViewById(R.id.iv_data));
                loadTabIcon(R.drawable.ic_mine_normal, findViewById(R.id.iv_mine));
                fetchUserInfo();
                break;
            case R.id.rl_home:
                viewPager.setCurrentItem(0);
                loadTabIcon(R.drawable.ic_home_selected, findViewById(R.id.iv_home));
                loadTabIcon(R.drawable.ic_cate_normal, findViewById(R.id.iv_cate));
                loadTabIcon(R.drawable.ic_data_normal, findViewById(R.id.iv_data));
                loadTabIcon(R.drawable.ic_mine_normal, findViewById(R.id.iv_mine));
                fetchUserInfo();
                break;
            case R.id.rl_mine:
                // With no stored token the own tab is never shown. If a class is registered in
                // ClassHolder, all "app_info" preferences are cleared and that activity is
                // launched. Either way the method returns, leaving the current page and icons
                // unchanged.
                if (TextUtils.isEmpty((String) readPreferences("app_info", "s_user_token").get("s_user_token"))) {
                    if (ClassHolder.registeredClass != null) {
                        getPreferenceEditor("app_info").clear().commit();
                        launchActivity(ClassHolder.registeredClass, false);
                    }
                    return;
                }
                viewPager.setCurrentItem(3);
                loadTabIcon(R.drawable.ic_home_normal, findViewById(R.id.iv_home));
                loadTabIcon(R.drawable.ic_cate_normal, findViewById(R.id.iv_cate));
                loadTabIcon(R.drawable.ic_data_normal, findViewById(R.id.iv_data));
                loadTabIcon(R.drawable.ic_mine_selected, findViewById(R.id.iv_mine));
                fetchUserInfo();
                break;
            case R.id.rl_release:
                showDialog(DIALOG_SCAN);
                break;
        }
    }

    /**
     * This does the same page and icon update as the bar clicks, but without fetchUserInfo or the
     * token check for tab 3. Indexes outside 0 to 3 do nothing.
     */
    public void selectTab(int index) {
        switch(index) {
            case 0:
                viewPager.setCurrentItem(0);
                loadTabIcon(R.drawable.ic_home_selected, findViewById(R.id.iv_home));
                loadTabIcon(R.drawable.ic_cate_normal, findViewById(R.id.iv_cate));
                loadTabIcon(R.drawable.ic_data_normal, findViewById(R.id.iv_data));
                loadTabIcon(R.drawable.ic_mine_normal, findViewById(R.id.iv_mine));
                break;
            case 1:
                viewPager.setCurrentItem(1);
                loadTabIcon(R.drawable.ic_home_normal, findViewById(R.id.iv_home));
                loadTabIcon(R.drawable.ic_cate_selected, findViewById(R.id.iv_cate));
                loadTabIcon(R.drawable.ic_data_normal, findViewById(R.id.iv_data));
                loadTabIcon(R.drawable.ic_mine_normal, findViewById(R.id.iv_mine));
                break;
            case 2:
                viewPager.setCurrentItem(2);
                loadTabIcon(R.drawable.ic_home_normal, findViewById(R.id.iv_home));
                loadTabIcon(R.drawable.ic_cate_normal, findViewById(R.id.iv_cate));
                loadTabIcon(R.drawable.ic_data_selected, findViewById(R.id.iv_data));
                loadTabIcon(R.drawable.ic_mine_normal, findViewById(R.id.iv_mine));
                break;
            case 3:
                viewPager.setCurrentItem(3);
                loadTabIcon(R.drawable.ic_home_normal, findViewById(R.id.iv_home));
                loadTabIcon(R.drawable.ic_cate_normal, findViewById(R.id.iv_cate));
                loadTabIcon(R.drawable.ic_data_normal, findViewById(R.id.iv_data));
                loadTabIcon(R.drawable.ic_mine_selected, findViewById(R.id.iv_mine));
                break;
        }
    }

    /** 加载图标 */
    private void loadTabIcon(Object res, View img) {
        // The icon is loaded as a drawable resource through the shared image loader; the view
        // passed in must be an ImageView.
        ImageLoader2.getInstance().display(res, (ImageView) img, ImageLoader2.ImageSource.DRAWABLE);
    }

    /**
     * Ids for the activity's managed dialogs; onCreateDialog maps each id to one dialog class.
     */
    private static final int DIALOG_SCAN = 1;
    private static final int DIALOG_CERTIFICATION = 2;
    private static final int DIALOG_GRADE = 3;
    private static final int DIALOG_SCAN_GUIDE = 4;
    private static final int DIALOG_SCAN_GUIDE_DATA = 5;

    /**
     * Android calls this once per id and reuses the returned dialog on later showDialog calls, so
     * data that changes between shows is applied in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_SCAN:
                // 点击中间发布弹框
                return new ReleaseDialog(this);
            case DIALOG_CERTIFICATION:
                // 企业认证弹框
                return new CertificationDialog(this);
            case DIALOG_GRADE:
                // 升级弹框
                return new GradeUpDialog(this);
            case DIALOG_SCAN_GUIDE:
                // 首页引导
                return new ImageGuideDialog(this).showImage(R.drawable.ic_guide_main);
            case DIALOG_SCAN_GUIDE_DATA:
                // 数据页引导
                return new ImageGuideDialog(this).showImage(R.drawable.ic_guide_data);
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // This runs before every show and pushes the companyStateFlag or groupId that onResponse
        // set just before calling showDialog.
        switch (id) {
            case DIALOG_CERTIFICATION:
                ((CertificationDialog) dialog).showResult(companyStateFlag);
                break;
            case DIALOG_GRADE:
                ((GradeUpDialog) dialog).setGrade(groupId);
                break;
        }
    }

    private void fetchUserInfo() {
        // Without a stored token nothing is requested, so signed-out users never see the grade or
        // certification dialogs.
        if (!EmptyCheck.isEmpty(readPreferences("app_info", "s_user_token").get("s_user_token"))) {
            // This activity is both the context and the callback, so the reply arrives in
            // onResponse or onError.
            RequestBuilder.create(this, this)
                    .request(ApiUrls.buildUrl("userInfo"),
                            new ParamMap(new String[]{ "user_token" }, new String[]{ DataUtil.toStr(readPreferences("app_info", "s_user_token").get("s_user_token")) }));
        }
    }

    /**
     * This gives the same result as selectTab(0).
     */
    public void selectHomeTab() {
        viewPager.setCurrentItem(0);
        loadTabIcon(R.drawable.ic_home_selected, findViewById(R.id.iv_home));
        loadTabIcon(R.drawable.ic_cate_normal, findViewById(R.id.iv_cate));
        loadTabIcon(R.drawable.ic_data_normal, findViewById(R.id.iv_data));
        loadTabIcon(R.drawable.ic_mine_normal, findViewById(R.id.iv_mine));
    }

    /**
     * groupId and companyStateFlag carry values from onResponse to onPrepareDialog; they are
     * assigned before the matching showDialog call.
     */
    private int groupId;
    private boolean companyStateFlag;

    @Override
    public void onResponse(String response, int what, ParamMap paramMap, Object... objects) {
        Map<String, Object> data = (Map<String, Object>) JsonUtil.parse(response).get("result");
        // A response without a "result" object changes nothing and saves nothing.
        if (data != null) {
            // 判断是群组升级还是企业认证
            if (!DataUtil.toStr(data.get("group_id")).equals(DataUtil.toStr(readPreferences("app_info", "s_user_grade").get("s_user_grade")))) {
                // 群组升级
                groupId = DataUtil.toInt(data.get("group_id"));
                // If the stored grade is "1" and the server returns group_id 2, "2" differs from
                // "1", so the grade dialog opens with groupId 2.
                showDialog(DIALOG_GRADE);
            }
            // If the stored state is "0", a new "1" shows the approved dialog and a new "4" shows
            // the rejected one. A new "2" shows nothing, but it is still saved below.
            if (!DataUtil.toStr(data.get("company_state")).equals(DataUtil.toStr(readPreferences("app_info", "s_company_state").get("s_company_state")))) {
                if (DataUtil.toStr(data.get("company_state")).equals("1")) {
                    // 认证通过
                    companyStateFlag = true;
                    showDialog(DIALOG_CERTIFICATION);
                } else if (DataUtil.toStr(data.get("company_state")).equals("4")) {
                    // 认证未通过
                    companyStateFlag = false;
                    showDialog(DIALOG_CERTIFICATION);
                }
            }
            // Saving the returned values means the same grade or state does not trigger a dialog
            // again on the next fetch.
            writePreferences("app_info", new String[]{"s_user_grade", "s_company_state"}, new Object[]{data.get("group_id"), data.get("company_state")});
        }
    }

    /**
     * Failed requests leave the stored values and the dialogs untouched.
     */
    @Override
    public void onError(VolleyError error, int what, ParamMap paramMap, Object... objects) {
    }
}
