package com.soldabex.videodownloaderfortwitter.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import androidx.appcompat.app.e_2;

import c.f.a.h_2;
import c.f.a.i;
import c.f.a.y;
import app.recordings.db.RecordingDatabase;
import app.download.DefaultDownloadPolicy;
import app.download.DownloadStatusListener;

import com.google.android.gms.ads.p;
import com.google.android.gms.ads.s;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.g_2;
import com.google.firebase.remoteconfig.l;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends b.o.b_2 {
    public static Context appContext;
    public static e_2 appDelegate;

    public static RecordingDatabase cacheManager;
    public static int primaryColor = 0xFF118CE4;

    @SuppressLint("StaticFieldLeak")
    public static g_2 remoteConfig;
    public static c.f.a.b_2 fetchConfig;

    public static h_2 fetch;

    /**
     * Rebuilds the instance when it is null or when B() returns true, so callers never get null
     * back.
     */
    public static h_2 getFetch() {
        if (fetch == null || fetch.B()) {
            initFetch();
        }
        return fetch;
    }

    public static void initFetch() {
        i fetchConfiguration;

        // a() ignores the namespace and returns the shared instance, so every namespace maps to
        // the same object.
        fetchConfig = new c.f.a.b_2(appContext) {
            @Override
            public h_2 a(String namespace) {
                Log.i("Fetch", "getFetchInstanceForNamespace " + namespace);
                return getFetch();
            }
        };

        DefaultDownloadPolicy downloadPolicy = new DefaultDownloadPolicy();

        fetchConfiguration = new i.a_2(appContext)
                .d(2)
                .c(true)
                .b(true)
                .e(downloadPolicy)
                .g(100L)
                .f(fetchConfig)
                .a();

        fetch = h_2.a.a(fetchConfiguration)
                .n(y.COMPLETED);

        fetch.x(new DownloadStatusListener());
    }

    private void initRemoteConfig() {
        remoteConfig = g_2.e();

        // Defaults are set before the fetch starts, so reads made before it finishes still return
        // these placeholder values. remoteConfig.d() runs only when task.o() is true.
        Map<String, Object> defaultConfigMap = new HashMap<>();
        defaultConfigMap.put("twitterKey", "twitterKey");
        defaultConfigMap.put("twitterSecret", "twitterSecret");

        defaultConfigMap.put("twitterKeyNew", "twitterKeyNew");
        defaultConfigMap.put("twitterSecretNew", "twitterSecretNew");

        // fetch at most every 60 minutes (3600)
        l settings = new l.b_2().
                d(3600L).
                c();

        remoteConfig.o(settings);
        remoteConfig.p(defaultConfigMap);
        remoteConfig.c().b(task -> {
            if (task.o()) {
                remoteConfig.d();
            }
        });

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext must be set before initFetch, which passes it to both configuration objects.
        appContext = this;

        // If the database fails to open, the error is only logged and cacheManager stays null.
        try {
            cacheManager = new RecordingDatabase(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        remoteConfig = g_2.e();
        // initRemoteConfig assigns remoteConfig again from g_2.e().
        initRemoteConfig();
        p.a(this, initializationStatus -> {
        });
        p.b(new s.a_2()
                .a());


        FirebaseAnalytics.getInstance(this);

        // Replaces the VM policy with one that enables no checks.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());


        // Built last, after appContext is set.
        initFetch();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        com.bumptech.glide.b_2.c(this).b();
    }



}
