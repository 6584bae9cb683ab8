/*
 * Adapts an AppLovin interstitial to the SDK's AdProvider interface. load() obtains the shared
 * AppLovin SDK, reapplies consent, requests an ad and starts a load timeout; AppLovin then calls
 * back into this object, which records an event with the tracker and forwards the outcome to the
 * AdListener on the main thread. showAd() renders the ad kept by adReceived in a new dialog with
 * this object registered for its callbacks, and the later display, click and hide callbacks follow
 * the same track-then-notify pattern.
 */
package com.melravo.sdk.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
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
import com.melravo.sdk.providers.common.AdEventTracker;
import com.melravo.sdk.providers.common.LoadTimeoutHelper;

public class AppLovinInterstitialProvider implements AdProvider, AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdVideoPlaybackListener {
   private final String sdkKey;
   private final String zoneId;
   private final AppMediationSettings settings;
   private final AdEventTracker tracker;
   private final LoadTimeoutHelper loadTimeout;
   private AdListener listener;
   /**
    * sdk is filled by load() and ad by adReceived(); showAd() reads both.
    */
   private AppLovinSdk sdk;
   private AppLovinAd ad;

   public AppLovinInterstitialProvider(AdProviderConfig params) {
      this.sdkKey = params.networkId;
      // An empty zone ID makes load() request a generic interstitial instead of a zone-specific
      // one.
      this.zoneId = AppLovinInitializer.extractPlacement(params.placementId);
      this.settings = params.settings;
      this.tracker = new AdEventTracker(params.context, AdNetworkType.APPLOVIN, AdType.INTERSTITIAL, params.networkId, params.placementId, this.getSdkVersion());
      this.loadTimeout = new LoadTimeoutHelper(params.settings.getLoadAdTimeoutSeconds(), this.tracker);
   }

   /**
    * Each callback records its event first, then posts the listener call to the main thread; the
    * inner try reports exceptions thrown by listener code and the outer one reports tracker
    * failures, so neither escapes into AppLovin's callback.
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
                     AppLovinInterstitialProvider.this.listener.onClicked();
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
    * A display is reported as both opened and impression, in that order, with both listener calls
    * in one main-thread task.
    */
   @Override
   public void adDisplayed(AppLovinAd ad) {
      try {
         this.tracker.trackEvent("OO");
         this.tracker.trackEvent("OI");
         if (this.listener != null) {
            AppUtils.runOnMainThread(new Runnable() {
               @Override
               public void run() {
                  try {
                     AppLovinInterstitialProvider.this.listener.onOpened();
                     AppLovinInterstitialProvider.this.listener.onImpression();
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
    * Hiding reports closed followed by no longer available, both in one main-thread task.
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
                     AppLovinInterstitialProvider.this.listener.onClosed();
                     AppLovinInterstitialProvider.this.listener.onNoLongerAvailable();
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
         // If the timeout has already fired, a late result is dropped without tracking or storing
         // the ad.
         if (this.loadTimeout.cancel() == LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
            return;
         }

         this.tracker.trackEvent("OL");
         // Kept for showAd(), which renders this exact ad.
         this.ad = ad;
         if (this.listener != null) {
            AppUtils.runOnMainThread(new Runnable() {
               @Override
               public void run() {
                  try {
                     AppLovinInterstitialProvider.this.listener.onLoaded("AppLovinInterstitialProvider");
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

         // A failure clears any ad kept from an earlier successful load.
         this.ad = null;
         final AdError adError = AppLovinInitializer.toAdError(errorCode);
         this.tracker.trackEvent("OF", "re", adError.name());
         if (this.listener != null) {
            AppUtils.runOnMainThread(new Runnable() {
               @Override
               public void run() {
                  try {
                     AppLovinInterstitialProvider.this.listener.onFailedToLoad(adError);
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
    * The listener must be set before this call, because the timeout is started with whatever
    * listener is set at that moment.
    */
   @Override
   public void load(Context context) {
      try {
         this.tracker.trackEvent("LC");
         this.sdk = AppLovinInitializer.createSdk(context, this.sdkKey, this.settings);
         // Consent is reapplied on every load because createSdk applies it only when it first
         // builds the SDK, so later consent changes still reach AppLovin.
         AppLovinInitializer.applyPrivacyConsent(context);
         if (this.zoneId.isEmpty()) {
            this.sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
         } else {
            this.sdk.getAdService().loadNextAdForZoneId(this.zoneId, this);
         }

         // The timeout starts only after the request has been issued; if anything above throws,
         // the catch path cancels it and reports INTERNAL_ERROR instead.
         this.loadTimeout.start(this.listener);
      } catch (Throwable throwable) {
         Logger.error("error: ", throwable);
         // The failure is tracked before the timeout is cancelled, and the listener receives
         // INTERNAL_ERROR whatever the underlying exception was.
         this.tracker.trackEvent("OF", "re", AdError.INTERNAL_ERROR.name());
         this.loadTimeout.cancel();
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, throwable);
         if (this.listener != null) {
            AppUtils.runOnMainThread(new Runnable() {
               @Override
               public void run() {
                  try {
                     AppLovinInterstitialProvider.this.listener.onFailedToLoad(AdError.INTERNAL_ERROR);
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
         // A new dialog is created on each show, and this object is registered for its display,
         // click and playback callbacks before rendering starts.
         AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(this.sdk, context);
         interstitialAd.setAdDisplayListener(this);
         interstitialAd.setAdClickListener(this);
         interstitialAd.setAdVideoPlaybackListener(this);
         interstitialAd.showAndRender(this.ad);
         // True means only that starting the display did not throw; the actual display results
         // arrive later through the callbacks.
         return true;
      } catch (Throwable throwable) {
         // Any exception while showing is reported and turned into false, so the caller can treat
         // the ad as not shown.
         ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, throwable);
         return false;
      }
   }

   @Override
   public void destroy() {
   }

   /**
    * Playback callbacks arrive because showAd registers this object for them, but the interstitial
    * reports nothing for them.
    */
   @Override
   public void videoPlaybackBegan(AppLovinAd appLovinAd) {
   }

   @Override
   public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
   }
}
