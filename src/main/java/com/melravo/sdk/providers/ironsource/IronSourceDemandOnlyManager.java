/*
 * Bridges the IronSource demand-only API to this SDK's providers through one shared instance.
 * Providers call init once, then loadAd, which applies stored consent, marks the placement LOADING
 * in the shared stateTracker and starts a LoadWaitThread. IronSource's load callbacks only move
 * that placement to READY or NO_FILL, and the waiting thread turns the outcome into a listener
 * call. show stores a single listener and placement, and the show-time callbacks (open, click,
 * close, reward, show failure) go to that listener. Placements are keyed by the ad type's short id
 * plus the placement id, so rewarded and interstitial placements with the same id stay apart.
 */
package com.melravo.sdk.providers.ironsource;

import android.app.Activity;

import androidx.annotation.UiThread;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.melravo.sdk.ConsentPreferences;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.PlacementStateTracker;

import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceDemandOnlyManager implements ISDemandOnlyRewardedVideoListener, ISDemandOnlyInterstitialListener {

    /**
     * Identifies one placement of one ad type; equals and hashCode compare both fields, and getKey
     * gives the string form that the state tracker is keyed by.
     */
    static class PlacementKey {
        AdType adType;
        String placementId;

        public PlacementKey(AdType adType, String placementId) {
            this.adType = adType;
            this.placementId = placementId;
        }

        String getKey() {
            return adType.getShortId() + ":" + placementId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PlacementKey that = (PlacementKey) o;

            if (adType != that.adType) return false;
            return placementId.equals(that.placementId);
        }

        @Override
        public int hashCode() {
            int result = adType.hashCode();
            result = 31 * result + placementId.hashCode();
            return result;
        }

        /**
         * Builds the same string as getKey without an instance, so the IronSource callbacks, which
         * only receive a placement id, reach the tracker entry that loadAd set; for a rewarded
         * placement "7" this is the REWARDED_VIDEO short id followed by ":7".
         */
        static String makeKey(AdType type, String id) {
            return type.getShortId() + ":" + id;
        }
    }

    /**
     * Created eagerly, so getInstance never returns null and every provider shares this one
     * tracker and listener slot.
     */
    private static IronSourceDemandOnlyManager instance = new IronSourceDemandOnlyManager();
    /**
     * Set only by the first init; loadAd reads consent through it, so init has to run before
     * loadAd.
     */
    private Activity activity;
    /**
     * Flips to true on the first init and is never reset, so later init calls with another app id
     * or timeout have no effect.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    PlacementStateTracker stateTracker = new PlacementStateTracker();
    /**
     * Read by every LoadWaitThread as its wait limit; it stays zero until init runs.
     */
    long loadTimeoutMillis;
    /**
     * Written by show and read by the show-time callbacks; a later show replaces both this and
     * listener, so callbacks go to the newest listener.
     */
    private String placementId;
    private AdListener listener;

    private IronSourceDemandOnlyManager() {
    }

    public static IronSourceDemandOnlyManager getInstance() {
        return instance;
    }

    @UiThread
    void init(Activity context, String appId, long loadAdTimeoutSeconds) {
        // getAndSet returns the previous value, so only the first caller gets past this check
        // however often init is called.
        if (!initialized.getAndSet(true)) {
            activity = context;
            // Seconds become milliseconds, e.g. 30 becomes 30000.
            loadTimeoutMillis = loadAdTimeoutSeconds * 1000;
            // Both listeners are registered before initISDemandOnly so the callbacks for both ad
            // units land in this instance.
            IronSource.setISDemandOnlyRewardedVideoListener(this);
            IronSource.setISDemandOnlyInterstitialListener(this);
            IronSource.initISDemandOnly(context, appId, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        }
    }

    @UiThread
    void loadAd(PlacementKey key, AdListener listener) {
        Pam.PrivacyConsent consent = ConsentPreferences.getInstance(activity).getNetworkConsent(AdNetworkType.IRONSOURCE);
        // UNKNOWN leaves IronSource's consent settings as they were; NON_RESTRICTED sends consent
        // true and do_not_sell "false", while RESTRICTED sends consent false and do_not_sell
        // "true".
        if (consent != Pam.PrivacyConsent.UNKNOWN) {
            IronSource.setConsent(consent == Pam.PrivacyConsent.NON_RESTRICTED);
            IronSource.setMetaData("do_not_sell", String.valueOf(consent == Pam.PrivacyConsent.RESTRICTED));
        }
        // LOADING is set before the IronSource request, so a READY or NO_FILL callback for this
        // key overwrites it instead of being overwritten, and the wait thread watches this entry.
        stateTracker.setState(key.getKey(), PlacementStateTracker.State.LOADING);
        // Only these two types issue a request; for any other type the entry stays LOADING.
        switch (key.adType) {
            case REWARDED_VIDEO:
                IronSource.loadISDemandOnlyRewardedVideo(key.placementId);
                break;
            case INTERSTITIAL:
                IronSource.loadISDemandOnlyInterstitial(key.placementId);
                break;
        }
        // One thread per load waits for this key to reach READY or NO_FILL, bounded by
        // loadTimeoutMillis, and then reports to listener on the main thread.
        new LoadWaitThread(this, key, listener).start();
    }

    /**
     * Synchronized with isReady; the outcome comes back later through the listener callbacks
     * below, not as a return value.
     */
    synchronized void show(final PlacementKey key, AdListener listener) {
        this.listener = listener;
        this.placementId = key.placementId;
        switch (key.adType) {
            case REWARDED_VIDEO:
                IronSource.showISDemandOnlyRewardedVideo(key.placementId);
                break;
            case INTERSTITIAL:
                IronSource.showISDemandOnlyInterstitial(key.placementId);
                break;
        }
    }

    // + ISDemandOnlyInterstitialListener
    @Override
    public void onInterstitialAdClicked(String placementId) {
        placementId.equals(IronSourceDemandOnlyManager.this.placementId);
        listener.onClicked();
    }

    @Override
    public void onInterstitialAdClosed(String placementId) {
        placementId.equals(IronSourceDemandOnlyManager.this.placementId);
        listener.onClosed();
    }

    @Override
    public void onInterstitialAdLoadFailed(String placementId, IronSourceError ironSourceError) {
        // Load results only update the tracker; the listener learns of them through the waiting
        // LoadWaitThread.
        stateTracker.setState(PlacementKey.makeKey(AdType.INTERSTITIAL, placementId), PlacementStateTracker.State.NO_FILL);
    }

    @Override
    public void onInterstitialAdOpened(String placementId) {
        placementId.equals(IronSourceDemandOnlyManager.this.placementId);
        // Each open is also reported as an impression, in that order.
        listener.onOpened();
        listener.onImpression();
    }

    @Override
    public void onInterstitialAdReady(String placementId) {
        stateTracker.setState(PlacementKey.makeKey(AdType.INTERSTITIAL, placementId), PlacementStateTracker.State.READY);
    }

    @Override
    public void onInterstitialAdShowFailed(String placementId, IronSourceError ironSourceError) {
        placementId.equals(IronSourceDemandOnlyManager.this.placementId);
        listener.onFailedToShow(toAdError(ironSourceError));
    }
    // - ISDemandOnlyInterstitialListener

    // + ISDemandOnlyRewardedVideoListener
    @Override
    public void onRewardedVideoAdClicked(String placementId) {
        placementId.equals(IronSourceDemandOnlyManager.this.placementId);
        listener.onClicked();
    }

    @Override
    public void onRewardedVideoAdClosed(String placementId) {
        placementId.equals(IronSourceDemandOnlyManager.this.placementId);
        listener.onClosed();
    }

    @Override
    public void onRewardedVideoAdLoadFailed(String placementId, IronSourceError ironSourceError) {
        stateTracker.setState(PlacementKey.makeKey(AdType.REWARDED_VIDEO, placementId), PlacementStateTracker.State.NO_FILL);
    }

    @Override
    public void onRewardedVideoAdLoadSuccess(String placementId) {
        stateTracker.setState(PlacementKey.makeKey(AdType.REWARDED_VIDEO, placementId), PlacementStateTracker.State.READY);
    }

    @Override
    public void onRewardedVideoAdOpened(String placementId) {
        placementId.equals(IronSourceDemandOnlyManager.this.placementId);
        listener.onOpened();
        listener.onImpression();
    }

    @Override
    public void onRewardedVideoAdRewarded(String placementId) {
        placementId.equals(IronSourceDemandOnlyManager.this.placementId);
        listener.onRewardedVideoCompleted(new Reward("", ""));
    }

    @Override
    public void onRewardedVideoAdShowFailed(String placementId, IronSourceError ironSourceError) {
        placementId.equals(IronSourceDemandOnlyManager.this.placementId);
        listener.onFailedToShow(toAdError(ironSourceError));
    }
    // - ISDemandOnlyRewardedVideoListener

    synchronized boolean isReady(PlacementKey key) {
        // Readiness comes from IronSource itself, not from stateTracker.
        switch (key.adType) {
            case REWARDED_VIDEO:
                return IronSource.isISDemandOnlyRewardedVideoAvailable(key.placementId);
            case INTERSTITIAL:
                return IronSource.isISDemandOnlyInterstitialReady(key.placementId);
        }
        // Reached only for an ad type other than the two handled above.
        throw new IllegalStateException("no such type: " + key.adType);
    }

    /**
     * Null maps to INTERNAL_ERROR, the listed IronSource codes map to fixed categories, and any
     * other code gives UNKNOWN; e.g. 520 gives NETWORK_ERROR and 999 gives UNKNOWN.
     */
    private static AdError toAdError(IronSourceError error) {
        if (error == null) {
            return AdError.INTERNAL_ERROR;
        }
        switch (error.getErrorCode()) {
            case 1022:
            case 1023:
            case 1039:
                return AdError.SHOW_FAILED;
            case 520:
                return AdError.NETWORK_ERROR;
            case 506:
            case 505:
            case 508:
            case 501:
                return AdError.INVALID_REQUEST;
            case 509:
                return AdError.NO_FILL;
            case 510:
            case 502:
                return AdError.INTERNAL_ERROR;
        }

        return AdError.UNKNOWN;
    }

    static String parsePlacementId(String key) {
        // Java's split drops trailing empty fields, so "a:b:" yields two parts and the index below
        // throws; fields past the third are ignored, e.g. "a:b:c:d" gives "c".
        String[] parts = key.split(":");
        return parts[2];
    }

    public static String getSdkVersion() {
        // A fixed string, not queried from the IronSource library at run time.
        return "6.16.1";
    }
}
