/*
 * Adapts one HyprMX placement to the SDK's AdProvider contract. load requests SDK initialization,
 * then on a new thread waits for it, gets the placement, starts the load timeout and asks for an
 * ad with this object as the placement listener. HyprMX results arrive through the
 * RewardedPlacementListener methods; each one records an event code with AdEventTracker and posts
 * the matching AdListener calls to the main thread. Load results are dropped once the timeout
 * helper reports that the load already timed out.
 */
package com.melravo.sdk.hyprmx;

import android.content.Context;

import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXErrors;
import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.RewardedPlacementListener;
import com.melravo.sdk.config.AdProviderConfig;
import com.melravo.sdk.common.AppUtils;
import com.melravo.sdk.common.ExceptionReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.AdEventTracker;
import com.melravo.sdk.providers.common.LoadTimeoutHelper;

/**
 * Adapter to allow mediation of HyprMX ads
 */
public class HyprmxAdProvider implements AdProvider, RewardedPlacementListener {
    private final AdEventTracker tracker;
    private final LoadTimeoutHelper loadTimeoutHelper;
    private final String placementId;
    private final String appId;
    private final AdType adType;
    /**
     * Null until the load thread obtains it, so showAd before a load has reached that point
     * returns false.
     */
    private Placement placement;
    private final AppMediationSettings mediationSettings;
    /**
     * May be null. Each callback checks it before posting, and it is read when the posted runnable
     * runs, not when the event arrived.
     */
    private AdListener listener;

    public HyprmxAdProvider(AdProviderConfig config) {
        this.adType = config.adType;
        this.appId = config.networkId;
        this.placementId = config.placementId;
        this.mediationSettings = config.settings;
        tracker = new AdEventTracker(config.context,
                AdNetworkType.HYPRMX,
                adType,
                appId,
                placementId,
                getSdkVersion());
        // The same timeout in seconds bounds this load timer and the wait for SDK initialization
        // in load.
        loadTimeoutHelper = new LoadTimeoutHelper(config.settings.getLoadAdTimeoutSeconds(), tracker);
    }

    @Override
    public String getSdkVersion() {
        return HyprmxSdkInitializer.getSdkVersion();
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onAdAvailable(final Placement placement) {
        try {
            tracker.trackEvent("OL");

            if (loadTimeoutHelper.cancel() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                // ignoring event, the timeout was already reported as a failure
                return;
            }
            if (listener != null) {

                // Listener calls are posted to the main thread, and each is wrapped so that a
                // throwing listener is reported instead of escaping the posted task.
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onLoaded("HyprmxFullScreenAdProvider");
                        } catch (Throwable e) {
                            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onAdClosed(final Placement placement, boolean isRewarded) {
        try {
            tracker.trackEvent("OC");
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Closing is reported as two calls, onClosed then onNoLongerAvailable,
                            // whether or not the reward was earned.
                            listener.onClosed();
                            listener.onNoLongerAvailable();
                        } catch (Throwable e) {
                            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onAdDisplayError(Placement placement, HyprMXErrors hyprMXErrors) {
        try {
            // A display error maps to SHOW_FAILED, and the HyprMX error detail is not passed on.
            tracker.trackEvent("OFS");
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToShow(AdError.SHOW_FAILED);
                        } catch (Throwable e) {
                            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onAdExpired(Placement placement) {

    }

    @Override
    public void onAdNotAvailable(final Placement placement) {
        try {
            tracker.trackEvent("OF");

            if (loadTimeoutHelper.cancel() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                // ignoring event, the timeout was already reported as a failure
                return;
            }

            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A no-fill from HyprMX is reported as UNKNOWN, while failures inside
                            // load use INTERNAL_ERROR through reportInternalLoadFailure.
                            listener.onFailedToLoad(AdError.UNKNOWN);
                        } catch (Throwable e) {
                            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onAdRewarded(Placement placement, String rewardText, int rewardAmount) {
        try {
            // The assert runs only when assertions are enabled. Otherwise a reward on any ad type
            // is passed on.
            assert adType == AdType.REWARDED_VIDEO;
            // The reward amount is carried as text, so 10 becomes "10".
            final Reward reward = new Reward(rewardText, String.valueOf(rewardAmount));
            tracker.trackEvent("ORC",
                    "rn", reward.getName(),
                    "ra", reward.getAmount());
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onRewardedVideoCompleted(reward);
                        } catch (Throwable e) {
                            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onAdStarted(Placement placement) {
        try {
            // Starting playback counts as both the open and the impression. It is tracked as OO
            // then OI and delivered as onOpened then onImpression.
            tracker.trackEvent("OO");
            tracker.trackEvent("OI");
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onOpened();
                            listener.onImpression();
                        } catch (Throwable e) {
                            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean showAd(Context context) {
        try {
            tracker.trackEvent("SC");
            // Shows only when a placement exists and HyprMX reports an ad ready. It returns true
            // once showAd has been called, not when the ad is displayed, and returns false
            // otherwise or on error.
            if (placement != null && placement.isAdAvailable()) {
                placement.showAd();
                return true;
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
        }

        return false;
    }

    @Override
    public void load(Context context) {
        try {
            tracker.trackEvent("LC");
            // This only requests initialization, which HyprmxSdkInitializer posts to the main
            // thread. The wait below runs on its own thread, so load returns at once.
            HyprmxSdkInitializer.initialize(context, appId);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A timeout, including the case where HyprMX initialization failed and
                        // never released the latch, is reported as an internal load failure.
                        if (HyprmxSdkInitializer.awaitInit(mediationSettings.getLoadAdTimeoutSeconds())) {
                            placement = HyprMX.INSTANCE.getPlacement(placementId);
                            // The timer is started before loadAd, so any result callback comes
                            // after it has started.
                            loadTimeoutHelper.start(listener);
                            placement.setPlacementListener(HyprmxAdProvider.this).loadAd();
                        } else {
                            reportInternalLoadFailure();
                        }
                    } catch (Throwable e) {
                        // An error after the timer started cancels the timer, and the failure is
                        // then reported directly.
                        loadTimeoutHelper.cancel();
                        ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, e);
                        reportInternalLoadFailure();
                    }
                }
            }).start();
        } catch (Throwable t) {
            // Errors before the thread starts, such as in tracking or in requesting
            // initialization, are also reported as a load failure.
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
            reportInternalLoadFailure();
        }
    }

    /**
     * Tracks OF with reason INTERNAL_ERROR and posts onFailedToLoad(INTERNAL_ERROR). Unlike
     * onAdNotAvailable, it does not consult the timeout helper.
     */
    private void reportInternalLoadFailure() {
        try {
            tracker.trackEvent("OF",
                    "re", AdError.INTERNAL_ERROR.name());
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToLoad(AdError.INTERNAL_ERROR);
                        } catch (Throwable e) {
                            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }


}
