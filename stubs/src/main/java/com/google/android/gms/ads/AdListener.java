// Stand-in for Google Mobile Ads 19: there is no ad server; listeners only ever hear onAdFailedToLoad (no fill).
package com.google.android.gms.ads;

/** Ad events, all no-ops by default; called on the main thread. */
public abstract class AdListener {
    public AdListener() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** @deprecated use {@link #onAdFailedToLoad(LoadAdError)}; still called, with the error code. */
    @Deprecated
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
