/*
 * Wraps the Vungle SDK as a mediation ad provider for full-screen and rewarded ads. load hands off
 * to LoadThread, which makes sure Vungle is started and then calls loadInternal on the main
 * thread. loadInternal sends consent, starts the load timeout and asks Vungle for the ad. showAd
 * plays a cached ad and routes Vungle's start, end and error callbacks through the notify methods.
 * Those methods track an event, then post the matching listener call to the main thread. Vungle
 * state is per process, so the app id, the application context and the init latch are static and
 * shared by all instances, and every instance must use the same app id.
 */
package com.melravo.sdk.providers.vungle;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.melravo.sdk.ConsentPreferences;
import com.melravo.sdk.config.AdProviderConfig;
import com.melravo.sdk.common.AppUtils;
import com.melravo.sdk.common.ExceptionReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.AdEventTracker;
import com.melravo.sdk.providers.common.LoadTimeoutHelper;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleSettings;
import com.vungle.warren.error.VungleException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VungleFullScreenAdProvider implements AdProvider, Proguard.KeepMethods {
    /**
     * Set by the first provider built and compared on each later one, since Vungle.init takes one
     * app id for the whole process.
     */
    private static String appId;
    /**
     * The application context rather than the passed one, so the static field that init uses does
     * not hold an Activity; each new instance overwrites it.
     */
    private static Context appContext;
    final String placementId;
    private final AdType adType;
    final AppMediationSettings settings;
    private final AdEventTracker eventLogger;
    private AdListener listener;
    private final LoadTimeoutHelper loadTimeoutHelper;

    public VungleFullScreenAdProvider(AdProviderConfig adProviderConfig) {
        appContext = adProviderConfig.context.getApplicationContext();
        adType = adProviderConfig.adType;
        // The same id may be configured any number of times. A different id makes this constructor
        // throw IllegalStateException before any other field is set.
        if (appId == null || appId.equals(adProviderConfig.networkId)) {
            appId = adProviderConfig.networkId;
        } else {
            throw new IllegalStateException("Vungle App can use only one Vungle app Id.");
        }
        placementId = adProviderConfig.placementId;
        settings = adProviderConfig.settings;

        eventLogger = new AdEventTracker(adProviderConfig.context, AdNetworkType.VUNGLE, adProviderConfig.adType,
                appId, placementId, getSdkVersion());
        // One timeout helper per instance, started in loadInternal and cancelled by whichever
        // Vungle callback or failure comes first.
        loadTimeoutHelper = new LoadTimeoutHelper(adProviderConfig.settings.getLoadAdTimeoutSeconds(), eventLogger);
    }


    /**
     * Non-null once initialization has been started, whether or not it succeeded. Init is never
     * started a second time; a load that comes while it runs waits on the lock until it ends.
     */
    static CountDownLatch initLatch;
    @WorkerThread
    static synchronized void waitForVungleToInitialize(int maxSeconds) {
        // Only the first caller starts init. Because the method is synchronized, a caller arriving
        // while the first one waits is blocked until that wait ends, then returns here.
        if (initLatch != null) {
            //not first time anymore!
            return;
        }
        // The latch is set before init starts, so even a failed init counts as started and is
        // never retried in this process.
        initLatch = new CountDownLatch(1);
        VungleSettings vungleSettings = new VungleSettings.Builder().build();
        // Callbacks read the static initLatch field, which by then holds the latch created just
        // above.
        Vungle.init(appId, appContext, new InitCallback() {
            @Override
            public void onSuccess() {
                initLatch.countDown();
            }

            @Override
            public void onError(VungleException exception) {
                try {
                    // Counted down on error too, so the wait ends at once on failure instead of
                    // running out the full timeout.
                    initLatch.countDown();
                    Logger.error("Failed to initialize: ", exception);
                } catch (Throwable t) {
                    Logger.error("Thrown while failed to initialize: ", t);
                }
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
            }
        }, vungleSettings);
        try {
            // The boolean result is ignored. After at most maxSeconds the caller goes on, and
            // LoadThread then checks Vungle.isInitialized to decide between loading and
            // NOT_CONFIGURED.
            initLatch.await(maxSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt only ends the wait early; the flow continues as if the time ran out.
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // Once this runs, notify calls still track their events but skip the listener. notifyAdEnd
        // keeps its own earlier copy.
        listener = null;
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public String getSdkVersion() {
        // A fixed string passed to the event tracker; it is not read from the Vungle SDK.
        return "6.5.3";
    }

    @Override
    public void load(Context context) {
        try {
            eventLogger.trackEvent("LC");
            // The LC event is tracked before the thread starts, so every load is counted even if
            // it later fails.
            new LoadThread(this, context).start();
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    /**
     * Package-visible so LoadThread can post it to the main thread once Vungle reports
     * initialized.
     */
    final void loadInternal(Context context, final String placementId) {
        try {
            Pam.PrivacyConsent userConsent = ConsentPreferences.getInstance(context).getNetworkConsent(AdNetworkType.VUNGLE);
            // UNKNOWN leaves Vungle's consent state as it was. NON_RESTRICTED maps to OPTED_IN and
            // any other known value to OPTED_OUT.
            if (userConsent != Pam.PrivacyConsent.UNKNOWN) {
                Vungle.Consent consentStatus = userConsent == Pam.PrivacyConsent.NON_RESTRICTED ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT;
                Vungle.updateConsentStatus(consentStatus, "1.0.0");
            }

            // Started before loadAd so that a callback fired during loadAd already finds a running
            // timeout to cancel.
            loadTimeoutHelper.start(listener);

            Vungle.loadAd(placementId, new LoadAdCallback() {
                @Override
                public void onAdLoad(String id) {
                    try {
                        // If the timeout already fired, this late result is dropped without
                        // tracking or notifying, so the listener gets one outcome per load.
                        if (loadTimeoutHelper.cancel() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                            return;
                        }
                        notifyAdLoaded();
                    } catch (Throwable t) {
                        ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                    }
                }

                @Override
                public void onError(String id, VungleException e) {
                    try {
                        if (loadTimeoutHelper.cancel() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
                            return;
                        }
                        // Every Vungle load error is reported to the listener as NO_FILL, whatever
                        // its cause; the exception itself is only logged.
                        notifyFailedToLoad(AdError.NO_FILL);
                        Logger.error("Failed to load: ", e);
                    } catch (Throwable t) {
                        ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                    }
                }
            });
        } catch (Throwable t) {
            Logger.error("error: ", t);
            // The timeout is cancelled first, so the INTERNAL_ERROR below is the only result of
            // this load.
            loadTimeoutHelper.cancel();
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
            notifyFailedToLoad(AdError.INTERNAL_ERROR);
        }
    }

    private void notifyAdEnd(boolean completed, boolean wasCallToActionClicked) {
        // Held here, so a destroy from the listener's onClosed still lets onNoLongerAvailable
        // through.
        final AdListener listener = this.listener;
        try {
            // A completed non-rewarded ad gives no reward event; it still closes below.
            if (completed && adType == AdType.REWARDED_VIDEO) {
                eventLogger.trackEvent("ORC");

                if (listener != null) {
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onRewardedVideoCompleted(Reward.EMPTY_REWARD);
                            } catch (Throwable t) {
                                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                            }
                        }
                    });
                }
            }

            // A click is reported only at the end of the ad, after any reward and before the
            // close.
            if (wasCallToActionClicked) {
                eventLogger.trackEvent("OIC");
                if (listener != null) {
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onClicked();
                            } catch (Throwable t) {
                                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                            }
                        }
                    });
                }
            }

            // Close is tracked on every ad end, completed or not.
            eventLogger.trackEvent("OC");

            // Posted last, so on the main thread the reward and click runnables run before
            // onClosed and onNoLongerAvailable.
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onClosed();
                            listener.onNoLongerAvailable();
                        } catch (Throwable t) {
                            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    private void notifyAdLoaded() {
        try {
            eventLogger.trackEvent("OL");

            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onLoaded("VungleFullScreenAd");
                        } catch (Throwable t) {
                            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    private void notifyAdStart() {
        try {
            eventLogger.trackEvent("OO");
            eventLogger.trackEvent("OI");
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onOpened();
                            listener.onImpression();
                        } catch (Throwable t) {
                            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    /**
     * Package-visible so LoadThread can report NOT_CONFIGURED or INTERNAL_ERROR; the error name is
     * tracked as the reason.
     */
    final void notifyFailedToLoad(final AdError error) {
        try {
            eventLogger.trackEvent("OF", "re", error.name());
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToLoad(error);
                        } catch (Throwable t) {
                            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    private void notifyFailedToShow() {
        try {
            eventLogger.trackEvent("OFS");
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToShow(AdError.SHOW_FAILED);
                        } catch (Throwable t) {
                            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean showAd(Context context) {
        try {
            eventLogger.trackEvent("SC");
            // Showing is only tried for a placement Vungle reports as playable. Otherwise an
            // ILLEGAL_STATE report is made and false is returned.
            if (Vungle.canPlayAd(placementId)) {
                // A null config here means Vungle plays the ad with its own default settings.
                Vungle.playAd(placementId, null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String placementReferenceId) {
                        notifyAdStart();
                    }

                    @Override
                    public void onAdEnd(String placementReferenceId, boolean completed, boolean wasCallToActionClicked) {
                        notifyAdEnd(completed, wasCallToActionClicked);
                    }

                    @Override
                    public void onError(String placementReferenceId, VungleException throwable) {
                        Logger.error("Failed to play ad: ", throwable);
                        notifyFailedToShow();
                        ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, throwable);
                    }
                });
                // True means playAd was called. A later failure comes back through onError as
                // onFailedToShow.
                return true;
            }
            //we are expecting canPlay to be true, but we got false
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE, new IllegalStateException("Expecting ad to be ready but got can't play: " + placementId));
        } catch (Throwable t) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
        // Reached when the ad cannot be played or when the Vungle calls throw; in both cases no
        // listener call is made.
        return false;
    }

}
