/*
 * Waits off the main thread, for at most the manager's loadTimeoutMillis, until the tracker entry
 * for one placement key becomes NO_FILL or READY, then posts that state, or null, which
 * LoadResultNotifier treats as a timeout, to the main thread; loadAd starts one of these per
 * request.
 */
package com.melravo.sdk.providers.ironsource;

import com.melravo.sdk.common.AppUtils;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.providers.common.PlacementStateTracker;

class LoadWaitThread extends Thread {
    final IronSourceDemandOnlyManager manager;
    final IronSourceDemandOnlyManager.PlacementKey key;
    final AdListener listener;

    LoadWaitThread(IronSourceDemandOnlyManager manager, IronSourceDemandOnlyManager.PlacementKey key, AdListener listener) {
        this.manager = manager;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The key string has to match what makeKey builds in the IronSource callbacks, or the
        // callbacks update a different entry than the one waited on.
        PlacementStateTracker.State state = manager.stateTracker.waitForState(key.getKey(), manager.loadTimeoutMillis, PlacementStateTracker.State.NO_FILL, PlacementStateTracker.State.READY);
        AppUtils.runOnMainThread(new LoadResultNotifier(this, state));
    }
}
