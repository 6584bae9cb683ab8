package com.melravo.sdk.providers.vungle;

import android.content.Context;

import com.melravo.sdk.common.AppUtils;
import com.melravo.sdk.common.ExceptionReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.mediation.AdError;
import com.vungle.warren.Vungle;

/**
 * Worker for one Vungle load. It waits for SDK initialization if needed, then hands loading to the
 * main thread.
 */
class LoadThread extends Thread {
    final VungleFullScreenAdProvider provider;
    final Context context;

    LoadThread(VungleFullScreenAdProvider provider, Context context) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // A load that finds Vungle not yet initialized waits for the one init, started by the
            // first such load. Later loads go straight to the initialized check.
            if (!Vungle.isInitialized()) {
                // initialize for the first time...
                VungleFullScreenAdProvider.waitForVungleToInitialize(provider.settings.getVungleMaxSecondsToWaitForInit());
            }
            // Vungle's own state decides here, not the latch, so a failed or timed-out init gives
            // NOT_CONFIGURED.
            if (Vungle.isInitialized()) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        provider.loadInternal(context, provider.placementId);
                    }
                });
            } else {
                provider.notifyFailedToLoad(AdError.NOT_CONFIGURED);
            }
        } catch (Throwable t) {
            Logger.error("error: ", t);
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
            provider.notifyFailedToLoad(AdError.INTERNAL_ERROR);
        }
    }

}
