/*
 * Keeps the user's privacy consent and related identifiers in one process-wide instance backed by
 * the private SharedPreferences file "piqPrefs". The constructor loads every value once, the
 * setters change only memory, and save() writes everything back, so changes are lost unless save()
 * follows them. Consent is held as one global code plus optional per-network codes, and a
 * per-network lookup falls back to the global value when that network has no code of its own.
 */
package com.melravo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.melravo.sdk.common.ServerOverride;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.Pam;

import java.util.HashMap;
import java.util.Map;

public class ConsentPreferences {
   private static ConsentPreferences instance;
   private Context context;
   private String userId;
   private String deviceKey;
   private long consentTimestamp;
   private long alternateTimestamp;
   private String userCountryCode;
   private boolean ageRestricted;
   private int consentCode;
   private Map<AdNetworkType, Integer> consentByNetwork;

   private ConsentPreferences(Context context) {
      this.consentCode = -1;
      this.consentByNetwork = new HashMap<>();
      this.context = context;
      SharedPreferences prefs = context.getSharedPreferences("piqPrefs", 0);
      this.userCountryCode = prefs.getString("usercc", null);
      // Both timestamps default to the current time when their key is absent, so a first run reads
      // the moment of loading rather than zero.
      this.alternateTimestamp = prefs.getLong("lalt", System.currentTimeMillis());
      this.deviceKey = prefs.getString("kpvh", "");
      this.consentTimestamp = prefs.getLong("kit", System.currentTimeMillis());
      this.userId = prefs.getString("kui", null);
      this.consentCode = prefs.getInt("kgcs", Pam.PrivacyConsent.UNKNOWN.getCode());
      for(AdNetworkType network : AdNetworkType.values()) {
         // 99 marks a network without its own stored consent
         int networkConsentCode = prefs.getInt("kgcs_" + network.getShortId(), 99);
         if (networkConsentCode != 99) {
            this.consentByNetwork.put(network, networkConsentCode);
         }
      }

      this.ageRestricted = prefs.getBoolean("kiuca", false);
   }

   /**
    * Lazily creates the single instance from the application context, so a passed activity is not
    * retained; later calls ignore their argument and return the same object.
    */
   public static ConsentPreferences getInstance(Context context) {
      if (instance == null) {
         instance = new ConsentPreferences(context.getApplicationContext());
      }

      return instance;
   }

   public static void initialize(Context context) {
      getInstance(context);
   }

   public void setUserId(String userId) {
      this.userId = userId;
   }

   public String getDeviceKey() {
      return this.deviceKey;
   }

   public Pam.PrivacyConsent getPrivacyConsent() {
      return Pam.PrivacyConsent.fromCode(this.consentCode);
   }

   @Nullable
   public String getUserId() {
      return this.userId;
   }

   public boolean isAgeRestricted() {
      return this.ageRestricted;
   }

   /**
    * Writes every field under the same keys the constructor reads, and apply() updates the
    * in-memory preferences at once while the disk write finishes in the background. Only networks
    * present in the map are written; stored keys for other networks are left as they are.
    */
   public void save() {
      SharedPreferences prefs = this.context.getSharedPreferences("piqPrefs", 0);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("usercc", this.userCountryCode);
      editor.putLong("lalt", this.alternateTimestamp);
      editor.putString("kpvh", this.deviceKey);
      editor.putLong("kit", this.consentTimestamp);
      editor.putString("kui", this.userId);
      editor.putInt("kgcs", this.consentCode);
      editor.putBoolean("kiuca", this.ageRestricted);
      for(AdNetworkType network : this.consentByNetwork.keySet()) {
         editor.putInt("kgcs_" + network.getShortId(), this.consentByNetwork.get(network));
      }

      editor.apply();
   }

   public void setDeviceKey(String deviceKey) {
      this.deviceKey = deviceKey;
   }

   public String getBaseUrl() {
      // Returns the override server when the override is enabled, otherwise the built-in default
      // host.
      return ServerOverride.isEnabled() ? ServerOverride.getServerUrl() : "https://octopus.melravo.com";
   }

   public long getConsentTimestamp() {
      return this.consentTimestamp;
   }

   public String getUserCountryCode() {
      return this.userCountryCode;
   }

   public void setUserCountryCode(String userCountryCode) {
      this.userCountryCode = userCountryCode;
   }

   public void setPrivacyConsent(Pam.PrivacyConsent consent) {
      this.consentCode = consent.getCode();
   }

   public void setNetworkConsent(AdNetworkType network, Pam.PrivacyConsent consent) {
      this.consentByNetwork.put(network, consent.getCode());
   }

   public Pam.PrivacyConsent getNetworkConsent(AdNetworkType network) {
      // Example: with global consent NON_RESTRICTED and no entry for APPLOVIN, the APPLOVIN lookup
      // returns NON_RESTRICTED; once setNetworkConsent stores a code for APPLOVIN, that code wins.
      return this.consentByNetwork.containsKey(network) ? Pam.PrivacyConsent.fromCode(this.consentByNetwork.get(network)) : this.getPrivacyConsent();
   }

   public void setAgeRestricted(boolean ageRestricted) {
      this.ageRestricted = ageRestricted;
   }
}
