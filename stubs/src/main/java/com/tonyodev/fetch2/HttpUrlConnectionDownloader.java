// Stand-in for Fetch2's com.tonyodev.fetch2.HttpUrlConnectionDownloader (the library is not served here): opens downloads with HttpURLConnection; subclasses pick the slicing.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Downloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HttpUrlConnectionDownloader implements Downloader<HttpURLConnection, Void> {

    public HttpUrlConnectionDownloader() {
    }

    @Override
    public HttpURLConnection execute(Downloader.ServerRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setInstanceFollowRedirects(true);
        connection.setUseCaches(false);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }

    @Override
    public Integer getFileSlicingCount(Downloader.ServerRequest request, long contentLength) {
        return null;
    }

    @Override
    public Downloader.FileDownloaderType getRequestFileDownloaderType(Downloader.ServerRequest request,
            Set<? extends Downloader.FileDownloaderType> supportedFileDownloaderTypes) {
        return Downloader.FileDownloaderType.SEQUENTIAL;
    }
}
