// Stand-in for Twitter Kit 3's com.twitter.sdk.android.core.models.MediaEntity: a photo, video or GIF of a tweet.
package com.twitter.sdk.android.core.models;

public class MediaEntity extends UrlEntity {
    /** "media_url_https": the photo, or the video's preview image. */
    public final String mediaUrlHttps;
    /** "type": "photo", "video" or "animated_gif". */
    public final String type;
    /** "video_info"; null for photos. */
    public final VideoInfo videoInfo;

    public MediaEntity(String expandedUrl, String mediaUrlHttps, String type, VideoInfo videoInfo) {
        super(expandedUrl);
        this.mediaUrlHttps = mediaUrlHttps;
        this.type = type;
        this.videoInfo = videoInfo;
    }
}
