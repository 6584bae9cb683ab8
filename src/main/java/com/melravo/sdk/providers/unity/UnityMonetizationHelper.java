/*
 * Keeps one process-wide view of Unity placement readiness. A single static listener, registered
 * through initialize, copies each placement's Unity state into a shared PlacementStateTracker, and
 * loadPlacementWithTimeout blocks its caller on that tracker until the placement reads READY or
 * time runs out.
 */
package com.melravo.sdk.providers.unity;

import android.app.Activity;

import com.melravo.sdk.common.ExceptionReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.providers.common.PlacementStateTracker;
import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class UnityMonetizationHelper {

	/**
	 * Shared by every provider instance and written from Unity's callback threads, so any
	 * placement's state is visible to any waiting load.
	 */
	private static PlacementStateTracker stateTracker = new PlacementStateTracker();

	private static IUnityMonetizationListener listener = new IUnityMonetizationListener() {
		@Override
		public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
			updatePlacementState(placementId, placementContent);
		}

		@Override
		public void onPlacementContentStateChange(String placementId, PlacementContent placementContent,
												  UnityMonetization.PlacementContentState previousState, UnityMonetization.PlacementContentState newState) {
			updatePlacementState(placementId, placementContent);
		}

		@Override
		public void onUnityServicesError(UnityServices.UnityServicesError error, String message) {
			// A services error clears the state of every placement, so waiting loads no longer see
			// READY and end by timeout as failed.
			stateTracker.reset();
		}
	};

	static private void updatePlacementState(String placementId, PlacementContent placementContent) {
		// WAITING counts as loading, while DISABLED, NOT_AVAILABLE and NO_FILL all count as no
		// fill. Any other state leaves the tracked value unchanged.
		switch (placementContent.getState()) {
			case WAITING:
				stateTracker.setState(placementId, PlacementStateTracker.State.LOADING);
				break;
			case READY:
				stateTracker.setState(placementId, PlacementStateTracker.State.READY);
				break;
			case DISABLED:
			case NOT_AVAILABLE:
			case NO_FILL:
				stateTracker.setState(placementId, PlacementStateTracker.State.NO_FILL);
				break;
		}
	}

	static boolean initialize(Activity activity, String gameId, boolean inTestMode) {
		try {
			UnityMonetization.initialize(activity, gameId, listener, inTestMode);
			return true;
		} catch (Exception e) {
			// Initialization errors are reported, not rethrown; false lets a later load try again.
			ExceptionReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE, e);
			return false;
		}
	}

	static void loadPlacementWithTimeout(final String placementId, final PlacementLoadListener listener, int timeoutSeconds) {
		// Seconds become milliseconds here: 30 gives 30000. The result is READY only if the
		// tracker reached READY in time; any other state, or a timeout, calls onLoadFailed.
		if (stateTracker.waitForState(placementId, timeoutSeconds * 1000, PlacementStateTracker.State.READY) == PlacementStateTracker.State.READY) {
			listener.onLoaded();
		} else {
			listener.onLoadFailed();
		}
	}

	public static String getSdkVersion() {
		return "3.4.6";
	}
}
