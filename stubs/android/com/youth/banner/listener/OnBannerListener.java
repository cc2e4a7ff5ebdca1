// Stand-in for Banner 1.x's OnBannerListener: told the (0-based) page a tap hit.
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
