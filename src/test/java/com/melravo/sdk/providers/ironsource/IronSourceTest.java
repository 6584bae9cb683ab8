/*
 * Runs the IronSource rewarded-video path through the Pam facade and the demand-only manager, with
 * a recording listener from PamTestSupport. The first test loads, shows and closes an ad. It then
 * restricts consent and feeds the manager a load failure by hand, to check that a second load
 * waits for its own answer and that the consent and do-not-sell values reach IronSource. The
 * second test drives a provider directly to check the load timeout and how show-failure error
 * codes map to result names.
 */
package com.melravo.sdk.providers.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.melravo.sdk.PamTestSupport;
import com.melravo.sdk.config.AdProviderConfig;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IronSourceTest extends PamTestSupport {
    @Test
    public void rewardedVideoLoadsShowsAndClosesThenASecondLoadWaitsForItsOwnAnswer() throws Exception {
        Pam.init(activity, "ironsource");
        Pam.loadRewardedVideo(activity, "level");
        waitForCall("onLoaded level REWARDED_VIDEO IronSourceRewardedVideoProvider");
        assertNull("UNKNOWN consent tells IronSource nothing", IronSource.getConsent());
        Pam.showRewardedVideo("level");
        waitForCall("onStateChanged level IDLE");
        assertEquals(Arrays.asList("onStateChanged level SHOWING", "onOpened level", "onImpression level",
                "onRewardedVideoCompleted level  ", "onClosed level", "onStateChanged level IDLE"),
                calls.subList(calls.indexOf("onStateChanged level SHOWING"), calls.size()));

        Pam.setPrivacyConsent(activity, Pam.PrivacyConsent.RESTRICTED, AdNetworkType.IRONSOURCE);
        Pam.loadRewardedVideo(activity, "level");
        // The pause gives the second load time to start before the failure for level is fed to the
        // manager.
        Thread.sleep(200);
        IronSourceDemandOnlyManager.getInstance().onRewardedVideoAdLoadFailed("level", new IronSourceError(509));
        // Spins until no LoadWaitThread is left running, so the second load has finished waiting
        // before its result is checked.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread instanceof LoadWaitThread)) {
            Thread.sleep(10);
        }
        waitForCall("onFailedToLoad level NO_FILL");
        assertEquals(Boolean.FALSE, IronSource.getConsent());
        assertEquals("true", IronSource.getMetaData("do_not_sell"));
    }

    @Test
    public void noAnswerTimesOutAndShowFailuresMapErrorCodes() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        IronSourceRewardedVideoProvider provider = new IronSourceRewardedVideoProvider(new AdProviderConfig(activity,
                AdType.REWARDED_VIDEO, new AppMediationSettings(1, 0, false), "is-key", "s:rv:quiet"));
        provider.setListener(recorder(heard));
        assertFalse(provider.showAd(activity));
        provider.load(activity);
        Thread.sleep(1500);
        waitUntil(() -> !heard.isEmpty(), "a load result");
        assertEquals(Arrays.asList("TIMEOUT"), heard);

        List<String> shown = new CopyOnWriteArrayList<>();
        IronSourceDemandOnlyManager manager = IronSourceDemandOnlyManager.getInstance();
        manager.show(new IronSourceDemandOnlyManager.PlacementKey(AdType.REWARDED_VIDEO, "quiet"), recorder(shown));
        // The expected list pairs the codes in order: 1022 gives SHOW_FAILED, 520 NETWORK_ERROR,
        // 505 INVALID_REQUEST, 509 NO_FILL, 510 INTERNAL_ERROR and the unlisted 777 UNKNOWN. The
        // null error on the next line gives INTERNAL_ERROR.
        for (int code : new int[]{1022, 520, 505, 509, 510, 777}) {
            manager.onRewardedVideoAdShowFailed("quiet", new IronSourceError(code));
        }
        manager.onRewardedVideoAdShowFailed("quiet", null);
        assertEquals(Arrays.asList("SHOW_FAILED", "NETWORK_ERROR", "INVALID_REQUEST", "NO_FILL", "INTERNAL_ERROR", "UNKNOWN",
                "INTERNAL_ERROR"), shown);
    }
}
