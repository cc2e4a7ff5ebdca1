/*
 * Publishing screen with two tabs, a supply form ("供应") and a demand form ("求购"), each given this
 * fragment's arguments. initView first checks the user token and, if it is missing, logs out and
 * navigates back before building any views. Otherwise it sets the adapter, binds the TabLayout,
 * adds dividers and opens the tab named by the i_position argument.
 */
package com.zenlelix.supplychain.ui.home;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;

import com.quavitec.util.DataUtil;
import com.quavitec.bzframeworkcomponent.viewpager.BZViewPager;
import com.quavitec.bzframeworkcomponent.viewpager.BaseFragmentPagerAdapter;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReleaseFrag extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.lay_release_supply_demand;
    }

    @Override
    protected void initView() {
        // Without a user token the session is cleared and the page is not built
        if (isAnyEmpty(getUserToken())) {
            logout();
            navigateBack(true);
            return;
        }
        setBarTitle("发布");
        BZViewPager vp = findView(R.id.vp);
        List<Fragment> fragList = new ArrayList<>();
        // Both children get this fragment's arguments, so whatever the caller passed, including
        // i_position, reaches both forms.
        fragList.add(new ReleaseSupplyFragment().withArguments(getArguments()));
        fragList.add(new ReleaseDemandFragment().withArguments(getArguments()));

        vp.setAdapter(new ReleaseTabAdapter(getChildFragmentManager(), fragList));

        TabLayout tab = findView(R.id.tab_release_supply);
        // Tabs are built from the adapter's titles here, which is why the adapter is set first.
        tab.setupWithViewPager(vp, false);
        LinearLayout llTabGroup = (LinearLayout) tab.getChildAt(0);
        llTabGroup.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        llTabGroup.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.d_shape_line));
        tabSelect();
    }

    private class ReleaseTabAdapter extends BaseFragmentPagerAdapter {
        /**
         * Position 0 is 供应 and position 1 is 求购, matching the order in fragList.
         */
        private final String[] titles = new String[]{"供应", "求购"};

        ReleaseTabAdapter(FragmentManager fm, List<Fragment> fragList) {
            super(fm, fragList);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private void tabSelect() {
        Map<String, Object> argMap = readArguments("i_position");
        TabLayout tabLayout = findView(R.id.tab_release_supply);
        // i_position chooses the opening tab: 1 opens 求购. An index outside 0..1 makes getTabAt
        // return null and select() throw.
        tabLayout.getTabAt(DataUtil.toInt(argMap.get("i_position"))).select();
    }
}
