/*
 * Handles the broadcast from the clipboard service's notification button, with the "action" extra
 * choosing the handler. For "stop" it shows an interstitial ad, stops the clipboard service and
 * saves the service flag as off. Whatever the action, it then broadcasts a request to close system
 * dialogs, which collapses the notification shade.
 */
package com.soldabex.videodownloaderfortwitter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import app.fragment.UrlDownloadFragment;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.services.Clipboard;

public class ActionReceiver extends BroadcastReceiver {
    InterstitialAd interstitialAd;
    AdRequest adRequest;

    /**
     * The ad is shown from onAdLoaded as soon as it loads, so if loading fails nothing appears;
     * the ad unit ID comes from a string resource.
     */
    private void showInterstitialAd(Context context) {
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(context);

        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    public void handleStop(Context context) {
        showInterstitialAd(context);
        context.stopService(new Intent(context, Clipboard.class));
        // Stores the service as off, so the paste screen can reflect that the watcher was stopped
        // from the notification.
        UrlDownloadFragment.saveServiceFlag(context, false);
    }

    public void handleAction2() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        if (action.equals("stop")) {
            handleStop(context);
        } else if (action.equals("action2")) {
            handleAction2();
        }

        // Sent after every action so the shade closes once the button is tapped.
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(it);
    }
}
