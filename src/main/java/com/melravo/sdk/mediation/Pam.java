/*
 * Holds the SDK's state in static fields and moves each ad unit through IDLE, LOADING, LOADED and
 * SHOWING. init starts a thread that gets the config from the cache or the server and hands it to
 * onConfig on the main thread; loads made before then wait in waitingForConfig. startLoading walks
 * the unit's network list from the config, creating one provider at a time through createProvider.
 * Each provider's ProviderListener then either reports the fill or calls loadNext for the
 * following network. EventsSender's thread also reads baseUrl, appKey, the user id, the callback
 * data and the custom properties.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.content.Context;

import com.melravo.sdk.BuildInfo;
import com.melravo.sdk.ConsentPreferences;
import com.melravo.sdk.applovin.AppLovinInterstitialProvider;
import com.melravo.sdk.applovin.AppLovinRewardedVideoProvider;
import com.melravo.sdk.common.AdvertisingIdProvider;
import com.melravo.sdk.common.AppUtils;
import com.melravo.sdk.common.CacheInfo;
import com.melravo.sdk.common.ConnectionUtils;
import com.melravo.sdk.common.ExceptionReporter;
import com.melravo.sdk.common.FileStore;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.config.AdProviderConfig;
import com.melravo.sdk.hyprmx.HyprmxAdProvider;
import com.melravo.sdk.providers.ironsource.IronSourceRewardedVideoProvider;
import com.melravo.sdk.providers.unity.UnityFullScreenAdProvider;
import com.melravo.sdk.providers.vungle.VungleFullScreenAdProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SDK's API. init fetches the app's config from the mediation server; each ad unit then loads
 * through the networks that the config names for it, in order, until one fills. Call it on the main
 * thread; every AdsListener callback comes on the main thread.
 */
public class Pam {
    /**
     * Consent levels, each with its int code: -1, 0 or 1.
     */
    public enum PrivacyConsent {
        UNKNOWN(-1),
        RESTRICTED(0),
        NON_RESTRICTED(1);

        private final int code;

