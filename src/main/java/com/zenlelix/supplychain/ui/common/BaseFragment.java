/*
 * Gives empty defaults for the framework fragment's three hooks, so a subclass overrides only what
 * it needs; the layout id is 0 unless getLayoutId is overridden.
 */
package com.zenlelix.supplychain.ui.common;

import android.os.Bundle;

/**
 * 最普通Fragment
 */

public class BaseFragment extends com.quavitec.bzframeworkui.BaseFragment {


    /**
     * Fragment布局
     *
     * @return 布局资源id
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * 初始化Fragment布局
     */
    @Override
    protected void initView() {
    }

    /**
     * 初始化数据
     *
     * @param savedInstanceState 参数集合
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
