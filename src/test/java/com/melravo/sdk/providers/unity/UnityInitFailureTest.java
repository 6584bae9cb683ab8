/*
 * Checks a Unity full-screen provider built directly, whose listener records result names. A first
 * load given only the application context reports INTERNAL_ERROR, and a later load given the
 * activity starts Unity and reports loaded.
 */
package com.melravo.sdk.providers.unity;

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
 * Unity starts once a process, so a first load that can't start it has a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityInitFailureTest extends PamTestSupport {
    @Test
    public void aFirstLoadWithoutAnActivityFailsAndTheNextLoadStartsUnity() {
        List<String> heard = new CopyOnWriteArrayList<>();
        UnityFullScreenAdProvider provider = new UnityFullScreenAdProvider(new AdProviderConfig(activity, AdType.REWARDED_VIDEO,
                new AppMediationSettings(3, 0, false), "3456", "g:rewardedVideo"));
        provider.setListener(recorder(heard));
        // The application context is not the activity, and that is what makes this first load fail
        // to start Unity.
        provider.load(activity.getApplicationContext());
        waitUntil(() -> heard.contains("INTERNAL_ERROR"), heard);

        provider.load(activity);
        waitUntil(() -> heard.size() == 2, heard);
        assertEquals(Arrays.asList("INTERNAL_ERROR", "loaded"), heard);
    }
}
