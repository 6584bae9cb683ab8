/*
 * Stand-in for the HyprMX SDK (not served here): a network that fills every request. Each answer
 * comes later on the main thread, never inside the call that asked.
 */
package com.hyprmx.android.sdk.placement;

import android.os.Handler;
import android.os.Looper;

/**
 * A placement whose name contains "rewarded" stands for one set up as rewarded on the network's
 * dashboard, with a reward of 10 "coins".
 */
public class Placement {
    private final String name;
    private RewardedPlacementListener listener;
    private boolean adAvailable;

    public Placement(String name) {
        this.name = name;
    }

    public Placement setPlacementListener(RewardedPlacementListener listener) {
        this.listener = listener;
        return this;
    }

    public void loadAd() {
        final RewardedPlacementListener target = listener;
        post(() -> {
            adAvailable = true;
            target.onAdAvailable(this);
        });
    }

    public boolean isAdAvailable() {
        return adAvailable;
    }

    /**
     * Plays the ad to its end.
     */
    public void showAd() {
        final RewardedPlacementListener target = listener;
        adAvailable = false;
        post(() -> target.onAdStarted(this));
        if (name.toLowerCase().contains("rewarded")) {
            post(() -> target.onAdRewarded(this, "coins", 10));
        }
        post(() -> target.onAdClosed(this, true));
    }

    private static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
