package com.melravo.sdk.mediation;

/**
 * What Pam tells the app about its ad units, always on the main thread.
 */
public interface AdsListener {
    void onStateChanged(String adUnitId, AdType adType, AdState state);

    void onClicked(String adUnitId, AdType adType);

    void onClosed(String adUnitId, AdType adType);

    void onOpened(String adUnitId, AdType adType);

    void onRewardedVideoCompleted(String adUnitId, Reward reward);

    void onLoaded(String adUnitId, AdType adType, String mediationAdapterClassName);

    void onFailedToLoad(String adUnitId, AdType adType, AdError error);

    void onFailedToShow(String adUnitId, AdType adType, AdError error);

    void onImpression(String adUnitId, AdType adType);
}
