// Stand-in for Twitter Kit 3's com.twitter.sdk.android.core.models.UrlEntity: a link in a tweet.
package com.twitter.sdk.android.core.models;

public class UrlEntity {
    /** "expanded_url". */
    public final String expandedUrl;

    public UrlEntity(String expandedUrl) {
        this.expandedUrl = expandedUrl;
    }
}
