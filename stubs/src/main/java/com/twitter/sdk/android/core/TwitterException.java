// Stand-in for Twitter Kit 3's com.twitter.sdk.android.core.TwitterException: a failed call; for HTTP errors the
// message starts with "HTTP <status>".
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
