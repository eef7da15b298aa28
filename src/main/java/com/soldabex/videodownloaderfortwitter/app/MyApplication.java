/*
 * Sets up process-wide services when the app starts and keeps them in static fields: the recording
 * database, remote config, ads, analytics and the Fetch download manager. onCreate stores the
 * application context first, because initFetch and its notification manager are built from
 * appContext. getFetch rebuilds Fetch whenever it is missing or closed, and the notification
 * manager resolves any namespace through getFetch, so notification actions drive the same shared
 * instance.
 */
package com.soldabex.videodownloaderfortwitter.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.Status;
import app.recordings.db.RecordingDatabase;
import app.download.DefaultDownloadPolicy;
import app.download.DownloadStatusListener;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MyApplication extends androidx.multidex.MultiDexApplication {
    public static Context appContext;
    public static AppCompatActivity appDelegate;

    public static RecordingDatabase cacheManager;
    public static int primaryColor = 0xFF118CE4;

    @SuppressLint("StaticFieldLeak")
    public static FirebaseRemoteConfig remoteConfig;
    public static com.tonyodev.fetch2.DefaultFetchNotificationManager fetchNotificationManager;

    public static Fetch fetch;
    /**
     * Callers of getActiveDownloads receive this set itself, not a copy, so every change they make
     * is shared.
     */
    private static final Set<Integer> activeDownloads = new HashSet<>();

    public static Fetch getFetch() {
        // A closed instance is replaced rather than reused, so callers never get a closed Fetch
        // from here.
        if (fetch == null || fetch.isClosed()) {
            initFetch();
        }
        return fetch;
    }

    public static Set<Integer> getActiveDownloads() {
        return activeDownloads;
    }

    public static void initFetch() {
        FetchConfiguration fetchConfiguration;

        // The override makes the notification manager use whatever instance getFetch holds at the
        // time of the call, even after Fetch has been rebuilt.
        fetchNotificationManager = new com.tonyodev.fetch2.DefaultFetchNotificationManager(appContext) {
            @Override
            public Fetch getFetchInstanceForNamespace(String namespace) {
                Log.i("Fetch", "getFetchInstanceForNamespace " + namespace);
                return getFetch();
            }
        };

        DefaultDownloadPolicy downloadPolicy = new DefaultDownloadPolicy();

        // This runs at most two downloads at once, retries when the network returns, reports
        // progress every 100 ms and sends HTTP through the download policy.
        fetchConfiguration = new FetchConfiguration.Builder(appContext)
                .setDownloadConcurrentLimit(2)
                .enableRetryOnNetworkGain(true)
                .enableLogging(true)
                .setHttpDownloader(downloadPolicy)
                .setProgressReportingInterval(100L)
                .setNotificationManager(fetchNotificationManager)
                .build();

        // Records of completed downloads are removed from Fetch's database each time it is built
        // (the files stay on disk), so only unfinished downloads remain listed.
        fetch = Fetch.Impl.getInstance(fetchConfiguration)
                .removeAllWithStatus(Status.COMPLETED);

        // Each rebuilt instance gets its own new status listener.
        fetch.addListener(new DownloadStatusListener());
    }

    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        Map<String, Object> defaultConfigMap = new HashMap<>();
        // These defaults apply until fetched values are activated.
        defaultConfigMap.put("twitterKey", "twitterKey");
        defaultConfigMap.put("twitterSecret", "twitterSecret");

        defaultConfigMap.put("twitterKeyNew", "twitterKeyNew");
        defaultConfigMap.put("twitterSecretNew", "twitterSecretNew");

        // fetch at most every 60 minutes (3600)
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().
                setMinimumFetchIntervalInSeconds(3600L).
                build();

        remoteConfig.setConfigSettingsAsync(settings);
        remoteConfig.setDefaultsAsync(defaultConfigMap);
        // The plain fetch does not activate anything; on success, fetchAndActivate makes the
        // fetched values live.
        remoteConfig.fetch().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                remoteConfig.fetchAndActivate();
            }
        });

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before initFetch, which builds its configuration and notification manager
        // from appContext.
        appContext = this;

        try {
            // A failure here is only logged, which leaves cacheManager null for the rest of the
            // process.
            cacheManager = new RecordingDatabase(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        remoteConfig = FirebaseRemoteConfig.getInstance();
        initRemoteConfig();
        MobileAds.initialize(this, initializationStatus -> {
        });
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .build());


        FirebaseAnalytics.getInstance(this);

        // A VM policy with no checks enabled replaces any earlier one, so no VM violations are
        // detected.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());


        initFetch();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // On low memory, Glide's in-memory image cache is emptied.
        com.bumptech.glide.Glide.get(this).clearMemory();
    }



}
