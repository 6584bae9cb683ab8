/*
 * Wraps Unity Monetization as a mediation ad provider for full-screen and rewarded ads. load
 * starts Unity once per process, passes the stored privacy consent as Unity metadata, then waits
 * on a new thread, through UnityMonetizationHelper, until the placement is ready or the timeout
 * ends. That thread calls back onLoaded or onLoadFailed. showAd plays the ready placement and
 * turns Unity's start and finish callbacks into listener calls, each posted to the main thread.
 * The listener is read when each callback fires, not when load is called, so setListener should
 * run before load to receive the result.
 */
package com.melravo.sdk.providers.unity;

import android.app.Activity;
import android.content.Context;

import com.melravo.sdk.ConsentPreferences;
import com.melravo.sdk.config.AdProviderConfig;
import com.melravo.sdk.common.AppUtils;
import com.melravo.sdk.common.ExceptionReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.AdEventTracker;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.concurrent.atomic.AtomicBoolean;

public class UnityFullScreenAdProvider implements AdProvider, Proguard.KeepMethods {
	/**
	 * Static, so Unity Monetization is initialized once per process for all instances. Because
	 * getAndSet returns the old value, only one load call at a time starts it; a start that fails
	 * clears the flag for the next load.
	 */
	private static AtomicBoolean initialized = new AtomicBoolean(false);
	/**
	 * Written by setListener and read from the load thread, from Unity's callbacks and from
	 * main-thread runnables; when it is null, events are still tracked but nobody is told.
	 */
	private AdListener listener;
	private final String gameId;
	private final String placementId;
	private final AdType adType;
	private final AppMediationSettings settings;
	private final AdEventTracker eventLogger;

	public UnityFullScreenAdProvider(AdProviderConfig config) {
		// Unity gets only the part after the first colon: "game:rewarded" gives "rewarded". A
		// value with no colon makes the constructor throw ArrayIndexOutOfBoundsException.
		placementId = config.placementId.split(":")[1];
		adType = config.adType;
		settings = config.settings;
		gameId = config.networkId;
		// The tracker is given the full configured id, colon part included, while every Unity call
		// uses the shortened placementId.
		eventLogger = new AdEventTracker(config.context, AdNetworkType.UNITY, adType, gameId, config.placementId, getSdkVersion());
	}

	public AdType getAdType() {
		return adType;
	}

	@Override
	public String getSdkVersion() {
		return UnityMonetizationHelper.getSdkVersion();
	}

