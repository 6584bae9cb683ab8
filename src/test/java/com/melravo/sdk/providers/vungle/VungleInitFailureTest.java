package com.melravo.sdk.providers.vungle;

import com.melravo.sdk.PamTestSupport;
import com.melravo.sdk.mediation.Pam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Vungle starts once a process, so its failing start has a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class VungleInitFailureTest extends PamTestSupport {
    @Test
    public void anInitThatFailsGivesNotConfigured() {
        Pam.init(activity, "vungle_bad");
        Pam.loadInterstitial(activity, "level");
        waitForCall("onFailedToLoad level NOT_CONFIGURED");
    }
}
