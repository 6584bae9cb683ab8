/*
 * Delivers the outcome of one LoadWaitThread to its listener on the main thread: a null state,
 * meaning the wait ran out, becomes a TIMEOUT load failure, READY becomes onLoaded with a provider
 * name picked from the key's ad type, and NO_FILL becomes a NO_FILL failure.
 */
package com.melravo.sdk.providers.ironsource;

import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.providers.common.PlacementStateTracker;

class LoadResultNotifier implements Runnable {
    final LoadWaitThread thread;
    final PlacementStateTracker.State state;

    LoadResultNotifier(LoadWaitThread loadWaitThread, PlacementStateTracker.State state) {
        this.thread = loadWaitThread;
        this.state = state;
    }

    @Override
    public void run() {
        if (state == null) {
            thread.listener.onFailedToLoad(AdError.TIMEOUT);
        } else {
            // Any other non-null state matches no case, so the listener gets no call.
            switch (state) {
                case READY:
                    thread.listener.onLoaded(thread.key.adType == AdType.REWARDED_VIDEO ?
                        "IronSourceRewardedVideoProvider":
                        "IronSourceInterstitialProvider");
                    break;
                case NO_FILL:
                    thread.listener.onFailedToLoad(AdError.NO_FILL);
                    break;
            }
        }
    }
}
