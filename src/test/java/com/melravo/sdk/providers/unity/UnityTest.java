/*
 * Drives Unity rewarded video through the Pam facade. Consent and a test device are set before
 * init, then a load and a show follow, and the listener calls are checked in order. The asserts
 * read test mode and committed consent back from Unity's static UnityMonetization and MetaData
 * state.
 */
package com.melravo.sdk.providers.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melravo.sdk.PamTestSupport;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.Pam;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.monetization.UnityMonetization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityTest extends PamTestSupport {
    @Test
    public void readyPlacementLoadsInTestModeWithConsentAndRewardsBeforeClose() {
        Pam.setPrivacyConsent(activity, Pam.PrivacyConsent.NON_RESTRICTED, AdNetworkType.UNITY);
        Pam.setProviderTestDevices("un", new String[]{"this device"});
        Pam.init(activity, "unity");
        Pam.loadRewardedVideo(activity, "level");
        waitForCall("onLoaded level REWARDED_VIDEO UnityFullScreenAd");
        assertTrue(UnityMonetization.isTestMode());
        assertEquals(true, MetaData.getCommitted("gdpr.consent"));
        assertEquals(true, MetaData.getCommitted("privacy.consent"));

        Pam.showRewardedVideo("level");
        waitForCall("onStateChanged level IDLE");
        // Comparing only from the first SHOWING entry leaves out the load-time calls. The reward
        // entry ends in two spaces because its name and amount print as empty strings.
        assertEquals(Arrays.asList("onStateChanged level SHOWING", "onOpened level", "onImpression level",
                "onRewardedVideoCompleted level  ", "onClosed level", "onStateChanged level IDLE"),
                calls.subList(calls.indexOf("onStateChanged level SHOWING"), calls.size()));
    }
}
