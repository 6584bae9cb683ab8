/*
 * Stand-in for the AppLovin SDK (not served here): a network that fills every request. Each answer
 * comes later on the main thread, never inside the call that asked.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null, sdk);
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                listener.adReceived(received);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    /**
     * Plays the preloaded ad to its end.
     */
    public void show(Context context, String placement, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        if (ad == null) {
            throw new IllegalStateException("No ad preloaded");
        }
        play(ad, playbackListener, displayListener);
        ad = null;
    }

    /**
     * Playback always ends at 100 percent and fully watched, and show never calls the click
     * listener. The AppLovin SDK reports how much the user actually watched and passes clicks on.
     */
    static void play(final AppLovinAd ad, final AppLovinAdVideoPlaybackListener playbackListener, final AppLovinAdDisplayListener displayListener) {
        AppLovinSdk.post(() -> displayListener.adDisplayed(ad),
                () -> playbackListener.videoPlaybackBegan(ad),
                () -> playbackListener.videoPlaybackEnded(ad, 100, true),
                () -> displayListener.adHidden(ad));
    }
}
