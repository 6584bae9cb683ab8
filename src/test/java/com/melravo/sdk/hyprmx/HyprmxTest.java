/*
 * Tests the HyprMX adapter. Through Pam, an interstitial load must start HyprMX with the
 * per-network consent and the user id set beforehand, and then show and close in order. Used
 * directly, a provider refuses to show before it loads and reports a placement that is not
 * available as UNKNOWN.
 */
package com.melravo.sdk.hyprmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.core.HyprMX;
import com.melravo.sdk.PamTestSupport;
import com.melravo.sdk.config.AdProviderConfig;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.unity.PamUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HyprmxTest extends PamTestSupport {
    @Test
    public void interstitialStartsHyprmxWithConsentAndUserIdThenShows() {
        Pam.setPrivacyConsent(activity, Pam.PrivacyConsent.NON_RESTRICTED);
        // The per-network RESTRICTED value overrides the global NON_RESTRICTED one, which is why
        // HyprMX reports CONSENT_DECLINED.
        PamUnityPlugin.setPrivacyConsent(activity, Pam.PrivacyConsent.RESTRICTED.getCode(), AdNetworkType.HYPRMX.getShortId());
        // Set before init; the assertion below reads it back from HyprMX itself.
        Pam.setUserId("player-42");
        Pam.init(activity, "hyprmx");
        Pam.loadInterstitial(activity, "menu");
        waitForCall("onLoaded menu INTERSTITIAL HyprmxFullScreenAdProvider");
        assertEquals(ConsentStatus.CONSENT_DECLINED, HyprMX.INSTANCE.getConsentStatus());
        assertEquals("player-42", HyprMX.INSTANCE.getUserId());

        Pam.showInterstitial("menu");
        waitForCall("onStateChanged menu IDLE");
        assertEquals(Arrays.asList("onStateChanged menu SHOWING", "onOpened menu", "onImpression menu", "onClosed menu",
                "onStateChanged menu IDLE"), calls.subList(calls.indexOf("onStateChanged menu SHOWING"), calls.size()));
        // A shown ad is used up, so the unit no longer counts as loaded.
        assertFalse(Pam.isLoaded(AdType.INTERSTITIAL, "menu"));
    }

    @Test
    public void noFillGivesUnknownAndShowBeforeLoadFails() {
        List<String> heard = new CopyOnWriteArrayList<>();
        // Built outside Pam, so the SDK callback can be fed by hand.
        HyprmxAdProvider provider = new HyprmxAdProvider(new AdProviderConfig(activity, AdType.REWARDED_VIDEO,
                new AppMediationSettings(5, 0, false), "d1", "rewarded_never_loaded"));
        provider.setListener(recorder(heard));
        assertFalse(provider.showAd(activity));
        // Reports no ad for a placement that never loaded.
        provider.onAdNotAvailable(HyprMX.INSTANCE.getPlacement("rewarded_never_loaded"));
        waitUntil(() -> !heard.isEmpty(), "a load result");
        // A not-available placement maps to UNKNOWN, not NO_FILL, and show before load added
        // nothing.
        assertEquals(Arrays.asList("UNKNOWN"), heard);
    }
}
