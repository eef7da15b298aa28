// Stand-in for Twitter Kit 3's com.twitter.sdk.android.core.models.VideoInfo: a video's length and its encodings.
package com.twitter.sdk.android.core.models;

import java.util.List;

public class VideoInfo {
    /** "duration_millis"; 0 when absent (GIFs). */
    public final long durationMillis;
    /** "variants"; null when absent. */
    public final List<Variant> variants;

    public VideoInfo(long durationMillis, List<Variant> variants) {
        this.durationMillis = durationMillis;
        this.variants = variants;
    }

    public static class Variant {
        /** "bitrate"; 0 when absent (HLS playlists). */
        public final long bitrate;
        /** "content_type", e.g. "video/mp4". */
        public final String contentType;
        /** "url". */
        public final String url;

        public Variant(long bitrate, String contentType, String url) {
            this.bitrate = bitrate;
            this.contentType = contentType;
            this.url = url;
        }
    }
}
