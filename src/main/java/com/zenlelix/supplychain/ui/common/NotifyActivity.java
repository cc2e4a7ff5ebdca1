/*
 * Shows fragments by stacking them in the activity's content view. Each new fragment is added
 * once, and the one currently in the content container is hidden. The transaction goes on the back
 * stack unless no fragments exist yet; everything else comes from the push-handling base activity.
 */
package com.zenlelix.supplychain.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quavitec.common.EmptyCheck;

public class NotifyActivity extends PushBaseActivity {

    /**
     * 显示fragment
     *
     * @param fragment   fragment对象
     * @param args       参数绑定
     */
    @Override
    public void showFragment(Fragment fragment, Bundle args, boolean useContext) {
        //获取FragmentManager
        FragmentManager fm = getSupportFragmentManager();
        //拿到Fragment的类名
        String fragmentTag = fragment.getClass().getSimpleName();
        //开启事物
        FragmentTransaction transaction = fm.beginTransaction();
        // With an empty fragment list, the first fragment skips the back stack, so back does not
        // pop it off into an empty container.
        if (!EmptyCheck.isEmpty(fm.getFragments())) { //若是首个Fragment就不把其加入回退栈
            //把当前Fragment添加到栈中
            transaction.addToBackStack(fragmentTag);
        }
        //拿到当前的Fragment
        Fragment fr = fm.findFragmentById(android.R.id.content);
        //绑定到Fragment
        if (args != null) {
            fragment.setArguments(args);
        }
        //判断此Fragment是否已经添加
        if (!fragment.isAdded()) {
            // A fragment that is already attached is only shown again, not added a second time
            // under the same tag.
            transaction.add(android.R.id.content, fragment, fragmentTag);
        }
        //隐藏当前的Fragment
        if (fr != null) {
            transaction.hide(fr);
        }
        //显示新的Fragment
        transaction.show(fragment);
        //提交
        transaction.commitAllowingStateLoss();
    }
}
