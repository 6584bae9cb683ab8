/*
 * Stand-in for Unity Ads with Unity Monetization (not served here): a network that fills every
 * request. Each answer comes later on the main thread, never inside the call that asked.
 */
package com.unity3d.services.monetization.placementcontent.core;

import com.unity3d.services.monetization.UnityMonetization;

public class PlacementContent {
    protected final String placementId;
    private final String type;
    private UnityMonetization.PlacementContentState state = UnityMonetization.PlacementContentState.NOT_AVAILABLE;

    public PlacementContent(String placementId, String type) {
        this.placementId = placementId;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public UnityMonetization.PlacementContentState getState() {
        return state;
    }

    public void setState(UnityMonetization.PlacementContentState state) {
        this.state = state;
    }
}
