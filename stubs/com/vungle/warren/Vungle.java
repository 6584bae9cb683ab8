/*
 * Stand-in for the Vungle SDK (not served here): a network that fills every request. Each answer
 * comes later on the main thread, never inside the call that asked.
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static volatile boolean initialized;
    private static Consent consentStatus;
    private static final Set<String> loaded = new HashSet<>();

    /**
     * An empty app id fails, as it names no app.
     */
    public static void init(final String appId, Context context, final InitCallback callback, VungleSettings settings) {
        post(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.onError(new VungleException("Invalid app id"));
            } else {
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consentStatus = status;
    }

    /**
     * Null until consent is set.
     */
    public static Consent getConsentStatus() {
        return consentStatus;
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        post(() -> {
            loaded.add(placementId);
            callback.onAdLoad(placementId);
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /**
     * Plays the ad to its end.
     */
    public static void playAd(final String placementId, Object adConfig, final PlayAdCallback callback) {
        loaded.remove(placementId);
        post(() -> callback.onAdStart(placementId));
        post(() -> callback.onAdEnd(placementId, true, false));
    }

    private static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
