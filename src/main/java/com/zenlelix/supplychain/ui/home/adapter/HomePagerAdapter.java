/*
 * Supplies the home pager with a supply list at position 0 and a demand list at position 1;
 * pageCount from the constructor sets the number of positions.
 */
package com.zenlelix.supplychain.ui.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenlelix.supplychain.ui.home.DemandListFrag2;
import com.zenlelix.supplychain.ui.home.SupplyListFrag;

import java.util.HashMap;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private int pageCount;

    public HomePagerAdapter(FragmentManager fm,int pageCount) {
        super(fm);
        this.pageCount=pageCount;
    }
    public Fragment getItem(int id) {    return createFragment(id);    }
    public int getCount() {
        return this.pageCount;
    }

    private HashMap<Integer, Fragment> mCachedFragment = new HashMap<Integer, Fragment>();
    /**
     * Each id is built at most once; later calls return the cached instance. Ids other than 0 and
     * 1 leave the fragment null, and that null is stored too.
     */
    private Fragment createFragment(int id) {
        Fragment fragment = (Fragment) this.mCachedFragment.get(Integer.valueOf(id));
        if (fragment == null) {
            switch (id) {
                case 0:
                    fragment = new SupplyListFrag();
                    break;
                case 1:
                    // Falls into the default branch, which only breaks.
                    fragment = new DemandListFrag2();
                default:
                    break;
            }
            this.mCachedFragment.put(Integer.valueOf(id), fragment);
        }
        return fragment;
    }
}
