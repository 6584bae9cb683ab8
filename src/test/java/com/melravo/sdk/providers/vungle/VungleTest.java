/*
 * Checks the Vungle full-screen provider through the Pam facade and directly. The first test sets
 * RESTRICTED consent without naming a network, then loads, shows and closes a rewarded video and
 * checks that Vungle holds OPTED_OUT. The second test checks that show before load gives false,
 * and that building a provider with a different app id throws IllegalStateException once vu-app is
 * in use.
 */
package com.melravo.sdk.providers.vungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melravo.sdk.PamTestSupport;
import com.melravo.sdk.config.AdProviderConfig;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;
import com.vungle.warren.Vungle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VungleTest extends PamTestSupport {
    @Test
    public void loadWaitsForInitThenShowsRewardsAndClosesWithTheGlobalConsent() {
        // No AdNetworkType is given here, unlike the Unity and IronSource tests, so this is the
        // global consent that Vungle is expected to pick up.
        Pam.setPrivacyConsent(activity, Pam.PrivacyConsent.RESTRICTED);
        Pam.init(activity, "vungle");
        Pam.loadRewardedVideo(activity, "level");
        waitForCall("onLoaded level REWARDED_VIDEO VungleFullScreenAd");
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getConsentStatus());

        Pam.showRewardedVideo("level");
        waitForCall("onStateChanged level IDLE");
        assertEquals(Arrays.asList("onStateChanged level SHOWING", "onOpened level", "onImpression level",
                "onRewardedVideoCompleted level  ", "onClosed level", "onStateChanged level IDLE"),
                calls.subList(calls.indexOf("onStateChanged level SHOWING"), calls.size()));
    }

    @Test
    public void aSecondAppIdIsRefusedAndShowBeforeLoadFails() {
        AppMediationSettings settings = new AppMediationSettings(5, 5, false);
        VungleFullScreenAdProvider provider = new VungleFullScreenAdProvider(new AdProviderConfig(activity, AdType.INTERSTITIAL, settings, "vu-app", "NEVER-LOADED"));
        assertFalse(provider.showAd(activity));
        try {
            new VungleFullScreenAdProvider(new AdProviderConfig(activity, AdType.INTERSTITIAL, settings, "another-app", "P"));
            // This line is reached only if the constructor did not throw. The catch below takes
            // the expected IllegalStateException.
            throw new AssertionError("a second app id was taken");
        } catch (IllegalStateException expected) {
        }
    }
}
