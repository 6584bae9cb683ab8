package com.melravo.sdk.providers.vungle;

import static org.junit.Assert.assertEquals;

import com.melravo.sdk.PamTestSupport;
import com.melravo.sdk.config.AdProviderConfig;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Vungle starts once a process, so loads that come while it starts have a process of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class VungleConcurrentLoadTest extends PamTestSupport {
    @Test
    public void aLoadThatComesWhileVungleStartsWaitsForIt() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        AppMediationSettings settings = new AppMediationSettings(5, 5, false);
        VungleFullScreenAdProvider rewarded = new VungleFullScreenAdProvider(new AdProviderConfig(activity, AdType.REWARDED_VIDEO, settings, "vu-app", "LEVEL-1"));
        VungleFullScreenAdProvider interstitial = new VungleFullScreenAdProvider(new AdProviderConfig(activity, AdType.INTERSTITIAL, settings, "vu-app", "MENU-1"));
        rewarded.setListener(recorder(heard));
        interstitial.setListener(recorder(heard));
        rewarded.load(activity);
        // Vungle answers on the main thread, which runs nothing until waitUntil: its start is
        // under way when the second load comes.
        while (VungleFullScreenAdProvider.initLatch == null) {
            Thread.sleep(1);
        }
        interstitial.load(activity);
        waitUntil(() -> heard.size() == 2, heard);
        assertEquals(Arrays.asList("loaded", "loaded"), heard);
    }
}
