/*
 * Drives the AppLovin adapters both through Pam and directly. Through Pam it loads interstitials
 * and a rewarded video for the "applovin" app and reads each show sequence off the recorded calls.
 * It also checks the privacy flags and the test-device ids handed to AppLovin's SDK. Directly, it
 * checks how AppLovin error codes map to AdError, that show is refused before a load, and that a
 * provider's timeout reports once while stray callbacks add nothing.
 */
package com.melravo.sdk.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.melravo.sdk.PamTestSupport;
import com.melravo.sdk.common.AdvertisingIdProvider;
import com.melravo.sdk.config.AdProviderConfig;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppLovinTest extends PamTestSupport {
    /**
     * AppLovin's SDK is built once, by whichever test loads first.
     */
    @Before
    public void registerTestDevice() {
        // Set before every test, because whichever test loads first builds the SDK; the rewarded
        // test later finds the device's advertising id in AppLovin's test-device list.
        Pam.setProviderTestDevices("al", new String[]{"this device"});
    }

    @Test
    public void interstitialsWithAndWithoutZoneLoadShowAndClose() {
        Pam.init(activity, "applovin");
        Pam.loadInterstitial(activity, "zone");
        // A unit without its own zone must still load through the same interstitial provider.
        Pam.loadInterstitial(activity, "no_zone");
        waitForCall("onLoaded zone INTERSTITIAL AppLovinInterstitialProvider");
        waitForCall("onLoaded no_zone INTERSTITIAL AppLovinInterstitialProvider");
        Pam.showInterstitial("zone");
        waitForCall("onStateChanged zone IDLE");
        // Slicing from SHOWING skips the load-time calls of both units, so only the exact order of
        // the show is compared.
        assertEquals(Arrays.asList("onStateChanged zone SHOWING", "onOpened zone", "onImpression zone", "onClosed zone",
                "onStateChanged zone IDLE"), calls.subList(calls.indexOf("onStateChanged zone SHOWING"), calls.size()));
    }

    @Test
    public void rewardedVideoRewardsAFullViewWithConsentAgeRestrictionAndTestDevice() {
        Pam.setPrivacyConsent(activity, Pam.PrivacyConsent.NON_RESTRICTED);
        Pam.setUserUnderAgeOfConsent(activity, true);
        Pam.init(activity, "applovin");
        Pam.loadRewardedVideo(activity, "zone");
        waitForCall("onLoaded zone REWARDED_VIDEO AppLovinRewardedVideoProvider");
        assertEquals(Boolean.TRUE, AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(activity));

        Pam.showRewardedVideo("zone");
        waitForCall("onStateChanged zone IDLE");
        // The reward's empty name and amount leave two spaces after the unit id.
        assertEquals(Arrays.asList("onStateChanged zone SHOWING", "onOpened zone", "onImpression zone",
                "onRewardedVideoCompleted zone  ", "onClosed zone", "onStateChanged zone IDLE"),
                calls.subList(calls.indexOf("onStateChanged zone SHOWING"), calls.size()));
        // The test-device list can fill in after the load, so poll for it before comparing it with
        // the advertising id.
        waitUntil(() -> !AppLovinSdk.getInstance("al-key", null, activity).getSettings().getTestDeviceAdvertisingIds().isEmpty(), "test device");
        assertEquals(Arrays.asList(AdvertisingIdProvider.awaitAdvertisingId()),
                AppLovinSdk.getInstance("al-key", null, activity).getSettings().getTestDeviceAdvertisingIds());
    }

    private AppLovinRewardedVideoProvider provider(int timeoutSeconds, final List<String> heard) {
        // Built directly instead of through Pam, so the test can invoke the SDK callbacks by hand;
        // timeoutSeconds bounds its load.
        AppLovinRewardedVideoProvider provider = new AppLovinRewardedVideoProvider(new AdProviderConfig(activity, AdType.REWARDED_VIDEO,
                new AppMediationSettings(timeoutSeconds, 0, false), "al-key", "a:rv"));
        provider.setListener(recorder(heard));
        return provider;
    }

    @Test
    public void failuresMapErrorCodesDropLateResultsAndRefuseShowBeforeLoad() throws Exception {
        // Each listed code maps to its own error, while an unlisted code such as -1 gives UNKNOWN.
        assertEquals(AdError.NETWORK_ERROR, AppLovinInitializer.toAdError(-103));
        assertEquals(AdError.TIMEOUT, AppLovinInitializer.toAdError(-102));
        assertEquals(AdError.DISABLED, AppLovinInitializer.toAdError(-22));
        assertEquals(AdError.NO_FILL, AppLovinInitializer.toAdError(204));
        assertEquals(AdError.UNKNOWN, AppLovinInitializer.toAdError(-1));

        List<String> heard = new CopyOnWriteArrayList<>();
        AppLovinRewardedVideoProvider provider = provider(5, heard);
        // Nothing has loaded yet, so show must refuse.
        assertFalse(provider.showAd(activity));
        provider.failedToReceiveAd(204);
        // A playback end arriving on a provider that never showed must report nothing; the final
        // assertion proves heard holds NO_FILL alone.
        provider.videoPlaybackEnded(null, 40, false);
        waitUntil(() -> heard.contains("NO_FILL"), "NO_FILL");

        List<String> late = new CopyOnWriteArrayList<>();
        // With a zero-second timeout the timer fires almost at once, and the sleep lets any
        // duplicate report arrive before the list is checked for exactly one TIMEOUT.
        provider(0, late).load(activity);
        Thread.sleep(500);
        waitUntil(() -> late.contains("TIMEOUT"), "TIMEOUT");
        assertEquals(Arrays.asList("TIMEOUT"), late);
        // The first provider heard nothing more, so its failed load and stray playback end left
        // only NO_FILL.
        assertEquals(Arrays.asList("NO_FILL"), heard);
    }
}
