// Stand-in for banner 1.x (not served here): called with the position of the tapped banner page.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
