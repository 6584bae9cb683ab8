package com.melravo.sdk.providers.unity;

/**
 * The outcome of UnityMonetizationHelper.loadPlacementWithTimeout, told on the waiting thread.
 */
interface PlacementLoadListener {
    void onLoadFailed();

    void onLoaded();
}