	@Override
	public void load(final Context context) {
		try {
			eventLogger.trackEvent("LC");
			// The flag is set before initialize runs and stays set only if Unity started. On that
			// call the context must be an Activity, or the cast throws and the load fails.
			if (!initialized.getAndSet(true)) {
				boolean started = false;
				try {
					started = UnityMonetizationHelper.initialize((Activity) context, gameId, settings.isInTestMode());
				} finally {
					initialized.set(started);
				}
			}

			// Consent is resent as metadata on every load, so a change made in ConsentPreferences
			// takes effect on the next load. With UNKNOWN consent nothing is sent and Unity keeps
			// what it had before.
			Pam.PrivacyConsent userConsent = ConsentPreferences.getInstance(context).getNetworkConsent(AdNetworkType.UNITY);
			if (userConsent != Pam.PrivacyConsent.UNKNOWN) {
				MetaData gdprConsentMetaData = new MetaData(context);
				// Only NON_RESTRICTED counts as granted; every other known value sends false for
				// both keys.
				boolean isConsentGranted = userConsent == Pam.PrivacyConsent.NON_RESTRICTED;
				gdprConsentMetaData.set("gdpr.consent", isConsentGranted);
				gdprConsentMetaData.set("privacy.consent", isConsentGranted);
				gdprConsentMetaData.commit();
			}

			// loadPlacementWithTimeout blocks until the placement is ready or the timeout passes,
			// so it runs on its own thread to keep the caller free.
			new Thread() {
				@Override
				public void run() {
					try {
						UnityMonetizationHelper.loadPlacementWithTimeout(placementId, new PlacementLoadListener() {
							@Override
							public void onLoadFailed() {
								// The helper reports any outcome other than READY this way,
								// including a timeout, so a slow network and a real no-fill both
								// reach the listener as NO_FILL.
								eventLogger.trackEvent("OF", "re", AdError.NO_FILL.name());
								if (listener != null) {
									AppUtils.runOnMainThread(new Runnable() {
										@Override
										public void run() {
											try {
												listener.onFailedToLoad(AdError.NO_FILL);
											} catch (Throwable t) {
												ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
											}
										}
									});
								}
							}

							@Override
							public void onLoaded() {
								eventLogger.trackEvent("OL");
								if (listener != null) {
									AppUtils.runOnMainThread(new Runnable() {
										@Override
										public void run() {
											try {
												listener.onLoaded("UnityFullScreenAd");
											} catch (Throwable t) {
												ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
											}
										}
									});
								}
							}
						}, settings.getLoadAdTimeoutSeconds());
					} catch (Throwable t) {
						// Only an exception thrown while waiting lands here. Unlike the callbacks
						// above, the listener call below is not wrapped, so an exception from
						// onFailedToLoad would escape the posted runnable.
						Logger.error("error: ", t);
						ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
						eventLogger.trackEvent("OF", "re", AdError.INTERNAL_ERROR.name());
						if (listener != null) {
							AppUtils.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									listener.onFailedToLoad(AdError.INTERNAL_ERROR);
								}
							});
						}
					}
				}
			}.start();
		} catch (Throwable t) {
			// A failure before the thread starts, such as a non-Activity context on the call that
			// starts Unity, is reported and ends the load with INTERNAL_ERROR.
			ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
			eventLogger.trackEvent("OF", "re", AdError.INTERNAL_ERROR.name());
			if (listener != null) {
				AppUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						listener.onFailedToLoad(AdError.INTERNAL_ERROR);
					}
				});
			}
		}
	}

	@Override
	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean showAd(Context context) {
		try {
			eventLogger.trackEvent("SC");
			// This asks Unity directly rather than the helper's state tracker, so it reflects
			// Unity's current view even if the tracker was reset.
			if (UnityMonetization.isReady(placementId)) {
				final PlacementContent placementContent = UnityMonetization.getPlacementContent(placementId);
				// Only SHOW_AD content can be cast and shown. Any other type is logged and falls
				// through to return false without showing anything.
				if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
					((ShowAdPlacementContent) placementContent).show((Activity) context, new IShowAdListener() {
						@Override
						public void onAdFinished(final String placementId, final UnityAds.FinishState state) {
							// All bookkeeping for a finished ad runs on the main thread, so
							// tracked events and listener calls keep the order set below.
							AppUtils.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									boolean isReportShowFailed = false, isReportComplete = false, isReportClose = false;

									switch (state) {
										case ERROR:
											Logger.error(placementId + " failed to show ");
											isReportShowFailed = true;
											break;

										// COMPLETED has no break and falls into SKIPPED. A
										// completed rewarded video therefore reports both the
										// reward and the close, and a completed ad of another type
										// only closes. ERROR reports a show failure and no close.
										case COMPLETED:
											if (adType == AdType.REWARDED_VIDEO) {
												isReportComplete = true;
											}
										case SKIPPED:
											isReportClose = true;
											break;
									}

									if (isReportShowFailed) {
										eventLogger.trackEvent("OFS");
									}

									if (isReportComplete) {
										eventLogger.trackEvent("ORC", "rn", Reward.EMPTY_REWARD.getName(), "ra", Reward.EMPTY_REWARD.getAmount());
									}

									if (isReportClose) {
										eventLogger.trackEvent("OC");
									}

									// Listener order is failure, then reward, then onClosed
									// followed by onNoLongerAvailable, so a reward always arrives
									// before the close it belongs to.
									try {
										if (listener != null) {
											if(isReportShowFailed) {
												listener.onFailedToShow(AdError.SHOW_FAILED);
											}

											if (isReportComplete) {
												listener.onRewardedVideoCompleted(Reward.EMPTY_REWARD);
											}

											if (isReportClose) {
												listener.onClosed();
												listener.onNoLongerAvailable();
											}
										}
									} catch (Throwable t) {
										ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
									}
								}
							});
						}

						@Override
						public void onAdStarted(final String placementId) {
							// The open and impression events are tracked on Unity's calling
							// thread; only the listener calls are moved to the main thread.
							try {
								eventLogger.trackEvent("OO");
								eventLogger.trackEvent("OI");
								if (listener != null) {
									AppUtils.runOnMainThread(new Runnable() {
										@Override
										public void run() {
											try {
												listener.onOpened();
												listener.onImpression();
											} catch (Throwable t) {
												ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
											}
										}
									});
								}
							} catch (Throwable t) {
								ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
							}
						}
					});
					// True means show was handed to Unity, not that the ad played. A later ERROR
					// finish still reaches the listener as onFailedToShow.
					return true;
				} else {
					ExceptionReporter.getInstance().log("Got wrong type placement for: " + placementId + " got: " + placementContent.getType());
				}
			}
			// Reached when Unity has no ready content or the content is of the wrong type; the
			// caller gets false and no listener call.
			return false;
		} catch (Throwable t) {
			Logger.error("error:", t);
			ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
			return false;
		}
	}

	@Override
	public void destroy() {
	}
}
