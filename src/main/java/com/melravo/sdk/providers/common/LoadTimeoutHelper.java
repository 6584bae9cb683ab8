package com.melravo.sdk.providers.common;

import com.melravo.sdk.common.AppUtils;
import com.melravo.sdk.common.ExceptionReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Bounds one load at a time. When the time runs out before cancel, the listener hears
 * onFailedToLoad(TIMEOUT) on the main thread and the tracker records it; the provider's cancel
 * then answers ALREADY_TIMED_OUT, so a late result is dropped.
 */
public class LoadTimeoutHelper {
    public enum CancelResult {
        CANCELLED,
        ALREADY_TIMED_OUT,
        NOT_STARTED
    }

    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PamLoadTimeout");
        thread.setDaemon(true);
        return thread;
    });

    private final int timeoutSeconds;
    private final AdEventTracker tracker;
    private ScheduledFuture<?> pending;
    private boolean timedOut;
    /**
     * Counts the starts, so a timer of an earlier start that fires late stays quiet.
     */
    private int starts;

    public LoadTimeoutHelper(int timeoutSeconds, AdEventTracker tracker) {
        this.timeoutSeconds = timeoutSeconds;
        this.tracker = tracker;
    }

    public synchronized void start(final AdListener listener) {
        cancel();
        timedOut = false;
        final int start = ++starts;
        pending = timer.schedule(new Runnable() {
            @Override
            public void run() {
                fire(listener, start);
            }
        }, timeoutSeconds, TimeUnit.SECONDS);
    }

    private synchronized void fire(final AdListener listener, int start) {
        if (pending == null || start != starts) {
            return;
        }
        pending = null;
        timedOut = true;
        tracker.trackEvent("OF", "re", AdError.TIMEOUT.name());
        if (listener != null) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onFailedToLoad(AdError.TIMEOUT);
                    } catch (Throwable t) {
                        ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                    }
                }
            });
        }
    }

    public synchronized CancelResult cancel() {
        if (timedOut) {
            return CancelResult.ALREADY_TIMED_OUT;
        }
        if (pending == null) {
            return CancelResult.NOT_STARTED;
        }
        pending.cancel(false);
        pending = null;
        return CancelResult.CANCELLED;
    }
}
