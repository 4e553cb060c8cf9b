// Stand-in for Banner 1.x's OnBannerListener (com.youth.banner.listener); only 2.x, with another
// API, is served: told the position of the banner page that was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
