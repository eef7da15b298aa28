/*
 * Turns a tweet link into downloadable media items and reports them through two abstract
 * callbacks. start stores the context, shows a checking dialog, takes a partial wake lock and
 * initializes the Twitter SDK, then parses the numeric id from the link and loads the tweet. The
 * type of the first media entry picks the path: a video opens a quality sheet whose choice becomes
 * one item, an animated GIF takes its first variant, and photos become one item each. Results and
 * errors funnel into deliver, which dismisses the dialog, calls onSuccess or onFailure, and
 * releases the wake lock.
 */
package app.tweet.download;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import app.tweet.callbacks.QualityListener;
import app.dialog.QualitySheet;
import app.download.DownloadUtils;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;

import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.twitter.sdk.android.tweetui.TweetUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class TweetDownloader {
    private Context context;
    private PowerManager.WakeLock wakeLock;

    /**
     * Receives a non-empty list; deliver catches and logs anything thrown here.
     */
    protected abstract void onSuccess(List<DownloadItem> downloadList);

    /**
     * e is the error text, replaced by a generic message when null or empty. device is "limit" for
     * rate or permission errors, the tweet's first expanded link when it has no media, and
     * otherwise empty.
     */
    protected abstract void onFailure(String e, String device);

    private Long parseTweetId(String url) {
        try {
            return Long.parseLong(url.split("/")[5].split("\\?")[0]);
        } catch (Exception e) {
            deliver(new ArrayList<>(), "getTweetId: " + e.getLocalizedMessage(), "");
        }
        return null;
    }

    /**
     * The context must be stored before prepare, which needs it for the dialog and the power
     * service. The SDK is then initialized with the given key and secret so that TweetUtils can
     * load tweets.
     */
    private void initClient(Context context, String twiterKey, String twitterSecret) {
        this.context = context;
        prepare();
        Log.e("Download", "twiterKey and twitterSecret received");
        TwitterConfig.Builder builder = new TwitterConfig.Builder(context);
        builder.twitterAuthConfig(new TwitterAuthConfig(twiterKey, twitterSecret));
        Twitter.initialize(builder.build());
    }

    /**
     * Setup must finish before fetchTweet, since the request needs the initialized SDK and deliver
     * needs the stored context.
     */
    public void start(Context context, String twiterKey, String twitterSecret, String url) {
        initClient(context, twiterKey, twitterSecret);
        fetchTweet(url);
    }

    /**
     * Shown by prepare; closed by deliver, or as soon as the quality sheet appears.
     */
    AlertDialog progressDialog;

    protected void prepare() {
        progressDialog = DownloadUtils.showCheckingDialog(context);
        PowerManager powerManager;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // 10 * 60 * 2000 ms is 1,200,000 ms, or 20 minutes; the timeout lets the lock lapse
            // even if deliver is never reached.
            wakeLock.acquire(10 * 60 * 2000L /*20 minutes*/);
        }
    }

    /**
     * A non-empty list counts as success, and a null or empty one as failure. The dialog is
     * dismissed only while the context is a MainActivity that has not been destroyed. Each step
     * has its own catch, so a throwing callback does not stop the dismissal.
     */
    protected void deliver(List<DownloadItem> list, String error, String device) {
        try {
            if (list != null && list.size() > 0) {
                try {
                    onSuccess(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try{
                    if(context instanceof  MainActivity && !((MainActivity) context).isDestroyed()){
                        if(progressDialog!=null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try{
                    if(context instanceof  MainActivity && !((MainActivity) context).isDestroyed())
                    if(progressDialog!=null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onFailure(error == null || error.equalsIgnoreCase("") ? "Somthing Wrong...!!" : error, device);
            }
            // The lock is released on both paths. The isHeld check skips a lock that has already
            // timed out, since releasing an unheld lock throws.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            try{
                if(context instanceof  MainActivity && !((MainActivity) context).isDestroyed())
                if(progressDialog!=null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception exx) {
                exx.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Wraps one media link into a single-item list and delivers it as a success. Values go into
     * the item by setter, not by parameter name: format (".mp4") goes to postId, and the filesize
     * argument, which callers fill with the media image URL, goes to fileName.
     */
    private void saveItem(String url, String filename, String format, String
            artist, String quality, String title, String caption, String thumbnail, String
                                  sourceurl, long durationutal, String filesize) {
        DownloadItem downloadItem;

        List<DownloadItem> downloadList = new ArrayList<>();
        try {
            downloadItem = new DownloadItem();
            downloadItem.setPostId(format);
            downloadItem.setUrl(url);
            downloadItem.setAuthor(artist);
            downloadItem.setQuality(quality);
            downloadItem.setTitle(title);
            downloadItem.setCaption(caption);
            downloadItem.setThumbnail(thumbnail);
            downloadItem.setSourceUrl(sourceurl);
            downloadItem.setDurationMs(durationutal);
            downloadItem.setFileName(filesize);
            downloadList.add(downloadItem);
            deliver(downloadList, "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set from videoInfo in the video and GIF branches and passed as-is in the photo branch, so
     * photos get 0 on a fresh instance.
     */
    private long durationMs = 0L;

    /**
     * Builds one photo item. At the photo call the arguments shift by position: the item's title
     * comes from the filesize parameter, which there holds the user name, and fileName is the
     * photo URL itself. Any exception yields an empty item.
     */
    private DownloadItem buildItem(String url, String title, String ext, String artist, String quality, String filesize, String caption, String thumbnail, String sourceurl, long durationMs, String filename) {
        DownloadItem downloadItem = new DownloadItem();
        try {
            downloadItem.setPostId(ext);
            downloadItem.setUrl(url);

            downloadItem.setAuthor(artist);
            downloadItem.setQuality(quality);
            downloadItem.setTitle(filesize);
            downloadItem.setCaption(caption);
            downloadItem.setThumbnail(thumbnail);
            downloadItem.setSourceUrl(sourceurl);
            downloadItem.setDurationMs(durationMs);
            downloadItem.setFileName(filename);
            Log.e("Twitter", url);
            return downloadItem;

        } catch (Exception e) {
            e.printStackTrace();
            return new DownloadItem();
        }
    }

    private void loadTweet(Long id) {
        TweetUtils.loadTweet(id, new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                Log.e("Download", " TweetUtils.loadTweet success");
                // Because && binds tighter than ||, this is not-found in two cases: the tweet has
                // neither extended nor basic media, or its first extended media entry is none of
                // video, animated_gif or photo. A tweet with basic media only, or with an empty
                // extended list, falls through to the final else.
                if (result.data.extendedEntities == null && result.data.entities.media == null || result.data.extendedEntities != null && !result.data.extendedEntities.media.isEmpty() && !result.data.extendedEntities.media.get(0).type.equals("video") && !result.data.extendedEntities.media.get(0).type.equals("animated_gif") && !result.data.extendedEntities.media.get(0).type.equals("photo")) {
                    Log.e("Download", "Not Found");
                    deliver(new ArrayList<>(), "Not Found", "");
                } else if (result.data.extendedEntities != null && !result.data.extendedEntities.media.isEmpty()) {
                    // Tweet data goes into the item under the local names: user name as title,
                    // screen name as thumbnail, profile image URL as caption, tweet text as
                    // author, id string as sourceUrl, and the first media's expanded URL as
                    // quality.
                    String filename = result.data.user.name + " post " + id;
                    String title = result.data.user.name;
                    String thumbnail = result.data.user.screenName;
                    String caption = result.data.user.profileImageUrlHttps;
                    String artist = result.data.text;
                    String sorceurl = result.data.idStr;
                    String quality = result.data.extendedEntities.media.get(0).expandedUrl;
                    String filesize = result.data.extendedEntities.media.get(0).mediaUrlHttps;
                    String extractinfo;
                    if (result.data.extendedEntities.media.get(0).type.equals("video")) {
                        try {
                            durationMs = result.data.extendedEntities.media.get(0).videoInfo.durationMillis;

                            // The sheet receives the whole tweet; only positions 0, 1 and 2
                            // produce an item. The context must be an AppCompatActivity, or the
                            // cast throws and the error is only logged.
                            QualitySheet.newInstance(result.data, new QualityListener() {
                                @Override
                                public void onQualityChosen(int position, String url) {
                                    if (position == 0 || position == 1 || position == 2) {
                                        Log.e("TwitterExtractor", "6");
                                        saveItem(url, filename, ".mp4", artist, quality, title, caption, thumbnail, sorceurl, durationMs, filesize);
                                        Log.e("TwitterExtractor", "7");
                                    }
                                }
                            }).show(((AppCompatActivity) context).getSupportFragmentManager(), "select_quality");
                            // The dialog closes here because deliver does not run until a quality
                            // is chosen.
                            try{
                                if(context instanceof  MainActivity && !((MainActivity) context).isDestroyed())
                                if(progressDialog!=null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (result.data.extendedEntities.media.get(0).type.equals("animated_gif")) {
                        durationMs = result.data.extendedEntities.media.get(0).videoInfo.durationMillis;
                        // Only the first variant is taken for a GIF.
                        extractinfo = result.data.extendedEntities.media.get(0).videoInfo.variants.get(0).url;
                        saveItem(extractinfo, filename, ".mp4", artist, quality, title, caption, thumbnail, sorceurl, durationMs, filesize);
                        Log.e("Twiter", "Filename : " + filename + " URL :" + ": Images");
                    } else {
                        // Each photo becomes its own item, and all of them are delivered together
                        // as one list.
                        List<DownloadItem> downloadList = new ArrayList<>();
                        for (MediaEntity media : result.data.extendedEntities.media) {
                            extractinfo = media.mediaUrlHttps;

                            downloadList.add(buildItem(extractinfo, filename, ".jpg", artist, quality, title, caption, thumbnail, sorceurl, durationMs, extractinfo));
                        }
                        deliver(downloadList, "", "");
                    }

                }else{
                    try {
                        // Without extended media, the tweet's first expanded link is passed to
                        // onFailure as the device argument.
                        if (result.data.entities.urls != null && !result.data.entities.urls.isEmpty()) {
                            deliver(new ArrayList<>(), "Not Found - try to read the expandedUrl for original data link", result.data.entities.urls.get(0).expandedUrl);
                        } else {
                            deliver(new ArrayList<>(), "Not Found - result.data.extendedEntities.media is Empty", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        deliver(new ArrayList<>(), "Not Found - result.data.extendedEntities.media is Empty", "");

                    }
                }
            }

            @Override
            public void failure(TwitterException error) {
                Log.e("Download", " TweetUtils.loadTweet failure");
                try {
                    // rate limit and forbidden responses are reported as "limit"
                    if (error.getLocalizedMessage().contains("429") || error.getLocalizedMessage().contains("420") || error.getLocalizedMessage().contains("403")) {
                        deliver(new ArrayList<>(), error.getLocalizedMessage(), "limit");
                    } else {
                        deliver(new ArrayList<>(), error.getLocalizedMessage(), "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fetchTweet(String url) {
        Long id = parseTweetId(url);
        // parseTweetId has already reported a link without an id.
        if (id == null) return;
        loadTweet(id);
    }
}
