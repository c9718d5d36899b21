/*
 * Keeps one shared interstitial ad and shows it at most once per Interstitial_interval, calling
 * the caller's AdsCallback whenever the screen may move on. InterstitialKey creates the shared
 * instance and reads the keys, InterstitialAdsLoad fills mInterstitialAd asynchronously, and
 * Installation either shows that ad or calls onAdClosed at once when it is too soon or nothing is
 * loaded. After a dismissal with RepeatLoad set, or after a failed show, AdsLoadingTimer waits and
 * then loads the next ad.
 */
package com.dorletec.videojoiner;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialUtils {
    public static InterstitialUtils mInterstitialUtils;
    /**
     * Minimum gap in milliseconds between shown ads; AdsLoadingTimer also derives its delay from
     * it.
     */
    public static long Interstitial_interval=30000;
    /**
     * Set after a failed load so the retry happens once; cleared only when an ad is about to be
     * shown.
     */
    public boolean FailedAdsLoad =false;
    public boolean RepeatAdsLoad =false;
    public InterstitialAd mInterstitialAd;
    public AdsCallback mAdsCallback;
    public static String mInterstitialKey,mInterstitialTestKey;
    public static long mAdsLoadTime;

    /**
     * Both keys are re-read on every call, but the instance and mAdsLoadTime are set only on the
     * first.
     */
    public static InterstitialUtils InterstitialKey(Activity activity) {
        mInterstitialKey = activity.getResources().getString(R.string.InterstitialAd);
        mInterstitialTestKey = activity.getResources().getString(R.string.InterstitialAd);
        if (mInterstitialUtils == null) {
            mInterstitialUtils = new InterstitialUtils();
            // Backdating by one interval lets the first Installation call pass the gap check in
            // Installation and show at once.
            mAdsLoadTime =  System.currentTimeMillis() - Interstitial_interval;
        }
        return mInterstitialUtils;
    }

    public void InterstitialAdsLoad(Context context, String key) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // A load starts only when no ad is held, and the result arrives later through the
        // callback, so the ad cannot be used right after this returns.
        if (mInterstitialAd == null)
            InterstitialAd.load(context, key, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
                // Retry only once with the fallback key
                if (!FailedAdsLoad) {
                    FailedAdsLoad = true;
                    InterstitialAdsLoad(context, mInterstitialTestKey);
                }
            }
        });
    }

    public void Installation(final Activity activity, AdsCallback mAdsCallback, boolean RepeatLoad) {
        final long currentTimeMillis = System.currentTimeMillis();
        // Example: an ad shown after a call at t=0 sets mAdsLoadTime to 0, so a call at t=20000
        // gives 20000 < 30000 and the caller continues without an ad.
        if ((currentTimeMillis - mAdsLoadTime)<Interstitial_interval){
            this.mAdsCallback = mAdsCallback;
            mAdsCallback.onAdClosed();
            this.mAdsCallback = null;
            return;
        }
        if (mInterstitialAd != null) {
            FailedAdsLoad = false;
            RepeatAdsLoad = RepeatLoad;
            this.mAdsCallback = mAdsCallback;
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    mInterstitialAd = null;
                    if (InterstitialUtils.this.mAdsCallback != null)
                        InterstitialUtils.this.mAdsCallback.onAdClosed();
                    InterstitialUtils.this.mAdsCallback = null;
                    if (RepeatAdsLoad)
                        AdsLoadingTimer(InterstitialUtils.this, activity, mInterstitialKey);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    mInterstitialAd = null;
                    if (InterstitialUtils.this.mAdsCallback != null)
                        InterstitialUtils.this.mAdsCallback.onAdClosed();
                    InterstitialUtils.this.mAdsCallback = null;
                    // Unlike dismissal, a failed show schedules a reload whether or not RepeatLoad
                    // was set.
                    AdsLoadingTimer(InterstitialUtils.this, activity, mInterstitialKey);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Stores the time captured when Installation was called, not when the ad
                    // appeared, so the gap counts from the request.
                    mAdsLoadTime =  currentTimeMillis;
                }
            });
            mInterstitialAd.show(activity);
        } else {
            // The caller is not held back for the load; the fresh ad serves a later call.
            InterstitialAdsLoad(activity, mInterstitialKey);
            mAdsCallback.onAdClosed();
        }
    }

    public static void AdsLoadingTimer(final InterstitialUtils mInterstitialUtils, final Context context, final String key) {
        // With the default interval the delay is 30000 - 20000 = 10000 ms; ticks do nothing, and
        // only onFinish starts the load.
        new CountDownTimer(Interstitial_interval-20000, 1000) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                mInterstitialUtils.InterstitialAdsLoad(context, key);
            }
        }.start();
    }

    public interface AdsCallback {
        void onAdClosed();
    }
}
