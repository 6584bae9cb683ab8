/*
 * Checks a per-key placement state store whose waitForState blocks until a key reaches one of the
 * given states, or gives null when the time limit runs out. One test changes states from a second
 * thread while the test thread waits. The other shows a wait running out, and shows that after
 * reset() a key set to READY no longer satisfies a wait.
 */
package com.melravo.sdk.providers.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PlacementStateTrackerTest {
    @Test
    public void aWaitEndsWhenAnotherThreadSetsAWantedState() throws Exception {
        final PlacementStateTracker tracker = new PlacementStateTracker();
        tracker.setState("rv:p", PlacementStateTracker.State.LOADING);
        Thread sdkThread = new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            // Another key changes first, which shows that a different placement reaching READY
            // does not end the wait on rv:p.
            tracker.setState("rv:other", PlacementStateTracker.State.READY);
            tracker.setState("rv:p", PlacementStateTracker.State.NO_FILL);
        });
        sdkThread.start();
        assertEquals(PlacementStateTracker.State.NO_FILL,
                tracker.waitForState("rv:p", 5000, PlacementStateTracker.State.NO_FILL, PlacementStateTracker.State.READY));
    }

    @Test
    public void aWaitThatRunsOutGivesNull() {
        PlacementStateTracker tracker = new PlacementStateTracker();
        tracker.setState("rv:p", PlacementStateTracker.State.LOADING);
        assertNull(tracker.waitForState("rv:p", 100, PlacementStateTracker.State.READY));
        tracker.setState("rv:p", PlacementStateTracker.State.READY);
        tracker.reset();
        assertNull(tracker.waitForState("rv:p", 10, PlacementStateTracker.State.READY));
    }
}
