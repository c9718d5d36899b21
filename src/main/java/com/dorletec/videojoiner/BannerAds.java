/*
 * Puts a banner ad into a given container through one shared instance, created on first use.
 */
package com.dorletec.videojoiner;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public final class BannerAds {
    public static BannerAds mBannerAds;

    /**
     * The first call creates the instance and every later call returns that same one.
     */
    public static BannerAds BannerKey() {
        if (mBannerAds == null)
            mBannerAds = new BannerAds();
        return mBannerAds;
    }

    /**
     * Each call adds a new AdView to the container, with the unit id from R.string.BannerAd, and
     * starts loading it.
     */
    public void Installation(Activity activity, LinearLayout banner_container) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getResources().getString(R.string.BannerAd));
        banner_container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
