/*
 * Hosts a two-page browse-history screen: a ViewPager holding a FootprintFrag (given s_system_bar
 * "1") and a SearchHistoryFragment, driven by a TabLayout whose tab icons swap between selected
 * and normal drawables. The two toolbar menu items added in onCreateOptionsMenu, clear and edit,
 * are shown only while the first tab is selected. Pressing them posts EventBus messages tagged
 * with this class's simple name. Messages with flags 800003 and 800004 then reshape those same
 * items by menu index 0 and 1. The index lookups rely on the items being added in that order.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavitec.util.DataUtil;
import com.quavitec.util.ReflectUtil;
import com.quavitec.bzframeworkcomponent.viewpager.BaseFragmentPagerAdapter;
import com.quavitec.event.EventMessage;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.BaseFragment;
import com.zenlelix.supplychain.ui.own.FootprintFrag;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BrowseHistoryFrag extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.lay_history;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        setBarTitle("浏览历史");
        final ViewPager viewPager = findView(R.id.vp);
        // A limit of 3 is more than the two pages, so neither page is destroyed when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(3);

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new FootprintFrag().withArguments(new String[]{"s_system_bar"}, new Object[]{"1"}));
        fragments.add(new SearchHistoryFragment());
        viewPager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), fragments));

        final TabLayout tabLayout = findView(R.id.tabs);
        // The tabs are created from the adapter here, so getTabAt(0) and getTabAt(1) only return
        // tabs after this call and only while the adapter holds two fragments.
        tabLayout.setupWithViewPager(viewPager, true);
        TabLayout.Tab tab0 = tabLayout.getTabAt(0);
        tab0.setText("历史").setIcon(R.drawable.ic_history_select);
        TabLayout.Tab tab1 = tabLayout.getTabAt(1);
        tab1.setText("搜索").setIcon(R.drawable.ic_search_history_normal);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Index 0 and 1 follow the order in which onCreateOptionsMenu adds the clear and
                // edit items.
                MenuItem delete = getFlexibleBar().getMenu().getItem(0);
                MenuItem edit = getFlexibleBar().getMenu().getItem(1);
                int selectedItem = tab.getPosition();
                int itemCount = tabLayout.getTabCount();

                // Passing false switches pages without the scroll animation.
                viewPager.setCurrentItem(selectedItem, false);

                // The loop acts only on the selected index, so the switch runs once per selection.
                // For position 1 the first tab gets its normal icon and both menu items are
                // hidden.
                for (int i = 0; i < itemCount; i++) {
                    if (i == selectedItem) {
                        switch (i) {
                            case 0:
                                tab.setIcon(R.drawable.ic_history_select);
                                TabLayout.Tab tab1 = tabLayout.getTabAt(1);
                                tab1.setIcon(R.drawable.ic_search_history_normal);
                                delete.setVisible(true);
                                edit.setVisible(true);
                                break;
                            case 1:
                                TabLayout.Tab tab0 = tabLayout.getTabAt(0);
                                tab0.setIcon(R.drawable.ic_history_normal);
                                tab.setIcon(R.drawable.ic_search_history_select);
                                delete.setVisible(false);
                                edit.setVisible(false);
                                break;
                        }
                        // Both tabs are reshaped after each icon change, not just the one that was
                        // touched.
                        removeTabMargin(tabLayout.getTabAt(0));
                        removeTabMargin(tabLayout.getTabAt(1));
                        break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Applied once at setup so the initial icons sit beside the text before any tab is
        // selected.
        removeTabMargin(tabLayout.getTabAt(0));
        removeTabMargin(tabLayout.getTabAt(1));
    }

    // Lays the tab's icon out beside its text instead of above it.
    private void removeTabMargin(TabLayout.Tab tab) {
        // Reads the private mView field of TabLayout.Tab by name and casts it to LinearLayout. A
        // renamed field or a different view type would fail here.
        LinearLayout relativeLayout = (LinearLayout) ReflectUtil.getField(tab, TabLayout.Tab.class, "mView");
        relativeLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Child 0 is taken as the text view. Its bottom margin is cleared so it lines up with the
        // icon in the horizontal row.
        View textView = relativeLayout.getChildAt(0);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        layoutParams.bottomMargin = 0;
        textView.setLayoutParams(layoutParams);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item ids 1 and 2 are the cases handled in onOptionsItemSelected, and the order values 0
        // and 1 fix their menu indices.
        menu.add(0, 1, 0, "清空").setIcon(R.drawable.ic_foot_deleate).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 2, 1, "编辑").setIcon(R.drawable.ic_own_foot_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to the superclass call, so the home item and unknown ids are
        // still handled there.
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
            case 1:
                EventBus.getDefault().post(EventMessage.create(BrowseHistoryFrag.class.getSimpleName(), 800001));
                break;
            case 2:
                EventBus.getDefault().post(EventMessage.create(BrowseHistoryFrag.class.getSimpleName(), 800002));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage event) {
        super.onReceivedEventMessageWithMain(event);
        // extras[0] is read as a boolean. True hides the clear item and turns the edit item into a
        // text-only cancel action; false restores the edit title and icon.
        if (event.getFlag() == 800003) {
            boolean flag = DataUtil.toBoolean(event.getExtras()[0]);
            getFlexibleBar().getMenu().getItem(0).setVisible(!flag);

            getFlexibleBar().getMenu().getItem(1).setTitle(flag ? "取消" : "编辑");
            if (flag) {
                getFlexibleBar().getMenu().getItem(1).setIcon(null);
            } else {
                getFlexibleBar().getMenu().getItem(1).setIcon(R.drawable.ic_own_foot_edit);
            }
        } else if (event.getFlag() == 800004) {
            // Resets both items to their default titles and icons and shows the clear item again,
            // whatever state they were in.
            MenuItem menuItem = getFlexibleBar().getMenu().getItem(0);
            menuItem.setTitle("清空");
            menuItem.setIcon(R.drawable.ic_foot_deleate);
            menuItem.setVisible(true);

            MenuItem menuItem1 = getFlexibleBar().getMenu().getItem(1);
            menuItem1.setTitle("编辑");
            menuItem1.setIcon(R.drawable.ic_own_foot_edit);
        }
    }

}
