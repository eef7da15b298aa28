// Stand-in for Twitter Kit 3's com.twitter.sdk.android.core.Twitter: keeps the configuration given to initialize().
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig config;

    public static void initialize(TwitterConfig config) {
        Twitter.config = config;
    }

    /** The consumer key and secret given to initialize(), or null before it (read by TweetUtils). */
    public static TwitterAuthConfig getAuthConfig() {
        TwitterConfig c = config;
        return c == null ? null : c.authConfig;
    }
}
