/*
 * Starts the HyprMX SDK for the process and lets loads wait for it. initialize posts the HyprMX
 * initialize call to the main thread with the network consent from ConsentPreferences and a user
 * id. The latch is released only when HyprMX reports success, and awaitInit blocks on that latch
 * with a timeout.
 */
package com.melravo.sdk.hyprmx;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXIf;
import com.melravo.sdk.ConsentPreferences;
import com.melravo.sdk.common.AppUtils;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.Pam;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HyprmxSdkInitializer {
    private static final CountDownLatch initLatch = new CountDownLatch(1);

    private static ConsentStatus toHyprmxConsent(Pam.PrivacyConsent consent) {
        // RESTRICTED becomes declined and NON_RESTRICTED becomes given. Any other constant maps to
        // unknown, and a null consent throws in the switch.
        switch (consent) {
            case RESTRICTED:
                return ConsentStatus.CONSENT_DECLINED;
            case NON_RESTRICTED:
                return ConsentStatus.CONSENT_GIVEN;
            default:
                return ConsentStatus.CONSENT_STATUS_UNKNOWN;
        }
    }

    public static String getSdkVersion() {
        return "5.1.0";
    }

    private static String getOrCreateUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hyprmx_prefs", Context.MODE_PRIVATE);
        // The generated id is saved under hyprUserId in the hyprmx_prefs file and reused on later
        // launches. apply writes it in the background.
        String hyprmxUserId = prefs.getString("hyprUserId", null);
        if (hyprmxUserId == null) {
            hyprmxUserId = UUID.randomUUID().toString();
            prefs.edit().putString("hyprUserId", hyprmxUserId).apply();
        }
        return hyprmxUserId;
    }

    static void initialize(final Context context, final String appId) {
        // The check skips only after initialization has succeeded. Calls made while it is still
        // pending each post another initialize request.
        if (initLatch.getCount() > 0) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ConsentPreferences preferences = ConsentPreferences.getInstance(context);
                    ConsentStatus hyprmxConsent = toHyprmxConsent(preferences.getNetworkConsent(AdNetworkType.HYPRMX));
                    String externalUserId = Pam.getExternalUserId();
                    String userId;
                    // A non-empty external user id from Pam takes precedence over the locally
                    // generated one.
                    if (TextUtils.isEmpty(externalUserId)) {
                        userId = getOrCreateUserId(context);
                    } else {
                        userId = externalUserId;
                    }

                    HyprMX.INSTANCE.initialize(context, appId, userId, hyprmxConsent, new HyprMXIf.HyprMXInitializationListener() {
                        @Override
                        public void initializationComplete() {
                            initLatch.countDown();
                        }

                        @Override
                        public void initializationFailed() {
                            // Failure only logs and leaves the latch closed, so each awaitInit
                            // call waits its full timeout and returns false.
                            Logger.error("HyprMX failed to initialize");
                        }
                    });
                }
            });
        }
    }

    static boolean awaitInit(int timeoutSeconds) throws InterruptedException {
        return initLatch.await(timeoutSeconds, TimeUnit.SECONDS);
    }
}
