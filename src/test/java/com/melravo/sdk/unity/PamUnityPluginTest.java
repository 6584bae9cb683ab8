/*
 * Drives PamUnityPlugin, the bridge for the Unity engine, which takes static calls and reports
 * events to a PamUnityPluginListener as strings of ids, types and states. The test records each
 * callback into a list and inits twice, as a scene reload would. It then loads and shows a
 * rewarded video and compares the full event list, so a listener registered twice would show up as
 * repeated entries.
 */
package com.melravo.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melravo.sdk.PamTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PamUnityPluginTest extends PamTestSupport {
    @Test
    public void unityLoadsAndShowsARewardedVideoThroughThePlugin() {
        final List<String> unity = new CopyOnWriteArrayList<>();
        PamUnityPluginListener listener = new PamUnityPluginListener() {
            public void onStatusChange(String id, String type, String state) { unity.add("status " + state); }
            public void onClicked(String id, String type) { unity.add("clicked"); }
            public void onClosed(String id, String type) { unity.add("closed"); }
            public void onOpened(String id, String type) { unity.add("opened"); }
            public void onRewardedVideoCompleted(String id, String name, String amount) { unity.add("reward " + name + " " + amount); }
            public void onLoaded(String id, String type, String adapter) { unity.add("loaded " + id + " " + type + " " + adapter); }
            public void onFailedToLoad(String id, String type, String error) { unity.add("failed to load " + error); }
            public void onFailedToShow(String id, String type, String error) { unity.add("failed to show " + error); }
            public void onImpression(String id, String type) { unity.add("impression"); }
        };
        // Unity inits again on a scene reload; each callback still reaches it once.
        PamUnityPlugin.init(activity, "plugin", listener);
        PamUnityPlugin.init(activity, "plugin", listener);
        assertEquals(1008008, PamUnityPlugin.getPamSdkVersion());
        PamUnityPlugin.loadRewardedVideo(activity, "rv");
        // The adapter named in the loaded event shows that the plugin setup serves this rewarded
        // video from HyprmxFullScreenAdProvider.
        waitUntil(() -> unity.contains("loaded rv REWARDED_VIDEO HyprmxFullScreenAdProvider"), unity);
        assertTrue(PamUnityPlugin.isRewardedVideoReady("rv"));
        // Readiness is kept per ad type, so an id loaded as rewarded video does not count as a
        // ready interstitial.
        assertFalse(PamUnityPlugin.isInterstitialReady("rv"));

        PamUnityPlugin.showRewardedVideo("rv");
        waitUntil(() -> unity.contains("status IDLE"), unity);
        // The whole list is compared, so it begins at status LOADING and has the reward as name
        // coins and amount 10. No clicked entry appears in this flow.
        assertEquals(Arrays.asList("status LOADING", "status LOADED", "loaded rv REWARDED_VIDEO HyprmxFullScreenAdProvider",
                "status SHOWING", "opened", "impression", "reward coins 10", "closed", "status IDLE"), unity);
    }
}
