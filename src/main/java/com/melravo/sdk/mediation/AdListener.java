package com.melravo.sdk.mediation;

/**
 * What an AdProvider tells Pam about its ad.
 */
public interface AdListener {
    void onLoaded(String providerName);

    void onFailedToLoad(AdError error);

    void onFailedToShow(AdError error);

    void onOpened();

    void onImpression();

    void onClicked();

    void onClosed();

    void onNoLongerAvailable();

    void onRewardedVideoCompleted(Reward reward);
}
