// Stand-in for Twitter Kit 3's com.twitter.sdk.android.tweetui.TweetUtils: loads one tweet from the Twitter API
// (app-only bearer token, then statuses/show) on a worker thread and reports it on the main thread.
// The API's base URL is the system property twitter.api.url (default https://api.twitter.com).
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.TweetEntities;
import com.twitter.sdk.android.core.models.UrlEntity;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.models.VideoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TweetUtils {
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private TweetUtils() {
    }

    /**
     * Unlike Twitter Kit's loadTweet, which goes through the kit's tweet repository and its guest
     * session, this stub starts its own daemon thread, requests an app-only bearer token and then
     * statuses/show over HttpURLConnection, and passes null as the Result's response.
     */
    public static void loadTweet(final long tweetId, final Callback<Tweet> cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Tweet tweet = fetchTweet(tweetId);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cb != null) {
                                cb.success(new Result<Tweet>(tweet, null));
                            }
                        }
                    });
                } catch (final TwitterException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cb != null) {
                                cb.failure(e);
                            }
                        }
                    });
                }
            }
        }, "TweetUtils-loadTweet-" + tweetId);
        worker.setDaemon(true);
        worker.start();
    }

    /** Gets a bearer token and the tweet, on the calling thread. */
    static Tweet fetchTweet(long tweetId) {
        TwitterAuthConfig auth = Twitter.getAuthConfig();
        if (auth == null) {
            // When Twitter.initialize was never called, this stub reports the problem as a
            // TwitterException through cb.failure on the main thread, whereas the kit throws an
            // IllegalStateException when its instance is first requested.
            throw new TwitterException("Twitter is not initialized: call Twitter.initialize first");
        }
        String api = System.getProperty("twitter.api.url", "https://api.twitter.com");
        while (api.endsWith("/")) {
            api = api.substring(0, api.length() - 1);
        }
        try {
            String token = requestToken(api, auth);
            HttpURLConnection c = open(api + "/1.1/statuses/show.json?id=" + tweetId
                    + "&tweet_mode=extended&include_entities=true");
            try {
                c.setRequestProperty("Authorization", "Bearer " + token);
                return parseTweet(new JSONObject(readBody(c)));
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            throw new TwitterException("Network error: " + e.getMessage(), e);
        } catch (JSONException e) {
            throw new TwitterException("Invalid response: " + e.getMessage(), e);
        }
    }

    private static String requestToken(String api, TwitterAuthConfig auth) throws IOException, JSONException {
        String credentials = URLEncoder.encode(auth.getConsumerKey(), "UTF-8") + ":"
                + URLEncoder.encode(auth.getConsumerSecret(), "UTF-8");
        HttpURLConnection c = open(api + "/oauth2/token");
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Authorization",
                    "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = c.getOutputStream();
            try {
                out.write("grant_type=client_credentials".getBytes("UTF-8"));
            } finally {
                out.close();
            }
            JSONObject json = new JSONObject(readBody(c));
            String token = json.isNull("access_token") ? null : json.optString("access_token");
            if (token == null || token.isEmpty()) {
                throw new TwitterException("No access_token in the token response");
            }
            return token;
        } finally {
            c.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(CONNECT_TIMEOUT_MS);
        c.setReadTimeout(READ_TIMEOUT_MS);
        c.setUseCaches(false);
        c.setRequestProperty("Accept", "application/json");
        return c;
    }

    /** The body of a 2xx response; any other status becomes a TwitterException "HTTP <status> <reason>[ - <API message>]". */
    private static String readBody(HttpURLConnection c) throws IOException {
        int code = c.getResponseCode();
        if (code >= 200 && code < 300) {
            return readAll(c.getInputStream());
        }
        StringBuilder message = new StringBuilder("HTTP ").append(code);
        String reason = c.getResponseMessage();
        if (reason != null && !reason.isEmpty()) {
            message.append(' ').append(reason);
        }
        String apiMessage = apiErrorMessage(c.getErrorStream());
        if (apiMessage != null) {
            message.append(" - ").append(apiMessage);
        }
        throw new TwitterException(message.toString());
    }

    /** The first "errors[].message" (or "error") of an API error body, if there is one. */
    private static String apiErrorMessage(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(readAll(in));
            JSONArray errors = json.optJSONArray("errors");
            if (errors != null && errors.optJSONObject(0) != null) {
                return str(errors.optJSONObject(0), "message");
            }
            return str(json, "error");
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    // --- JSON (snake_case API keys) to models; absent objects and lists become null ---

    static Tweet parseTweet(JSONObject o) {
        String text = o.isNull("full_text") ? str(o, "text") : str(o, "full_text");
        return new Tweet(parseEntities(o.optJSONObject("entities")),
                parseEntities(o.optJSONObject("extended_entities")),
                str(o, "id_str"), text, parseUser(o.optJSONObject("user")));
    }

    private static User parseUser(JSONObject o) {
        if (o == null) {
            return null;
        }
        return new User(str(o, "name"), str(o, "profile_image_url_https"), str(o, "screen_name"));
    }

    private static TweetEntities parseEntities(JSONObject o) {
        if (o == null) {
            return null;
        }
        List<UrlEntity> urls = null;
        JSONArray a = o.optJSONArray("urls");
        if (a != null) {
            urls = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                JSONObject u = a.optJSONObject(i);
                if (u != null) {
                    urls.add(new UrlEntity(str(u, "expanded_url")));
                }
            }
            urls = Collections.unmodifiableList(urls);
        }
        List<MediaEntity> media = null;
        a = o.optJSONArray("media");
        if (a != null) {
            media = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                JSONObject m = a.optJSONObject(i);
                if (m != null) {
                    media.add(new MediaEntity(str(m, "expanded_url"), str(m, "media_url_https"), str(m, "type"),
                            parseVideoInfo(m.optJSONObject("video_info"))));
                }
            }
            media = Collections.unmodifiableList(media);
        }
        return new TweetEntities(urls, media);
    }

    private static VideoInfo parseVideoInfo(JSONObject o) {
        if (o == null) {
            return null;
        }
        List<VideoInfo.Variant> variants = null;
        JSONArray a = o.optJSONArray("variants");
        if (a != null) {
            variants = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                JSONObject v = a.optJSONObject(i);
                if (v != null) {
                    variants.add(new VideoInfo.Variant(v.optLong("bitrate", 0L), str(v, "content_type"), str(v, "url")));
                }
            }
            variants = Collections.unmodifiableList(variants);
        }
        return new VideoInfo(o.optLong("duration_millis", 0L), variants);
    }

    /** The string at key, or null when it is absent or JSON null. */
    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }
}
