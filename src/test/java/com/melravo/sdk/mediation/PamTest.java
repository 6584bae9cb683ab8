/*
 * End-to-end tests of Pam against the local server's apps "core", "cached", "revalidated" and an
 * unknown key. They cover waterfall fallback past a failing network, failures to load and to show,
 * and config reuse from cache and after a 304. They also check that exception reports carry the
 * app, user and custom context and that API calls are echoed to the debug log.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melravo.sdk.PamTestSupport;
import com.melravo.sdk.common.ExceptionReporter;
import com.melravo.sdk.common.HandledExceptionKeys;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PamTest extends PamTestSupport {
    @Test
    public void loadFallsBackPastAFailingNetworkThenShows() {
        Pam.init(activity, "core");
        // The first network for "fallback" fails, so the load must end on the HyprMX provider.
        Pam.loadRewardedVideo(activity, "fallback");
        waitForCall("onLoaded fallback REWARDED_VIDEO HyprmxFullScreenAdProvider");
        assertTrue(Pam.isLoaded(AdType.REWARDED_VIDEO, "fallback"));
        assertFalse(Pam.isLoaded(AdType.INTERSTITIAL, "fallback"));

        Pam.showRewardedVideo("fallback");
        waitForCall("onStateChanged fallback IDLE");
        // Here calls holds the test's whole history, so the full list is compared: the load
        // states, the loaded callback, then the show in order with the configured 10 coins.
        assertEquals(Arrays.asList("onStateChanged fallback LOADING", "onStateChanged fallback LOADED",
                "onLoaded fallback REWARDED_VIDEO HyprmxFullScreenAdProvider", "onStateChanged fallback SHOWING", "onOpened fallback", "onImpression fallback",
                "onRewardedVideoCompleted fallback coins 10", "onClosed fallback", "onStateChanged fallback IDLE"), calls);
        assertFalse(Pam.isLoaded(AdType.REWARDED_VIDEO, "fallback"));

        Pam.testIntegration(activity);
        // endsWith lets any leading text in the log message pass.
        assertTrue(logged("testIntegration: HYPRMX sdk=present version=5.1.0 consent=UNKNOWN testDevices=null"));
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("PamSDK").stream().anyMatch(item -> item.msg.endsWith(text));
    }

    @Test
    public void loadFailuresAndShowBeforeLoad() {
        // An app key the server does not know fails every load with NETWORK_ERROR.
        Pam.init(activity, "no-such-app");
        Pam.loadInterstitial(activity, "any");
        waitForCall("onFailedToLoad any NETWORK_ERROR");

        Pam.init(activity, "core");
        // "nowhere" has no networks configured, "all_fail" has only failing ones, and
        // "shown_early" is shown without ever being loaded.
        Pam.loadInterstitial(activity, "nowhere");
        Pam.loadRewardedVideo(activity, "all_fail");
        Pam.showInterstitial("shown_early");
        waitForCall("onFailedToLoad nowhere NOT_CONFIGURED");
        waitForCall("onFailedToLoad all_fail INTERNAL_ERROR");
        // Checked with contains instead of a wait, because the two waits above have already idled
        // the looper.
        assertTrue(calls.contains("onFailedToShow shown_early SHOW_FAILED"));
        // When every network fails, the result must be INTERNAL_ERROR and never the last network's
        // NO_FILL.
        assertFalse(calls.toString(), calls.contains("onFailedToLoad all_fail NO_FILL"));
    }

    @Test
    public void configComesFromTheCacheWhileUnexpiredAndAfterA304() {
        Pam.init(activity, "cached");
        Pam.loadInterstitial(activity, "first");
        waitForCall("onLoaded first INTERSTITIAL HyprmxFullScreenAdProvider");
        Pam.init(activity, "cached");
        Pam.loadInterstitial(activity, "second");
        waitForCall("onLoaded second INTERSTITIAL HyprmxFullScreenAdProvider");

        Pam.init(activity, "revalidated");
        Pam.loadRewardedVideo(activity, "first");
        waitForCall("onLoaded first REWARDED_VIDEO HyprmxFullScreenAdProvider");
        Pam.init(activity, "revalidated");
        Pam.loadRewardedVideo(activity, "second");
        waitForCall("onLoaded second REWARDED_VIDEO HyprmxFullScreenAdProvider");
        // The second init of "cached" within its expiry sends no request, while "revalidated" asks
        // again and gets a 304, so its cached config is reused.
        assertEquals(Arrays.asList("cached 200", "revalidated 200", "revalidated 304"), server.configRequests);
    }

    @Test
    public void eventsAndExceptionsReachTheServerAndTheDebugLog() throws Exception {
        Pam.setDebugLogEnabled(true);
        Pam.setUserId("user-7");
        // With debug logging on, API calls are logged together with their arguments.
        assertTrue(logged("API: setUserId: userId=user-7"));
        Pam.setCustomProperty("level", "12");
        Pam.setServerCallbackData("cb-data");
        Pam.init(activity, "core");
        ExceptionReporter.getInstance().log("before the failure");
        ExceptionReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, new Exception("boom"));
        // The report travels to the server asynchronously, so wait until an event of type E
        // arrives.
        waitUntil(() -> server.events.stream().anyMatch(e -> e.optString("type").equals("E")), "an E event");

        JSONObject event = server.events.stream().filter(e -> e.optString("type").equals("E")).findFirst().get();
        assertEquals("REPORTED_EXCEPTION", event.getString("exk"));
        assertEquals("boom", event.getString("exmsg"));
        // Lines logged before the report are carried with it in exl.
        assertTrue(event.getString("exl").contains("LOG: before the failure"));
        assertEquals("core", event.getString("appKey"));
        assertEquals("1008008", event.getString("sdkVersion"));
        assertEquals("user-7", event.getString("userId"));
        assertEquals("cb-data", event.getString("serverCallbackData"));
        assertEquals("12", event.getJSONObject("customProperties").getString("level"));
        // 36 characters matches a UUID-formatted advertising id.
        assertEquals(36, event.getString("advertisingId").length());
    }
}
