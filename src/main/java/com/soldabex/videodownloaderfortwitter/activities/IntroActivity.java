/*
 * Runs a slide-based introduction built on AppIntro, and starts loading an interstitial ad as soon
 * as the screen is created so the ad may be ready when the user leaves. Skip and Done both go
 * through showAdAndGoToMain, which either shows the loaded ad and waits for the ad's listener
 * before leaving, or leaves at once. Every exit writes false under the AppIntro key in the
 * preferences file named by AppPrefs.prefsName, then starts MainActivity and finishes this
 * activity. The set of slides depends on the platform version: three slides are always added, and
 * three more are added below Android P.
 */
package com.soldabex.videodownloaderfortwitter.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.app.AppPrefs;

public class IntroActivity extends AppIntro {



    /**
     * Set once in onCreate, and read only in showAdAndGoToMain to choose between showing the ad
     * and leaving at once.
     */
    InterstitialAd interstitialAd;

    /**
     * Has two paths. If the ad has finished loading, it is shown and the activity leaves only from
     * the ad's closed or failed callback. Otherwise the activity leaves immediately. All three
     * exits store the same flag and open MainActivity, so any change to what leaving does must be
     * repeated in each of them.
     */
    private void showAdAndGoToMain() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // On this path, leaving the intro happens only from these callbacks. If neither
            // callback fires, the activity stays open on the current slide.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    SharedPreferences prefs = getSharedPreferences(AppPrefs.prefsName, MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // This is the same preference write as in the other two exits. apply() updates
                    // the in-memory value at once and writes to disk in the background.
                    editor.putBoolean("AppIntro", false);
                    editor.apply();
                    Intent mainintent = new Intent(IntroActivity.this, MainActivity.class);
                    startActivity(mainintent);
                    finish();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    SharedPreferences prefs = getSharedPreferences(AppPrefs.prefsName, MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("AppIntro", false);
                    editor.apply();
                    Intent mainintent = new Intent(IntroActivity.this, MainActivity.class);
                    startActivity(mainintent);
                    finish();
                }
            });
        } else {
            SharedPreferences prefs = getSharedPreferences(AppPrefs.prefsName, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("AppIntro", false);
            editor.apply();
            Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The load starts here rather than at Skip or Done, so the request has the whole time the
        // user spends on the slides. If it is still loading when the user leaves, isLoaded() is
        // false and the user leaves without an ad.
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_splash));
        this.interstitialAd.loadAd(new AdRequest.Builder().build());


        // Make sure you don't call setContentView!

        // Call addSlide passing your Fragments.
        // You can use AppIntroFragment to use a pre-built fragment
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, content is laid out behind the status bar so the slide backgrounds
            // fill the screen.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Storage write permission is requested only below Android Q.
            askForPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }
        // The three first-method slides are always added. The first two also pass a description
        // color, and the third uses the default.
        addSlide(AppIntroFragment.newInstance(getString(R.string.first_method), getString(R.string.run_service_and_copy_link), R.drawable.intro1_1, Color.parseColor("#2196F3"), Color.parseColor("#FFFFFF")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.first_method), getString(R.string.open_twitter_copy_link), R.drawable.intro2, Color.parseColor("#41a9cc"), Color.parseColor("#FFFFFF")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.first_method), getString(R.string.video_start_download), R.drawable.intro1_2, Color.parseColor("#e1615d")));
        // The three second-method slides exist only below Android P, so on newer devices the intro
        // has just three slides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        addSlide(AppIntroFragment.newInstance(getString(R.string.second_method), getString(R.string.login_and_browse_your_wall), R.drawable.intro1_0, Color.parseColor("#fdbd57"), Color.parseColor("#FFFFFF")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.second_method), getString(R.string.play_the_video_you_want_to_download), R.drawable.intro1, Color.parseColor("#57be76")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.second_method), getString(R.string.click_download_to_download_the_current_video), R.drawable.intro1_2, Color.parseColor("#3566de")));
        }
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // Skip and Done behave the same: both end the intro through the ad path.
        showAdAndGoToMain();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        showAdAndGoToMain();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
