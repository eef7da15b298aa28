// Stand-in for Google Mobile Ads 19: there is no ad server, so every ad load ends here in a "no fill" failure.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Delivers the "no fill" outcome of a load to an AdListener, on the main thread. */
final class NoFill {
    static final int ERROR_CODE_NO_FILL = 3;

    private NoFill() {
    }

    /** Posts {@code task} to the main thread; it reads the listener when it runs, as a late setAdListener counts. */
    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Calls both failure callbacks (the LoadAdError one, then the deprecated int one). */
    static void deliver(AdListener listener) {
        if (listener == null) {
            return;
        }
        listener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }
}
