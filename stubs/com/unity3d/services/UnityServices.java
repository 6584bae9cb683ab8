/*
 * Stand-in for Unity Ads with Unity Monetization (not served here): a network that fills every
 * request. Each answer comes later on the main thread, never inside the call that asked.
 */
package com.unity3d.services;

public class UnityServices {
    public enum UnityServicesError {
        INIT_SANITY_CHECK_FAIL,
        INVALID_ARGUMENT
    }
}
