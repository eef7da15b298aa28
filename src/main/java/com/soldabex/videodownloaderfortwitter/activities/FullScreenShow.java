/*
 * Shows one downloaded media item full screen and lets the user share, copy, re-download or set it
 * as wallpaper, with banner and interstitial ads around those actions. onCreate reads the item
 * from the launching intent, picks a source path into mediaUrl, loads it with Glide into a
 * zoomable view and keeps the bitmap in wallpaperBitmap, then wires each button and the popup menu
 * to the private helpers. Share and open-link actions start activities with request code 230, and
 * onActivityResult answers that code with a forced interstitial through showInterstitial. The
 * banner is built last in onCreate and follows the activity's pause, resume and destroy calls.
 */
package com.soldabex.videodownloaderfortwitter.activities;

import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hosseiniseyro.apprating.ratingbar.TouchImageView;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import app.tweet.download.DownloadItem;
import app.download.DownloadUtils;
import app.download.MediaShareBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FullScreenShow extends TrackedActivity {

    /**
     * Item read from the "twitterFile" parcelable extra; onCreate finishes at once when it is
     * missing, so every later handler assumes it is non-null.
     */
    DownloadItem tweet;
    FloatingActionButton floatingButton;
    AppBarLayout appBar;
    private FrameLayout adContainer;
    private AdView adBanner;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    /**
     * Set only by showInterstitial when it shows an ad, so a non-forced call shows at most one
     * interstitial per activity instance.
     */
    boolean interstitialShown = false;
    /**
     * Filled by the Glide callback and reused by setAsWallpaper, which decodes mediaUrl itself
     * only while this is still null.
     */
    Bitmap wallpaperBitmap = null;
    /**
     * Path or URL the image view loads from; onCreate sets it before any handler can use it, and
     * shareToApp and setAsWallpaper fall back to it.
     */
    String mediaUrl;

    private void copyDescription(DownloadItem tweet) {
        try {
            // Does nothing, with no toast, when the getAuthor text is empty; the check calls
            // getAuthor without a null check, so a null text throws and the catch below only logs
            // it.
            if (tweet != null && !tweet.getAuthor().equalsIgnoreCase("")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("desc", tweet.getAuthor());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyTweetLink() {
        try {
            Toast tst = null;
            // The getQuality value is the text placed on the clipboard here and the URI opened by
            // the visit-site button; an empty value shows the no-info toast instead.
            if (tweet != null && !tweet.getQuality().equalsIgnoreCase("")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("twitterPostLink", tweet.getQuality());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                tst = Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_LONG);
            } else {
                tst = Toast.makeText(this, getString(R.string.no_info), Toast.LENGTH_LONG);
            }
            tst.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdSize createAdSize() {
        Display adDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        adDisplay.getMetrics(outMetrics);

        // Despite its name this holds the screen density, the pixels-per-dp factor used to turn
        // the pixel width into dp below.
        float widthDp = outMetrics.density;
        float adWidth = adContainer.getWidth();

        // The container is 0 px wide when it has not been laid out yet, so the full screen width
        // is used instead.
        if (adWidth == 0f) {
            adWidth = outMetrics.widthPixels;
        }

        // Example: a 1080 px container at density 2.75 gives (int)(1080 / 2.75) = 392 dp for the
        // adaptive banner request.
        int adWidthDp = (int) (adWidth / widthDp);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthDp);
    }

    private void setupBannerAd() {
        adContainer = findViewById(R.id.ad_view_container);
        adBanner = new AdView(this);
        adBanner.setAdUnitId(getString(R.string.banner_home_footer));
        // The banner view is created new on each call, so the container is emptied first to hold
        // only this one.
        adContainer.removeAllViews();
        adContainer.addView(adBanner);
        // The size is computed after the banner is added, and createAdSize reads adContainer,
        // which is assigned at the top of this method.
        AdSize adaptiveSize = createAdSize();
        adBanner.setAdSize(adaptiveSize);
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i("StartServiceActivity", "StartServiceActivity onAdFailedToLoad " + i);
                // The container is collapsed on failure and shown only once an ad arrives, so no
                // empty strip is left on screen.
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
                Log.i("StartServiceActivity", "StartServiceActivity onAdLoaded ");
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adBanner.loadAd(adRequest);
    }

    /**
     * Builds a new interstitial on every call, replacing the field; with show true it displays as
     * soon as loading finishes, and onCreate calls it with false only to preload.
     */
    private void loadInterstitialAd(final boolean show) {
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // This path shows the ad without setting interstitialShown, so a later non-forced
                // showInterstitial may still show another one.
                if (interstitialAd.isLoaded() && show) {
                    interstitialAd.show();
                }
            }
        });
    }

    private void scanMediaForShare() {
        // The getDisplayName path is scanned so the media store gives back a content URI, and the
        // share through MediaShareBuilder starts only in the completion callback with that URI.
        MediaScannerConnection.scanFile(this, new String[]{tweet.getDisplayName()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i(" ExternalStorage", "Scanned " + path + ":");
                        Log.i(" ExternalStorage", "-> myUri=" + uri);
                        MediaShareBuilder mediaShareBuilder = new MediaShareBuilder(FullScreenShow.this);
                        mediaShareBuilder.setText(tweet.getAuthor());
                        mediaShareBuilder.setUri(uri);
                        mediaShareBuilder.share();
                    }
                });
    }

    private void shareMedia() {

        Intent shareIntent;
        String title = "";
        if (!(tweet.getDisplayName().contains(".jpg"))) {
            shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile((new File(tweet.getDisplayName()))));
            shareIntent.putExtra(Intent.EXTRA_TEXT, tweet.getAuthor());
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            title = "Share video using";
        } else {
            shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile((new File(tweet.getDisplayName()))));
            shareIntent.putExtra(Intent.EXTRA_TEXT, tweet.getAuthor());
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            title = "Share image using";
        }
        // Code 230 makes onActivityResult show a forced interstitial when the chooser returns,
        // whatever its result code.
        startActivityForResult(Intent.createChooser(shareIntent, title), 230);
    }

    /**
     * With forced true a loaded ad is shown even if one was shown before; with forced false
     * nothing happens after the first shown ad. In both cases, if no ad is loaded yet, a new one
     * is requested and shown when it arrives.
     */
    private void showInterstitial(boolean forced) {
        if (forced) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialShown = true;
                interstitialAd.show();
                return;
            }
        } else {
            if (interstitialShown) {
                return;
            }
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialShown = true;
                interstitialAd.show();
                return;
            }
        }
        loadInterstitialAd(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Both the share chooser and the visit-site intent use request code 230, so either
            // return leads here.
            if (requestCode == 230) {
                Log.i("MainActivity", "return from tweet composer");
                showInterstitial(true);
            } else {
                Log.i("MainActivity", "share not success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_full_screen_show_activity);
        // isVideo only changes which path is loaded into the image view below.
        boolean isVideo = getIntent().getBooleanExtra("isVideo", false);
        tweet = getIntent().getParcelableExtra("twitterFile");
        if (tweet == null) {
            finish();
            return;
        }
        final TouchImageView fullViewImage = findViewById(R.id.fullViewImage);
        final ImageView closeButton = findViewById(R.id.close);
        ImageView shareButton = findViewById(R.id.share);
        ImageView repostButton = findViewById(R.id.repost);
        ImageView visitSiteButton = findViewById(R.id.visit_site);
        ImageView copyTagsButton = findViewById(R.id.copy_tags);
        ImageView copyAllButton = findViewById(R.id.copy_all);
        final ImageView moreButton = findViewById(R.id.more);
        floatingButton = findViewById(R.id.floating_action_button);
        appBar = findViewById(R.id.appBar);
        // The download button is hidden for ".jpg" items and for items with no getFileName value,
        // the cases its click handler cannot use; toggleControls later decides whether it
        // reappears.
        if (tweet.getDisplayName().contains(".jpg") || tweet.getFileName() == null || tweet.getFileName().equalsIgnoreCase("")) {
            floatingButton.hide();
        }

        // Preloads the interstitial without showing it, so showInterstitial can show it at once
        // later.
        loadInterstitialAd(false);

        // Below Android 10 the getDisplayName path is loaded, from Android 10 on the getSubtitle
        // value; isVideo overrides both with getFileName, and an empty or null result falls back
        // to getDisplayName.
        mediaUrl = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ? tweet.getDisplayName() : tweet.getSubtitle();
        if (isVideo) {
            mediaUrl = tweet.getFileName();
        }
        if (mediaUrl == null || mediaUrl.equalsIgnoreCase("")) {
            mediaUrl = tweet.getDisplayName();
        }
        // The memory cache is skipped so the decoded bitmap is loaded afresh; the bitmap is kept
        // for setAsWallpaper as well as shown.
        Glide.with(this).asBitmap().load(mediaUrl).apply(new RequestOptions().skipMemoryCache(true)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    fullViewImage.setImageBitmap(resource);
                    wallpaperBitmap = resource;
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // Clearing the view here keeps it from drawing a bitmap Glide has released.
                fullViewImage.setImageDrawable(null);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fullViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleControls();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMedia();
            }
        });
        repostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanMediaForShare();
            }
        });

        visitSiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses request code 230 like sharing, so coming back from the opened link also
                    // triggers the forced interstitial.
                    startActivityForResult(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(tweet.getQuality())
                            ),
                            230
                    );
                } catch (android.content.ActivityNotFoundException ex) {
                    // Thrown when no installed app can handle the parsed link; the toast replaces
                    // the crash.
                    Toast.makeText(FullScreenShow.this, R.string.no_app_found, Toast.LENGTH_LONG).show();
                }
            }
        });

        copyTagsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Toast tst = null;
                    if (tweet != null) {
                        StringBuilder hashtags = new StringBuilder();
                        // Each match is a '#' followed by word characters: "hi #a and #b_c!"
                        // yields "#a #b_c " with a trailing space.
                        Pattern MY_PATTERN = Pattern.compile("(#\\w+)");
                        Matcher mat = MY_PATTERN.matcher(tweet.getAuthor());
                        while (mat.find()) {
                            hashtags.append(mat.group(1)).append(" ");
                        }

                        // Trimming means text with no hashtags shows the no-info toast and leaves
                        // the clipboard untouched.
                        if (!hashtags.toString().trim().equalsIgnoreCase("")) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("hashtag", hashtags.toString());
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                            }
                            tst = Toast.makeText(FullScreenShow.this, getString(R.string.copied), Toast.LENGTH_LONG);
                        } else {
                            tst = Toast.makeText(FullScreenShow.this, getString(R.string.no_info), Toast.LENGTH_LONG);
                        }
                    } else {
                        tst = Toast.makeText(FullScreenShow.this, getString(R.string.no_info), Toast.LENGTH_LONG);
                    }
                    tst.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        copyAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Toast tst = null;
                    // Unlike copyDescription, this variant shows the no-info toast when the text
                    // is empty.
                    if (tweet != null && !tweet.getAuthor().equalsIgnoreCase("")) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("desc", tweet.getAuthor());
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                        }
                        tst = Toast.makeText(FullScreenShow.this, getString(R.string.copied), Toast.LENGTH_LONG);
                    } else {
                        tst = Toast.makeText(FullScreenShow.this, getString(R.string.no_info), Toast.LENGTH_LONG);
                    }
                    tst.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden before the check, so it stays hidden even when the download
                // is refused.
                floatingButton.hide();
                // Only a non-empty getFileName that does not contain ".mp4" is queued; every other
                // item gets the cannot-download toast.
                if(tweet.getFileName() != null && !tweet.getFileName().equalsIgnoreCase("") && !tweet.getFileName().contains(".mp4")) {
                    showInterstitial(true);
                    // tweetCopy is the same object as tweet, so the setters below also change the
                    // item every other handler in this activity reads.
                    DownloadItem tweetCopy = tweet;
                    tweetCopy.setUrl(tweet.getFileName());
                    tweetCopy.setFileName(tweet.getFileName());
                    tweetCopy.setPostId(".jpg");
                    // The long millisecond clock is cast to int, which keeps only its low 32 bits,
                    // so the id can be negative; two clicks in the same millisecond get the same
                    // id.
                    tweetCopy.setId((int) new Date().getTime());
                    List<DownloadItem> tweets = new ArrayList<>();
                    tweets.add(tweetCopy);
                    ((DownloadUtils) null).enqueueDownloads(tweets);
                } else {
                    Toast.makeText(FullScreenShow.this, getString(R.string.cannot_download), Toast.LENGTH_LONG).show();
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The themed wrapper gives the popup the menuStyle look without changing the
                // activity theme.
                ContextThemeWrapper wrapper = new ContextThemeWrapper(FullScreenShow.this, R.style.menuStyle);
                PopupMenu popup = new PopupMenu(wrapper, moreButton);
                // Force the popup menu to show item icons
                try {
                    // Looks up PopupMenu's private "mPopup" helper by reflection and calls its
                    // setForceShowIcon(true); if the field or method is absent, the exception is
                    // logged and the menu still opens, only without icons.
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            // Class.forName with the object's own class name returns that same
                            // runtime class, on which the public method is looked up.
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.post_mune, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.setAsWallpaper) {
                            setAsWallpaper();
                        } else if (item.getItemId() == R.id.shareFB) {
                            shareToApp(tweet, true);
                        } else if (item.getItemId() == R.id.repostIG) {
                            shareToApp(tweet, false);
                        } else if (item.getItemId() == R.id.copy_url) {
                            copyTweetLink();
                        }
                        // Returns true for every item, including ids not matched above, so the
                        // click counts as handled either way.
                        return true;
                    }
                });
                popup.show();
            }
        });

        setupBannerAd();
    }

    @Override
    protected void onDestroy() {
        if (adBanner != null) {
            adBanner.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adBanner != null) {
            adBanner.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the application's appDelegate on every resume, so it replaces
        // whatever activity was set before.
        MyApplication.appDelegate = this;
        if (adBanner != null) {
            adBanner.resume();
        }
    }

    /**
     * Shares to one fixed app package picked by isFB; files ending in neither ".jpg" nor ".mp4"
     * fall through both branches and nothing happens.
     */
    public void shareToApp(DownloadItem tweet, boolean isFB) {
        try {

            // Takes the suffix from the last dot: "/x/a.mp3" gives ".mp3". A name with no dot
            // makes substring(-1) throw, and a null name throws too; both land in the outer catch,
            // which shows not_found.
            String Extension = tweet.getDisplayName().substring(tweet.getDisplayName().lastIndexOf("."));
            if (Extension.equalsIgnoreCase(".mp3")) {
                Toast.makeText(this, R.string.not_sharable, Toast.LENGTH_SHORT).show();
                return;
            }

            // The getAuthor text goes to the clipboard before sharing, since the target app gets
            // only the file stream from this intent.
            copyDescription(tweet);
            Intent share;
            String file = "";
            if (tweet.getDisplayName() != null && !tweet.getDisplayName().equalsIgnoreCase("")) {
                file = tweet.getDisplayName();
            } else {
                // Used only when the display name is empty: the path part of mediaUrl is taken as
                // the file to share.
                Uri uri = Uri.parse(mediaUrl);
                file = uri.getPath();
            }
            if (file == null || file.equalsIgnoreCase("")) {
                Toast.makeText(this, R.string.not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (file.endsWith(".jpg")) {
                    share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (isFB) {
                        share.setPackage("com.facebook.katana");
                    } else {
                        share.setPackage("com.instagram.android");
                    }
                    try {
                        // setPackage limits the chooser to that one app; if it is not installed,
                        // startActivity throws and the no-app toast is shown.
                        startActivity(Intent.createChooser(share, getString(R.string.share)));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(this, R.string.no_app_found, Toast.LENGTH_LONG).show();
                        return;
                    }
                } else if (file.endsWith(".mp4")) {
                    share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (isFB) {
                        share.setPackage("com.facebook.katana");
                    } else {
                        share.setPackage("com.instagram.android");
                    }
                    try {
                        startActivity(Intent.createChooser(share, getString(R.string.share)));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(this, R.string.no_app_found, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.not_found, Toast.LENGTH_SHORT).show();
        }
    }

    public void setAsWallpaper() {
        try {
            // Decodes from mediaUrl only when Glide has not delivered a bitmap yet, so a slow load
            // still lets the wallpaper be set.
            if (wallpaperBitmap == null) {
                wallpaperBitmap = DownloadUtils.decodeBitmap(mediaUrl);
            }
            if (wallpaperBitmap != null) {
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
                try {
                    // setBitmap throws IOException when the system cannot apply the image; the
                    // toast then asks the user to pick another.
                    myWallpaperManager.setBitmap(wallpaperBitmap);
                    Toast.makeText(this, R.string.wall_update, Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Can not set this image as wallpaper, try another one!.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Can not set this image as wallpaper, try another one!.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hiding the app bar falls through to hide the download button too. Showing it shows the
     * button for any non-".jpg" item; for a ".jpg" item with a getFileName value it returns early
     * and leaves the button as it was, and for a ".jpg" item with no file name the button is
     * hidden.
     */
    public void toggleControls() {
        if (appBar.getVisibility() == View.VISIBLE) {
            appBar.setVisibility(View.GONE);
        } else {
            appBar.setVisibility(View.VISIBLE);
            if (!tweet.getDisplayName().contains(".jpg")) {
                floatingButton.show();
                return;
            }
            if (tweet.getFileName() != null && !tweet.getFileName().equalsIgnoreCase("")) {
                return;
            }
        }
        floatingButton.hide();
    }
}
