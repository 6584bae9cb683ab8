/*
 * Base for tests that drive Pam end to end against a local MediationServer. Before each test it
 * reuses or starts the server, clears the config requests and events the server recorded, points
 * Pam at the server's URL and builds an activity. It then registers a listener that appends each
 * callback to calls as one line. Tests wait with waitForCall or waitUntil, which idle the
 * Robolectric main looper so that callbacks posted there are delivered.
 */
package com.melravo.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdState;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdsListener;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.Reward;
import com.melravo.server.MediationServer;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the mediation server stand-in with src/test/resources/pam-test-config.json, points Pam at
 * it and records what Pam tells its AdsListeners, one line a callback: "onLoaded unit REWARDED_VIDEO
 * provider".
 */
public abstract class PamTestSupport {
    /**
     * Static, so one server lives across all tests in the process; only its recorded lists are
     * cleared for each test.
     */
    protected static MediationServer server;
    protected Activity activity;
    /**
     * Copy-on-write, because callbacks may be added on other threads while the test thread reads
     * or slices the list.
     */
    protected final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // The port is not fixed here; getUrl supplies the address actually used.
            server = new MediationServer(new File("src/test/resources/pam-test-config.json"), 0);
        }
        server.configRequests.clear();
        server.events.clear();
        // Set before any Pam call in the test, so that Pam's requests go to the local server.
        System.setProperty("pam.serverUrl", server.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each line starts with the callback name and the unit id; only onLoaded adds the ad type
        // and provider, and only onStateChanged adds the state, so expected strings must match
        // that shape exactly.
        Pam.addAdsManagerListener(new AdsListener() {
            public void onStateChanged(String id, AdType type, AdState state) { calls.add("onStateChanged " + id + " " + state); }
            public void onClicked(String id, AdType type) { calls.add("onClicked " + id); }
            public void onClosed(String id, AdType type) { calls.add("onClosed " + id); }
            public void onOpened(String id, AdType type) { calls.add("onOpened " + id); }
            // An empty reward leaves two trailing spaces, e.g. "onRewardedVideoCompleted zone  ".
            public void onRewardedVideoCompleted(String id, Reward reward) { calls.add("onRewardedVideoCompleted " + id + " " + reward.getName() + " " + reward.getAmount()); }
            public void onLoaded(String id, AdType type, String provider) { calls.add("onLoaded " + id + " " + type + " " + provider); }
            public void onFailedToLoad(String id, AdType type, AdError error) { calls.add("onFailedToLoad " + id + " " + error); }
            public void onFailedToShow(String id, AdType type, AdError error) { calls.add("onFailedToShow " + id + " " + error); }
            public void onImpression(String id, AdType type) { calls.add("onImpression " + id); }
        });
    }

    /**
     * An AdListener, as Pam is to a provider, that records "loaded", "reward" and the errors' names.
     */
    public static AdListener recorder(final List<String> heard) {
        return new AdListener() {
            public void onLoaded(String name) { heard.add("loaded"); }
            public void onFailedToLoad(AdError error) { heard.add(error.name()); }
            public void onFailedToShow(AdError error) { heard.add(error.name()); }
            public void onOpened() { }
            public void onImpression() { }
            public void onClicked() { }
            public void onClosed() { }
            public void onNoLongerAvailable() { }
            public void onRewardedVideoCompleted(Reward reward) { heard.add("reward"); }
        };
    }

    /**
     * Runs the main looper until the call has come, for at most 15 seconds.
     */
    protected void waitForCall(String call) {
        waitUntil(() -> calls.contains(call), call);
    }

    /**
     * Polls every 10 ms and idles the main looper each round so that posted callbacks run, failing
     * after 15 seconds; the final idle also runs anything posted during the last round before the
     * caller asserts.
     */
    protected static void waitUntil(BooleanSupplier condition, Object what) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("never came: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of silently continuing the poll.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