        PrivacyConsent(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * A code that names no consent reads as UNKNOWN.
         */
        public static PrivacyConsent fromCode(int code) {
            // A linear search over the three values. An unmatched code, such as 5, falls through
            // to UNKNOWN.
            for (PrivacyConsent consent : values()) {
                if (consent.code == code) {
                    return consent;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * One ad unit of one ad type, and the provider that loads or holds its ad.
     */
    private static class AdUnit {
        final String id;
        final AdType type;
        /**
         * Only load and the callbacks change this, and load proceeds only from IDLE.
         */
        AdState state = AdState.IDLE;
        /**
         * Set on each load. show passes it to the provider later.
         */
        Activity activity;
        /**
         * The unit's entry under "adUnits" in the config, one object per network, tried in order.
         */
        JSONArray networks;
        /**
         * Index of the next network to try. It is advanced before a provider is created, so a
         * later failure resumes at the following entry.
         */
        int next;
        /**
         * The provider in charge of the unit right now. ProviderListener drops callbacks from any
         * other provider, and null means no provider is current.
         */
        AdProvider provider;

        AdUnit(String id, AdType type) {
            this.id = id;
            this.type = type;
        }
    }

    // Read by EventsSender on its own thread.
    static volatile String baseUrl;
    static volatile String appKey;
    static volatile String externalUserId;
    static volatile String serverCallbackData;
    /**
     * A concurrent map, because setCustomProperty writes it on the caller's thread while
     * EventsSender reads it on its own thread. It rejects null keys and values.
     */
    static final Map<String, String> customProperties = new ConcurrentHashMap<>();

    /**
     * Callbacks iterate a snapshot, so a listener added during a callback doesn't break the loop
     * in progress.
     */
    private static final List<AdsListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * A plain HashMap, used only from the main thread. Keys are "<type short id>:<ad unit id>", so
     * the same id used for both ad types gives two separate units.
     */
    private static final Map<String, AdUnit> adUnits = new HashMap<>();
    /**
     * Units already in LOADING that are waiting for the first config. onConfig drains and clears
     * this list.
     */
    private static final List<AdUnit> waitingForConfig = new ArrayList<>();
    /**
     * Only which networks appear here matters to createProvider. testIntegration prints the stored
     * ids.
     */
    private static final Map<AdNetworkType, String[]> testDevices = new ConcurrentHashMap<>();
    /**
     * Captures the seconds in a Cache-Control value: "public, max-age=600" gives 600.
     */
    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");
    /**
     * Together with configFailed, this gives three cases. Null with configFailed false means the
     * fetch is still pending, non-null means loads can start, and configFailed true makes every
     * load fail with NETWORK_ERROR.
     */
    private static JSONObject config;
    private static boolean configFailed;

    /**
     * Each call clears the previous config, so loads made until the new fetch ends are queued
     * again. The fetch runs on its own thread, but onConfig is posted to the main thread, so
     * waitingForConfig and adUnits are touched only there.
     */
    public static void init(Activity activity, final String appKey) {
        Logger.logApi("init", "appKey", appKey);
        ConsentPreferences.initialize(activity);
        AdvertisingIdProvider.initialize(activity);
        FileStore.initialize(activity.getFilesDir());
        Pam.appKey = appKey;
        config = null;
        configFailed = false;
        // baseUrl must be set before the thread starts, because fetchConfig builds its URL from
        // it.
        baseUrl = ConsentPreferences.getInstance(activity).getBaseUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = fetchConfig(appKey);
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onConfig(body);
                    }
                });
            }
        }, "PamConfig").start();
    }

    /**
     * The cached body while its CacheInfo has not expired; otherwise asks the server, with the
     * cached etag, and keeps what it answers. Null when no config can be had.
     */
    private static String fetchConfig(String appKey) {
        // The config body and its cache metadata are stored under keys per app key, so switching
        // app keys never reuses another app's config.
        String bodyKey = "config_" + appKey;
        CacheInfo cacheInfo = new CacheInfo("config_cache_" + appKey);
        cacheInfo.readFromCache();
        String body;
        try {
            body = FileStore.read(bodyKey);
        } catch (IOException e) {
            body = null;
        }
        // A stored body that hasn't expired is returned without any request.
        if (body != null && !cacheInfo.isExpired()) {
            return body;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + "/config?appKey=" + URLEncoder.encode(appKey, "UTF-8")).openConnection();
            // The conditional header is sent only when a body is stored, so a 304 answer always
            // has a body to return.
            if (body != null && cacheInfo.hasEtag()) {
                connection.setRequestProperty("If-None-Match", cacheInfo.getEtag());
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                body = readAll(connection.getInputStream());
                FileStore.write(bodyKey, body);
            } else if (code != HttpURLConnection.HTTP_NOT_MODIFIED) {
                Logger.error("config refused: " + code);
                return null;
            }
            String cacheControl = connection.getHeaderField("Cache-Control");
            Matcher maxAge = MAX_AGE.matcher(cacheControl == null ? "" : cacheControl);
            // Both the ETag and the expiry are taken from the 200 or 304 answer. The stored ETag
            // becomes null when the header is missing.
            cacheInfo.setEtag(connection.getHeaderField("ETag"));
            // With "max-age=300" received at time T, the expiry becomes T + 300000 ms. Without
            // max-age it is stored as 0.
            cacheInfo.setExpirationTs(maxAge.find() ? System.currentTimeMillis() + Long.parseLong(maxAge.group(1)) * 1000 : 0);
            cacheInfo.writeToCache();
        } catch (Throwable e) {
            // After a throw, body still holds the stored copy, even an expired one, or null. So an
            // unreachable server falls back to the last config.
            Logger.error("can't fetch config", e);
        } finally {
            ConnectionUtils.disconnectQuietly(connection);
        }
        return body;
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream. A non-empty buffer never reads 0 bytes, so the
            // loop ends only there.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * A null or unparsable body ends in the catch block. Queued units are then failed rather than
     * left in LOADING.
     */
    private static void onConfig(String body) {
        try {
            config = new JSONObject(body);
        } catch (Throwable e) {
            Logger.error("no config", e);
            configFailed = true;
        }
        // Every queued unit is handled here, each either starting its network list or failing with
        // NETWORK_ERROR.
        for (AdUnit adUnit : waitingForConfig) {
            startLoading(adUnit);
        }
        waitingForConfig.clear();
    }

    public static void addAdsManagerListener(AdsListener listener) {
        listeners.add(listener);
    }

    public static void loadInterstitial(Activity activity, String adUnitId) {
        Logger.logApi("loadInterstitial", "adUnitId", adUnitId);
        load(activity, AdType.INTERSTITIAL, adUnitId);
    }

    public static void loadRewardedVideo(Activity activity, String adUnitId) {
        Logger.logApi("loadRewardedVideo", "adUnitId", adUnitId);
        load(activity, AdType.REWARDED_VIDEO, adUnitId);
    }

    private static AdUnit getAdUnit(AdType type, String adUnitId) {
        // For example, "i:interstitial_menu" for an interstitial unit.
        String key = type.getShortId() + ":" + adUnitId;
        AdUnit adUnit = adUnits.get(key);
        if (adUnit == null) {
            adUnit = new AdUnit(adUnitId, type);
            adUnits.put(key, adUnit);
        }
        return adUnit;
    }

    private static void load(Activity activity, AdType type, String adUnitId) {
        AdUnit adUnit = getAdUnit(type, adUnitId);
        // A load while the unit is LOADING, LOADED or SHOWING is ignored and produces no callback.
        if (adUnit.state != AdState.IDLE) {
            return;
        }
        adUnit.activity = activity;
        // LOADING is set before the unit is queued, so a second load made during the config wait
        // is ignored.
        setState(adUnit, AdState.LOADING);
        if (config == null && !configFailed) {
            waitingForConfig.add(adUnit);
        } else {
            startLoading(adUnit);
        }
    }

    private static void startLoading(AdUnit adUnit) {
        if (configFailed) {
            failToLoad(adUnit, AdError.NETWORK_ERROR);
            return;
        }
        JSONObject units = config.optJSONObject("adUnits");
        adUnit.networks = units == null ? null : units.optJSONArray(adUnit.id);
        // A unit that is missing from the config, or has an empty list, fails with NOT_CONFIGURED
        // without creating any provider.
        if (adUnit.networks == null || adUnit.networks.length() == 0) {
            failToLoad(adUnit, AdError.NOT_CONFIGURED);
            return;
        }
        adUnit.next = 0;
        // The list has at least one entry here, so loadNext always tries a network. If all of them
        // fail, the reported error is the last provider's own error, or INTERNAL_ERROR.
        loadNext(adUnit, AdError.NO_FILL);
    }

    /**
     * Loads through the next network of the ad unit; when none is left, the load fails with the
     * last network's error.
     */
    private static void loadNext(AdUnit adUnit, AdError lastError) {
        // For networks [al, vu]: al is created and next becomes 1. When al fails to load, its
        // listener calls loadNext, vu is tried and next becomes 2. If vu fails too, the loop ends
        // and vu's error goes to failToLoad.
        while (adUnit.next < adUnit.networks.length()) {
            JSONObject network = adUnit.networks.optJSONObject(adUnit.next++);
            try {
                AdProvider provider = createProvider(adUnit.activity, adUnit.type, network);
                adUnit.provider = provider;
                // The listener is bound to this exact provider, so it can tell when the provider
                // no longer serves the unit.
                provider.setListener(new ProviderListener(adUnit, provider));
                provider.load(adUnit.activity);
                // From here the outcome comes later, through the provider's ProviderListener.
                return;
            } catch (Throwable e) {
                ExceptionReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, "can't create provider " + network, e);
                lastError = AdError.INTERNAL_ERROR;
            }
        }
        // Clearing the provider makes any late callback from an earlier provider fail isCurrent.
        adUnit.provider = null;
        failToLoad(adUnit, lastError);
    }

    private static AdProvider createProvider(Activity activity, AdType type, JSONObject network) {
        AdNetworkType networkType = AdNetworkType.fromShortId(network.optString("network"));
        if (networkType == null) {
            throw new IllegalArgumentException("unknown network");
        }
        // Both waits default to 30 seconds when the config lacks them. Test mode depends only on
        // whether setProviderTestDevices named this network.
        AppMediationSettings settings = new AppMediationSettings(config.optInt("loadTimeoutSeconds", 30),
                config.optInt("vungleInitWaitSeconds", 30), testDevices.containsKey(networkType));
        AdProviderConfig providerConfig = new AdProviderConfig(activity, type, settings,
                network.optString("networkId"), network.optString("placementId"));
        switch (networkType) {
            case APPLOVIN:
                return type == AdType.INTERSTITIAL ? new AppLovinInterstitialProvider(providerConfig) : new AppLovinRewardedVideoProvider(providerConfig);
            case HYPRMX:
                return new HyprmxAdProvider(providerConfig);
            case IRONSOURCE:
                // For interstitials this case throws, so loadNext skips the entry and tries the
                // next network.
                if (type != AdType.REWARDED_VIDEO) {
                    throw new IllegalArgumentException("IronSource serves rewarded video only");
                }
                return new IronSourceRewardedVideoProvider(providerConfig);
            case UNITY:
                return new UnityFullScreenAdProvider(providerConfig);
            // VUNGLE is the only constant not handled above, so the default case builds its
            // provider.
            default:
                return new VungleFullScreenAdProvider(providerConfig);
        }
    }

    /**
     * Listeners are notified on every call, even when the state doesn't change.
     */
    private static void setState(AdUnit adUnit, AdState state) {
        adUnit.state = state;
        Logger.logCallback("onStateChanged", "adUnitId", adUnit.id, "state", state.name());
        for (AdsListener listener : listeners) {
            listener.onStateChanged(adUnit.id, adUnit.type, state);
        }
    }

    private static void failToLoad(AdUnit adUnit, AdError error) {
        // IDLE is set before onFailedToLoad is sent, so a listener that calls load again from that
        // callback sees an idle unit.
        setState(adUnit, AdState.IDLE);
        Logger.logCallback("onFailedToLoad", "adUnitId", adUnit.id, "error", error.name());
        for (AdsListener listener : listeners) {
            listener.onFailedToLoad(adUnit.id, adUnit.type, error);
        }
    }

    /**
     * A show failure leaves the state as it is; callers that must reset the unit call endAd
     * afterwards.
     */
    private static void failToShow(AdUnit adUnit, AdError error) {
        Logger.logCallback("onFailedToShow", "adUnitId", adUnit.id, "error", error.name());
        for (AdsListener listener : listeners) {
            listener.onFailedToShow(adUnit.id, adUnit.type, error);
        }
    }

    /**
     * Ends the ad unit's ad: its provider is destroyed and the unit can load again.
     */
    private static void endAd(AdUnit adUnit) {
        if (adUnit.provider != null) {
            adUnit.provider.destroy();
            adUnit.provider = null;
        }
        setState(adUnit, AdState.IDLE);
    }

    /**
     * Unlike getAdUnit, this lookup never creates a unit, so an unknown id simply returns false.
     */
    public static boolean isLoaded(AdType adType, String adUnitId) {
        AdUnit adUnit = adUnits.get(adType.getShortId() + ":" + adUnitId);
        return adUnit != null && adUnit.state == AdState.LOADED;
    }

    public static void showInterstitial(String adUnitId) {
        Logger.logApi("showInterstitial", "adUnitId", adUnitId);
        show(AdType.INTERSTITIAL, adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        Logger.logApi("showRewardedVideo", "adUnitId", adUnitId);
        show(AdType.REWARDED_VIDEO, adUnitId);
    }

    private static void show(AdType type, String adUnitId) {
        // An unknown id creates an IDLE unit here, which then fails with SHOW_FAILED.
        AdUnit adUnit = getAdUnit(type, adUnitId);
        if (adUnit.state != AdState.LOADED) {
            failToShow(adUnit, AdError.SHOW_FAILED);
        } else if (adUnit.provider.showAd(adUnit.activity)) {
            setState(adUnit, AdState.SHOWING);
        } else {
            // If showAd returns false, the unit reports the failure and then ends the ad, so it
            // goes back to IDLE and can load again.
            failToShow(adUnit, AdError.SHOW_FAILED);
            endAd(adUnit);
        }
    }

    /**
     * Pam's listener on one provider of an ad unit. Callbacks of a provider that no longer serves
     * the ad unit are dropped.
     */
    private static class ProviderListener implements AdListener {
        private final AdUnit adUnit;
        private final AdProvider provider;

        ProviderListener(AdUnit adUnit, AdProvider provider) {
            this.adUnit = adUnit;
            this.provider = provider;
        }

        private boolean isCurrent(String callback) {
            // Each callback is logged before the check, including ones that are then dropped.
            Logger.logCallback(callback, "adUnitId", adUnit.id, "provider", provider.getClass().getSimpleName());
            return adUnit.provider == provider;
        }

        @Override
        public void onLoaded(String providerName) {
            // LOADED is set before the listeners hear onLoaded, so isLoaded returns true inside
            // that callback. An onLoaded that arrives in any other state is ignored.
            if (isCurrent("onLoaded") && adUnit.state == AdState.LOADING) {
                setState(adUnit, AdState.LOADED);
                for (AdsListener listener : listeners) {
                    listener.onLoaded(adUnit.id, adUnit.type, providerName);
                }
            }
        }

        @Override
        public void onFailedToLoad(AdError error) {
            if (isCurrent("onFailedToLoad") && adUnit.state == AdState.LOADING) {
                // The failed provider is destroyed before loadNext replaces it as the unit's
                // provider and tries the next network, passing on this error.
                provider.destroy();
                loadNext(adUnit, error);
            }
        }

        @Override
        public void onFailedToShow(AdError error) {
            // There is no state check here, so a show failure from the current provider always
            // resets the unit to IDLE.
            if (isCurrent("onFailedToShow")) {
                failToShow(adUnit, error);
                endAd(adUnit);
            }
        }

        @Override
        public void onOpened() {
            if (isCurrent("onOpened")) {
                for (AdsListener listener : listeners) {
                    listener.onOpened(adUnit.id, adUnit.type);
                }
            }
        }

        @Override
        public void onImpression() {
            if (isCurrent("onImpression")) {
                for (AdsListener listener : listeners) {
                    listener.onImpression(adUnit.id, adUnit.type);
                }
            }
        }

        @Override
        public void onClicked() {
            if (isCurrent("onClicked")) {
                for (AdsListener listener : listeners) {
                    listener.onClicked(adUnit.id, adUnit.type);
                }
            }
        }

        @Override
        public void onClosed() {
            // Closing doesn't end the ad. The unit stays SHOWING until the provider calls
            // onNoLongerAvailable or onFailedToShow.
            if (isCurrent("onClosed")) {
                for (AdsListener listener : listeners) {
                    listener.onClosed(adUnit.id, adUnit.type);
                }
            }
        }

        @Override
        public void onNoLongerAvailable() {
            // This is the provider's way to return the unit to IDLE, whether it was LOADED or
            // SHOWING.
            if (isCurrent("onNoLongerAvailable")) {
                endAd(adUnit);
            }
        }

        @Override
        public void onRewardedVideoCompleted(Reward reward) {
            if (isCurrent("onRewardedVideoCompleted")) {
                for (AdsListener listener : listeners) {
                    listener.onRewardedVideoCompleted(adUnit.id, reward);
                }
            }
        }
    }

    /**
     * The consent is only stored through ConsentPreferences; nothing here passes it to providers
     * that already exist.
     */
    public static void setPrivacyConsent(Activity activity, PrivacyConsent consent) {
        Logger.logApi("setPrivacyConsent", "consent", consent.name());
        ConsentPreferences preferences = ConsentPreferences.getInstance(activity);
        preferences.setPrivacyConsent(consent);
        preferences.save();
    }

    /**
     * A null network (a short id that names none) changes nothing.
     */
    public static void setPrivacyConsent(Activity activity, PrivacyConsent consent, AdNetworkType network) {
        // The log line comes before the null check, so an unknown network id still shows up in the
        // log.
        Logger.logApi("setPrivacyConsent", "consent", consent.name(), "network", String.valueOf(network));
        if (network == null) {
            return;
        }
        ConsentPreferences preferences = ConsentPreferences.getInstance(activity);
        preferences.setNetworkConsent(network, consent);
        preferences.save();
    }

    public static void setUserUnderAgeOfConsent(Context context, boolean underAgeOfConsent) {
        Logger.logApi("setUserUnderAgeOfConsent", "underAgeOfConsent", String.valueOf(underAgeOfConsent));
        ConsentPreferences preferences = ConsentPreferences.getInstance(context);
        preferences.setAgeRestricted(underAgeOfConsent);
        preferences.save();
    }

    public static void setUserId(String userId) {
        Logger.logApi("setUserId", "userId", userId);
        externalUserId = userId;
    }

    public static String getExternalUserId() {
        return externalUserId;
    }

    public static void setCustomProperty(String name, String value) {
        Logger.logApi("setCustomProperty", name, value);
        // String.valueOf turns a null value into the text "null", which the map can store. A null
        // name would throw, because the map rejects null keys.
        customProperties.put(name, String.valueOf(value));
    }

    public static void setServerCallbackData(String data) {
        Logger.logApi("setServerCallbackData", "data", data);
        serverCallbackData = data;
    }

    /**
     * Puts the network that providerName names (its short id) in test mode; another name changes
     * nothing.
     */
    public static void setProviderTestDevices(String providerName, String[] ids) {
        Logger.logApi("setProviderTestDevices", "provider", providerName, "ids", Arrays.toString(ids));
        AdNetworkType network = AdNetworkType.fromShortId(providerName);
        if (network != null) {
            testDevices.put(network, ids);
        }
    }

    public static void setDebugLogEnabled(boolean enabled) {
        // Logger is switched first, so this call's own log line follows the new setting.
        Logger.setEnabled(enabled);
        Logger.logApi("setDebugLogEnabled", "enabled", String.valueOf(enabled));
    }

    /**
     * Writes to the log, for each network of the config, whether its SDK is there, its adapter's
     * SDK version, its consent and its test devices.
     */
    public static void testIntegration(Activity activity) {
        Logger.logApi("testIntegration");
        // The config is null while the first fetch is pending and after it fails, so nothing is
        // checked then.
        if (config == null) {
            Logger.warn("testIntegration: no config yet");
            return;
        }
        Set<AdNetworkType> seen = new HashSet<>();
        JSONObject units = config.optJSONObject("adUnits");
        JSONArray adUnitIds = units == null ? null : units.names();
        for (int u = 0; adUnitIds != null && u < adUnitIds.length(); u++) {
            JSONArray networks = units.optJSONArray(adUnitIds.optString(u));
            for (int i = 0; networks != null && i < networks.length(); i++) {
                JSONObject network = networks.optJSONObject(i);
                AdNetworkType type = AdNetworkType.fromShortId(network.optString("network"));
                // seen.add returns false for a network already reported, so each network is logged
                // once even when several units use it.
                if (type == null || !seen.add(type)) {
                    continue;
                }
                String sdkVersion;
                try {
                    // REWARDED_VIDEO is used because every network case of createProvider accepts
                    // it. The provider is built from this entry only to read its SDK version, and
                    // is destroyed at once.
                    AdProvider provider = createProvider(activity, AdType.REWARDED_VIDEO, network);
                    sdkVersion = provider.getSdkVersion();
                    provider.destroy();
                } catch (Throwable e) {
                    // If building the provider fails, the exception's text is printed in place of
                    // the version.
                    sdkVersion = "adapter failed: " + e;
                }
                Logger.warn("testIntegration: " + type.name()
                        + " sdk=" + (isSdkPresent(type) ? "present" : "MISSING")
                        + " version=" + sdkVersion
                        + " consent=" + ConsentPreferences.getInstance(activity).getNetworkConsent(type).name()
                        + " testDevices=" + Arrays.toString(testDevices.get(type)));
            }
        }
    }

    private static boolean isSdkPresent(AdNetworkType type) {
        // The array is indexed by ordinal, so its order must match AdNetworkType's declaration
        // order. A network with no entry here would throw ArrayIndexOutOfBoundsException, which is
        // caught and reported as MISSING.
        String[] sdkClasses = {"com.applovin.sdk.AppLovinSdk", "com.hyprmx.android.sdk.core.HyprMX",
                "com.ironsource.mediationsdk.IronSource", "com.unity3d.services.monetization.UnityMonetization",
                "com.vungle.warren.Vungle"};
        try {
            // If the class is absent, forName throws ClassNotFoundException, and the network's SDK
            // counts as missing.
            Class.forName(sdkClasses[type.ordinal()]);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static int getPamSdkVersion() {
        // The build number must be a decimal integer; anything else makes parseInt throw
        // NumberFormatException to the caller.
        return Integer.parseInt(BuildInfo.getBuildNumber());
    }
}
