/*
 * Stand-in for the AppLovin SDK (not served here): a network that fills every request. Each answer
 * comes later on the main thread, never inside the call that asked.
 */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
