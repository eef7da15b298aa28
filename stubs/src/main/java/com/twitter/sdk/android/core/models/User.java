// Stand-in for Twitter Kit 3's com.twitter.sdk.android.core.models.User: a tweet's author.
package com.twitter.sdk.android.core.models;

public class User {
    /** "name". */
    public final String name;
    /** "profile_image_url_https". */
    public final String profileImageUrlHttps;
    /** "screen_name". */
    public final String screenName;

    public User(String name, String profileImageUrlHttps, String screenName) {
        this.name = name;
        this.profileImageUrlHttps = profileImageUrlHttps;
        this.screenName = screenName;
    }
}
