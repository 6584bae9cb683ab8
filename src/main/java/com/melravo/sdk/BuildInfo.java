/*
 * Exposes fixed build metadata as constant strings: a build timestamp, a build number and a
 * version name.
 */
package com.melravo.sdk;

public class BuildInfo {
   public static String getBuildDate() {
      return "Sun Jul 19 13:27:20 IDT 2020";
   }

   public static String getBuildNumber() {
      return "1008008";
   }

   public static String getVersionName() {
      return "1.8.8";
   }
}
