// Stand-in for Google Mobile Ads 19: there is no ad server; this is the "no fill" error every load ends in.
package com.google.android.gms.ads;

/**
 * Has no getCode, getMessage or getDomain, which the real LoadAdError offers.
 */
public final class LoadAdError {
    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + ", domain=com.google.android.gms.ads}";
    }
}
