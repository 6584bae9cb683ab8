/*
 * Checks a load timeout that reports TIMEOUT to an ad listener by posting to the Android main
 * looper. Under Robolectric the posted callback runs only when the test idles that looper. Each
 * test records event names into a thread-safe list. One test lets the timeout fire and the other
 * cancels it first, and each then checks what cancel() returns.
 */
package com.melravo.sdk.providers.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melravo.sdk.PamTestSupport;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoadTimeoutHelperTest {
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final AdListener listener = PamTestSupport.recorder(heard);
    private final AdEventTracker tracker = new AdEventTracker(null, AdNetworkType.VUNGLE, AdType.INTERSTITIAL, "app", "p", "1");

    @Test
    public void firesByItselfThroughTheMainLooperAndThenSaysItTimedOut() throws Exception {
        LoadTimeoutHelper helper = new LoadTimeoutHelper(0, tracker);
        helper.start(listener);
        // The sleep outlasts a zero timeout, yet nothing is heard yet, because the callback sits
        // on the main looper until idle() runs it.
        Thread.sleep(300);
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[TIMEOUT]", heard.toString());
        assertEquals(LoadTimeoutHelper.CancelResult.ALREADY_TIMED_OUT, helper.cancel());
    }

    @Test
    public void aCancelBeforeItFiresKeepsItQuiet() throws Exception {
        LoadTimeoutHelper helper = new LoadTimeoutHelper(1, tracker);
        helper.start(listener);
        assertEquals(LoadTimeoutHelper.CancelResult.CANCELLED, helper.cancel());
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());
    }
}
