package com.quavitec.bzframeworkui;

/**
 * A host of fragments that may give them a {@link FragmentPresenter}.
 */
public interface PresenterHost {
    /**
     * @return The presenter attached to each {@link BaseFragment} before its initView, or {@code null}.
     */
    FragmentPresenter getFragmentPresenter();
}
