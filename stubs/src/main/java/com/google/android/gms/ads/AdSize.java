// Stand-in for Google Mobile Ads 19: there is no ad server; a size is only a width and a height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private static final int BANNER_HEIGHT_DP = 50;

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The given width (dp) with a banner height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is fixed at 50 dp here, while the real SDK picks it from the device and the
        // width.
        return new AdSize(width, BANNER_HEIGHT_DP);
    }
}
