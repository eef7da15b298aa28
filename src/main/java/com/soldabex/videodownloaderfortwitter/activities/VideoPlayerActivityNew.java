/*
 * Plays one video passed in as a parcelable DownloadItem with ExoPlayer and shows AdMob ads around
 * playback. onCreate picks the stream URL, builds the player through initPlayer, preloads an
 * interstitial and requests a banner. After that, the player's listener drives the ads: it swaps
 * the banner for a native ad card while playback is paused in the ready state, and swaps back
 * otherwise. A playback error retries once with the fallback URL before showing a dialog that
 * closes the activity. The interstitial is requested at most once, from end of playback or a back
 * press, and the interstitialShown flag keeps these two paths from both requesting it.
 */
package com.soldabex.videodownloaderfortwitter.activities;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.tweet.download.DownloadItem;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import java.util.List;

public class VideoPlayerActivityNew extends AppCompatActivity {
    SimpleExoPlayer player;
    PlayerView playerView;
    /**
     * URL handed to the player. onCreate sets it to the display name, replaces that with
     * primaryUrl when primaryUrl is non-empty, and onPlayerError replaces it with fallbackUrl on
     * the single retry.
     */
    String videoUrl;
    ImageView fullscreenButton;

    InterstitialAd interstitialAd;
    AdRequest adRequest;

    private AdView bannerAdView;
    private FrameLayout adContainer;
    private LinearLayout adViews;

    private LinearLayout rectAdsLayout;
    private ImageView closeAdsButton;
    TemplateView nativeAdTemplate;

    /**
     * Both start empty, so an intent without extras leaves no fallback and no retry is possible.
     */
    String primaryUrl = "";
    String fallbackUrl = "";
    /**
     * Cleared on the first player error so the fallback is tried only once; an error on the
     * fallback stream then reaches the dialog instead of retrying again.
     */
    boolean canRetryWithFallback = true;

