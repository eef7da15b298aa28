// Stand-in for Twitter Kit 3's com.twitter.sdk.android.core.models.Tweet: the fields the app reads.
package com.twitter.sdk.android.core.models;

public class Tweet {
    /** "entities"; null when the API sent none. */
    public final TweetEntities entities;
    /** "extended_entities"; null when the API sent none (tweets without media). */
    public final TweetEntities extendedEntities;
    /** "id_str". */
    public final String idStr;
    /** "full_text" (tweet_mode=extended), else "text". */
    public final String text;
    /** "user". */
    public final User user;

    public Tweet(TweetEntities entities, TweetEntities extendedEntities, String idStr, String text, User user) {
        this.entities = entities;
        this.extendedEntities = extendedEntities;
        this.idStr = idStr;
        this.text = text;
        this.user = user;
    }
}
