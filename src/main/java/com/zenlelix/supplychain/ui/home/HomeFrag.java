/*
 * Builds the home screen: an ad banner, a flipping headline ticker, shortcut entries and a two-tab
 * pager of supply and demand lists inside a pull-to-refresh layout. loadData sends two requests
 * whose results come back to onResult by request code, 1 for banner slides and 4 for headlines.
 * The delayed run() request is the only other request sent here; it lands in the default branch,
 * which opens dialog 2 when company details are incomplete. Pull-to-refresh reloads both requests
 * and posts "refresh_home_list" to the list pages, and the spinner is stopped only when
 * "refresh_home_list_done" comes back. Refresh is allowed only while the app bar is fully
 * expanded.
 */
package com.zenlelix.supplychain.ui.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.quavitec.net.ParamMap;
import com.quavitec.util.DataUtil;
import com.quavitec.utils.ScreenUtils;
import com.quavitec.util.JsonUtil;
import com.quavitec.util.ViewUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.home.adapter.HomePagerAdapter;
import com.zenlelix.supplychain.ui.own.CompanyInformationFrag;
import com.zenlelix.supplychain.ui.own.OwnActivity;
import com.zenlelix.supplychain.ui.weight.GlideImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Runnable is implemented so the fragment itself can be posted as the delayed user-info check.
 */
public class HomeFrag extends BaseRequestFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, Runnable {

    /** 供应/求购列表切换 */
    ViewPager viewPager;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout2;
    private SwipeRefreshLayout refreshLayout;

    private ViewFlipper viewFlipper;

    /**
     * imageUrls, linkUrls and titles are parallel lists filled in one loop, so index i in each
     * describes the same slide; the banner click reads linkUrls and titles by that index.
     */
    private List<String> imageUrls;
    private List<String> linkUrls;
    private List<String> titles;
    Banner banner;

    @Override
    protected int getLayoutId() {
        return R.layout.lay_home_shopping;
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        // The shared title bar is hidden; the layout supplies its own header with search and
        // icons.
        getFlexibleBar().setVisibility(View.GONE);
        viewPager = findView(R.id.vp_list);
        tabLayout = findView(R.id.tab_release_supply);

        appBarLayout2 = findView(R.id.appbar_layout);
        refreshLayout = findView(R.id.srl_root);
        // Spinner scales in and moves from -20 to 100 pixels, so it starts just above the top
        // edge.
        refreshLayout.setProgressViewOffset(true, -20, 100);
        refreshLayout.setColorSchemeResources(R.color.color_24c360, R.color.color_24c360);
        refreshLayout.setOnRefreshListener(this);
        appBarLayout2.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded; any negative value, e.g. -50
                // while partly collapsed, turns refresh off so a downward drag expands the bar
                // instead of refreshing.
                if (verticalOffset >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        tabLayout.addTab(tabLayout.newTab().setText("供应列表"));
        tabLayout.addTab(tabLayout.newTab().setText("求购列表"));
        // The adapter is given the tab count, 2, so its pages match the two tabs added just above.
        viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager(), tabLayout.getTabCount()));
        // Swiping a page moves the tab indicator, and tapping a tab jumps to the page without
        // animation, which keeps the two in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(),false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Must run after the tabs exist, since it only changes tab views already in the strip.
        adjustTabStripMargins(tabLayout);

        // The stored value is a number of minutes. For example "5" gives 5 * 1000 * 60 = 300000 ms
        // before run() is called. When no value is stored, no check is scheduled. The product is
        // int arithmetic, so values above 35791 minutes overflow.
        Object time = readPreferences("app_info", new String[]{"s_user_perfect_time"}).get("s_user_perfect_time");
        if (!EmptyCheck.isEmpty(new Object[]{time})) {
            postDelayed((Runnable) this, DataUtil.toInt(time) * 1000 * 60);
        }

        viewFlipper = findView(R.id.vf);
        // Flipping starts while the flipper is still empty; headline views are added later in
        // onResult code 4.
        viewFlipper.startFlipping();

        // Every listed view routes to onClick, which tells them apart by id.
        setOnClickListeners(this, new View[]{findView(R.id.ll_message), findView(R.id.lin_header_supply_demand),
                findView(R.id.lin_header_supply), findView(R.id.lin_header_demand), findView(R.id.rl_search),
                findView(R.id.iv_msg), findView(R.id.iv_history)});
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // A width of -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
        ViewUtil.setSize(findView(R.id.rl_search), -1, 60f);

