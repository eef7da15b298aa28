// Stand-in for Google Mobile Ads 19: there is no ad server; initialization completes at once.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
