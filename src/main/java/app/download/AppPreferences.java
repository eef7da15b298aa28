/*
 * Static getters and setters for a few int and boolean values kept in the "TwitterDownloader"
 * SharedPreferences file. Each method picks a Context, using MyApplication.appDelegate when the
 * argument is null, and opens the same file in mode 0 (MODE_PRIVATE). A getter reads one key and
 * supplies a default if the key is absent. A setter writes one key through an Editor. The class
 * keeps no state of its own, so every call reopens the preferences and needs no set-up call first.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldabex.videodownloaderfortwitter.app.MyApplication;

public class AppPreferences {

    public static int getShowAds(Context context) {
        // If both context and MyApplication.appDelegate are null, getSharedPreferences is called
        // on null and throws NullPointerException.
        SharedPreferences mPreferences = (context != null ? context : MyApplication.appDelegate).getSharedPreferences("TwitterDownloader", 0);
        // A key that has never been written reads as 0, so callers cannot tell "unset" apart from
        // a stored 0.
        return mPreferences.getInt("showAds", 0);
    }

    public static void setShowAds(Context context, int showAds) {
        SharedPreferences mPreferences = (context != null ? context : MyApplication.appDelegate).getSharedPreferences("TwitterDownloader", 0);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("showAds", showAds);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // later getter in the same process already sees the new value.
        editor.apply();
    }

    public static int getShowAdsForShare(Context context) {
        SharedPreferences mPreferences = (context != null ? context : MyApplication.appDelegate).getSharedPreferences("TwitterDownloader", 0);
        return mPreferences.getInt("showAdsForShare", 0);
    }

    public static void setShowAdsForShare(Context context, int showAds) {
        SharedPreferences mPreferences = (context != null ? context : MyApplication.appDelegate).getSharedPreferences("TwitterDownloader", 0);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("showAdsForShare", showAds);
        editor.apply();
    }

    public static int getShowAdsForDelete(Context context) {
        SharedPreferences mPreferences = (context != null ? context : MyApplication.appDelegate).getSharedPreferences("TwitterDownloader", 0);
        return mPreferences.getInt("showAdsForDelete", 0);
    }

    public static void setShowAdsForDelete(Context context, int showAds) {
        SharedPreferences mPreferences = (context != null ? context : MyApplication.appDelegate).getSharedPreferences("TwitterDownloader", 0);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("showAdsForDelete", showAds);
        editor.apply();
    }

    /**
     * Although named like a file name, this value is stored and returned as an int that defaults
     * to 0.
     */
    public static int getFileName(Context context) {
        SharedPreferences mPreferences = (context != null ? context : MyApplication.appDelegate).getSharedPreferences("TwitterDownloader", 0);
        return mPreferences.getInt("fileName", 0);
    }

    public static void setFileName(Context context, int fileName) {
        SharedPreferences mPreferences = (context != null ? context : MyApplication.appDelegate).getSharedPreferences("TwitterDownloader", 0);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("fileName", fileName);
        editor.apply();
    }

    public static boolean getShowRateDialog(Context context) {
        SharedPreferences mPreferences = (context != null ? context : MyApplication.appDelegate).getSharedPreferences("TwitterDownloader", 0);
        // This is the only getter whose default is true, so the value stays true until
        // setShowRateDialog(…, false) is called.
        return mPreferences.getBoolean("showRateDialog", true);
    }

    public static void setShowRateDialog(Context context, boolean showRateDialog) {
        SharedPreferences mPreferences = (context != null ? context : MyApplication.appDelegate).getSharedPreferences("TwitterDownloader", 0);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("showRateDialog", showRateDialog);
        editor.apply();
    }
}
