/*
 * Adapts an AppLovin incentivized video to the SDK's AdProvider interface. load() obtains the
 * shared AppLovin SDK, reapplies consent, builds a fresh incentivized ad and preloads it under a
 * load timeout; the load, display, playback and click callbacks arrive on this object, and each
 * records a tracker event and then posts the matching AdListener call to the main thread. Unlike
 * the interstitial, the impression is reported when video playback starts rather than on display,
 * and a fully watched video yields a reward callback.
 */
package com.melravo.sdk.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.melravo.sdk.config.AdProviderConfig;
import com.melravo.sdk.common.ExceptionReporter;
import com.melravo.sdk.common.AppUtils;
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
 * One instance serves one placement, and it is itself the listener that preload() and show() are
 * given.
 */
public class AppLovinRewardedVideoProvider implements AdProvider, AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdVideoPlaybackListener, AppLovinAdClickListener {
   private final String sdkKey;
   private final String zoneId;
   private final AppMediationSettings settings;
   private final AdEventTracker tracker;
   private final LoadTimeoutHelper loadTimeout;
   /**
    * Replaced on every load(); showAd() uses whichever instance the latest load created.
    */
   private AppLovinIncentivizedInterstitial incentivizedAd;
   private AdListener listener;

   public AppLovinRewardedVideoProvider(AdProviderConfig params) {
      this.sdkKey = params.networkId;
      this.zoneId = AppLovinInitializer.extractPlacement(params.placementId);
      this.settings = params.settings;
      // The tracker is tagged with the AppLovin SDK version and the full placement string, not
      // just the zone.
      this.tracker = new AdEventTracker(params.context, AdNetworkType.APPLOVIN, AdType.REWARDED_VIDEO, params.networkId, params.placementId, AppLovinInitializer.getAppLovinVersion());
      this.loadTimeout = new LoadTimeoutHelper(params.settings.getLoadAdTimeoutSeconds(), this.tracker);
   }

   /**
    * Nothing is released here; the incentivized ad stays in its field until the next load replaces
    * it.
    */
   @Override
   public void destroy() {
   }

   /**
    * Like every callback here, it tracks first and posts the listener call to the main thread; the
    * inner try reports exceptions from listener code and the outer one reports tracker failures,
    * so none propagate into AppLovin.
    */
   @Override
   public void adClicked(final AppLovinAd ad) {
      try {
         this.tracker.trackEvent("OIC");
         if (this.listener != null) {
            AppUtils.runOnMainThread(new Runnable() {
               @Override
               public void run() {
                  try {
                     AppLovinRewardedVideoProvider.this.listener.onClicked();
                  } catch (Throwable throwable) {
                     ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
                  }

               }
            });
         }
      } catch (Throwable throwable) {
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
      }

   }

   /**
    * Display reports only opened; the impression waits for videoPlaybackBegan.
    */
   @Override
   public void adDisplayed(AppLovinAd ad) {
      try {
         this.tracker.trackEvent("OO");
         if (this.listener != null) {
            AppUtils.runOnMainThread(new Runnable() {
               @Override
               public void run() {
                  try {
                     AppLovinRewardedVideoProvider.this.listener.onOpened();
                  } catch (Throwable throwable) {
                     ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
                  }

               }
            });
         }
      } catch (Throwable throwable) {
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
      }

   }

   /**
    * Hiding reports closed and then no longer available in one main-thread task, whether or not a
    * reward was earned.
    */
   @Override
   public void adHidden(AppLovinAd ad) {
      try {
         this.tracker.trackEvent("OC");
         if (this.listener != null) {
            AppUtils.runOnMainThread(new Runnable() {
               @Override
               public void run() {
                  try {
                     AppLovinRewardedVideoProvider.this.listener.onClosed();
                     AppLovinRewardedVideoProvider.this.listener.onNoLongerAvailable();
                  } catch (Throwable throwable) {
                     ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
                  }

               }
            });
         }
      } catch (Throwable throwable) {
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
      }

   }

   @Override
   public void adReceived(AppLovinAd ad) {
      try {
         // A result arriving after the timeout fired is dropped.
         if (this.loadTimeout.cancel() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
            return;
         }

         // No ad object is stored here, unlike the interstitial; showAd() works from the preloaded
         // incentivizedAd.
         this.tracker.trackEvent("OL");
         if (this.listener != null) {
            AppUtils.runOnMainThread(new Runnable() {
               @Override
               public void run() {
                  try {
                     AppLovinRewardedVideoProvider.this.listener.onLoaded("AppLovinRewardedVideoProvider");
                  } catch (Throwable throwable) {
                     ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
                  }

               }
            });
         }
      } catch (Throwable throwable) {
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
      }

   }

