/*
 * Stand-in for the AppLovin SDK (not served here): a network that fills every request. Each answer
 * comes later on the main thread, never inside the call that asked.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        if (sdk == null) {
            throw new IllegalArgumentException("No sdk specified");
        }
        return new AppLovinInterstitialAdDialog();
    }
}
