/*
 * Bridges a Unity game to the Pam ad mediation calls, turning Unity's plain strings and ints into
 * Pam's enum types and back. The first init registers one forwarder that turns each Pam ad event
 * into a call on a shared static Unity listener, passing enum values as their names. Later init
 * calls only replace that listener and initialise Pam again. Load and show requests are posted to
 * the main thread through AppUtils, while readiness checks and setters call Pam on the caller's
 * thread. Events are forwarded only after init has run.
 */
package com.melravo.sdk.unity;

import android.app.Activity;
import android.content.Context;

import com.melravo.sdk.common.AppUtils;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdState;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdsListener;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.Reward;

/**
 * android adapter java class for unity
 */
public class PamUnityPlugin implements Proguard.Keep {
    /**
     * Holds the single Unity listener that the forwarder reads. A later init replaces it.
     */
    private static PamUnityPluginListener unityPluginListener;
    /**
     * Stops a repeated init from adding a second forwarder; without it, every event would reach
     * the listener once for each init call.
     */
    private static boolean forwarderAdded;

    public static int getPamSdkVersion() {
        return Pam.getPamSdkVersion();
    }

    public static void init(final Activity activity, final String gameId, PamUnityPluginListener listener) {
        // The first init call registers the one forwarder with Pam. It reads the static field
        // when an event fires, not the listener passed to this call.
        if (!forwarderAdded) {
            forwarderAdded = true;
            Pam.addAdsManagerListener(new AdsListener() {
                @Override
                public void onStateChanged(String adUnitId, AdType adType, AdState state) {
                    if (unityPluginListener != null) {
                        // Enums cross to Unity as their name() strings, so the Unity side must
                        // match the exact constant names of AdType and AdState.
                        unityPluginListener.onStatusChange(adUnitId, adType.name(), state.name());
                    }
                }

                @Override
                public void onClicked(String adUnitId, AdType adType) {
                    if (unityPluginListener != null) {
                        unityPluginListener.onClicked(adUnitId, adType.name());
                    }
                }

                @Override
                public void onClosed(String adUnitId, AdType adType) {
                    if (unityPluginListener != null) {
                        unityPluginListener.onClosed(adUnitId, adType.name());
                    }
                }

                @Override
                public void onOpened(String adUnitId, AdType adType) {
                    if (unityPluginListener != null) {
                        unityPluginListener.onOpened(adUnitId, adType.name());
                    }
                }

                @Override
                public void onRewardedVideoCompleted(String adUnitId, Reward reward) {
                    if (unityPluginListener != null) {
                        // The Reward object is broken into its name and amount, because the
                        // listener takes plain values.
                        unityPluginListener.onRewardedVideoCompleted(adUnitId, reward.getName(), reward.getAmount());
                    }
                }

                @Override
                public void onLoaded(String adUnitId, AdType adType, String mediationAdapterClassName) {
                    if (unityPluginListener != null) {
                        // The adapter class name is passed through unchanged and shows which
                        // mediation adapter served the ad.
                        unityPluginListener.onLoaded(adUnitId, adType.name(), mediationAdapterClassName);
                    }
                }

                @Override
                public void onFailedToLoad(String adUnitId, AdType adType, AdError error) {
                    if (unityPluginListener != null) {
                        // The AdError is sent as its constant name, matching the other callbacks
                        // that send enums as strings.
                        unityPluginListener.onFailedToLoad(adUnitId, adType.name(), error.name());
                    }
                }

                @Override
                public void onFailedToShow(String adUnitId, AdType adType, AdError error) {
                    if (unityPluginListener != null) {
                        unityPluginListener.onFailedToShow(adUnitId, adType.name(), error.name());
                    }
                }

                @Override
                public void onImpression(String adUnitId, AdType adType) {
                    if (unityPluginListener != null) {
                        unityPluginListener.onImpression(adUnitId, adType.name());
                    }
                }
            });
        }
        // Set after the forwarder exists and before Pam.init, so events raised during Pam.init
        // already reach this listener. Passing null silences forwarding, since every callback
        // checks for null.
        unityPluginListener = listener;
        Pam.init(activity, gameId);
    }

    public static boolean isInterstitialReady(String adUnitId) {
        // Asks Pam directly on the calling thread whether an interstitial for this unit id is
        // loaded; unlike load and show, it does not hop to the main thread.
        return Pam.isLoaded(AdType.INTERSTITIAL, adUnitId);
    }

    public static boolean isRewardedVideoReady(String adUnitId) {
        return Pam.isLoaded(AdType.REWARDED_VIDEO, adUnitId);
    }

    public static void loadInterstitial(final Activity activity, final String adUnitId) {
        // The load is posted to the main thread, so this returns before loading starts; the
        // outcome arrives later through onLoaded or onFailedToLoad.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Pam.loadInterstitial(activity, adUnitId);
            }
        });
    }

    public static void loadRewardedVideo(final Activity activity, final String adUnitId) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Pam.loadRewardedVideo(activity, adUnitId);
            }
        });
    }

    private static void logInterstitialNotInitialized(String adUnitId) {
        Logger.warn(String.format("Interstitial with slotId: %s  was not initialized. call initInterstitial(%s) first.", adUnitId, adUnitId));
    }

    public static void setCustomProperty(String name, String value) {
        Pam.setCustomProperty(name, value);
    }

    public static void setDebugLogEnabled(boolean enabled) {
        Pam.setDebugLogEnabled(enabled);
    }

    public static void setPrivacyConsent(Activity activity, int privacyConsent) {
        // The int from Unity is mapped by PrivacyConsent.fromCode, so what an unknown code becomes
        // depends on that mapping.
        Pam.setPrivacyConsent(activity, Pam.PrivacyConsent.fromCode(privacyConsent));
    }

    public static void setPrivacyConsent(Activity activity, int privacyConsent, String adNetworkType) {
        Pam.PrivacyConsent consent = Pam.PrivacyConsent.fromCode(privacyConsent);
        // Unity names the network by its short id string, which AdNetworkType.fromShortId turns
        // into the enum that Pam expects.
        AdNetworkType network = AdNetworkType.fromShortId(adNetworkType);
        Pam.setPrivacyConsent(activity, consent, network);
    }

    public static void setProviderTestDevice(String providerName, String testDeviceId) {
        // Wraps the one id in a single-element array, so each call from Unity passes exactly one
        // test device for the provider.
        Pam.setProviderTestDevices(providerName, new String[]{testDeviceId});
    }

    public static void setServerCallbackData(String data) {
        Pam.setServerCallbackData(data);
    }

    public static void setUserId(String userId) {
        Pam.setUserId(userId);
    }

    public static void setUserUnderAgeOfConsent(Context context, boolean underAgeOfConsent) {
        Pam.setUserUnderAgeOfConsent(context, underAgeOfConsent);
    }

    public static void showInterstitial(final String adUnitId) {
        // Posted to the main thread like the loads; a show that cannot proceed is reported through
        // onFailedToShow, not by this call.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Pam.showInterstitial(adUnitId);
            }
        });
    }

    public static void showRewardedVideo(final String adUnitId) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Pam.showRewardedVideo(adUnitId);
            }
        });
    }

    /**
     * Runs on the caller's thread with the given activity, without posting to the main thread.
     */
    public static void testIntegration(Activity activity) {
        Pam.testIntegration(activity);
    }
}