   @Override
   public void failedToReceiveAd(final int errorCode) {
      try {
         if (this.loadTimeout.cancel() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
            return;
         }

         // Example: error code 204 becomes NO_FILL, which is tracked by name and also passed to
         // the listener.
         final AdError adError = AppLovinInitializer.toAdError(errorCode);
         this.tracker.trackEvent("OF", "re", adError.name());
         if (this.listener != null) {
            AppUtils.runOnMainThread(new Runnable() {
               @Override
               public void run() {
                  try {
                     AppLovinRewardedVideoProvider.this.listener.onFailedToLoad(adError);
                  } catch (Throwable throwable) {
                     ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
                  }

               }
            });
         }
      } catch (Throwable throwable) {
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
      }

   }

   @Override
   public String getSdkVersion() {
      return AppLovinInitializer.getAppLovinVersion();
   }

   /**
    * The listener must be set before load(), because the timeout is started with the listener
    * current at that moment.
    */
   @Override
   public void load(Context context) {
      try {
         this.tracker.trackEvent("LC");
         AppLovinSdk sdk = AppLovinInitializer.createSdk(context, this.sdkKey, this.settings);
         // Reapplied on each load because createSdk applies consent only when it first builds the
         // SDK.
         AppLovinInitializer.applyPrivacyConsent(context);
         // With an empty zone, the ad is created without a zone ID.
         if (this.zoneId.isEmpty()) {
            this.incentivizedAd = AppLovinIncentivizedInterstitial.create(sdk);
         } else {
            this.incentivizedAd = AppLovinIncentivizedInterstitial.create(this.zoneId, sdk);
         }

         this.incentivizedAd.preload(this);
         // The timeout starts after preload is requested; if creation or preload throws, the catch
         // cancels it and reports INTERNAL_ERROR instead.
         this.loadTimeout.start(this.listener);
      } catch (Throwable throwable) {
         Logger.error("error: ", throwable);
         // Every exception here becomes INTERNAL_ERROR, which is tracked, reported and then passed
         // to the listener on the main thread.
         this.tracker.trackEvent("OF", "re", AdError.INTERNAL_ERROR.name());
         this.loadTimeout.cancel();
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, throwable);
         if (this.listener != null) {
            AppUtils.runOnMainThread(new Runnable() {
               @Override
               public void run() {
                  try {
                     AppLovinRewardedVideoProvider.this.listener.onFailedToLoad(AdError.INTERNAL_ERROR);
                  } catch (Throwable innerThrowable) {
                     ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, innerThrowable);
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

   @Override
   public boolean showAd(Context context) {
      try {
         this.tracker.trackEvent("SC");
         // This object is passed for each listener argument after the null one. If load() was
         // never called, incentivizedAd is null, so the call throws and showAd returns false.
         this.incentivizedAd.show(context, (String)null, this, this, this);
         // True means only that starting the show did not throw.
         return true;
      } catch (Throwable throwable) {
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, throwable);
         return false;
      }
   }

   /**
    * The impression is tracked and reported at playback start rather than at display.
    */
   @Override
   public void videoPlaybackBegan(AppLovinAd appLovinAd) {
      try {
         this.tracker.trackEvent("OI");
         if (this.listener != null) {
            AppUtils.runOnMainThread(new Runnable() {
               @Override
               public void run() {
                  try {
                     AppLovinRewardedVideoProvider.this.listener.onImpression();
                  } catch (Throwable throwable) {
                     ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
                  }

               }
            });
         }
      } catch (Throwable throwable) {
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
      }

   }

   /**
    * percentViewed is ignored here, and a partial view emits no event at all.
    */
   @Override
   public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
      // The reward is granted only for a fully watched video
      if (fullyWatched) {
         try {
            // The reward is always EMPTY_REWARD; its name and amount are tracked with the event
            // and then passed unchanged to the listener.
            this.tracker.trackEvent("ORC", "rn", Reward.EMPTY_REWARD.getName(), "ra", Reward.EMPTY_REWARD.getAmount());
            if (this.listener != null) {
               AppUtils.runOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                     try {
                        AppLovinRewardedVideoProvider.this.listener.onRewardedVideoCompleted(Reward.EMPTY_REWARD);
                     } catch (Throwable throwable) {
                        ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
                     }

                  }
               });
            }
         } catch (Throwable throwable) {
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
         }

      }
   }
}
