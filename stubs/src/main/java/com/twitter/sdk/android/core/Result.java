// Stand-in for Twitter Kit 3's com.twitter.sdk.android.core.Result: the parsed data of a successful call.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;
    /** The HTTP response in the real kit (a retrofit2.Response); this stand-in passes null. */
    public final Object response;

    public Result(T data, Object response) {
        this.data = data;
        this.response = response;
    }
}
