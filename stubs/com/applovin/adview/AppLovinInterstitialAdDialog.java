/*
 * Stand-in for the AppLovin SDK (not served here): a network that fills every request. Each answer
 * comes later on the main thread, never inside the call that asked.
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdVideoPlaybackListener playbackListener;

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        playbackListener = listener;
    }

    /**
     * Plays the ad to its end.
     */
    public void showAndRender(final AppLovinAd ad) {
        if (ad == null) {
            throw new IllegalStateException("No ad to show");
        }
        AppLovinIncentivizedInterstitial.play(ad, playbackListener, displayListener);
    }
}
