package com.melravo.sdk.unity;

/**
 * Implemented by Unity (the host): what PamUnityPlugin forwards to the game, with enums as their names.
 */
public interface PamUnityPluginListener {
    void onStatusChange(String adUnitId, String adType, String state);

    void onClicked(String adUnitId, String adType);

    void onClosed(String adUnitId, String adType);

    void onOpened(String adUnitId, String adType);

    void onRewardedVideoCompleted(String adUnitId, String rewardName, String rewardAmount);

    void onLoaded(String adUnitId, String adType, String mediationAdapterClassName);

    void onFailedToLoad(String adUnitId, String adType, String error);

    void onFailedToShow(String adUnitId, String adType, String error);

    void onImpression(String adUnitId, String adType);
}
