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
    private static boolean forwarderAdded;

    public static int getPamSdkVersion() {
        return Pam.getPamSdkVersion();
    }

    public static void init(final Activity activity, final String gameId, PamUnityPluginListener unityPluginListener2) {
        // The first init call registers the one forwarder with Pam. It reads the static field
        // when an event fires, not the listener passed to this call.
        if (!forwarderAdded) {
            forwarderAdded = true;
            Pam.addAdsManagerListener(new AdsListener() {
                @Override
                public void onStateChanged(String adUnitId, AdType adType, AdState state) {
                    if (unityPluginListener != null) {
                        // Enum values cross to Unity as their name() strings, so renaming an AdType or
                        // AdState constant changes what Unity receives.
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
                        // Reward is dereferenced here, so a null reward throws a NullPointerException
                        // inside the Pam callback.
                        unityPluginListener.onRewardedVideoCompleted(adUnitId, reward.getName(), reward.getAmount());
                    }
                }

                @Override
                public void onLoaded(String adUnitId, AdType adType, String mediationAdapterClassName) {
                    if (unityPluginListener != null) {
                        unityPluginListener.onLoaded(adUnitId, adType.name(), mediationAdapterClassName);
                    }
                }

                @Override
                public void onFailedToLoad(String adUnitId, AdType adType, AdError error) {
                    if (unityPluginListener != null) {
                        // The error goes to Unity as the AdError constant name.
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
        // Set the listener before Pam.init so that callbacks raised during initialization reach
        // Unity rather than being skipped by the null checks.
        unityPluginListener = unityPluginListener2;
        Pam.init(activity, gameId);
    }

    /**
     * This query runs on the calling thread and is not posted to the main thread.
     */
    public static boolean isInterstitialReady(String adUnitId2) {
        return Pam.isLoaded(AdType.INTERSTITIAL, adUnitId2);
    }

    public static boolean isRewardedVideoReady(String adUnitId2) {
        return Pam.isLoaded(AdType.REWARDED_VIDEO, adUnitId2);
    }

    public static void loadInterstitial(Activity activity, String adUnitId2) {
        // Final copies let the anonymous Runnable capture the arguments.
        final Activity activity2 = activity;
        final String str = adUnitId2;
        // The load runs later on the main thread. This method returns before Pam.loadInterstitial
        // starts, so readiness must come from onLoaded or isInterstitialReady.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Pam.loadInterstitial(activity2, str);
            }
        });
    }

    public static void loadRewardedVideo(Activity activity, String adUnitId2) {
        final Activity activity2 = activity;
        final String str = adUnitId2;
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Pam.loadRewardedVideo(activity2, str);
            }
        });
    }

    private static void logIntersitialNotInitialized(String adUnitId2) {
        Logger.warn(String.format("Interstitial with slotId: %s  was not initialized. call initInterstitial(%s) first.", new Object[]{adUnitId2, adUnitId2}));
    }

    public static void setCustomProperty(String name, String value) {
        Pam.setCustomProperty(name, value);
    }

    public static void setDebugLogEnabled(boolean enabled) {
        Pam.setDebugLogEnabled(enabled);
    }

    public static void setPrivacyConsent(Activity activity, int privacyConsent) {
        // The integer code is mapped through PrivacyConsent.fromCode and applies without naming a
        // network.
        Pam.setPrivacyConsent(activity, Pam.PrivacyConsent.fromCode(privacyConsent));
    }

    public static void setPrivacyConsent(Activity activity, int privacyConsent, String adNetworkType) {
        Pam.PrivacyConsent consent = Pam.PrivacyConsent.fromCode(privacyConsent);
        // The network is chosen by its short id string.
        AdNetworkType network = AdNetworkType.fromShortId(adNetworkType);
        Pam.setPrivacyConsent(activity, consent, network);
    }

    public static void setProviderTestDevice(String providerName, String consent) {
        // The single value is wrapped into a one-element array.
        Pam.setProviderTestDevices(providerName, new String[]{consent});
    }

    public static void setServerCallbackData(String consent) {
        Pam.setServerCallbackData(consent);
    }

    public static void setUserId(String userId) {
        Pam.setUserId(userId);
    }

    public static void setUserUnderAgeOfConsent(Context context, boolean underAgeOfConsent) {
        Pam.setUserUnderAgeOfConsent(context, underAgeOfConsent);
    }

    public static void showInterstitial(final String adUnitId2) {
        // Showing is posted to the main thread. Failures arrive through onFailedToShow, not from
        // this call.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Pam.showInterstitial(adUnitId2);
            }
        });
    }

    public static void showRewardedVideo(final String adUnitId2) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Pam.showRewardedVideo(adUnitId2);
            }
        });
    }

    public static void testIntegration(Activity activity) {
        Pam.testIntegration(activity);
    }
}
