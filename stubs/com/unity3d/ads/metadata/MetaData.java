/*
 * Stand-in for Unity Ads with Unity Monetization (not served here): a network that fills every
 * request. Each answer comes later on the main thread, never inside the call that asked.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public void commit() {
        committed.putAll(values);
    }

    /**
     * The value last committed under the key, or null.
     */
    public static Object getCommitted(String key) {
        return committed.get(key);
    }
}
