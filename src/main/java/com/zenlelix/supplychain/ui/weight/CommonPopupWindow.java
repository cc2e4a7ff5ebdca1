package com.zenlelix.supplychain.ui.weight;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Popup window shown over the screen a fragment manager holds: centred on the view of the last
 * added fragment that has one.
 */
public class CommonPopupWindow extends PopupWindow {

    public void show(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).getView() != null) {
                showAtLocation(fragments.get(i).getView(), Gravity.CENTER, 0, 0);
                return;
            }
        }
    }
}
