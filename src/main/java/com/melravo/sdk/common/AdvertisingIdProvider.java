/*
 * Keeps one advertising id for the whole process in a static atomic reference, plus a one-shot
 * latch that tells readers when the value can be used. initialize first serves any id saved in
 * ConsentPreferences and releases the latch at once. It then starts a thread that asks the device
 * for the current id and saves it. Readers either block in awaitAdvertisingId for at most five
 * seconds or receive the value through a callback that runs on a new thread.
 */
package com.melravo.sdk.common;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.melravo.sdk.ConsentPreferences;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the advertising id for the whole process. A stored id, when present, is served at once. A
 * background fetch then replaces it and persists the result, unless the fetch failed.
 */
public class AdvertisingIdProvider {
    public interface AdvertisingIdCallback {
        void onAdvertisingIdReady(@NonNull String advertisingId);
    }

    /**
     * fetchAdvertisingId returns this same initial value whenever it cannot get an id, and
     * initialize relies on that to recognise a failed fetch.
     */
    private static AtomicReference<String> advertisingId = new AtomicReference<>("00000000-0000-0000-0000-00000000000");
    /**
     * The count is one, so the first countDown releases every waiter and later calls do nothing.
     * Any await after that returns at once.
     */
    private static CountDownLatch readyLatch = new CountDownLatch(1);

    public static void initialize(final Context context) {
        final ConsentPreferences preferences = ConsentPreferences.getInstance(context);

        String storedAdvertisingId = preferences.getUserId();
        if (storedAdvertisingId != null) {
            advertisingId.set(storedAdvertisingId);
            readyLatch.countDown();
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    final String fetchedAdvertisingId = fetchAdvertisingId(context);
                    // When a stored id exists, a fetch that returned the initial value is dropped
                    // so it cannot overwrite the saved id. When there is no stored id, the fetched
                    // result is saved whatever it is.
                    if (storedAdvertisingId != null && fetchedAdvertisingId.equals("00000000-0000-0000-0000-00000000000")) {
                        return;
                    }
                    advertisingId.set(fetchedAdvertisingId);
                    preferences.setUserId(advertisingId.get());
                    preferences.save();
                } finally {
                    // The latch is released in finally, so waiters are freed even if the fetch or
                    // the save throws.
                    readyLatch.countDown();
                }
            }
        }.start();
    }

    /**
     * Both lookups block, so this runs only on the thread started by initialize. Any failure
     * returns the initial value instead of throwing.
     */
    @WorkerThread
    private static String fetchAdvertisingId(Context context) {
        String idfa = "00000000-0000-0000-0000-00000000000";

        if ("Amazon".equals(Build.MANUFACTURER)) {
            try {
                ContentResolver cr = context.getContentResolver();
                try {
                    Settings.Secure.getInt(cr, "limit_ad_tracking");
                } catch (Settings.SettingNotFoundException snfe) {
                    // ignore
                }
                // On Amazon devices the id is read from a secure settings key. A missing key
                // returns the initial value, and errors on this path are not reported.
                final String id = Settings.Secure.getString(cr, "advertising_id");
                if (id == null) {
                    return idfa;
                }
                idfa = id;
            } catch (Throwable err) {
                // ignore
                return idfa;
            }
        } else {
            try {
                // Other devices ask Google Play services. A null id or any throwable is sent to
                // ExceptionReporter, and the initial value is returned.
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (advertisingIdInfo.getId() == null) {
                    ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION,
                            new Exception("can't get IDFA"));
                    return idfa;
                }
                idfa = advertisingIdInfo.getId();
            } catch (Throwable err) {
                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION,
                        "exception while trying to get IDFA", err);
                return idfa;
            }
        }
        return idfa;

    }

    public static void requestAdvertisingId(final AdvertisingIdCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = awaitAdvertisingId();
                // The callback runs on this background thread, not on the main thread.
                callback.onAdvertisingIdReady(result);
            }
        }).start();
    }

    public static String awaitAdvertisingId() {
        try {
            // A timeout or an interrupt falls through and returns whatever value is held at that
            // moment.
            readyLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.warn("Interrupted", e);
        }
        return advertisingId.get();
    }

}
