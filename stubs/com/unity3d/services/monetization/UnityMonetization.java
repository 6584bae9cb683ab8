/*
 * Stand-in for Unity Ads with Unity Monetization (not served here): a network that fills every
 * request. Each answer comes later on the main thread, never inside the call that asked.
 */
package com.unity3d.services.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.HashMap;
import java.util.Map;

/**
 * The game has the placements of a new Unity game, "video" and "rewardedVideo"; others are never
 * reported.
 */
public class UnityMonetization {
    public enum PlacementContentState {
        READY,
        NOT_AVAILABLE,
        DISABLED,
        WAITING,
        NO_FILL
    }

    private static final String[] GAME_PLACEMENTS = {"video", "rewardedVideo"};
    private static final Map<String, PlacementContent> contents = new HashMap<>();
    private static boolean testMode;

    public static void initialize(Activity activity, String gameId, final IUnityMonetizationListener listener, boolean inTestMode) {
        testMode = inTestMode;
        Handler handler = new Handler(Looper.getMainLooper());
        for (final String placementId : GAME_PLACEMENTS) {
            final ShowAdPlacementContent content = new ShowAdPlacementContent(placementId);
            handler.post(() -> {
                contents.put(placementId, content);
                content.setState(PlacementContentState.WAITING);
                listener.onPlacementContentStateChange(placementId, content, PlacementContentState.NOT_AVAILABLE, PlacementContentState.WAITING);
            });
            handler.post(() -> {
                content.setState(PlacementContentState.READY);
                listener.onPlacementContentReady(placementId, content);
            });
        }
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isReady(String placementId) {
        PlacementContent content = contents.get(placementId);
        return content != null && content.getState() == PlacementContentState.READY;
    }

    public static PlacementContent getPlacementContent(String placementId) {
        return contents.get(placementId);
    }
}
