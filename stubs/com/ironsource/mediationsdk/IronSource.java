/*
 * Stand-in for the IronSource SDK (not served here): a network that fills every request. Each answer
 * comes later on the main thread, never inside the call that asked.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static final Set<String> filledRewardedVideos = new HashSet<>();
    private static final Set<String> filledInterstitials = new HashSet<>();
    private static final Map<String, String> metaData = new HashMap<>();
    private static Boolean consent;

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Empty in this stub, so loads and shows still answer whether or not it was called, unlike
     * IronSource, which starts the SDK here with the app key and ad units.
     */
    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setConsent(boolean userConsent) {
        consent = userConsent;
    }

    /**
     * Null until consent is set.
     */
    public static Boolean getConsent() {
        return consent;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static String getMetaData(String key) {
        return metaData.get(key);
    }

    public static void loadISDemandOnlyRewardedVideo(final String instanceId) {
        post(() -> {
            filledRewardedVideos.add(instanceId);
            rewardedVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return filledRewardedVideos.contains(instanceId);
    }

    /**
     * Plays the ad to its end.
     */
    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        // The stub opens, rewards and closes even if no ad was loaded for the instance, where
        // IronSource reports onRewardedVideoAdShowFailed instead.
        filledRewardedVideos.remove(instanceId);
        post(() -> rewardedVideoListener.onRewardedVideoAdOpened(instanceId));
        post(() -> rewardedVideoListener.onRewardedVideoAdRewarded(instanceId));
        post(() -> rewardedVideoListener.onRewardedVideoAdClosed(instanceId));
    }

    public static void loadISDemandOnlyInterstitial(final String instanceId) {
        post(() -> {
            filledInterstitials.add(instanceId);
            interstitialListener.onInterstitialAdReady(instanceId);
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return filledInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        filledInterstitials.remove(instanceId);
        post(() -> interstitialListener.onInterstitialAdOpened(instanceId));
        post(() -> interstitialListener.onInterstitialAdClosed(instanceId));
    }

    private static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
