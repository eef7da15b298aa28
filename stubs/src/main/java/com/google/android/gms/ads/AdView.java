// Stand-in for Google Mobile Ads 19: there is no ad server; a banner stays empty and every load fails with no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** An empty banner view: loadAd ends in onAdFailedToLoad (no fill) on the main thread. */
public final class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Nothing checks that the ad size and unit id are set. The real AdView throws
     * IllegalStateException without them.
     */
    public void loadAd(AdRequest request) {
        NoFill.deliverLater(() -> adListener);
    }

    /** Drops the listener, so a pending failure is not delivered. */
    public void destroy() {
        adListener = null;
    }

    public void pause() {
    }

    public void resume() {
    }
}
