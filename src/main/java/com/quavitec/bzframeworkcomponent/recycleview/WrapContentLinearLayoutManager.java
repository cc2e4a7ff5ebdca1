package com.quavitec.bzframeworkcomponent.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The default layout manager of the framework's recycler lists: vertical, items wrap their content.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