        banner = findView(R.id.banner);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Only positions inside the loaded link list open a page: OwnActivity hosting
                // ListTitleFrag with that slide's link and title, and b_web_close false.
                if (position < linkUrls.size()) {
                    launchActivity(OwnActivity.class,
                            new String[]{"what_ultimate_key", "ultimate_jump_class", "s_web_load_url", "b_web_close", "s_title_name"},
                            new Object[]{"key_ultimate_frag_jump", ListTitleFrag.class, linkUrls.get(position), false, titles.get(position)}, false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Search, the supply-and-demand entry, headlines, messages and history first need a user
        // token and call logout() when it is empty. The plain supply and demand list entries open
        // without that check.
        switch (v.getId()) {
            case R.id.rl_search:
                /**搜索*/
                if (isAnyEmpty(new Object[]{getUserToken()})) {
                    logout();
                } else {
                    launchActivity(SearchActivity.class,
                            new String[]{"what_ultimate_key", "ultimate_jump_class"},
                            new Object[]{"key_ultimate_frag_jump", SearchFragment.class}, false);
                }
                break;
            case R.id.lin_header_supply_demand:
                if (isAnyEmpty(new Object[]{getUserToken()})) {
                    logout();
                } else {
                    launchActivity(ShoppingAct.class,
                            new String[]{"what_ultimate_key", "ultimate_jump_class"},
                            new Object[]{"key_ultimate_frag_jump", PremiumFrag.class}, false);
                }
                break;
            case R.id.lin_header_supply:
                /**供应列表*/
                launchActivity(ShoppingAct.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", SupplyListFragment.class}, false);
                break;
            case R.id.lin_header_demand:
                /**求购列表*/
                launchActivity(ShoppingAct.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", SupplyListFrag2.class}, false);
                break;
            case R.id.ll_message:
                /**头条*/
                if (isAnyEmpty(new Object[]{getUserToken()})) {
                    logout();
                } else {
                    launchActivity(ShoppingAct.class,
                            new String[]{"what_ultimate_key", "ultimate_jump_class"},
                            new Object[]{"key_ultimate_frag_jump", HeadlineFrag.class}, false);
                }
                break;
            case R.id.iv_msg:
                /**消息推送*/
                if (isAnyEmpty(new Object[]{getUserToken()})) {
                    logout();
                } else {
                    launchActivity(ShoppingAct.class,
                            new String[]{"what_ultimate_key", "ultimate_jump_class"},
                            new Object[]{"key_ultimate_frag_jump", InteractiveMessageFrag.class}, false);
                }
                break;
            case R.id.iv_history:
               /**浏览历史*/
                if (isAnyEmpty(new Object[]{getUserToken()})) {
                    logout();
                } else {
                    launchActivity(ShoppingAct.class,
                            new String[]{"what_ultimate_key", "ultimate_jump_class"},
                            new Object[]{"key_ultimate_frag_jump", BrowseHistoryFrag.class}, false);
                }
                break;
        }
    }

    @Override
    public void loadData() {
        /**首页轮播图*/
        request(ApiUrls.buildUrl("specialAd"), 0,
                new ParamMap(new String[]{"ad_code"}, new String[]{"ad_home_slide"})
                , 1, new Object[0]);
        /**头条信息*/
        request(ApiUrls.buildUrl("articleList"), 0,
                new ParamMap(new String[]{"article_class_id"}, new String[]{"1"})
                , 4, new Object[0]);
    }

    @Override
    public void onResult(String result, int requestCode, Object... params) {
        switch (requestCode) {
            case 1:
                Map<String, Object> map = JsonUtil.toMap(result);
                // An empty result or empty ad_body hides the banner and returns early, leaving any
                // earlier slide lists as they were.
                if (EmptyCheck.isEmpty(new Object[]{map.get("result")})) {
                    banner.setVisibility(View.GONE);
                    return;
                }
                Map<String, Object> ad_body_map = (Map<String, Object>) map.get("result");
                if (EmptyCheck.isEmpty(new Object[]{ad_body_map.get("ad_body")})) {
                    banner.setVisibility(View.GONE);
                    return;
                }
                List<Map<String, Object>> ad_body_list = (List<Map<String, Object>>) ad_body_map.get("ad_body");
                // New lists on each load, so a refresh replaces the slides instead of adding to
                // them; each ad entry adds exactly one element to all three lists.
                imageUrls = new ArrayList<>();
                linkUrls = new ArrayList<>();
                titles = new ArrayList<>();
                for (Map<String, Object> mad_body_map : ad_body_list) {
                    imageUrls.add(DataUtil.toStr(mad_body_map.get("ad_slide_image")));
                    linkUrls.add(DataUtil.toStr(mad_body_map.get("ad_slide_url")));
                    titles.add(DataUtil.toStr(mad_body_map.get("ad_slide_info")));
                }
                banner.setVisibility(View.VISIBLE);
                //设置是否自动轮播（不设置则默认自动）
                banner.isAutoPlay(true);
                //设置轮播时间
                banner.setDelayTime(3000);
                //设置图片加载器
                banner.setImageLoader(new GlideImageLoader());
                //设置图片网址或地址的集合
                banner.setImages(imageUrls);
                //设置指示器样式
                banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
                //设置指示器位置（当banner模式中有指示器时）
                banner.setIndicatorGravity(BannerConfig.CENTER);
                //banner设置方法全部调用完毕时最后调用
                banner.start();
                break;
            case 4:
                Map<String, Object> map1 = JsonUtil.toMap(result);
                List<Map<String, Object>> list = (List<Map<String, Object>>) map1.get("result");
                // The article body is kept in the view tag. Each title becomes one line in the
                // flipper, cut with an ellipsis. A refresh replaces the earlier titles.
                viewFlipper.removeAllViews();
                if (!EmptyCheck.isEmptyList(list)) {
                    for (Map<String, Object> map2 : list) {
                        TextView textView = new TextView(getActivity());
                        textView.setText(DataUtil.toStr(map2.get("article_title")));
                        textView.setTag(map2.get("article_body"));
                        // Without a unit, TextView.setTextSize reads 14 as scaled pixels.
                        textView.setTextSize(14);
                        textView.setSingleLine();
                        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setTextColor(getResources().getColor(R.color.color_333333));
                        viewFlipper.addView(textView);
                    }
                }
                break;
            default:
                // Any request code other than 1 and 4 comes here. Dialog 2 is shown when any one
                // of the four company fields is empty.
                Map<String, Object> baseMap1 = JsonUtil.toMap(result);
                Map<String, Object> dataMap = (Map<String, Object>) baseMap1.get("result");
                if (EmptyCheck.isEmpty(new Object[]{dataMap.get("company_name")})
                        || EmptyCheck.isEmpty(new Object[]{dataMap.get("company_contacts_user")})
                        || EmptyCheck.isEmpty(new Object[]{dataMap.get("region_value")})
                        || EmptyCheck.isEmpty(new Object[]{dataMap.get("company_contacts_list")})) {
                    showDialog(2);
                }
                break;
        }
    }

    /**
     * 延时拉取用户信息，用于检查公司资料是否完善
     */
    @Override
    public void run() {
        // Sends the user-info request with the current token. It is posted once from initView and
        // never reposted, so the check runs once per view setup.
        request(ApiUrls.buildUrl("userInfo"), new ParamMap(
                new String[]{"user_token"}, new String[]{getUserToken()})
                , new Object[0]);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object data) {
        switch (id) {
            case 2:
                // Only the title is set here; the message, colours and button handler are applied
                // in onDialogShown each time dialog 2 is shown.
                return new CommonDialog(getContext()).setTitle("提示");
        }
        return super.onCreateDialog(id, args, data);
    }

    @Override
    protected void onDialogShown(int id, Dialog dialog, Bundle args, Object data) {
        switch (id) {
            case 2:
                CommonDialog commonDialog = (CommonDialog) dialog;
                commonDialog.setPositiveText("去完善");
                commonDialog.setMessage("您的公司资料还未完善");
                commonDialog.setMessageColor(getResColor(R.color.color_666666));
                commonDialog.setPositiveColor(getResColor(R.color.color_fa5757));
                commonDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View view, Object data, int which) {
                        // Only the positive button acts, opening CompanyInformationFrag in
                        // OwnActivity; any other button falls to default and does nothing here.
                        switch (view.getId()) {
                            default:
                                break;
                            case R.id.btn_positive:
                                launchActivity(OwnActivity.class,
                                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                                        new Object[]{"key_ultimate_frag_jump", CompanyInformationFrag.class}, false);
                                break;
                        }
                    }
                });
                break;
        }
    }

