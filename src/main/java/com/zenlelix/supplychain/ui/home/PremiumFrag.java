/*
 * Shows a two-tab pager, SupplyListFrag4 under "供应" and SupplyListFrag3 under "求购", in the same
 * lay_release_supply_demand layout ReleaseFrag uses. initView builds the child fragments, sets the
 * adapter, binds the TabLayout to the pager, adds dividers between tabs and finally selects the
 * first tab. That order matters, because the tabs exist only after setupWithViewPager has read the
 * adapter's page titles.
 */
package com.zenlelix.supplychain.ui.home;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;

import com.quavitec.bzframeworkcomponent.viewpager.BZViewPager;
import com.quavitec.bzframeworkcomponent.viewpager.BaseFragmentPagerAdapter;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PremiumFrag extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.lay_release_supply_demand;
    }

    @Override
    protected void initView() {
        setBarTitle("优质推荐");
        BZViewPager vp = findView(R.id.vp);
        List<Fragment> fragList = new ArrayList<>();
        fragList.add(new SupplyListFrag4());
        fragList.add(new SupplyListFrag3());

        vp.setAdapter(new PremiumTabAdapter(getChildFragmentManager(), fragList));

        TabLayout tab = findView(R.id.tab_release_supply);
        // Creates one tab per adapter page, using getPageTitle, so the adapter must already be
        // set. The false argument means the tabs are not rebuilt automatically if the adapter's
        // data changes.
        tab.setupWithViewPager(vp, false);
        // The TabLayout's first child is the strip that holds the tab views. The cast assumes it
        // is a LinearLayout so middle dividers can be drawn.
        LinearLayout llTabGroup = (LinearLayout) tab.getChildAt(0);
        llTabGroup.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        llTabGroup.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.d_shape_line));
        tabSelect();
    }

    private class PremiumTabAdapter extends BaseFragmentPagerAdapter {
        /**
         * Indexed by page position, so the order must match fragList. Adding a third fragment
         * without a third title makes getPageTitle throw.
         */
        private final String[] titles = new String[]{"供应", "求购"};

        PremiumTabAdapter(FragmentManager fm, List<Fragment> fragList) {
            super(fm, fragList);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private void tabSelect() {
        TabLayout tabLayout = findView(R.id.tab_release_supply);
        // Only works after setupWithViewPager, since getTabAt(0) is null while there are no tabs.
        tabLayout.getTabAt(0).select();
    }
}
