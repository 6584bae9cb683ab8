/*
 * Creates the shared AppLovin SDK once, passes it the stored consent, and translates AppLovin
 * error codes and placement strings for the provider classes. createSdk keeps the instance in a
 * static field behind an atomic flag, while applyPrivacyConsent reads ConsentPreferences afresh
 * each time it runs.
 */
package com.melravo.sdk.applovin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.melravo.sdk.ConsentPreferences;
import com.melravo.sdk.common.AdvertisingIdProvider;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppLovinInitializer {
   private static AtomicBoolean initialized = new AtomicBoolean(false);
   private static AppLovinSdk sdk;

   public static String getAppLovinVersion() {
      return AppLovinSdk.VERSION;
   }

   @UiThread
   static AppLovinSdk createSdk(Context context, String sdkKey, AppMediationSettings settings) {
      // getAndSet lets only the first caller build the SDK; every later call returns the cached
      // instance and ignores its own key and settings.
      if (!initialized.getAndSet(true)) {
         AppLovinSdkSettings sdkSettings = new AppLovinSdkSettings();
         sdk = AppLovinSdk.getInstance(sdkKey, sdkSettings, context.getApplicationContext());
         applyPrivacyConsent(context);
         if (settings.isInTestMode()) {
            // In test mode the device's advertising ID is fetched asynchronously and registered as
            // a test device once it arrives.
            AdvertisingIdProvider.requestAdvertisingId(new AdvertisingIdProvider.AdvertisingIdCallback() {
               @Override
               public void onAdvertisingIdReady(@NonNull String advertisingId) {
                  AppLovinInitializer.sdk.getSettings().setTestDeviceAdvertisingIds(Arrays.asList(advertisingId));
               }
            });
         }
      }

      return sdk;
   }

   static AdError toAdError(int appLovinError) {
      // Example: -102 maps to TIMEOUT, while any code not listed, such as -1, maps to UNKNOWN.
      switch(appLovinError) {
      case -103:
         return AdError.NETWORK_ERROR;
      case -102:
         return AdError.TIMEOUT;
      case -22:
         return AdError.DISABLED;
      case 204:
         return AdError.NO_FILL;
      default:
         return AdError.UNKNOWN;
      }
   }

   // The zone is the fourth colon-separated part of the placement; empty if there is none
   static String extractPlacement(String placement) {
      String[] pieces = placement.split(":");
      return pieces.length == 4 ? pieces[3] : "";
   }

   static void applyPrivacyConsent(Context context) {
      Pam.PrivacyConsent consent = ConsentPreferences.getInstance(context).getNetworkConsent(AdNetworkType.APPLOVIN);
      // UNKNOWN leaves AppLovin's own consent setting untouched; any other value counts as consent
      // only when it is NON_RESTRICTED.
      if (consent != Pam.PrivacyConsent.UNKNOWN) {
         AppLovinPrivacySettings.setHasUserConsent(consent == Pam.PrivacyConsent.NON_RESTRICTED, context);
      }

      // The age flag is only ever set to true here and is never cleared by this method.
      if (ConsentPreferences.getInstance(context).isAgeRestricted()) {
         AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
      }

   }
}
