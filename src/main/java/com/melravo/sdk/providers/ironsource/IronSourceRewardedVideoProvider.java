/*
 * Presents an IronSource demand-only rewarded video placement as an AdProvider by delegating to
 * the shared IronSourceDemandOnlyManager. load initialises the manager and starts a request with
 * this object as the AdListener, so load results arrive here from the manager's wait thread and
 * show-time events arrive from IronSource callbacks. Each callback records a short event code with
 * the AdEventTracker, then posts the same event to the listener set through setListener on the
 * main thread. Exceptions in tracking or in the app's listener are reported to ExceptionReporter
 * instead of propagating, and a null listener means events are only tracked.
 */
package com.melravo.sdk.providers.ironsource;

import android.app.Activity;
import android.content.Context;

import com.melravo.sdk.common.AppUtils;
import com.melravo.sdk.common.ExceptionReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.config.AdProviderConfig;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.AdEventTracker;

public class IronSourceRewardedVideoProvider implements AdProvider, AdListener {

    private final String appKey;
    private final String placementId;
    private final AppMediationSettings settings;
    private final AdEventTracker eventTracker;
    /**
     * Set through setListener and possibly null; every callback checks it before posting.
     */
    private AdListener listener;
    private final AdType adType = AdType.REWARDED_VIDEO;

    public IronSourceRewardedVideoProvider(AdProviderConfig config) {
        // The network id doubles as the IronSource app key handed to the manager's init.
        appKey = config.networkId;
        // The configured placement is split on ':' and its third field is taken, so "a:b:c" gives
        // placement "c". Fewer than three fields throws here, and the constructor does not catch it.
        placementId = IronSourceDemandOnlyManager.parsePlacementId(config.placementId);
        settings = config.settings;
        // The tracker is built once with the raw configured placement, not the parsed placement id.
        eventTracker = new AdEventTracker(config.context, AdNetworkType.IRONSOURCE, adType, config.networkId, config.placementId, getSdkVersion());
    }

    // + AdProvider
    public AdType getAdType() {
        return adType;
    }

    @Override
    public String getSdkVersion() {
        return IronSourceDemandOnlyManager.getSdkVersion();
    }

    @Override
    public void load(Context context) {
        try {
            eventTracker.trackEvent("LC");
            // The context must be an Activity; anything else throws ClassCastException, which the
            // catch below reports as an INTERNAL_ERROR load failure. Because the manager
            // initialises only once, the app key and timeout of the first provider to load are the
            // ones used.
            IronSourceDemandOnlyManager.getInstance().init((Activity) context, appKey, settings.getLoadAdTimeoutSeconds());
            // Passing this as the listener routes the load outcome to onLoaded or onFailedToLoad
            // below, which then track and forward it.
            IronSourceDemandOnlyManager.getInstance().loadAd(new IronSourceDemandOnlyManager.PlacementKey(AdType.REWARDED_VIDEO, placementId), this);
        } catch (Throwable e) {
            Logger.error("error: ", e);
            // The failure is tracked with the same OF event and re field that onFailedToLoad uses,
            // so both failure paths look alike in tracking.
            eventTracker.trackEvent("OF", "re", AdError.INTERNAL_ERROR.name());
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, e);
            if (listener != null) {
                // The app is told on the main thread, the same way the regular callbacks deliver.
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
        }
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is released here: the IronSource registration belongs to the shared manager and
     * outlives this provider.
     */
    @Override
    public void destroy() {
    }

    @Override
    public boolean showAd(Context context) {
        try {
            // SC is tracked on every attempt, including ones that return false because no ad is
            // ready.
            eventTracker.trackEvent("SC");
            final IronSourceDemandOnlyManager.PlacementKey pKey = new IronSourceDemandOnlyManager.PlacementKey(adType, placementId);
            // A false result here means nothing is shown and no show callback follows.
            if (!IronSourceDemandOnlyManager.getInstance().isReady(pKey)) {
                return false;
            }
            // True only means the show request was made; a failure arrives later through
            // onFailedToShow.
            IronSourceDemandOnlyManager.getInstance().show(pKey, this);
            return true;
        } catch (Throwable e) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            // Any exception, including one from IronSource's show call, is reported and turned
            // into false.
            return false;
        }
    }
    // - AdProvider

    @Override
    public void onClicked() {
        try {
            eventTracker.trackEvent("OIC");
            if (listener != null) {
                // Posting keeps the app's callback on the main thread whichever thread called
                // this; the inner catch stops an exception in the app's code from escaping the
                // posted task.
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onClicked();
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
    public void onClosed() {
        try {
            eventTracker.trackEvent("OC");
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The app gets onClosed and then onNoLongerAvailable in the same
                            // main-thread task, so a closed ad is also reported as gone.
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
    public void onFailedToLoad(final AdError error) {
        try {
            // A null error throws here and is only reported, so the app is not told of the
            // failure.
            eventTracker.trackEvent("OF", "re", error.name());
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToLoad(error);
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
    public void onFailedToShow(final AdError error) {
        try {
            // The error name goes into the re field, e.g. SHOW_FAILED or UNKNOWN from the
            // manager's error mapping.
            eventTracker.trackEvent("OFS", "re", error.name());
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFailedToShow(error);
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
    public void onImpression() {
        try {
            // The manager calls this right after onOpened, so each opened ad produces both an OO
            // and an OI event.
            eventTracker.trackEvent("OI");
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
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
    public void onLoaded(String providerName) {
        try {
            eventTracker.trackEvent("OL");
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The providerName argument is ignored; the app always receives this
                            // class's name as a fixed string.
                            listener.onLoaded("IronSourceRewardedVideoProvider");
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

    /**
     * Left empty; the app's onNoLongerAvailable is sent from onClosed instead.
     */
    @Override
    public void onNoLongerAvailable() {
    }

    @Override
    public void onOpened() {
        try {
            eventTracker.trackEvent("OO");
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onOpened();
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
    public void onRewardedVideoCompleted(final Reward reward) {
        try {
            // The incoming reward is ignored: the tracked rn and ra fields and the reward handed
            // to the app both come from Reward.EMPTY_REWARD.
            eventTracker.trackEvent("ORC", "rn", Reward.EMPTY_REWARD.getName(), "ra", Reward.EMPTY_REWARD.getAmount());
            if (listener != null) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onRewardedVideoCompleted(new Reward(Reward.EMPTY_REWARD.getName(), Reward.EMPTY_REWARD.getAmount()));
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
