// Stand-in for Google Mobile Ads 19: there is no ad server, so every ad load ends here in a "no fill" failure.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/** Delivers the "no fill" outcome of a load to an AdListener, on the main thread. */
final class NoFill {
    static final int ERROR_CODE_NO_FILL = 3;

    private NoFill() {
    }

    /**
     * Calls both failure callbacks (the LoadAdError one, then the deprecated int one) on the main thread. The
     * listener is read when the failure is delivered, as a setAdListener after loadAd still counts.
     */
    static void deliverLater(Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener adListener = listener.get();
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