    /**
     * Finds the private "mTabStrip" field by reflection on the exact runtime class, since
     * getDeclaredField does not search superclasses. Each tab gets zero padding, width 0 with
     * weight 1 so the tabs share the leftover width equally, and 40dp margins on both sides. For
     * example, in a 360dp strip with two tabs, 4 × 40 = 160dp goes to margins and each tab gets
     * (360 − 160) / 2 = 100dp.
     */
    private void adjustTabStripMargins(TabLayout tabLayout) {
        LinearLayout mTabStrip = null;

        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        tabStrip.setAccessible(true);

        try {
            mTabStrip = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The dp value is converted to pixels and cut to an int.
        int margin_left = (int) ScreenUtils.dp2px(40);
        int margin_right = (int) ScreenUtils.dp2px(40);

        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tabView = mTabStrip.getChildAt(i);
            //clear padding
            tabView.setPadding(0, 0, 0, 0);
            //设置leftMargin 和 RightMargin
            LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            marginLayoutParams.leftMargin = margin_left;
            marginLayoutParams.rightMargin = margin_right;
            tabView.setLayoutParams(marginLayoutParams);
            tabView.invalidate();
        }
    }

    @Override
    public void onRefresh() {
        // Reloads this screen's banner and headlines, then posts event code 74040 so the list
        // pages reload as well.
        loadData();
        EventBus.getDefault().post(EventMessage.create("refresh_home_list", 74040));
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage event) {
        // Login and logout post the same list-refresh event so the lists reload for the new user;
        // the banner and headlines are not reloaded on these events.
        if (event.getName().equals("refresh_home_list_done")) {
            refreshLayout.setRefreshing(false);
        } else if (event.getName().equals("event_login_success")) {
            EventBus.getDefault().post(EventMessage.create("refresh_home_list", 74040));
        } else if (event.getName().equals("event_logout_success")) {
            EventBus.getDefault().post(EventMessage.create("refresh_home_list", 74040));
        }
    }

    @Override
    public void onStart() {
        // Autoplay follows the fragment's visible lifetime and is stopped again in onStop.
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }
}
