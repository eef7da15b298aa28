// Stand-in for Twitter Kit 3's com.twitter.sdk.android.core.models.TweetEntities: a tweet's URLs and media.
package com.twitter.sdk.android.core.models;

import java.util.List;

public class TweetEntities {
    /** "urls"; null when absent. */
    public final List<UrlEntity> urls;
    /** "media"; null when absent. */
    public final List<MediaEntity> media;

    public TweetEntities(List<UrlEntity> urls, List<MediaEntity> media) {
        this.urls = urls;
        this.media = media;
    }
}
