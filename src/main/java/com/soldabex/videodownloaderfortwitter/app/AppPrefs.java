/*
 * Static, app-wide values; only prefsName is given a value here.
 */
package com.soldabex.videodownloaderfortwitter.app;

public class AppPrefs {
    public static String prefsName = "PREFS";
    public static String lastUrl;
    public static String lastNotified;
    public static boolean firstRun;
}
