// Stand-in for Google Mobile Ads 19: there is no ad server; a request configuration carries nothing.
package com.google.android.gms.ads;

public final class RequestConfiguration {
    private RequestConfiguration() {
    }

    /**
     * Has no setters, unlike the real Builder, which sets test device ids and content ratings.
     */
    public static final class Builder {
        public Builder() {
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
