/*
 * Runs the app's main screen: a two-page ViewPager whose page 0 holds a UrlDownloadFragment with a
 * link input and page 1 a FileListFragment, plus a navigation drawer and banner, native and
 * interstitial ads. Twitter links arrive through intent extras or the clipboard, which is read on
 * window focus changes. A matching link goes through checkAndDownload, which looks for an already
 * cached file, and then startDownload, which runs a TweetDownloader with two remote-config values
 * and enqueues the items it finds. The fromNotification, fromClipboard and fromTwitter flags, set
 * from intents, pick the page to show and are cleared when a download attempt ends. Successful
 * downloads advance a counter that alternates an interstitial ad with the rating dialog, whose
 * buttons come back through the RatingDialogListener methods.
 */
package com.soldabex.videodownloaderfortwitter.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.adapter.MainPagerAdapter;
import com.soldabex.videodownloaderfortwitter.app.AppPrefs;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;
import com.soldabex.videodownloaderfortwitter.services.Clipboard;
import app.dialog.ExitAppSheet;
import app.download.AppPreferences;
import app.download.DownloadStatusListener;
import app.download.DownloadUtils;
import app.fragment.FileListFragment;
import app.fragment.UrlDownloadFragment;
import app.tweet.callbacks.ExitListener;
import app.tweet.download.DownloadItem;
import app.tweet.download.TweetDownloader;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also acts as the RatingDialogListener for the dialog built in showRateDialog. onCreate stores
 * the instance in MyApplication.appDelegate, and onResume stores it again, so the reference
 * follows the visible instance.
 */
public class MainActivity extends TrackedActivity implements com.hosseiniseyro.apprating.listener.RatingDialogListener {
    public ViewPager viewPager;
    public MainPagerAdapter pagerAdapter;
    /**
     * Set from the fromNotification extra. While true, onCreate and onNewIntent select the files
     * page. It stays set across later intents until a TweetDownloader callback in startDownload
     * clears it.
     */
    boolean fromNotification = false;
    /**
     * Set from the fromClipboard extra. When true and fromNotification is not, the URL page is
     * selected and the intent's url extra is copied into pendingUrl.
     */
    boolean fromClipboard = false;
    /**
     * Only onNewIntent sets this, when a fromShareActivity extra contains a twitter.com or t.co
     * link. It ranks after the other two flags when the page is chosen.
     */
    boolean fromTwitter = false;
    /**
     * Link that onRequestPermissionsResult passes to checkAndDownload once storage access is
     * granted. A successful download empties it.
     */
    String pendingUrl = "";
    ClipboardManager clipboardManager;
    private AdView bannerAd;
    private FrameLayout adViewContainer;
    private TabLayout tabLayout;
    Toolbar toolbar;
    com.mikepenz.materialdrawer.AccountHeader accountHeader;
    Drawer drawer;
    public FileListFragment downloadFragment;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    UnifiedNativeAd nativeAd;
    /**
     * Last clipboard text that started a download. Because it is static, it outlives this instance
     * and keeps the same clip, compared ignoring case, from starting a second download after
     * recreation. Only the restart branch in onSuccess clears it.
     */
    public static String lastClipboardText = "";

