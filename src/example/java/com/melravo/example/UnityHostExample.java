/*
 * A JUnit test run by Robolectric that drives PamUnityPlugin the way a game would, against a local
 * MediationServer loaded from stubs/mediation-config.json. It stores the server's URL in the
 * pam.serverUrl system property, sets consent, user data and test devices, and then calls init
 * with a listener that turns each callback into a line through unity. It then loads and shows a
 * rewarded video and then an interstitial, and it waits for each step with runUntil. Last, it runs
 * testIntegration and prints the type and network of each event the server recorded.
 */
package com.melravo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melravo.sdk.unity.PamUnityPlugin;
import com.melravo.sdk.unity.PamUnityPluginListener;
import com.melravo.server.MediationServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays Unity's part, under Robolectric as Android's host: calls PamUnityPlugin as a game would,
 * against the mediation server stand-in serving stubs/mediation-config.json, and prints every
 * callback as Unity receives it. Run with: mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Callback lines are collected here until runUntil finds a match. A copy-on-write list
     * iterates over a snapshot, so clearing it or adding to it while runUntil loops never throws
     * ConcurrentModificationException.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();

    private void unity(String callback) {
        System.out.println("Unity <- " + callback);
        received.add(callback);
    }

    /**
     * Runs the main looper until a callback that starts with one of the prefixes has come.
     */
    private void runUntil(String... prefixes) throws InterruptedException {
        // The deadline is 20 seconds. When it passes, runUntil only prints and returns, so the
        // test goes on to the next step.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper, which is where the SDK's callbacks are
            // delivered. Without this call, the test thread would never let them run.
            shadowOf(Looper.getMainLooper()).idle();
            for (String callback : received) {
                for (String prefix : prefixes) {
                    if (callback.startsWith(prefix)) {
                        // Clearing makes each wait see only newer callbacks. Otherwise the
                        // rewarded video's onLoaded would satisfy the interstitial's later wait
                        // for "onLoaded" at once.
                        received.clear();
                        return;
                    }
                }
            }
            // The short sleep gives the SDK's background threads, such as the config fetch, time
            // to make progress between idles.
            Thread.sleep(10);
        }
        System.out.println("no callback came for " + String.join(" or ", prefixes));
    }

    @Test
    public void run() throws Exception {
        MediationServer server = new MediationServer(new File("stubs/mediation-config.json"), 0);
        // This is the property that ServerOverride reads, and it is set before any plugin call.
        System.setProperty("pam.serverUrl", server.getUrl());
        // Sends android.util.Log output to stdout, so the SDK's log lines appear among the "Unity
        // <-" lines.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PamUnityPlugin.setDebugLogEnabled(true);
        PamUnityPlugin.setPrivacyConsent(activity, 1);
        PamUnityPlugin.setPrivacyConsent(activity, 0, "hx");
        PamUnityPlugin.setUserUnderAgeOfConsent(activity, false);
        PamUnityPlugin.setUserId("player-1");
        PamUnityPlugin.setCustomProperty("level", "3");
        PamUnityPlugin.setServerCallbackData("session=42");
        PamUnityPlugin.setProviderTestDevice("al", "this-device");
        PamUnityPlugin.init(activity, "example-app", new PamUnityPluginListener() {
            public void onStatusChange(String id, String type, String state) { unity("onStatusChange(" + id + ", " + type + ", " + state + ")"); }
            public void onClicked(String id, String type) { unity("onClicked(" + id + ", " + type + ")"); }
            public void onClosed(String id, String type) { unity("onClosed(" + id + ", " + type + ")"); }
            public void onOpened(String id, String type) { unity("onOpened(" + id + ", " + type + ")"); }
            public void onRewardedVideoCompleted(String id, String name, String amount) { unity("onRewardedVideoCompleted(" + id + ", name=\"" + name + "\", amount=\"" + amount + "\")"); }
            public void onLoaded(String id, String type, String adapter) { unity("onLoaded(" + id + ", " + type + ", " + adapter + ")"); }
            public void onFailedToLoad(String id, String type, String error) { unity("onFailedToLoad(" + id + ", " + type + ", " + error + ")"); }
            public void onFailedToShow(String id, String type, String error) { unity("onFailedToShow(" + id + ", " + type + ", " + error + ")"); }
            public void onImpression(String id, String type) { unity("onImpression(" + id + ", " + type + ")"); }
        });
        System.out.println("Pam SDK version " + PamUnityPlugin.getPamSdkVersion());

        PamUnityPlugin.loadRewardedVideo(activity, "rewarded_level_end");
        // Either outcome ends the wait, because a failed load also leaves the unit ready for the
        // show attempt that follows.
        runUntil("onLoaded", "onFailedToLoad");
        System.out.println("isRewardedVideoReady: " + PamUnityPlugin.isRewardedVideoReady("rewarded_level_end"));
        PamUnityPlugin.showRewardedVideo("rewarded_level_end");
        // Pam reports the unit going back to IDLE once the shown ad has ended, so this waits for
        // the whole ad.
        runUntil("onStatusChange(rewarded_level_end, REWARDED_VIDEO, IDLE)");

        PamUnityPlugin.loadInterstitial(activity, "interstitial_menu");
        runUntil("onLoaded", "onFailedToLoad");
        System.out.println("isInterstitialReady: " + PamUnityPlugin.isInterstitialReady("interstitial_menu"));
        PamUnityPlugin.showInterstitial("interstitial_menu");
        runUntil("onStatusChange(interstitial_menu, INTERSTITIAL, IDLE)");

        PamUnityPlugin.testIntegration(activity);
        // testIntegration only writes to the log. The second of sleep gives EventsSender's single
        // thread time to post the events queued so far before server.events is read.
        Thread.sleep(1000);
        StringBuilder types = new StringBuilder();
        for (JSONObject event : server.events) {
            // Each event adds " type/nw". optString yields "" for a missing field, so an event
            // without a network prints as "type/".
            types.append(' ').append(event.optString("type")).append('/').append(event.optString("nw"));
        }
        System.out.println("events that reached the mediation server (type/network): " + server.events.size() + types);
        server.stop();
    }
}
