package com.quavitec.bzframeworkcomponent.listview;

/**
 * Called when the user pulls a list to refresh it.
 */
public interface ListRefreshListener {
    void onRefresh();
}