    /**
     * Converts the container width from pixels to dp, because the adaptive banner size is
     * requested in dp. adViewContainer must already be assigned. For example, a container not yet
     * laid out on a 1080 px wide screen with density 2.75 gives 1080 / 2.75 = 392.7, which is
     * truncated to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        float adWidthPixels = adViewContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // The int cast truncates, so the requested width never exceeds the measured space.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Avoids repeating the maker when the model string already begins with it. MANUFACTURER "abc"
     * with MODEL "abc 10" gives "abc 10", while MODEL "X1" gives "abc X1". The prefix test is
     * case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Builds the bottom banner in code and places it in ad_view_container. The container is made
     * visible only after a successful load and is hidden after a failed one.
     */
    private void setupBannerAd() {
        adViewContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_home_footer));

        // Clearing the container first keeps a repeated call from stacking a second banner view.
        adViewContainer.removeAllViews();
        adViewContainer.addView(bannerAd);

        // getAdSize reads adViewContainer's width, so this has to run after the container lookup
        // above.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        bannerAd.setAdSize(adSize);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.i("StartServiceActivity", "StartServiceActivity onAdFailedToLoad " + loadAdError.toString());
                adViewContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adViewContainer.setVisibility(View.VISIBLE);
                Log.i("StartServiceActivity", "StartServiceActivity onAdLoaded ");
            }
        });
        // Load a banner ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * Creates a new interstitial on each call, replacing both interstitialAd and adRequest. With
     * showOnLoad true the ad appears as soon as it loads; showRateOrAdPrompt uses this when no ad
     * is ready. With false it is only preloaded for a later prompt.
     */
    private void setupInterstitialAd(boolean showOnLoad) {
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // isLoaded is checked again so that show is only called on an ad that is ready.
                if (interstitialAd.isLoaded() && showOnLoad) {
                    interstitialAd.show();
                }
            }
        });
    }

    /**
     * Preloads one native ad and keeps it in nativeAd, where onBackPressed hands it to the exit
     * sheet and onDestroy releases it. A failed load only logs, leaving nativeAd null, so the back
     * key falls through to its other branches.
     */
    private void setupNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                Log.i("MainActivity", "onUnifiedNativeAdLoaded " + unifiedNativeAd.getBody());
                // The load completes asynchronously and may arrive after the activity is gone.
                // Such an ad is destroyed instead of stored, and an exception from isDestroyed is
                // handled the same way.
                try {
                    if (isDestroyed()) {
                        // The activity is destroyed, destroy the ad.
                        unifiedNativeAd.destroy();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    unifiedNativeAd.destroy();
                    return;
                }
                nativeAd = unifiedNativeAd;
            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                Log.i("MainActivity", "onAdFailedToLoad " + errorCode.toString());
            }
        };

        AdLoader adLoader = builder.withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Opens an email chooser addressed to developer_email, with the device name, SDK level and
     * screen size in the body. Any exception while building it is logged and no chooser appears.
     */
    private void sendFeedbackEmail(String feedback) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenHeight = dm.heightPixels;
            int screenWidth = dm.widthPixels;

            PackageManager manager = getApplicationContext().getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(
                        getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // versionName is appended directly to the app name in the subject, with no separator.
            String version = info.versionName;

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    getResources().getString(R.string.developer_email)});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + version);

            String extraText;
            // An empty feedback string gets a default prompt asking the user to describe a
            // problem. Otherwise the user's text follows the device details.
            if (feedback.equalsIgnoreCase("")) {
                extraText = "\n Device :" + getDeviceName()
                        + "\n System Version:" + Build.VERSION.SDK_INT
                        + "\n Display Height  :" + screenHeight + "px"
                        + "\n Display Width  :" + screenWidth + "px"
                        + "\n\nHave a problem? Please share it with us and we will do our best to solve it!\n";
            } else {
                extraText = "\n Device :" + getDeviceName() + "\n System Version:" + Build.VERSION.SDK_INT
                        + "\n Display Height  :" + screenHeight + "px"
                        + "\n Display Width  :" + screenWidth + "px"
                        + "\n\n" + feedback
                        + "\n";
            }
            i.putExtra(Intent.EXTRA_TEXT, extraText);


            startActivity(Intent.createChooser(i, getString(R.string.feedback_text)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the side drawer: a header with the app icon and description, then a title row and
     * entries for the files page, help, sharing, rating, the PolicyActivity screen and exit. Each
     * listener returns false, leaving the click unconsumed so the drawer's close-on-click still
     * applies.
     */
    private void setupDrawer(Bundle savedInstanceState) {
        com.mikepenz.materialdrawer.AccountHeaderBuilder headerBuilder = new com.mikepenz.materialdrawer.AccountHeaderBuilder();
        headerBuilder.withActivity(this);
        headerBuilder.withHeaderBackground(new ColorDrawable(MyApplication.primaryColor));
        headerBuilder.withSelectionListEnabledForSingleProfile(false);
        headerBuilder.withCloseDrawerOnProfileListClick(false);
        headerBuilder.withCompactStyle(false);
        headerBuilder.withDividerBelowHeader(true);

        headerBuilder.withPaddingBelowHeader(true);

        headerBuilder.withTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));

        headerBuilder.addProfiles(new ProfileDrawerItem().withIcon(R.drawable.ic_round).withName(getResources().getString(R.string.app_name_desc)));

        accountHeader = headerBuilder.build();
        com.mikepenz.materialdrawer.DrawerBuilder drawerBuilder = new com.mikepenz.materialdrawer.DrawerBuilder();
        drawerBuilder.withActivity(this);
        // -1 starts with no row selected, and every row is non-selectable, so none stays
        // highlighted.
        drawerBuilder.withSelectedItem(-1L);
        drawerBuilder.withFullscreen(true);
        drawerBuilder.withAccountHeader(accountHeader);
        drawerBuilder.withActionBarDrawerToggle(true);
        drawerBuilder.withCloseOnClick(true);
        drawerBuilder.withHeaderPadding(false);
        drawerBuilder.withTranslucentStatusBar(true);
        drawerBuilder.withShowDrawerOnFirstLaunch(true);
        drawerBuilder.withToolbar(toolbar);
        drawerBuilder.withDrawerGravity(Gravity.START);

        drawerBuilder.addDrawerItems(
                new PrimaryDrawerItem().withName(R.string.app_name).withSelectable(false),
                new PrimaryDrawerItem().withName(R.string.gallery).withIcon(R.drawable.ic_home_black_24dp).withSelectable(false).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem iDrawerItem) {
                        // Position 1 is the page whose FileListFragment startDownload fetches
                        // through the pager adapter.
                        viewPager.setCurrentItem(1);
                        return false;
                    }
                })
                , new PrimaryDrawerItem().withName(R.string.help).withIcon(R.drawable.ic_help_).withSelectable(false).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem iDrawerItem) {
                        try {
                            Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }), new PrimaryDrawerItem().withName(R.string.rtf).withIcon(R.drawable.ic_share_black_24dp).withSelectable(false).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem iDrawerItem) {
                        shareApp();
                        return false;
                    }
                })
                , new PrimaryDrawerItem().withName(R.string.ru).withIcon(R.drawable.ic_thumb_up_black_24dp).withSelectable(false).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem iDrawerItem) {
                        showRateDialog();
                        return false;
                    }
                })
                , new PrimaryDrawerItem().withName(R.string.settings).withIcon(R.drawable.ic_settings_).withSelectable(false).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem iDrawerItem) {
                        try {
                            Intent intent = new Intent(MainActivity.this, PolicyActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                })
                , new PrimaryDrawerItem().withName(R.string.exit).withIcon(R.drawable.ic_exit_to_app_black_24dp).withSelectable(false).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem iDrawerItem) {
                        // Only finishes this activity; onDestroy then releases the ads and closes
                        // the download client.
                        finish();
                        return false;
                    }
                })
        );

        // Restores the drawer's saved state when the activity is recreated. It is set before build
        // so that the build can apply it.
        drawerBuilder.withSavedInstance(savedInstanceState);
        drawer = drawerBuilder.build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_activity_main);
        // On a first launch the intro screen opens, and this activity finishes and returns before
        // any other field is set. The null checks on bannerAd and nativeAd in onDestroy cover this
        // path.
        if (isFirstLaunch(this)) {
            Intent intent = new Intent(MainActivity.this, IntroActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // showRateOrAdPrompt reads the ad counter through this reference, so it must point at a
        // live activity.
        MyApplication.appDelegate = this;

        toolbar = findViewById(R.id.toolbar);
        ImageView rateButton = findViewById(R.id.rateApp);
        ImageView openTwitter = findViewById(R.id.openTwitter);
        // Tries the full Twitter app package first, then the lite one, then shows no_twitter.
        // getLaunchIntentForPackage returns null for a package that is not installed, and
        // startActivity with null throws, which is what moves control to the next fallback.
        openTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.twitter.android");
                    startActivity(launchIntent);
                } catch (Exception e) {
                    try {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.twitter.android.lite");
                        startActivity(launchIntent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Log.i("d", "twitter does not exist!");
                        Toast.makeText(MainActivity.this, R.string.no_twitter, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateDialog();
            }
        });
        try {
            // The toolbar is only installed as the support action bar when one already exists, and
            // in that case its title is hidden.
            if (getSupportActionBar() != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setupDrawer hands toolbar to the drawer builder, so toolbar must be looked up before
        // this call.
        setupDrawer(savedInstanceState);
        Intent intent = getIntent();
        // getString here only feeds the log and yields null for boolean extras. The flags
        // themselves come from getBooleanExtra with false as the default.
        if (intent != null && intent.getExtras() != null) {
            try {
                Set<String> keys = intent.getExtras().keySet();
                for (String key : keys) {
                    Log.d("SplashScreen", "Key: " + key + " Value: " + intent.getExtras().getString(key));

                    if (key.equalsIgnoreCase("fromNotification")) {
                        try {
                            fromNotification = intent.getBooleanExtra("fromNotification", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (key.equalsIgnoreCase("fromClipboard")) {
                        try {
                            fromClipboard = intent.getBooleanExtra("fromClipboard", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // checkClipboard returns early while this is null, so the clipboard is ignored until this
        // line has run.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps the pages next to the current one created instead of destroyed as the user swipes
        // between the two tabs.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // The remote config values twitterKey and twitterSecret go into AppPrefs.lastUrl and
        // AppPrefs.lastNotified, which startDownload passes to TweetDownloader.start. A later
        // failure mentioning "limit" swaps them for the New entries.
        AppPrefs.lastUrl = MyApplication.remoteConfig.getString("twitterKey");
        AppPrefs.lastNotified = MyApplication.remoteConfig.getString("twitterSecret");
        try {
            // The flags are tested in order, so a notification launch wins over a clipboard one,
            // which wins over a share. A clipboard launch only records its url in pendingUrl here;
            // nothing is downloaded from it at this point.
            if (fromNotification) {
                viewPager.setCurrentItem(1, true);
                tabLayout.getTabAt(1).select();
            } else if (fromClipboard) {
                viewPager.setCurrentItem(0, true);
                tabLayout.getTabAt(0).select();
                String url = intent.getStringExtra("url");
                Log.i("MainActivity", "fromClipboard and url = " + url);
                pendingUrl = url;
            } else if (fromTwitter) {
                // Switches to the URL page only when isServiceRunning reports that the Clipboard
                // service is not running.
                if (!UrlDownloadFragment.isServiceRunning(Clipboard.class, this)) {
                    viewPager.setCurrentItem(0, true);
                    tabLayout.getTabAt(0).select();
                    Log.i("MainActivity", "fromTwitter and url = " + pendingUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ads are set up last, after the pager. The interstitial is only preloaded here and shown
        // later by showRateOrAdPrompt.
        setupBannerAd();
        setupNativeAd();
        setupInterstitialAd(false);

    }

    /**
     * Ads are released before super.onDestroy. After that, the client returned by
     * MyApplication.getFetch has a listener removed and is closed.
     */
    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
        MyApplication.getFetch().removeListener(new DownloadStatusListener());
        MyApplication.getFetch().close();

    }

    /**
     * Handles intents delivered to the running instance. Besides the two flags read in onCreate,
     * it accepts a fromShareActivity extra carrying shared text, then repeats onCreate's page
     * selection.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            try {
                Set<String> keys = intent.getExtras().keySet();
                for (String key : keys) {
                    String value = intent.getExtras().getString(key);
                    Log.d("SplashScreen", "Key: " + key + " Value: " + value);

                    if (key.equalsIgnoreCase("fromNotification")) {
                        try {
                            fromNotification = intent.getBooleanExtra("fromNotification", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (key.equalsIgnoreCase("fromClipboard")) {
                        try {
                            fromClipboard = intent.getBooleanExtra("fromClipboard", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (key.equalsIgnoreCase("fromShareActivity")) {
                        // This is a substring test. Text containing twitter.com or t.co is stored
                        // in pendingUrl and copied to the clipboard, where checkClipboard reads it
                        // on the next focus change. Any other shared text only shows an indefinite
                        // snackbar.
                        if (value != null && (value.contains("twitter.com")||value.contains("t.co") )) {
                            fromTwitter = true;
                            pendingUrl = value;
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("downloader_for_twitter", value));
                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(toolbar, getString(R.string.only_twiiter_link), Snackbar.LENGTH_INDEFINITE);
                            // The empty action still gives the user a button to close the
                            // snackbar, since Snackbar dismisses itself when its action is
                            // clicked.
                            snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            });
                            snackbar.show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Uses the same precedence as onCreate. Flags set by earlier intents persist, so an
        // earlier fromNotification still sends a later share to the files page until a download
        // callback clears it.
        try {
            if (fromNotification) {
                viewPager.setCurrentItem(1, true);
                tabLayout.getTabAt(1).select();
            } else if (fromClipboard) {
                viewPager.setCurrentItem(0, true);
                tabLayout.getTabAt(0).select();
                String url = intent.getStringExtra("url");
                Log.i("MainActivity", "fromClipboard and url = " + url);
                pendingUrl = url;
            } else if (fromTwitter) {
                if (!UrlDownloadFragment.isServiceRunning(Clipboard.class, this)) {
                    viewPager.setCurrentItem(0, true);
                    tabLayout.getTabAt(0).select();
                    Log.i("MainActivity", "fromTwitter and url = " + pendingUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, so it only
        // refreshes while the screen is in front.
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 123 is the request code used by checkStoragePermission. If the first result is a grant,
        // checkAndDownload(pendingUrl) resumes the download. A denial opens the settings dialog
        // only when isPermissionPermanentlyDenied returns true.
        if (requestCode == 123) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkAndDownload(pendingUrl);
            } else {
                try {
                    if (hasDeniedPermission(grantResults)) {
                        if (isPermissionPermanentlyDenied(permissions)) {
                            showPermissionDeniedDialog(this, getString(R.string.grant_storage_access_click_on_setting));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {

        // The try block means a failure in super.onResume or in the banner resume is only logged.
        try {
            super.onResume();
            MyApplication.appDelegate = this;

            if (bannerAd != null) {
                bannerAd.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gain and loss of focus. Reading here matters because, from Android 10 on,
        // clipboard contents are only returned to the app whose window has focus.
        super.onWindowFocusChanged(hasFocus);
        Log.i("StartServiceActivity", " onWindowFocusChanged state = " + hasFocus);
        try {
            // On API 23 to 28 the clipboard is left unread until storage access is held. As a
            // result, when checkClipboard is reached from here, its checkStoragePermission call
            // always finds access granted.
            if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            checkClipboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the primary clip. When it matches one of the Clipboard link patterns, the method fills
     * the URL page's input if that page is showing. Then, unless the text equals lastClipboardText
     * ignoring case, it records the text there and calls checkAndDownload. A null manager or
     * missing clip returns early; a clip item without text ends the method with only a logged
     * exception.
     */
    private void checkClipboard() {
        try {
            if (clipboardManager == null) {
                return;
            }
            if (clipboardManager.getPrimaryClip() == null) {
                return;
            }
            String textClipboard = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
            // Only a clip that starts with a link to twitter.com (or a subdomain) or t.co passes.
            Pattern webpagePattern = Clipboard.TWITTER_LINK;
            Matcher matcher = webpagePattern.matcher(textClipboard);
            Pattern shortUrlPattern = Clipboard.SHORT_LINK;
            Matcher shortUrlMatcher = shortUrlPattern.matcher(textClipboard);
            if (matcher.find() || shortUrlMatcher.find()) {
                try {
                    // Looks the page up by the tag form android:switcher:<pager id>:<position>.
                    // When no fragment carries that tag, the input is left untouched.
                    Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + this.viewPager.getCurrentItem());
                    if (this.viewPager.getCurrentItem() == 0 && currentFragment != null) {
                        ((UrlDownloadFragment) currentFragment).urlInput.setText(textClipboard);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The input is filled before this duplicate check, so a repeated link is shown
                    // again but not downloaded again.
                    if (lastClipboardText.equalsIgnoreCase(textClipboard)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // The text is stored before the permission check, so a clip that triggered a
                    // permission prompt is not retried on the next focus change. After a grant,
                    // onRequestPermissionsResult downloads pendingUrl instead.
                    lastClipboardText = textClipboard;
                    if (checkStoragePermission()) {
                        checkAndDownload(textClipboard);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle click events for "Rate Now" button
     */

    @Override
    public void onPositiveButtonClickedWithoutComment(int requestCode) {
        Log.i("MainActivity", "onPositiveButtonClickedWithoutComment on PlayStore " + requestCode);
        // Set the value to false so that this Dialog doesn't get displayed again
        AppPreferences.setShowRateDialog(this, false);
        // Start intent to display the app in Google Play Store
        final String APP_PACKAGE_NAME = getPackageName();
        // The market: scheme needs an installed store app. Without one, ActivityNotFoundException
        // switches to the web address of the same listing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + APP_PACKAGE_NAME)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + APP_PACKAGE_NAME)));
        }
    }

    /**
     * Handle click events for the cancel button
     */
    @Override
    public void onNegativeButtonClicked() {
        Log.i("MainActivity", "onNegativeButtonClicked cancel button");
        // Set the value to false so that this Dialog doesn't get displayed again on next launch
        AppPreferences.setShowRateDialog(this, false);
    }

    @Override
    public void onNeutralButtonClicked() {
        Log.i("MainActivity", "onNeutralButtonClicked later button");
        // At next session the Rate Dialog will be displayed again
        AppPreferences.setShowRateDialog(this, true);
    }

    @Override
    public void onPositiveButtonClickedWithComment(int requestCode, String comment) {
        Log.i("MainActivity", "onPositiveButtonClickedWithComment on Email" + requestCode + " comment = " + comment);
        // Set the value to false so that this Dialog doesn't get displayed again
        AppPreferences.setShowRateDialog(this, false);
        // Rating with a comment skips the store and sends the comment as feedback email. An empty
        // comment gets the default problem prompt.
        sendFeedbackEmail(comment);
    }

    public void checkAndDownload(final String url) {
        try {
            String[] split = url.split("/");
            String tweetId = split[5];
            if (tweetId.contains("?s=")) {
                tweetId = tweetId.split("\\?s=")[0];
            } else if (tweetId.contains("/")) {
                tweetId = tweetId.split("/")[0];
            }
            if (MyApplication.cacheManager.existsByFileId(tweetId)) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setMessage(R.string.already_exist);
                // Confirming downloads the link again; cancelling only closes the dialog.
                builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int id) {
                        dialog.dismiss();
                        try {
                            startDownload(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                try {
                    startDownload(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            startDownload(url);
        }
    }

    /**
     * Returns true when no runtime request is needed: below API 23, from API 29 on, or when
     * WRITE_EXTERNAL_STORAGE is already held. Otherwise it returns false and requests access with
     * code 123, first through an explanatory dialog if the system says a rationale should be
     * shown. The answer arrives in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkStoragePermission() {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle(R.string.Permission_necessary);
                    builder.setMessage(R.string.per_desc);
                    builder.setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    requestPermissions(new String[]{
                                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            123);
                                }
                            });
                    builder.create().show();
                } else {
                    // Without a rationale the system prompt is shown directly. If the user earlier
                    // chose not to be asked again, the system answers at once with a denial, which
                    // onRequestPermissionsResult turns into the settings dialog.
                    requestPermissions(new String[]{
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            123);
                }
            } else {
                granted = true;
            }
        } else {
            granted = true;
        }


        return granted;
    }

    /**
     * Requires a network connection and remote config values that differ from their own key names.
     * It then starts a TweetDownloader with the two AppPrefs values and the link. The callbacks
     * reset the routing flags and either enqueue the items found or handle the failure.
     */
    public void startDownload(final String url) {
        final Context activity = this;
        Log.i("txt", "txt clicked with link");
        if (DownloadUtils.isNetworkConnected(activity)) {
            if (!AppPrefs.lastUrl.equalsIgnoreCase("twitterKey") && !AppPrefs.lastUrl.equalsIgnoreCase("twitterKeyNew")) {
                try {

                    TweetDownloader tt = new TweetDownloader() {
                        @Override
                        protected void onSuccess(List<DownloadItem> downloadItems) {
                            try {

                                fromNotification = false;
                                fromClipboard = false;
                                fromTwitter = false;
                                pendingUrl = "";
                                // When the files fragment at position 1 has a null fileAdapter,
                                // nothing is enqueued. Instead the activity restarts itself with a
                                // cleared task, and lastClipboardText is reset so the same clip
                                // can start the download again after the restart.
                                downloadFragment = (FileListFragment) pagerAdapter.getItem(1);
                                if (downloadFragment.fileAdapter == null) {
                                    Intent intent = getIntent();
                                    lastClipboardText = "";
                                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                } else {

                                    DownloadUtils.enqueueDownloads(downloadItems);

                                    // The toast is posted through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(MainActivity.this,
                                                    R.string.start_downloading, Toast.LENGTH_LONG).show();
                                        }
                                    });

                                    // After enqueueing, the files page is shown and the ad and
                                    // rating counter advances.
                                    viewPager.setCurrentItem(1);
                                    showRateOrAdPrompt();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onFailure(String error, String errorMessage) {
                            fromNotification = false;
                            fromClipboard = false;
                            fromTwitter = false;
                            // A "limit" error switches both statics to the "New" config entries
                            // and retries url once; a "limit" error with those entries shows the
                            // message below.
                            if (errorMessage != null && errorMessage.contains("limit") && !AppPrefs.lastUrl.equals(MyApplication.remoteConfig.getString("twitterKeyNew"))) {
                                AppPrefs.lastUrl = MyApplication.remoteConfig.getString("twitterKeyNew");
                                AppPrefs.lastNotified = MyApplication.remoteConfig.getString("twitterSecretNew");
                                // The retry also needs storage access. Without it the swapped
                                // values are kept for the next attempt and nothing is downloaded
                                // now.
                                if (!checkStoragePermission()) {
                                    return;
                                }
                                startDownload(url);
                            } else if (errorMessage != null && !errorMessage.equalsIgnoreCase("") && !errorMessage.contains("limit")) {
                                if (checkStoragePermission()) {
                                    startDownload(errorMessage);
                                }
                            } else {
                                // Null or empty messages, and "limit" errors that already use the
                                // New entries, end in this snackbar.
                                Snackbar snackbar = Snackbar
                                        .make(toolbar, getString(R.string.not_downloadabel), Snackbar.LENGTH_INDEFINITE);
                                snackbar.setAction(R.string.ok, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                snackbar.show();
                                Log.i("txt", "onExtractionFail " + error + " video path = " + url);
                            }
                        }
                    };
                    // The results come back through onSuccess or onFailure above. Both callbacks
                    // clear the routing flags, so later intents start from a clean state.
                    tt.start(this, AppPrefs.lastUrl, AppPrefs.lastNotified, url);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The keys still hold their default names: reload them instead of downloading.
                MyApplication.remoteConfig.fetchAndActivate();
                AppPrefs.lastUrl = MyApplication.remoteConfig.getString("twitterKey");
                AppPrefs.lastNotified = MyApplication.remoteConfig.getString("twitterSecret");
            }
        } else {
            Toast.makeText(this,
                    R.string.no_internet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Treats the ShowAds value as a countdown across successful downloads. Traced from 0: show, or
     * load and show, an interstitial and set 2. At 2, set 1. At 1, offer the rating dialog if
     * still allowed, set 0 and preload an interstitial. At 0, show it and reset to 2. An ad
     * therefore appears on every third prompt, with the rating offer on the prompt before it.
     */
    private void showRateOrAdPrompt() {
        int appLaunched = AppPreferences.getShowAds(this);
        if (appLaunched <= 0) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                setupInterstitialAd(true);
            }
            AppPreferences.setShowAds(this, 2);
        } else {
            if (appLaunched == 1) {
                boolean showRateDialog = AppPreferences.getShowRateDialog(this);
                if (showRateDialog) {
                    showRateDialog();
                }
            }
            AppPreferences.setShowAds(this, appLaunched - 1);
            // Reads the counter back through MyApplication.appDelegate, which onCreate and
            // onResume point at this activity. Preloading here lets the next prompt show an ad
            // without waiting for a load.
            if (AppPreferences.getShowAds(MyApplication.appDelegate) <= 0) {
                setupInterstitialAd(false);
            }
        }
    }

    /**
     * Shows a five-star rating dialog that starts at zero stars, with cancelable and
     * cancel-on-outside-touch both off. The dialog reports its buttons to this activity's
     * RatingDialogListener methods. Any failure while building it is only logged.
     */
    private void showRateDialog() {
        try {
            com.hosseiniseyro.apprating.AppRatingDialog.Builder ratingDialogBuilder = new com.hosseiniseyro.apprating.AppRatingDialog.Builder();
            ratingDialogBuilder.setPositiveButtonText(R.string.submit);
            ratingDialogBuilder.setNegativeButtonText(R.string.cancel);
            ratingDialogBuilder.setNeutralButtonText(R.string.later);
            ratingDialogBuilder.setNumberOfStars(5);
            ratingDialogBuilder.setDefaultRating(0);
            ratingDialogBuilder.setThreshold(4);
            ratingDialogBuilder.setTitle(getString(R.string.submit) + " " + getString(R.string.app_name));
            ratingDialogBuilder.setDescription(R.string.rate_desc);
            ratingDialogBuilder.setCommentInputEnabled(false);
            ratingDialogBuilder.setStarColor(R.color.colorAccent);
            ratingDialogBuilder.setNoteDescriptionTextColor(R.color.text_color);
            ratingDialogBuilder.setTitleTextColor(R.color.text_color_black);

            ratingDialogBuilder.setDescriptionTextColor(R.color.text_color);
            ratingDialogBuilder.setHint(R.string.rate_comment_hint);
            ratingDialogBuilder.setHintTextColor(R.color.text_color_light);
            ratingDialogBuilder.setCommentTextColor(R.color.gnt_gray);
            ratingDialogBuilder.setCommentBackgroundColor(R.color.gray_light);

            ratingDialogBuilder.setDialogBackgroundColor(R.color.white);
            ratingDialogBuilder.setWindowAnimation(R.style.MyDialogSlideHorizontalAnimation);
            ratingDialogBuilder.setCancelable(false);
            ratingDialogBuilder.setCanceledOnTouchOutside(false);

            ratingDialogBuilder.create(this)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public Boolean isFirstLaunch(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. A missing AppIntro entry counts as a first launch, so
        // the intro shows until that flag is stored as false.
        SharedPreferences prefs = context.getSharedPreferences(AppPrefs.prefsName, 0);
        return prefs.getBoolean("AppIntro", true);
    }

    /**
     * Returns true when any result is not PERMISSION_GRANTED. An empty array gives false.
     */
    public boolean hasDeniedPermission(int[] grantResults) {
        boolean hasDeniedPermission = false;
        try {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    hasDeniedPermission = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasDeniedPermission;
    }

    /**
     * Returns true when at least one permission not yet held gets false from
     * shouldShowRequestPermissionRationale. Once the flag turns false it stays false, so two
     * denied permissions answering true then false still give true. When no permission is denied,
     * or an exception occurs, the result is false.
     */
    public boolean isPermissionPermanentlyDenied(String[] permissions) {
        boolean isPermissionPermanentlyDenied = true;
        try {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (isPermissionPermanentlyDenied && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        isPermissionPermanentlyDenied = true;
                    } else {
                        isPermissionPermanentlyDenied = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return !isPermissionPermanentlyDenied;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 230 is the request code of the tweet composer
            if (requestCode == 230) {
                Log.i("MainActivity", "return from tweet composer");
                showRateOrAdPrompt();
            } else {
                // Any other request code, including 11 from the settings dialog in
                // showPermissionDeniedDialog, only logs.
                Log.i("MainActivity", "share not success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // The checks run in order. With a loaded native ad, back always opens the exit sheet,
        // whose onExit finishes the activity. Only without one does back close an open drawer,
        // then move from the files page to the URL page, and finally fall through to the default
        // behaviour.
        try {
            if (nativeAd != null) {
                ExitAppSheet.newInstance(nativeAd, new ExitListener() {
                    @Override
                    public void onExit() {
                        finish();
                    }
                }).show(getSupportFragmentManager(), "exit_app");
            } else if (drawer != null && drawer.isDrawerOpen()) {
                drawer.closeDrawer();
            } else {
                if (viewPager != null && viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(0);
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPermissionDeniedDialog(final Activity activity, final String message) {
        // Posting to the UI thread lets callers use this from any thread. Settings opens this
        // app's details screen with request code 11, where storage access can be granted by hand;
        // Cancel only dismisses the dialog.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    alertDialog.setTitle(getResources().getString(R.string.permission_is_denied));
                    alertDialog.setMessage(message).setCancelable(true).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivityForResult(i, 11);
                        }
                    });
                    alertDialog.setIcon(R.drawable.ic_round);
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a plain-text message with the store link for this package through a chooser. An
     * exception here is neither logged nor reported to the user.
     */
    public void shareApp() {
        Intent sendIntent;
        try {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareMessage = "\nDo you want to Download Twitter Videos, Images and GIF? .Install this App , Its Amazing :) \n\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName();
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(sendIntent, "Share this App"));
        } catch (Exception e) {
        }

    }
}
