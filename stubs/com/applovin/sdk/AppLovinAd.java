/*
 * Stand-in for the AppLovin SDK (not served here): a network that fills every request. Each answer
 * comes later on the main thread, never inside the call that asked.
 */
package com.applovin.sdk;

/**
 * A filled ad, as the ad service hands it to its load listener.
 */
public class AppLovinAd {
}
