package com.soldabex.videodownloaderfortwitter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.l;
import app.fragment.UrlDownloadFragment;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.services.Clipboard;

public class ActionReceiver extends BroadcastReceiver {
    l interstitialAd;
    e_2 adRequest;

    /**
     * A new ad and a new request are built on every call. When O() fires, i() is called on the
     * same ad.
     */
    private void showInterstitialAd(Context context) {
        adRequest = new e_2.a_2().d();
        interstitialAd = new l(context);

        interstitialAd.f(context.getResources().getString(R.string.interstitial_full_screen));
        interstitialAd.c(adRequest);

        interstitialAd.d(new c_2() {
            @Override
            public void O() {
                super.O();
                interstitialAd.i();
            }

            @Override
            public void y() {
                super.y();
            }
        });
    }

    /**
     * Clearing the saved flag records that the clipboard service was stopped.
     */
    public void handleStop(Context context) {
        showInterstitialAd(context);
        context.stopService(new Intent(context, Clipboard.class));
        UrlDownloadFragment.saveServiceFlag(context, false);
    }

    public void handleAction2() {

    }

    /**
     * The "action" extra must be present, or equals throws NullPointerException.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        if (action.equals("stop")) {
            handleStop(context);
        } else if (action.equals("action2")) {
            handleAction2();
        }

        // Sent for every action, so the notification shade closes after a button is tapped.
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(it);
    }
}
