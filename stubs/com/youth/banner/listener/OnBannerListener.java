/* Stand-in for the banner view library's OnBannerListener (written from this app's callers): told which page was tapped. */
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
