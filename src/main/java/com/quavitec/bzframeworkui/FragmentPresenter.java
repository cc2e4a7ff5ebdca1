package com.quavitec.bzframeworkui;

/**
 * Attached by a {@link PresenterHost} to each {@link BaseFragment} it hosts.
 */
public interface FragmentPresenter {
    void attach(PresenterHost host, BaseFragment fragment);
}
