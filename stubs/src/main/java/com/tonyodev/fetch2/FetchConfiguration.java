// Stand-in for Fetch2's com.tonyodev.fetch2.FetchConfiguration (the library is not served here): the engine's settings.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2core.Downloader;

public class FetchConfiguration {
    final Context appContext;
    final int concurrentLimit;
    final boolean retryOnNetworkGain;
    final boolean loggingEnabled;
    final Downloader<?, ?> httpDownloader;
    final long progressReportingIntervalMillis;
    final FetchNotificationManager notificationManager;

    private FetchConfiguration(Builder b) {
        appContext = b.context;
        concurrentLimit = b.concurrentLimit;
        retryOnNetworkGain = b.retryOnNetworkGain;
        loggingEnabled = b.loggingEnabled;
        httpDownloader = b.httpDownloader;
        progressReportingIntervalMillis = b.progressReportingIntervalMillis;
        notificationManager = b.notificationManager;
    }

    public static class Builder {
        private final Context context;
        private int concurrentLimit = 1;
        private boolean retryOnNetworkGain;
        private boolean loggingEnabled;
        private Downloader<?, ?> httpDownloader = new HttpUrlConnectionDownloader();
        private long progressReportingIntervalMillis = 2000L;
        private FetchNotificationManager notificationManager;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            // Raises any value below 1 to 1. The library's builder instead throws FetchException
            // for a negative limit and accepts 0.
            concurrentLimit = Math.max(1, limit);
            return this;
        }

        /** Kept; the stand-in does not watch the network. */
        public Builder enableRetryOnNetworkGain(boolean enabled) {
            retryOnNetworkGain = enabled;
            return this;
        }

        public Builder enableLogging(boolean enabled) {
            loggingEnabled = enabled;
            return this;
        }

        public Builder setHttpDownloader(Downloader<?, ?> downloader) {
            httpDownloader = downloader;
            return this;
        }

        public Builder setProgressReportingInterval(long millis) {
            // Raises a negative interval to 0. The library's builder throws FetchException for a
            // negative interval.
            progressReportingIntervalMillis = Math.max(0L, millis);
            return this;
        }

        public Builder setNotificationManager(FetchNotificationManager manager) {
            notificationManager = manager;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