    /**
     * Records which state toggleFullscreen last applied; it starts false, so the first tap
     * switches to landscape.
     */
    boolean isFullscreen = false;
    /**
     * Set as soon as an interstitial is requested; the back press and end-of-playback paths both
     * check it, so only the first of them asks for one.
     */
    boolean interstitialShown = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_activity_video_player_new);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 19) {
            // 4.4 and above have this capability
            // Enable "sticky mode" such that the user has to physically
            // touch the edge of the screen to make the bars visible again
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);

        } else {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }


        // Without extras none of the URLs is set, and videoUrl is still null when initPlayer runs.
        if (getIntent().getExtras() != null) {
            DownloadItem twitterFile = (DownloadItem) getIntent().getParcelableExtra("twitterFile");
            if (twitterFile == null) {
                finish();
                return;
            }

            // An exception from reading the subtitle is only logged and leaves primaryUrl
            // unchanged, so the display name is used instead.
            try {
                primaryUrl = twitterFile.getSubtitle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            fallbackUrl = twitterFile.getUrl();
            videoUrl = twitterFile.getDisplayName();
            // Precedence is subtitle over display name: a non-empty subtitle is played, otherwise
            // the display name stays in videoUrl.
            if (primaryUrl != null && !primaryUrl.equalsIgnoreCase("")) {
                videoUrl = primaryUrl;
            }

        }

        // Assigned before loadInterstitialAd runs, because that method builds its InterstitialAd
        // from this static context.
        MyApplication.appDelegate = this;
        playerView = findViewById(R.id.player_view);
        // The fullscreen icon lives inside the PlayerView's controller layout, so it is looked up
        // on playerView rather than on the activity.
        fullscreenButton = playerView.findViewById(R.id.exo_fullscreen_icon);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullscreen();
            }
        });
        // initPlayer needs videoUrl chosen above and playerView found. It catches its own
        // exceptions, so the two ad requests below still run if player setup fails.
        initPlayer();
        // Passing false only preloads the interstitial; showInterstitialAd displays it later.
        loadInterstitialAd(false);
        loadBannerAd();
    }



    /**
     * Converts the banner container width to density-independent pixels for an adaptive anchored
     * banner. The container reports 0 before it is laid out, and then the full screen width is
     * used instead. For example, 1080 px at density 2.75 gives 392.7, which the int cast truncates
     * to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Hides the banner container so it does not appear next to the native ad card. Exceptions are
     * only logged.
     */
    private void hideAdContainer() {
        try {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the native card, its template and its close button. Each view stays null until
     * loadNativeAd has looked it up, hence the checks.
     */
    private void hideRectAds() {
        try {
            if (rectAdsLayout != null) {
                rectAdsLayout.setVisibility(View.GONE);
            }
            if (nativeAdTemplate != null) {
                nativeAdTemplate.setVisibility(View.GONE);
            }
            if (closeAdsButton != null) {
                closeAdsButton.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests a banner into ad_view_container unless that container is already visible. This
     * makes repeated calls from the player listener do nothing while a banner is showing. The
     * outer adViews layout stays hidden until onAdLoaded and is hidden again on failure.
     */
    private void loadBannerAd() {
        adViews = findViewById(R.id.adViews);
        adContainer = findViewById(R.id.ad_view_container);
        if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
            Log.i("StartServiceActivity", "StartServiceActivity return ads already shown");
            return;
        }
        adViews.setVisibility(View.GONE);

        // The previous AdView is destroyed before a new one takes its place, and removeAllViews
        // below clears the container, so at most one banner view sits in it.
        if (bannerAdView != null) bannerAdView.destroy();
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.banner_home_footer));
        adContainer.removeAllViews();
        adContainer.addView(bannerAdView);
        // getAdSize reads adContainer, so this call must come after the findViewById above.
        bannerAdView.setAdSize(getAdSize());

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.i("StartServiceActivity", "StartServiceActivity onAdFailedToLoad Google" + loadAdError.toString());
                adContainer.setVisibility(View.GONE);
                adViews.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adViews.setVisibility(View.VISIBLE);
                adContainer.setVisibility(View.VISIBLE);
                Log.i("StartServiceActivity", "StartServiceActivity onAdLoaded ");

            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Creates a fresh InterstitialAd on each call and starts loading it. With showAfterLoad true,
     * the listener shows the ad as soon as it has loaded. With false, the ad is only kept ready
     * for showInterstitialAd. Exceptions during setup are logged.
     */
    private void loadInterstitialAd(boolean showAfterLoad) {
        try {
            adRequest = new AdRequest.Builder().build();
            interstitialAd = new InterstitialAd(MyApplication.appDelegate);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (interstitialAd.isLoaded() && showAfterLoad) {
                        interstitialAd.show();

                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows a native ad card while playback is paused. onIsPlayingChanged calls it when the player
     * stops playing in the ready state.
     */
    private void loadNativeAd() {
        try {
            nativeAdTemplate = findViewById(R.id.my_template);
            rectAdsLayout = findViewById(R.id.llRectAds);
            closeAdsButton = findViewById(R.id.closeAds);
            // Closing hides the template, so the next pause passes the visibility check below and
            // requests a fresh ad.
            closeAdsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rectAdsLayout.setVisibility(View.GONE);
                    nativeAdTemplate.setVisibility(View.GONE);
                    closeAdsButton.setVisibility(View.GONE);
                }
            });

            // playback state 3 is "ready"
            if (player.isPlaying() && player.getPlaybackState() == Player.STATE_READY) {
                hideRectAds();
                return;
            }

            // A card that is already showing is kept, not replaced by a new request.
            if (nativeAdTemplate.getVisibility() == View.VISIBLE) {
                return;
            }
            // The close button stays hidden until an ad has arrived that it can close.
            closeAdsButton.setVisibility(View.GONE);
            AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    try {
                        // The load can finish after the activity is destroyed; the ad is then
                        // destroyed instead of being bound to views that are gone.
                        if (isDestroyed()) {
                            nativeAd.destroy();
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        nativeAd.destroy();
                        return;
                    }

                    Log.i("StartServiceActivity", "StartServiceActivity onAdLoaded ");
                    // Playback may have resumed while the ad loaded, so the state is checked again
                    // before the card is shown.
                    if (player.isPlaying() && player.getPlaybackState() == Player.STATE_READY) {
                        hideRectAds();
                        return;
                    }
                    // The banner is hidden so only the native card is on screen. Once playback
                    // resumes, loadBannerAd finds its container not visible and requests a new
                    // banner.
                    hideAdContainer();
                    rectAdsLayout.setVisibility(View.VISIBLE);
                    nativeAdTemplate.setVisibility(View.VISIBLE);
                    closeAdsButton.setVisibility(View.VISIBLE);
                    nativeAdTemplate.setNativeAd(nativeAd);
                }
            });

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // On failure the card area stays hidden and playback is left as it is.
                    Log.i("StartServiceActivity", "StartServiceActivity onAdFailedToLoad " + loadAdError.toString());
                    rectAdsLayout.setVisibility(View.GONE);
                    nativeAdTemplate.setVisibility(View.GONE);
                    closeAdsButton.setVisibility(View.GONE);
                }
            });

            NativeAdOptions adOptions = new NativeAdOptions.Builder().build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the interstitial as used before showing it, so later back presses or the end of
     * playback skip it. If none has loaded yet, a new one is requested and shown when it arrives.
     */
    private void showInterstitialAd() {
        interstitialShown = true;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }else {
            loadInterstitialAd(true);
        }
    }

    /**
     * Builds a new ExoPlayer for videoUrl, binds it to playerView and lets playback start as soon
     * as enough is buffered. onPlayerError calls it again with the fallback URL after releasing
     * the old player. Any exception during setup shows a dialog whose OK button finishes the
     * activity.
     */
    private void initPlayer() {
        try {
            player = new SimpleExoPlayer.Builder(this).build();
            playerView.setPlayer(player);
            playerView.setKeepScreenOn(true);

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), Util.getUserAgent(getApplicationContext(), getApplicationContext().getString(R.string.app_name)));
            // A progressive source streams a single media file through the data source factory,
            // whose user agent is built from the app name.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));

            player.prepare(mediaSource);
            playerView.requestFocus();
            player.setPlayWhenReady(true);

            player.addListener(new Player.EventListener() {
                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Player.EventListener.super.onLoadingChanged(isLoading);
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Log.i("VideoPlayerActivityNew", "onIsPlayingChanged isPlaying = " + isPlaying + " state = " + player.getPlaybackState());
                    if (!isPlaying && player.getPlaybackState() == Player.STATE_READY) {
                        Log.i("VideoPlayerActivityNew", "prepareRectAds called ");
                        loadNativeAd();
                    } else {
                        hideRectAds();
                        loadBannerAd();
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    Player.EventListener.super.onPositionDiscontinuity(reason);
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
                }

                @Override
                public void onEvents(Player player, Player.Events events) {
                    Player.EventListener.super.onEvents(player, events);
                }

                @Override
                public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
                    Player.EventListener.super.onMediaItemTransition(mediaItem, reason);
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Only the first error retries, and only when a non-empty fallback exists. The
                    // flag is cleared first so that an error on the fallback stream goes to the
                    // dialog.
                    if (canRetryWithFallback && fallbackUrl != null && !fallbackUrl.equalsIgnoreCase("")) {
                        canRetryWithFallback = false;
                        videoUrl = fallbackUrl;
                        // The failed player is released because initPlayer builds a new one,
                        // rebinds playerView and attaches a listener with this same logic.
                        player.release();
                        initPlayer();
                        return;
                    }

                    // The error's localized message is appended to the text, and OK dismisses the
                    // dialog and finishes the activity.
                    AlertDialog.Builder alertDialogBuider = new AlertDialog.Builder(VideoPlayerActivityNew.this);
                    alertDialogBuider.setTitle("Could not able to stream video");
                    alertDialogBuider.setMessage("It seems that something is going wrong.\nPlease try again." + error.getLocalizedMessage());
                    alertDialogBuider.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuider.create();
                    alertDialog.show();
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {
                    Player.EventListener.super.onIsLoadingChanged(isLoading);
                }

                @Override
                public void onSeekProcessed() {
                    Player.EventListener.super.onSeekProcessed();
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    Player.EventListener.super.onRepeatModeChanged(repeatMode);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                    Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                    Player.EventListener.super.onTimelineChanged(timeline, reason);
                }


                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                    Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, reason);
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    String stateString = "playbackState";
                    // The numbers match ExoPlayer's Player.STATE_IDLE, STATE_BUFFERING,
                    // STATE_READY and STATE_ENDED constants, 1 through 4.
                    switch (state) {
                        case 1:
                            stateString = "STATE_IDLE";
                            break;
                        case 2:
                            stateString = "STATE_BUFFERING";
                            break;
                        case 3:
                            stateString = "STATE_READY";
                            break;
                        case 4:
                            // At the end of the video the interstitial is requested if it has not
                            // been yet, and the activity closes right after.
                            Log.i("VideoPlayerActivityNew", "ExoPlayer.STATE_ENDED Called");
                            if (!interstitialShown) {
                                showInterstitialAd();
                            }
                            finish();
                            stateString = "STATE_ENDED";
                            break;
                    }
                    Log.i("VideoPlayerActivityNew", "onPlaybackStateChanged state = " + stateString);
                }

                @Override
                public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
                    Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
                }


                @Override
                public void onStaticMetadataChanged(List<com.google.android.exoplayer2.metadata.Metadata> metadataList) {
                    Player.EventListener.super.onStaticMetadataChanged(metadataList);
                }

                @Override
                public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                    Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialog.Builder alertDialogBuider = new AlertDialog.Builder(VideoPlayerActivityNew.this);
            alertDialogBuider.setTitle("Could not able to stream video");
            alertDialogBuider.setMessage("It seems that something is going wrong.\nPlease try again.");
            alertDialogBuider.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            AlertDialog alertDialog = alertDialogBuider.create();
            alertDialog.show();
        }
    }

    /**
     * Flips between portrait with the enter-fullscreen icon and landscape with the exit icon. Both
     * branches set the view to MATCH_PARENT in each dimension, so only orientation and icon
     * change. The cast requires playerView's layout params to be FrameLayout.LayoutParams.
     */
    private void toggleFullscreen() {
        if (isFullscreen) {
            fullscreenButton.setImageResource(R.drawable.ic_fullscreen_black);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            playerView.setLayoutParams(params);

            isFullscreen = false;
        } else {
            fullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            playerView.setLayoutParams(params);

            isFullscreen = true;
        }
    }

    /**
     * Releases the player and destroys the banner before calling the superclass.
     */
    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The first back press requests the interstitial, and every back press finishes the activity.
     * Returning true keeps the default back handling from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!interstitialShown) {
                showInterstitialAd();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops playback without releasing the player, so the position is kept; the banner is paused
     * along with the activity.
     */
    @Override
    public void onPause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }

        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    /**
     * Restores the static reference and resumes the banner; playback is not restarted here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.appDelegate = this;
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }
}
