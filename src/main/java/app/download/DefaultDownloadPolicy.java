/*
 * Configures Fetch's HttpUrlConnection downloader so that every request gets a slicing count of 50
 * and the PARALLEL downloader type.
 */
package app.download;

import com.tonyodev.fetch2.HttpUrlConnectionDownloader;

import java.util.Set;

public class DefaultDownloadPolicy extends HttpUrlConnectionDownloader {

    @Override
    public Integer getFileSlicingCount(com.tonyodev.fetch2core.Downloader.ServerRequest download, long time) {
        return 50;
    }

    @Override
    public com.tonyodev.fetch2core.Downloader.FileDownloaderType getRequestFileDownloaderType(com.tonyodev.fetch2core.Downloader.ServerRequest download, Set<? extends com.tonyodev.fetch2core.Downloader.FileDownloaderType> cause) {
        // Ignores the set of types passed in and always returns PARALLEL, whatever the server
        // request.
        return com.tonyodev.fetch2core.Downloader.FileDownloaderType.PARALLEL;
    }
}
