/*
 * Stand-in for the AppLovin SDK (not served here): a network that fills every request. Each answer
 * comes later on the main thread, never inside the call that asked.
 */
package com.applovin.sdk;

public class AppLovinAdService {
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        loadNextAdForZoneId(null, listener);
    }

    public void loadNextAdForZoneId(String zoneId, final AppLovinAdLoadListener listener) {
        final AppLovinAd ad = new AppLovinAd();
        AppLovinSdk.post(() -> listener.adReceived(ad));
    }
}
