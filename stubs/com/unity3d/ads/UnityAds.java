/*
 * Stand-in for Unity Ads with Unity Monetization (not served here): a network that fills every
 * request. Each answer comes later on the main thread, never inside the call that asked.
 */
package com.unity3d.ads;

public class UnityAds {
    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }
}
