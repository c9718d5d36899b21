package com.dorletec.videojoiner;

/**
 * State of the app-open ad, which VideoPlayActivity resets before it hands a video to another app.
 */
public class AppOpenManager {
    public static Object appOpenAd;
    public static boolean isShowingAd = false;
}
