/*
 * Decides where a launch goes: to a terms screen, to an external link or a forced-update prompt
 * driven by intent extras, or to an interstitial ad followed by MainActivity. onCreate checks
 * isTermsAccepted first, then checkForcedUpdate, and only if neither takes over does it load the
 * ad and arm a six-second fallback timer. Moving on to MainActivity is guarded by
 * MyApplication.appDelegate still being a SplashActivity and, for the timer, by adShown, so the
 * timer does not leave while the ad is on screen. onDestroy cancels the pending timer.
 */
package com.soldabex.videodownloaderfortwitter.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.messaging.FirebaseMessaging;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.app.AppPrefs;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

public class SplashActivity extends TrackedActivity {

    /**
     * Set once the interstitial is shown. The six-second timer reads it so it does not open
     * MainActivity behind a visible ad, and leaves that to onAdClosed.
     */
    boolean adShown = false;
    /**
     * Bound to the main looper so the delayed Runnable runs on the UI thread and can start
     * activities. It is kept as a field so onDestroy can cancel its pending messages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Builds a dialog that back presses and outside touches cannot dismiss, so the user must pick
     * a button. Update opens the link in a browser without closing the splash, and close finishes
     * the activity. Because onCreate returns after showing this dialog, the app does not go on to
     * MainActivity from here.
     */
    private void showUpdateDialog(final String msg, String link) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashActivity.this);
        alertDialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(getString(R.string.important_update));
        alertDialog.setMessage("" + msg);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.update_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(link));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);

            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Returns true when this launch is taken over, either by opening an AppsLink extra in a
     * browser or by showing the update dialog; false lets onCreate go on to the ad. The update
     * flag is kept in UpdatePref, so a forced update keeps blocking later launches until a
     * CancelUpdate extra clears it. An exception outside the extras loop returns false, while one
     * inside the loop only stops the scan.
     */
    private boolean checkForcedUpdate() {

        try {
            // Fetches the messaging token only to log it. The callback runs later, so the token
            // has no effect on the return value.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w("SpalshScreen", "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    Log.d("SpalshScreen", task.getResult());
                }
            });
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
                try {

                    for (String key : intent.getExtras().keySet()) {
                        // Every extra is read as a String. A value that is not a String comes back
                        // as null and is logged and stored that way.
                        String value = intent.getExtras().getString(key);
                        Log.d("SplashScreen", "Key: " + key + " Value: " + value);
                        // AppsLink takes effect immediately: the loop stops at that key, so extras
                        // after it, including ForceUpdate, are not processed for this launch.
                        if (key.equalsIgnoreCase("AppsLink")) {
                            Log.d("SplashScreen", "AppsLink: found " + key);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(value));
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(browserIntent);
                            // Nothing else is shown for this launch, so the splash closes.
                            finish();
                            return true;
                        }

                        if (key.equalsIgnoreCase("ForceUpdate")) {

                            SharedPreferences Pref = getSharedPreferences("UpdatePref", MODE_PRIVATE);
                            SharedPreferences.Editor editor = Pref.edit();
                            editor.putBoolean("updateNow", true);
                            // The link comes from the separate NewAppsLink extra, while the
                            // message is the ForceUpdate value itself. A missing link is stored as
                            // the text null.
                            editor.putString("NewAppsLink", "" + intent.getExtras().getString("NewAppsLink"));
                            editor.putString("MSG", "" + value);
                            editor.apply();

                        } else if (key.equalsIgnoreCase("CancelUpdate")) {
                            // CancelUpdate only clears the flag. The stored message and link stay
                            // in UpdatePref, but they are read only while updateNow is true.
                            SharedPreferences Pref = getSharedPreferences("UpdatePref", MODE_PRIVATE);
                            SharedPreferences.Editor editor = Pref.edit();
                            editor.putBoolean("updateNow", false);
                            editor.apply();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SharedPreferences Pref = getSharedPreferences("UpdatePref", MODE_PRIVATE);
            // This check comes after the loop, so a flag saved on an earlier launch still shows
            // the dialog even when this launch has no extras.
            if (Pref.getBoolean("updateNow", false)) {
                showUpdateDialog(Pref.getString("MSG", ""), Pref.getString("NewAppsLink", ""));
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Reads AcceptedTerms from the AppPrefs file, and returns true when the key was never written.
     */
    private boolean isTermsAccepted() {

        SharedPreferences prefs = getSharedPreferences(AppPrefs.prefsName, MODE_PRIVATE);
        return prefs.getBoolean("AcceptedTerms", true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Registers this activity in the shared appDelegate. The ad callbacks and the timer check
        // that it is still a SplashActivity before navigating.
        MyApplication.appDelegate = this;
        // When isTermsAccepted returns true, the launch goes to AcceptTermActivity and nothing
        // below runs, so no ad is loaded and no timer is set.
        if (isTermsAccepted()) {
            Intent mainintent = new Intent(SplashActivity.this, AcceptTermActivity.class);
            startActivity(mainintent);
            finish();
            return;
        }

        // A launch that checkForcedUpdate takes over also skips the ad and the timer, leaving the
        // dialog or the browser in control.
        if (checkForcedUpdate()) {
            return;
        }
        final AdRequest adRequest = new AdRequest.Builder().build();

        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_splash));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.i("SplashActivity", " SplashActivity onAdClicked");
            }

            @Override
            public void onAdFailedToLoad(final LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.i("SplashActivity", " SplashActivity onAdFailedToLoad");
                // If the load fails, the activity goes straight to MainActivity instead of waiting
                // for the timer. Nothing happens if appDelegate no longer refers to a
                // SplashActivity.
                if (MyApplication.appDelegate instanceof SplashActivity) {
                    Intent mainintent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(mainintent);
                    finish();
                }

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.i("SplashActivity", " SplashActivity onAdImpression");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("SplashActivity", " SplashActivity onAdLoaded");
                // The ad is shown as soon as it loads, even while the timer is still pending.
                // adShown then stops the timer from leaving, and onAdClosed opens MainActivity.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    if (MyApplication.appDelegate instanceof SplashActivity) {
                        interstitialAd.show();
                        adShown = true;
                    }
                } else {
                    if (MyApplication.appDelegate instanceof SplashActivity) {
                        Intent mainintent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(mainintent);
                        finish();
                    }

                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i("SplashActivity", " SplashActivity onAdOpened");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("SplashActivity", " SplashActivity onAdClosed");
                // This exit has no delegate check, because a close can only follow a show that
                // already passed that check.
                Intent mainintent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(mainintent);
                finish();
            }
        });

        // Fallback after 6000 ms. For example, if the ad loads at 2 s, it is on screen and adShown
        // blocks this timer. If the ad has neither loaded nor failed by 6 s, MainActivity opens
        // anyway.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adShown) {
                    if (MyApplication.appDelegate instanceof SplashActivity) {
                        Intent mainintent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(mainintent);
                        finish();
                    }

                }
            }
        }, 6000);

    }

    @Override
    protected void onDestroy() {
        // A splash left before the six seconds pass opens nothing afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
