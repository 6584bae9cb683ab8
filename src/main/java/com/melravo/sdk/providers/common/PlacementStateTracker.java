package com.melravo.sdk.providers.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The load state of each placement, set by SDK callbacks on one thread and waited for on others.
 */
public class PlacementStateTracker {
    public enum State {
        LOADING,
        READY,
        NO_FILL
    }

    private final Map<String, State> states = new HashMap<>();

    public synchronized void setState(String key, State state) {
        states.put(key, state);
        notifyAll();
    }

    /**
     * Blocks until the key is in one of the states, and returns that state; null when the time runs
     * out first or the wait is interrupted.
     */
    public synchronized State waitForState(String key, long timeoutMillis, State... wanted) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            State state = states.get(key);
            if (state != null && Arrays.asList(wanted).contains(state)) {
                return state;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    public synchronized void reset() {
        states.clear();
        notifyAll();
    }
}
