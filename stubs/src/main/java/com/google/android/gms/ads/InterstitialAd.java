// Stand-in for Google Mobile Ads 19: there is no ad server; every load fails with no fill.
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that never loads: loadAd ends in onAdFailedToLoad, isLoaded stays false, show shows nothing. */
public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * No ad unit id is required here. The real InterstitialAd throws IllegalStateException when
     * loadAd runs without one.
     */
    public void loadAd(AdRequest request) {
        NoFill.deliverLater(() -> adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Nothing was loaded, so nothing is shown.
    }
}
