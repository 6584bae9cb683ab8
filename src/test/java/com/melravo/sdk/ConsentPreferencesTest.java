/*
 * Checks that the global consent, per-network consent, age restriction and advertising id set
 * through PamUnityPlugin and AdvertisingIdProvider persist. Each check builds a fresh
 * ConsentPreferences, as a restarted process would, and reads the values back from storage. It
 * also checks that an unrecognised consent code reads as UNKNOWN and that an unknown network id
 * maps to no network.
 */
package com.melravo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.melravo.sdk.common.AdvertisingIdProvider;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.unity.PamUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class ConsentPreferencesTest {
    /**
     * What a new process reads from "piqPrefs".
     */
    private static ConsentPreferences afterRestart(Context context) throws Exception {
        // Reflection calls the Context constructor directly, so each call yields a new instance
        // that loads its values from storage instead of reusing one already in memory.
        Constructor<ConsentPreferences> constructor = ConsentPreferences.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        return constructor.newInstance(context.getApplicationContext());
    }

    @Test
    public void consentAgeAndAdvertisingIdAreReadBackAfterARestart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PamUnityPlugin.setPrivacyConsent(activity, Pam.PrivacyConsent.NON_RESTRICTED.getCode());
        PamUnityPlugin.setPrivacyConsent(activity, Pam.PrivacyConsent.RESTRICTED.getCode(), AdNetworkType.VUNGLE.getShortId());
        // An unknown network id must be ignored, since the loop below expects every network other
        // than Vungle to keep the global consent.
        PamUnityPlugin.setPrivacyConsent(activity, Pam.PrivacyConsent.RESTRICTED.getCode(), "no-such-network");
        PamUnityPlugin.setUserUnderAgeOfConsent(activity, true);
        AdvertisingIdProvider.initialize(activity);
        String advertisingId = AdvertisingIdProvider.awaitAdvertisingId();
        // Leaves 200 ms for writes still in flight after awaitAdvertisingId returns to land before
        // the fresh instance reads them.
        Thread.sleep(200);

        ConsentPreferences restarted = afterRestart(activity);
        assertEquals(Pam.PrivacyConsent.NON_RESTRICTED, restarted.getPrivacyConsent());
        assertEquals(Pam.PrivacyConsent.RESTRICTED, restarted.getNetworkConsent(AdNetworkType.VUNGLE));
        // Only Vungle received a per-network override, so each of these networks falls back to the
        // global NON_RESTRICTED value.
        for (AdNetworkType network : new AdNetworkType[]{AdNetworkType.APPLOVIN, AdNetworkType.HYPRMX, AdNetworkType.IRONSOURCE, AdNetworkType.UNITY}) {
            assertEquals(network.name(), Pam.PrivacyConsent.NON_RESTRICTED, restarted.getNetworkConsent(network));
        }
        assertTrue(restarted.isAgeRestricted());
        // 36 characters is the length of a hyphenated UUID string.
        assertEquals(36, advertisingId.length());
        assertEquals(advertisingId, restarted.getUserId());
    }

    @Test
    public void unknownCodesReadAsUnknownAndUnknownNetworksAsNone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(Pam.PrivacyConsent.UNKNOWN, afterRestart(activity).getPrivacyConsent());
        // 42 matches no PrivacyConsent code, so the stored value must read back as UNKNOWN.
        PamUnityPlugin.setPrivacyConsent(activity, 42);
        assertEquals(Pam.PrivacyConsent.UNKNOWN, afterRestart(activity).getPrivacyConsent());
        assertNull(AdNetworkType.fromShortId("no-such-network"));
        assertEquals(AdNetworkType.UNITY, AdNetworkType.fromShortId(AdNetworkType.UNITY.getShortId()));
    }
}
