/*
 * Shows two swipeable pages, a message list and an article list, under a tab bar whose two tabs
 * swap between selected and normal icons. The tabs are filled from the pager first, then their
 * text and icons are set by position, so index 0 must stay the recommended page and index 1 the
 * quotes page. Each tab's inner view is reached by reflection to lay icon and text side by side
 * with no bottom gap under the text. That adjustment is made once at setup and again after every
 * icon swap on selection.
 */
package com.zenlelix.supplychain.ui.home;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavitec.bzframeworkcomponent.viewpager.BaseFragmentPagerAdapter;
import com.quavitec.util.ReflectUtil;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 冻品头条：推荐与行情两个标签页
 */
public class HeadlineFrag extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.lay_message;
    }

    @Override
    protected void initView() {
        setBarTitle("冻品头条");
        ViewPager mViewPager = findView(R.id.vp);
        // A limit of 3 is above the page count of 2, so both child fragments stay alive while the
        // user switches tabs.
        mViewPager.setOffscreenPageLimit(3);

        // List order fixes tab order: position 0 gets the recommended text and icons, and position
        // 1 gets the quotes ones, both below and in the selection switch.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MessageListFragment());
        fragments.add(new ArticleListFrag());

        mViewPager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), fragments));

        final TabLayout mTabLayout = findView(R.id.tabs);
        // With autoRefresh false, the tabs are not rebuilt when the adapter's data changes, so the
        // texts and icons set just below are not overwritten.
        mTabLayout.setupWithViewPager(mViewPager, false);
        // Tab 0 starts with the selected icon because it is the page shown first; the listener
        // below only runs on later selections.
        mTabLayout.getTabAt(0).setText("推荐").setIcon(R.drawable.ic_recommend_select);
        mTabLayout.getTabAt(1).setText("行情").setIcon(R.drawable.ic_quotes_normal);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The loop only finds the selected index, then works on that one tab. For example,
                // selecting tab 1 sets tab 0 to the normal icon and tab 1 to the selected icon.
                int tabCount = mTabLayout.getTabCount();
                int tabPosition = tab.getPosition();
                for (int i = 0; i < tabCount; i++) {
                    if (i == tabPosition) {
                        switch (i) {
                            case 0:
                                tab.setIcon(R.drawable.ic_recommend_select);
                                mTabLayout.getTabAt(1).setIcon(R.drawable.ic_quotes_normal);
                                break;
                            case 1:
                                mTabLayout.getTabAt(0).setIcon(R.drawable.ic_recommend_normal);
                                tab.setIcon(R.drawable.ic_quotes_select);
                                break;
                            default:
                                break;
                        }
                        // Both tabs are adjusted again after the icon change, so the horizontal
                        // layout and zero bottom margin are restored on both.
                        removeTabBottomMargin(mTabLayout.getTabAt(0));
                        removeTabBottomMargin(mTabLayout.getTabAt(1));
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

        // First pass for the initial tabs, since the selection listener has not fired yet.
        removeTabBottomMargin(mTabLayout.getTabAt(0));
        removeTabBottomMargin(mTabLayout.getTabAt(1));

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Reads the tab's private "mView" field by reflection and treats it as a LinearLayout. It
     * turns that view horizontal so icon and text share a row, then zeroes the bottom margin of
     * its first child.
     */
    private void removeTabBottomMargin(TabLayout.Tab tab) {
        LinearLayout mTabView = ((LinearLayout) ReflectUtil.getField(tab, TabLayout.Tab.class, "mView"));
        mTabView.setOrientation(LinearLayout.HORIZONTAL);
        View mTextView = mTabView.getChildAt(0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTextView.getLayoutParams();
        params.bottomMargin = 0;
        mTextView.setLayoutParams(params);
    }
}
